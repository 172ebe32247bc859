/*
 * Turns an image Uri into a local file path. A file Uri gives its own path. A content Uri is first
 * asked for its media-store data column, and when that yields no existing file, its content is
 * streamed into the app's cache directory. Null input, other schemes and unreadable content all
 * give null.
 */
package com.evtevan.faplusplayer.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageFilePath {

    /**
     * The file path behind uri: a file Uri's own path; for a content Uri its _data column, or,
     * when the provider gives none, a cache copy of its content. Null when there is nothing.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any scheme other than file and content, such as http, gives null with no lookup.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        try {
            // The query can throw or return null; either way control reaches the cache copy below.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    null, null, null);
            if (cursor != null) {
                String path = cursor.moveToFirst() ? cursor.getString(0) : null;
                cursor.close();
                // A path is used only when it names an existing regular file, so a stale or empty
                // _data value also falls through to copying.
                if (path != null && new File(path).isFile()) {
                    return path;
                }
            }
        } catch (Exception e) {
            // no _data column here: read the content instead
        }
        return copyToCache(context, uri);
    }

    private static String copyToCache(Context context, Uri uri) {
        // The name comes from the hash of the Uri string, so the same Uri always maps to the same
        // cache file, and each call overwrites it.
        File out = new File(context.getCacheDir(), "image-" + Integer.toHexString(uri.toString().hashCode()));
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                OutputStream os = new FileOutputStream(out);
                try {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at end of stream, and the > 0 test also ends the loop on a
                    // zero-byte read.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                }
            } finally {
                in.close();
            }
            return out.getPath();
        } catch (Exception e) {
            Log.i("ImageFilePath", "no content behind " + uri);
            return null;
        }
    }
}

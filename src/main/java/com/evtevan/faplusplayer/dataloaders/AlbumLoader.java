/*
 * Loads albums from the media store, either all of them or one by id. The album rows carry only
 * the artist's name, so every load also scans all songs to map each "albumId/artist" pair to an
 * artist id, which each Album is given. A pair with no match gets -1.
 */
package com.evtevan.faplusplayer.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.evtevan.faplusplayer.models.Album;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumLoader {

    /**
     * Read by position below, so this order must match the getLong, getString and getInt indices.
     */
    private static final String[] COLUMNS = {MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
            MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.NUMBER_OF_SONGS};

    /** Every album, in title order. */
    public static List<Album> getAllAlbums(Context context) {
        return getAlbums(context, null, null);
    }

    /** The album with that id; the empty album (id -1) when there is none. */
    public static Album getAlbum(Context context, long id) {
        List<Album> albums = getAlbums(context, MediaStore.Audio.Albums._ID + "=?", new String[]{String.valueOf(id)});
        // An unknown id yields a new empty Album rather than null.
        return albums.isEmpty() ? new Album() : albums.get(0);
    }

    private static List<Album> getAlbums(Context context, String selection, String[] args) {
        List<Album> albums = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                COLUMNS, selection, args, MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
        // A null cursor gives an empty list, and the song scan is skipped.
        if (cursor == null) {
            return albums;
        }
        // Built from every song on each call, even when only one album is asked for.
        Map<String, Long> artistIds = artistIds(context);
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            String artist = cursor.getString(2);
            // For example, album 12 by "X" looks up "12/X"; no entry gives an artist id of -1.
            Long artistId = artistIds.get(id + "/" + artist);
            albums.add(new Album(id, cursor.getString(1), artist, artistId == null ? -1 : artistId, cursor.getInt(3)));
        }
        cursor.close();
        return albums;
    }

    /** The artist id of each "albumId/artist name" pair in the songs (the album rows give only the name). */
    private static Map<String, Long> artistIds(Context context) {
        Map<String, Long> ids = new HashMap<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ARTIST_ID},
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // When the same pair occurs in several songs, the last row read wins.
                ids.put(cursor.getLong(0) + "/" + cursor.getString(1), cursor.getLong(2));
            }
            cursor.close();
        }
        return ids;
    }
}

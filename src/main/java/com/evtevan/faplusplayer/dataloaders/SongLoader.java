package com.evtevan.faplusplayer.dataloaders;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;

import com.evtevan.faplusplayer.models.Song;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SongLoader {

    /** The audio columns every song loader asks for; songFrom reads them by name. */
    static final String[] SONG_COLUMNS = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ALBUM_ID};

    /** The song with that audio id; the empty song (ids -1) when there is no such row. */
    public static Song getSongForID(Context context, long id) {
        Cursor cursor = query(context, MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(id)}, null);
        Song song = new Song();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                song = songFrom(cursor, MediaStore.Audio.Media._ID);
            }
            cursor.close();
        }
        return song;
    }

    /** Every row of the cursor as a song, in the cursor's order; the cursor is closed. */
    public static ArrayList<Song> getSongsForCursor(Cursor cursor) {
        ArrayList<Song> songs = new ArrayList<>();
        if (cursor == null) {
            return songs;
        }
        while (cursor.moveToNext()) {
            songs.add(songFrom(cursor, MediaStore.Audio.Media._ID));
        }
        cursor.close();
        return songs;
    }

    /** The songs tab: every music file, in title order. */
    public static ArrayList<Song> getAllSongs(Context context) {
        return getSongsForCursor(query(context, MediaStore.Audio.Media.IS_MUSIC + "=1 AND "
                + MediaStore.Audio.Media.TITLE + " != ''", null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER));
    }

    /** Rewrites the song's title, album and artist in the media store, which regroups its album and artist ids. */
    public static void updateSong(long id, String title, String album, String artist, Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * Song rows for the given audio ids, in the ids' order (an id listed twice gives two rows; ids
     * without a row are left out), with the columns getSongsForCursor reads.
     */
    static Cursor cursorForIds(Context context, long[] ids) {
        Map<Long, Object[]> rows = new HashMap<>();
        // the ids go in as parameters, a chunk at a time to stay under SQLite's parameter limit
        for (int start = 0; start < ids.length; start += 500) {
            int end = Math.min(ids.length, start + 500);
            String[] args = new String[end - start];
            StringBuilder marks = new StringBuilder();
            for (int i = start; i < end; i++) {
                args[i - start] = String.valueOf(ids[i]);
                marks.append(i == start ? "?" : ",?");
            }
            Cursor cursor = query(context, MediaStore.Audio.Media._ID + " IN (" + marks + ")", args, null);
            if (cursor == null) {
                continue;
            }
            while (cursor.moveToNext()) {
                Object[] row = new Object[SONG_COLUMNS.length];
                for (int c = 0; c < row.length; c++) {
                    row[c] = cursor.getType(c) == Cursor.FIELD_TYPE_STRING ? cursor.getString(c)
                            : cursor.isNull(c) ? null : (Object) cursor.getLong(c);
                }
                rows.put(cursor.getLong(0), row);
            }
            cursor.close();
        }
        MatrixCursor result = new MatrixCursor(SONG_COLUMNS, ids.length);
        for (long id : ids) {
            Object[] row = rows.get(id);
            if (row != null) {
                result.addRow(row);
            }
        }
        return result;
    }

    static Cursor query(Context context, String selection, String[] args, String sortOrder) {
        return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                SONG_COLUMNS, selection, args, sortOrder);
    }

    /** The song in the cursor's current row, its id read from idColumn (_id, or audio_id for playlist members). */
    static Song songFrom(Cursor cursor, String idColumn) {
        return new Song(
                cursor.getLong(cursor.getColumnIndexOrThrow(idColumn)),
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)),
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID)),
                text(cursor, MediaStore.Audio.Media.TITLE),
                text(cursor, MediaStore.Audio.Media.ARTIST),
                text(cursor, MediaStore.Audio.Media.ALBUM),
                cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)),
                cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK)));
    }

    private static String text(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
        return value == null ? "" : value;
    }
}

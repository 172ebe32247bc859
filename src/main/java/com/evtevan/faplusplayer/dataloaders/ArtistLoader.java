/*
 * Loads artists from the media store, all or one by id, with their album and track counts.
 */
package com.evtevan.faplusplayer.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.evtevan.faplusplayer.models.Artist;

import java.util.ArrayList;
import java.util.List;

public class ArtistLoader {

    /**
     * The order of these columns must match the indices read in getArtists.
     */
    private static final String[] COLUMNS = {MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
            MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, MediaStore.Audio.Artists.NUMBER_OF_TRACKS};

    /** Every artist, in name order. */
    public static List<Artist> getAllArtists(Context context) {
        return getArtists(context, null, null);
    }

    /** The artist with that id; the empty artist (id -1) when there is none. */
    public static Artist getArtist(Context context, long id) {
        List<Artist> artists = getArtists(context, MediaStore.Audio.Artists._ID + "=?", new String[]{String.valueOf(id)});
        return artists.isEmpty() ? new Artist() : artists.get(0);
    }

    private static List<Artist> getArtists(Context context, String selection, String[] args) {
        List<Artist> artists = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                COLUMNS, selection, args, MediaStore.Audio.Artists.DEFAULT_SORT_ORDER);
        // A null cursor gives an empty list; getArtist then returns the empty Artist.
        if (cursor == null) {
            return artists;
        }
        while (cursor.moveToNext()) {
            // Each row's values are copied out before the cursor moves on, so the cursor can be
            // closed afterwards.
            artists.add(new Artist(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3)));
        }
        cursor.close();
        return artists;
    }
}

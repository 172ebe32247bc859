/*
 * Loads the user's playlists from the media store. Each one also costs a separate query of its
 * members to count its songs, so the time grows with the number of playlists.
 */
package com.evtevan.faplusplayer.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.evtevan.faplusplayer.models.Playlist;

import java.util.ArrayList;
import java.util.List;

public class PlaylistLoader {
    /** The user's playlists, newest first, each with its number of songs. */
    public static List<Playlist> getPlaylists(Context context) {
        List<Playlist> playlists = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME}, null, null,
                MediaStore.Audio.Playlists._ID + " DESC");
        if (cursor == null) {
            return playlists;
        }
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            // The count comes from a second query made while the outer cursor is still open.
            playlists.add(new Playlist(id, cursor.getString(1), songCount(context, id)));
        }
        cursor.close();
        return playlists;
    }

    private static int songCount(Context context, long playlistId) {
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, null);
        // A playlist whose members cannot be queried counts as 0 songs.
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}

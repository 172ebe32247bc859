/*
 * Loads a playlist's member rows and turns each into a Song through SongLoader.songFrom, in the
 * playlist's play order.
 */
package com.evtevan.faplusplayer.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.evtevan.faplusplayer.models.Song;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSongLoader {

    /**
     * The members table names the song's id audio_id, so it is listed first in place of _id.
     */
    private static final String[] COLUMNS = {MediaStore.Audio.Playlists.Members.AUDIO_ID,
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ALBUM_ID};

    /** The playlist's songs in play order. */
    public static List<Song> getSongsInPlaylist(Context context, long playlistId) {
        List<Song> songs = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), COLUMNS, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        if (cursor == null) {
            return songs;
        }
        while (cursor.moveToNext()) {
            // The id is read from audio_id; the members table's own _id is not the song's id.
            songs.add(SongLoader.songFrom(cursor, MediaStore.Audio.Playlists.Members.AUDIO_ID));
        }
        cursor.close();
        return songs;
    }
}

/*
 * Lists one album's music files, using SongLoader's song columns.
 */
package com.evtevan.faplusplayer.dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import com.evtevan.faplusplayer.models.Song;

import java.util.ArrayList;

public class AlbumSongLoader {
    /** The album's songs in track order. */
    public static ArrayList<Song> getSongsForAlbum(Context context, long albumId) {
        // Sorted by track number, with the default media order breaking ties.
        return SongLoader.getSongsForCursor(SongLoader.query(context,
                MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.ALBUM_ID + "=?",
                new String[]{String.valueOf(albumId)},
                MediaStore.Audio.Media.TRACK + ", " + MediaStore.Audio.Media.DEFAULT_SORT_ORDER));
    }
}

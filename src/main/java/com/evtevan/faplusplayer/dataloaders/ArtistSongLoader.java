/*
 * Lists one artist's music files, using SongLoader's song columns.
 */
package com.evtevan.faplusplayer.dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import com.evtevan.faplusplayer.models.Song;

import java.util.ArrayList;

public class ArtistSongLoader {
    /** The artist's songs, album by album in track order. */
    public static ArrayList<Song> getSongsForArtist(Context context, long artistId) {
        // Sorted by the album table's default order first and track number second, which groups
        // the songs by album.
        return SongLoader.getSongsForCursor(SongLoader.query(context,
                MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.ARTIST_ID + "=?",
                new String[]{String.valueOf(artistId)},
                MediaStore.Audio.Albums.DEFAULT_SORT_ORDER + ", " + MediaStore.Audio.Media.TRACK));
    }
}

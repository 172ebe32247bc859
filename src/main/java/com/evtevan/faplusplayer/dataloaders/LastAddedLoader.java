/*
 * Lists the music files that have a title, newest first.
 */
package com.evtevan.faplusplayer.dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import com.evtevan.faplusplayer.models.Song;

import java.util.List;

public class LastAddedLoader {
    /** Every music file, newest first. */
    public static List<Song> getLastAddedSongs(Context context) {
        // Rows added at the same time are ordered by id, with the higher id first.
        return SongLoader.getSongsForCursor(SongLoader.query(context,
                MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.TITLE + " != ''", null,
                MediaStore.Audio.Media.DATE_ADDED + " DESC, " + MediaStore.Audio.Media._ID + " DESC"));
    }
}

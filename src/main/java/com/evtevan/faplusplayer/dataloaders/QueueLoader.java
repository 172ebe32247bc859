/*
 * Turns the player's queue ids into songs through cursorForIds, keeping queue order and duplicates
 * and dropping ids that have no row.
 */
package com.evtevan.faplusplayer.dataloaders;

import android.content.Context;

import com.evtevan.faplusplayer.MusicPlayer;
import com.evtevan.faplusplayer.models.Song;

import java.util.List;

public class QueueLoader {
    /** The player's queue, in queue order. */
    public static List<Song> getQueueSongs(Context context) {
        return SongLoader.getSongsForCursor(SongLoader.cursorForIds(context, MusicPlayer.getQueue()));
    }
}

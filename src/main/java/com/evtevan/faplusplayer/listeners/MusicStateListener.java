package com.evtevan.faplusplayer.listeners;

/** What a screen hears from the player (through its BaseActivity). */
public interface MusicStateListener {
    /** The queue changed. */
    void restartLoader();

    /** A playlist was created or changed. */
    void onPlaylistChanged();

    /** The song or the play state changed, or the screen came back into view. */
    void onMetaChanged();
}

/*
 * Registers each screen with MusicPlayer in onCreate and unregisters it in onDestroy. It fans each
 * of the three callbacks out to a second list of listeners that fragments add to it. Every forward
 * iterates over a copy of that list, so a listener may add or remove itself during a callback.
 * onResume calls onMetaChanged so that a screen redraws any state that changed while it was
 * hidden.
 */
package com.evtevan.faplusplayer.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evtevan.faplusplayer.MusicPlayer;
import com.evtevan.faplusplayer.listeners.MusicStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen that follows the player: from creation to destruction it hears MusicPlayer's changes
 * and passes them on to the listeners set on it (e.g. MainFragment), and tells them
 * onMetaChanged each time it comes back into view.
 */
public class BaseActivity extends AppCompatActivity implements MusicStateListener {

    private final List<MusicStateListener> mMusicStateListener = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MusicPlayer.addStateListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        onMetaChanged();
    }

    @Override
    protected void onDestroy() {
        MusicPlayer.removeStateListener(this);
        // Clearing the list drops the screen's references to its fragments once the screen is
        // destroyed.
        mMusicStateListener.clear();
        super.onDestroy();
    }

    public void setMusicStateListenerListener(MusicStateListener listener) {
        // Adding the screen to its own list would make each forward call itself without end.
        // Duplicates are refused so that one change reaches a listener only once.
        if (listener != null && listener != this && !mMusicStateListener.contains(listener)) {
            mMusicStateListener.add(listener);
        }
    }

    public void removeMusicStateListenerListener(MusicStateListener listener) {
        mMusicStateListener.remove(listener);
    }

    @Override
    public void restartLoader() {
        // The loop iterates over a copy, so removeMusicStateListenerListener can be called from
        // inside the callback without a ConcurrentModificationException.
        for (MusicStateListener listener : new ArrayList<>(mMusicStateListener)) {
            listener.restartLoader();
        }
    }

    @Override
    public void onPlaylistChanged() {
        for (MusicStateListener listener : new ArrayList<>(mMusicStateListener)) {
            listener.onPlaylistChanged();
        }
    }

    @Override
    public void onMetaChanged() {
        for (MusicStateListener listener : new ArrayList<>(mMusicStateListener)) {
            listener.onMetaChanged();
        }
    }
}

/*
 * Lists the whole song library: onCreateView loads every song through SongLoader into a
 * SongsAdapter, gives it the parent fragment as listener when the parent implements
 * OnChildFragmentInteractionListener, and registers the fragment with the hosting BaseActivity for
 * player events. After that, onMetaChanged rebinds the rows and reloadAdapter reloads the songs.
 * Both use mAdapter, so they rely on onCreateView having run first.
 */
package com.evtevan.faplusplayer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtevan.faplusplayer.R;
import com.evtevan.faplusplayer.activities.BaseActivity;
import com.evtevan.faplusplayer.adapters.SongsAdapter;
import com.evtevan.faplusplayer.dataloaders.SongLoader;
import com.evtevan.faplusplayer.listeners.MusicStateListener;
import com.evtevan.faplusplayer.utils.Helpers;
import com.evtevan.faplusplayer.widgets.FastScroller;

/**
 * The Songs tab: every song. A tap plays the whole list from that song and tells the parent
 * fragment, so the now-playing card refreshes. The rows mark the song that plays.
 */
public class SongsFragment extends Fragment implements MusicStateListener {
    /**
     * Set in onCreateView and null before it, so onMetaChanged and reloadAdapter throw if they are
     * called earlier.
     */
    public SongsAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(Helpers.listLayoutManager(getActivity()));

        // The listener is null when the fragment is not nested or its parent does not implement
        // the interface; the adapter then gets null.
        OnChildFragmentInteractionListener listener = getParentFragment() instanceof OnChildFragmentInteractionListener
                ? (OnChildFragmentInteractionListener) getParentFragment() : null;
        mAdapter = new SongsAdapter(getActivity(), SongLoader.getAllSongs(getActivity()), listener);
        recyclerView.setAdapter(mAdapter);
        ((FastScroller) rootView.findViewById(R.id.fastscroller)).setRecyclerView(recyclerView);
        ((BaseActivity) getActivity()).setMusicStateListenerListener(this);
        return rootView;
    }

    @Override
    public void restartLoader() {
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void onMetaChanged() {
        // Only rebinds the rows already loaded, so the playing mark can move; the song list itself
        // is not read again.
        mAdapter.notifyDataSetChanged();
    }

    public void reloadAdapter() {
        // Reads the full library again and replaces the adapter's data before every row is
        // rebound.
        mAdapter.updateDataSet(SongLoader.getAllSongs(getActivity()));
        mAdapter.notifyDataSetChanged();
    }

    public interface OnChildFragmentInteractionListener {
        void messageFromChildToParent(String myString);
    }
}

/*
 * Shows all albums from AlbumLoader in a RecyclerView with a fast scroller attached; reloadAdapter
 * reads the albums again and refreshes the same adapter.
 */
package com.evtevan.faplusplayer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtevan.faplusplayer.R;
import com.evtevan.faplusplayer.adapters.AlbumAdapter;
import com.evtevan.faplusplayer.dataloaders.AlbumLoader;
import com.evtevan.faplusplayer.utils.Helpers;
import com.evtevan.faplusplayer.widgets.FastScroller;

/** The Albums tab: every album; a tap opens its songs. */
public class AlbumFragment extends Fragment {
    public AlbumAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(Helpers.listLayoutManager(getActivity()));
        // The cast requires the host activity to be an AppCompatActivity; the albums are read
        // once, when the view is created.
        mAdapter = new AlbumAdapter((AppCompatActivity) getActivity(), AlbumLoader.getAllAlbums(getActivity()));
        recyclerView.setAdapter(mAdapter);
        ((FastScroller) rootView.findViewById(R.id.fastscroller)).setRecyclerView(recyclerView);
        return rootView;
    }

    /**
     * Only call this after onCreateView, which sets mAdapter. It reloads on the calling thread and
     * redraws every row, not just the changed ones.
     */
    public void reloadAdapter() {
        mAdapter.updateDataSet(AlbumLoader.getAllAlbums(getActivity()));
        mAdapter.notifyDataSetChanged();
    }
}

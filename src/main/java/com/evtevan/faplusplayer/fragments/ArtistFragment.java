/*
 * Shows all artists from ArtistLoader in a RecyclerView with a fast scroller; reloadAdapter reads
 * them again and refreshes the same adapter rather than building a new one.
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
import com.evtevan.faplusplayer.adapters.ArtistAdapter;
import com.evtevan.faplusplayer.dataloaders.ArtistLoader;
import com.evtevan.faplusplayer.utils.Helpers;
import com.evtevan.faplusplayer.widgets.FastScroller;

/** The Artists tab: every artist; a tap opens the artist's albums. */
public class ArtistFragment extends Fragment {
    public ArtistAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(Helpers.listLayoutManager(getActivity()));
        // The cast requires an AppCompatActivity host; the artist list is read once, when the view
        // is built.
        mAdapter = new ArtistAdapter((AppCompatActivity) getActivity(), ArtistLoader.getAllArtists(getActivity()));
        recyclerView.setAdapter(mAdapter);
        ((FastScroller) rootView.findViewById(R.id.fastscroller)).setRecyclerView(recyclerView);
        return rootView;
    }

    /**
     * Valid only once onCreateView has set mAdapter; notifyDataSetChanged redraws every row, since
     * the new list is not compared with the old one.
     */
    public void reloadAdapter() {
        mAdapter.updateDataSet(ArtistLoader.getAllArtists(getActivity()));
        mAdapter.notifyDataSetChanged();
    }
}

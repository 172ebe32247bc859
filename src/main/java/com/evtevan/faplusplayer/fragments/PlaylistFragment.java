package com.evtevan.faplusplayer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtevan.faplusplayer.R;
import com.evtevan.faplusplayer.adapters.PlaylistAdapter;
import com.evtevan.faplusplayer.dataloaders.PlaylistLoader;
import com.evtevan.faplusplayer.dialogs.CreatePlaylistDialog;
import com.evtevan.faplusplayer.models.Playlist;
import com.evtevan.faplusplayer.utils.Helpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The Playlists tab: Last added, Recently played and Top tracks, then the user's playlists, and a
 * control that creates a playlist (CreatePlaylistDialog, shown as this fragment's child, calls
 * updatePlaylists when it has made one).
 */
public class PlaylistFragment extends Fragment {
    public PlaylistAdapter mAdapter;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_playlist, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(Helpers.listLayoutManager(getActivity()));
        mAdapter = new PlaylistAdapter(getActivity(), loadPlaylists());
        recyclerView.setAdapter(mAdapter);

        rootView.findViewById(R.id.newPlaylistTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreatePlaylistDialog.newInstance().show(getChildFragmentManager(), "CREATE_PLAYLIST");
            }
        });
        return rootView;
    }

    /** Back on the main screen: playlists made or changed elsewhere are listed. */
    @Override
    public void onResume() {
        super.onResume();
        myResume();
    }

    /** Reloads the list. */
    public void myResume() {
        if (mAdapter != null) {
            mAdapter.updateDataSet(loadPlaylists());
            mAdapter.notifyDataSetChanged();
        }
    }

    /** Reloads the list after the playlist with this id was created, and shows its row. */
    public void updatePlaylists(long id) {
        myResume();
        List<Playlist> playlists = mAdapter.getArraylist();
        for (int i = 0; i < playlists.size(); i++) {
            if (playlists.get(i).id == id) {
                recyclerView.scrollToPosition(i);
                break;
            }
        }
    }

    private List<Playlist> loadPlaylists() {
        List<Playlist> playlists = new ArrayList<>();
        playlists.add(new Playlist(-3, getString(R.string.last_added), -1));
        playlists.add(new Playlist(-2, getString(R.string.recently_played), -1));
        playlists.add(new Playlist(-1, getString(R.string.top_tracks), -1));
        playlists.addAll(PlaylistLoader.getPlaylists(getActivity()));
        return playlists;
    }
}

package com.evtevan.faplusplayer.activities;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evtevan.faplusplayer.R;
import com.evtevan.faplusplayer.adapters.PlaylistSongAdapter;
import com.evtevan.faplusplayer.dataloaders.TopTracksLoader;
import com.evtevan.faplusplayer.models.Song;
import com.evtevan.faplusplayer.utils.Helpers;
import com.evtevan.faplusplayer.utils.Utils;
import com.evtevan.faplusplayer.widgets.FastScroller;

import java.util.ArrayList;

/**
 * The songs of one playlist. Opened with "playlist_id" (long), "playlist_name" (String) and
 * "playlist_type" (int): -3 last added, -2 recently played, -1 top tracks, 0 a user playlist.
 */
public class PlaylistDetailActivity extends BaseActivity {

    private int playlistType;
    private PlaylistSongAdapter mAdapter;
    private TextView playlistName, songCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_detail);

        long playlistId = getIntent().getLongExtra("playlist_id", -1);
        playlistType = getIntent().getIntExtra("playlist_type", 0);
        playlistName = (TextView) findViewById(R.id.playlist_detail_name);
        songCount = (TextView) findViewById(R.id.playlist_detail_count);
        playlistName.setText(getIntent().getStringExtra("playlist_name"));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.playlist_detail_songs);
        recyclerView.setLayoutManager(Helpers.listLayoutManager(this));
        mAdapter = new PlaylistSongAdapter(this, new ArrayList<Song>(), true, true, playlistType);
        mAdapter.setPlaylistId(playlistId);
        loadSongs();
        recyclerView.setAdapter(mAdapter);
        ((FastScroller) findViewById(R.id.playlist_detail_fastscroller)).setRecyclerView(recyclerView);
    }

    /**
     * The adapter loads the songs by type into its list; its id snapshot, which row taps play
     * from, is then taken from the loaded list.
     */
    private void loadSongs() {
        prepareLoader();
        mAdapter.reloadPlaylists(0);
        mAdapter.setSongIds(mAdapter.getSongIds());
        showSongCount();
    }

    /**
     * Called after a tag edit, right before the adapter reloads its list: the header shows the
     * list's count again, and the play-history lists are queried again for this screen's type.
     */
    public void updatetitleArtist() {
        prepareLoader();
        showSongCount();
    }

    /** The play-history lists (-2, -1) read TopTracksLoader's cursor for the chosen query. */
    private void prepareLoader() {
        if (playlistType == -2) {
            new TopTracksLoader(this, TopTracksLoader.QueryType.RecentSongs);
        } else if (playlistType == -1) {
            new TopTracksLoader(this, TopTracksLoader.QueryType.TopTracks);
        }
    }

    private void showSongCount() {
        songCount.setText(Utils.makeLabel(this, R.plurals.Nsongs, mAdapter.getItemCount()));
    }

    /** A playlist gained or lost songs. */
    @Override
    public void onPlaylistChanged() {
        super.onPlaylistChanged();
        loadSongs();
    }

    /** The rows mark the song that plays. */
    @Override
    public void onMetaChanged() {
        super.onMetaChanged();
        mAdapter.notifyDataSetChanged();
    }
}

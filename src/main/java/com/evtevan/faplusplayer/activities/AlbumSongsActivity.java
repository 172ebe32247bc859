/*
 * Shows one album as a header and a song list, both keyed by the albumId field. onCreate builds
 * the adapter first and then calls showAlbum. showAlbum fills the header from AlbumLoader and ends
 * in updateSongCountAndTime, which reads the adapter's list, so the count and time always describe
 * the rows being shown. updatetitleArtist changes albumId, reloads the list and runs showAlbum
 * again. onMetaChanged only redraws the rows.
 */
package com.evtevan.faplusplayer.activities;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtevan.faplusplayer.R;
import com.evtevan.faplusplayer.adapters.AlbumSongsAdapter;
import com.evtevan.faplusplayer.dataloaders.AlbumLoader;
import com.evtevan.faplusplayer.dataloaders.AlbumSongLoader;
import com.evtevan.faplusplayer.models.Album;
import com.evtevan.faplusplayer.models.Song;
import com.evtevan.faplusplayer.utils.Helpers;
import com.evtevan.faplusplayer.utils.NavigationUtils;
import com.evtevan.faplusplayer.utils.Utils;

import java.util.List;

/**
 * One album: a header with its art, title, artist, song count and total time, and its songs.
 * Opened with the long extra "album_id".
 */
public class AlbumSongsActivity extends BaseActivity {

    private long albumId;
    private AlbumSongsAdapter mAdapter;
    private ImageView albumArt;
    private TextView albumTitle, albumArtist, songCount, totalTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_songs);

        albumArt = (ImageView) findViewById(R.id.album_songs_art);
        albumTitle = (TextView) findViewById(R.id.album_songs_title);
        albumArtist = (TextView) findViewById(R.id.album_songs_artist);
        songCount = (TextView) findViewById(R.id.album_songs_count);
        totalTime = (TextView) findViewById(R.id.album_songs_time);

        // With the extra missing the id is -1, and that value is passed unchecked to the loaders
        // and the art URI.
        albumId = getIntent().getLongExtra(NavigationUtils.EXTRA_ALBUM_ID, -1);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.album_songs_list);
        recyclerView.setLayoutManager(Helpers.listLayoutManager(this));
        mAdapter = new AlbumSongsAdapter(this, AlbumSongLoader.getSongsForAlbum(this, albumId), albumId);
        recyclerView.setAdapter(mAdapter);

        showAlbum();
    }

    /**
     * A tag edit moved songs to the album albumId: the header and the list now show that album.
     */
    public void updatetitleArtist(long albumId) {
        this.albumId = albumId;
        // The list is reloaded before showAlbum runs, so updateSongCountAndTime counts the new
        // album's songs rather than the old ones.
        mAdapter.updateDataSet(AlbumSongLoader.getSongsForAlbum(this, albumId));
        mAdapter.notifyDataSetChanged();
        showAlbum();
    }

    /** The count and total time of the songs the list holds now. */
    public void updateSongCountAndTime() {
        List<Song> songs = mAdapter.getArraylist();
        // A null list counts as zero songs with a total time of zero.
        int count = songs == null ? 0 : songs.size();
        long millis = 0;
        for (int i = 0; i < count; i++) {
            // The durations are summed, e.g. songs of 200000, 180000 and 220000 give 600000.
            millis += songs.get(i).duration;
        }
        songCount.setText(Utils.makeLabel(this, R.plurals.Nsongs, count));
        // The sum is divided by 1000 before formatting, e.g. 600000 becomes 600; integer division
        // drops any remainder below 1000.
        totalTime.setText(Utils.makeShortTimeString(this, millis / 1000));
    }

    private void showAlbum() {
        Album album = AlbumLoader.getAlbum(this, albumId);
        albumTitle.setText(album.title);
        albumArtist.setText(album.artistName);
        // The placeholder goes in first, so the previous album's art does not stay visible while
        // the new image loads; the same drawable also covers a failed load.
        albumArt.setImageResource(R.drawable.default_albums_big);
        ImageLoader.getInstance().displayImage(Utils.getAlbumArtUri(albumId).toString(), albumArt,
                new DisplayImageOptions.Builder().cacheInMemory(true)
                        .showImageOnFail(R.drawable.default_albums_big).build());
        updateSongCountAndTime();
    }

    /** The rows mark the song that plays. */
    @Override
    public void onMetaChanged() {
        super.onMetaChanged();
        mAdapter.notifyDataSetChanged();
    }
}

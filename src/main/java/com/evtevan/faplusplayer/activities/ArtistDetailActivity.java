/*
 * Lists an artist's albums by joining two loader results: the album ids of the artist's songs form
 * a set, and the full album list is filtered against it. onCreate reads the artist id (-1 when the
 * extra is missing), shows the name and the album count, and hands the filtered list to an
 * AlbumAdapter on a RecyclerView that the FastScroller also drives. Nothing here overrides
 * BaseActivity's callbacks, so playback changes are only forwarded to the listeners set on the
 * screen.
 */
package com.evtevan.faplusplayer.activities;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evtevan.faplusplayer.R;
import com.evtevan.faplusplayer.adapters.AlbumAdapter;
import com.evtevan.faplusplayer.dataloaders.AlbumLoader;
import com.evtevan.faplusplayer.dataloaders.ArtistLoader;
import com.evtevan.faplusplayer.dataloaders.ArtistSongLoader;
import com.evtevan.faplusplayer.models.Album;
import com.evtevan.faplusplayer.models.Artist;
import com.evtevan.faplusplayer.models.Song;
import com.evtevan.faplusplayer.utils.Helpers;
import com.evtevan.faplusplayer.utils.NavigationUtils;
import com.evtevan.faplusplayer.utils.Utils;
import com.evtevan.faplusplayer.widgets.FastScroller;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One artist: its name and the albums that hold its songs; a tap on an album opens its songs.
 * Opened with the long extra "artist_id".
 */
public class ArtistDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_detail);

        long artistId = getIntent().getLongExtra(NavigationUtils.EXTRA_ARTIST_ID, -1);
        Artist artist = ArtistLoader.getArtist(this, artistId);
        // The album count label is based on this filtered list, so an artist with no songs shows
        // zero albums.
        List<Album> albums = getAlbumsForArtist(artistId);

        ((TextView) findViewById(R.id.artist_detail_name)).setText(artist.name);
        ((TextView) findViewById(R.id.artist_detail_counts)).setText(
                Utils.makeLabel(this, R.plurals.Nalbums, albums.size()));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.artist_detail_albums);
        recyclerView.setLayoutManager(Helpers.listLayoutManager(this));
        recyclerView.setAdapter(new AlbumAdapter(this, albums));
        ((FastScroller) findViewById(R.id.artist_detail_fastscroller)).setRecyclerView(recyclerView);
    }

    /** Every album with at least one song of this artist, in the order of the album list. */
    private List<Album> getAlbumsForArtist(long artistId) {
        // A set keeps each album once, e.g. songs in albums 7, 7 and 9 give {7, 9}.
        Set<Long> albumIds = new HashSet<>();
        for (Song song : ArtistSongLoader.getSongsForArtist(this, artistId)) {
            albumIds.add(song.albumId);
        }
        List<Album> albums = new ArrayList<>();
        // The loop walks the full album list rather than the set, so the result keeps the album
        // list's order and not the order of the songs.
        for (Album album : AlbumLoader.getAllAlbums(this)) {
            if (albumIds.contains(album.id)) {
                albums.add(album);
            }
        }
        return albums;
    }
}

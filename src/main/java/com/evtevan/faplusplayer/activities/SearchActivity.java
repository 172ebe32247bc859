/*
 * Searches the media library as the user types, rebuilding the whole result list on every change
 * to the field. Each search loads all songs, albums and artists afresh, keeps those whose title or
 * name contains the text, and flattens them into one list in which a header string comes before
 * each group that has any match. That list goes to the adapter, which is then notified, so nothing
 * from an earlier search is kept.
 */
package com.evtevan.faplusplayer.activities;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evtevan.faplusplayer.R;
import com.evtevan.faplusplayer.adapters.SearchAdapter;
import com.evtevan.faplusplayer.dataloaders.AlbumLoader;
import com.evtevan.faplusplayer.dataloaders.ArtistLoader;
import com.evtevan.faplusplayer.dataloaders.SongLoader;
import com.evtevan.faplusplayer.models.Album;
import com.evtevan.faplusplayer.models.Artist;
import com.evtevan.faplusplayer.models.Song;
import com.evtevan.faplusplayer.utils.Helpers;
import com.evtevan.faplusplayer.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * As the user types: the songs (by title), albums (by title) and artists (by name) that contain the
 * text, ignoring case, each group under its header row. An empty field shows nothing.
 */
public class SearchActivity extends BaseActivity {

    /**
     * Kept as a field so refreshAdapter can read the field's text again without waiting for the
     * next keystroke.
     */
    private EditText searchText;
    private SearchAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.search_results);
        recyclerView.setLayoutManager(Helpers.listLayoutManager(this));
        mAdapter = new SearchAdapter(this);
        recyclerView.setAdapter(mAdapter);

        searchText = (EditText) findViewById(R.id.search_text);
        // Only afterTextChanged acts, so every edit, including clearing the field, runs a full
        // search at once.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Results are already live while typing, so the search key only closes the
                // keyboard; returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideKeyboard(SearchActivity.this, v);
                    return true;
                }
                // Any other action is left to the field's default handling.
                return false;
            }
        });
    }

    /** Runs the field's current text again, e.g. after a tag edit changed the library. */
    public void refreshAdapter() {
        search(searchText.getText().toString());
    }

    /**
     * Builds a new list on every call rather than editing the old one, so results always match the
     * current text exactly.
     */
    private void search(String query) {
        List<Object> results = new ArrayList<>();
        // An empty query skips every loader and hands the adapter an empty list, which clears the
        // screen.
        if (query.length() > 0) {
            // The needle is lowered once; contains lowers each candidate with the same default
            // locale, so both sides fold case the same way.
            String needle = query.toLowerCase(Locale.getDefault());

            List<Song> songs = new ArrayList<>();
            // The loaders query the media store on each call, so a search always sees the
            // library's current state.
            for (Song song : SongLoader.getAllSongs(this)) {
                if (contains(song.title, needle)) {
                    songs.add(song);
                }
            }
            List<Album> albums = new ArrayList<>();
            for (Album album : AlbumLoader.getAllAlbums(this)) {
                if (contains(album.title, needle)) {
                    albums.add(album);
                }
            }
            List<Artist> artists = new ArrayList<>();
            for (Artist artist : ArtistLoader.getAllArtists(this)) {
                if (contains(artist.name, needle)) {
                    artists.add(artist);
                }
            }

            // Groups always appear in this order: songs, then albums, then artists.
            addGroup(results, getString(R.string.songs), songs);
            addGroup(results, getString(R.string.albums), albums);
            addGroup(results, getString(R.string.artists), artists);
        }
        // The adapter only swaps its list; the notify after it redraws the rows.
        mAdapter.updateSearchResults(results);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A null title or name never matches.
     */
    private static boolean contains(String text, String needle) {
        return text != null && text.toLowerCase(Locale.getDefault()).contains(needle);
    }

    /**
     * A group with no matches adds nothing, not even its header; for example, songs [A, B] and no
     * albums give ["Songs", A, B] with no Albums row.
     */
    private static void addGroup(List<Object> results, String header, List<?> items) {
        if (!items.isEmpty()) {
            results.add(header);
            results.addAll(items);
        }
    }
}

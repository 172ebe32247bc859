/*
 * Offers the songs passed to newInstance for adding to a playlist. The dialog lists the playlists
 * read when it is created. On a tap, it either hands the ids to CreatePlaylistDialog or adds them
 * to the chosen playlist through MusicPlayer and shows a toast. The ids travel in the fragment
 * arguments under "songs", so they are still there if the fragment is recreated.
 */
package com.evtevan.faplusplayer.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.evtevan.faplusplayer.MusicPlayer;
import com.evtevan.faplusplayer.R;
import com.evtevan.faplusplayer.dataloaders.PlaylistLoader;
import com.evtevan.faplusplayer.models.Playlist;
import com.evtevan.faplusplayer.models.Song;

import java.util.List;

/**
 * Lists "Create new playlist" and then the user's playlists. Picking a playlist adds the songs
 * given to newInstance to it; "Create new playlist" opens CreatePlaylistDialog with those songs.
 */
public class AddPlaylistDialog extends DialogFragment {

    /**
     * Wraps one song's id in a one-element array so both entry points share the same argument
     * layout.
     */
    public static AddPlaylistDialog newInstance(Song song) {
        return newInstance(new long[]{song.id});
    }

    public static AddPlaylistDialog newInstance(long[] songList) {
        AddPlaylistDialog dialog = new AddPlaylistDialog();
        Bundle args = new Bundle();
        args.putLongArray("songs", songList);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The list is loaded once here and captured by the click listener, so the index a tap
        // reports always maps to the playlist that was shown, even if playlists change while the
        // dialog is open.
        final List<Playlist> playlists = PlaylistLoader.getPlaylists(getActivity());
        CharSequence[] items = new CharSequence[playlists.size() + 1];
        // Entry 0 creates a playlist; entry i + 1 is playlists.get(i).
        items[0] = getString(R.string.menu_create_new_playlist);
        for (int i = 0; i < playlists.size(); i++) {
            items[i + 1] = playlists.get(i).name;
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.menu_add_to_playlist)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        long[] songs = getArguments().getLongArray("songs");
                        if (which == 0) {
                            CreatePlaylistDialog.newInstance(songs)
                                    .show(getActivity().getSupportFragmentManager(), "CREATE_PLAYLIST");
                        } else {
                            // which counts the create entry, hence the minus one: with playlists
                            // Rock and Jazz, which 2 picks Jazz.
                            Playlist playlist = playlists.get(which - 1);
                            MusicPlayer.addToPlaylist(getActivity(), songs, playlist.id);
                            Toast.makeText(getActivity(), getString(R.string.menu_added_to_playlist, playlist.name),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .create();
    }
}

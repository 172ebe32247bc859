/*
 * Shows a dialog that asks for a playlist name, creates the playlist through MusicPlayer and, if
 * song ids were passed in, adds those songs to it. Every factory method ends in the long-array
 * one, which stores the ids in the fragment arguments under "songs"; the OK handler reads them
 * back from there. After a successful creation the dialog closes and, when its parent fragment is
 * a PlaylistFragment, that fragment is told the new playlist id so it can refresh.
 */
package com.evtevan.faplusplayer.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtevan.faplusplayer.MusicPlayer;
import com.evtevan.faplusplayer.R;
import com.evtevan.faplusplayer.fragments.PlaylistFragment;
import com.evtevan.faplusplayer.models.Song;
import com.evtevan.faplusplayer.utils.Utils;

public class CreatePlaylistDialog extends DialogFragment {

    /**
     * The framework recreates fragments through a public no-argument constructor, so any input
     * must travel in the arguments bundle.
     */
    public CreatePlaylistDialog() {
    }

    public static CreatePlaylistDialog newInstance() {
        // The cast selects the Song overload, since a bare null would match both the Song and the
        // long[] versions.
        return newInstance((Song) null);
    }

    public static CreatePlaylistDialog newInstance(final Song song) {
        long[] list;
        // A null song gives an empty array, which the OK handler reads as a request for an empty
        // playlist.
        if (song == null) {
            list = new long[0];
        } else {
            list = new long[]{song.id};
        }
        return newInstance(list);
    }

    public static CreatePlaylistDialog newInstance(final long[] list) {
        final CreatePlaylistDialog dialog = new CreatePlaylistDialog();
        final Bundle args = new Bundle();
        args.putLongArray("songs", list);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
        dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_playlist);
        dialog.setCanceledOnTouchOutside(true);
        final EditText editText=(EditText)dialog.findViewById(R.id.editText);
        TextView okTextView=(TextView) dialog.findViewById(R.id.okTextView);
        ImageView closeImageView=(ImageView) dialog.findViewById(R.id.closeImageView);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(getActivity(), editText);
                dialog.dismiss();
            }
        });
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an exactly empty name is rejected; a name made of spaces passes and is sent
                // to createPlaylist as typed.
                if(editText.getText().toString().equals("")){
                    Toast.makeText(getActivity(),"Please enter playlist name",Toast.LENGTH_LONG).show();
                }else {
                    final long[] ids = getArguments().getLongArray("songs");
                    final long id = MusicPlayer.createPlaylist(getActivity(), editText.getText().toString());
                    // A result of -1 counts as failure, and the dialog then stays open so the user
                    // can try again.
                    if (id != -1) {
                        if (ids != null && ids.length != 0) {
                            MusicPlayer.addToPlaylist(getActivity(), ids, id);
                            Utils.hideKeyboard(getActivity(), editText);
                            dialog.dismiss();
                        } else {
                            Toast.makeText(getActivity(),"Newly created playlist appear on the top",Toast.LENGTH_LONG).show();
                            Utils.hideKeyboard(getActivity(), editText);
                            dialog.dismiss();
                        }
                        // This check runs after either branch above, so the parent list refreshes
                        // whether or not songs were added.
                        if(getParentFragment() instanceof PlaylistFragment){
                            ((PlaylistFragment)getParentFragment()).updatePlaylists(id);
                        }
                    } else {
                        Toast.makeText(getActivity(),"Unable to create playlist",Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // This replaces the earlier true, so a touch outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);
        // The transparent window background leaves only the layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
}

/*
 * Shows a full-screen editor prefilled with an artist name. On done, it writes the trimmed new
 * name to each given song, first into its MediaStore row and then into the ARTIST tag of its file
 * via jaudiotagger. The work runs in an AsyncTask between showing and dismissing a progress
 * dialog, and a toast reports whether every file was tagged. The song ids and starting name come
 * from the arguments set by newInstance, and an optional dismiss listener is forwarded from
 * onDismiss.
 */
package com.evtevan.faplusplayer.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtevan.faplusplayer.R;
import com.evtevan.faplusplayer.utils.Utils;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;

import java.io.File;

/**
 * Full-screen dialog that renames an artist, both in the MediaStore rows and in the ARTIST tag of
 * each of the given songs' files. Works like EditAlbumTagInfoDIalog.
 */
public class EditArtistTagInfoDialog extends DialogFragment {

    /**
     * Forwarded by onDismiss; stays null unless setOnDismissListener was called.
     */
    private DialogInterface.OnDismissListener onDismissListener;
    /**
     * Created in onCreateDialog, shown when done is tapped and dismissed in onPostExecute, so it
     * spans the whole background update.
     */
    private ProgressDialog progressDialog;

    public static EditArtistTagInfoDialog newInstance(String artistName, long[] songIds) {
        EditArtistTagInfoDialog dialog = new EditArtistTagInfoDialog();
        Bundle args = new Bundle();
        args.putString("artist", artistName);
        args.putLongArray("songs", songIds);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the window to the whole screen. This must run after the window exists,
            // which is why it sits in onStart rather than onCreateDialog; getDialog is null when
            // the fragment is not shown as a dialog.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
        progressDialog.setMessage(getString(R.string.menu_updating));
        final long[] songIds = getArguments().getLongArray("songs");

        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the album editing layout; the hint, banner image and starting text set below turn
        // it into an artist editor.
        dialog.setContentView(R.layout.dialog_album_editinfo);
        // Outside taps do not close it, so a half-typed name is lost only through the cancel or
        // close controls or the system back key.
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets only the layout's own background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditText edtTitle = (EditText) dialog.findViewById(R.id.edtTitle);
        TextInputLayout textinputTitle = (TextInputLayout) dialog.findViewById(R.id.textinputTitle);
        ImageView imgBanner = (ImageView) dialog.findViewById(R.id.imgBanner);
        TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);
        ImageView imgBack = (ImageView) dialog.findViewById(R.id.closeImageView);
        ImageView imgDone = (ImageView) dialog.findViewById(R.id.imgDone);
        textinputTitle.setHint(getString(R.string.menu_artist));
        imgBanner.setImageResource(R.drawable.default_artists);
        edtTitle.setText(getArguments().getString("artist"));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Utils.hideKeyboard(getActivity(), null);
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        imgDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String artist = edtTitle.getText().toString().trim();
                // Whitespace-only input trims to empty and is rejected here; the dialog stays open
                // for another try.
                if (artist.length() == 0) {
                    Toast.makeText(getActivity(), R.string.menu_enter_artist_name, Toast.LENGTH_SHORT).show();
                    return;
                }
                Utils.hideKeyboard(getActivity(), edtTitle);
                progressDialog.show();
                // As in the album editor: the update runs on a worker thread while the progress
                // dialog is up, and the result is told on the main thread.
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        // Starts true and is cleared by any failed file, so the result is true
                        // only when every file was tagged; an empty song list gives true.
                        boolean written = true;
                        ContentResolver cr = getActivity().getContentResolver();
                        for (long songId : songIds) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Audio.Media.ARTIST, artist);
                            // Each song's row is matched by its _ID in the external audio table.
                            cr.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                                    MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(songId)});
                            // A file that cannot be tagged is logged and skipped; its row is
                            // already renamed, and the user is told.
                            try {
                                AudioFile f = AudioFileIO.read(new File(Utils.getSongPath(getActivity(), songId)));
                                // getTagOrCreateAndSetDefault gives the file a default tag for its
                                // format when it has none, so untagged files get an ARTIST field
                                // too; commit writes the change to the file.
                                f.getTagOrCreateAndSetDefault().setField(FieldKey.ARTIST, artist);
                                f.commit();
                            } catch (Exception e) {
                                Log.i("Artist", "tag not written for " + songId + ": " + e);
                                written = false;
                            }
                        }
                        return written;
                    }

                    @Override
                    protected void onPostExecute(Boolean written) {
                        // Runs on the main thread, so the toast and both dismissals happen here
                        // rather than in doInBackground.
                        Toast.makeText(getActivity(), written ? R.string.menu_artist_updated
                                : R.string.menu_artist_not_written, Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        // Closing the editor leads to onDismiss, which passes the event on to any
                        // listener that was set.
                        dialog.dismiss();
                    }
                }.execute();
            }
        });
        return dialog;
    }

    /** Callers set it after show(); it is called after the fragment's own dismiss handling. */
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}

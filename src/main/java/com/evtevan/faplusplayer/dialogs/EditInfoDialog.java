/*
 * Shows a full-screen dialog for editing one song's title, album and artist, and saves the edits
 * both to MediaStore rows and to the ID3 tags of the audio files. onCreateDialog loads the song by
 * the id stored in the arguments, fills the fields and cover image, and wires the buttons. The
 * done button updates MediaStore on the main thread and then starts background tasks that rewrite
 * tags. The album step and the artist step each add one to a shared counter, and the dialog closes
 * only after both have reported. On dismissal the listener receives the album and artist ids read
 * back after the update.
 */
package com.evtevan.faplusplayer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtevan.faplusplayer.R;
import com.evtevan.faplusplayer.dataloaders.AlbumSongLoader;
import com.evtevan.faplusplayer.dataloaders.ArtistSongLoader;
import com.evtevan.faplusplayer.dataloaders.SongLoader;
import com.evtevan.faplusplayer.helpers.ImageFilePath;
import com.evtevan.faplusplayer.inter.OnDismissListener;
import com.evtevan.faplusplayer.models.Song;
import com.evtevan.faplusplayer.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.IMusicMetadata;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

/**
 * Built through newInstance so the song ids live in the arguments bundle; the whole UI comes from
 * onCreateDialog rather than onCreateView.
 */
public class EditInfoDialog extends DialogFragment {

    /**
     * Optional; onDismiss calls it with newAlbumId and newArtistId.
     */
    public OnDismissListener onDismissListener;
    /**
     * Created in onCreateDialog, shown when the done button starts a save, and dismissed only by
     * dialogDismissed.
     */
    ProgressDialog progressDialog;
    ImageView imgAlbumCover, imgBanner;
    private int RESULT_LOAD_IMG = 1;
    /**
     * albumPath starts as the album art URI of the song and is replaced by the picked image's URI
     * in onActivityResult.
     */
    private Uri imageUri, albumPath;
    /**
     * File path of the edited song; an empty value disables saving, so the done button then only
     * closes the dialog.
     */
    String path = "";
    /**
     * Static, so it is shared by every instance; onCreateDialog sets it from the "songs" argument
     * each time it runs.
     */
    static long editSongId = -1;
    /**
     * JPEG bytes of the last picked image, encoded at quality 100 in onActivityResult; null until
     * an image is picked.
     */
    byte[] albumImage = null;
    private long albumId, artistId;
    private String srcSample = "";
    /**
     * Both stay -1 unless a save finds at least one song in the original album list; then they
     * hold the album and artist id of its first song as re-read after the update.
     */
    long newAlbumId = -1;
    long newArtistId = -1;
    /**
     * Original values of the song, compared with the edited text on save to decide whether the
     * album and artist steps run.
     */
    String title = "", mAlbum = "", mArtist = "", genre = "";

    /**
     * Sets the static editSongId too, then builds the fragment from the song's id.
     */
    public static EditInfoDialog newInstance(Song song) {
        long[] songs = new long[1];
        songs[0] = song.id;
        editSongId = song.id;
        return newInstance(songs);
    }

    /**
     * Only stores the ids in the arguments bundle; onCreateDialog edits the first of them.
     */
    public static EditInfoDialog newInstance(long[] songList) {
        EditInfoDialog frag = new EditInfoDialog();
        Bundle args = new Bundle();
        args.putLongArray("songs", songList);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // MATCH_PARENT in both directions makes the window fill the screen instead of wrapping
            // the layout.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept in a field because the save handler shows it and dialogDismissed closes it.
        progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
        progressDialog.setMessage("Updating...");
        // Only the first id is used, so a longer array still edits a single song; a missing or
        // empty array throws here.
        editSongId = getArguments().getLongArray("songs")[0];
        final EditText edtTitle, edtAlbum, edtArtist;
        final TextInputLayout textinputTitle, textinputAlbum, textinputArtist;

        // No title bar and a transparent window background, so the layout's own background is what
        // shows; touches outside do not cancel it.
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_editinfo);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        edtTitle = (EditText) dialog.findViewById(R.id.edtTitle);
        textinputTitle = (TextInputLayout) dialog.findViewById(R.id.textinputTitle);
        edtArtist = (EditText) dialog.findViewById(R.id.edtArtist);
        textinputArtist = (TextInputLayout) dialog.findViewById(R.id.textinputArtist);
        edtAlbum = (EditText) dialog.findViewById(R.id.edtAlbum);
        textinputAlbum = (TextInputLayout) dialog.findViewById(R.id.textinputAlbum);
        TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);
        imgAlbumCover = (ImageView) dialog.findViewById(R.id.imgAlbumCover);
        imgBanner = (ImageView) dialog.findViewById(R.id.imgBanner);
        ImageView imgBack = (ImageView) dialog.findViewById(R.id.closeImageView);
        ImageView imgDone = (ImageView) dialog.findViewById(R.id.imgDone);

        Log.v("song id", Utils.getSongPath(getActivity(), editSongId));
        // The same value later gates saving and is the file whose tags are read and written.
        path = Utils.getSongPath(getActivity(), editSongId);
        Song song = SongLoader.getSongForID(getActivity(), editSongId);
        // Artwork URI for the song's album, used below to load the banner and the cover.
        albumPath = Utils.getAlbumArtUri(song.albumId);

        // Kept as the baseline for the change checks in the done handler.
        this.title = song.title;
        this.mAlbum = song.albumName;
        this.mArtist = song.artistName;
        this.albumId = song.albumId;
        this.artistId = song.artistId;

        // Songs of the original album, captured now; the done handler later re-reads its first
        // entry to get the new album and artist ids.
        List<Song> songList = AlbumSongLoader.getSongsForAlbum(getActivity(), albumId);
        Log.v("mAlbum song list", songList.size() + "");

        try {
            Log.i("album_uri", "" + this.albumPath);
            // Every failure here, including a null decode, falls back to the big default album
            // drawable shown FIT_CENTER on the banner; the cover view is left unchanged in those
            // cases.
            if (this.albumPath != null && this.albumPath.toString().length() > 0) {
                Log.v("mAlbum path", Utils.getAlbumArtUri(song.albumId).toString() + "\n" + ImageFilePath.getPath(getActivity(), this.albumPath));
                try {
                    // ImageFilePath turns the URI into a file path for BitmapFactory; decodeFile
                    // returns null when it cannot decode, which picks the else branch.
                    Bitmap bm = BitmapFactory.decodeFile(ImageFilePath.getPath(getActivity(), this.albumPath));
                    if (bm != null) {
                        Log.i("if", 1 + "");
                        imgBanner.setImageBitmap(bm);
                        imgAlbumCover.setImageBitmap(bm);
                    } else {
                        Log.i("else", 1 + "");
                        imgBanner.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imgBanner.setImageResource(R.drawable.default_albums_big);
                    }
                } catch (Exception e) {
                    Log.i("catch", 2 + "");
                    e.printStackTrace();
                    imgBanner.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imgBanner.setImageResource(R.drawable.default_albums_big);
                }
            } else {
                Log.i("else", 2 + "");
                imgBanner.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imgBanner.setImageResource(R.drawable.default_albums_big);
            }
        } catch (Exception e) {
            e.printStackTrace();
            imgBanner.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imgBanner.setImageResource(R.drawable.default_albums_big);
        }

        // With an empty path the fields stay unfilled and only a toast is shown.
        if (!path.isEmpty()) {
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            try {
                Uri uri = Uri.parse(path);

                // The fields below are filled only after setDataSource succeeds; if it throws, the
                // outer catch skips them and the EditTexts stay empty.
                metadataRetriever.setDataSource(getActivity(), uri);
                // A null or empty original value leaves the field blank with a hint instead of
                // text.
                if (mAlbum != null && !mAlbum.equals(""))
                    edtAlbum.setText(mAlbum);
                else
                    edtAlbum.setHint("Album");

                if (mArtist != null && !mArtist.equals(""))
                    edtArtist.setText(mArtist);
                else
                    edtArtist.setHint("Artist");

                if (title != null && !title.equals(""))
                    edtTitle.setText(title);
                else
                    edtTitle.setHint("Title");

                srcSample = path;
                File src = new File(path);
                MusicMetadataSet src_set = null;
                try {

                    // Parses the file's ID3 data with MyID3; an IOException leaves src_set null,
                    // which is only logged.
                    src_set = new MyID3().read(src);

                } catch (IOException e) {
                    e.printStackTrace();
                    Log.i("Second", "Catch");
                }

                if (src_set == null) {
                    Log.i("NULL", "NULL");
                } else {
                    try {
                        IMusicMetadata metadata = src_set.getSimplified();
                        metadata.getArtist();
                        metadata.getAlbum();
                        metadata.getSongTitle();
                    } catch (Exception e) {
                        Log.i("Third", "Catch");
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                Log.i("Fourth", "Catch");
                e.printStackTrace();
            } finally {
                try {
                    // release is declared to throw IOException, so it needs its own catch; it runs
                    // whether or not the reads above succeeded.
                    metadataRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else {
            Toast.makeText(getActivity(), "Not valid path", Toast.LENGTH_SHORT).show();
        }


        // Cancel closes without saving and hides the keyboard.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Utils.hideKeyboard(getActivity(), null);
            }
        });

        imgDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs a path; without one the button acts as a plain close.
                if (!path.isEmpty()) {
                    progressDialog.show();
                    // The Handler is created on the main thread, so the runnable and the
                    // MediaStore updates inside it run there; the 300 ms delay lets the progress
                    // dialog draw first.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Read from the fields at run time; these locals shadow the original
                            // values held in the fields of the same names.
                            String title = edtTitle.getText().toString();
                            String album = edtAlbum.getText().toString();
                            String artist = edtArtist.getText().toString();
                            Log.v("before_change", editSongId + "\t" + title + "\t" + album + "\t" + artist);
                            SongLoader.updateSong(editSongId, title, album, artist, getActivity());
                            // execute() queues on AsyncTask's default serial executor, so this tag
                            // write runs before the ChangeAlbum and ChangeArtist tasks started
                            // later in this runnable.
                            new ChangeTag(title, album, artist).execute();
                            // An unchanged album counts as its step done at once; after a change,
                            // ChangeAlbum's onPostExecute adds the count instead. Example: with
                            // album and artist both unchanged, count goes 0 to 1 here
                            // (dialogDismissed waits) and 1 to 2 below, which closes the dialog.
                            if (mAlbum.equals(album)) {
                                count++;
                                Log.i("Album", "not_Changing" + count);
                                dialogDismissed();
                            } else {
                                Log.i("Album", "Changing");
                                Log.i("album_id_old", "" + albumId);
                                // Re-queried by the old album id before the rows below are
                                // renamed.
                                List<Song> songList = AlbumSongLoader.getSongsForAlbum(getActivity(), albumId);

                                ContentResolver c_resolver = getActivity().getContentResolver();
                                Uri music = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                                for (int i = 0; i < songList.size(); i++) {
                                    long id = songList.get(i).id;
                                    ContentValues values = new ContentValues();
                                    values.put(MediaStore.Audio.Media.ALBUM, album);
                                    // The selection matches one row by id, for example "_id=42";
                                    // result is the number of rows the update changed.
                                    int result = c_resolver.update(music, values, MediaStore.Audio.Media._ID + "=" + id, null);
                                    Log.v("album_update_result", result + "");
                                }
                                // Only logs each song's ids as read after the rename; failures are
                                // printed and swallowed.
                                try {
                                    if (songList.size() > 0) {
                                        for (int i = 0; i < songList.size(); i++) {
                                            Song mSong = SongLoader.getSongForID(getActivity(), songList.get(i).id);
                                            Log.i("TTT_art_id_new", mSong.artistId + "");
                                            Log.i("TTT_album_id_new", mSong.albumId + "");
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Rewrites the album tag of every file in the list in the
                                // background; its completion adds to count.
                                new ChangeAlbum(album, songList).execute();
                            }

                            if (mArtist.equals(artist)) {
                                Log.i("artist", "not_Changing");
                            } else {
                                Log.i("artist", "Changing");
                                // Songs under the original artist id, each renamed in MediaStore
                                // to the edited artist.
                                ArrayList<Song> artistList = ArtistSongLoader.getSongsForArtist(getActivity(), artistId);
                                ContentResolver c_resolver = getActivity().getContentResolver();
                                Uri music = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                                Log.v("from", "mArtist" + artistList.size());
                                for (int i = 0; i < artistList.size(); i++) {
                                    long id = artistList.get(i).id;
                                    ContentValues values = new ContentValues();
                                    values.put(MediaStore.Audio.Media.ARTIST, artist);
                                    int result = c_resolver.update(music, values, MediaStore.Audio.Media._ID + "=" + id, null);
                                    Log.v("album_update_result", result + "");
                                }
                            }
                            // Uses the list captured when the dialog opened; its first song is
                            // re-read so the ids reflect the renames. With an empty list both ids
                            // stay -1.
                            if (songList.size() > 0) {
                                Song mSong = SongLoader.getSongForID(getActivity(), songList.get(0).id);
                                Log.i("album_id_new", mSong.albumId + "");
                                newAlbumId = mSong.albumId;
                                newArtistId = mSong.artistId;
                            }

                            if (!mArtist.equals(artist)) {

                                Log.i("artist", "Changing");
                                // The renames above left artistId without songs; they are now
                                // under the edited song's new artist id.
                                ArrayList<Song> artistList = ArtistSongLoader.getSongsForArtist(getActivity(),
                                        SongLoader.getSongForID(getActivity(), editSongId).artistId);

                                // Only the artist tag is written; its onPostExecute supplies this
                                // step's count.
                                new ChangeArtist(artist, artistList).execute();

                            } else {
                                // An unchanged artist counts as its step done at once.
                                count++;
                                Log.i("artist", "not_Changing" + count);
                                dialogDismissed();
                            }
                        }
                    }, 300);

                } else {
                    // Without a path nothing is saved.
                    Utils.hideKeyboard(getActivity(), null);
                    dialog.dismiss();
                }
            }
        });

        // Focus clears both hints and forces the soft keyboard; on blur a filled field keeps both
        // hints empty, while an empty one gets its EditText hint back but the TextInputLayout hint
        // stays cleared.
        edtTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.v("edit text focus", hasFocus + "");
                if (hasFocus) {
                    edtTitle.setHint("");
                    textinputTitle.setHint("");
                    InputMethodManager imm;
                    imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edtTitle, InputMethodManager.SHOW_FORCED);
                } else {
                    if (edtTitle.getText().toString().length() > 0) {
                        edtTitle.setHint("");
                        textinputTitle.setHint("");
                    } else {
                        edtTitle.setHint("Title");
                    }
                }
            }
        });

        // Dismisses without hiding the keyboard, unlike the cancel button.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Same hint and keyboard handling as the title field, for the artist field.
        edtArtist.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.v("edit text focus", hasFocus + "");
                if (hasFocus) {
                    edtArtist.setHint("");
                    textinputArtist.setHint("");
                    InputMethodManager imm;
                    imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edtArtist, InputMethodManager.SHOW_FORCED);
                } else {
                    if (edtArtist.getText().length() > 0) {
                        edtArtist.setHint("");
                        textinputArtist.setHint("");
                    } else {
                        edtArtist.setHint("Artist");
                    }
                }
            }
        });

        // Same hint and keyboard handling as the title field, for the album field.
        edtAlbum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.v("edit text focus", hasFocus + "");
                if (hasFocus) {
                    edtAlbum.setHint("");
                    textinputAlbum.setHint("");
                    InputMethodManager imm;
                    imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edtAlbum, InputMethodManager.SHOW_FORCED);
                } else {
                    if (edtAlbum.getText().length() > 0) {
                        edtAlbum.setHint("");
                        textinputAlbum.setHint("");
                    } else {
                        edtAlbum.setHint("Album");
                    }
                }
            }
        });
        return dialog;
    }

    /**
     * Completed steps out of two, album and artist. Every increment runs on the main thread, in
     * the posted runnable or in an onPostExecute, so no locking is used.
     */
    int count = 0;

    // Closes the dialog once both the album and the artist steps have reported completion
    private void dialogDismissed() {
        Log.i("dialogDismiss", "called");
        // Example: album changed, artist unchanged; the runnable makes count 1 and this logs
        // "lesser"; ChangeAlbum's onPostExecute makes it 2 and the dialog closes then.
        if (count >= 2) {
            Log.i("dialogDismiss", "greater");
            progressDialog.dismiss();
            Toast.makeText(getActivity(), "Track updated successfully", Toast.LENGTH_SHORT).show();
            Utils.hideKeyboard(getActivity(), null);
            // Dismissing the fragment leads to onDismiss, which reports the new ids to the
            // listener.
            dismiss();
        } else {
            Log.i("dialogDismiss", "lesser");
        }
    }

    /**
     * Immutable pair of an album id and its artwork bitmap.
     */
    public static class ArtworkInfo {

        public final int albumId;
        public final Bitmap artwork;

        public ArtworkInfo(int albumId, Bitmap artwork) {
            this.albumId = albumId;
            this.artwork = artwork;
        }

    }

    /**
     * Writes the edited title, album and artist into the ID3 tags of the edited file only.
     */
    public class ChangeTag extends AsyncTask<String, String, String> {
        String title, album, artist;

        ChangeTag(String title, String album, String artist) {
            this.title = title;
            this.album = album;
            this.artist = artist;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Reads the current tag set from path and writes back a fresh MusicMetadata holding the
         * three values; if reading fails the file is left untouched. All errors are printed and
         * swallowed, and the result is always null.
         */
        @Override
        protected String doInBackground(String... params) {
            try {

                File src = new File(path);

                MusicMetadataSet src_set = null;
                try {

                    src_set = new MyID3().read(src);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (src_set == null) {
                    Log.i("NULL", "NULL");

                } else {
                    // The album is set here too: the edited song has already left its old album
                    // in MediaStore, so ChangeAlbum's list no longer holds it.
                    MusicMetadata meta = new MusicMetadata(title);

                    meta.setArtist(artist);
                    meta.setSongTitle(title);
                    meta.setAlbum(album);

                    try {
                        // Writes to the file; each of the three declared failures is printed and
                        // the task still ends normally.
                        new MyID3().update(src, src_set, meta);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (ID3WriteException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Does not touch count, so closing the dialog does not wait for this write on its own.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Writes one album name into the ID3 tags of each listed song's file, then reports one
     * completed step through count.
     */
    public class ChangeAlbum extends AsyncTask<String, String, String> {
        String album;
        List<Song> songList;

        ChangeAlbum(String album, List<Song> songList) {
            this.album = album;
            this.songList = songList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Each file path is looked up by song id; a file whose tags cannot be read is
                // skipped and the loop goes on. An exception outside the inner catches ends the
                // loop early, but onPostExecute still counts the step.
                for (int i = 0; i < songList.size(); i++) {
                    Song song = songList.get(i);
                    String mPath = Utils.getSongPath(getActivity(), song.id);
                    File src = new File(mPath);

                    MusicMetadataSet src_set = null;
                    try {

                        src_set = new MyID3().read(src);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (src_set == null) {
                        Log.i("NULL", "NULL");

                    } else {
                        // Fresh metadata with only the album set, so only that value is supplied
                        // to the update.
                        MusicMetadata meta = new MusicMetadata("");

                        meta.setAlbum(album);

                        try {
                            new MyID3().update(src, src_set, meta);

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (ID3WriteException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Runs on the main thread after the loop ends, whether or not every file was
                // written.
                count++;
                Log.i("count_ChangeAlbum", "" + count);
                dialogDismissed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same loop as ChangeAlbum, but supplies only the artist value to each file's tags.
     */
    public class ChangeArtist extends AsyncTask<String, String, String> {
        String artist;
        List<Song> songList;

        ChangeArtist(String artist, List<Song> songList) {
            this.artist = artist;
            this.songList = songList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                for (int i = 0; i < songList.size(); i++) {
                    Song song = songList.get(i);
                    String mPath = Utils.getSongPath(getActivity(), song.id);
                    File src = new File(mPath);

                    MusicMetadataSet src_set = null;
                    try {

                        src_set = new MyID3().read(src);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (src_set == null) {
                        Log.i("NULL", "NULL");

                    } else {
                        // Only the artist is set on the fresh metadata.
                        MusicMetadata meta = new MusicMetadata("");

                        meta.setArtist(artist);

                        try {
                            new MyID3().update(src, src_set, meta);

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (ID3WriteException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Adds the artist step; together with the album step's increment this reaches 2
                // and closes the dialog.
                count++;
                Log.i("count_changeArtist", "" + count);
                dialogDismissed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins image thumbnail rows to image rows on the image id and copies their data into a
     * seven-column MatrixCursor. Columns are read by position from queries with no projection, so
     * the indices follow the provider's column order. A join failure is logged and swallowed, and
     * both cursors are closed afterwards.
     */
    private void albumimageId() {
        // The sort expressions negate the keys, so both cursors come back ordered on their join
        // key in the same direction, which CursorJoiner relies on to pair rows.
        Cursor c_thumbs = getContext().getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null, null, null, "(image_id*(-1))");
        Cursor c_images = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "(_id*(-1))");

        CursorJoiner joiner = new CursorJoiner(
                c_thumbs,
                new String[]{"image_id"},
                c_images,
                new String[]{"_id"});

        String cols[] = new String[]{
                "thumb_path",
                "ID",
                "title",
                "desc",
                "datetaken",
                "filename",
                "image_path"
        };

        // In the BOTH case the first column comes from the thumbnail row and the rest from the
        // image row; in the LEFT case the first column is null.
        MatrixCursor retCursor = new MatrixCursor(cols);

        try {

            for (CursorJoiner.Result joinerResult : joiner) {
                switch (joinerResult) {
                    case LEFT:
                        // row only present in c_thumbs
                        Log.v("row cursor left", c_images.getLong(1) + "\n" + c_images.getString(5) + "\n" + c_images.getString(2) + "\n" + c_images.getLong(4));
                        retCursor.addRow(new Object[]{
                                null,
                                (c_images.getLong(1)),
                                c_images.getString(2),
                                c_images.getString(3),
                                c_images.getLong(4),
                                c_images.getString(5),
                                c_images.getString(6)
                        });
                        c_images.moveToNext();
                        c_thumbs.moveToPrevious();
                        break;
                    case RIGHT:
                        // row only present in c_images
                        c_thumbs.moveToNext();
                        c_images.moveToPrevious();
                        break;
                    case BOTH:
                        // handle case where a row with the same key is in both cursors
                        Log.v("row cursor both", c_images.getLong(1) + "\n" + c_images.getString(5) + "\n" + c_images.getString(2) + "\n" + c_images.getLong(4));
                        retCursor.addRow(new Object[]{
                                c_thumbs.getString(1),
                                c_images.getLong(1),
                                c_images.getString(2),
                                c_images.getString(3),
                                c_images.getLong(4),
                                c_images.getString(5),
                                c_images.getString(6)
                        });
                        break;
                }
            }
        } catch (Exception e) {
            Log.e("myapp", "JOIN FAILED: " + e);
        }

        // Reached after the join loop or after its catch, so both cursors are closed either way.
        c_thumbs.close();
        c_images.close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            try {

                this.imageUri = data.getData();
                Log.v("image uri", this.imageUri + "");
                // The picked image replaces the album art URI loaded in onCreateDialog.
                this.albumPath = imageUri;
                // Opened through the content resolver so content URIs from a picker can be read;
                // the stream is closed right after decoding.
                final InputStream imageStream = getActivity().getContentResolver().openInputStream(imageUri);
                final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
                imgAlbumCover.setImageBitmap(selectedImage);
                imgBanner.setImageBitmap(selectedImage);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100 is the highest JPEG setting; the bytes land in albumImage.
                selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                albumImage = baos.toByteArray();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "File not found", Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must be set before the dialog closes for the ids to be delivered.
     */
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Called on every dismissal, including cancel and the close icon, so the listener gets -1
        // for both ids when no save read them back.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog, newAlbumId, newArtistId);
        }
    }
}

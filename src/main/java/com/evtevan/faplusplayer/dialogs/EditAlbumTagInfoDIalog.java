/*
 * Shows a full-screen dialog that renames an album, both in the MediaStore rows of its songs and
 * in the tags of their audio files. onCreateDialog reads the album id and current title from the
 * arguments, loads the album art into the banner and wires the buttons. On confirm, a background
 * task loads the album's songs, updates each MediaStore row by id, rewrites each file's tag with
 * jaudiotagger, then reports through a toast and closes. onStart sizes the window once it exists,
 * and onDismiss passes the dismissal on to a listener the caller can set.
 */
package com.evtevan.faplusplayer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import com.evtevan.faplusplayer.dataloaders.AlbumSongLoader;
import com.evtevan.faplusplayer.helpers.ImageFilePath;
import com.evtevan.faplusplayer.models.Song;
import com.evtevan.faplusplayer.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

public class EditAlbumTagInfoDIalog extends DialogFragment {

    /**
     * Because this field is static, every instance shares it, and each call to onCreateDialog
     * overwrites it; the background task reads it from here.
     */
    static long albumId =-1;
    ImageView imgBanner;
    private int RESULT_LOAD_IMG = 1;
    String currentTitle;
    /**
     * Set by the background loop for each song in turn, so after the loop it holds the id of the
     * last song.
     */
    private long songId;
    private Uri albumUri;
    /**
     * File path of the song being tagged, looked up again for each song from its id.
     */
    private String path="";

    /**
     * Holds the name typed at confirm time; it is set before the task starts because the worker
     * thread reads it.
     */
    private String album="";
    /**
     * Optional caller-supplied listener, called after the fragment's own dismissal handling.
     */
    private DialogInterface.OnDismissListener onDismissListener;



    /**
     * Created in onCreateDialog and shown while the update runs; the task's onPostExecute
     * dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * Stores the album id and title in the arguments so that onCreateDialog can read them,
     * including after the fragment is recreated.
     */
    public static EditAlbumTagInfoDIalog newInstance(String title,long albumId){

        EditAlbumTagInfoDIalog dialog = new EditAlbumTagInfoDIalog();
        final Bundle args = new Bundle();
        args.putLong("albumid", albumId);
        args.putString("title", title);
        dialog.setArguments(args);
        return dialog;
    }
    @Override
    public void onStart() {
        // The dialog window only exists after super.onStart, so the size is set here; MATCH_PARENT
        // in both directions makes it fill the screen.
        super.onStart();
        final Dialog dialog = getDialog();

        if (dialog != null) {
            final int width = ViewGroup.LayoutParams.MATCH_PARENT;
            final int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
        progressDialog.setMessage("Updating...");
        // These reads expect the fragment to have been built by newInstance, which is the only
        // shown code that sets the "albumid" and "title" keys.
        albumId = getArguments().getLong("albumid");
        currentTitle = getArguments().getString("title");
        Log.v("album id",albumId+"\t"+currentTitle);
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_album_editinfo);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditText edtTitle = (EditText) dialog.findViewById(R.id.edtTitle);
        final TextInputLayout textinputTitle = (TextInputLayout) dialog.findViewById(R.id.textinputTitle);
        imgBanner = (ImageView) dialog.findViewById(R.id.imgBanner);
        TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);
        ImageView imgBack = (ImageView) dialog.findViewById(R.id.closeImageView);
        ImageView imgDone = (ImageView) dialog.findViewById(R.id.imgDone);
        edtTitle.setText(currentTitle);


        btnCancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
               dialog.dismiss();
                Utils.hideKeyboard(getActivity(),null);
            }
        });
        // Any failure while loading the art, whether inside or outside the inner try, is logged
        // and leaves the banner with its layout image.
        try{

            Uri albumPath = Utils.getAlbumArtUri(albumId);
            if (albumPath.toString().length() > 0 && albumPath != null) {
                try {
                    // ImageFilePath turns the content URI into a file path; when decodeFile gives
                    // no bitmap, the placeholder is centred instead.
                    Bitmap bm = BitmapFactory.decodeFile(ImageFilePath.getPath(getActivity(), albumPath));
                    if(bm!=null){
                        Log.i("if","1");
                        imgBanner.setImageBitmap(bm);
                    }else {
                        Log.i("else","1");
                        imgBanner.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                } catch (Exception e) {
                    Log.i("catch","2");
                    e.printStackTrace();
                    imgBanner.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            } else {
                Log.i("else","2");
                imgBanner.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }catch(Exception e){e.printStackTrace();}


        imgDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // This check does not trim, so a name made only of spaces gets through here and
                // reaches the MediaStore rows, but the trimmed check inside the loop then skips
                // the file tags.
                album = edtTitle.getText().toString();
                if(album.length()>0){
                    Utils.hideKeyboard(getActivity(),null);
                    // The progress dialog is shown before the task starts and stays up until
                    // onPostExecute.
                    progressDialog.show();
                    // The update runs on a worker thread while the progress dialog is shown; the
                    // result is reported back on the main thread.
                    new AsyncTask<Void, Void, Boolean>(){
                        @Override
                        protected Boolean doInBackground(Void... voids){
                            boolean written = true;
                            ContentResolver cr = getActivity().getContentResolver();
                            Uri sMediaStoreUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                            final String[] projection = new String[]{
                                    MediaStore.Audio.Media._ID,
                                    MediaStore.Audio.Media.TITLE,
                                    MediaStore.Audio.Media.ARTIST,
                                    MediaStore.Audio.Media.ALBUM,
                                    MediaStore.Audio.Media.DURATION,
                                    MediaStore.Audio.Media.TRACK,
                                    MediaStore.Audio.Media.ARTIST_ID,
                                    MediaStore.Audio.Media.ALBUM_ID
                            };
                            // With no songs for the album, the loop does nothing and the success
                            // toast appears.
                            List<Song> songList = AlbumSongLoader.getSongsForAlbum(getActivity(), albumId);
                            for (int i = 0; i < songList.size(); i++) {
                                // Each iteration overwrites the shared songId and path fields.
                                songId = songList.get(i).id;
                                ContentValues contentValues = new ContentValues();
                                // Putting _ID in the values writes back the same id the row is
                                // matched by, so only ALBUM changes.
                                contentValues.put(MediaStore.Audio.Media._ID, songId);
                                contentValues.put(MediaStore.Audio.Media.ALBUM, album);
                                // Rows are matched by _ID; the int returned is the number of rows
                                // changed.
                                int updatedRows = cr.update(sMediaStoreUri, contentValues, MediaStore.Audio.Media._ID + "=" + songId, null);
                                // The path is looked up after the MediaStore update and is used
                                // for the file tag write below.
                                path=Utils.getSongPath(getActivity(),songId);
                                Log.v("album update", updatedRows+"");
                                // Each file's tag write is separate: a failure is logged and the
                                // loop moves on, with that song's MediaStore row already changed;
                                // the user is told that not every file was written.
                                try {
                                    File file = new File(path);
                                    // The file format is chosen from the file; a file with no tag
                                    // is given a default one, which is written when the change is
                                    // committed.
                                    AudioFile f = AudioFileIO.read(file);
                                    Tag tag = f.getTagOrCreateAndSetDefault();

                                    // -- Modify the attribute

                                    if (album != null && album.trim().length() > 0) {
                                        tag.setField(FieldKey.ALBUM, album);
                                    }

                                    // -- Commit the change

                                    f.commit();
                                    // Logged only after the commit returns without throwing.
                                    Log.v("Album", "success");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Log.v("Album", "failed");
                                    written = false;
                                }
                            }
                            // True only if no file's read, tag edit or commit threw.
                            return written;
                        }

                        // Runs on the main thread, which is why the toast and the dismissals are
                        // done here and not in doInBackground.
                        @Override
                        protected void onPostExecute(Boolean written){
                            // Dismissal follows the loop whatever each song's outcome was.
                            Toast.makeText(getActivity(), written ? "Album Updated Successfully"
                                    : "Album tag not written to every file", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                            Utils.hideKeyboard(getActivity(),null);
                            dialog.dismiss();
                        }
                    }.execute();
                }else {
                    Toast.makeText(getActivity(),"Please enter album name.",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // While focused, both hints are cleared. On losing focus, an empty field gets "Album" as
        // the EditText hint, while the TextInputLayout hint stays cleared.
        edtTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Log.v("edit text focus", b + "");
                if (b) {
                    edtTitle.setHint("");

                    textinputTitle.setHint("");
                } else {
                    if (edtTitle.getText().toString().length() > 0) {
                        edtTitle.setHint("");
                        textinputTitle.setHint("");
                    } else {
                        edtTitle.setHint("Album");
                    }
                }
            }
        });
        // Closes without saving and without the keyboard call that the cancel button makes.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        return dialog;
    }


    /**
     * Writes only the album field into the ID3 tags of the given paths through MyID3, reading and
     * writing each file at the same path. A failure on one file is logged and the loop moves on to
     * the next. onPostExecute closes the dialog and shows a success toast whatever the per-file
     * outcomes were.
     */
    class ChangeTag extends AsyncTask<String, String, String> {
        ArrayList<String> paths;
        String album="";
        ChangeTag(ArrayList<String> songPaths, String album_select){
            album = album_select;
            paths = songPaths;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                for(int i=0;i<paths.size();i++){
                    File                src        = new File    (paths.get(i));

                    MusicMetadataSet    src_set    = null;
                    try {
                        // If the read throws, src_set stays null and that file is skipped below.
                        src_set = new MyID3().read(src);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    } // read original metadata

                    if ( null == src_set ){
                        // perhaps no metadata
                        Log.i("NULL","NULL");
                    } else {
                        Log.i("Not NULL","NOT NULL");
                        File                dst        = new File    (paths.get(i));
                        // The metadata name is built from the loop index, for example "album0" for
                        // the first path.
                        MusicMetadata       meta       = new MusicMetadata("album"+i);

                        meta.setAlbum(album);
                        try {
                            // Source and destination point at the same path, so the file is
                            // rewritten in place, given both the metadata set already read and the
                            // new album value.
                            new MyID3().write(src, dst, src_set, meta);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (ID3WriteException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }catch(Exception e){e.printStackTrace();}
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // This is the fragment's own dismiss, called from the main thread once every path has
            // been tried.
            dismiss();
            Toast.makeText(getContext(),"Updated Successfully",Toast.LENGTH_SHORT).show();
            Utils.hideKeyboard(getActivity(),null);

        }
    }

    /**
     * Only the result code is checked, so any request returning RESULT_OK sets the banner; the
     * chosen image's stream is decoded and shown but not saved anywhere.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            try {

                final Uri imageUri = data.getData();
                final InputStream imageStream = getActivity().getContentResolver().openInputStream(imageUri);
                final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                imgBanner.setImageBitmap(selectedImage);


            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "File not found", Toast.LENGTH_LONG).show();
            }

        }

    }
    /**
     * Pairs an album id with its artwork; both fields are final and set once in the constructor.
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
     * Replaces any earlier listener; passing null turns forwarding off.
     */
    public void setOnDismissListener(final DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // The super call runs first, so the fragment's own dismissal handling is done before the
        // caller hears of it.
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }


}

/*
 * Browses the external storage directory as a file tree and plays audio from it. listFolder builds
 * the entries of a folder, and showFolder swaps them into the one adapter, scrolls to the top and
 * updates the path label. currentFolder is the state that backFolder, myResume and showPath all
 * read. A tapped file is looked up in the media store, since MusicPlayer plays by store id.
 */
package com.evtevan.faplusplayer.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evtevan.faplusplayer.MusicPlayer;
import com.evtevan.faplusplayer.R;
import com.evtevan.faplusplayer.adapters.FolderAdapter;
import com.evtevan.faplusplayer.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The Folder tab: the folders and audio files under the device's storage directory. A tap on a
 * folder opens it; a tap on an audio file plays the folder's audio files from that one and tells
 * the parent fragment. backFolder steps up until the storage directory is reached.
 */
public class FolderSelectionFragment extends Fragment implements FolderAdapter.OnFileClickListener {
    /**
     * Compared with the lowercased text after the last dot, so entries here must be lowercase.
     */
    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList(
            "mp3", "m4a", "aac", "ogg", "oga", "opus", "flac", "wav", "wma", "amr", "mid", "midi", "mka");

    public FolderAdapter mAdapter;
    private File rootFolder;
    /**
     * Kept in the fragment rather than the view, so a rebuilt view reopens where the user left off
     * instead of at the root.
     */
    private File currentFolder;
    private TextView pathTextView;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_folder, container, false);
        pathTextView = (TextView) rootView.findViewById(R.id.folderPathTextView);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        rootFolder = Environment.getExternalStorageDirectory().getAbsoluteFile();
        if (currentFolder == null) {
            currentFolder = rootFolder;
        }
        mAdapter = new FolderAdapter(listFolder(currentFolder), this);
        recyclerView.setAdapter(mAdapter);
        showPath();
        return rootView;
    }

    /** Steps up one folder and returns true; at the storage directory it returns false. */
    public boolean backFolder() {
        // The root check stops the walk at the storage directory; the null-parent check covers a
        // folder at the top of the file system.
        if (currentFolder == null || currentFolder.equals(rootFolder) || currentFolder.getParentFile() == null) {
            return false;
        }
        showFolder(currentFolder.getParentFile());
        return true;
    }

    /** Lists the current folder again. */
    public void myResume() {
        if (mAdapter != null) {
            showFolder(currentFolder);
        }
    }

    @Override
    public void onFileClick(File file) {
        if (file.isDirectory()) {
            showFolder(file);
        } else {
            playFile(file);
        }
    }

    private void showFolder(File folder) {
        currentFolder = folder;
        mAdapter.updateDataSet(listFolder(folder));
        mAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
        showPath();
    }

    private void showPath() {
        // Cuts the root's path off the front. With root /sdcard and current /sdcard/Music/Rock,
        // the label reads /Music/Rock, and at the root the empty remainder becomes the separator.
        // This relies on currentFolder lying under rootFolder.
        String relative = currentFolder.getAbsolutePath().substring(rootFolder.getAbsolutePath().length());
        pathTextView.setText(relative.isEmpty() ? File.separator : relative);
    }

    /** Sub-folders, then audio files, each by name; hidden entries are left out. */
    private List<File> listFolder(File folder) {
        List<File> folders = new ArrayList<>();
        List<File> audioFiles = new ArrayList<>();
        // listFiles gives null when the folder cannot be read, which yields an empty list.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isHidden()) {
                    continue;
                }
                if (file.isDirectory()) {
                    folders.add(file);
                } else if (isAudioFile(file)) {
                    audioFiles.add(file);
                }
            }
        }
        Comparator<File> byName = new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Case is ignored: alpha sorts before Beta, where a case-sensitive order would put
                // Beta first.
                return a.getName().compareToIgnoreCase(b.getName());
            }
        };
        Collections.sort(folders, byName);
        Collections.sort(audioFiles, byName);
        folders.addAll(audioFiles);
        return folders;
    }

    private static boolean isAudioFile(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 rejects names with no dot and names whose last dot is the first character, such
        // as .mp3. The suffix is lowercased with Locale.US so the match does not depend on the
        // device language; Song.MP3 gives mp3.
        return dot > 0 && AUDIO_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.US));
    }

    /** Plays the listed audio files (those the media store knows) from the tapped one. */
    private void playFile(File file) {
        List<Long> ids = new ArrayList<>();
        int position = -1;
        // The queue follows the adapter's current on-screen order, skipping folders and files
        // unknown to the store.
        for (File listed : mAdapter.getArraylist()) {
            if (listed.isDirectory()) {
                continue;
            }
            long id = getAudioId(listed);
            if (id == -1) {
                continue;
            }
            if (listed.equals(file)) {
                // position counts within ids, not within the listed files. With a.mp3 (in the
                // store), b.mp3 (not in it) and c.mp3 (in it), tapping c.mp3 gives the ids of a
                // and c and position 1.
                position = ids.size();
            }
            ids.add(id);
        }
        // A value still at -1 means the tapped file itself has no store entry, so nothing is
        // played.
        if (position == -1) {
            Log.i("FolderSelection", "not in the media store: " + file);
            Toast.makeText(getActivity(), R.string.not_in_library, Toast.LENGTH_SHORT).show();
            return;
        }
        long[] list = new long[ids.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = ids.get(i);
        }
        MusicPlayer.playAll(getActivity(), list, position, -1, Utils.IdType.NA, false);
        if (getParentFragment() instanceof OnChildFragmentInteractionListener) {
            ((OnChildFragmentInteractionListener) getParentFragment()).messageFromChildToParent("Folder song played: " + file.getName());
        }
    }

    /** The media store id of the file, or -1. */
    private long getAudioId(File file) {
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?",
                new String[]{file.getAbsolutePath()}, null);
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Implemented by a parent fragment that wants to hear which file was played.
     */
    public interface OnChildFragmentInteractionListener {
        void messageFromChildToParent(String myString);
    }
}

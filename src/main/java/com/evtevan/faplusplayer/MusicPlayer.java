package com.evtevan.faplusplayer;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.evtevan.faplusplayer.dataloaders.AlbumSongLoader;
import com.evtevan.faplusplayer.dataloaders.ArtistSongLoader;
import com.evtevan.faplusplayer.dataloaders.SongLoader;
import com.evtevan.faplusplayer.dataloaders.TopTracksLoader;
import com.evtevan.faplusplayer.listeners.MusicStateListener;
import com.evtevan.faplusplayer.models.Song;
import com.evtevan.faplusplayer.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * In-process playback: one queue of audio ids and one MediaPlayer on the file of the song at the
 * queue position. When a song ends the next in the queue plays; after the last one it stops. Every
 * song that starts is counted in the play history (TopTracksLoader). Registered listeners (the
 * BaseActivity screens) hear of song and play-state changes (onMetaChanged), queue changes
 * (restartLoader) and playlist changes (onPlaylistChanged).
 */
public class MusicPlayer {

    private static final String TAG = "MusicPlayer";

    private static final int META_CHANGED = 0, QUEUE_CHANGED = 1, PLAYLIST_CHANGED = 2;

    private static Context sContext;
    private static MediaPlayer sPlayer;
    private static final List<Long> sQueue = new ArrayList<>();
    private static int sQueuePosition = -1;
    /** The song loaded in sPlayer; null while nothing is loaded. */
    private static Song sSong;
    /** Whether the loaded song has started since it was loaded (and so is in the play history). */
    private static boolean sStarted;
    private static final List<MusicStateListener> sListeners = new ArrayList<>();

    /**
     * Starts the player afresh for the application: releases any earlier MediaPlayer, empties the
     * queue, forgets the listeners and creates the MediaPlayer, so its audio session exists before
     * the first song.
     */
    public static synchronized void init(Context context) {
        if (sPlayer != null) {
            sPlayer.release();
            sPlayer = null;
        }
        sContext = context.getApplicationContext();
        sQueue.clear();
        sQueuePosition = -1;
        sSong = null;
        sStarted = false;
        sListeners.clear();
        player();
    }

    public static synchronized void addStateListener(MusicStateListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static synchronized void removeStateListener(MusicStateListener listener) {
        sListeners.remove(listener);
    }

    /** Plays list from position as the new queue; shuffled first when forceShuffle. */
    public static synchronized void playAll(Context context, long[] list, int position, long sourceId, Utils.IdType sourceType, boolean forceShuffle) {
        if (list == null || list.length == 0) {
            return;
        }
        remember(context);
        List<Long> queue = new ArrayList<>();
        for (long id : list) {
            queue.add(id);
        }
        if (forceShuffle) {
            Collections.shuffle(queue);
            position = 0;
        }
        if (position < 0 || position >= queue.size()) {
            position = 0;
        }
        if (sSong != null && position == sQueuePosition && queue.equals(sQueue)) {
            // the same queue at the same song: play on from where it is
            if (!sPlayer.isPlaying()) {
                start();
                notifyListeners(META_CHANGED);
            }
            return;
        }
        sQueue.clear();
        sQueue.addAll(queue);
        sQueuePosition = position;
        open(true);
        notifyListeners(QUEUE_CHANGED);
        notifyListeners(META_CHANGED);
    }

    public static void playAlbum(Context context, long albumId, int position, boolean forceShuffle) {
        playAll(context, ids(AlbumSongLoader.getSongsForAlbum(context, albumId)),
                position, albumId, Utils.IdType.NA, forceShuffle);
    }

    public static void playArtist(Context context, long artistId, int position, boolean forceShuffle) {
        playAll(context, ids(ArtistSongLoader.getSongsForArtist(context, artistId)),
                position, artistId, Utils.IdType.NA, forceShuffle);
    }

    /** Puts list right after the current song; with an empty queue it becomes the queue and plays. */
    public static synchronized void playNext(Context context, long[] list, long sourceId, Utils.IdType sourceType) {
        enqueue(context, list, sQueuePosition + 1);
    }

    /** Puts list at the end of the queue; with an empty queue it becomes the queue and plays. */
    public static synchronized void addToQueue(Context context, long[] list, long sourceId, Utils.IdType sourceType) {
        enqueue(context, list, sQueue.size());
    }

    private static void enqueue(Context context, long[] list, int at) {
        if (list == null || list.length == 0) {
            return;
        }
        remember(context);
        if (sQueue.isEmpty()) {
            playAll(context, list, 0, -1, Utils.IdType.NA, false);
            return;
        }
        List<Long> added = new ArrayList<>();
        for (long id : list) {
            added.add(id);
        }
        sQueue.addAll(at, added);
        notifyListeners(QUEUE_CHANGED);
    }

    /**
     * Pauses the playing song, or plays the current one (the queue's first when none is loaded).
     * The listeners hear of it even when the queue is empty, so a control flipped ahead flips back.
     */
    public static synchronized void playOrPause() {
        if (sSong == null) {
            if (sQueue.isEmpty()) {
                notifyListeners(META_CHANGED);
                return;
            }
            if (sQueuePosition < 0 || sQueuePosition >= sQueue.size()) {
                sQueuePosition = 0;
            }
            open(true);
        } else if (sPlayer.isPlaying()) {
            sPlayer.pause();
        } else {
            start();
        }
        notifyListeners(META_CHANGED);
    }

    /**
     * Removes the queue entry at position when it holds id. Removing the current song moves on to
     * the next one (playing if the removed one played); with no next one playback stops.
     *
     * @return the number of entries removed (0 or 1)
     */
    public static synchronized int removeTrackAtPosition(long id, int position) {
        if (position < 0 || position >= sQueue.size() || sQueue.get(position) != id) {
            return 0;
        }
        sQueue.remove(position);
        if (position < sQueuePosition) {
            sQueuePosition--;
        } else if (position == sQueuePosition) {
            boolean wasPlaying = isPlaying();
            if (sQueuePosition < sQueue.size()) {
                open(wasPlaying);
            } else {
                unload();
                sQueuePosition = -1;
            }
            notifyListeners(META_CHANGED);
        }
        notifyListeners(QUEUE_CHANGED);
        return 1;
    }

    public static synchronized int getQueuePosition() {
        return sQueuePosition;
    }

    public static synchronized long[] getQueue() {
        long[] queue = new long[sQueue.size()];
        for (int i = 0; i < queue.length; i++) {
            queue[i] = sQueue.get(i);
        }
        return queue;
    }

    /** The audio id of the loaded song; -1 while nothing is loaded. */
    public static synchronized long getCurrentAudioId() {
        return sSong == null ? -1 : sQueue.get(sQueuePosition);
    }

    public static synchronized long getCurrentAlbumId() {
        return sSong == null ? -1 : sSong.albumId;
    }

    public static synchronized String getTrackName() {
        return sSong == null ? null : sSong.title;
    }

    public static synchronized String getArtistName() {
        return sSong == null ? null : sSong.artistName;
    }

    /** The loaded song's length in milliseconds; 0 while nothing is loaded. */
    public static synchronized long duration() {
        return sSong == null ? 0 : sPlayer.getDuration();
    }

    /** The playback position in milliseconds; 0 while nothing is loaded. */
    public static synchronized long position() {
        return sSong == null ? 0 : sPlayer.getCurrentPosition();
    }

    public static synchronized boolean isPlaying() {
        return sSong != null && sPlayer.isPlaying();
    }

    public static synchronized int getAudioSessionId() {
        return player().getAudioSessionId();
    }

    /** Silences the player while the music stream is muted, and gives it full volume otherwise. */
    public static synchronized void updateMuteState() {
        if (sContext == null) {
            return;
        }
        AudioManager audio = (AudioManager) sContext.getSystemService(Context.AUDIO_SERVICE);
        boolean muted = Build.VERSION.SDK_INT >= 23 ? audio.isStreamMute(AudioManager.STREAM_MUSIC)
                : audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
        float volume = muted ? 0f : 1f;
        player().setVolume(volume, volume);
    }

    /** A new playlist named name; -1 when the name is empty or already taken, or the insert fails. */
    public static long createPlaylist(Context context, String name) {
        if (name == null || name.trim().isEmpty()) {
            return -1;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID}, MediaStore.Audio.Playlists.NAME + "=?",
                new String[]{name}, null);
        if (cursor != null) {
            boolean taken = cursor.getCount() > 0;
            cursor.close();
            if (taken) {
                return -1;
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        Uri uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return -1;
        }
        notifyListeners(PLAYLIST_CHANGED);
        return ContentUris.parseId(uri);
    }

    /** Appends the songs to the playlist, after its last song. */
    public static void addToPlaylist(Context context, long[] ids, long playlistId) {
        if (ids == null || ids.length == 0) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        int next = 0;
        Cursor cursor = resolver.query(members, new String[]{MediaStore.Audio.Playlists.Members.PLAY_ORDER},
                null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                next = cursor.getInt(0) + 1;
            }
            cursor.close();
        }
        ContentValues[] rows = new ContentValues[ids.length];
        for (int i = 0; i < ids.length; i++) {
            rows[i] = new ContentValues();
            rows[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, ids[i]);
            rows[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, next + i);
        }
        resolver.bulkInsert(members, rows);
        notifyListeners(PLAYLIST_CHANGED);
    }

    private static void remember(Context context) {
        if (sContext == null && context != null) {
            sContext = context.getApplicationContext();
        }
    }

    private static MediaPlayer player() {
        if (sPlayer == null) {
            sPlayer = new MediaPlayer();
        }
        return sPlayer;
    }

    /** Loads the song at the queue position, and starts it when play; on failure nothing is loaded. */
    private static void open(boolean play) {
        unload();
        long id = sQueue.get(sQueuePosition);
        String path = Utils.getSongPath(sContext, id);
        MediaPlayer player = player();
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + id + " (" + path + ")", e);
            player.reset();
            return;
        }
        player.setOnCompletionListener(mCompletionListener);
        sSong = SongLoader.getSongForID(sContext, id);
        updateMuteState();
        if (play) {
            start();
        }
    }

    private static void unload() {
        player().reset();
        sSong = null;
        sStarted = false;
    }

    private static void start() {
        sPlayer.start();
        if (!sStarted) {
            sStarted = true;
            TopTracksLoader.recordPlay(sContext, sQueue.get(sQueuePosition));
        }
    }

    private static final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            synchronized (MusicPlayer.class) {
                if (mp != sPlayer || sSong == null) {
                    return;
                }
                if (sQueuePosition + 1 < sQueue.size()) {
                    sQueuePosition++;
                    open(true);
                } else {
                    // the queue is done: the last song stays loaded, and plays again from its start
                    sStarted = false;
                }
                notifyListeners(META_CHANGED);
            }
        }
    };

    /** The songs' audio ids, in their order. */
    public static long[] ids(List<Song> songs) {
        long[] ids = new long[songs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = songs.get(i).id;
        }
        return ids;
    }

    /** Tells the listeners, on the main thread. */
    private static void notifyListeners(final int what) {
        final List<MusicStateListener> listeners;
        synchronized (MusicPlayer.class) {
            listeners = new ArrayList<>(sListeners);
        }
        Runnable tell = new Runnable() {
            @Override
            public void run() {
                for (MusicStateListener listener : listeners) {
                    if (what == META_CHANGED) {
                        listener.onMetaChanged();
                    } else if (what == QUEUE_CHANGED) {
                        listener.restartLoader();
                    } else {
                        listener.onPlaylistChanged();
                    }
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            tell.run();
        } else {
            new Handler(Looper.getMainLooper()).post(tell);
        }
    }
}

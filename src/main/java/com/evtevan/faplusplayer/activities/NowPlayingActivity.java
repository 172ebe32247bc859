/*
 * Shows the current song and keeps its progress moving. Clicks and onMetaChanged lead to
 * updateSongDetails, which sets the text, reloads the art only when the album id changes, and
 * calls updatePlayState. updatePlayState restarts the progress loop: it removes any pending
 * progressUpdater and runs it once. The runnable posts itself again only while the screen is
 * resumed and the song plays, and onPause cancels it, so at most one update is ever pending.
 */
package com.evtevan.faplusplayer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtevan.faplusplayer.MusicPlayer;
import com.evtevan.faplusplayer.R;
import com.evtevan.faplusplayer.dataloaders.SongLoader;
import com.evtevan.faplusplayer.utils.Utils;

/**
 * The current song: art, title, artist and progress, a play/pause control and controls that open
 * the queue and the equalizer. Opened with "FROM" = "SUDDEN_SHUFFLE" it first plays every song
 * in shuffled order.
 */
public class NowPlayingActivity extends BaseActivity {

    /**
     * At 500 ms the progress updates twice a second, which is enough for an elapsed label that
     * counts whole seconds.
     */
    private static final long PROGRESS_INTERVAL_MS = 500;

    private ImageView albumArt;
    private TextView title, artist, elapsed, duration;
    private ProgressBar progress;
    private Button playPause;
    /**
     * This starts at -1, which is also the value getCurrentAlbumId returns when nothing is loaded.
     * With no song, the first call sees no change and leaves the art as the layout sets it.
     */
    private long shownAlbumId = -1;
    private boolean resumed;
    /**
     * The Handler is created while the activity is constructed, so it is bound to the main looper
     * and progressUpdater runs on the UI thread.
     */
    private final Handler handler = new Handler();
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Only a playing song on a shown screen moves on; a paused one is shown once.
            if (resumed && MusicPlayer.isPlaying()) {
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_now_playing);

        albumArt = (ImageView) findViewById(R.id.nowplaying_art);
        title = (TextView) findViewById(R.id.nowplaying_title);
        artist = (TextView) findViewById(R.id.nowplaying_artist);
        progress = (ProgressBar) findViewById(R.id.nowplaying_progress);
        elapsed = (TextView) findViewById(R.id.nowplaying_elapsed);
        duration = (TextView) findViewById(R.id.nowplaying_duration);
        playPause = (Button) findViewById(R.id.nowplaying_play_pause);

        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayer.playOrPause();
                updatePlayState();
            }
        });
        findViewById(R.id.nowplaying_queue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NowPlayingActivity.this, NowPlayingListActivity.class));
            }
        });
        findViewById(R.id.nowplaying_equalizer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NowPlayingActivity.this, EqualizerActivity.class));
            }
        });

        // Only on the first start: a recreated screen (e.g. after rotation) must not reshuffle.
        if (savedInstanceState == null && "SUDDEN_SHUFFLE".equals(getIntent().getStringExtra("FROM"))) {
            // playAll with forceShuffle shuffles every song and starts at position 0, whatever
            // position is passed.
            playAllShuffled();
        }

        updateSongDetails();
    }

    /** BaseActivity's onResume refreshes the screen through onMetaChanged. */
    @Override
    protected void onResume() {
        // This must be set before super.onResume, because BaseActivity's onResume calls
        // onMetaChanged, which runs progressUpdater; with the flag still false, the loop would not
        // start on return.
        resumed = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Removing the pending update stops the loop at once; otherwise one more update would run
        // against a hidden screen.
        handler.removeCallbacks(progressUpdater);
    }

    private void playAllShuffled() {
        MusicPlayer.playAll(this, MusicPlayer.ids(SongLoader.getAllSongs(this)), 0, -1, Utils.IdType.NA, true);
    }

    private void updateSongDetails() {
        title.setText(MusicPlayer.getTrackName());
        artist.setText(MusicPlayer.getArtistName());
        long albumId = MusicPlayer.getCurrentAlbumId();
        // Comparing album ids means a play or pause, or a new song from the same album, does not
        // reload the art, so the placeholder does not flash.
        if (albumId != shownAlbumId) {
            shownAlbumId = albumId;
            albumArt.setImageResource(R.drawable.default_albums_big);
            ImageLoader.getInstance().displayImage(Utils.getAlbumArtUri(albumId).toString(), albumArt,
                    new DisplayImageOptions.Builder().cacheInMemory(true)
                            .showImageOnFail(R.drawable.default_albums_big).build());
        }
        updatePlayState();
    }

    /** The control's word and the progress follow the player's state. */
    private void updatePlayState() {
        playPause.setText(MusicPlayer.isPlaying() ? R.string.screens_pause : R.string.screens_play);
        // Removing the pending update first keeps a single chain; without it, each call would add
        // another self-posting chain and the updates would multiply.
        handler.removeCallbacks(progressUpdater);
        progressUpdater.run();
    }

    private void updateProgress() {
        long total = MusicPlayer.duration();
        // The position is clamped to the duration, e.g. 183400 against 183000 shows 183000. With
        // nothing loaded, both values are 0.
        long position = Math.min(MusicPlayer.position(), total);
        // The values are cast to int for the ProgressBar, and the maximum is set before the
        // progress so the progress is not clamped to an old maximum.
        progress.setMax((int) total);
        progress.setProgress((int) position);
        // The time is shown in whole seconds, e.g. 65000 ms is passed as 65.
        elapsed.setText(Utils.makeShortTimeString(this, position / 1000));
        duration.setText(Utils.makeShortTimeString(this, total / 1000));
    }

    /** Another song, or play/pause. */
    @Override
    public void onMetaChanged() {
        super.onMetaChanged();
        updateSongDetails();
    }
}

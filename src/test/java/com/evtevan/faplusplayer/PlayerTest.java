/*
 * Calls MusicPlayer, the data loaders and the helpers straight on the application context over the
 * library TestLibrary.fill() builds before each test; only one test opens a screen. Songs are
 * moved on by advancing the main looper's clock in 250 ms steps, with a cap on the number of
 * steps, so a song that never ends fails an assertion instead of hanging. songs() turns sample
 * indexes into audio ids and idsOf() turns loader results back into ids, so queues and lists
 * compare as long arrays.
 */
package com.evtevan.faplusplayer;

import android.content.Context;
import android.widget.TextView;

import com.evtevan.faplusplayer.activities.MainActivity;
import com.evtevan.faplusplayer.dataloaders.AlbumLoader;
import com.evtevan.faplusplayer.dataloaders.AlbumSongLoader;
import com.evtevan.faplusplayer.dataloaders.PlaylistLoader;
import com.evtevan.faplusplayer.dataloaders.PlaylistSongLoader;
import com.evtevan.faplusplayer.dataloaders.QueueLoader;
import com.evtevan.faplusplayer.dataloaders.SongLoader;
import com.evtevan.faplusplayer.dataloaders.TopTracksLoader;
import com.evtevan.faplusplayer.helpers.ImageFilePath;
import com.evtevan.faplusplayer.models.Album;
import com.evtevan.faplusplayer.models.Playlist;
import com.evtevan.faplusplayer.models.Song;
import com.evtevan.faplusplayer.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Playback, queue, play history, loaders and playlists over the sample library (ids 0-5 in TestLibrary's path order). */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private Context context;
    private List<Long> ids;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ids = TestLibrary.fill();
    }

    /**
     * Maps sample indexes to ids in the given order; repeats are kept, as the play-history test
     * needs.
     */
    private long[] songs(int... samples) {
        long[] out = new long[samples.length];
        for (int i = 0; i < samples.length; i++) {
            out[i] = ids.get(samples[i]);
        }
        return out;
    }

    private static long[] idsOf(List<Song> songs) {
        long[] out = new long[songs.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = songs.get(i).id;
        }
        return out;
    }

    @Test
    public void queuePlaysToItsEndSongBySong() {
        // Queues Dusk, Midnight and Dawn and starts at index 0.
        MusicPlayer.playAll(context, songs(3, 4, 5), 0, -1, Utils.IdType.NA, false);
        List<Long> heard = new ArrayList<>();
        // At most 60 steps of 250 ms, 15 s of looper time. Each id is recorded once, when it first
        // becomes current, so a song lasting several steps counts once.
        for (int i = 0; i < 60 && MusicPlayer.isPlaying(); i++) {
            long id = MusicPlayer.getCurrentAudioId();
            if (heard.isEmpty() || heard.get(heard.size() - 1) != id) {
                heard.add(id);
            }
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        }
        assertEquals(Arrays.asList(ids.get(3), ids.get(4), ids.get(5)), heard);
        // After the last song playback stops, and the position stays at 2 instead of wrapping to
        // 0.
        assertFalse(MusicPlayer.isPlaying());
        assertEquals(2, MusicPlayer.getQueuePosition());
    }

    @Test
    public void theNowPlayingCardFollowsPlayback() {
        // The activity is built first so its card is showing when playback starts.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.title);

        MusicPlayer.playAll(context, songs(1, 2), 0, -1, Utils.IdType.NA, false);
        // The card already shows Noon, index 1, when playAll returns.
        assertEquals("Noon", title.getText().toString());
        // Advances up to 10 s of looper time, until Noon is no longer current.
        for (int i = 0; i < 40 && MusicPlayer.getCurrentAudioId() == ids.get(1); i++) {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        }
        assertEquals("Encore", title.getText().toString());
    }

    @Test
    public void playNextGoesAfterTheCurrentSongAndAddToQueueAtTheEnd() {
        // Starts at position 1, Noon. playNext puts Midnight right after it and addToQueue puts
        // Dawn at the end: [Morning, Noon, Midnight, Encore, Dawn].
        MusicPlayer.playAll(context, songs(0, 1, 2), 1, -1, Utils.IdType.NA, false);
        MusicPlayer.playNext(context, songs(4), -1, Utils.IdType.NA);
        MusicPlayer.addToQueue(context, songs(5), -1, Utils.IdType.NA);

        assertTrue(Arrays.equals(songs(0, 1, 4, 2, 5), idsOf(QueueLoader.getQueueSongs(context))));
        assertEquals((long) ids.get(1), MusicPlayer.getCurrentAudioId());
        // When Noon ends, the inserted Midnight plays next, ahead of Encore.
        for (int i = 0; i < 40 && MusicPlayer.getCurrentAudioId() == ids.get(1); i++) {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        }
        assertEquals((long) ids.get(4), MusicPlayer.getCurrentAudioId());
        assertTrue(MusicPlayer.isPlaying());
    }

    @Test
    public void removingThePlayingEntryMovesOn() {
        MusicPlayer.playAll(context, songs(0, 1, 2), 1, -1, Utils.IdType.NA, false);
        // an id that is not at that position removes nothing
        assertEquals(0, MusicPlayer.removeTrackAtPosition(ids.get(2), 1));

        // Removing the current id at its own position returns 1. The queue becomes [Morning,
        // Encore] and position 1 now holds Encore, which plays on.
        assertEquals(1, MusicPlayer.removeTrackAtPosition(ids.get(1), 1));
        assertTrue(Arrays.equals(songs(0, 2), MusicPlayer.getQueue()));
        assertEquals((long) ids.get(2), MusicPlayer.getCurrentAudioId());
        assertEquals(1, MusicPlayer.getQueuePosition());
        assertTrue(MusicPlayer.isPlaying());

        // no next one: playback stops
        assertEquals(1, MusicPlayer.removeTrackAtPosition(ids.get(2), 1));
        // With nothing left to play, the current id reads -1.
        assertEquals(-1, MusicPlayer.getCurrentAudioId());
        assertFalse(MusicPlayer.isPlaying());
    }

    @Test
    public void recentlyPlayedAndTopTracksComeOutInTheirOrders() {
        // Each playAll makes plays[i] current in turn, so the history is Dusk, Morning, Dusk,
        // Dawn, Dusk, Morning.
        long[] plays = songs(3, 0, 3, 5, 3, 0);
        for (int i = 0; i < plays.length; i++) {
            MusicPlayer.playAll(context, plays, i, -1, Utils.IdType.NA, false);
        }
        // Each loader is built and its result read at once through the static getCursor(). Recent
        // order is by last play: Morning at 5, Dusk at 4, Dawn at 3. Top order is by count: Dusk
        // 3, Morning 2, Dawn 1.
        new TopTracksLoader(context, TopTracksLoader.QueryType.RecentSongs);
        assertTrue(Arrays.equals(songs(0, 3, 5), idsOf(SongLoader.getSongsForCursor(TopTracksLoader.getCursor()))));
        new TopTracksLoader(context, TopTracksLoader.QueryType.TopTracks);
        assertTrue(Arrays.equals(songs(3, 0, 5), idsOf(SongLoader.getSongsForCursor(TopTracksLoader.getCursor()))));
    }

    @Test
    public void aTakenPlaylistNameGivesMinusOneAndSongsAppend() {
        // The first use of a name gives an id other than -1; the same name again gives -1.
        long mix = MusicPlayer.createPlaylist(context, "Mix");
        assertNotEquals(-1, mix);
        assertEquals(-1, MusicPlayer.createPlaylist(context, "Mix"));

        // Adds append in call order: [Noon's sample 4, 1] then [2] gives songs(4, 1, 2).
        MusicPlayer.addToPlaylist(context, songs(4, 1), mix);
        MusicPlayer.addToPlaylist(context, songs(2), mix);
        assertTrue(Arrays.equals(songs(4, 1, 2), idsOf(PlaylistSongLoader.getSongsInPlaylist(context, mix))));
        List<Playlist> playlists = PlaylistLoader.getPlaylists(context);
        // Mix is the only playlist returned, so the refused duplicate added none.
        assertEquals(1, playlists.size());
        assertEquals(3, playlists.get(0).songCount);
    }

    @Test
    public void anAlbumRenameRegroupsTheAlbumList() {
        // Gives Dusk alone a new album name, Night Ride, and keeps its title and artist.
        SongLoader.updateSong(ids.get(3), "Dusk", "Night Ride", "Ben Ray", context);

        List<String> albums = new ArrayList<>();
        long rideId = -1;
        for (Album album : AlbumLoader.getAllAlbums(context)) {
            albums.add(album.title + ":" + album.songCount);
            if (album.title.equals("Night Ride")) {
                rideId = album.id;
            }
        }
        // Night Drive drops from 3 songs to 2, and Night Ride appears with Dusk's 1.
        assertEquals(Arrays.asList("First Light:2", "Live Set:1", "Night Drive:2", "Night Ride:1"), albums);
        assertTrue(Arrays.equals(songs(3), idsOf(AlbumSongLoader.getSongsForAlbum(context, rideId))));
        // The moved song's album id is the new album's id.
        assertEquals(rideId, SongLoader.getSongForID(context, ids.get(3)).albumId);
    }

    @Test
    public void anAlbumCoverHasAFilePathAndNoCoverHasNone() {
        Song withCover = SongLoader.getSongForID(context, ids.get(0));
        Song withoutCover = SongLoader.getSongForID(context, ids.get(2));

        // The album id maps to an art URI, and getPath resolves it to a file holding data. An
        // album without art gives null.
        String path = ImageFilePath.getPath(context, Utils.getAlbumArtUri(withCover.albumId));
        assertTrue(new File(path).length() > 0);
        assertNull(ImageFilePath.getPath(context, Utils.getAlbumArtUri(withoutCover.albumId)));
    }

    @Test
    public void timesShowHoursOnlyPastAnHour() {
        // 215 s is 3 min 35 s. 3599 s stays under an hour, so no hour field. 3665 s is 1 h 1 min 5
        // s, with minutes padded to two digits once hours show.
        assertEquals("3:35", Utils.makeShortTimeString(context, 215));
        assertEquals("59:59", Utils.makeShortTimeString(context, 3599));
        assertEquals("1:01:05", Utils.makeShortTimeString(context, 3665));
    }
}

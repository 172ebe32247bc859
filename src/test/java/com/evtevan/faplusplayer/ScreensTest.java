/*
 * Robolectric tests that drive the player's screens against a media store rebuilt before each test
 * from the sample music by TestLibrary.fill. Each test builds one activity, often from an intent
 * carrying ids taken from the filled library. It reaches list rows through row and rowTexts, which
 * force a full layout first. It then taps rows, popups or buttons and checks the shown texts, the
 * next started intent, or MusicPlayer's current song and queue.
 */
package com.evtevan.faplusplayer;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evtevan.faplusplayer.activities.AlbumSongsActivity;
import com.evtevan.faplusplayer.activities.ArtistDetailActivity;
import com.evtevan.faplusplayer.activities.EqualizerActivity;
import com.evtevan.faplusplayer.activities.NowPlayingActivity;
import com.evtevan.faplusplayer.activities.NowPlayingListActivity;
import com.evtevan.faplusplayer.activities.PlaylistDetailActivity;
import com.evtevan.faplusplayer.activities.SearchActivity;
import com.evtevan.faplusplayer.dataloaders.SongLoader;
import com.evtevan.faplusplayer.dialogs.EditInfoDialog;
import com.evtevan.faplusplayer.models.Song;
import com.evtevan.faplusplayer.utils.NavigationUtils;
import com.evtevan.faplusplayer.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private Application app;
    /**
     * Song ids from TestLibrary.fill, indexed as the assertions expect: 0 Morning and 1 Noon on
     * First Light, 2 Encore on Live Set, 3 Dusk on Night Drive by Ben Ray, 4 Midnight and 5 Dawn.
     */
    private List<Long> ids;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Refilling from a fresh copy per test keeps a tag edit in one test out of the others'
        // files.
        ids = TestLibrary.fill();
    }

    @Test
    public void artistScreenListsItsAlbumsAndOpensOne() {
        Song encore = SongLoader.getSongForID(app, ids.get(2));
        // Called with the application rather than an activity, so Android needs
        // FLAG_ACTIVITY_NEW_TASK on the intent; the next assertion checks it was set.
        NavigationUtils.goToArtist(app, encore.artistId);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ArtistDetailActivity activity = Robolectric.buildActivity(ArtistDetailActivity.class, intent).setup().get();

        assertEquals("Ada Lane", text(activity, R.id.artist_detail_name));
        RecyclerView list = activity.findViewById(R.id.artist_detail_albums);
        // Album order on this screen is not pinned, so the titles are compared sorted.
        assertEquals(Arrays.asList("First Light", "Live Set"), sorted(rowTexts(list, R.id.album_title)));

        // The Live Set row is found by its title because its position is not fixed.
        row(list, rowTexts(list, R.id.album_title).indexOf("Live Set")).performClick();
        Intent album = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumSongsActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(encore.albumId, album.getLongExtra("album_id", -1));
    }

    @Test
    public void albumScreenShowsItsSongsAndPlaysATappedOne() {
        Song morning = SongLoader.getSongForID(app, ids.get(0));
        Intent intent = new Intent(app, AlbumSongsActivity.class).putExtra("album_id", morning.albumId);
        AlbumSongsActivity activity = Robolectric.buildActivity(AlbumSongsActivity.class, intent).setup().get();

        assertEquals("First Light", text(activity, R.id.album_songs_title));
        assertEquals("Ada Lane", text(activity, R.id.album_songs_artist));
        // The count label is built with the app's own plural formatting for 2, so the check holds
        // in any locale.
        assertEquals(Utils.makeLabel(activity, R.plurals.Nsongs, 2), text(activity, R.id.album_songs_count));
        RecyclerView list = activity.findViewById(R.id.album_songs_list);
        assertEquals(Arrays.asList("Morning", "Noon"), rowTexts(list, R.id.song_title));

        View noon = row(list, 1);
        ShadowLooper.idleMainLooper();
        noon.performClick();
        // the rows are rebound (as a track change does) before the tap's posted play runs
        list.getAdapter().notifyDataSetChanged();
        // The 100 ms idle lets the posted play run after the rebind. The checks then require that
        // the tapped song (Noon) became current, and that the queue is the album's two songs in
        // row order.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals((long) ids.get(1), MusicPlayer.getCurrentAudioId());
        assertTrue(MusicPlayer.isPlaying());
        assertEquals(Arrays.asList(ids.get(0), ids.get(1)), boxed(MusicPlayer.getQueue()));
    }

    @Test
    public void albumHeaderFollowsATagEditThatRenamesTheAlbum() {
        // AsyncTask work now runs at once on the calling thread, so the tag write and the reload
        // it triggers finish within the taps and idles below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Song morning = SongLoader.getSongForID(app, ids.get(0));
        Intent intent = new Intent(app, AlbumSongsActivity.class).putExtra("album_id", morning.albumId);
        AlbumSongsActivity activity = Robolectric.buildActivity(AlbumSongsActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.album_songs_list);

        // Opens the first row's (Morning's) popup, then picks the edit-tags entry in the dialog
        // that appears; the edit dialog is then fetched by its fragment tag.
        row(list, 0).findViewById(R.id.popup_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.edittaginfo_layout).performClick();
        ShadowLooper.idleMainLooper();
        EditInfoDialog edit = (EditInfoDialog) activity.getSupportFragmentManager().findFragmentByTag("EDIT INFO");
        ((TextView) edit.getDialog().findViewById(R.id.edtAlbum)).setText("Sunrise");
        edit.getDialog().findViewById(R.id.imgDone).performClick();
        // A one-second idle lets the save and any posted refresh of the header and rows complete.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals("Sunrise", text(activity, R.id.album_songs_title));
        // Renaming the album gives Morning a new album id, yet the header follows it and both rows
        // stay listed.
        assertNotEquals(morning.albumId, SongLoader.getSongForID(app, ids.get(0)).albumId);
        assertEquals(Arrays.asList("Morning", "Noon"), rowTexts(list, R.id.song_title));
    }

    @Test
    public void searchFindsEachKindAndItsRowsPlayOrOpen() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        TextView field = activity.findViewById(R.id.search_text);
        RecyclerView list = activity.findViewById(R.id.search_results);

        // "r" (any case): Morning, Encore; First Light, Night Drive; Ben Ray.
        field.setText("r");
        // Collects one text per adapter item, headers included, using firstText since rows differ
        // in layout.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(firstText(row(list, i)));
        }
        // 3 headers + 2 songs + 2 albums + 1 artist = 8, laid out as header 0, songs 1–2, header
        // 3, albums 4–5, header 6, artist 7.
        assertEquals(8, rows.size());
        assertEquals("Songs", rows.get(0));
        assertEquals(Arrays.asList("Encore", "Morning"), sorted(rows.subList(1, 3)));
        assertEquals("Albums", rows.get(3));
        assertEquals(Arrays.asList("First Light", "Night Drive"), sorted(rows.subList(4, 6)));
        assertEquals(Arrays.asList("Artists", "Ben Ray"), rows.subList(6, 8));

        Song encore = SongLoader.getSongForID(app, ids.get(2));
        // The Encore row sits at 1 plus its index among the two songs, e.g. 1 + 0 = 1 if Encore
        // comes first.
        row(list, 1 + rows.subList(1, 3).indexOf("Encore")).performClick();
        assertEquals(NowPlayingActivity.class.getName(), nextStarted(activity));
        // The play is expected after the main looper idles, not at the tap itself.
        ShadowLooper.idleMainLooper();
        assertEquals(encore.id, MusicPlayer.getCurrentAudioId());

        row(list, 4 + rows.subList(4, 6).indexOf("Night Drive")).performClick();
        Intent album = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumSongsActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(SongLoader.getSongForID(app, ids.get(3)).albumId, album.getLongExtra("album_id", -1));

        // Position 7 is the only artist row, Ben Ray, whose artist id is Dusk's.
        row(list, 7).performClick();
        Intent artist = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals(SongLoader.getSongForID(app, ids.get(3)).artistId, artist.getLongExtra("artist_id", -1));

        field.setText("");
        // An empty query leaves no rows at all, not even section headers.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void suddenShufflePlaysEverySongAndTheControlsWork() {
        Intent intent = new Intent(app, NowPlayingActivity.class).putExtra("FROM", "SUDDEN_SHUFFLE");
        NowPlayingActivity activity = Robolectric.buildActivity(NowPlayingActivity.class, intent).setup().get();

        assertTrue(MusicPlayer.isPlaying());
        // Comparing with sorted queue ids assumes fill returns the ids in ascending order; the
        // queue itself may be in any order.
        assertEquals(ids, sorted(boxed(MusicPlayer.getQueue())));
        assertEquals(MusicPlayer.getTrackName(), text(activity, R.id.nowplaying_title));
        assertNotEquals("", text(activity, R.id.nowplaying_title));
        // A second of main-looper time lets progress updates move the bar above zero.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(((android.widget.ProgressBar) activity.findViewById(R.id.nowplaying_progress)).getProgress() > 0);

        activity.findViewById(R.id.nowplaying_play_pause).performClick();
        assertFalse(MusicPlayer.isPlaying());
        // After pausing, the button's label switches to the play string.
        assertEquals(activity.getString(R.string.screens_play), text(activity, R.id.nowplaying_play_pause));

        activity.findViewById(R.id.nowplaying_queue).performClick();
        // nextStarted consumes one started intent, so each check must follow the click that
        // started it.
        assertEquals(NowPlayingListActivity.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.nowplaying_equalizer).performClick();
        assertEquals(EqualizerActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void queueScreenPlaysATappedSongAndRemovesOne() {
        // Queues all six songs in id order with no playlist source, then opens the queue screen.
        MusicPlayer.playAll(app, unboxed(ids), 0, -1, Utils.IdType.NA, false);
        NowPlayingListActivity activity = Robolectric.buildActivity(NowPlayingListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.queue_list);
        assertEquals(6, rowTexts(list, R.id.song_title).size());

        // Tapping row 2 makes ids[2] (Encore) current after the posted play runs.
        row(list, 2).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals((long) ids.get(2), MusicPlayer.getCurrentAudioId());

        row(list, 4).findViewById(R.id.popup_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.removeLayout).performClick();
        List<Long> expected = new ArrayList<>(ids);
        // remove(int) on the List<Long> drops index 4 (Midnight's id), not the value 4.
        expected.remove(4);
        assertEquals(expected, boxed(MusicPlayer.getQueue()));
        assertEquals(5, rowTexts(list, R.id.song_title).size());
        // Removing a row after the current one leaves the current song unchanged.
        assertEquals((long) ids.get(2), MusicPlayer.getCurrentAudioId());
    }

    @Test
    public void playlistScreenShowsItsSongsAndPlaysATappedOne() {
        long playlistId = MusicPlayer.createPlaylist(app, "Mix");
        // Midnight is added before Morning, and the screen must keep that order.
        MusicPlayer.addToPlaylist(app, new long[]{ids.get(4), ids.get(0)}, playlistId);
        Intent intent = new Intent(app, PlaylistDetailActivity.class).putExtra("playlist_id", playlistId)
                .putExtra("playlist_name", "Mix").putExtra("playlist_type", 0);
        PlaylistDetailActivity activity = Robolectric.buildActivity(PlaylistDetailActivity.class, intent).setup().get();

        assertEquals("Mix", text(activity, R.id.playlist_detail_name));
        RecyclerView list = activity.findViewById(R.id.playlist_detail_songs);
        assertEquals(Arrays.asList("Midnight", "Morning"), rowTexts(list, R.id.song_title));

        // The click goes to the row's song_root_view rather than the row's item view.
        row(list, 1).findViewById(R.id.song_root_view).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals((long) ids.get(0), MusicPlayer.getCurrentAudioId());
        // Playing from a playlist queues the playlist's songs in their playlist order.
        assertEquals(Arrays.asList(ids.get(4), ids.get(0)), boxed(MusicPlayer.getQueue()));
    }

    @Test
    public void recentlyPlayedListsPlayedSongsNewestFirst() {
        // Dusk, Dawn, Dusk, Midnight: Midnight is the newest, Dusk the most played.
        for (int i : new int[]{3, 5, 3, 4}) {
            // Each play queues a single song, so every loop pass records one play of one track.
            MusicPlayer.playAll(app, new long[]{ids.get(i)}, 0, -1, Utils.IdType.NA, false);
        }
        // Id -2 with type -2 selects the recently-played list instead of a stored playlist.
        Intent intent = new Intent(app, PlaylistDetailActivity.class).putExtra("playlist_id", -2L)
                .putExtra("playlist_name", "Recently played").putExtra("playlist_type", -2);
        PlaylistDetailActivity activity = Robolectric.buildActivity(PlaylistDetailActivity.class, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.playlist_detail_songs);
        // Newest last play first: Midnight (4th), Dusk (3rd; its earlier play adds no second row),
        // Dawn (2nd).
        assertEquals(Arrays.asList("Midnight", "Dusk", "Dawn"), rowTexts(list, R.id.song_title));
    }

    /**
     * Pops the next started intent and returns its component class name; it throws if nothing was
     * started.
     */
    private static String nextStarted(android.app.Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The view under id must be a TextView, or the cast throws.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A measure and layout pass tall enough for every row. */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
    }

    /**
     * Lays out again on each call so rows added or rebound since the last pass have holders;
     * findViewHolderForAdapterPosition gives null for an unbound position.
     */
    private static View row(RecyclerView list, int position) {
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * One text per adapter item, each read from that row's view with this id, in adapter order.
     */
    private static List<String> rowTexts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The text of a search row: its header, song title, album title or artist name. */
    private static String firstText(View row) {
        // The first id found in the row wins; a row holding none of them gives null.
        for (int id : new int[]{R.id.section_header, R.id.song_title, R.id.album_title, R.id.artist_name}) {
            View v = row.findViewById(id);
            if (v != null) {
                return ((TextView) v).getText().toString();
            }
        }
        return null;
    }

    /**
     * Sorts a copy, so a subList view or a caller's list is left untouched.
     */
    private static <T extends Comparable<T>> List<T> sorted(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        java.util.Collections.sort(copy);
        return copy;
    }

    /**
     * Boxes the player's long[] so it can be compared with List<Long> by assertEquals.
     */
    private static List<Long> boxed(long[] values) {
        List<Long> list = new ArrayList<>();
        for (long v : values) {
            list.add(v);
        }
        return list;
    }

    private static long[] unboxed(List<Long> values) {
        long[] array = new long[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = values.get(i);
        }
        return array;
    }
}

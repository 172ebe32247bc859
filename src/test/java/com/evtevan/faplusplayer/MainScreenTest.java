/*
 * Drives MainActivity under Robolectric over the library that TestLibrary.fill() builds before
 * each test. It checks the five tab pages, the album fast scroller and a row menu under it, making
 * and opening a playlist, playing from the song list, folder browsing with back, and the
 * now-playing card's play/pause control. Every lookup goes through page(), which selects a tab,
 * runs due main-looper work, finds the page fragment and lays it out at 480x1600 so its
 * RecyclerView binds rows. rows(), texts() and row() then read those bound children, so only rows
 * that fit that height are seen.
 */
package com.evtevan.faplusplayer;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtevan.faplusplayer.activities.MainActivity;
import com.evtevan.faplusplayer.activities.NowPlayingActivity;
import com.evtevan.faplusplayer.activities.PlaylistDetailActivity;
import com.evtevan.faplusplayer.widgets.FastScroller;
import com.evtevan.faplusplayer.widgets.PlayPauseButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Pager positions of the tabs; page() puts them into the pager's fragment tag, so they must
     * match the adapter's order.
     */
    private static final int SONGS = 0, ALBUMS = 1, ARTISTS = 2, FOLDER = 3, PLAYLISTS = 4;

    /**
     * Sample audio ids in TestLibrary's order: index 0 Morning, 1 Noon, 2 Encore, 3 Dusk, 4
     * Midnight, 5 Dawn, as the title-order queue and folder checks below bear out.
     */
    private List<Long> ids;
    /**
     * Kept so a test can pause, stop, start and resume this same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // The library is filled before the activity is built, so the tabs' first load already sees
        // it.
        ids = TestLibrary.fill();
        // setup() takes the activity through create, start and resume, so its tabs are attached
        // before any test step.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void tabsListSongsAlbumsArtistsFoldersAndPlaylists() {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Playlists", tabs.getTabAt(PLAYLISTS).getText().toString());
        assertEquals(Arrays.asList("Dawn", "Dusk", "Encore", "Midnight", "Morning", "Noon"), texts(SONGS, R.id.song_title));
        assertEquals(Arrays.asList("First Light", "Live Set", "Night Drive"), sorted(texts(ALBUMS, R.id.album_title)));
        assertEquals(Arrays.asList("Ada Lane", "Ben Ray"), sorted(texts(ARTISTS, R.id.artist_name)));
        // Ben Ray: 3 songs on 1 album; the word goes with the song count
        View benRay = row(ARTISTS, R.id.artist_name, "Ben Ray");
        // Both labels are read from the same row, so the count and its word are checked together.
        assertEquals("3", text(benRay, R.id.songCountTextView));
        assertEquals("Songs", text(benRay, R.id.songsTextView));
        assertEquals(Arrays.asList("Alpha", "Beta"), texts(FOLDER, R.id.fileName));
        assertEquals(Arrays.asList("Last added", "Recently played", "Top tracks"), texts(PLAYLISTS, R.id.playlistName));

        // dragging the album page's scroller to the bottom shows the last album's letter
        FastScroller scroller = (FastScroller) page(ALBUMS).getView().findViewById(R.id.fastscroller);
        // The touch lands two pixels in from the scroller's right edge and one pixel above its
        // bottom, the end of its track, so the bubble shows the last album's letter; N is the
        // first letter of Night Drive.
        float x = scroller.getWidth() - 2, y = scroller.getHeight() - 1;
        scroller.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
        // The bubble is the scroller's first child view.
        TextView bubble = (TextView) scroller.getChildAt(0);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals("N", bubble.getText().toString());
        // Lifting the finger hides the bubble with INVISIBLE, not GONE.
        scroller.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(View.INVISIBLE, bubble.getVisibility());
        // a tap on the right edge of a row's more button, under the scroller, opens the row's menu
        View more = row(ALBUMS, R.id.album_title, "Live Set").findViewById(R.id.moreImageView);
        // Subtracting the page's window position from the button's turns it into page coordinates,
        // which dispatchTouchEvent on pageView expects. The point is the button's last pixel
        // column at half its height, where the scroller's strip lies.
        int[] at = new int[2], origin = new int[2];
        View pageView = page(ALBUMS).getView();
        more.getLocationInWindow(at);
        pageView.getLocationInWindow(origin);
        x = at[0] - origin[0] + more.getWidth() - 1;
        y = at[1] - origin[1] + more.getHeight() / 2f;
        pageView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
        pageView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Runs the posted click so the row menu is shown before it is checked.
        idle();
        // The bubble staying hidden shows the tap was not taken as a scroller drag.
        assertEquals(View.INVISIBLE, bubble.getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The menu is closed before the playlist steps.
        ShadowDialog.getLatestDialog().dismiss();

        // a new playlist, made through the page's control, is listed and opens by its id
        Fragment playlists = page(PLAYLISTS);
        // The click only queues the dialog's fragment transaction; idle() commits it so
        // findFragmentByTag can find CREATE_PLAYLIST among the page's child fragments.
        playlists.getView().findViewById(R.id.newPlaylistTextView).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) playlists.getChildFragmentManager().findFragmentByTag("CREATE_PLAYLIST");
        ((EditText) dialog.getDialog().findViewById(R.id.editText)).setText("Road trip");
        dialog.getDialog().findViewById(R.id.okTextView).performClick();
        idle();
        // The new playlist comes after the three built-in lists.
        assertEquals(Arrays.asList("Last added", "Recently played", "Top tracks", "Road trip"), texts(PLAYLISTS, R.id.playlistName));
        row(PLAYLISTS, R.id.playlistName, "Road trip").performClick();
        // getNextStartedActivity removes the intent it returns, so the call after the Top tracks
        // click gets that click's intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaylistDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Road trip", intent.getStringExtra("playlist_name"));
        // The -9 defaults make a missing extra fail. A made playlist carries type 0 and a positive
        // id; the built-in Top tracks carries type -1.
        assertEquals(0, intent.getIntExtra("playlist_type", -9));
        assertTrue(intent.getLongExtra("playlist_id", -9) > 0);
        row(PLAYLISTS, R.id.playlistName, "Top tracks").performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(-1, intent.getIntExtra("playlist_type", -9));
    }

    @Test
    public void playlistsTabFollowsPlaylistsMadeElsewhereNewestFirst() {
        assertEquals(Arrays.asList("Last added", "Recently played", "Top tracks"), texts(PLAYLISTS, R.id.playlistName));
        // made from another screen while the tab stays selected, then back on the main screen
        controller.pause().stop();
        MusicPlayer.createPlaylist(activity, "Apple");
        long zebra = MusicPlayer.createPlaylist(activity, "Zebra");
        MusicPlayer.addToPlaylist(activity, new long[]{ids.get(0), ids.get(1)}, zebra);
        controller.start().resume();
        // Zebra was made after Apple and is listed before it, after the three built-ins.
        assertEquals(Arrays.asList("Last added", "Recently played", "Top tracks", "Zebra", "Apple"),
                texts(PLAYLISTS, R.id.playlistName));
        // Two ids were added to Zebra, giving the plural label "2 songs".
        assertEquals("2 songs", text(row(PLAYLISTS, R.id.playlistName, "Zebra"), R.id.playlistSongCount));
    }

    @Test
    public void songTapPlaysTheListFromItAndTheCardShowsIt() {
        row(SONGS, R.id.song_title, "Midnight").performClick();
        // Lets the posted play request and the card update run.
        idle();

        assertTrue(MusicPlayer.isPlaying());
        assertEquals((long) ids.get(4), MusicPlayer.getCurrentAudioId());
        // the whole list, in title order, from the tapped song
        long[] titleOrder = {ids.get(5), ids.get(3), ids.get(2), ids.get(4), ids.get(0), ids.get(1)};
        assertTrue(Arrays.equals(titleOrder, MusicPlayer.getQueue()));
        // Midnight sits at index 3 of the title order Dawn, Dusk, Encore, Midnight, Morning, Noon.
        assertEquals(3, MusicPlayer.getQueuePosition());
        // The card's title and artist are found from the decor view, outside the pager.
        assertEquals("Midnight", text(activity.getWindow().getDecorView(), R.id.title));
        assertEquals("Ben Ray", text(activity.getWindow().getDecorView(), R.id.artist));
        // The row of the playing song shows its visualizer.
        assertEquals(View.VISIBLE, row(SONGS, R.id.song_title, "Midnight").findViewById(R.id.visualizer).getVisibility());

        // A tap on the card's top area opens the now-playing screen.
        activity.findViewById(R.id.topContainer).performClick();
        assertEquals(NowPlayingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnTheFolderTabStepsUpThenLeaves() {
        row(FOLDER, R.id.fileName, "Alpha").performClick();
        // Inside Alpha, the Live subfolder is listed before the files.
        assertEquals(Arrays.asList("Live", "01 Morning.mp3", "02 Noon.mp3"), texts(FOLDER, R.id.fileName));
        // a file plays with its folder's audio files as the queue
        row(FOLDER, R.id.fileName, "02 Noon.mp3").performClick();
        idle();
        assertTrue(MusicPlayer.isPlaying());
        // The queue holds only Alpha's own two files, not Live's Encore; Noon is at position 1.
        assertTrue(Arrays.equals(new long[]{ids.get(0), ids.get(1)}, MusicPlayer.getQueue()));
        assertEquals(1, MusicPlayer.getQueuePosition());
        assertEquals("Noon", text(activity.getWindow().getDecorView(), R.id.title));

        row(FOLDER, R.id.fileName, "Live").performClick();
        assertEquals(Collections.singletonList("01 Encore.mp3"), texts(FOLDER, R.id.fileName));
        // Each back press goes up one folder level while below the root.
        activity.onBackPressed();
        assertEquals(Arrays.asList("Live", "01 Morning.mp3", "02 Noon.mp3"), texts(FOLDER, R.id.fileName));
        activity.onBackPressed();
        assertEquals(Arrays.asList("Alpha", "Beta"), texts(FOLDER, R.id.fileName));
        // Back at the root the activity is still open; only the next back press finishes it.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cardPlayPauseTogglesThePlayer() {
        View wrapper = activity.findViewById(R.id.play_pause_wrapper);
        PlayPauseButton button = (PlayPauseButton) activity.findViewById(R.id.play_pause);
        // nothing queued: play leaves the control at Play
        wrapper.performClick();
        idle();
        assertFalse(MusicPlayer.isPlaying());
        assertFalse(button.isPlayed());

        // Dawn is first in title order; playing it sets the card's control to its played state.
        row(SONGS, R.id.song_title, "Dawn").performClick();
        idle();
        assertTrue(button.isPlayed());

        wrapper.performClick();
        idle();
        assertFalse(MusicPlayer.isPlaying());
        assertFalse(button.isPlayed());
        // the Songs tab no longer marks the paused song
        assertEquals(View.GONE, row(SONGS, R.id.song_title, "Dawn").findViewById(R.id.visualizer).getVisibility());

        // Play again resumes Dawn, the paused song, ids.get(5).
        wrapper.performClick();
        idle();
        assertTrue(MusicPlayer.isPlaying());
        assertTrue(button.isPlayed());
        assertEquals((long) ids.get(5), MusicPlayer.getCurrentAudioId());
    }

    // ---- helpers ----

    private static void idle() {
        // Runs the main looper's tasks that are due now, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page at that tab, shown and laid out so its list binds its rows. */
    private Fragment page(int tab) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Switches without the smooth-scroll animation, and idle() lets the pager attach the
        // page's fragment.
        pager.setCurrentItem(tab, false);
        idle();
        // Page fragments are children of the activity's first fragment, tagged
        // "android:switcher:<pager id>:<position>" by the pager adapter.
        Fragment page = activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab);
        View view = page.getView();
        // Without an exact measure and layout the RecyclerView holds no child rows to read.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
        return page;
    }

    /**
     * Only attached children are collected, in screen order; rows scrolled out of the 1600-pixel
     * page are not in the list.
     */
    private List<View> rows(int tab) {
        RecyclerView list = (RecyclerView) page(tab).getView().findViewById(R.id.recyclerview);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * Each row must hold a TextView with that id.
     */
    private List<String> texts(int tab, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(tab)) {
            texts.add(text(row, id));
        }
        return texts;
    }

    /**
     * Returns the first matching row. On no match, the error lists the texts that are shown, to
     * help read the failure.
     */
    private View row(int tab, int id, String text) {
        for (View row : rows(tab)) {
            if (text.equals(text(row, id))) {
                return row;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(tab, id));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Sorts in place and returns the same list; used where the tab's own order is not checked.
     */
    private static List<String> sorted(List<String> list) {
        Collections.sort(list);
        return list;
    }
}

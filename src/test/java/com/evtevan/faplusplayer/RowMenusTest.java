/*
 * Opens the app's list screens (album songs, the now-playing queue, playlist detail, search and
 * the main tabs) under Robolectric and works each row menu entry and tag editor. It checks the
 * media store, the files' tags, the player queue, the intents shared and the rows drawn again.
 * Each step follows one path: layout() runs due looper work and lays out the whole window so rows
 * bind; menu() taps a row's menu view and returns the newest dialog; pick() taps an entry;
 * answer() or chooseItem() reply to what follows. AsyncTask work runs inline unless a test
 * switches the executor to collect tasks in background, which work() later runs.
 */
package com.evtevan.faplusplayer;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtevan.faplusplayer.activities.AlbumSongsActivity;
import com.evtevan.faplusplayer.activities.MainActivity;
import com.evtevan.faplusplayer.activities.NowPlayingListActivity;
import com.evtevan.faplusplayer.activities.PlaylistDetailActivity;
import com.evtevan.faplusplayer.activities.SearchActivity;
import com.evtevan.faplusplayer.adapters.NowPlayingSongListAdapter;
import com.evtevan.faplusplayer.dataloaders.SongLoader;
import com.evtevan.faplusplayer.dialogs.EditInfoDialog;
import com.evtevan.faplusplayer.models.Song;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each entry of the lists' row menus and the tag editors, over the sample library. */
@RunWith(RobolectricTestRunner.class)
public class RowMenusTest {

    private Application app;
    /** Morning, Noon (First Light), Encore (Live Set): Ada Lane; Dusk, Midnight, Dawn (Night Drive): Ben Ray. */
    private long morning, noon, encore, dusk, midnight, dawn;
    /** AsyncTask work held back, once a test holds it, until work() runs it. */
    private final List<Runnable> background = new ArrayList<>();

    @Before
    public void setUp() {
        // Names the sample ids in TestLibrary's path order.
        List<Long> ids = TestLibrary.fill();
        morning = ids.get(0); noon = ids.get(1); encore = ids.get(2);
        dusk = ids.get(3); midnight = ids.get(4); dawn = ids.get(5);
        app = RuntimeEnvironment.getApplication();
        // Each AsyncTask's background work runs right away on the calling thread, so saves and
        // loads end before the next test line; every test starts in this mode.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void albumSongsMenuPlaysQueuesAndSetsRingtone() {
        // The album screen for Dusk's album lists Dusk, Midnight and Dawn.
        AlbumSongsActivity activity = albumScreen(dusk);
        RecyclerView list = activity.findViewById(R.id.album_songs_list);

        // Play on row 1 plays the album's list, starting at Midnight.
        pick(menu(list, 1), R.id.play_layout);
        assertArrayEquals(new long[]{dusk, midnight, dawn}, MusicPlayer.getQueue());
        assertEquals(midnight, MusicPlayer.getCurrentAudioId());
        // Play next on Dusk goes right after the current Midnight, giving [Dusk, Midnight, Dusk,
        // Dawn]; add to queue on Dawn then appends a second Dawn.
        pick(menu(list, 0), R.id.playnext_layout);
        pick(menu(list, 2), R.id.addtoqueue_layout);
        assertArrayEquals(new long[]{dusk, midnight, dusk, dawn, dawn}, MusicPlayer.getQueue());

        pick(menu(list, 2), R.id.setAsRingtoneLayout);
        // Declining leaves the system ringtone setting unset. Accepting stores Dawn's content URI
        // and shows a toast.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        pick(menu(list, 2), R.id.setAsRingtoneLayout);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(songUri(dawn).toString(),
                Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        assertEquals("Dawn set as ringtone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteFromAlbumScreenRemovesFileRowQueueEntryAndListRow() {
        // Queues Morning, Noon and Encore, then opens First Light, whose rows are Morning and
        // Noon.
        MusicPlayer.playAll(app, new long[]{morning, noon, encore}, 0, -1, null, false);
        AlbumSongsActivity activity = albumScreen(morning);
        RecyclerView list = activity.findViewById(R.id.album_songs_list);
        File noonFile = new File(path(noon));

        pick(menu(list, 1), R.id.delete_layout);
        // Declining keeps the file and both rows.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(noonFile.exists());
        assertEquals(2, list.getAdapter().getItemCount());

        pick(menu(list, 1), R.id.delete_layout);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(noonFile.exists());
        // A song missing from the store comes back with id -1. The queue also loses Noon.
        assertEquals(-1, SongLoader.getSongForID(app, noon).id);
        assertArrayEquals(new long[]{morning, encore}, MusicPlayer.getQueue());
        // The list rows only change after a new layout; the count label switches to the singular
        // form.
        layout(activity);
        assertEquals(Arrays.asList("Morning"), titles(list));
        assertEquals("1 song", ((TextView) activity.findViewById(R.id.album_songs_count)).getText().toString());
    }

    @Test
    public void nowPlayingMenuRemovesFromQueueAndDeletes() {
        // The queue holds Dusk twice, at positions 0 and 3.
        MusicPlayer.playAll(app, new long[]{dusk, midnight, dawn, dusk}, 0, -1, null, false);
        NowPlayingListActivity activity = open(NowPlayingListActivity.class, new Intent());
        RecyclerView list = activity.findViewById(R.id.queue_list);

        // Remove drops only that queue entry; the file stays.
        pick(menu(list, 1), R.id.removeLayout);
        assertArrayEquals(new long[]{dusk, dawn, dusk}, MusicPlayer.getQueue());
        assertEquals(Arrays.asList("Dusk", "Dawn", "Dusk"), titles(list));

        // Deleting Dusk's file takes both of its queue entries. Dawn is left and becomes current,
        // since Dusk was playing.
        pick(menu(list, 0), R.id.delete_layout);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new long[]{dawn}, MusicPlayer.getQueue());
        assertEquals(dawn, MusicPlayer.getCurrentAudioId());
        assertEquals(Arrays.asList("Dawn"), titles(list));
        assertFalse(new File(TestLibrary.folder(), "Beta/01 Dusk.mp3").exists());
    }

    @Test
    public void nowPlayingMenuEditsInfoAndTheQueueShowsItOnceBackOnTheMainThread() {
        MusicPlayer.playAll(app, new long[]{dusk, dawn}, 0, -1, null, false);
        NowPlayingListActivity activity = open(NowPlayingListActivity.class, new Intent());
        RecyclerView list = activity.findViewById(R.id.queue_list);

        // Opens the tag editor for row 1, Dawn.
        pick(menu(list, 1), R.id.edittaginfo_layout);
        Dialog edit = fragmentDialog(activity, "EDIT INFO");
        ((EditText) edit.findViewById(R.id.edtTitle)).setText("Daybreak");
        // From here tasks started by the Done tap are held in background instead of running at
        // once.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        edit.findViewById(R.id.imgDone).performClick();
        idle();
        assertFalse(edit.isShowing());
        work();
        // the queue is loaded off the main thread, but the rows' list changes only back on it
        assertEquals("Dawn", ((NowPlayingSongListAdapter) list.getAdapter()).getSongAt(1).title);
        // layout() first runs the looper, which hands the loaded queue to the adapter, then binds
        // the rows.
        layout(activity);
        assertEquals(Arrays.asList("Dusk", "Daybreak"), titles(list));
    }

    @Test
    public void addToNewAndExistingPlaylistThenShareAndDeleteFromIt() {
        AlbumSongsActivity albums = albumScreen(dusk);
        RecyclerView list = albums.findViewById(R.id.album_songs_list);

        // Item 0 of the add-to-playlist list creates a new playlist.
        pick(menu(list, 0), R.id.addplaylist_layout);
        chooseItem(0); // Create new playlist
        Dialog create = fragmentDialog(albums, "CREATE_PLAYLIST");
        // With an empty name only a toast is shown and no playlist is made.
        create.findViewById(R.id.okTextView).performClick();
        assertEquals("Please enter playlist name", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.editText)).setText("Road");
        create.findViewById(R.id.okTextView).performClick();
        idle();
        // playlistId() fails the test if no playlist named Road exists.
        long road = playlistId("Road");

        // Item 1 is Road, the one existing playlist. Road now holds Dusk, the row it was made
        // from, then Dawn.
        pick(menu(list, 2), R.id.addplaylist_layout);
        chooseItem(1); // Road
        assertEquals("Added to Road", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(dusk, dawn), members(road));

        // Opens the detail screen with the same extras the Playlists tab sends for a made
        // playlist, type 0.
        PlaylistDetailActivity playlist = open(PlaylistDetailActivity.class, new Intent()
                .putExtra("playlist_id", road).putExtra("playlist_name", "Road").putExtra("playlist_type", 0));
        RecyclerView songs = playlist.findViewById(R.id.playlist_detail_songs);
        pick(menu(songs, 1), R.id.functionshare_layout);
        // The shared intent is wrapped in a chooser; a single song goes as ACTION_SEND with its
        // content URI.
        Intent shared = chosen(playlist);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("audio/*", shared.getType());
        assertEquals(songUri(dawn), shared.getParcelableExtra(Intent.EXTRA_STREAM));

        // Deleting from the playlist removes Dusk's membership; the row list and the count both
        // follow.
        pick(menu(songs, 0), R.id.delete_layout);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(dawn), members(road));
        assertEquals(Arrays.asList("Dawn"), titles(songs));
        assertEquals("1 song", ((TextView) playlist.findViewById(R.id.playlist_detail_count)).getText().toString());
    }

    @Test
    public void searchAlbumMenuSharesAndRenamesTheAlbum() throws Exception {
        SearchActivity search = searchScreen("night");
        RecyclerView results = search.findViewById(R.id.search_results);
        // titles() leaves out section rows, but adapter positions count them, so the album row
        // Night Drive is at position 3.
        assertEquals(Arrays.asList("Midnight", "Night Drive"), titles(results));

        pick(menu(results, 3), R.id.functionshare_layout);
        Intent shared = chosen(search);
        // Sharing an album sends all of its songs, in album order, as ACTION_SEND_MULTIPLE.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, shared.getAction());
        assertEquals(Arrays.asList(songUri(dusk), songUri(midnight), songUri(dawn)),
                shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        pick(menu(results, 3), R.id.edittaginfo_layout);
        Dialog edit = fragmentDialog(search, "Edit Album");
        ((EditText) edit.findViewById(R.id.edtTitle)).setText("");
        edit.findViewById(R.id.imgDone).performClick();
        assertEquals("Please enter album name.", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.edtTitle)).setText("Late Drive");
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        edit.findViewById(R.id.imgDone).performClick();
        idle();
        // store and files are written off the main thread, with the progress shown meanwhile
        assertEquals("Night Drive", SongLoader.getSongForID(app, dusk).albumName);
        // Until work() runs the held tasks, the store keeps the old name and the dialog stays up.
        assertTrue(edit.isShowing());
        work();
        // A second idle() runs the result posted back by the held work, which closes the dialog
        // and shows the toast.
        idle();
        assertFalse(edit.isShowing());
        assertEquals("Album Updated Successfully", ShadowToast.getTextOfLatestToast());
        // Every song of the album is renamed in the store and in its file's tag.
        for (long id : new long[]{dusk, midnight, dawn}) {
            assertEquals("Late Drive", SongLoader.getSongForID(app, id).albumName);
            assertEquals("Late Drive", tag(id, FieldKey.ALBUM));
        }
        layout(search);
        // After the rename only Midnight still matches "night".
        assertEquals(Arrays.asList("Midnight"), titles(results));
    }

    @Test
    public void searchArtistMenuRenamesThenDeletesTheArtist() throws Exception {
        SearchActivity search = searchScreen("ada");
        RecyclerView results = search.findViewById(R.id.search_results);

        // Position 1 follows a section row; it is the artist row for Ada Lane.
        pick(menu(results, 1), R.id.edittaginfo_layout);
        Dialog edit = fragmentDialog(search, "Edit Artist");
        assertEquals("Ada Lane", ((EditText) edit.findViewById(R.id.edtTitle)).getText().toString());
        ((EditText) edit.findViewById(R.id.edtTitle)).setText("  ");
        edit.findViewById(R.id.imgDone).performClick();
        assertEquals("Please enter artist name.", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.edtTitle)).setText("Ada Stone");
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        edit.findViewById(R.id.imgDone).performClick();
        idle();
        // Before work() runs, the store still holds the old artist name.
        assertEquals("Ada Lane", SongLoader.getSongForID(app, morning).artistName);
        work();
        idle();
        assertFalse(edit.isShowing());
        for (long id : new long[]{morning, noon, encore}) {
            assertEquals("Ada Stone", SongLoader.getSongForID(app, id).artistName);
            assertEquals("Ada Stone", tag(id, FieldKey.ARTIST));
        }
        // Files of the other artist keep their tag.
        assertEquals("Ben Ray", tag(dusk, FieldKey.ARTIST));
        layout(search);
        assertEquals(Arrays.asList("Ada Stone"), titles(results));

        pick(menu(results, 1), R.id.delete_layout);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Deleting the artist removes all three of its files; three songs remain and the results
        // empty.
        for (String name : new String[]{"Alpha/01 Morning.mp3", "Alpha/02 Noon.mp3", "Alpha/Live/01 Encore.mp3"}) {
            assertFalse(new File(TestLibrary.folder(), name).exists());
        }
        assertEquals(3, SongLoader.getAllSongs(app).size());
        layout(search);
        assertEquals(0, results.getAdapter().getItemCount());
    }

    @Test
    public void editInfoRenamesSongInStoreAndTagsAndAlbumScreenFollowsIt() throws Exception {
        // Opens First Light, whose rows are Morning and Noon.
        AlbumSongsActivity activity = albumScreen(noon);
        RecyclerView list = activity.findViewById(R.id.album_songs_list);

        pick(menu(list, 1), R.id.edittaginfo_layout);
        Dialog edit = fragmentDialog(activity, "EDIT INFO");
        assertEquals("Noon", ((EditText) edit.findViewById(R.id.edtTitle)).getText().toString());
        ((EditText) edit.findViewById(R.id.edtTitle)).setText("High Noon");
        ((EditText) edit.findViewById(R.id.edtAlbum)).setText("Full Light");
        ((EditText) edit.findViewById(R.id.edtArtist)).setText("Ada Moon");
        // No executor is held here, so the save ends within this click and idle().
        edit.findViewById(R.id.imgDone).performClick();
        idle();
        assertFalse(edit.isShowing());

        Song song = SongLoader.getSongForID(app, noon);
        assertEquals(Arrays.asList("High Noon", "Full Light", "Ada Moon"),
                Arrays.asList(song.title, song.albumName, song.artistName));
        assertEquals(Arrays.asList("High Noon", "Full Light", "Ada Moon"),
                Arrays.asList(tag(noon, FieldKey.TITLE), tag(noon, FieldKey.ALBUM), tag(noon, FieldKey.ARTIST)));
        // the rest of the album and of the artist follow the new names
        assertEquals("Full Light", tag(morning, FieldKey.ALBUM));
        assertEquals("Ada Moon", tag(encore, FieldKey.ARTIST));
        assertEquals("Ada Moon", SongLoader.getSongForID(app, encore).artistName);

        layout(activity);
        // The screen's header takes the new album name and the row order stays Morning, High Noon.
        assertEquals("Full Light", ((TextView) activity.findViewById(R.id.album_songs_title)).getText().toString());
        assertEquals(Arrays.asList("Morning", "High Noon"), titles(list));

        // built from the ids alone, as when it is restored, the dialog edits the song it was given
        EditInfoDialog.newInstance(new long[]{dawn}).show(activity.getSupportFragmentManager(), "EDIT DAWN");
        assertEquals("Dawn", ((EditText) fragmentDialog(activity, "EDIT DAWN").findViewById(R.id.edtTitle)).getText().toString());
    }

    @Test
    public void mainTabsArtistAndAlbumMenusPlayAndDelete() {
        MainActivity main = open(MainActivity.class, new Intent());
        // Tab 2 is Artists; deleting Ben Ray removes his files, such as Dawn.
        RecyclerView artists = tab(main, 2);
        pick(menu(artists, position(artists, "Ben Ray")), R.id.delete_layout);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(TestLibrary.folder(), "Beta/03 Dawn.mp3").exists());
        assertEquals(3, SongLoader.getAllSongs(app).size());
        assertEquals(Arrays.asList("Ada Lane"), titles(artists));

        RecyclerView albums = tab(main, 1);
        // Play on Live Set queues only its song, Encore.
        pick(menu(albums, position(albums, "Live Set")), R.id.play_layout);
        assertArrayEquals(new long[]{encore}, MusicPlayer.getQueue());
        // Keeps Live Set's row view from before the delete of First Light shifts the rows.
        View liveSet = albums.findViewHolderForAdapterPosition(position(albums, "Live Set")).itemView;
        pick(menu(albums, position(albums, "First Light")), R.id.delete_layout);
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the looper but does not lay out, so the rows keep their old bindings.
        shadowOf(Looper.getMainLooper()).idle();
        // the row moved up by the delete, tapped before the list is laid out again: no stale album
        liveSet.findViewById(R.id.moreImageView).performClick();
        // The newest dialog is still the delete question, so the tap on the shifted row opened no
        // menu.
        assertEquals(question, ShadowDialog.getLatestDialog());
        idle();
        assertFalse(new File(TestLibrary.folder(), "Alpha/01 Morning.mp3").exists());
        assertFalse(titles(albums).contains("First Light"));
        assertTrue(titles(albums).contains("Live Set"));
    }

    // ---- screens, menus and dialogs ----

    /** The list of MainActivity's tab (1 albums, 2 artists), shown. */
    private RecyclerView tab(MainActivity main, int tab) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(tab, false);
        layout(main);
        // Page fragments are children of the activity's first fragment, tagged by the pager
        // adapter as "android:switcher:<pager id>:<position>".
        Fragment page = main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab);
        return page.getView().findViewById(R.id.recyclerview);
    }

    /**
     * The index among titles() is the adapter position only when every row has a title view, as on
     * the main tabs. A missing title gives -1.
     */
    private static int position(RecyclerView list, String title) {
        layout(list.getRootView());
        return titles(list).indexOf(title);
    }

    private AlbumSongsActivity albumScreen(long songOfAlbum) {
        // The screen is opened by the album id of the given song.
        return open(AlbumSongsActivity.class, new Intent()
                .putExtra("album_id", SongLoader.getSongForID(app, songOfAlbum).albumId));
    }

    private SearchActivity searchScreen(String text) {
        SearchActivity search = open(SearchActivity.class, new Intent());
        ((EditText) search.findViewById(R.id.search_text)).setText(text);
        layout(search);
        return search;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass points the intent at the screen; setup() runs its lifecycle, and layout() then
        // binds its lists.
        T activity = Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
        layout(activity);
        return activity;
    }

    private static void layout(Activity activity) {
        layout(activity.getWindow().getDecorView());
    }

    /** Lets posted work run, then measures and lays out the screen, which binds the list rows. */
    private static void layout(View decor) {
        idle();
        // Lays out at the full display size so as many rows as fit are bound.
        DisplayMetrics dm = decor.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
    }

    private static void idle() {
        // Moves the main looper's clock by a second, running every task due in that span,
        // including short delayed posts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Runs the held AsyncTask work, as the tasks' worker thread would. */
    private void work() {
        // Reads size() on each pass, so a task that queues another during work() also runs before
        // the list is cleared.
        for (int i = 0; i < background.size(); i++) {
            background.get(i).run();
        }
        background.clear();
    }

    /** Opens the row's menu, as a tap on its menu view (popup_menu or moreImageView) does. */
    private static Dialog menu(RecyclerView list, int position) {
        layout(list.getRootView());
        // findViewHolderForAdapterPosition returns only bound rows, which is why the screen is
        // laid out first.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        View more = row.findViewById(R.id.popup_menu);
        (more != null ? more : row.findViewById(R.id.moreImageView)).performClick();
        // The menu is the newest dialog shown.
        return ShadowDialog.getLatestDialog();
    }

    private static void pick(Dialog menu, int entry) {
        // Checks the menu is open before the tap and closed after it.
        assertTrue(menu.isShowing());
        menu.findViewById(entry).performClick();
        idle();
        assertFalse(menu.isShowing());
    }

    /** Answers the shown yes/no question. */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** Picks an entry of the shown add-to-playlist list. */
    private static void chooseItem(int position) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The item view comes from the list's adapter, and the position doubles as the item id.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        idle();
    }

    private static Dialog fragmentDialog(FragmentActivity activity, String tag) {
        // Lets the DialogFragment's show transaction commit, so findFragmentByTag can find it.
        idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The intent shared through the started chooser. */
    private static Intent chosen(Activity activity) {
        // Takes the next started intent, which must be a chooser, and returns the intent it wraps.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The title (song rows) or name (album, artist rows) of each result row, headers left out. */
    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Every adapter position must be bound, so callers lay out first; the lists here are
            // short enough to fit the display.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            for (int id : new int[]{R.id.song_title, R.id.album_title, R.id.artist_name}) {
                if (row.findViewById(id) != null) {
                    out.add(((TextView) row.findViewById(id)).getText().toString());
                }
            }
        }
        return out;
    }

    // ---- media store and files ----

    private static Uri songUri(long id) {
        // The content URI that the ringtone setting and shared intents carry for a song.
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    private String path(long id) {
        return com.evtevan.faplusplayer.utils.Utils.getSongPath(app, id);
    }

    private String tag(long id, FieldKey key) throws Exception {
        // Reads the file's tag with jaudiotagger and returns the first value of the field.
        return AudioFileIO.read(new File(path(id))).getTag().getFirst(key);
    }

    private long playlistId(String name) {
        // Looks up the playlist by name; the cursor closes at the end of the try, and a missing
        // name fails the test.
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "name=?", new String[]{name}, null)) {
            assertTrue(c.moveToFirst());
            return c.getLong(0);
        }
    }

    private List<Long> members(long playlistId) {
        List<Long> ids = new ArrayList<>();
        // Members are ordered by play_order, so the ids come back in the order they were added.
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[]{"audio_id"}, null, null, "play_order")) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        }
        return ids;
    }
}

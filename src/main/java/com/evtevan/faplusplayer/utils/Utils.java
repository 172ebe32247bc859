/*
 * Static helpers used across screens: media-store lookups and time formatting for songs, colour
 * and version checks, the row-menu actions (delete, share, set as ringtone, remove from playlist)
 * and small UI helpers for the keyboard and the equalizer hint. The delete flow is the longest.
 * Its yes button removes the songs from the player's queue, deletes their files and media-store
 * rows, then updates the calling adapter according to its concrete type. The actions that open
 * activities add FLAG_ACTIVITY_NEW_TASK when the context is not an Activity.
 */
package com.evtevan.faplusplayer.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.evtevan.faplusplayer.MusicPlayer;
import com.evtevan.faplusplayer.R;
import com.evtevan.faplusplayer.activities.PlaylistDetailActivity;
import com.evtevan.faplusplayer.activities.SearchActivity;
import com.evtevan.faplusplayer.adapters.AlbumAdapter;
import com.evtevan.faplusplayer.adapters.AlbumSongsAdapter;
import com.evtevan.faplusplayer.adapters.ArtistAdapter;
import com.evtevan.faplusplayer.adapters.NowPlayingSongListAdapter;
import com.evtevan.faplusplayer.adapters.PlaylistSongAdapter;
import com.evtevan.faplusplayer.adapters.SearchAdapter;
import com.evtevan.faplusplayer.dataloaders.QueueLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class Utils {

    public enum IdType {
        NA
    }

    // ---- library and playback ----
    /** The song's file path (its media store _data); "" when there is none. */
    public static String getSongPath(Context context, long id) {
        String path = null;
        // Matches by _ID, so at most one row comes back; a null cursor is treated like no row.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(id)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path == null ? "" : path;
    }

    /**
     * Only builds the media store's album-art content Uri from the id with no lookup, so there may
     * be no image behind it.
     */
    public static Uri getAlbumArtUri(long albumId) { return Uri.parse("content://media/external/audio/albumart/" + albumId); }

    /** m:ss, or h:mm:ss from an hour on (215 gives 3:35, 3665 gives 1:01:05). */
    public static String makeShortTimeString(Context context, long secs) {
        long hours = secs / 3600;
        // Evaluation runs left to right, so this is (secs % 3600) / 60: for 3665 it is 65 / 60,
        // which gives 1.
        long mins = secs % 3600 / 60;
        secs = secs % 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, mins, secs)
                : String.format(Locale.US, "%d:%02d", mins, secs);
    }

    public static String makeLabel(Context context, int pluralInt, int number) {
        // number is passed twice: once to choose the plural form and once to fill the string's
        // format placeholder.
        return context.getResources().getQuantityString(pluralInt, number, number);
    }

    public static boolean isLollipop() {
        // API 21 or above; NavigationUtils uses it to guard scene transitions.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Black on a light colour, white on a dark one (by perceived luminance). */
    public static int getBlackWhiteColor(int color) {
        // Weights the red, green and blue channels by 0.299, 0.587 and 0.114 and scales to 0..1:
        // pure yellow (255,255,0) gives 0.886 and so black, pure blue gives 0.114 and so white.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255;
        // The cut is at 0.5, so mid grey 0x808080 (128/255, about 0.502) already takes black.
        return luminance >= 0.5 ? Color.BLACK : Color.WHITE;
    }

    // ---- row menus ----

    /**
     * Asks whether to delete name. On yes the songs (ids) leave the queue, their files and media-store
     * rows are deleted, and the calling list (adapter) loses its row at position (the queue screen
     * lists the player's queue again); on no nothing changes.
     */
    public static void showDeleteDialog(final Context context, final String name, final long[] ids,
                                        final RecyclerView.Adapter adapter, final int position, String title) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(context.getString(R.string.menu_delete_question, name))
                .setPositiveButton(R.string.menu_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion runs before the row update, so the queue reloaded for the
                        // now-playing list no longer holds the songs.
                        deleteTracks(context, ids);
                        removeDeletedRow(context, adapter, position);
                        Toast.makeText(context, context.getString(R.string.menu_deleted, name),
                                Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.menu_cancel, null)
                .show();
    }

    private static void deleteTracks(Context context, long[] ids) {
        // The queue is emptied of the songs first, from its end, so the positions still to visit
        // stay valid.
        long[] queue = MusicPlayer.getQueue();
        // The break removes each queue position at most once, even when ids holds the same id
        // twice.
        for (int i = queue.length - 1; i >= 0; i--) {
            for (long id : ids) {
                if (queue[i] == id) {
                    MusicPlayer.removeTrackAtPosition(id, i);
                    break;
                }
            }
        }
        ContentResolver resolver = context.getContentResolver();
        Uri media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        for (long id : ids) {
            String[] args = {String.valueOf(id)};
            // Looked up before the media-store row is deleted below; after that, the path could no
            // longer be found.
            String path = getSongPath(context, id);
            // An id without a path skips the file step. A file that fails to delete is only
            // logged, and its row is still removed.
            if (path != null && !path.isEmpty() && !new File(path).delete()) {
                Log.i("delete", "file not deleted: " + path);
            }
            resolver.delete(media, MediaStore.Audio.Media._ID + "=?", args);
        }
    }

    /** The calling list drops the deleted row, through the members each adapter has. */
    private static void removeDeletedRow(Context context, RecyclerView.Adapter adapter, int position) {
        // position must index the row in the adapter's list; the SearchAdapter case ignores it.
        if (adapter instanceof SearchAdapter) {
            // Search results mix headers, songs, albums and artists: the search runs again.
            if (context instanceof SearchActivity) {
                ((SearchActivity) context).refreshAdapter();
            }
            return;
        }
        if (adapter instanceof AlbumAdapter) {
            ((AlbumAdapter) adapter).getArraylist().remove(position);
        } else if (adapter instanceof ArtistAdapter) {
            ((ArtistAdapter) adapter).getArraylist().remove(position);
        } else if (adapter instanceof AlbumSongsAdapter) {
            AlbumSongsAdapter songs = (AlbumSongsAdapter) adapter;
            songs.getArraylist().remove(position);
            songs.setSongIds(songs.getSongIds());
        } else if (adapter instanceof NowPlayingSongListAdapter) {
            // The player dropped every entry of the songs: the list shows its queue again.
            ((NowPlayingSongListAdapter) adapter).updateDataSet(QueueLoader.getQueueSongs(context));
        } else if (adapter instanceof PlaylistSongAdapter) {
            PlaylistSongAdapter playlist = (PlaylistSongAdapter) adapter;
            playlist.removeSongAt(position);
            playlist.setSongIds(playlist.getSongIds());
            ((PlaylistDetailActivity) context).updatetitleArtist();
        }
        // Every row is bound again: the rows' menus keep the position they were bound with.
        adapter.notifyDataSetChanged();
        if (adapter instanceof AlbumSongsAdapter) {
            ((AlbumSongsAdapter) adapter).updateSongCountAndTimer();
        }
    }

    public static void shareTrack(Context context, long id) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/*");
        // The stream is the song's media-store content Uri, not its file path, so the receiving
        // app reads it through a content resolver.
        share.putExtra(Intent.EXTRA_STREAM,
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
        startShareChooser(context, share);
    }

    public static void shareTracks(Context context, long[] ids) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (long id : ids) {
            uris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
        }
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
        share.setType("audio/*");
        // ACTION_SEND_MULTIPLE carries the Uris as one ArrayList under EXTRA_STREAM, in the order
        // of ids.
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startShareChooser(context, share);
    }

    private static void startShareChooser(Context context, Intent share) {
        // createChooser shows the picker each time, even when the user has a default app for this
        // type.
        Intent chooser = Intent.createChooser(share,
                context.getString(R.string.menu_share_with));
        // Same new-task rule as NavigationUtils.start, for contexts that are not Activities.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /** Asks; on yes the song at path (found in the media store) becomes the default ringtone. */
    public static void showSetAsRingtoneDialog(final Context context, final String title, final String path) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.menu_set_as_ringtone)
                .setMessage(context.getString(R.string.menu_ringtone_question, title))
                .setPositiveButton(R.string.menu_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setAsRingtone(context, title, path);
                    }
                })
                .setNegativeButton(R.string.menu_no, null)
                .show();
    }

    private static void setAsRingtone(Context context, String title, String path) {
        Uri media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Uri song = null;
        // Finds the song's id by an exact match of path on _data; the first matching row is used.
        Cursor cursor = context.getContentResolver().query(media,
                new String[]{MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                song = ContentUris.withAppendedId(media, cursor.getLong(0));
            }
            cursor.close();
        }
        // With no media-store row for the path, the user only sees a failure toast and the
        // ringtone is unchanged.
        if (song == null) {
            Toast.makeText(context, R.string.menu_ringtone_failed,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, song);
            Toast.makeText(context, context.getString(R.string.menu_ringtone_set, title),
                    Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            // Android 6+: the user first has to let the app modify system settings.
            Intent allow = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
            if (!(context instanceof Activity)) {
                allow.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Opens the system screen where the user can grant write-settings to this package. The
            // ringtone is not set on this pass, so the action must be chosen again after granting.
            context.startActivity(allow);
            Toast.makeText(context, R.string.menu_ringtone_permission,
                    Toast.LENGTH_LONG).show();
        }
    }

    public static void removeFromPlaylist(Context context, long songId, long playlistId) {
        // Deletes every membership row of songId in that playlist, so a song added twice leaves it
        // completely.
        context.getContentResolver().delete(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?", new String[]{String.valueOf(songId)});
    }

    /** Hides the soft keyboard; with no view, the activity's focused view is used. */
    public static void hideKeyboard(Context context, View view) {
        if (context == null) {
            return;
        }
        if (view == null && context instanceof Activity) {
            view = ((Activity) context).getCurrentFocus();
            if (view == null) {
                // The decor view stands in when nothing has focus, so a window token still reaches
                // the input manager.
                view = ((Activity) context).getWindow().getDecorView();
            }
        }
        InputMethodManager imm = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With a non-Activity context and no view, nothing is hidden.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // ---- equalizer ----
    /**
     * A dialog that explains the equalizer screen's controls.
     */
    public static void showEqualizerHint(Context context) {
        // The button has no listener; pressing it only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.eq_hint_title)
                .setMessage(R.string.eq_hint_message)
                .setPositiveButton(R.string.eq_hint_ok, null)
                .show();
    }
}

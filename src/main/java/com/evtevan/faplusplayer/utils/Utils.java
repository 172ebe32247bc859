package com.evtevan.faplusplayer.utils;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class Utils {

    public enum IdType {
        NA
    }

    // ---- library and playback (issue 3) ----
    /** The song's file path (its media store _data); "" when there is none. */
    public static String getSongPath(Context context, long id) {
        String path = null;
        android.database.Cursor cursor = context.getContentResolver().query(
                android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{android.provider.MediaStore.Audio.Media.DATA},
                android.provider.MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(id)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path == null ? "" : path;
    }

    public static Uri getAlbumArtUri(long albumId) { return Uri.parse("content://media/external/audio/albumart/" + albumId); }

    /** m:ss, or h:mm:ss from an hour on (215 gives 3:35, 3665 gives 1:01:05). */
    public static String makeShortTimeString(Context context, long secs) {
        long hours = secs / 3600;
        long mins = secs % 3600 / 60;
        secs = secs % 60;
        return hours > 0 ? String.format(java.util.Locale.US, "%d:%02d:%02d", hours, mins, secs)
                : String.format(java.util.Locale.US, "%d:%02d", mins, secs);
    }

    public static String makeLabel(Context context, int pluralInt, int number) {
        return context.getResources().getQuantityString(pluralInt, number, number);
    }

    public static boolean isLollipop() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    /** Black on a light colour, white on a dark one (by perceived luminance). */
    public static int getBlackWhiteColor(int color) {
        double luminance = (0.299 * android.graphics.Color.red(color) + 0.587 * android.graphics.Color.green(color)
                + 0.114 * android.graphics.Color.blue(color)) / 255;
        return luminance >= 0.5 ? android.graphics.Color.BLACK : android.graphics.Color.WHITE;
    }

    // ---- row menus (issue 5) ----

    /**
     * Asks whether to delete name. On yes the songs (ids) leave the queue, their files and media-store
     * rows are deleted, and the calling list (adapter) loses its row at position; on no nothing
     * changes.
     */
    public static void showDeleteDialog(final Context context, final String name, final long[] ids,
                                        final RecyclerView.Adapter adapter, final int position, String title) {
        new android.support.v7.app.AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(context.getString(com.evtevan.faplusplayer.R.string.menu_delete_question, name))
                .setPositiveButton(com.evtevan.faplusplayer.R.string.menu_delete, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        deleteTracks(context, ids);
                        removeDeletedRow(context, adapter, position);
                        android.widget.Toast.makeText(context, context.getString(com.evtevan.faplusplayer.R.string.menu_deleted, name),
                                android.widget.Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(com.evtevan.faplusplayer.R.string.menu_cancel, null)
                .show();
    }

    private static void deleteTracks(Context context, long[] ids) {
        // The queue is emptied of the songs first, from its end, so the positions still to visit
        // stay valid.
        long[] queue = com.evtevan.faplusplayer.MusicPlayer.getQueue();
        for (int i = queue.length - 1; i >= 0; i--) {
            for (long id : ids) {
                if (queue[i] == id) {
                    com.evtevan.faplusplayer.MusicPlayer.removeTrackAtPosition(id, i);
                    break;
                }
            }
        }
        android.content.ContentResolver resolver = context.getContentResolver();
        Uri media = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        for (long id : ids) {
            String[] args = {String.valueOf(id)};
            String path = getSongPath(context, id);
            if (path != null && !path.isEmpty() && !new java.io.File(path).delete()) {
                android.util.Log.i("delete", "file not deleted: " + path);
            }
            resolver.delete(media, android.provider.MediaStore.Audio.Media._ID + "=?", args);
        }
    }

    /** The calling list drops the deleted row, through the members each adapter has. */
    private static void removeDeletedRow(Context context, RecyclerView.Adapter adapter, int position) {
        if (adapter instanceof com.evtevan.faplusplayer.adapters.SearchAdapter) {
            // Search results mix headers, songs, albums and artists: the search runs again.
            if (context instanceof com.evtevan.faplusplayer.activities.SearchActivity) {
                ((com.evtevan.faplusplayer.activities.SearchActivity) context).refreshAdapter();
            }
            return;
        }
        if (adapter instanceof com.evtevan.faplusplayer.adapters.AlbumAdapter) {
            ((com.evtevan.faplusplayer.adapters.AlbumAdapter) adapter).getArraylist().remove(position);
        } else if (adapter instanceof com.evtevan.faplusplayer.adapters.ArtistAdapter) {
            ((com.evtevan.faplusplayer.adapters.ArtistAdapter) adapter).getArraylist().remove(position);
        } else if (adapter instanceof com.evtevan.faplusplayer.adapters.AlbumSongsAdapter) {
            com.evtevan.faplusplayer.adapters.AlbumSongsAdapter songs = (com.evtevan.faplusplayer.adapters.AlbumSongsAdapter) adapter;
            songs.getArraylist().remove(position);
            songs.setSongIds(songs.getSongIds());
        } else if (adapter instanceof com.evtevan.faplusplayer.adapters.NowPlayingSongListAdapter) {
            com.evtevan.faplusplayer.adapters.NowPlayingSongListAdapter queue = (com.evtevan.faplusplayer.adapters.NowPlayingSongListAdapter) adapter;
            queue.removeSongAt(position);
            queue.setSongIds(queue.getSongIds());
        } else if (adapter instanceof com.evtevan.faplusplayer.adapters.PlaylistSongAdapter) {
            com.evtevan.faplusplayer.adapters.PlaylistSongAdapter playlist = (com.evtevan.faplusplayer.adapters.PlaylistSongAdapter) adapter;
            playlist.removeSongAt(position);
            playlist.setSongIds(playlist.getSongIds());
        }
        // Every row is bound again: the rows' menus keep the position they were bound with.
        adapter.notifyDataSetChanged();
        if (adapter instanceof com.evtevan.faplusplayer.adapters.AlbumSongsAdapter) {
            ((com.evtevan.faplusplayer.adapters.AlbumSongsAdapter) adapter).updateSongCountAndTimer();
        }
    }

    public static void shareTrack(Context context, long id) {
        android.content.Intent share = new android.content.Intent(android.content.Intent.ACTION_SEND);
        share.setType("audio/*");
        share.putExtra(android.content.Intent.EXTRA_STREAM,
                android.content.ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
        startShareChooser(context, share);
    }

    public static void shareTracks(Context context, long[] ids) {
        java.util.ArrayList<Uri> uris = new java.util.ArrayList<>();
        for (long id : ids) {
            uris.add(android.content.ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
        }
        android.content.Intent share = new android.content.Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        share.setType("audio/*");
        share.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
        startShareChooser(context, share);
    }

    private static void startShareChooser(Context context, android.content.Intent share) {
        android.content.Intent chooser = android.content.Intent.createChooser(share,
                context.getString(com.evtevan.faplusplayer.R.string.menu_share_with));
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /** Asks; on yes the song at path (found in the media store) becomes the default ringtone. */
    public static void showSetAsRingtoneDialog(final Context context, final String title, final String path) {
        new android.support.v7.app.AlertDialog.Builder(context)
                .setTitle(com.evtevan.faplusplayer.R.string.menu_set_as_ringtone)
                .setMessage(context.getString(com.evtevan.faplusplayer.R.string.menu_ringtone_question, title))
                .setPositiveButton(com.evtevan.faplusplayer.R.string.menu_yes, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        setAsRingtone(context, title, path);
                    }
                })
                .setNegativeButton(com.evtevan.faplusplayer.R.string.menu_no, null)
                .show();
    }

    private static void setAsRingtone(Context context, String title, String path) {
        Uri media = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Uri song = null;
        android.database.Cursor cursor = context.getContentResolver().query(media,
                new String[]{android.provider.MediaStore.Audio.Media._ID},
                android.provider.MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                song = android.content.ContentUris.withAppendedId(media, cursor.getLong(0));
            }
            cursor.close();
        }
        if (song == null) {
            android.widget.Toast.makeText(context, com.evtevan.faplusplayer.R.string.menu_ringtone_failed,
                    android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            android.media.RingtoneManager.setActualDefaultRingtoneUri(context, android.media.RingtoneManager.TYPE_RINGTONE, song);
            android.widget.Toast.makeText(context, context.getString(com.evtevan.faplusplayer.R.string.menu_ringtone_set, title),
                    android.widget.Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            // Android 6+: the user first has to let the app modify system settings.
            android.content.Intent allow = new android.content.Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
            if (!(context instanceof android.app.Activity)) {
                allow.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(allow);
            android.widget.Toast.makeText(context, com.evtevan.faplusplayer.R.string.menu_ringtone_permission,
                    android.widget.Toast.LENGTH_LONG).show();
        }
    }

    public static void removeFromPlaylist(Context context, long songId, long playlistId) {
        context.getContentResolver().delete(
                android.provider.MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                android.provider.MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?", new String[]{String.valueOf(songId)});
    }

    /** Hides the soft keyboard; with no view, the activity's focused view is used. */
    public static void hideKeyboard(Context context, View view) {
        if (context == null) {
            return;
        }
        if (view == null && context instanceof android.app.Activity) {
            view = ((android.app.Activity) context).getCurrentFocus();
            if (view == null) {
                view = ((android.app.Activity) context).getWindow().getDecorView();
            }
        }
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // ---- equalizer (issue 6) ----
    /**
     * A dialog that explains the equalizer screen's controls.
     */
    public static void showEqualizerHint(Context context) {
        new android.support.v7.app.AlertDialog.Builder(context)
                .setTitle(com.evtevan.faplusplayer.R.string.eq_hint_title)
                .setMessage(com.evtevan.faplusplayer.R.string.eq_hint_message)
                .setPositiveButton(com.evtevan.faplusplayer.R.string.eq_hint_ok, null)
                .show();
    }
}

package com.evtevan.faplusplayer.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The play history lists: recently played (newest first) and top tracks (most played first), read
 * from the app's own play-history database, which MusicPlayer fills as each song starts.
 */
public class TopTracksLoader {
    public enum QueryType { TopTracks, RecentSongs }

    // getCursor takes no arguments: the screen that opens the list constructs the loader first
    private static Context mContext;
    private static QueryType mQueryType;

    public TopTracksLoader(Context context, QueryType type) {
        mContext = context.getApplicationContext();
        mQueryType = type;
    }

    /** Song rows of the list set by the last constructor call, in its order; null before any. */
    public static Cursor getCursor() {
        if (mContext == null || mQueryType == null) {
            return null;
        }
        String order = mQueryType == QueryType.TopTracks
                ? HistoryDb.PLAY_COUNT + " DESC, " + HistoryDb.LAST_PLAYED + " DESC"
                : HistoryDb.LAST_PLAYED + " DESC";
        HistoryDb history = new HistoryDb(mContext);
        long[] ids;
        try {
            Cursor cursor = history.getReadableDatabase().query(HistoryDb.TABLE, new String[]{HistoryDb.SONG_ID},
                    null, null, null, null, order);
            ids = new long[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                ids[i] = cursor.getLong(0);
            }
            cursor.close();
        } finally {
            history.close();
        }
        return SongLoader.cursorForIds(mContext, ids);
    }

    /** Counts one more play of the song, played now (later than every play before it). */
    public static void recordPlay(Context context, long songId) {
        HistoryDb history = new HistoryDb(context.getApplicationContext());
        try {
            SQLiteDatabase db = history.getWritableDatabase();
            long last = 0;
            Cursor cursor = db.rawQuery("SELECT MAX(" + HistoryDb.LAST_PLAYED + ") FROM " + HistoryDb.TABLE, null);
            if (cursor.moveToFirst()) {
                last = cursor.getLong(0);
            }
            cursor.close();
            long now = Math.max(System.currentTimeMillis(), last + 1);
            db.execSQL("INSERT OR IGNORE INTO " + HistoryDb.TABLE + " (" + HistoryDb.SONG_ID + ", "
                    + HistoryDb.PLAY_COUNT + ", " + HistoryDb.LAST_PLAYED + ") VALUES (?, 0, ?)",
                    new Object[]{songId, now});
            db.execSQL("UPDATE " + HistoryDb.TABLE + " SET " + HistoryDb.PLAY_COUNT + " = "
                    + HistoryDb.PLAY_COUNT + " + 1, " + HistoryDb.LAST_PLAYED + " = ? WHERE "
                    + HistoryDb.SONG_ID + " = ?", new Object[]{now, songId});
        } finally {
            history.close();
        }
    }

    private static class HistoryDb extends SQLiteOpenHelper {
        static final String TABLE = "play_history";
        static final String SONG_ID = "song_id";
        static final String PLAY_COUNT = "play_count";
        static final String LAST_PLAYED = "last_played";

        HistoryDb(Context context) {
            super(context, "play_history.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (" + SONG_ID + " INTEGER PRIMARY KEY, "
                    + PLAY_COUNT + " INTEGER NOT NULL, " + LAST_PLAYED + " INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}

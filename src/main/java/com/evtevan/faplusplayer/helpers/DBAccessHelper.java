/*
 * Keeps equalizer data in a local SQLite database in two tables. The settings table holds one row
 * per song id with seven band values, virtualizer, bass boost, reverb, preset flag, position and
 * title; the presets table holds named sets of five band values. getInstance hands out one shared
 * helper per application context. The read methods return fixed-size int arrays that stay zero
 * when no row matches. Writes either upsert (addSongEQValues, addPreset) or change only an
 * existing row (updateSongEQValues), and onUpgrade drops and rebuilds both tables.
 */
package com.evtevan.faplusplayer.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: equalizer settings (one row per key, EqualizerActivity uses EQUALIZER_ID)
 * and the presets the user saves from the equalizer screen.
 */
public class DBAccessHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "faplusplayer.db";
    /**
     * Raising this makes onUpgrade run, which drops both tables and loses every stored setting and
     * preset.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String EQ_SETTINGS_TABLE = "equalizer_settings";
    private static final String EQ_PRESETS_TABLE = "equalizer_presets";

    /**
     * Key column of the settings table, stored as TEXT and UNIQUE, so there is at most one row per
     * key string.
     */
    private static final String SONG_ID = "song_id";
    private static final String BAND_1 = "band_1";
    private static final String BAND_2 = "band_2";
    private static final String BAND_3 = "band_3";
    private static final String BAND_4 = "band_4";
    private static final String BAND_5 = "band_5";
    private static final String BAND_6 = "band_6";
    private static final String BAND_7 = "band_7";
    private static final String VIRTUALIZER_LEVEL = "virtualizer_level";
    private static final String BASS_BOOST_LEVEL = "bass_boost_level";
    private static final String REVERB_SETTING = "reverb_setting";
    private static final String IS_PRESET = "is_preset";
    private static final String PRESET_POSITION = "preset_position";
    private static final String PRESET_TITLE = "preset_title";
    /**
     * Public so readers of the getAllEQPresets cursor can look the column up by name.
     */
    public static final String PRESET_NAME = "preset_name";

    /**
     * The shared helper; only read and replaced inside the synchronized getInstance.
     */
    private static DBAccessHelper instance;
    /**
     * Compared by identity in getInstance to tell whether the cached helper belongs to the current
     * application.
     */
    private final Context appContext;

    private DBAccessHelper(Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.appContext = appContext;
    }

    /**
     * One helper per application context; a new application (as in each test) gets a new helper.
     */
    public static synchronized DBAccessHelper getInstance(Context context) {
        // Only the application context is kept, so an activity passed in is never held by the
        // static field.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            if (instance != null) {
                // The old helper's open database is closed before the helper is replaced.
                instance.close();
            }
            instance = new DBAccessHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // song_id is UNIQUE NOT NULL, which lets addSongEQValues replace a whole row through
        // CONFLICT_REPLACE; the replacing row gets a new _id.
        db.execSQL("CREATE TABLE " + EQ_SETTINGS_TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + SONG_ID + " TEXT UNIQUE NOT NULL, "
                + BAND_1 + " INTEGER, " + BAND_2 + " INTEGER, " + BAND_3 + " INTEGER, "
                + BAND_4 + " INTEGER, " + BAND_5 + " INTEGER, " + BAND_6 + " INTEGER, "
                + BAND_7 + " INTEGER, " + VIRTUALIZER_LEVEL + " INTEGER, "
                + BASS_BOOST_LEVEL + " INTEGER, " + REVERB_SETTING + " INTEGER, "
                + IS_PRESET + " INTEGER, " + PRESET_POSITION + " INTEGER, "
                + PRESET_TITLE + " TEXT)");
        // Presets keep only five bands. preset_name is UNIQUE, and the ascending _id order is the
        // list order that getAllEQPresets returns.
        db.execSQL("CREATE TABLE " + EQ_PRESETS_TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PRESET_NAME + " TEXT UNIQUE NOT NULL, "
                + BAND_1 + " INTEGER, " + BAND_2 + " INTEGER, " + BAND_3 + " INTEGER, "
                + BAND_4 + " INTEGER, " + BAND_5 + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration is done: every version change discards the old rows before onCreate builds
        // empty tables.
        db.execSQL("DROP TABLE IF EXISTS " + EQ_SETTINGS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + EQ_PRESETS_TABLE);
        onCreate(db);
    }

    /**
     * The stored settings row for songId: 0-4 the five bars' progress, 5-6 band6 and band7,
     * 7 virtualizer level, 8 bass boost level, 9 reverb preset, 10 is 1 when the row exists (all
     * slots are 0 when it does not), 11 preset flag, 12 preset spinner position.
     */
    public int[] getSongEQValues(String songId) {
        // The cursor has twelve columns but the array has thirteen slots, and Java zero-fills
        // them, so a missing row leaves every slot 0.
        int[] values = new int[13];
        Cursor cursor = getReadableDatabase().query(EQ_SETTINGS_TABLE,
                new String[]{BAND_1, BAND_2, BAND_3, BAND_4, BAND_5, BAND_6, BAND_7,
                        VIRTUALIZER_LEVEL, BASS_BOOST_LEVEL, REVERB_SETTING, IS_PRESET, PRESET_POSITION},
                SONG_ID + "=?", new String[]{songId}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                // Cursor columns 0-9 map straight onto slots 0-9.
                for (int i = 0; i < 10; i++) {
                    values[i] = cursor.getInt(i);
                }
                // Slot 10 is the inserted exists-flag, so cursor columns 10 and 11 shift to slots
                // 11 and 12.
                values[10] = 1;
                values[11] = cursor.getInt(10);
                values[12] = cursor.getInt(11);
            }
        } finally {
            // Closed in finally, so a failing getInt does not leave the cursor open.
            cursor.close();
        }
        return values;
    }

    public void addSongEQValues(String songId, int band1, int band2, int band3, int band4, int band5, int band6, int band7, int virtualizerLevel, int bassBoostLevel, int reverbSetting, int isPreset, int presetPosition, String presetTitle) {
        ContentValues values = eqValues(band1, band2, band3, band4, band5, band6, band7,
                virtualizerLevel, bassBoostLevel, reverbSetting, isPreset, presetPosition, presetTitle);
        values.put(SONG_ID, songId);
        // With CONFLICT_REPLACE, an existing row for songId is deleted and this one inserted, so
        // add works as an upsert that overwrites every column.
        getWritableDatabase().insertWithOnConflict(EQ_SETTINGS_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateSongEQValues(String songId, int band1, int band2, int band3, int band4, int band5, int band6, int band7, int virtualizerLevel, int bassBoostLevel, int reverbSetting, int isPreset, int presetPosition, String presetTitle) {
        ContentValues values = eqValues(band1, band2, band3, band4, band5, band6, band7,
                virtualizerLevel, bassBoostLevel, reverbSetting, isPreset, presetPosition, presetTitle);
        // Affects no row when songId has none yet, unlike addSongEQValues, which inserts.
        getWritableDatabase().update(EQ_SETTINGS_TABLE, values, SONG_ID + "=?", new String[]{songId});
    }

    /**
     * Shared by both writers so they store the same column set; song_id is left out so that update
     * does not rewrite the key.
     */
    private static ContentValues eqValues(int band1, int band2, int band3, int band4, int band5, int band6, int band7, int virtualizerLevel, int bassBoostLevel, int reverbSetting, int isPreset, int presetPosition, String presetTitle) {
        ContentValues values = new ContentValues();
        values.put(BAND_1, band1);
        values.put(BAND_2, band2);
        values.put(BAND_3, band3);
        values.put(BAND_4, band4);
        values.put(BAND_5, band5);
        values.put(BAND_6, band6);
        values.put(BAND_7, band7);
        values.put(VIRTUALIZER_LEVEL, virtualizerLevel);
        values.put(BASS_BOOST_LEVEL, bassBoostLevel);
        values.put(REVERB_SETTING, reverbSetting);
        values.put(IS_PRESET, isPreset);
        values.put(PRESET_POSITION, presetPosition);
        values.put(PRESET_TITLE, presetTitle);
        return values;
    }

    /**
     * Stores the five bars' progress under name; saving an existing name replaces its values and
     * keeps its place in the list.
     */
    public void addPreset(String name, int band1, int band2, int band3, int band4, int band5) {
        ContentValues values = new ContentValues();
        values.put(BAND_1, band1);
        values.put(BAND_2, band2);
        values.put(BAND_3, band3);
        values.put(BAND_4, band4);
        values.put(BAND_5, band5);
        SQLiteDatabase db = getWritableDatabase();
        // Update first, insert only when no row matched: unlike CONFLICT_REPLACE, this keeps the
        // existing _id, which sets the list order.
        if (db.update(EQ_PRESETS_TABLE, values, PRESET_NAME + "=?", new String[]{name}) == 0) {
            // The name is added only for the insert; the update's WHERE already matches it.
            values.put(PRESET_NAME, name);
            db.insert(EQ_PRESETS_TABLE, null, values);
        }
    }

    /**
     * The saved presets in the order they were first saved, with the column "preset_name".
     */
    public Cursor getAllEQPresets() {
        // The cursor is returned open, and the caller must close it. _id is selected because a
        // CursorAdapter requires that column.
        return getReadableDatabase().query(EQ_PRESETS_TABLE, new String[]{"_id", PRESET_NAME},
                null, null, null, null, "_id ASC");
    }

    /**
     * The five bars' progress saved under presetName; zeros when there is none.
     */
    public int[] getPresetEQValues(String presetName) {
        // A missing name leaves all five slots 0, the same result as a preset saved with every bar
        // at 0, so the two cannot be told apart.
        int[] values = new int[5];
        Cursor cursor = getReadableDatabase().query(EQ_PRESETS_TABLE,
                new String[]{BAND_1, BAND_2, BAND_3, BAND_4, BAND_5},
                PRESET_NAME + "=?", new String[]{presetName}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < 5; i++) {
                    values[i] = cursor.getInt(i);
                }
            }
        } finally {
            // Closed in finally, as in getSongEQValues.
            cursor.close();
        }
        return values;
    }
}

// Stand-in for the device's media store (Android's MediaProvider, authority "media") under
// Robolectric: audio, albums, artists, playlists with members and album art over in-memory SQLite.
package com.evtevan.faplusplayer.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MediaStoreProvider extends ContentProvider {

    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");

    static {
        TAGGER_LOG.setLevel(Level.WARNING);
    }

    private static final Map<String, String> MIME_TYPES = Map.of(
            "mp3", "audio/mpeg", "m4a", "audio/mp4", "ogg", "audio/ogg",
            "flac", "audio/flac", "wav", "audio/x-wav");

    private static final int MEDIA = 1, MEDIA_ID = 2, ALBUMS = 3, ALBUMS_ID = 4, ARTISTS = 5,
            ARTISTS_ID = 6, ARTIST_ALBUMS = 7, PLAYLISTS = 8, PLAYLISTS_ID = 9, MEMBERS = 10,
            MEMBERS_ID = 11, ALBUMART = 12, IMAGES = 13, THUMBNAILS = 14;

    /**
     * Only the external-volume paths added below are matched; any other URI, such as an
     * internal-volume one that Android's media store also serves, makes match() throw
     * IllegalArgumentException.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/audio/media", MEDIA);
        MATCHER.addURI("media", "external/audio/media/#", MEDIA_ID);
        MATCHER.addURI("media", "external/audio/albums", ALBUMS);
        MATCHER.addURI("media", "external/audio/albums/#", ALBUMS_ID);
        MATCHER.addURI("media", "external/audio/artists", ARTISTS);
        MATCHER.addURI("media", "external/audio/artists/#", ARTISTS_ID);
        MATCHER.addURI("media", "external/audio/artists/#/albums", ARTIST_ALBUMS);
        MATCHER.addURI("media", "external/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "external/audio/playlists/#", PLAYLISTS_ID);
        MATCHER.addURI("media", "external/audio/playlists/#/members", MEMBERS);
        MATCHER.addURI("media", "external/audio/playlists/#/members/#", MEMBERS_ID);
        MATCHER.addURI("media", "external/audio/albumart/#", ALBUMART);
        MATCHER.addURI("media", "external/images/media", IMAGES);
        MATCHER.addURI("media", "external/images/thumbnails", THUMBNAILS);
    }

    /**
     * The title_key, album_key and artist_key columns hold plain lower-case names here, whereas
     * Android's media store fills them with MediaStore.Audio.keyFor collation keys, so matching
     * and sorting on them can differ from a device.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                    + " _display_name TEXT, title TEXT, artist TEXT NOT NULL DEFAULT '<unknown>',"
                    + " artist_id INTEGER, album TEXT NOT NULL DEFAULT '<unknown>', album_id INTEGER,"
                    + " duration INTEGER, track INTEGER, year INTEGER, date_added INTEGER,"
                    + " is_music INTEGER DEFAULT 1, mime_type TEXT)",
            // album and artist ids: one per distinct name, kept while the name exists
            "CREATE TABLE album_keys (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT UNIQUE)",
            "CREATE TABLE artist_keys (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT UNIQUE)",
            "CREATE VIEW audio_v AS SELECT *, lower(title) AS title_key, lower(album) AS album_key,"
                    + " lower(artist) AS artist_key FROM audio",
            "CREATE VIEW albums_v AS SELECT album_id AS _id, album_id, album, lower(album) AS album_key,"
                    + " MIN(artist) AS artist, COUNT(*) AS numsongs, MIN(year) AS minyear,"
                    + " MAX(year) AS maxyear FROM audio GROUP BY album_id",
            "CREATE VIEW artists_v AS SELECT artist_id AS _id, artist, lower(artist) AS artist_key,"
                    + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                    + " FROM audio GROUP BY artist_id",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT,"
                    + " date_added INTEGER, date_modified INTEGER)",
            "CREATE TABLE members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                    + " audio_id INTEGER, play_order INTEGER)",
            "CREATE VIEW members_v AS SELECT m._id AS _id, m.audio_id AS audio_id,"
                    + " m.playlist_id AS playlist_id, m.play_order AS play_order, a._data AS _data,"
                    + " a._display_name AS _display_name, a.title AS title, a.artist AS artist,"
                    + " a.artist_id AS artist_id, a.album AS album, a.album_id AS album_id,"
                    + " a.duration AS duration, a.track AS track, a.year AS year,"
                    + " a.date_added AS date_added, a.is_music AS is_music, a.mime_type AS mime_type,"
                    + " lower(a.title) AS title_key FROM members m JOIN audio a ON a._id = m.audio_id",
            "CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, description TEXT,"
                    + " datetaken INTEGER, _display_name TEXT)",
            "CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, image_id INTEGER, _data TEXT)",
    };

    private SQLiteDatabase db;

    /**
     * Installs a fresh, empty media store for authority "media" (replacing any earlier one), then
     * adds every audio file (.mp3 .m4a .ogg .flac .wav) under folder, walked recursively and sorted
     * by path: title, artist, album, track and year from its tags (no title: the file name without
     * extension; no artist/album: "&lt;unknown&gt;"), its length as duration, and date_added
     * increasing in that order. Each file's length is registered with ShadowMediaPlayer, by path
     * and by content://media/external/audio/media/&lt;id&gt;, so MediaPlayer can play it.
     *
     * @return the new audio row ids (_id), in path order
     */
    public static List<Long> fill(File folder) {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        android.content.Context app = RuntimeEnvironment.getApplication();
        List<File> files = new ArrayList<>();
        walk(folder.getAbsoluteFile(), files);
        files.sort(Comparator.comparing(File::getPath));
        long firstAdded = System.currentTimeMillis() / 1000 - files.size();
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            File f = files.get(i);
            ContentValues values = describe(f);
            if (values == null) {
                System.err.println("MediaStoreProvider: cannot read " + f + ", skipped");
                continue;
            }
            values.put("date_added", firstAdded + i);
            Uri row = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            ids.add(ContentUris.parseId(row));
            ShadowMediaPlayer.MediaInfo info =
                    new ShadowMediaPlayer.MediaInfo(values.getAsInteger("duration"), 0);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), info);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, row), info);
        }
        return ids;
    }

    private static void walk(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                walk(f, out);
            } else if (MIME_TYPES.containsKey(extension(f))) {
                out.add(f);
            }
        }
    }

    /** The audio row of one file, read with jaudiotagger; null when it cannot be read. */
    private static ContentValues describe(File f) {
        try {
            AudioFile audio = AudioFileIO.read(f);
            Tag tag = audio.getTag();
            String name = f.getName();
            ContentValues v = new ContentValues();
            v.put("_data", f.getPath());
            v.put("_display_name", name);
            v.put("title", tagValue(tag, FieldKey.TITLE, name.substring(0, name.lastIndexOf('.'))));
            v.put("artist", tagValue(tag, FieldKey.ARTIST, "<unknown>"));
            v.put("album", tagValue(tag, FieldKey.ALBUM, "<unknown>"));
            v.put("track", leadingNumber(tagValue(tag, FieldKey.TRACK, "")));
            v.put("year", leadingNumber(tagValue(tag, FieldKey.YEAR, "")));
            v.put("duration", (int) Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
            v.put("is_music", 1);
            v.put("mime_type", MIME_TYPES.get(extension(f)));
            return v;
        } catch (Exception e) {
            return null;
        }
    }

    private static String tagValue(Tag tag, FieldKey key, String fallback) {
        String v = tag == null ? null : tag.getFirst(key);
        return v == null || v.trim().isEmpty() ? fallback : v.trim();
    }

    /** "3/12" gives 3; no digits gives null. */
    private static Integer leadingNumber(String s) {
        int end = 0;
        while (end < s.length() && end < 9 && Character.isDigit(s.charAt(end))) {
            end++;
        }
        return end == 0 ? null : Integer.valueOf(s.substring(0, end));
    }

    private static String extension(File f) {
        String n = f.getName();
        return n.substring(n.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean onCreate() {
        // The database lives in memory and starts empty each time the provider is created; rows
        // come only from insert calls such as fill's, with none of the storage scanning that fills
        // a device's media store.
        db = SQLiteDatabase.create(null);
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gives null here, while Android's media store answers with the MIME type of the
        // directory or item the URI names.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int match = match(uri);
        if (match == ALBUMART) {
            File art = albumArt(uri.getLastPathSegment());
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_data"});
            if (art != null) {
                c.addRow(new Object[]{Long.valueOf(uri.getLastPathSegment()), art.getPath()});
            }
            return c;
        }
        String table;
        switch (match) {
            case MEDIA: case MEDIA_ID: table = "audio_v"; break;
            case ALBUMS: case ALBUMS_ID: case ARTIST_ALBUMS: table = "albums_v"; break;
            case ARTISTS: case ARTISTS_ID: table = "artists_v"; break;
            case MEMBERS: case MEMBERS_ID: table = "members_v"; break;
            default: table = writeTable(match);
        }
        if (match == MEMBERS && sortOrder == null) {
            sortOrder = "play_order";
        }
        Cursor c = db.query(table, projection, where(match, selection),
                args(uri, match, selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        ContentValues v = new ContentValues(values);
        if (match == MEMBERS) {
            v.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        } else if (match != MEDIA && match != PLAYLISTS) {
            throw new UnsupportedOperationException("insert " + uri);
        }
        long id = db.insertOrThrow(writeTable(match), null, v);
        if (match == MEDIA) {
            regroup();
        }
        changed(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        int n = db.update(writeTable(match), values, where(match, selection),
                args(uri, match, selectionArgs));
        if (match == MEDIA || match == MEDIA_ID) {
            regroup();
        }
        changed(uri);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        int n = db.delete(writeTable(match), where(match, selection), args(uri, match, selectionArgs));
        db.execSQL("DELETE FROM members WHERE audio_id NOT IN (SELECT _id FROM audio)"
                + " OR playlist_id NOT IN (SELECT _id FROM playlists)");
        changed(uri);
        return n;
    }

    /** content://media/external/audio/albumart/&lt;albumId&gt;: the album's embedded artwork. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only album art URIs open here; an audio row's URI, which Android's media store opens as
        // the audio file itself, throws FileNotFoundException.
        File art = match(uri) == ALBUMART ? albumArt(uri.getLastPathSegment()) : null;
        if (art == null) {
            throw new FileNotFoundException("no album art for " + uri);
        }
        return ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** The first artwork found in the album's files, copied to a cache file; null when none. */
    private File albumArt(String albumId) {
        try (Cursor c = db.query("audio", new String[]{"_data"}, "album_id=?",
                new String[]{albumId}, null, null, "track, _id")) {
            while (c.moveToNext()) {
                try {
                    Tag tag = AudioFileIO.read(new File(c.getString(0))).getTag();
                    Artwork art = tag == null ? null : tag.getFirstArtwork();
                    if (art != null && art.getBinaryData() != null) {
                        File out = File.createTempFile("albumart-" + albumId + "-", ".img",
                                getContext().getCacheDir());
                        Files.write(out.toPath(), art.getBinaryData());
                        return out;
                    }
                } catch (Exception e) {
                    // unreadable file: try the album's next one
                }
            }
        }
        return null;
    }

    /**
     * Gives every audio row the ids of its album name and artist name (a new name gets a new id),
     * and lets ContentResolver.openInputStream read each album's art as a plain file stream.
     */
    private void regroup() {
        db.execSQL("INSERT INTO album_keys (album) SELECT DISTINCT album FROM audio"
                + " WHERE album NOT IN (SELECT album FROM album_keys)");
        db.execSQL("INSERT INTO artist_keys (artist) SELECT DISTINCT artist FROM audio"
                + " WHERE artist NOT IN (SELECT artist FROM artist_keys)");
        db.execSQL("UPDATE audio SET"
                + " album_id = (SELECT k._id FROM album_keys k WHERE k.album = audio.album),"
                + " artist_id = (SELECT k._id FROM artist_keys k WHERE k.artist = audio.artist)");
        // A ParcelFileDescriptor stream (openFile) cannot be closed on Java 17 without
        // --add-opens java.base/java.io; Robolectric asks these suppliers first (null: openFile).
        ShadowContentResolver resolver = Shadow.extract(getContext().getContentResolver());
        try (Cursor c = db.rawQuery("SELECT DISTINCT album_id FROM audio", null)) {
            while (c.moveToNext()) {
                String albumId = c.getString(0);
                resolver.registerInputStreamSupplier(
                        Uri.parse("content://media/external/audio/albumart/" + albumId), () -> {
                            File art = albumArt(albumId);
                            try {
                                return art == null ? null : new FileInputStream(art);
                            } catch (FileNotFoundException e) {
                                return null;
                            }
                        });
            }
        }
    }

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    private static String writeTable(int match) {
        switch (match) {
            case MEDIA: case MEDIA_ID: return "audio";
            case PLAYLISTS: case PLAYLISTS_ID: return "playlists";
            case MEMBERS: case MEMBERS_ID: return "members";
            case IMAGES: return "images";
            case THUMBNAILS: return "thumbnails";
            default: throw new UnsupportedOperationException("read-only media store URI");
        }
    }

    /** The caller's selection, ANDed after the row filter the URI's path implies (one "?"). */
    private static String where(int match, String selection) {
        String filter;
        switch (match) {
            case MEDIA_ID: case ALBUMS_ID: case ARTISTS_ID: case PLAYLISTS_ID: case MEMBERS_ID:
                filter = "_id=?";
                break;
            case MEMBERS:
                filter = "playlist_id=?";
                break;
            case ARTIST_ALBUMS:
                filter = "_id IN (SELECT album_id FROM audio WHERE artist_id=?)";
                break;
            default:
                return selection;
        }
        return selection == null || selection.isEmpty() ? filter : filter + " AND (" + selection + ")";
    }

    /** The selection args, after the id the URI's path gives for where()'s filter. */
    private static String[] args(Uri uri, int match, String[] selectionArgs) {
        String id;
        switch (match) {
            case MEDIA_ID: case ALBUMS_ID: case ARTISTS_ID: case PLAYLISTS_ID: case MEMBERS_ID:
                id = uri.getLastPathSegment();
                break;
            case MEMBERS: case ARTIST_ALBUMS:
                id = uri.getPathSegments().get(3);
                break;
            default:
                return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] all = new String[n + 1];
        all[0] = id;
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, all, 1, n);
        }
        return all;
    }

    private void changed(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}

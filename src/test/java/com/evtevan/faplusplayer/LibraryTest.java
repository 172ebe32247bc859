package com.evtevan.faplusplayer;

import android.content.Context;

import com.evtevan.faplusplayer.dataloaders.AlbumLoader;
import com.evtevan.faplusplayer.dataloaders.AlbumSongLoader;
import com.evtevan.faplusplayer.dataloaders.PlaylistLoader;
import com.evtevan.faplusplayer.dataloaders.PlaylistSongLoader;
import com.evtevan.faplusplayer.dataloaders.SongLoader;
import com.evtevan.faplusplayer.helpers.ImageFilePath;
import com.evtevan.faplusplayer.models.Album;
import com.evtevan.faplusplayer.models.Playlist;
import com.evtevan.faplusplayer.models.Song;
import com.evtevan.faplusplayer.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Loaders and playlists over the sample library (ids 0-5 in TestLibrary's path order). */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    private Context context;
    private List<Long> ids;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ids = TestLibrary.fill();
    }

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
    public void aTakenPlaylistNameGivesMinusOneAndSongsAppend() {
        long mix = MusicPlayer.createPlaylist(context, "Mix");
        assertNotEquals(-1, mix);
        assertEquals(-1, MusicPlayer.createPlaylist(context, "Mix"));

        MusicPlayer.addToPlaylist(context, songs(4, 1), mix);
        MusicPlayer.addToPlaylist(context, songs(2), mix);
        assertTrue(Arrays.equals(songs(4, 1, 2), idsOf(PlaylistSongLoader.getSongsInPlaylist(context, mix))));
        List<Playlist> playlists = PlaylistLoader.getPlaylists(context);
        assertEquals(1, playlists.size());
        assertEquals(3, playlists.get(0).songCount);
    }

    @Test
    public void anAlbumRenameRegroupsTheAlbumList() {
        SongLoader.updateSong(ids.get(3), "Dusk", "Night Ride", "Ben Ray", context);

        List<String> albums = new ArrayList<>();
        long rideId = -1;
        for (Album album : AlbumLoader.getAllAlbums(context)) {
            albums.add(album.title + ":" + album.songCount);
            if (album.title.equals("Night Ride")) {
                rideId = album.id;
            }
        }
        assertEquals(Arrays.asList("First Light:2", "Live Set:1", "Night Drive:2", "Night Ride:1"), albums);
        assertTrue(Arrays.equals(songs(3), idsOf(AlbumSongLoader.getSongsForAlbum(context, rideId))));
        assertEquals(rideId, SongLoader.getSongForID(context, ids.get(3)).albumId);
    }

    @Test
    public void anAlbumCoverHasAFilePathAndNoCoverHasNone() {
        Song withCover = SongLoader.getSongForID(context, ids.get(0));
        Song withoutCover = SongLoader.getSongForID(context, ids.get(2));

        String path = ImageFilePath.getPath(context, Utils.getAlbumArtUri(withCover.albumId));
        assertTrue(new File(path).length() > 0);
        assertNull(ImageFilePath.getPath(context, Utils.getAlbumArtUri(withoutCover.albumId)));
    }

    @Test
    public void timesShowHoursOnlyPastAnHour() {
        assertEquals("3:35", Utils.makeShortTimeString(context, 215));
        assertEquals("59:59", Utils.makeShortTimeString(context, 3599));
        assertEquals("1:01:05", Utils.makeShortTimeString(context, 3665));
    }
}

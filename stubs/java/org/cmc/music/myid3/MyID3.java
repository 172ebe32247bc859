// Stand-in for the MyID3 library's org.cmc.music.myid3.MyID3: reads and writes title, artist and
// album tags, the work being done by jaudiotagger.
package org.cmc.music.myid3;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class MyID3 {

    /** The file's tags, or null when it has no readable tag. */
    public MusicMetadataSet read(File f) throws IOException {
        Tag tag;
        try {
            tag = AudioFileIO.read(f).getTag();
        } catch (CannotReadException | TagException | ReadOnlyFileException | InvalidAudioFrameException e) {
            return null;
        }
        if (tag == null) {
            return null;
        }
        MusicMetadata m = new MusicMetadata(f.getName());
        // Only title, artist and album are read, and write sets only these; MyID3's own
        // MusicMetadata also carries fields such as year, genre and track number.
        m.setSongTitle(value(tag, FieldKey.TITLE));
        m.setArtist(value(tag, FieldKey.ARTIST));
        m.setAlbum(value(tag, FieldKey.ALBUM));
        return new MusicMetadataSet(m);
    }

    /** Writes src's audio to dst (which may be src) with the non-null values of values as tags. */
    public void write(File src, File dst, MusicMetadataSet set, MusicMetadata values)
            throws IOException, ID3WriteException {
        if (!src.getCanonicalFile().equals(dst.getCanonicalFile())) {
            Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        try {
            AudioFile file = AudioFileIO.read(dst);
            Tag tag = file.getTagOrCreateAndSetDefault();
            set(tag, FieldKey.TITLE, values.getSongTitle());
            set(tag, FieldKey.ARTIST, values.getArtist());
            set(tag, FieldKey.ALBUM, values.getAlbum());
            file.commit();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new ID3WriteException("cannot write tags of " + dst, e);
        }
    }

    public void update(File f, MusicMetadataSet set, MusicMetadata values)
            throws IOException, ID3WriteException {
        write(f, f, set, values);
    }

    private static String value(Tag tag, FieldKey key) {
        String v = tag.getFirst(key);
        return v == null || v.isEmpty() ? null : v;
    }

    private static void set(Tag tag, FieldKey key, String value) throws Exception {
        if (value != null) {
            tag.setField(key, value);
        }
    }
}

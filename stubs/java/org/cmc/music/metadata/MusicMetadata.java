// Stand-in for the MyID3 library's org.cmc.music.metadata.MusicMetadata: a named set of tag values;
// a value left null is not written.
package org.cmc.music.metadata;

public class MusicMetadata implements IMusicMetadata {

    private final String name;
    private String artist;
    private String album;
    private String songTitle;

    public MusicMetadata(String name) {
        this.name = name;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    @Override
    public String toString() {
        return name + ": " + songTitle + " / " + artist + " / " + album;
    }
}

// Stand-in for the MyID3 library's org.cmc.music.metadata.IMusicMetadata.
package org.cmc.music.metadata;

public interface IMusicMetadata {

    String getArtist();

    String getAlbum();

    String getSongTitle();
}

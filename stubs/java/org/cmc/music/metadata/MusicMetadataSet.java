// Stand-in for the MyID3 library's org.cmc.music.metadata.MusicMetadataSet: the tags read from a file.
package org.cmc.music.metadata;

public class MusicMetadataSet {

    private final IMusicMetadata simplified;

    public MusicMetadataSet(IMusicMetadata simplified) {
        this.simplified = simplified;
    }

    public IMusicMetadata getSimplified() {
        return simplified;
    }
}

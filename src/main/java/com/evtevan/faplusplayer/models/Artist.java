/*
 * Immutable artist record. The no-arg constructor gives -1 for the id and both counts and an empty
 * name.
 */
package com.evtevan.faplusplayer.models;

public class Artist {
    public final long id;
    public final String name;
    public final int albumCount;
    public final int songCount;

    public Artist() {
        this(-1, "", -1, -1);
    }

    public Artist(long id, String name, int albumCount, int songCount) {
        this.id = id;
        this.name = name;
        this.albumCount = albumCount;
        this.songCount = songCount;
    }
}

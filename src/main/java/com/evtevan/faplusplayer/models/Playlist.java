/*
 * Immutable playlist record of id, name and song count, with no placeholder constructor.
 */
package com.evtevan.faplusplayer.models;

public class Playlist {
    public final long id;
    public final String name;
    public final int songCount;

    public Playlist(long id, String name, int songCount) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
    }
}

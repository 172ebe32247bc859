/*
 * Immutable album record. The no-arg constructor makes a placeholder with -1 ids and song count
 * and empty strings.
 */
package com.evtevan.faplusplayer.models;

public class Album {
    public final long id;
    public final String title;
    public final String artistName;
    public final long artistId;
    public final int songCount;

    public Album() {
        this(-1, "", "", -1, -1);
    }

    public Album(long id, String title, String artistName, long artistId, int songCount) {
        this.id = id;
        this.title = title;
        this.artistName = artistName;
        this.artistId = artistId;
        this.songCount = songCount;
    }
}

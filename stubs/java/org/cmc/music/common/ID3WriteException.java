// Stand-in for the MyID3 library's org.cmc.music.common.ID3WriteException.
package org.cmc.music.common;

public class ID3WriteException extends Exception {

    public ID3WriteException(String message, Throwable cause) {
        super(message, cause);
    }
}

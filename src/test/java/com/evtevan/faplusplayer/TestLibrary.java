/*
 * Copies samples/music, relative to the working directory, into a new temp directory. It points
 * Robolectric's external storage at that copy, fills the media store from it, and returns the song
 * ids that MediaStoreProvider.fill gives. folder() then returns the copy.
 */
package com.evtevan.faplusplayer;

import com.evtevan.faplusplayer.host.MediaStoreProvider;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Stream;

/** A media store filled from a fresh copy of samples/music, which is also the device's storage. */
public class TestLibrary {
    private static File folder;

    public static List<Long> fill() {
        try {
            Path source = Paths.get("samples", "music").toAbsolutePath();
            Path copy = Files.createTempDirectory("music");
            try (Stream<Path> paths = Files.walk(source)) {
                // Files.walk lists each directory before its contents, so every target folder
                // exists before files are copied into it.
                for (Path path : (Iterable<Path>) paths::iterator) {
                    Files.copy(path, copy.resolve(source.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            folder = copy.toFile();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        ShadowEnvironment.setExternalStorageDirectory(folder.toPath());
        return MediaStoreProvider.fill(folder);
    }

    public static File folder() {
        return folder;
    }
}

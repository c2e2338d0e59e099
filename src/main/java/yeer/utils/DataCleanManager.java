/*
 * Empties a directory tree depth-first: each subdirectory is emptied before it is deleted, because
 * File.delete fails on a non-empty directory.
 */
package yeer.utils;

import java.io.File;

public class DataCleanManager {

    /** Deletes everything inside directory, keeping the directory itself. */
    public static void deleteFilesByDirectory(File directory) {
        // A null or unlistable directory does nothing.
        File[] files = directory == null ? null : directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFilesByDirectory(file);
            }
            file.delete();
        }
    }
}

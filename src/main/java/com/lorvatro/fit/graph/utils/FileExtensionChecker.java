/*
 * Static helpers that split a file name on dots. The extension is the text after the last dot and
 * the base name is the text before the first dot, and accept matches a file's extension exactly
 * against the given list.
 */
package com.lorvatro.fit.graph.utils;

import java.io.File;

/**
 * The FileExtensionChecker Class
 *
 * Provide static methods which some help us get information about the
 * Extension.
 *
 */
public class FileExtensionChecker {

    public static boolean accept(File file, String... imports) {
        if (file == null) {
            return false;
        }
        for (String _import : imports) {
            if (getExtension(file.getName()).equals(_import)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasExtension(String filename) {
        if (filename == null) {
            return false;
        }
        return filename.contains(".");
    }

    public static String getExtension(String filename) {
        if (filename == null) {
            return null;
        }
        // split takes a regex, so the dot is escaped. "archive.tar.gz" gives "gz", and a name
        // without a dot gives the empty string.
        if (hasExtension(filename)) {
            String[] s = filename.split("\\.");
            return s[s.length - 1];
        } else {
            return "";
        }
    }

    public static String removeExtension(String filename) {
        if (filename == null) {
            return null;
        }
        if (hasExtension(filename)) {
            // Only the part before the first dot is kept, so "archive.tar.gz" gives "archive".
            return filename.split("\\.")[0];
        } else {
            return filename;
        }
    }
}

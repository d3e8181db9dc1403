/*
 * Shared settings for filtering source files: the C/C++ extensions accepted for import, the export
 * extension, and a mutable test flag.
 */
package com.lorvatro.fit.graph.configurations;

public class FileFilterConfigurations {
    public static boolean SHOULD_ACCEPT_TEST = false;
    public static final String[] IMPORT_FILE_EXTENSIONS = {"c", "cpp", "h", "hh", "hpp"};
    public static final String[] EXPORT_FILE_EXTENSIONS = {"txt"};
}

/*
 * Collects source files under a folder tree. accept lets through folders and files whose extension
 * is in FileFilterConfigurations.IMPORT_FILE_EXTENSIONS, and, when tests are not accepted, rejects
 * names starting with "test" or "sample", folders included. getFileList walks the tree with that
 * filter, and getFolderOf reduces the files found to their distinct parent folders.
 */
package com.lorvatro.fit.graph.utils;

import com.lorvatro.fit.graph.configurations.FileFilterConfigurations;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The CppFileFilter Class returns a List of files with acceptable by provided
 * Extensions
 *
 */
public class CppFileFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
        String name = file.getName();
        // The name check runs before the folder check, so a folder such as testdata is pruned
        // together with everything inside it.
        if (!FileFilterConfigurations.SHOULD_ACCEPT_TEST) {
            if (name.startsWith("test")) {
                return false;
            }
            if (name.startsWith("sample")) {
                return false;
            }
        }
        if (file.isDirectory()) {
            return true;
        }
        return FileExtensionChecker.accept(file, FileFilterConfigurations.IMPORT_FILE_EXTENSIONS);
    }

    public static List<File> getFileList(File root) {
        CppFileFilter filter = new CppFileFilter();
        List<File> files = new ArrayList<>();
        // File is Comparable by path, so entries leave this queue in path order rather than in the
        // order they were added. The walk still reaches every accepted file.
        Queue<File> Q = new PriorityQueue<>();
        // A rejected root gives an empty list.
        if (filter.accept(root)) {
            Q.add(root);
        }
        while (!Q.isEmpty()) {
            File next = Q.remove();
            if (next.isDirectory()) {
                // An unreadable folder lists null and adds nothing.
                File[] children = next.listFiles(filter);
                if (children != null)
                    Q.addAll(Arrays.asList(children));
            } else {
                files.add(next);
            }
        }
        return files;
    }

    public static List<File> getFolderOf(List<File> files) {
        Set<File> folders = new HashSet<>(files.stream().map(File::getParentFile).collect(Collectors.toList()));
        return new ArrayList<>(folders);
    }
}

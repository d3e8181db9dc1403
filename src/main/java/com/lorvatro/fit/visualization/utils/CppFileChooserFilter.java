/*
 * File chooser filter for C and C++ sources that defers acceptance to CppFileFilter.
 */
package com.lorvatro.fit.visualization.utils;

import com.lorvatro.fit.graph.configurations.FileFilterConfigurations;
import com.lorvatro.fit.graph.utils.CppFileFilter;

import java.io.File;
import java.util.Arrays;

import javax.swing.filechooser.FileFilter;

public class CppFileChooserFilter extends FileFilter {

    public CppFileChooserFilter() {
    }

    @Override
    public boolean accept(File f) {
        // A new CppFileFilter is created on every call.
        return new CppFileFilter().accept(f);
    }

    @Override
    public String getDescription() {
        // Strips the brackets from Arrays.toString, so an array of cpp and h is shown as "cpp, h".
        return Arrays.toString(FileFilterConfigurations.IMPORT_FILE_EXTENSIONS).replace("[", "").replace("]", "");
    }

}

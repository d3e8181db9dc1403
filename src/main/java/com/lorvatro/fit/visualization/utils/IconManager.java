/*
 * Singleton image store that loads every file under the resource images folder once, keyed by file
 * name without extension. Directories are expanded through a priority queue ordered by File's
 * natural path order, and files sharing a base name overwrite one another in that order. Callers
 * fetch images or icons by key, such as the public constants.
 */
package com.lorvatro.fit.visualization.utils;

import com.lorvatro.fit.graph.utils.FileExtensionChecker;
import com.lorvatro.fit.graph.utils.ResourceManager;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.PriorityQueue;
import java.util.Queue;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class IconManager {

    private static IconManager INSTANCE;

    public static final String APP_ICON = "icon";

    public static final String SEARCH = "Search";

    public static final String SAVE = "save";

    public static final String EDIT = "edit";

    public static final String CANCEL = "red_cross";

    private final HashMap<String, Image> images;

    /**
     * Created lazily on the first call, which reads the whole folder.
     */
    public static IconManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new IconManager();
        }
        return INSTANCE;
    }

    private IconManager() {
        this.images = new HashMap<>();
        Queue<File> q = new PriorityQueue<>();
        q.add(ResourceManager.getInstance().getImagesFolder());
        while (!q.isEmpty()) {
            File f = q.remove();
            if (f.isFile()) {
                String key = FileExtensionChecker.removeExtension(f.getName());
                // An IOException, or a file ImageIO has no reader for, leaves null stored under
                // the key.
                Image image = null;
                try {
                    image = ImageIO.read(f);
                } catch (IOException exc) {

                }
                this.images.put(key, image);
            } else {
                // Null for non-directories or on I/O error, in which case nothing is added.
                File[] listFiles = f.listFiles();
                if (listFiles != null) {
                    q.addAll(Arrays.asList(listFiles));
                }
            }
        }
    }

    /**
     * Returns null both for unknown keys and for files that failed to load; a new ImageIcon is
     * built on each call.
     */
    public Icon getIcon(String key) {
        if (images.get(key) != null) {
            return new ImageIcon(images.get(key));
        } else {
            return null;
        }
    }

    public Image getImage(String key) {
        return images.get(key);
    }

}

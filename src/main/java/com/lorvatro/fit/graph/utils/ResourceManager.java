package com.lorvatro.fit.graph.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * ResourceManager class
 *
 * Manage all resources of the project.
 *
 */
public final class ResourceManager {

    /**
     * Singleton Pattern.
     */
    public static ResourceManager getInstance() {
        return INSTANCE;
    }

    private static final ResourceManager INSTANCE = new ResourceManager();

    private static final String RESOURCES_LOCATION = "resources";

    private static final String IMAGES_LOCATION = RESOURCES_LOCATION + "/images";

    private static final String MCPP_LOCATION = RESOURCES_LOCATION + "/mcpp";

    private File tempFolder;

    private File imagesFolder;
    private File mcppFolder;


    private boolean isLoad;


    private ResourceManager() {
    }

    /**
     * location of the jar file.
     */
    private final File runningFile = new File(ResourceManager.class.getProtectionDomain().getCodeSource()
            .getLocation().getPath().replaceAll("%20", " "));

    /**
     * Extract all the resources in the jar file {@code runningFile}
     */
    private void extractResources() throws IOException {
        // A temp file is created and then replaced by a directory of the same name, which gives a
        // unique folder.
        tempFolder = File.createTempFile(RESOURCES_LOCATION, "");
        tempFolder.delete();
        tempFolder.mkdir();
        tempFolder.deleteOnExit();
        try (JarFile jar = new JarFile(runningFile)) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                // Only entries under resources/images and resources/mcpp are copied. Directory
                // entries are skipped because mkdirs creates the parents of each file.
                if (!(name.startsWith(IMAGES_LOCATION) || name.startsWith(MCPP_LOCATION))) {
                    continue;
                }
                if (entry.isDirectory()) {
                    continue;
                }
                // The entry name keeps its "resources/..." prefix, so the layout under tempFolder
                // mirrors the jar.
                File f = new File(tempFolder + "/" + name);
                f.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(f);
                        InputStream in = jar.getInputStream(entry)) {
                    IOUtils.copy(in, out);
                }
            }
            imagesFolder = new File(tempFolder + "/" + IMAGES_LOCATION);
            mcppFolder = new File(tempFolder + "/" + MCPP_LOCATION);
        }
        // A folder is deleted at exit only once empty, so every extracted file and folder goes too.
        FileUtils.forceDeleteOnExit(tempFolder);

    }

    private static File getResourceFolder(String location) {
        URL url = ResourceManager.class.getClassLoader().getResource(location);
        if (url != null) {
            // The URI form decodes escapes such as %20, so the path names the folder on disk.
            try {
                return new File(url.toURI());
            } catch (URISyntaxException | IllegalArgumentException e) {
                return new File(url.getFile());
            }
        }
        return null;
    }

    /**
     * Load resources that will be used into the project.
     *
     */
    public void load() {
        // From a jar, the resources must be extracted to disk. From a classes directory, they are
        // already files found through the class loader.
        if (runningFile.isFile()) {
            try {
                extractResources();
            } catch (IOException ex) {
                // The failure is only printed and isLoad is still set, so the folders may stay
                // null and loadIfNeeded will not retry.
                ex.printStackTrace();
            }
        } else {
            imagesFolder = getResourceFolder(IMAGES_LOCATION);            
            mcppFolder = getResourceFolder(MCPP_LOCATION);
        }
        isLoad = true;
    }

    /**
     * Only once call the method {@code load()}.
     */
    public void loadIfNeeded() {
        if (!isLoad) {
            load();
        }
    }


    /**
     * Null until load has run, or if the folder could not be found.
     */
    public File getMcppFolder() {
        return mcppFolder;
    }

    public File getImagesFolder() {
        return imagesFolder;
    }
}

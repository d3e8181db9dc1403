package com.lorvatro.fit;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The small C/C++ projects the tests build.
 */
public final class Projects {

    private Projects() {
    }

    /** A project kept under src/test/resources. */
    public static File resource(String name) {
        try {
            return new File(Projects.class.getResource("/" + name).toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes files given as name, content, name, content... into dir and returns dir. */
    public static File write(Path dir, String... namesAndContents) throws IOException {
        for (int i = 0; i < namesAndContents.length; i += 2) {
            Path file = dir.resolve(namesAndContents[i]);
            Files.createDirectories(file.getParent());
            Files.writeString(file, namesAndContents[i + 1]);
        }
        return dir.toFile();
    }
}

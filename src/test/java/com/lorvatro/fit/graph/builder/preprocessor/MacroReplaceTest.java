/*
 * Runs MacroReplace on small projects written into a temporary folder and reads the expanded copy
 * it writes beside them. The first test checks that a function-like macro is expanded and its
 * #define removed. It also checks that comments are dropped when the flag is false and kept when
 * it is true. The second test puts the macro in a header under another folder inside a project
 * folder whose name has a space.
 */
package com.lorvatro.fit.graph.builder.preprocessor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvatro.fit.Projects;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MacroReplaceTest {

    @Test
    void replaceMacroWritesTheRebuildFolder(@TempDir Path dir) throws Exception {
        File project = Projects.write(dir.resolve("calc"), "src/calc.cpp", "#define SQUARE(x) ((x) * (x))\n"
                + "// squares a number\n"
                + "int square(int v) {\n    return SQUARE(v);\n}\n");

        // The result is a sibling folder named after the project with "_rebuild" appended, and
        // files keep their relative paths inside it.
        File rebuilt = MacroReplace.getInstance().replaceMacro(project, false);
        assertEquals(dir.resolve("calc_rebuild").toFile(), rebuilt);
        String plain = Files.readString(rebuilt.toPath().resolve("src/calc.cpp"));
        // The expected text has two spaces after return, and the macro name must no longer appear
        // anywhere.
        assertTrue(plain.contains("return  ((v) * (v))"), plain);
        assertFalse(plain.contains("SQUARE"), plain);
        assertFalse(plain.contains("squares a number"), plain);

        // Given true, the same project is rebuilt with its comment line kept.
        String commented = Files.readString(MacroReplace.getInstance().replaceMacro(project, true).toPath().resolve("src/calc.cpp"));
        assertTrue(commented.contains("squares a number"), commented);
    }

    @Test
    void includeFoldersMayHoldSpaces(@TempDir Path dir) throws Exception {
        // The header lives in inc while the source lives in src, so the expansion at 620 only
        // appears if that include is resolved despite the space in "my calc".
        File project = Projects.write(dir.resolve("my calc"), "inc/sq.h", "#define SQUARE(x) ((x) * (x))\n",
                "src/calc.cpp", "#include \"sq.h\"\nint square(int v) { return SQUARE(v); }\n");
        String plain = Files.readString(MacroReplace.getInstance().replaceMacro(project, false).toPath().resolve("src/calc.cpp"));
        assertTrue(plain.contains("((v) * (v))"), plain);
    }
}

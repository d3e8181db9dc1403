/*
 * Expands macros in every C/C++ file of a project by running the external mcpp preprocessor,
 * writing each result to the same relative path under a sibling folder whose name ends in
 * _rebuild. A single lazily created instance loads resources and detects the operating system
 * once. replaceMacro prepares the mirror folders and the include list, then calls replace per
 * file, which launches mcpp as that OS needs and cleans its output. A file that fails is logged
 * and skipped, so the mirror folder can lack it.
 */
package com.lorvatro.fit.graph.builder.preprocessor;

import com.lorvatro.fit.graph.utils.CppFileFilter;
import com.lorvatro.fit.graph.utils.Log;
import com.lorvatro.fit.graph.utils.ResourceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class MacroReplace {
    private static MacroReplace instance;
    private final OS os;

    public static MacroReplace getInstance() {
        if (instance == null) {
            instance = new MacroReplace();
        }
        return instance;
    }

    private MacroReplace() {
        ResourceManager.getInstance().loadIfNeeded();
        os = checkOs();
    }

    /**
     * Matches substrings of the os.name property; any other system yields null, which
     * isOsSupported reports as false.
     */
    private OS checkOs() {
        Log.getInstance().state("Checking operating system...");

        String osName = System.getProperty("os.name");
        Log.getInstance().state("Operating system: " + osName);

        if (osName.contains("Windows"))
            return OS.WINDOWS;
        else if (osName.contains("Linux"))
            return OS.LINUX;
        else if (osName.contains("Mac OS X"))
            return OS.MAC;

        return null;
    }

    public boolean isOsSupported() {
        return os != null;
    }

    public File replaceMacro(File projectFolder, boolean keepCmt) {
        String rootDir = projectFolder.getPath();
        String root2Dir = rootDir + "_rebuild";
        // One "-I" and one folder per argument, so a folder path may hold spaces.
        List<String> include = new ArrayList<>();

        List<File> files = CppFileFilter.getFileList(projectFolder);
        List<File> directories = CppFileFilter.getFolderOf(files);

        // Paths map by plain text substitution: with root /p/app, /p/app/src becomes
        // /p/app_rebuild/src. Folders are created first because FileWriter does not create parent
        // directories. The include flags point at the original folders, so headers resolve from
        // the source tree.
        directories.forEach(d -> {
            File dir = new File(d.getPath().replace(rootDir, root2Dir));
            dir.mkdirs();
            include.add("-I");
            include.add(d.getPath());
        });

        Log.getInstance().state("Replacing macro...");
        files.forEach(file -> {
            Log.getInstance().state("Replacing " + file.getName());
            try {
                String content = replace(file, include, keepCmt);
                File tmp = new File(file.getPath().replace(rootDir, root2Dir));
                try (FileWriter writer = new FileWriter(tmp)) {
                    writer.write(content);
                }
            } catch (IOException | InterruptedException e) {
                String msg = "Failed at " + file.getName() + ": " + e.getMessage();
                Log.getInstance().state(msg);
            }
        });

        return new File(root2Dir);
    }

    private String replace(File file, List<String> include, boolean keepCmt) throws IOException, InterruptedException {
        String result = "";
        Process process = null;
        switch (os) {
            case WINDOWS:
                File mcppFolder = ResourceManager.getInstance().getMcppFolder();
                File localMcpp = new File(mcppFolder, "mcpp.exe");
                // A bundled mcpp.exe in the resource folder is preferred; otherwise mcpp is looked
                // up on the PATH.
                String executable = localMcpp.isFile() ? localMcpp.getAbsolutePath() : "mcpp";
                String[] command = mcppCommand(executable, file, include, keepCmt, false).toArray(new String[0]);
                ProcessBuilder probuilder = new ProcessBuilder(command);
                probuilder.directory(mcppFolder);
                process = probuilder.start();
                break;
            case MAC:
                Runtime rt = Runtime.getRuntime();
                process = rt.exec(mcppCommand("mcpp", file, include, keepCmt, false).toArray(new String[0]));
                break;
            case LINUX:
                // Deletes mcpp.err in the working directory and waits until it is gone.
                command = new String[]{"bash", "-c", "rm -f mcpp.err"};
                probuilder = new ProcessBuilder(command);
                probuilder.start().waitFor();
                // Only this branch passes plain as true, which adds -P.
                command = mcppCommand("mcpp", file, include, keepCmt, true).toArray(new String[0]);
                probuilder = new ProcessBuilder(command);
                process = probuilder.start();
                break;
            default:
                return String.join(" ", include);
        }


        // Stdout is read to the end before waitFor so a full pipe cannot stall the child. Every
        // line containing # anywhere is dropped, which removes directive-style lines such as line
        // markers and also any other line with that character.
        try (InputStream is = process.getInputStream()) {
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                if (!line.contains("#"))
                    result += line + "\n";
            }
        }
        process.waitFor();
        // Collapses three or more newlines into one blank line: "a\n\n\n\nb" becomes "a\n\nb".
        result = result.replaceAll("\n\n\n+", "\n\n");
        return result;
    }

    /**
     * The argument order is the executable, the source file, the -I pairs, -Q and -z, then -P when
     * plain is true and -C when comments are kept.
     */
    private static List<String> mcppCommand(String executable, File file, List<String> include, boolean keepCmt, boolean plain) {
        List<String> command = new ArrayList<>();
        command.add(executable);
        command.add(file.getPath());
        command.addAll(include);
        command.add("-Q");
        command.add("-z");
        if (plain) {
            command.add("-P");
        }
        if (keepCmt) {
            command.add("-C");
        }
        return command;
    }

    /**
     * Returns true when which prints any line, meaning an mcpp executable was found on the PATH;
     * the process is not waited for.
     */
    public boolean linuxcheckMcpp() throws IOException {
        String[] command = {"bash", "-c", "which mcpp"};
        ProcessBuilder probuilder = new ProcessBuilder(command);
        probuilder.directory(ResourceManager.getInstance().getMcppFolder());
        Process process = probuilder.start();

        try (InputStream is = process.getInputStream()) {
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);

            String line = br.readLine();
            return line != null;
        }
    }

    private enum OS {WINDOWS, LINUX, MAC}
}

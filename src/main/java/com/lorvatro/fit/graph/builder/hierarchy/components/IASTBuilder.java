/*
 * Reads a C++ source file into text, runs it through ContentNormalizer on a worker thread, and
 * parses the normalized text into a CDT translation unit with the GNU C++ parser. setFile must be
 * called before build, which reads, normalizes and parses the file, then keeps the result in
 * iastTranslationUnit as well as returning it. After each StackOverflowError, normalization is
 * retried on a fresh thread with a larger stack, so deeply nested input grows the stack instead of
 * failing.
 */
package com.lorvatro.fit.graph.builder.hierarchy.components;

import com.lorvatro.fit.graph.builder.preprocessor.ContentNormalizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.gnu.cpp.GPPLanguage;
import org.eclipse.cdt.core.parser.DefaultLogService;
import org.eclipse.cdt.core.parser.FileContent;
import org.eclipse.cdt.core.parser.IParserLogService;
import org.eclipse.cdt.core.parser.IScannerInfo;
import org.eclipse.cdt.core.parser.IncludeFileContentProvider;
import org.eclipse.cdt.core.parser.ScannerInfo;
import org.eclipse.core.runtime.CoreException;

public class IASTBuilder {

    private static final Logger LOGGER = Logger.getLogger(IASTBuilder.class.getName());

    private File file;
    private IASTTranslationUnit iastTranslationUnit;

    public IASTBuilder setFile(File file) {
        this.file = file;
        return this;
    }

    /**
     * Every line gets a trailing \n whatever its original terminator, so Windows line endings
     * become \n and a non-empty result always ends in \n; an empty file gives an empty string.
     */
    private String getContentFile(File file) throws IOException {

        // add file content
        StringBuilder content = new StringBuilder();
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
            String line = bufferedReader.readLine(); // read first line
            while (line != null) { // while not EOF
                content.append(line).append("\n");
                // read next line
                line = bufferedReader.readLine();
            }
        }
        return content.toString();
    }

    public IASTTranslationUnit build() throws IOException, CoreException, InterruptedException {
        String content = getContentFile(file);

        // retry normalization on a thread with a larger stack until it succeeds
        final String[] normalized = { null };
        // One-element arrays let the anonymous thread write results that the loop reads, and join
        // makes those writes visible before the loop condition is checked again.
        final long[] stackSize = { 0 };
        while (normalized[0] == null) {
            // A stack size of 0 lets the JVM use its default. Each overflow adds 10,000,000 bytes,
            // so the first retry asks for 10,000,000 bytes and logs 10 MB, the second 20 MB, and
            // so on.
            Thread t = new Thread(null, null, IASTBuilder.class.getName(), stackSize[0]) {
                public void run() {
                    try {
                        normalized[0] = new ContentNormalizer(content).normalize();
                    } catch (StackOverflowError e) {
                        stackSize[0] += 10000000L;
                        String s = StackOverflowError.class.getSimpleName() + " on build " + file.getName()
                                + ", increased stack size to " + stackSize[0] / 1000000 + " MB";
                        LOGGER.warning(s);
                    }
                }
            };
            t.start();
            t.join();
        }

        char[] code = normalized[0].toCharArray();

        // Instantiate build ast
        FileContent fc = FileContent.create(file.getName(), code);
        Map<String, String> macroDefinitions = new HashMap<>();
        String[] includeSearchPaths = new String[0];
        IScannerInfo si = new ScannerInfo(macroDefinitions, includeSearchPaths);
        // Includes resolve to empty content and no macros or search paths are given, so only the
        // normalized text itself is parsed.
        IncludeFileContentProvider ifcp = IncludeFileContentProvider.getEmptyFilesProvider();
        int options = 8;
        IParserLogService log = new DefaultLogService();

        this.iastTranslationUnit = GPPLanguage.getDefault().getASTTranslationUnit(fc, si, ifcp, null, options, log);
        return iastTranslationUnit;
    }

}

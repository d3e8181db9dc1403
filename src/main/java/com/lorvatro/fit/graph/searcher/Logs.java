/*
 * Appends debug lines to logs.txt in the working directory, only while SHOULD_CREATE_LOG is set.
 */
package com.lorvatro.fit.graph.searcher;

import java.io.File;
import java.io.FileWriter;

public class Logs {
    public static boolean SHOULD_CREATE_LOG = false;
    protected static File logs = new File("logs.txt");
    /**
     * Returns whether logging is on, even when the write fails; each call reopens the file in
     * append mode.
     */
    public static boolean log(String out) {
        if (!SHOULD_CREATE_LOG) {
            return false;
        }
        try {
            FileWriter writer = new FileWriter(logs, true);

            writer.write(out + '\n');

            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}

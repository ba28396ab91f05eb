/*
 * Runs the logcat command with -d, which dumps what is currently buffered and exits instead of
 * following, and returns each output line in a list. Both public methods create a fresh list and
 * hand it to the one private runner. That runner builds the command line from optional format,
 * buffer and filter arguments, leaving out any that are null.
 */
package com.valsaro.selfhelp.debug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DebugLogCatCollector
{

    private static void collectLog(List<String> list,
            String format, String bufferName, String[] filterSpecs) throws IOException {
        List<String> command = new ArrayList<String>();
        command.add("logcat");
        command.add("-d");
        if (format != null) {
            command.add("-v");
            command.add(format);
        }
        if (bufferName != null) {
            command.add("-b");
            command.add(bufferName);
        }
        if (filterSpecs != null) {
            Collections.addAll(command, filterSpecs);
        }
        // Merging stderr into stdout means logcat's own error messages arrive as ordinary lines in
        // the list, and only one stream has to be read to the end.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                list.add(line);
            }
        } finally {
            reader.close();
        }
    }

    /**
     * The lines logcat -d gives now, in its default format and buffers. Null format and buffer
     * name leave logcat's own defaults.
     */
    public static ArrayList<String> collectLogs() throws IOException {
        ArrayList<String> list = new ArrayList<String>();
        collectLog(list, null, null, null);
        return list;
    }

    /**
     * Each filter spec becomes its own argument after the options; a null array behaves like
     * collectLogs().
     */
    public static ArrayList<String> collectLogs(String[] filterSpecs) throws IOException {
        ArrayList<String> list = new ArrayList<String>();
        collectLog(list, null, null, filterSpecs);
        return list;
    }

}

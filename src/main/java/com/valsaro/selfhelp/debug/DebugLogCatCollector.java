package com.valsaro.selfhelp.debug;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DebugLogCatCollector
{

    private static void collectLog(List<String> list,
            String format, String bufferName, String[] filterSpecs) throws IOException {

    }

    /**
     * collectLog adds nothing to the list, so both overloads always return a new, empty list. Null
     * format and buffer name are passed as is.
     */
    public static ArrayList<String> collectLogs() throws IOException {
        ArrayList<String> list = new ArrayList<String>();
        collectLog(list, null, null, null);
        return list;
    }

    public static ArrayList<String> collectLogs(String[] filterSpecs) throws IOException {
        ArrayList<String> list = new ArrayList<String>();
        collectLog(list, null, null, filterSpecs);
        return list;
    }

}

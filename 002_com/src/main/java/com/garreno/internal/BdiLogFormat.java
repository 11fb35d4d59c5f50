package com.garreno.internal;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * The timestamp is read once when the class loads, so every record carries that same time, not the
 * time it was logged.
 */
public class BdiLogFormat extends Formatter {
    static String currenttime = CurrentTime.getCurrentTime();

    // This method is called for every log records
    public String format(LogRecord record) {
        String log = "";
        log = currenttime + " : " + record.getLevel() + " : " + record.getSourceMethodName() +
                              " : " + record.getSourceClassName() + " : " + record.getMessage();

        return log;
    }
}

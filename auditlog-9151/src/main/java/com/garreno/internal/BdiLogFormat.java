package com.garreno.internal;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Each record carries the time it is formatted.
 */
public class BdiLogFormat extends Formatter {

    // This method is called for every log records
    public String format(LogRecord record) {
        String log = "";
        log = CurrentTime.getCurrentTime() + " : " + record.getLevel() + " : " + record.getSourceMethodName() +
                              " : " + record.getSourceClassName() + " : " + record.getMessage();

        return log;
    }
}

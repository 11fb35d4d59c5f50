package com.garreno.internal;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The current time as text in the form the step-log table and the log format take.
 */
public class CurrentTime {

	/**
	 * A new formatter is made per call because SimpleDateFormat is not thread-safe. The JVM's
	 * default time zone applies.
	 */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}

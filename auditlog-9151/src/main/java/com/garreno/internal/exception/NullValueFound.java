/*
 * Checked exception that also offers check methods, which throw a new instance when given a null
 * String or Connection.
 */
package com.garreno.internal.exception;

import java.sql.Connection;

public class NullValueFound extends Exception {
	/**
	 * Set only by the String constructor, so after the other constructors toString and getMessage
	 * return null.
	 */
	private String message = null;

	public NullValueFound() {
		super();
	}

	public NullValueFound(String message) {
		super(message);
		this.message = message;
	}

	public NullValueFound(Throwable cause) {
		super(cause);
	}

	public String toString() {
		return message;
	}

	public String getMessage() {
		return message;
	}

	public void myTest(String val) throws NullValueFound {
		if (val == null) {
			throw new NullValueFound("String val is null");
		}
	}

	public void myConnTest(Connection con) throws NullValueFound {
		if (con == null) {
			throw new NullValueFound("String val is null");
		}
	}
}

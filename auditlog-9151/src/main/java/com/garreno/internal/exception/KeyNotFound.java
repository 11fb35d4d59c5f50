/*
 * Checked exception for a missing property, always carrying one fixed message.
 */
package com.garreno.internal.exception;

public class KeyNotFound extends Exception {

	public KeyNotFound(String message) {
		super("Property Not Found");
	}

}

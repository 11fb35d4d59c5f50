/*
 * Checked exception for a missing platform properties parameter, always with one fixed message.
 */
package com.garreno.internal.exception;

public class ParameterNotFoundException extends Exception{
	
	
	public ParameterNotFoundException(String message){
		super("Platfrorm Properties Parameter not found");
	}

}

package com.garreno.internal.model;

/**
 * The outcome of one call to the Janus gateway: the status code, the message or error message, and
 * the data the gateway answered.
 */
public class OdppJanusResponse {

	/**
	 * A primitive int, so a response whose status was never set reads as 0, while message,
	 * errorMessage and data read as null.
	 */
	private int statusCode;
	private String message;
	private String errorMessage;
	private Object data;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}

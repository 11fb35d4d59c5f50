package com.garreno.internal.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The gateway's token answer; only the access token is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthTokenResponse {

	/**
	 * The field name matches the JSON key, so Jackson can bind it.
	 */
	private String access_token;

	public String getAccess_token() {
		return access_token;
	}
}

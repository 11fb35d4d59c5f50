package com.garreno.internal.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The gateway's authorize answer; only the redirect URI, which carries the code, is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthorizationResponse {

	/**
	 * The field name matches the JSON key, so Jackson can bind it.
	 */
	private String redirect_uri;

	public String getRedirect_uri() {
		return redirect_uri;
	}
}

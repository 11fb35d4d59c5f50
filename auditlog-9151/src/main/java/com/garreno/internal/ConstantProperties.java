/*
 * Holds the gateway endpoints and the fixed values for the OAuth authorize and token requests. The
 * gateway base address is read once from a classpath properties file when the class initializes,
 * and each URL constant is that address plus a path.
 */
package com.garreno.internal;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConstantProperties {

	//GATEWAY
	public static final String JANUS_URL = getJanusUrl();

	//AUTHENTICATION
	public static final String AUTH_URL = JANUS_URL + "/auth_route_janus/oauth2/authorize";
	public static final String AUTH_CLIENT_ID = "<CLIENT_ID>";
	public static final String AUTH_RESPONSE_TYPE = "code";
	public static final String AUTH_PROVISION_KEY = "<PROVISION_KEY>";
	public static final String AUTH_USER_ID = "odp_janus";

	//TOKEN
	public static final String TOKEN_GRANT_TYPE = "authorization_code";
	public static final String TOKEN_CLIENT_ID = "<CLIENT_ID>";
	public static final String TOKEN_CLIENT_SECRET = "<CLIENT_SECRET>";
	/**
	 * The redirect URI sent with the token request is the gateway base address itself.
	 */
	public static final String TOKEN_REDIRECT_URI = JANUS_URL;
	public static final String TOKEN_URL = JANUS_URL + "/auth_route_janus/oauth2/token";

	//URL
	public static final String CLIENT_URL = JANUS_URL + "/auth_route_janus";
	public static final String MASTER_URL = JANUS_URL + "/odppjanus-001";

	//ENVIRONMENT
	public static final String ODP_ENV = "client";

	/**
	 * The gateway's address, JANUS_URL of odppsvc.properties on the classpath.
	 */
	private static String getJanusUrl() {
		Properties prop = new Properties();
		// A missing resource gives a null stream, so load throws NullPointerException; that, or
		// the wrapped IOException, fails class initialization.
		try (InputStream input = ConstantProperties.class.getClassLoader().getResourceAsStream(OdppJanus.DB_PROPERTIES_FILE_NAME)) {
			prop.load(input);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// Null when the key is absent, and every derived URL then starts with the text "null".
		return prop.getProperty("JANUS_URL");
	}
}

package com.garreno.internal;

public class ConstantProperties {

	//AUTHENTICATION
	public static final String AUTH_URL = "https://10.20.0.12:31217/auth_route_janus/oauth2/authorize";
	public static final String AUTH_CLIENT_ID = "<CLIENT_ID>";
	public static final String AUTH_RESPONSE_TYPE = "code";
	public static final String AUTH_PROVISION_KEY = "<PROVISION_KEY>";
	public static final String AUTH_USER_ID = "odp_janus";

	//TOKEN
	public static final String TOKEN_GRANT_TYPE = "authorization_code";
	public static final String TOKEN_CLIENT_ID = "<CLIENT_ID>";
	public static final String TOKEN_CLIENT_SECRET = "<CLIENT_SECRET>";
	public static final String TOKEN_REDIRECT_URI = "https://10.20.0.12:31217";
	public static final String TOKEN_URL = "https://10.20.0.12:31217/auth_route_janus/oauth2/token";

	//URL
	public static final String CLIENT_URL = "https://10.20.0.12:31217/auth_route_janus";
	public static final String MASTER_URL = "http://10.20.0.12:30292/odppjanus-001";

	//ENVIRONMENT
	public static final String ODP_ENV = "client";
}

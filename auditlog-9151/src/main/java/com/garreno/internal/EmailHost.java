/*
 * Groups a host, an id and a password passed together to the constructor and read back through
 * getters.
 */
package com.garreno.internal;

public class EmailHost {

	String host;
	String id;
	String pwd;
	
	public EmailHost(String host, String id, String pwd){
		this.host = host;
		this.id = id;
		this.pwd = pwd;
	}

	public String getHost() {
		return host;
	}

	public String getId() {
		return id;
	}

	public String getPwd() {
		return pwd;
	}
}

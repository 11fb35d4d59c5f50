/*
 * Holds a mail host name, an account id and a password, set by the constructor and read through
 * getters.
 */
package main.auditlog_9151;

public class EmailHost 
{
	String host;
	String id;
	String pwd;

	public EmailHost(String host, String id, String pwd) 
	{
		this.host = host;
		this.id = id;
		this.pwd = pwd;
	}
	
	public String getHost() { return this.host; }
	
	public String getId() { return this.id; }
	
	public String getPwd() { return this.pwd; }
}

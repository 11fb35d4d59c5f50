/*
 * Hands out a connection from the log database pool through the LogDBConnectionFactory singleton.
 */
package com.garreno.internal;

import com.garreno.internal.exception.NullValueFound;

import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogDBUtil {
	static CommonLib commlib = new CommonLib();
	static NullValueFound nve = new NullValueFound();

	private static Logger fileLogger = LoggerFactory.getLogger("timeBased");
	private static Logger jdbcLogger = LoggerFactory.getLogger("LogDBUtil");

	public static Connection getMetaDBConnection(String service_id,String task_id) throws Exception {
		LogDBConnectionFactory dbConnectionFac = LogDBConnectionFactory.getInstance();

		Connection connection = null;
		try {
			connection = dbConnectionFac.getDBConnection();
			// If this check throws NullValueFound, the error is logged and the connection is still
			// returned as obtained; a RuntimeException from getDBConnection is not caught and
			// reaches the caller.
			nve.myConnTest(connection);
		} catch (NullValueFound e) {
			fileLogger.error("Metadb connection not found!! Check the Metadb config/logadb.properties,"
			+e.getLocalizedMessage());
		}
		return connection;
	}
}

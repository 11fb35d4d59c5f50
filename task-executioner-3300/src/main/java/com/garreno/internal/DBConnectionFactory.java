/*
 * Builds one Tomcat JDBC connection pool for the metadata database when the class is first used,
 * configured from metadatabase.properties. Callers reach the pool through
 * getInstance().getDBConnection(). The static helpers close, commit or roll back a connection,
 * discarding any SQLException. The remaining helpers build a parameterised UPDATE statement and
 * turn property strings into typed values with defaults.
 */
package com.garreno.internal;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.apache.tomcat.jdbc.pool.PoolProperties;

public class DBConnectionFactory {
	/**
	 * The path is resolved one directory above the working directory and is fixed when the class
	 * loads.
	 */
	public static final String DB_PROPERTIES_FILE_NAME = System.getProperty("user.dir")
			+ "/../config/metadatabase.properties";

	/**
	 * Static initialisers run in textual order, so this null assignment must stay above _instance.
	 * If it came later, it would wipe the pool the constructor has just created.
	 */
	private static DataSource datasource = null;
	private static final DBConnectionFactory _instance = new DBConnectionFactory();

	private DBConnectionFactory() {
		try {
			// This runs during class initialisation, so the RuntimeException below surfaces as
			// ExceptionInInitializerError on first use of the class.
			PoolProperties poolProperties = getPoolProperties();
			if (poolProperties != null) {
				datasource = new DataSource();
				datasource.setPoolProperties(poolProperties);
			}
		} catch (Exception e) {
			throw new RuntimeException(e.getLocalizedMessage(), e);
		}
	}

	public static DBConnectionFactory getInstance() {
		return _instance;
	}

	public Connection getDBConnection() {

		if (datasource != null) {
			try {
				return datasource.getConnection();
			} catch (SQLException e) {

				// The captured stack trace goes nowhere. A failed borrow falls through to the same
				// RuntimeException as a missing pool.
				StringWriter error = new StringWriter();
				e.printStackTrace(new PrintWriter(error));
			}
		}

		throw new RuntimeException("No Datasource Initialize to create Database Connection");
	}

	/**
	 * Each property reopens the file. A missing file or an absent key reaches the converters as "
	 * " or null, which both give the default shown. For example, an absent maxActive becomes 30.
	 * String settings such as url are passed on as is.
	 */
	public static PoolProperties getPoolProperties() throws Exception {
		CommonLib p = new CommonLib();
		File file = new File(DB_PROPERTIES_FILE_NAME);

		// Load DB Properties File and check it for null or invalid value
		PoolProperties poolProperties = new PoolProperties();
		poolProperties.setUrl(p.getMDBProperty("url", file));
		poolProperties.setDriverClassName(p.getMDBProperty("driverClassName", file));
		poolProperties.setUsername(p.getMDBProperty("username", file));
		poolProperties.setPassword(p.getMDBProperty("password", file));
		poolProperties.setJmxEnabled(convertToBoolean(p.getMDBProperty("jmxEnabled", file), false));
		poolProperties.setTestWhileIdle(convertToBoolean(p.getMDBProperty("testWhileIdle", file), true));
		poolProperties.setTestOnBorrow(convertToBoolean(p.getMDBProperty("testOnBorrow", file), true));
		poolProperties.setValidationQuery(p.getMDBProperty("validationQuery", file));
		poolProperties.setTestOnReturn(convertToBoolean(p.getMDBProperty("testOnReturn", file), true));
		poolProperties.setValidationInterval(convertToInt(p.getMDBProperty("validationInterval", file), 30));
		poolProperties.setTimeBetweenEvictionRunsMillis(
				convertToInt(p.getMDBProperty("timeBetweenEvictionRunsMillis", file), 600000));
		poolProperties.setMaxActive(convertToInt(p.getMDBProperty("maxActive", file), 30));
		poolProperties.setInitialSize(convertToInt(p.getMDBProperty("initialSize", file), 5));
		poolProperties.setMaxWait(convertToInt(p.getMDBProperty("maxWait", file), 5000));
		poolProperties.setRemoveAbandonedTimeout(convertToInt(p.getMDBProperty("removeAbandonedTimeout", file), 60));
		poolProperties.setMinEvictableIdleTimeMillis(
				convertToInt(p.getMDBProperty("minEvictableIdleTimeMillis", file), 60000));
		poolProperties.setMinIdle(convertToInt(p.getMDBProperty("minIdle", file), 5));
		poolProperties.setMaxIdle(convertToInt(p.getMDBProperty("maxIdle", file), 10));
		poolProperties.setLogAbandoned(convertToBoolean(p.getMDBProperty("logAbandoned", file), true));
		poolProperties.setRemoveAbandoned(convertToBoolean(p.getMDBProperty("removeAbandoned", file), true));
		poolProperties.setJdbcInterceptors(p.getMDBProperty("jdbcInterceptors", file));

		return poolProperties;
	}

	/**
	 * Called from CommonLib's finally block, where the connection may already be closed or null.
	 */
	public static void closeConnection(Connection con) {
		try {
			if (con != null) {
				con.close();
			}
		} catch (SQLException e) {
		}
	}

	public void commitTran(Connection con) {
		try {
			if (con != null) {
				con.commit();
			}
		} catch (SQLException e) {
		}
	}

	public void rollbackTran(Connection con) {
		try {
			if (con != null) {
				con.rollback();
			}
		} catch (SQLException e) {
		}
	}

	/**
	 * Example: keys a and b, a where clause of "WHERE id = ?" and table t give "UPDATE t SET a = ?
	 * ,b = ? WHERE id = ?". The where clause must include its own keyword. Bind values must follow
	 * the map's insertion order.
	 */
	public String getUpdateSQL(LinkedHashMap<String, Object> ht, String where, String tableName) {
		StringBuilder sql = new StringBuilder(String.format("UPDATE %s SET ", tableName));
		Iterator<String> iter = ht.keySet().iterator();

		while (iter.hasNext()) {
			sql.append(iter.next());
			sql.append(" = ? ");
			if (iter.hasNext()) {
				sql.append(",");
			}
		}
		sql.append(where);
		return sql.toString();
	}

	public static int convertToInt(String value, int defaultValue) {
		int intValue = defaultValue;
		// Blank or null input keeps the default. Non-numeric text such as "5s" throws a
		// RuntimeException instead of falling back.
		if (value != null && !value.trim().isEmpty()) {
			try {
				intValue = Integer.parseInt(value.trim());
			} catch (NumberFormatException e) {

				throw new RuntimeException(e.getLocalizedMessage(), e);
			}
		}
		return intValue;
	}

	public static boolean convertToBoolean(String value, boolean defaultValue) {
		boolean boolValue = defaultValue;
		if (value != null && !value.trim().isEmpty()) {
			try {
				// parseBoolean never throws. Only "true", ignoring case, gives true, so "yes"
				// yields false rather than the default.
				boolValue = Boolean.parseBoolean(value.trim());
			} catch (NumberFormatException e) {

				throw new RuntimeException(e.getLocalizedMessage(), e);
			}
		}
		return boolValue;
	}
}

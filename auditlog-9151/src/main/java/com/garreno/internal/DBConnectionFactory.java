/*
 * Holds one Tomcat JDBC pool, built from metadatabase.properties when the class initializes, and
 * hands out its connections. It also offers helpers: close, commit and rollback that accept null
 * and ignore SQLException; an UPDATE statement builder with placeholders; and string-to-int and
 * string-to-boolean parsing with defaults.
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

	public static final String DB_PROPERTIES_FILE_NAME = System.getProperty("user.dir") + "/config/metadatabase.properties";

	/**
	 * This line must stay above _instance. Static initializers run in textual order, so if it came
	 * after, its null would overwrite the pool the constructor just set.
	 */
	private static DataSource datasource = null;
	/**
	 * Created during class initialization. If the constructor throws, the class fails to
	 * initialize and every later use of it fails too.
	 */
	private static final DBConnectionFactory _instance = new DBConnectionFactory();

	private DBConnectionFactory() {
		try {
			PoolProperties poolProperties = getPoolProperties();
			if (poolProperties != null) {
				// Create DataSource using properties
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

	/**
	 * A failed getConnection ends in the same RuntimeException as a pool that was never built.
	 */
	public Connection getDBConnection() {

		if (datasource != null) {
			try {
				return datasource.getConnection();
			} catch (SQLException e) {
				StringWriter error = new StringWriter();
				e.printStackTrace(new PrintWriter(error));
			}
		}

		throw new RuntimeException("No Datasource Initialize to create Database Connection");
	}

	/**
	 * Each setting calls getMDBProperty, so the file is read once per key. A key that is missing,
	 * or the one-space value returned when the file cannot be read, trims to empty, and the
	 * default applies. For example, no maxActive gives 30 and " 40 " gives 40, while "abc" throws
	 * a RuntimeException.
	 */
	public static PoolProperties getPoolProperties() throws Exception {
		CommonLib p = new CommonLib();
		File file = new File(DB_PROPERTIES_FILE_NAME);

		// Set properties into Pool properties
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
		poolProperties.setTimeBetweenEvictionRunsMillis(convertToInt(p.getMDBProperty("timeBetweenEvictionRunsMillis", file), 600000));
		poolProperties.setMaxActive(convertToInt(p.getMDBProperty("maxActive", file), 30));
		poolProperties.setInitialSize(convertToInt(p.getMDBProperty("initialSize", file), 5));
		poolProperties.setMaxWait(convertToInt(p.getMDBProperty("maxWait", file), 5000));
		poolProperties.setRemoveAbandonedTimeout(convertToInt(p.getMDBProperty("removeAbandonedTimeout", file), 60));
		poolProperties.setMinEvictableIdleTimeMillis(convertToInt(p.getMDBProperty("minEvictableIdleTimeMillis", file), 60000));
		poolProperties.setMinIdle(convertToInt(p.getMDBProperty("minIdle", file), 5));
		poolProperties.setMaxIdle(convertToInt(p.getMDBProperty("maxIdle", file), 10));
		poolProperties.setLogAbandoned(convertToBoolean(p.getMDBProperty("logAbandoned", file), true));
		poolProperties.setRemoveAbandoned(convertToBoolean(p.getMDBProperty("removeAbandoned", file), true));
		poolProperties.setJdbcInterceptors(p.getMDBProperty("jdbcInterceptors", file));
		return poolProperties;

	}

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
	 * Values must be bound in key order, which LinkedHashMap keeps as insertion order. where is
	 * appended as is: keys a, b with "WHERE id = ?" give "UPDATE t SET a = ? ,b = ? WHERE id = ?".
	 * An empty map gives "UPDATE t SET " followed directly by where.
	 */
	public String getUpdateSQL(LinkedHashMap<String, Object> ht, String where, String tableName) {
		StringBuilder sql = new StringBuilder(String.format("UPDATE %s SET ", tableName));

		for (Iterator<String> iter = ht.keySet().iterator(); iter.hasNext();) {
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
		if (value != null && !value.trim().isEmpty()) {
			try {
				intValue = Integer.parseInt(value.trim());

			} catch (NumberFormatException e) {
				throw new RuntimeException(e.getLocalizedMessage(), e);
			}
		}
		return intValue;
	}

	/**
	 * parseBoolean never throws. Any text other than "true", ignoring case, gives false, so "yes"
	 * becomes false.
	 */
	public static boolean convertToBoolean(String value, boolean defaultValue) {
		boolean boolValue = defaultValue;
		if (value != null && !value.trim().isEmpty()) {
			try {
				boolValue = Boolean.parseBoolean(value.trim());

			} catch (NumberFormatException e) {
				throw new RuntimeException(e.getLocalizedMessage(), e);
			}
		}
		return boolValue;
	}

}

/*
 * Holds one Tomcat JDBC connection pool for the log database, built when the class loads from
 * settings in config/logdatabase.properties under the working directory. getInstance returns the
 * single factory, whose getDBConnection borrows pooled connections; other helpers close one
 * connection or the whole pool, and commit or roll back with SQL errors dropped. It also builds
 * parameterized INSERT and UPDATE statements from the keys of a LinkedHashMap and parses pool
 * settings with fall-back defaults.
 */
package com.garreno.internal;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.apache.tomcat.jdbc.pool.PoolProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogDBConnectionFactory {

	private static Logger fileLogger = LoggerFactory.getLogger("timeBased");
	private static Logger jdbcLogger = LoggerFactory.getLogger("LogDBConnectionFactory");
	
	public static final String DB_PROPERTIES_FILE_NAME = System.getProperty("user.dir") + 
			 "/config/logdatabase.properties";
	/**
	 * Must stay declared before _instance: static initializers run in order, so this null is
	 * assigned before the constructor stores the pool, whereas declared after it would wipe the
	 * pool out.
	 */
	private static DataSource datasource = null;
	private static final LogDBConnectionFactory _instance = new LogDBConnectionFactory();
	
	private LogDBConnectionFactory(){
		
		try {
			
			PoolProperties poolProperties = getPoolProperties();			
			if (poolProperties != null) {
				datasource = new DataSource();
				datasource.setPoolProperties(poolProperties);
			}
		} catch (Exception e) {			
			// Any failure while reading settings is rethrown unchecked from static initialization,
			// which leaves the class unusable.
			throw new RuntimeException(e.getLocalizedMessage(), e);
		}
	}
	
	public static LogDBConnectionFactory getInstance() {
		return _instance;
	}

	/**
	 * A failed borrow is thrown with its SQLException as the cause; without a pool the error is
	 * "No Datasource".
	 */
	public Connection getDBConnection() {
		if (datasource != null) {
			try {
				return datasource.getConnection();
			} catch (SQLException e) {				
				throw new RuntimeException(e.getLocalizedMessage(), e);
			}
		}
		throw new RuntimeException(
				"No Datasource Initialize to create Database Connection");		
	}
	
	/**
	 * Each numeric or boolean setting falls back to its default when absent or unparsable, while
	 * url, driver, user, password, validation query and interceptors are passed on as read.
	 */
	public static PoolProperties getPoolProperties() throws Exception {
		
		CommonLib commonLib = new CommonLib();
		File file = new File(DB_PROPERTIES_FILE_NAME);
		System.out.println("Working Directory = " + System.getProperty("user.dir"));
		PoolProperties poolProperties;
		poolProperties = new PoolProperties();
		poolProperties.setUrl(commonLib.getMDBProperty("url", file));
		System.out.println("URL from file" + commonLib.getMDBProperty("url", file));
		poolProperties.setDriverClassName(commonLib.getMDBProperty("driverClassName", file));
		poolProperties.setUsername(commonLib.getMDBProperty("username", file));
		poolProperties.setPassword(commonLib.getMDBProperty("password", file));
		poolProperties.setJmxEnabled(convertToBoolean(commonLib.getMDBProperty("jmxEnabled", file),false));
		poolProperties.setTestWhileIdle(convertToBoolean(commonLib.getMDBProperty("testWhileIdle", file),true));
		poolProperties.setTestOnBorrow(convertToBoolean(commonLib.getMDBProperty("testOnBorrow", file),true));
		poolProperties.setValidationQuery(commonLib.getMDBProperty("validationQuery", file));
		poolProperties.setTestOnReturn(convertToBoolean(commonLib.getMDBProperty("testOnReturn", file),true));
		poolProperties.setValidationInterval(convertToInt(commonLib.getMDBProperty("validationInterval", file),30));
		poolProperties.setTimeBetweenEvictionRunsMillis(convertToInt(commonLib.getMDBProperty("timeBetweenEvictionRunsMillis", file),600000));
		poolProperties.setMaxActive(convertToInt(commonLib.getMDBProperty("maxActive", file),30));
		poolProperties.setInitialSize(convertToInt(commonLib.getMDBProperty("initialSize", file),5));
		poolProperties.setMaxWait(convertToInt(commonLib.getMDBProperty("maxWait", file),5000));
		poolProperties.setRemoveAbandonedTimeout(convertToInt(commonLib.getMDBProperty("removeAbandonedTimeout", file),60));
		poolProperties.setMinEvictableIdleTimeMillis(convertToInt(commonLib.getMDBProperty("minEvictableIdleTimeMillis", file),60000));
		poolProperties.setMinIdle(convertToInt(commonLib.getMDBProperty("minIdle", file),5));
		poolProperties.setMaxIdle(convertToInt(commonLib.getMDBProperty("maxIdle", file),10));
		poolProperties.setLogAbandoned(convertToBoolean(commonLib.getMDBProperty("logAbandoned", file),true));
		poolProperties.setRemoveAbandoned(convertToBoolean(commonLib.getMDBProperty("removeAbandoned", file),true));
		System.out.println(commonLib.getMDBProperty("jdbcInterceptors", file));
		poolProperties.setJdbcInterceptors(commonLib.getMDBProperty("jdbcInterceptors", file));
		return poolProperties;
	}
	
	/**
	 * An SQLException on close is dropped and a null connection is ignored, so the caller never
	 * learns of a failed close.
	 */
	public static void closeConnection(Connection con) {
		try {
			if (con != null)
				con.close();
		} catch (SQLException e) {			
		}
	}
	
	/**
	 * Closes the whole shared pool, not a single connection; the datasource field stays set
	 * afterwards.
	 */
	public static void closeConnection() {
		if (datasource != null)
			datasource.close();
	}
	
	/**
	 * Errors from commit are dropped, so the caller cannot tell whether the transaction was
	 * committed.
	 */
	public void commitTran(Connection con){
		try {
			if (con != null)
				con.commit();
		} catch (SQLException e) {			
		}
	}
	
	/**
	 * Errors from rollback are dropped in the same way as for commit.
	 */
	public void rollbackTran(Connection con){
		try {
			if (con != null)
				con.rollback();
		} catch (SQLException e) {			
		}
	}
	
	/**
	 * Example: keys a, b and table T give INSERT INTO T (a,b) VALUES (?,?). Only keys are read,
	 * and the LinkedHashMap's order is the order in which values must be bound.
	 */
	public String getInsertSQL(LinkedHashMap<String, Object> ht,
			String tableName) {
		StringBuilder sql = new StringBuilder(String.format("INSERT INTO %s (",
				tableName));
		StringBuilder placeholders = new StringBuilder();

		Iterator<String> iter = ht.keySet().iterator();
		while (iter.hasNext()) {
			sql.append(iter.next());
			placeholders.append("?");
			if (iter.hasNext()) {
				sql.append(",");
				placeholders.append(",");
			}
		}

		sql.append(") VALUES (").append(placeholders).append(")");
		return sql.toString();
	}

	/**
	 * Example: keys a, b, table T and where WHERE id = ? give UPDATE T SET a = ? ,b = ? WHERE id =
	 * ?; where is appended unchanged, so its placeholders are bound after the SET ones.
	 */
	public String getUpdateSQL(LinkedHashMap<String, Object> ht,
			String where, String tableName) {
		StringBuilder sql = new StringBuilder(String.format("UPDATE %s SET ",
				tableName));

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
	
	public static int convertToInt (String value, int defaultValue) {
		int intValue = defaultValue;
		// Null or blank input, or text parseInt rejects, keeps the default; for example 40 gives
		// 40 while abc gives the default.
		if (value != null && !value.trim().isEmpty()) {
			try {
			  intValue = Integer.parseInt(value);			  
			} catch (NumberFormatException e) {}
		}
		return intValue;
	}
	
	public static boolean convertToBoolean (String value, boolean defaultValue) {
		boolean boolValue = defaultValue;
		if (value != null && !value.trim().isEmpty()) {
			try {
			  // parseBoolean does not throw: true in any letter case gives true, and any other
			  // non-blank text such as yes gives false rather than the default.
			  boolValue = Boolean.parseBoolean(value);			  
			} catch (NumberFormatException e) {}
		}
		return boolValue;
	}
	
}

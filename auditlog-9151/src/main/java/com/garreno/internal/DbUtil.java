/*
 * Runs parameterised SQL on a connection requested from the DBConnectionFactory singleton on each
 * call and closed in a finally block. Parameters arrive as a map from 1-based placeholder index to
 * value and are bound with setObject before execution. Updates commit through the factory and
 * return the affected-row count, queries turn each row into a column-name map, and the
 * generated-keys variant collects the keys an insert produced. The Logger overloads write
 * comma-separated start, success and failure records to a JDBC logger, while the LogBack ones log
 * the query text. SQLExceptions are logged and not thrown, so callers get -99 or a possibly empty
 * list.
 */
package com.garreno.internal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;

public class DbUtil {

	/**
	 * Binds params, runs executeUpdate and commits through the factory, returning the affected-row
	 * count. The start record is written before any database work, and the success record after
	 * the update but before the commit.
	 */
	public static int execUpdateSQL(Logger jdbcLogger, Logger fileLogger, int taskId, int attemptNo, int stepNo, String logMsg, String insertQuery, LinkedHashMap<Integer, Object> params) {
		// With taskId 7, attemptNo 2, stepNo 3 and logMsg "load" this writes "7,2,3, load,,0,0,0".
		// The success record ends in ",,1,0,0" instead, and a failure inserts " has exception"
		// plus the message before its own fixed tail.
		jdbcLogger.info(taskId + "," + attemptNo + "," + stepNo + ", " + logMsg + ",,0,0,0");
		DBConnectionFactory dbConnectionFactory=DBConnectionFactory.getInstance();
		Connection conn=dbConnectionFactory.getDBConnection();
		// Stays -99 when an SQLException is thrown before executeUpdate returns; a real count is
		// never negative, so callers can tell the two apart.
		int status = -99;
		PreparedStatement preparedStatement = null;
		try {
			preparedStatement = conn.prepareStatement(insertQuery);
			// Keys are 1-based placeholder indexes, so {1="a", 2=5} fills the first ? with "a" and
			// the second with 5. Because binding is by index, map order does not matter, and null
			// params suits SQL with no placeholders.
			if (params != null){
				for ( Entry<Integer, Object> entry : params.entrySet()) {
					Integer key = entry.getKey();
					Object value = entry.getValue();
					preparedStatement.setObject(key, value);
				}
				status = preparedStatement.executeUpdate();
			}else{
				status = preparedStatement.executeUpdate();
			}
			jdbcLogger.info(taskId + "," + attemptNo + "," + stepNo + ", " + logMsg + ",,1,0,0");	
			// Reached only when prepare, bind and execute all succeed; on an SQLException control
			// jumps to the catch and commitTran is skipped.
			dbConnectionFactory.commitTran(conn);
			
		} catch (SQLException e) {
			jdbcLogger.error(taskId + "," + attemptNo + "," + stepNo + ", " 
					+ logMsg + " has exception "+ e.getMessage() +",0,53520,1");
			fileLogger.error(e.getMessage());
		}finally{
			DBConnectionFactory.closeConnection(conn);
			try {
				if(preparedStatement != null)
					preparedStatement.close();
			} catch (SQLException e) {
				jdbcLogger.error(taskId + "," + attemptNo + "," + stepNo + ", " 
						+ logMsg + " has exception "+ e.getMessage() +",0,53520,1");
				fileLogger.error(e.getMessage());
			}
		}
		
		return status;
	}
	
	/**
	 * Returns one map per row in result-set order. The list is empty when no rows match or the
	 * query fails, and it keeps the rows already read when reading fails part-way.
	 */
	public static List<Map<String, Object>> getQueryResult(Logger jdbcLogger, Logger fileLogger, int taskId, int attemptNo, int stepNo, String logMsg, String query, LinkedHashMap<Integer, Object> params) {
		jdbcLogger.info(taskId + "," + attemptNo + "," + stepNo + ", " + logMsg + ",,0,0,0");
		DBConnectionFactory dbConnectionFactory=DBConnectionFactory.getInstance();
		Connection conn=dbConnectionFactory.getDBConnection();
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		ResultSetMetaData metaData = null;
		Map<String, Object> row = null;
		List<Map<String, Object>> resultList = new ArrayList<>();
		try {
			preparedStatement = conn.prepareStatement(query);
			if (params != null){
				for ( Entry<Integer, Object> entry : params.entrySet()) {
					Integer key = entry.getKey();
					Object value = entry.getValue();
					preparedStatement.setObject(key, value);
				}
				resultSet = preparedStatement.executeQuery();
			}else{
				resultSet = preparedStatement.executeQuery();
			}
			metaData = resultSet.getMetaData();
			// The if reads the first row and the do-while keeps going until next() returns false,
			// so an empty result leaves the list empty.
			if(resultSet.next()){
				do {
					row = new HashMap<>(); 
					// Each row becomes a HashMap keyed by getColumnName, so a row id=4, name="x"
					// gives {id=4, name=x} with no column order kept. Two columns reporting the
					// same name leave only the later value.
					for (int j = 1; j <= metaData.getColumnCount(); j++) {
						row.put(metaData.getColumnName(j), resultSet.getObject(j));
					}
					resultList.add(row);
				} while (resultSet.next());
			}
			jdbcLogger.info(taskId + "," + attemptNo + "," + stepNo + ", " + logMsg + ",,1,0,0");
		}catch(SQLException e) {
			jdbcLogger.error(taskId + "," + attemptNo + "," + stepNo + ", " 
					+ logMsg + " has exception "+ e.getMessage() +",0,53520,1");
			fileLogger.error(e.getMessage());
		}finally{
			DBConnectionFactory.closeConnection(conn);
			try {
				if(preparedStatement != null)
					preparedStatement.close();
			} catch (SQLException e) {
				jdbcLogger.error(taskId + "," + attemptNo + "," + stepNo + ", " 
						+ logMsg + " has exception "+ e.getMessage() +",0,53520,1");
				fileLogger.error(e.getMessage());
			}
			try {
				if(resultSet != null)
					resultSet.close();
			} catch (SQLException e) {
				jdbcLogger.error(taskId + "," + attemptNo + "," + stepNo + ", " 
						+ "SQL Exception found with message " + e.getMessage() +",0,53520,1");
				fileLogger.error(e.getMessage());
			}
		}
		return resultList;
	}
	
	/**
	 * Executes an insert-style statement asking the driver for generated keys and returns a
	 * one-element list holding the set of keys, each read with getInt from the first column. An
	 * SQLException before that set is added leaves the list empty.
	 */
	public static List<Set<Object>> getQueryResultGeneratedKeys(Logger jdbcLogger, Logger fileLogger, int taskId, int attemptNo, int stepNo, String logMsg, String query, LinkedHashMap<Integer, Object> params) {
		jdbcLogger.info(taskId + "," + attemptNo + "," + stepNo + ", " + logMsg + ",,0,0,0");
		DBConnectionFactory dbConnectionFactory=DBConnectionFactory.getInstance();
		Connection conn=dbConnectionFactory.getDBConnection();
		PreparedStatement preparedStatement = null;
		Integer updateCount = null;
		ResultSet generatedKeys = null;
		// A HashSet drops duplicates and keeps no order: keys 10, 11 and 12 from a three-row
		// insert come back as a set in unspecified order.
		Set<Object> keys = new HashSet<>();
		List<Set<Object>> resultList = new ArrayList<>();
		try {
			preparedStatement = conn.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
			if (params != null){
				for ( Entry<Integer, Object> entry : params.entrySet()) {
					Integer key = entry.getKey();
					Object value = entry.getValue();
					preparedStatement.setObject(key, value);
				}
				updateCount = preparedStatement.executeUpdate();
			}else{
				updateCount = preparedStatement.executeUpdate();
			}

			generatedKeys = preparedStatement.getGeneratedKeys();
			if(!generatedKeys.next()){// No generated keys returned by the driver; fall back to MySQL's LAST_INSERT_ID()
                // The fallback query runs on the same conn because the last-insert id it reads is
                // tracked per connection; at most one key comes from this path.
                Statement statement = conn.createStatement();
                ResultSet result = statement.executeQuery("SELECT LAST_INSERT_ID()");
                if(result.next()){
                	keys.add(result.getInt(1));
                }
			}else{
				do {
					keys.add(generatedKeys.getInt(1));
				} while(generatedKeys.next());
			}
			resultList.add(keys);
			jdbcLogger.info(taskId + "," + attemptNo + "," + stepNo + ", " + logMsg + ",,1,0,0");
		}catch(SQLException e) {
			jdbcLogger.error(taskId + "," + attemptNo + "," + stepNo + ", " 
					+ logMsg + " has exception "+ e.getMessage() +",0,53520,1");
			fileLogger.error(e.getMessage());
		}finally{
			DBConnectionFactory.closeConnection(conn);
			if(preparedStatement != null)
			{
				try{
					preparedStatement.close();
				}catch(SQLException e){
					fileLogger.info(e.getLocalizedMessage());	
				}
			}
			if(generatedKeys != null){
				try{
					generatedKeys.close();
				}catch(SQLException e){
					fileLogger.info(e.getLocalizedMessage());
				}	
			}
		}
		return resultList;
	}

	/**
	 * Same binding and row-to-map reading as the Logger overload, but it logs the query text at
	 * start and on success, and only the exception message on failure.
	 */
	public static List<Map<String, Object>> getQueryResult(LogBack log, String query, LinkedHashMap<Integer, Object> params) {
		log.info("Attemping to execute -> " + query);
		DBConnectionFactory dbConnectionFactory = DBConnectionFactory.getInstance();
		Connection conn = dbConnectionFactory.getDBConnection();
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		ResultSetMetaData metaData = null;
		Map<String, Object> row = null;
		List<Map<String, Object>> resultList = new ArrayList<>();
		try {
			preparedStatement = conn.prepareStatement(query);
			if (params != null){
				for ( Entry<Integer, Object> entry : params.entrySet()) {
					Integer key = entry.getKey();
					Object value = entry.getValue();
					preparedStatement.setObject(key, value);
				}
				resultSet = preparedStatement.executeQuery();
			}else{
				resultSet = preparedStatement.executeQuery();
			}
			metaData = resultSet.getMetaData();
			if(resultSet.next()){
				do {
					row = new HashMap<>(); 
					for (int j = 1; j <= metaData.getColumnCount(); j++) {
						row.put(metaData.getColumnName(j), resultSet.getObject(j));
					}
					resultList.add(row);
				} while (resultSet.next());
			}
			log.info("Successfully executed query -> " + query);
		} catch(SQLException e) {
			log.error("SQL Exception " + e.getMessage());
		} finally	{
			DBConnectionFactory.closeConnection(conn);
			try	{
				if(preparedStatement != null){
					preparedStatement.close();
				}
			} catch (SQLException e) {
				log.error("PreparedStatement -> " + e.getMessage());
			}
			try	{
				if(resultSet != null){
					resultSet.close();
				}
			} catch (SQLException e) {
				log.error("ResultSet -> " + e.getMessage());
			}
		}
		return resultList;
	}
	
	/**
	 * Same bind, execute and commit steps as the Logger overload. It returns -99 when an
	 * SQLException stops the update, and logs success only after commitTran.
	 */
	public static int execUpdateSQL(LogBack logger, String updateQuery, LinkedHashMap<Integer, Object> params) {
		logger.info("Attempting to execute update query -> " + updateQuery);
		DBConnectionFactory dbConnectionFactory = DBConnectionFactory.getInstance();
		Connection conn = dbConnectionFactory.getDBConnection();
		int status = -99;
		PreparedStatement preparedStatement = null;
		try {
			preparedStatement = conn.prepareStatement(updateQuery);
			if (params != null){
				for ( Entry<Integer, Object> entry : params.entrySet()) {
					Integer key = entry.getKey();
					Object value = entry.getValue();
					preparedStatement.setObject(key, value);
				}
				status = preparedStatement.executeUpdate();
			}else{
				status = preparedStatement.executeUpdate();
			}
			dbConnectionFactory.commitTran(conn);
			logger.info("Successful update query -> " + updateQuery);
		} catch (SQLException e) {
			logger.error("SQL Exception " + e.getMessage());
		} finally {
			DBConnectionFactory.closeConnection(conn);
			try {
				if(preparedStatement != null){
					preparedStatement.close();
				}
			} catch (SQLException e) {
				logger.error("Exception -> " + e.getMessage());
			}
		}
		return status;
	}
	/**
	* @param query: SQL query to be passed as a string. 
	* @return results: List of java map objects such that the map has a [Key, Value] = [Column Name, Column Value].
	*/
	public static List<Map<String, Object>> querySQL(LogBack logger, String query) {
		List<Map<String, Object>> results = new ArrayList<>();
		try{
			// Null params means the query must have no placeholders. getQueryResult already
			// catches SQLException, so this catch only sees unchecked exceptions, and results
			// stays the empty list it started as.
			results = getQueryResult(logger, query, null);
		}catch(Exception e){
			logger.error("Unable to query to SQL table");
			logger.stackTrace(e);
		}
		return results;
	}
}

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
import java.util.Set;

import org.slf4j.Logger;

public class DbUtil {

	/**
	 * Generic method to execute SQL Query, which will support SQL DML statements
	 * and DDL statement
	 * 
	 * @param jdbcLogger            Jdbc logger
	 * @param fileLogger            File logger
	 * @param taskId
	 * @param attemptNo
	 * @param stepNo
	 * @param logMsg                calling method log message
	 * @param insertQuery           SQL statement
	 * @param params                parameter bind values for the sql statement
	 * @return update count, or -99 on failure
	 */
	public static int execUpdateSQL(Logger jdbcLogger, Logger fileLogger, int taskId, int attemptNo, int stepNo,
			String logMsg, String insertQuery, LinkedHashMap<Integer, Object> params) {
		// Logged before any work so a start record exists even when the connection or statement
		// fails; the trailing fields mirror the success and error records.
		jdbcLogger.info(taskId + "," + attemptNo + "," + stepNo + ", " + logMsg + ",,0,0,0");
		Connection conn = null;
		DBConnectionFactory dbConnectionFactory = null;
		try {
			dbConnectionFactory = DBConnectionFactory.getInstance();
			conn = dbConnectionFactory.getDBConnection();
			System.out.println(conn+" conn ");
		} catch (Exception e) {
			System.out.println("conn");
			System.out.println(e.getMessage());
		}
		

		// Stays -99 when preparation or execution throws, so callers can tell failure apart from a
		// real update count of zero.
		int status = -99;
		PreparedStatement preparedStatement = null;
		try {
			// If connection setup failed above, conn is null here and this throws a
			// NullPointerException, which the SQLException handler below does not catch.
			preparedStatement = conn.prepareStatement(insertQuery);

			// Keys of params are 1-based JDBC parameter positions; a LinkedHashMap keeps them in
			// insertion order, though setObject binds by position regardless.
			if (params != null) {
				for (Map.Entry<Integer, Object> entry : params.entrySet()) {
					Integer key = entry.getKey();
					Object value = entry.getValue();
					preparedStatement.setObject(key, value);
				}

				status = preparedStatement.executeUpdate();
			} else {
				// With no params the prepared SQL runs as it is, so it must contain no placeholders.
				status = preparedStatement.executeUpdate();
				System.out.println("status "+status);
			}
			jdbcLogger.info(taskId + "," + attemptNo + "," + stepNo + ", " + logMsg + ",,1,0,0");
			// Commit happens only after a successful execute; on SQLException nothing is committed
			// here, and whatever closeConnection does with pending work decides the outcome.
			dbConnectionFactory.commitTran(conn);
		} catch (SQLException e) {
			System.out.println("catch 2 "+e.getMessage());
			jdbcLogger.error(taskId + "," + attemptNo + "," + stepNo + ", " + logMsg + " has exception "
					+ e.getMessage() + ",0,53520,1");
			fileLogger.error(e.getMessage());
		} finally {
			// The connection is closed before the statement; the statement close still runs, and
			// its failure is only logged.
			DBConnectionFactory.closeConnection(conn);
			try {
				if (preparedStatement != null)
					preparedStatement.close();
			} catch (SQLException e) {
				System.out.println("catch 3 "+e.getMessage());
				jdbcLogger.error(taskId + "," + attemptNo + "," + stepNo + ", " + logMsg + " has exception "
						+ e.getMessage() + ",0,53520,1");
				fileLogger.error(e.getMessage());
			}
		}
		return status;
	}

	/**
	 * Generic method for executing a SQL query which will support select, show,
	 * desc queries
	 * 
	 * @param jdbcLogger        Jdbc logger
	 * @param fileLogger        File logger
	 * @param taskId
	 * @param attemptNo
	 * @param stepNo
	 * @param logMsg            logMsg
	 * @param query             SQL query
	 * @param params            parameter list for the sql statement
	 * @return one map of column name to value per row
	 */
	public static List<Map<String, Object>> getQueryResult(Logger jdbcLogger, Logger fileLogger, int taskId,
			int attemptNo, int stepNo, String logMsg, String query, LinkedHashMap<Integer, Object> params) {
		// Unlike the first execUpdateSQL, connection errors here are not caught and propagate to
		// the caller.
		jdbcLogger.info(taskId + "," + attemptNo + "," + stepNo + ", " + logMsg + ",,0,0,0");
		DBConnectionFactory dbConnectionFactory = DBConnectionFactory.getInstance();
		Connection conn = dbConnectionFactory.getDBConnection();

		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		ResultSetMetaData resultSetMetadata = null;
		Map<String, Object> resultMap = null;

		List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();

		try {
			preparedStatement = conn.prepareStatement(query);

			if (params != null) {
				for (Map.Entry<Integer, Object> entry : params.entrySet()) {
					Integer key = entry.getKey();
					Object value = entry.getValue();
					preparedStatement.setObject(key, value);
				}
				resultSet = preparedStatement.executeQuery();
			} else {
				resultSet = preparedStatement.executeQuery();
			}

			// Metadata is read once; column names come from it, so duplicate names across joined
			// tables overwrite each other in the row map, last column winning.
			resultSetMetadata = resultSet.getMetaData();
			// An empty result gives an empty list, the same value returned after an SQLException,
			// so callers cannot tell the two apart.
			if (resultSet.next()) {
				do {
					// A fresh HashMap per row, so column order in each map is not preserved.
					resultMap = new HashMap<String, Object>();
					for (int j = 1; j <= resultSetMetadata.getColumnCount(); j++) {
						resultMap.put(resultSetMetadata.getColumnName(j), resultSet.getObject(j));
					}
					resultList.add(resultMap);
				} while (resultSet.next());
			}
			jdbcLogger.info(taskId + "," + attemptNo + "," + stepNo + ", " + logMsg + ",,1,0,0");
		} catch (SQLException e) {
			jdbcLogger.error(taskId + "," + attemptNo + "," + stepNo + ", " + logMsg + " has exception "
					+ e.getMessage() + ",0,53520,1");
			fileLogger.error(e.getMessage());
		} finally {
			DBConnectionFactory.closeConnection(conn);
			try {
				if (preparedStatement != null)
					preparedStatement.close();
			} catch (SQLException e) {
				jdbcLogger.error(taskId + "," + attemptNo + "," + stepNo + ", " + logMsg + " has exception "
						+ e.getMessage() + ",0,53520,1");
				fileLogger.error(e.getMessage());
			}
			try {
				if (resultSet != null)
					resultSet.close();
			} catch (SQLException e) {
				jdbcLogger.error(taskId + "," + attemptNo + "," + stepNo + ", SQL Exception found with message "
						+ e.getMessage() + ",0,53520,1");
				fileLogger.error(e.getMessage());
			}
		}
		// Never null: either rows, or an empty list after no rows or a failure.
		return resultList;
	}

	/**
	 * Getting the insert ids
	 * 
	 * @param jdbcLogger
	 * @param fileLogger
	 * @param taskId
	 * @param attemptNo
	 * @param stepNo
	 * @param logMsg
	 * @param query
	 * @param params
	 * @return a single set holding the generated keys
	 */
	public static List<Set<Object>> getQueryResultGeneratedKeys(Logger jdbcLogger, Logger fileLogger, int taskId,
			int attemptNo, int stepNo, String logMsg, String query, LinkedHashMap<Integer, Object> params) {
		jdbcLogger.info(taskId + "," + attemptNo + "," + stepNo + ", " + logMsg + ",,0,0,0");
		DBConnectionFactory dbConnectionFactory = DBConnectionFactory.getInstance();
		Connection conn = dbConnectionFactory.getDBConnection();

		PreparedStatement preparedStatement = null;
		// Holds the update count, which is not used further.
		Integer resultSet = null;
		ResultSet resultSetMetadata = null;
		Set<Object> resultMap = new HashSet<>();

		List<Set<Object>> resultList = new ArrayList<Set<Object>>();

		try {
			// Keys are requested at prepare time so getGeneratedKeys works with or without
			// parameters.
			preparedStatement = conn.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);

			if (params != null) {
				for (Map.Entry<Integer, Object> entry : params.entrySet()) {
					Integer key = entry.getKey();
					Object value = entry.getValue();
					preparedStatement.setObject(key, value);
				}
				resultSet = preparedStatement.executeUpdate();
			} else {
				resultSet = preparedStatement.executeUpdate();
			}

			resultSetMetadata = preparedStatement.getGeneratedKeys();
			// The first next() both tests for keys and positions on the first one, so the do-while
			// below must read before advancing.
			if (!resultSetMetadata.next()) {
				// driver returned no generated keys, fall back to the last insert id
				ResultSet lastInsertId = conn.createStatement().executeQuery("SELECT LAST_INSERT_ID()");
				if (lastInsertId.next()) {
					// Keys are read as int and stored in a set, so duplicate values collapse and
					// ids beyond int range do not fit.
					resultMap.add(lastInsertId.getInt(1));
				}
			} else {
				do {
					resultMap.add(resultSetMetadata.getInt(1));
				} while (resultSetMetadata.next());
			}
			// The list always holds exactly one set on success; on failure it is empty.
			resultList.add(resultMap);
			jdbcLogger.info(taskId + "," + attemptNo + "," + stepNo + ", " + logMsg + ",,1,0,0");
		} catch (SQLException e) {
			jdbcLogger.error(taskId + "," + attemptNo + "," + stepNo + ", " + logMsg + " has exception "
					+ e.getMessage() + ",0,53520,1");
			fileLogger.error(e.getMessage());
		} finally {
			DBConnectionFactory.closeConnection(conn);

			if (preparedStatement != null)
				try {
					preparedStatement.close();
				} catch (SQLException e) {
					fileLogger.info(e.getLocalizedMessage());
				}
			if (resultSetMetadata != null)
				try {
					resultSetMetadata.close();
				} catch (SQLException e) {
					fileLogger.info(e.getLocalizedMessage());
				}
		}
		return resultList;
	}

	/**
	 * Generic method for executing a SQL query which will support select, show,
	 * desc queries
	 * 
	 * @param log               logger
	 * @param query             SQL query
	 * @param params            parameter list for the sql statement
	 * @return one map of column name to value per row
	 */
	public static List<Map<String, Object>> getQueryResult(LogBack log, String query,
			LinkedHashMap<Integer, Object> params) {
		// The full query text is logged, but bound values are not.
		log.info("Attemping to execute -> " + query);
		DBConnectionFactory dbConnectionFactory = DBConnectionFactory.getInstance();
		Connection conn = dbConnectionFactory.getDBConnection();

		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		ResultSetMetaData resultSetMetadata = null;
		Map<String, Object> resultMap = null;

		List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();

		try {
			preparedStatement = conn.prepareStatement(query);

			if (params != null) {
				for (Map.Entry<Integer, Object> entry : params.entrySet()) {
					Integer key = entry.getKey();
					Object value = entry.getValue();
					preparedStatement.setObject(key, value);
				}
				resultSet = preparedStatement.executeQuery();
			} else {
				resultSet = preparedStatement.executeQuery();
			}

			resultSetMetadata = resultSet.getMetaData();
			if (resultSet.next()) {
				do {
					resultMap = new HashMap<String, Object>();
					for (int j = 1; j <= resultSetMetadata.getColumnCount(); j++) {
						resultMap.put(resultSetMetadata.getColumnName(j), resultSet.getObject(j));
					}
					resultList.add(resultMap);
				} while (resultSet.next());
			}
			log.info("Successfully executed query -> " + query);
		} catch (SQLException e) {
			log.error("SQL Exception " + e.getMessage());
		} finally {
			DBConnectionFactory.closeConnection(conn);
			try {
				if (preparedStatement != null)
					preparedStatement.close();
			} catch (SQLException e) {
				log.error("PreparedStatement -> " + e.getMessage());
			}
			try {
				if (resultSet != null)
					resultSet.close();
			} catch (SQLException e) {
				log.error("ResultSet -> " + e.getMessage());
			}
		}
		return resultList;
	}
	
	

	/**
	 * Generic method to execute SQL Query, which will support SQL DML statements
	 * and DDL statement
	 * 
	 * @param logger            logger
	 * @param updateQuery       SQL statement
	 * @param params            parameter binding values for the sql statement
	 * @return update count, or -99 on failure
	 */
	public static int execUpdateSQL(LogBack logger, String updateQuery, LinkedHashMap<Integer, Object> params) {
		logger.info("Attempting to execute update query -> " + updateQuery);
		DBConnectionFactory dbConnectionFactory = DBConnectionFactory.getInstance();
		Connection conn = dbConnectionFactory.getDBConnection();

		// -99 marks failure, distinct from any real update count.
		int status = -99;
		PreparedStatement preparedStatement = null;
		try {
			preparedStatement = conn.prepareStatement(updateQuery);

			if (params != null) {
				for (Map.Entry<Integer, Object> entry : params.entrySet()) {
					Integer key = entry.getKey(); 
					Object value = entry.getValue(); 
					preparedStatement.setObject(key, value); 
				}

				status = preparedStatement.executeUpdate();
			} else {
				status = preparedStatement.executeUpdate();
			}
			dbConnectionFactory.commitTran(conn);
			logger.info("Successful update query -> " + updateQuery);
		} catch (SQLException e) {
			logger.error("SQL Exception " + e.getMessage());
		} finally {

			DBConnectionFactory.closeConnection(conn);
			try {
				if (preparedStatement != null)
					preparedStatement.close();
			} catch (SQLException e) {
				logger.error("Exception -> " + e.getMessage());
			}
		}

		return status;
	}
	
	
	/**
	 * Runs the query with no bound parameters; any runtime exception is logged with its stack
	 * trace and an empty list is returned.
	 */
	public static List<Map<String, Object>> querySQL(LogBack logger, String query) {
		try {
			return getQueryResult(logger, query, null);
		} catch (Exception e) {
			logger.error("Unable to query to SQL table");
			logger.stackTrace(e);
		}
		return new ArrayList<>();
	}

}

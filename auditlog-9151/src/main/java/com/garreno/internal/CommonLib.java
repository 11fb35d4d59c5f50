/*
 * Reads settings from properties files and the platform row of the metadata database. Progress is
 * logged as rows of task, attempt, step, message and trailing fields through one static handler.
 * getPlatformParam chooses a connection-parameter JSON string from the row's flags and returns its
 * db_type with the JSON. The property readers load the whole file on every call. Each value they
 * read goes through nve.myTest, and any NullValueFound raised there is logged, not rethrown.
 */
package com.garreno.internal;

import com.garreno.internal.exception.NullValueFound;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class CommonLib {
	static LogHandler jdbcHandler = new LogHandler();
	static Logger logger = Logger.getLogger(CommonLib.class.getName());
	static MetaDBUtil mdu = new MetaDBUtil();
	NullValueFound nve = new NullValueFound();

	/**
	 * Returns {db_type, params JSON}. Both slots stay null when the connection, query or parse
	 * fails.
	 */
	public static String[] getPlatformParam(int task_id, int attempt_id, int step_no, int p_id) {
		logger.removeHandler(jdbcHandler);
		logger.addHandler(jdbcHandler);
		logger.setLevel(Level.INFO);
		Connection umdh = null;
		try {
			logger.info(task_id + "," + attempt_id + "," + step_no + "," + "Looking for Metadata connection,,0,0,0");
			umdh = mdu.getMetaDBConnection(task_id, attempt_id, step_no);
		} catch (Exception e1) {
			logger.severe(task_id + "," + attempt_id + "," + step_no + ",Unable to get Metadata connection,"
					+ e1.getMessage() + ",0,1000,1");
		}
		logger.info(task_id + "," + attempt_id + "," + step_no + "," + "Looking for Metadata connection,,1,0,0");
		String[] platform = new String[2];
		JSONParser jparser = new JSONParser();
		JSONObject obj = null;
		// These zero defaults select the ftp params when no row comes back, and parse(null) then
		// throws a NullPointerException, which is reported as a failure.
		int data_tech_type = 0, Batch_data_access_type = 0, realtime_data_access_flg = 0;
		String dda_service_conn_params = null;
		String ftp_service_conn_params = null;
		String query = "SELECT data_tech_type,Batch_data_access_type,realtime_data_access_flg,dda_service_conn_params,ftp_service_conn_params FROM bdi_platform WHERE platf_id ="
				+ p_id;
		String platform_param = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			logger.info(task_id + "," + attempt_id + "," + step_no
					+ ",Retriving Platform Type and Connection Parameter for platform id : " + p_id + ",,0,0,0");
			if (umdh != null) {
				stmt = umdh.createStatement();
				rs = stmt.executeQuery(query);
				// If several rows share the platf_id, the values from the last row win.
				while (rs.next()) {
					data_tech_type = rs.getInt("data_tech_type");
					Batch_data_access_type = rs.getInt("Batch_data_access_type");
					realtime_data_access_flg = rs.getInt("realtime_data_access_flg");
					dda_service_conn_params = rs.getString("dda_service_conn_params");
					ftp_service_conn_params = rs.getString("ftp_service_conn_params");
				}
				// With realtime flag 0, the ftp params are used. With flag 1, a tech type of 5 and
				// a batch type of 2 or 3 select the dda params. A tech type of 12 falls back to
				// ftp.
				if (realtime_data_access_flg == 0)
					platform_param = ftp_service_conn_params;
				else {
					if (data_tech_type < 10 && (Batch_data_access_type == 2 || Batch_data_access_type == 3))
						platform_param = dda_service_conn_params;
					else
						platform_param = ftp_service_conn_params;
				}
				// The chosen string must parse to a JSON object holding "db_type". A non-object
				// result throws ClassCastException, which this catch does not list, so it reaches
				// the caller after finally runs.
				obj = (JSONObject) jparser.parse(platform_param);
				String platform_type = (String) obj.get("db_type");
				platform[0] = platform_type;
				platform[1] = platform_param;
				rs.close();
				stmt.close();
				// The finally block closes the statement, result set and connection again, and on a
				// failure path closes them for the first time.
				umdh.close();
			}
		} catch (SQLException | ParseException | NullPointerException e) {
			logger.severe(task_id + "," + attempt_id + "," + step_no
					+ ",Unable to get Platfrom Parameters for platform id : " + p_id + "," + e.getMessage()
					+ ",0,1003,1");
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					logger.info(e.getLocalizedMessage());
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					logger.info(e.getLocalizedMessage());
				}
			}
			// Tolerates a null connection, and ignores any SQLException from close.
			DBConnectionFactory.closeConnection(umdh);
		}
		logger.info(task_id + "," + attempt_id + "," + step_no
				+ ",Retriving Platform Type and Connection Parameter for platform id : " + p_id + ",,1,0,0");
		return platform;
	}

	/**
	 * key, file_name and p_id are not used; the fixed metadatabase.properties is read instead. The
	 * result is {url, username, password}, and only url goes through myTest.
	 */
	public String[] getMetaDBUrl(String key, File file_name, int task_id, int attempt_id, int step_no, int p_id) {
		logger.removeHandler(jdbcHandler);
		logger.addHandler(jdbcHandler);
		logger.setLevel(Level.INFO);
		logger.info(task_id + "," + attempt_id + "," + step_no + "," + "Looking for Metadata DB Property,,0,0,0");
		File file = new File(System.getProperty("user.dir") + "/config/metadatabase.properties");
		String username = getProperty("username", file, task_id, attempt_id, step_no);
		String password = getProperty("password", file, task_id, attempt_id, step_no);
		String url = getProperty("url", file, task_id, attempt_id, step_no);
		String[] conn_details = new String[3];
		conn_details[0] = url;
		conn_details[1] = username;
		conn_details[2] = password;
		try {
			nve.myTest(url);
		} catch (NullValueFound e) {
			logger.severe(task_id + "," + attempt_id + "," + step_no + "," + "Unable to get Metadata DB Property,"
					+ e.getMessage() + ",0,1000,1");
		}
		logger.info(task_id + "," + attempt_id + "," + step_no + "," + "Looking for Metadata DB Property,,1,0,0");
		return conn_details;
	}

	/**
	 * Returns the key's value, or null if the key is absent. If the file cannot be opened, it
	 * returns the one-space initial value. DBConnectionFactory calls this once per pool setting,
	 * so the file is reloaded for each one.
	 */
	public String getMDBProperty(String key, File file_name) {
		Properties properties = new Properties();
		String value = " ";
		FileInputStream fileInput = null;
		File file = file_name;
		try {
			fileInput = new FileInputStream(file);
			properties.load(fileInput);
			value = properties.getProperty(key);
			fileInput.close();
		} catch (IOException e) {
			logger.severe("Unable to get find metadb.properties file," + e.getMessage());
		}
		try {
			nve.myTest(value);
		} catch (NullValueFound e) {
			logger.severe("Unable to get parameter from metadb.properties file," + e.getMessage());
		}
		return value;
	}

	/**
	 * Does the same as getMDBProperty, with task-tagged log rows before and after the read.
	 */
	public String getProperty(String key, File file_name, int task_id, int attempt_id, int step_no) {
		Properties properties = new Properties();
		String value = " ";
		FileInputStream fileInput = null;
		File file = file_name;
		try {
			logger.info(task_id + "," + attempt_id + "," + step_no + "," + "Looking for Property: " + key + ",0,0,0");
			fileInput = new FileInputStream(file);
			properties.load(fileInput);
			value = properties.getProperty(key);
			fileInput.close();
		} catch (IOException e) {
			logger.severe(task_id + "," + attempt_id + "," + step_no + ",Unable to get find properties file:" + file
					+ "," + e.getMessage() + ",0,1000,1");
		}
		try {
			nve.myTest(value);
		} catch (NullValueFound e) {
			logger.severe(task_id + "," + attempt_id + "," + step_no + ",Unable to get parameter from properties file:"
					+ file + "," + e.getMessage() + ",0,1000,1");
		}
		logger.info(task_id + "," + attempt_id + "," + step_no + "," + "Looking for Property: " + key + ",0,0,0");
		return value;
	}
}

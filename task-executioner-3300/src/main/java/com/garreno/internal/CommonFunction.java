/*
 * Looks up connection parameters and working paths for one step of a task, identified by task,
 * attempt and step numbers. The JDBC, FTP and S3 getters pass their ids to PlatformDBUtil.getParam
 * and return its array unchanged. The directory and log-file helpers read a key from
 * platform.properties through CommonLib.getProperty and append the current date or time. Both
 * static helpers read the running environment directly. The logger, handler and helper objects are
 * static, so every instance shares them.
 */
package com.garreno.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommonFunction {
	static CommonLib comlib = new CommonLib();
	static LogHandler jdbcHandler = new LogHandler();
	static Logger logger = Logger.getLogger(CommonFunction.class.getName());
	static PlatformDBUtil pdu = new PlatformDBUtil();

	/**
	 * The JDBC, FTP and S3 getters run the same body, so the result depends only on the five ids
	 * passed to pdu.getParam, not on which getter is called.
	 */
	public String[] getJDBCConnectionParam(int task_id, int attempt_id, int step_no, int p_id, int service_id) {
		// jdbcHandler is taken off the shared static logger before it is added, so the logger
		// holds one copy of it however often this is called.
		logger.removeHandler(jdbcHandler);
		logger.addHandler(jdbcHandler);
		// The level is set on a logger shared by every instance, so each call resets it to INFO
		// for all callers.
		logger.setLevel(Level.INFO);
		String[] platform = pdu.getParam(task_id, attempt_id, step_no, p_id, service_id);
		return platform;
	}

	public String[] getFtpConnectionParam(int task_id, int attempt_id, int step_no, int p_id, int service_id) {
		logger.removeHandler(jdbcHandler);
		logger.addHandler(jdbcHandler);
		logger.setLevel(Level.INFO);
		String[] ftpconn = pdu.getParam(task_id, attempt_id, step_no, p_id, service_id);
		return ftpconn;
	}

	public String[] getS3ConnectionParam(int task_id, int attempt_id, int step_no, int p_id, int service_id) {
		logger.removeHandler(jdbcHandler);
		logger.addHandler(jdbcHandler);
		logger.setLevel(Level.INFO);
		String[] awsconn = pdu.getParam(task_id, attempt_id, step_no, p_id, service_id);
		return awsconn;
	}

	public String getLandingDir(int task_id, int attempt_id, int step_no, int p_id) {
		// The file is resolved one directory above the working directory, so the process must be
		// started from a sibling of the config folder.
		File file = new File(System.getProperty("user.dir") + "/../config/platform.properties");
		String prp = comlib.getProperty("DATA_LAKE_LANDING_FOLDER", file, task_id, attempt_id, step_no);
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		String date_string = dateFormat.format(date);
		// With the key missing, prp is null and string concatenation yields "null/<yyyy-MM-dd>".
		// Each calendar day in the default time zone gets its own folder.
		String landing_dir = prp + "/" + date_string;
		return landing_dir;
	}

	public String getStagingDir(int task_id, int attempt_id, int step_no, int p_id) {
		File file = new File(System.getProperty("user.dir") + "/../config/platform.properties");
		String prp = comlib.getProperty("STAGE_FOLDER", file, task_id, attempt_id, step_no);
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		String date_string = dateFormat.format(date);
		String staging_dir = prp + "/" + date_string;
		File directory = new File(staging_dir);
		// mkdir creates only the final dated folder, so the STAGE_FOLDER directory must already
		// exist. Its result is not checked, and the path is returned either way.
		if (!directory.exists()) {
			directory.mkdir();
		}
		return staging_dir;
	}

	public String getLogFile(int service_no, int task_id, int attempt_no, int step_no) {

		File file = new File(System.getProperty("user.dir") + "/../config/platform.properties");

		String log_dir = comlib.getProperty("LOG_FILE_PATH", file, task_id, attempt_no, step_no);

		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HHmmss");
		Date date = new Date();
		String current_time = dateFormat.format(date);

		// For service 3, task 12 and attempt 1 this gives "3_12_1_<yyyy-MM-dd-HHmmss>.log".
		// step_no is used only for the property lookup and does not appear in the name.
		String logfile_name = Integer.toString(service_no) + "_" + Integer.toString(task_id) + "_"
				+ Integer.toString(attempt_no) + "_" + current_time + ".log";

		String logfilepath = log_dir + "/" + logfile_name;

		return logfilepath;
	}

	public String[] getHiveConnectionParam(int task_id, int attempt_id, int step_no, int p_id) {
		logger.removeHandler(jdbcHandler);
		logger.addHandler(jdbcHandler);
		logger.setLevel(Level.INFO);
		// Nothing is looked up here. The returned array has five null entries, and the HBase,
		// HDFS, Spark and Kafka getters below behave the same way.
		String[] JDBCConnectionParam = new String[5];
		return JDBCConnectionParam;
	}

	public String[] getHbaseConnectionParam(int task_id, int attempt_id, int step_no, int p_id) {
		logger.removeHandler(jdbcHandler);
		logger.addHandler(jdbcHandler);
		logger.setLevel(Level.INFO);
		String[] JDBCConnectionParam = new String[5];
		return JDBCConnectionParam;
	}

	public String[] getHDFSConnectionParam(int task_id, int attempt_id, int step_no, int p_id) {
		logger.removeHandler(jdbcHandler);
		logger.addHandler(jdbcHandler);
		logger.setLevel(Level.INFO);
		String[] JDBCConnectionParam = new String[5];
		return JDBCConnectionParam;
	}

	public String[] getSparkConnectionParam(int task_id, int attempt_id, int step_no, int p_id) {
		logger.removeHandler(jdbcHandler);
		logger.addHandler(jdbcHandler);
		logger.setLevel(Level.INFO);
		String[] JDBCConnectionParam = new String[5];
		return JDBCConnectionParam;
	}

	public String[] getKafkaConnectionParam(int task_id, int attempt_id, int step_no, int p_id) {
		logger.removeHandler(jdbcHandler);
		logger.addHandler(jdbcHandler);
		logger.setLevel(Level.INFO);
		String[] JDBCConnectionParam = new String[5];
		return JDBCConnectionParam;
	}

	public static String getLink() {
		java.util.Properties properties = new java.util.Properties();
		// This path is relative to the working directory itself, unlike the "../config" paths used
		// by the other methods.
		File file = new File("config/platform.properties");
		FileInputStream fileInput = null;

		String link = null;
		try {
			fileInput = new FileInputStream(file);
			properties.load(fileInput);
			// The result is null when the file cannot be read (the IOException is only logged) or
			// when COMM_URL is absent.
			link = properties.getProperty("COMM_URL");
			fileInput.close();
		} catch (IOException e) {
			logger.severe(e.getLocalizedMessage());
		}
		return link;
	}

	// Reads the private "pid" field of the process implementation; -1 if unavailable
	public static int getPid(Process process) {
		try {
			Class<?> cProcessImpl = process.getClass();
			// getDeclaredField looks only at the runtime class, not its superclasses. A process
			// class without its own "pid" field, or one whose field cannot be made accessible,
			// ends in the catch.
			Field fPid = cProcessImpl.getDeclaredField("pid");
			if (!fPid.isAccessible()) {
				fPid.setAccessible(true);
			}
			return fPid.getInt(process);
		} catch (Exception e) {
			return -1;
		}
	}

}

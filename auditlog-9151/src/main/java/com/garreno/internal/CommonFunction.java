/*
 * Hands callers per-task settings: connection parameter arrays, dated directory paths, a log file
 * path, a URL and a process id. The connection getters share one static logger and one static
 * handler, and each re-registers the handler and sets INFO level before doing its work. Three of
 * them pass their arguments to PlatformDBUtil.getParam. The rest return a new five-slot array of
 * nulls. The path getters read platform.properties under user.dir through CommonLib.getProperty
 * and append the current date or time.
 */
package com.garreno.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommonFunction {

    static CommonLib comlib = new CommonLib();
    static LogHandler jdbcHandler = new LogHandler();
    static Logger logger = Logger.getLogger(CommonFunction.class.getName());
    static PlatformDBUtil pdu = new PlatformDBUtil();

    /**
     * Each call takes jdbcHandler off the logger before adding it, so every record on this logger
     * goes to the handler once however often these are called.
     */
    public String[] getJDBCConnectionParam(int task_id, int attempt_id, int step_no, int p_id, int service_id) {
        logger.removeHandler(jdbcHandler);
        logger.addHandler(jdbcHandler);
        logger.setLevel(Level.INFO);
        String[] platform = pdu.getParam(task_id, attempt_id, step_no, p_id, service_id);
        return platform;
    }

    /**
     * Does the same registration and delegation as getJDBCConnectionParam, and likewise ignores
     * nothing: all five ids go to getParam.
     */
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

    /**
     * Returns the DATA_LAKE_LANDING_FOLDER value plus "/" plus today's date in yyyy-MM-dd form.
     * Unlike getStagingDir, it never creates the directory.
     */
    public String getLandingDir(int task_id, int attempt_id, int step_no, int p_id) {
        File file = new File(System.getProperty("user.dir") + "/config/platform.properties");
        String prp = comlib.getProperty("DATA_LAKE_LANDING_FOLDER", file, task_id, attempt_id, step_no);
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String date_string = dateFormat.format(date);
        String landing_dir = prp + "/" + date_string;
        return landing_dir;
    }

    public String getStagingDir(int task_id, int attempt_id, int step_no, int p_id) {
        File file = new File(System.getProperty("user.dir") + "/config/platform.properties");
        String prp = comlib.getProperty("STAGE_FOLDER", file, task_id, attempt_id, step_no);
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String date_string = dateFormat.format(date);
        String staging_dir = prp + "/" + date_string;
        File directory = new File(staging_dir);
        // mkdir makes only the last path element, so the STAGE_FOLDER directory must already
        // exist. The path is returned whether or not creation succeeded.
        if (!directory.exists()) {
            directory.mkdir();
        }
        return staging_dir;
    }

    /**
     * For service 3, task 12, attempt 1 the name is "3_12_1_" plus the current time in
     * yyyy-MM-dd-HHmmss form plus ".log". step_no is used only for the property lookup's log rows.
     */
    public String getLogFile(int service_no, int task_id, int attempt_no, int step_no) {
        File file = new File(System.getProperty("user.dir") + "/config/platform.properties");
        String log_dir = comlib.getProperty("LOG_FILE_PATH", file, task_id, attempt_no, step_no);
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HHmmss");
        Date date = new Date();
        String current_time = dateFormat.format(date);
        String logfile_name = Integer.toString(service_no) + "_" + Integer.toString(task_id) + "_"
                + Integer.toString(attempt_no) + "_" + current_time + ".log";
        String logfilepath = log_dir + "/" + logfile_name;
        return logfilepath;
    }

    /**
     * Only registers the handler; the ids are unused and every slot of the returned array is null.
     * The same holds for the four getters below.
     */
    public String[] getHiveConnectionParam(int task_id, int attempt_id, int step_no, int p_id) {
        logger.removeHandler(jdbcHandler);
        logger.addHandler(jdbcHandler);
        logger.setLevel(Level.INFO);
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
    /**
     * The relative path resolves against the working directory. Returns null if the file cannot be
     * read or has no COMM_URL key.
     */
    static public String getLink() {
		
		Properties properties = new Properties();
		File file = new File("config/platform.properties");
		FileInputStream fileInput = null;
		String link = null;
		try {
			fileInput = new FileInputStream(file);
			properties.load(fileInput);
			link = properties.getProperty("COMM_URL");
			fileInput.close();
		} catch (IOException e) {
			logger.severe(e.getLocalizedMessage());
		}
		return link;
	}
    
    /**
     * Reads the Process implementation's private "pid" field by reflection. Any exception, whether
     * the field is absent or setAccessible or getInt refuses, yields -1.
     */
    public static int getPid(Process process) {
        try {
            Class<?> cProcessImpl = process.getClass();
            Field fPid = cProcessImpl.getDeclaredField("pid");
            if(!fPid.isAccessible()) {
                fPid.setAccessible(true);
            }
            return fPid.getInt(process);
        }catch(Exception e) {
            return -1;
        }
    }

}

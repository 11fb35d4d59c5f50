package com.garreno.internal;

import com.mongodb.MongoClient;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logging for EDM DA Layer
 * 
 *
 */
public class LogBack {
	private Logger logger = LoggerFactory.getLogger(LogBack.class.getName());

	private boolean _PRODUCE_LOCAL_LOGS = true;
	private String _TASK_ID = "";
	private static String _DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";
	private int _ATTEMPT_NUM;
	public static final String DB_PROPERTIES_FILE_NAME = System.getProperty("user.dir") + "/../config/logdatabase.properties";
	static File config = new File(DB_PROPERTIES_FILE_NAME);
	static final CommonLib p = new CommonLib();
	private static String mongoHost = p.getMDBProperty("MongoHost", config);
	private static Integer mongoPort = Integer.parseInt(p.getMDBProperty("MongoPort", config));
	
	/**
	 * One client shared by all instances, built at class load; a non-numeric MongoPort makes
	 * parseInt throw and the class fails to initialize.
	 */
	private static MongoClient mongo = new MongoClient(mongoHost, mongoPort);

	// Retrieving the database
	private static MongoDatabase database = mongo.getDatabase("Logs");

	// Getting the collection
	private static MongoCollection<Document> collection = database.getCollection("logs");

	/**
	 * 
	 * @param id Task ID
	 */
	public void setID(Object id) {
		this._TASK_ID = id.toString();
	}

	/**
	 * 
	 * @param status To produce Local file logs or not
	 */
	public void setFileLogsFlag(boolean status) {
		this._PRODUCE_LOCAL_LOGS = status;
	}

	/**
	 * 
	 * @param attemptNo Attempt number
	 */
	public void setAttemptNum(int attemptNo) {
		this._ATTEMPT_NUM = attemptNo;
	}

	/**
	 * 
	 * @return boolean Returns if local file logging is enabled or not
	 */
	public boolean getFileLogsFlag() {
		return this._PRODUCE_LOCAL_LOGS;
	}
	
		
	/**
	 * Output informational record
	 * @param content Information about the task being processed
	 */
	public void info(Object content) {
		log(content.toString(), 0);
	}

	/**
	 * Output warning record
	 * @param content Information about the task being processed
	 */
	public void warn(Object content) {
		log(content.toString(), 1);
	}

	/**
	 * Output error record
	 * @param content Information about the task being processed
	 */
	public void error(Object content) {
		log(content.toString(), 2);
	}

	/**
	 * Outputs stack trace to log
	 * @param e Exception object
	 */
	public void stackTrace(Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		
		// Log it as an error
		log(sw.toString(), 2);
	}
	
	/**
	 * 
	 * @param content Log message
	 * @param level 0 - INFO 1 - WARN 2- ERROR
	 */
	private void log(String content, int level) {
		// Frame 0 is getStackTrace, 1 is log and 2 is the public wrapper, so 3 is its caller;
		// calling log through any other path picks the wrong frame.
		StackTraceElement el = Thread.currentThread().getStackTrace()[3];// caller of info/warn/error/stackTrace

		// A new SimpleDateFormat per call, since instances are not thread-safe; the timestamp is
		// stored as text.
		Document document = new Document("Id", _TASK_ID)
				.append("Level", level)
				.append("Log",content)
				.append("File", el.getFileName())
				.append("Class", el.getClassName())
				.append("Method", el.getMethodName())
				.append("Line", el.getLineNumber())
				.append("Timestamp", new SimpleDateFormat(_DATE_FORMAT).format(new Date()))
				.append("AttemptNo", _ATTEMPT_NUM);
		
		// The database insert runs first, so if it throws, no local line is written.
		collection.insertOne(document);
		
		if(_PRODUCE_LOCAL_LOGS) {
			// Example: "[T7(2) - run(45)] started".
			String logLine = String.format("[%s(%d) - %s(%d)] %s", _TASK_ID, _ATTEMPT_NUM, el.getMethodName(), el.getLineNumber(), content);
			
			// Levels outside 0 to 2 are stored but never logged locally.
			switch(level) {
			case 0:
				logger.info(logLine);
				break;
			case 1:
				logger.warn(logLine);
				break;
			case 2:
				logger.error(logLine);
				break;
			}
		}
	}
	public void getAllLogs() {
		// Prints every record in the collection, from all tasks.
		FindIterable<Document> iterDoc = collection.find();
		Iterator<Document> it =  iterDoc.iterator();
		while (it.hasNext()) {
			
			System.out.println(it.next());
		}	
		
	}

	public void dropCollection() {
		// Removes logs of every task and instance.
		collection.drop();
	}

	
	
}

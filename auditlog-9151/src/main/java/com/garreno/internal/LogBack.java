/*
 * Writes log entries for a task as documents into the logs collection of the Logs MongoDB database
 * and, when enabled, to an SLF4J logger as well. Host and port are read from
 * config/logdatabase.properties under the working directory when the class loads, and one client
 * and collection are shared by every instance. Each instance carries a task id and attempt number
 * stamped on each entry; info, warn, error and stackTrace all pass into log with levels 0, 1 and
 * 2.
 */
package com.garreno.internal;

import com.mongodb.MongoClient;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.apache.log4j.PropertyConfigurator;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogBack {
	private Logger logger = LoggerFactory.getLogger(LogBack.class.getName());

	
	public static final String DB_PROPERTIES_FILE_NAME = System.getProperty("user.dir") + 
			 "/config/logdatabase.properties";
	static File config = new File(DB_PROPERTIES_FILE_NAME);
	static final CommonLib commonLib = new CommonLib();
	
	private static  String mongoHost = commonLib.getMDBProperty("MongoHost", config);
	/**
	 * A missing or non-numeric MongoPort makes parseInt throw during class initialization, so the
	 * class cannot be loaded.
	 */
	private static Integer mongoPort = Integer.parseInt(commonLib.getMDBProperty("MongoPort", config));

    //Connect to db on mongo
    private static  MongoClient mongo = new MongoClient(mongoHost, mongoPort);
    private static MongoDatabase database = mongo.getDatabase("Logs");

    private static MongoCollection<Document> collection = database.getCollection("logs");

    private boolean _PRODUCE_LOCAL_LOGS = true;
    private String _TASK_ID = "";
    private static String _DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";
    private int _ATTEMPT_NUM;
	
	public LogBack() {
		System.out.println(mongoHost + " " + mongoPort);
		_TASK_ID = "UNDEFINED";
		_ATTEMPT_NUM = -1;
		// Index 2 of the stack skips getStackTrace and this constructor, so the logger is named
		// after the class that created the instance.
		logger = LoggerFactory.getLogger(Thread.currentThread().getStackTrace()[2].getClassName());		
		final String log4jConfPath = "./log4j.properties";
		PropertyConfigurator.configure(log4jConfPath);
	}
	
	public LogBack(Object id, int attemptNo) {
		_TASK_ID = id.toString();
		_ATTEMPT_NUM = attemptNo;
		logger = LoggerFactory.getLogger(Thread.currentThread().getStackTrace()[2].getClassName());
		final String log4jConfPath = "./log4j.properties";
		PropertyConfigurator.configure(log4jConfPath);
	}
	
	public void setID(Object id) {
		_TASK_ID = id.toString();
	}
	
	public void setFileLogsFlag(boolean status) {
		_PRODUCE_LOCAL_LOGS = status;
	}
	
	public void setAttemptNum(int attemptNo) {
		_ATTEMPT_NUM = attemptNo;
	}
	
	public boolean getFileLogsFlag() {
		return _PRODUCE_LOCAL_LOGS;
	}
	
	//0 INFO
	//1 WARN
	//2 ERROR

	public void info(Object content) {
		log(content.toString(), 0);
	}
	
	public void warn(Object content) {
		log(content.toString(), 1);
	}
	
	public void error(Object content) {
		log(content.toString(), 2);
	}
	
	public void stackTrace(Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		log(sw.toString(), 2);
	}
	
	private void log(String content, int level) {
		// Index 3 skips getStackTrace, log and the public wrapper, so file, class, method and line
		// describe the wrapper's caller; a call path with one frame more or less would record the
		// wrong caller.
		StackTraceElement el = Thread.currentThread().getStackTrace()[3];
		// The MongoDB insert happens on every call; the local-logs flag below only decides whether
		// the line also goes through SLF4J.
		Document document = new Document("Id", _TASK_ID)
				.append("Level", level)
				.append("Log", content)
				.append("File", el.getFileName())
				.append("Class", el.getClassName())
				.append("Method", el.getMethodName())
				.append("Line", el.getLineNumber())
				.append("Timestamp", new SimpleDateFormat(_DATE_FORMAT).format(new Date()))
				.append("AttemptNo", _ATTEMPT_NUM);
		
		collection.insertOne(document);
		
		if (_PRODUCE_LOCAL_LOGS) {
			String logLine = String.format("[%s(%d) - %s(%d)] %s", _TASK_ID, _ATTEMPT_NUM, el.getMethodName(), el.getLineNumber(), content);
			switch (level) {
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
		FindIterable<Document> iterDoc = collection.find();
		for(Iterator iter = iterDoc.iterator(); iter.hasNext();) { 
			System.out.println(iter.next());
		}
	}
	
	/**
	 * Drops the collection shared by all instances, removing the entries of every task.
	 */
	public void dropCollection() {
		collection.drop();
		return;
	}


}

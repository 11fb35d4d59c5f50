/*
 * Stores java.util.logging records in a database table: publish splits each message on commas into
 * eight positional fields and writes them through one prepared upsert. The connection comes from
 * LogDBConnectionFactory when the handler is built, and the constructor prepares both statements
 * on it, so publish and clear rely on that setup. SQL failures are printed to standard error
 * rather than thrown.
 */
package com.garreno.internal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class LogHandler extends Handler {
	

	protected static final String insertSQL = "insert into bdi_tbl_36(bdi_attrib_560,bdi_attrib_620,bdi_attrib_621,bdi_attrib_622,bdi_attrib_623,bdi_attrib_626,bdi_attrib_625,bdi_attrib_627,bdi_attrib_628) values(?,?,?,?,?,?,?,?,?) ON DUPLICATE KEY  UPDATE bdi_attrib_624 = ?,bdi_attrib_625 = ?, bdi_attrib_626 =?, bdi_attrib_627 =?, bdi_attrib_628=?";
	protected static final String clearSQL = "delete from log;";	
	
	protected PreparedStatement ptmtInsert;
	protected PreparedStatement ptmtClear;
	LogDBUtil logdb = new LogDBUtil();
	LogDBConnectionFactory db = LogDBConnectionFactory.getInstance();
	/**
	 * Field initializers run in declaration order before the constructor body, so this connection
	 * is already set when the statements are prepared.
	 */
	Connection connection=db.getDBConnection();
	public LogHandler() {
		
		
		try {						
			ptmtInsert = connection.prepareStatement(insertSQL);
			ptmtClear = connection.prepareStatement(clearSQL);
		} catch (SQLException e) {
			System.err.println("Error on open: " + e);
		}
	}

	public void close() throws SecurityException {
		try {
			if(connection != null) {
				connection.close();
				
			}
		} catch (SQLException e) {
			System.err.println(e.toString());
		}
		
	}

	public void flush() {
	}
	public static String trunc(String str, int length) {
	    if (str.length() < length) {
	        return str;
	    } else {
	        return str.substring(0, length);
	    }
	}
	public void publish(LogRecord record) {
		try {
			
			
			String Message=record.getMessage();
						
			// Fields are positional, so the detail text must contain no comma; "7,1,3,Getting
			// Metadata connection,,0,0,0" gives task 7, attempt 1, step 3, empty error text, and
			// status, code and critical flag all 0.
			String[] parts = Message.split(",");
			 
			int task_id = Integer.parseInt(parts[0]);
			int attempt_no = Integer.parseInt(parts[1]);
			int step_no  = Integer.parseInt(parts[2]);
			String step_detail=parts[3];
			String step_start_time=CurrentTime.getCurrentTime();
			String step_end_time=CurrentTime.getCurrentTime();
			String error_text =parts[4];
			int step_status =Integer.parseInt(parts[5]);
			int error_code = Integer.parseInt(parts[6]);
			int critical_system_error  =  Integer.parseInt(parts[7]);
			
			ptmtInsert.setInt(1, task_id);
			ptmtInsert.setInt(2, attempt_no);
			ptmtInsert.setLong(3, step_no);
			ptmtInsert.setString(4, step_detail);
			ptmtInsert.setString(5, step_start_time);
			ptmtInsert.setInt(6, step_status);
			ptmtInsert.setString(7, error_text);
			ptmtInsert.setInt(8, error_code);
			ptmtInsert.setInt(9, critical_system_error);
			// Parameters 10 to 14 fill the ON DUPLICATE KEY UPDATE clause, so an existing row gets
			// the end time, error text, status, code and critical flag.
			ptmtInsert.setString(10, step_end_time );
			ptmtInsert.setString(11, error_text);
			ptmtInsert.setInt(12, step_status);
			ptmtInsert.setInt(13, error_code);
			ptmtInsert.setInt(14, critical_system_error);
			ptmtInsert.executeUpdate();
			
			
		} catch (Exception e) {
			// A message with fewer than eight fields or a non-numeric field ends up here, and the
			// record is not stored.
			System.err.println(e.toString());
		}
		
	}

	public void clear() {
		try {
			ptmtClear.executeUpdate();
		} catch (SQLException e) {
			System.err.println("Error on clear: " + e);
		}
	}

}

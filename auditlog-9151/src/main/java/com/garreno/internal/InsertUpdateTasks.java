/*
 * Records the outcome of a task in the database through DbUtil, using SQL strings built here by
 * concatenation. updateTask rewrites the task's row in bdi_tbl_34 and then copies that row into
 * bdi_tbl_35. updateActivityLog inserts an activity row in bdi_tbl_142, takes its generated key,
 * and fills the row's remaining columns from bdi_tbl_34 and from a lookup table chosen by type.
 * Both methods log a start line and an outcome line to jdbcLogger as comma-separated task id,
 * attempt, step, message and three trailing fields, and send only error text to fileLogger.
 */
package com.garreno.internal;

import com.garreno.internal.exception.NullValueFound;

import java.io.StringWriter;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

public class InsertUpdateTasks {

	NullValueFound nve = new NullValueFound();
	StringWriter stackTrace = null;
	
	/**
	 * Success and failure differ in the status written to bdi_attrib_569 (100 or 25) and in
	 * bdi_attrib_572, which success clears and failure fills with the escaped message. Only the
	 * first update's result picks the outcome line; the copy into bdi_tbl_35 runs whatever that
	 * result is, and its own result is not read.
	 */
	public static void updateTask(Logger jdbcLogger,Logger fileLogger, String serviceId, int taskId, int step_no,
			int attemptNumber, boolean isTaskSucceed, int columnsNumber, String msg) {
		jdbcLogger.info(Integer.toString(taskId) + "," + Integer.toString(attemptNumber) + ","
				+ Integer.toString(step_no) + "," + "Updating task table,,0,0,0");
		
		String sql = null;
		String taskStatus = null;
		int returnStatus = -99;
		if (isTaskSucceed) {
			sql = "update bdi_tbl_34 set bdi_attrib_511 = " + sqlLiteral(serviceId) + ", bdi_attrib_568=now(), bdi_attrib_569=100,bdi_attrib_572=null, bdi_attrib_578="+ columnsNumber +" where bdi_attrib_560=" + taskId;
		} else {
			sql = "update bdi_tbl_34 set bdi_attrib_511 = " + sqlLiteral(serviceId) + ", bdi_attrib_568=now(), bdi_attrib_569=25, bdi_attrib_578="+ columnsNumber +", bdi_attrib_572='"+escapeSql(msg)+"' where bdi_attrib_560=" + taskId;
		}

		taskStatus = isTaskSucceed == true ? "Succeed" : "Failure";
		
		// This insert-select copies the task row as it stands, so it must run after the update
		// above to capture the status and message just written; with no matching task row it
		// inserts nothing.
		String updateTaskDetails = "insert into bdi_tbl_35 (bdi_attrib_560,bdi_attrib_590,bdi_attrib_591,bdi_attrib_592,bdi_attrib_593,bdi_attrib_594,bdi_attrib_595) select bdi_attrib_560,bdi_attrib_562,bdi_attrib_567,bdi_attrib_568,bdi_attrib_569,bdi_attrib_572,bdi_attrib_573 from bdi_tbl_34 where bdi_attrib_560 = "+taskId;
		returnStatus = DbUtil.execUpdateSQL(jdbcLogger,fileLogger,taskId, attemptNumber, step_no, "Executing task status-" + taskStatus, sql, null);
		DbUtil.execUpdateSQL(jdbcLogger,fileLogger,taskId, attemptNumber, step_no, "Update task detail", updateTaskDetails, null);			
		// A zero result is taken as no task row updated, for example when no row has
		// bdi_attrib_560 equal to taskId; any non-zero value logs the success line.
		if (returnStatus != 0) {
			jdbcLogger.info(Integer.toString(taskId) + "," + Integer.toString(attemptNumber) + ","
					+ Integer.toString(step_no) + "," + "Updating task table,,1,0,0");
		} else {
			fileLogger.error("Updated 0 record in task table.");
			jdbcLogger.info(Integer.toString(taskId) + "," + Integer.toString(attemptNumber) + ","
					+ Integer.toString(step_no) + "," + "Updating task table,UMDH DB Access error,0,53551,1");
		}
	}
	
	/**
	 * type must be non-null because equalsIgnoreCase is called on it; it selects which lookup
	 * fills bdi_attrib_2007 and bdi_attrib_2008, and a type other than the four listed leaves both
	 * unset.
	 */
	public static void updateActivityLog(Logger jdbcLogger,Logger fileLogger, String serviceId, String serviceType, String type, Integer typeId, int taskId, int step_no,
			int attemptNumber, boolean isTaskSucceed, int columnsNumber, String msg, Long records) {
		jdbcLogger.info(Integer.toString(taskId) + "," + Integer.toString(attemptNumber) + ","
				+ Integer.toString(step_no) + "," + "Updating Activity Log,,0,0,0");
		
		String sql = null;
		String taskStatus = null;
		List<Set<Object>> returnStatus = null;
		// Status '0' marks success and '25' failure, and only the success insert writes records
		// into bdi_attrib_2014; bdi_attrib_2007 to 2010 start as null and are set by the update
		// below.
		if (isTaskSucceed) {
			sql = "Insert into bdi_tbl_142(bdi_attrib_2003,bdi_attrib_2004,bdi_attrib_2005,bdi_attrib_2006,bdi_attrib_2007,bdi_attrib_2008,bdi_attrib_2009,bdi_attrib_2010,bdi_attrib_2011,bdi_attrib_2012,bdi_attrib_2013,bdi_attrib_2014) values ('"+taskId+"',"+sqlLiteral(serviceId)+",'"+escapeSql(serviceType)+"',"+typeId+",null,null,null,null,now()"+",'0','"+escapeSql(msg)+"',"+records+")";
		} else {
			sql = "Insert into bdi_tbl_142(bdi_attrib_2003,bdi_attrib_2004,bdi_attrib_2005,bdi_attrib_2006,bdi_attrib_2007,bdi_attrib_2008,bdi_attrib_2009,bdi_attrib_2010,bdi_attrib_2011,bdi_attrib_2012,bdi_attrib_2013) values ('"+taskId+"',"+sqlLiteral(serviceId)+",'"+escapeSql(serviceType)+"',"+typeId+",null,null,null,null,now()"+",'25','"+escapeSql(msg)+"')";
		}
		returnStatus = DbUtil.getQueryResultGeneratedKeys(jdbcLogger,fileLogger,taskId, attemptNumber, step_no, "Executing task status", sql, null);
		// The new row's id is the key its insert generated; none when the insert failed
		Long aid = returnStatus.isEmpty() ? null : ((Number) returnStatus.get(0).iterator().next()).longValue();
		// Both subqueries read the task row keyed by taskId; the type branches append further
		// assignments, and the where clause is added last so every branch shares it.
		String updateTaskDetails = "Update bdi_tbl_142 set bdi_attrib_2009 = (select bdi_attrib_565 from bdi_tbl_34 where bdi_attrib_560 = "+ taskId +"),bdi_attrib_2010 = (select bdi_attrib_567 from bdi_tbl_34 where bdi_attrib_560 = "+ taskId +")";
		List<Map<String,Object>> returnStatusOrg = null;
		if(type.equalsIgnoreCase("TABLE")){
			// Each lookup expects at least one row for typeId, since get(0) on an empty result
			// throws; String.valueOf turns a null column into the text null.
			returnStatusOrg =DbUtil.getQueryResult(jdbcLogger,fileLogger,taskId,attemptNumber, step_no,"Fetching task detail", "select bdi_attrib_8003,bdi_attrib_8004 from bdi_tbl_1161 where bdi_attrib_8000="+typeId, null);
			updateTaskDetails = updateTaskDetails+" ,bdi_attrib_2007='" + escapeSql(String.valueOf(returnStatusOrg.get(0).get("bdi_attrib_8003"))) + "'";
			updateTaskDetails = updateTaskDetails+" ,bdi_attrib_2008='" + escapeSql(String.valueOf(returnStatusOrg.get(0).get("bdi_attrib_8004"))) + "'";
		}else if(type.equalsIgnoreCase("PLATFORM")){
			returnStatusOrg =DbUtil.getQueryResult(jdbcLogger,fileLogger,taskId,attemptNumber, step_no,"Fetching task detail", "select bdi_attrib_801 from bdi_tbl_41 where bdi_attrib_800="+typeId, null);
			updateTaskDetails = updateTaskDetails+" ,bdi_attrib_2007='" + escapeSql(String.valueOf(returnStatusOrg.get(0).get("bdi_attrib_801"))) + "'";
		}else if(type.equalsIgnoreCase("DATASERVICE")){
			returnStatusOrg = DbUtil.getQueryResult(jdbcLogger,fileLogger,taskId,attemptNumber, step_no,"Fetching task detail", "select bdi_attrib_1100 from bdi_tbl_56 where bdi_attrib_1325="+typeId, null);
			updateTaskDetails = updateTaskDetails+" ,bdi_attrib_2007='" + escapeSql(String.valueOf(returnStatusOrg.get(0).get("bdi_attrib_1100"))) + "'";
		}else if(type.equalsIgnoreCase("USECASE")){
			returnStatusOrg = DbUtil.getQueryResult(jdbcLogger,fileLogger,taskId,attemptNumber, step_no,"Fetching task detail", "select bdi_attrib_939,bdi_attrib_941 from bdi_tbl_45 where bdi_attrib_938="+typeId, null);
			updateTaskDetails = updateTaskDetails+" ,bdi_attrib_2007='" + escapeSql(String.valueOf(returnStatusOrg.get(0).get("bdi_attrib_939"))) + "'";
			updateTaskDetails = updateTaskDetails+" ,bdi_attrib_2008='" + escapeSql(String.valueOf(returnStatusOrg.get(0).get("bdi_attrib_941"))) + "'";
		}
		// With no generated key, aid is null and the clause becomes bdi_attrib_2002=null, which
		// matches no row, so the zero result leads to the error line below.
		updateTaskDetails = updateTaskDetails+" where bdi_attrib_2002="+aid;
		int finalReturnStatus = DbUtil.execUpdateSQL(jdbcLogger,fileLogger,taskId, attemptNumber, step_no, "Updating Activity Log detail", updateTaskDetails, null);			
		if (finalReturnStatus != 0) {
			jdbcLogger.info(Integer.toString(taskId) + "," + Integer.toString(attemptNumber) + ","
					+ Integer.toString(step_no) + "," + "Updating Activity Log,,1,0,0");
		} else {
			fileLogger.error("Updated 0 record in task table.");
			jdbcLogger.info(Integer.toString(taskId) + "," + Integer.toString(attemptNumber) + ","
					+ Integer.toString(step_no) + "," + "Updating Activity Log,UMDH DB Access error,0,53551,1");
		}
	}

	// Doubles single quotes so the value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		// Example: O'Brien becomes O''Brien; a null input is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	// Renders a value as a quoted SQL literal, or as SQL null when absent
	private static String sqlLiteral(String value) {
		// Example: null gives the bare word null, and a'b gives 'a''b' with its outer quotes.
		return value == null ? "null" : "'" + escapeSql(value) + "'";
	}

}

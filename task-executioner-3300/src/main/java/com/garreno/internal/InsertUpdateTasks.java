/*
 * Records a task's outcome in the database through DbUtil. updateTask rewrites the task's row in
 * bdi_tbl_34 with a success or failure status, then copies that row into bdi_tbl_35.
 * updateActivityLog inserts a row into bdi_tbl_142 and reads back its generated key. It then fills
 * that row's remaining columns from bdi_tbl_34 and from a lookup table chosen by the type
 * argument. Both methods write comma-separated progress records to jdbcLogger around the database
 * work, and report a zero result from the main update as a database access error.
 */
package com.garreno.internal;

import com.garreno.internal.exception.NullValueFound;

import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

public class InsertUpdateTasks {

	NullValueFound nve = new NullValueFound();
	StringWriter stackTrace = null;
	/**
	 * Both branches share the first placeholder, bdi_attrib_511, which is bound to serviceId. The
	 * failure branch adds a second placeholder for msg, while taskId and columnsNumber go into the
	 * SQL text as plain integers.
	 */
	public static void updateTask(Logger jdbcLogger, Logger fileLogger, String serviceId, int taskId, int step_no, int attemptNumber, boolean isTaskSucceed, int columnsNumber, String msg) {

		// jdbcLogger records all have one shape: task id, attempt, step, stage text, error text
		// and three numeric fields. The start record ends ,0,0,0, the success record ends ,1,0,0,
		// and the failure record carries an error text and 53551.
		jdbcLogger.info(Integer.toString(taskId) + "," + Integer.toString(attemptNumber) + "," + Integer.toString(step_no) + ",Updating task table,,0,0,0");
		String sql = null;
		String taskStatus = null;
		int returnStatus = -99;
		LinkedHashMap<Integer, Object> params = new LinkedHashMap<Integer, Object>();
		params.put(1, serviceId);

		if(isTaskSucceed) {
			// On success the bdi_attrib_572 column is cleared to null and bdi_attrib_569 is set to
			// 100. On failure bdi_attrib_569 is set to 25 and msg is bound into bdi_attrib_572.
			sql = "update bdi_tbl_34 set bdi_attrib_511 = ?, "
					+ "bdi_attrib_568=now(), bdi_attrib_569=100,"
					+ "bdi_attrib_572=null, bdi_attrib_578="+columnsNumber+" where bdi_attrib_560="+taskId;
		} else {			
			sql = "update bdi_tbl_34 set bdi_attrib_511 = ?, bdi_attrib_568=now(), bdi_attrib_569=25, bdi_attrib_578="+columnsNumber+", bdi_attrib_572=? where bdi_attrib_560="+taskId;
			params.put(2, msg);
		}

		// taskStatus only labels the DbUtil log message, for example "Executing task
		// status-Failure".
		taskStatus = (isTaskSucceed == true) ? "Succeed" : "Failure";

		String updateTaskDetails = "insert into bdi_tbl_35 (bdi_attrib_560,bdi_attrib_590,bdi_attrib_591,bdi_attrib_592,bdi_attrib_593,bdi_attrib_594,bdi_attrib_595) select bdi_attrib_560,bdi_attrib_562,bdi_attrib_567,bdi_attrib_568,bdi_attrib_569,bdi_attrib_572,bdi_attrib_573 from bdi_tbl_34 where bdi_attrib_560 = "+taskId;
		returnStatus = DbUtil.execUpdateSQL(jdbcLogger, fileLogger, taskId, attemptNumber, step_no, "Executing task status-" + taskStatus, sql, params); 
		// The copy runs after the update on the line above, so the copied row holds the status,
		// time and message just written.
		DbUtil.execUpdateSQL(jdbcLogger, fileLogger, taskId, attemptNumber, step_no, "Update task detail", updateTaskDetails, null);
		// Only the result of the task-row update decides which record is logged, and a result of 0
		// is treated as no row updated.
		if(returnStatus != 0) {
			jdbcLogger.info(Integer.toString(taskId) + "," + Integer.toString(attemptNumber) + "," + Integer.toString(step_no) + ",Updating task table,,1,0,0");
		} else {
			fileLogger.error("Updated 0 record in task table.");
			jdbcLogger.info(Integer.toString(taskId) + "," + Integer.toString(attemptNumber) + "," + Integer.toString(step_no) + ",Updating task table,UMDH DB Access error,0,53551,1");
		}
	}

	/**
	 * The insert must yield a generated key before the follow-up update runs, because that key is
	 * the only link between the two statements.
	 */
	public static void updateActivityLog(Logger jdbcLogger, Logger fileLogger, String serviceId, String serviceType, String type, Integer typeId, int taskId, int step_no, int attemptNumber, boolean isTaskSucceed, int columnsNumber, String msg, Long records) {


		jdbcLogger.info(Integer.toString(taskId) + "," + Integer.toString(attemptNumber) + "," + Integer.toString(step_no) + ",Updating Activity Log,,0,0,0");

		String sql = null;
		String taskStatus = null;
		List<Set<Object>> returnStatus = null;
		LinkedHashMap<Integer, Object> params = new LinkedHashMap<Integer, Object>();
		// The three bound values fill the insert's placeholders in order: serviceId into
		// bdi_attrib_2004, serviceType into bdi_attrib_2005 and msg into bdi_attrib_2013.
		params.put(1, serviceId);
		params.put(2, serviceType);
		params.put(3, msg);
		if(isTaskSucceed) {
			// Columns 2007 to 2010 start as null and are filled by the update built below. The
			// success row also stores '0' in bdi_attrib_2012 and records in bdi_attrib_2014, while
			// the failure row stores '25' and leaves bdi_attrib_2014 out.
			sql = "Insert into bdi_tbl_142(bdi_attrib_2003,bdi_attrib_2004,bdi_attrib_2005,bdi_attrib_2006,bdi_attrib_2007,bdi_attrib_2008,bdi_attrib_2009,bdi_attrib_2010,bdi_attrib_2011,bdi_attrib_2012,bdi_attrib_2013,bdi_attrib_2014)" +" values ('"+ taskId +"',?,?,"+ typeId +",null,null,null,null,now(),'0',?,"+records+")";  
		}
		else {
			sql = "Insert into bdi_tbl_142(bdi_attrib_2003,bdi_attrib_2004,bdi_attrib_2005,bdi_attrib_2006,bdi_attrib_2007,bdi_attrib_2008,bdi_attrib_2009,bdi_attrib_2010,bdi_attrib_2011,bdi_attrib_2012,bdi_attrib_2013)" +" values ('"+ taskId +"',?,?,"+ typeId +",null,null,null,null,now(),'25',?)";  
		}

		returnStatus = DbUtil.getQueryResultGeneratedKeys(jdbcLogger, fileLogger, taskId, attemptNumber, step_no, "Executing task status", sql, params);
		// The new row's id is the key its insert generated; none when the insert failed
		Long aid = returnStatus.isEmpty() ? null : ((Number) returnStatus.get(0).iterator().next()).longValue();
		// Both subselects read the task's row in bdi_tbl_34, so bdi_attrib_2009 and
		// bdi_attrib_2010 take that row's current values.
		String updateTaskDetails = "Update bdi_tbl_142 set bdi_attrib_2009 = (select bdi_attrib_565 from bdi_tbl_34 where bdi_attrib_560 = "+taskId+"),"
				+"bdi_attrib_2010 = (select bdi_attrib_567 from bdi_tbl_34 where bdi_attrib_560 = "+taskId+")";
		LinkedHashMap<Integer, Object> updateParams = new LinkedHashMap<Integer, Object>();
		
		// The type match ignores case. For any other type, updateParams stays empty and null is
		// passed as the parameter map, so only the two subselect columns are set.
		if(type.equalsIgnoreCase("TABLE")) {
			List<Map<String, Object>> returnStatusOrg = DbUtil.getQueryResult(jdbcLogger, fileLogger, taskId, attemptNumber, step_no, "Fetching task detail", "select bdi_attrib_8003,bdi_attrib_8004 from bdi_tbl_1161 where bdi_attrib_8000=" +typeId, null) ;
			updateTaskDetails += " ,bdi_attrib_2007=?";
			// get(0) requires the lookup to return at least one row, and String.valueOf turns a
			// null column into the text "null".
			updateParams.put(1, String.valueOf(returnStatusOrg.get(0).get("bdi_attrib_8003")));
			updateTaskDetails += " ,bdi_attrib_2008=?";
			updateParams.put(2, String.valueOf(returnStatusOrg.get(0).get("bdi_attrib_8004")));
		}		
		else if(type.equalsIgnoreCase("PLATFORM")) {
			// PLATFORM and DATASERVICE look up only one value, so bdi_attrib_2008 keeps the null
			// it was inserted with.
			List<Map<String, Object>> returnStatusOrg = DbUtil.getQueryResult(jdbcLogger, fileLogger, taskId, attemptNumber, step_no, "Fetching task detail", "select bdi_attrib_801 from bdi_tbl_41 where bdi_attrib_800=" +typeId, null) ;
			updateTaskDetails += " ,bdi_attrib_2007=?";
			updateParams.put(1, String.valueOf(returnStatusOrg.get(0).get("bdi_attrib_801")));

		}		
		else if(type.equalsIgnoreCase("DATASERVICE")) {
			List<Map<String, Object>> returnStatusOrg = DbUtil.getQueryResult(jdbcLogger, fileLogger, taskId, attemptNumber, step_no, "Fetching task detail", "select bdi_attrib_1100 from bdi_tbl_1071 where bdi_attrib_1099=" +typeId, null) ;
			updateTaskDetails += " ,bdi_attrib_2007=?";
			updateParams.put(1, String.valueOf(returnStatusOrg.get(0).get("bdi_attrib_1100")));

		}		
		else if(type.equalsIgnoreCase("USECASE")) {
			List<Map<String, Object>> returnStatusOrg = DbUtil.getQueryResult(jdbcLogger, fileLogger, taskId, attemptNumber, step_no, "Fetching task detail", "select bdi_attrib_939,bdi_attrib_941 from bdi_tbl_45 where bdi_attrib_938=" +typeId, null) ;	
			updateTaskDetails += " ,bdi_attrib_2007=?";
			updateParams.put(1, String.valueOf(returnStatusOrg.get(0).get("bdi_attrib_939")));
			updateTaskDetails += " ,bdi_attrib_2008=?";
			updateParams.put(2, String.valueOf(returnStatusOrg.get(0).get("bdi_attrib_941")));

		}
		// The where clause is appended last so that it follows any columns the type branch added.
		updateTaskDetails += " where bdi_attrib_2002="+aid;
		
		int finalReturnStatus = DbUtil.execUpdateSQL(jdbcLogger, fileLogger, taskId, attemptNumber, step_no, "Updating Activity Log detail", updateTaskDetails, updateParams.isEmpty() ? null : updateParams);

		// Only the detail update's result is checked here, so a 0 is reported as a database access
		// error even when the insert succeeded.
		if(finalReturnStatus != 0) {
			jdbcLogger.info(Integer.toString(taskId) + "," + Integer.toString(attemptNumber) + "," + Integer.toString(step_no) + ",Updating Activity Log,,1,0,0");
		} else {
			fileLogger.error("Updated 0 record in task table.");
			jdbcLogger.info(Integer.toString(taskId) + "," + Integer.toString(attemptNumber) + "," + Integer.toString(step_no) + ",Updating Activity Log,UMDH DB Access error,0,53551,1");
		}
	}
}

/*
 * Reads the latest task row for a service from a relational database over JDBC, turns it into
 * Mongo payloads and records it in a Mongo collection through MongoUtils. saveUpdate picks a query
 * builder, runs it with getResultQuery, builds a request id from a second lookup plus a task-type
 * prefix, and searches the collection for that id. With no match, getAddList builds a whole
 * document holding a one-element task array; otherwise a $push appends the object from
 * getTaskArray, unless checkIfTaskExist already finds the task id. The static fields
 * executionStatus, workflowId and serviceID are written at the start of saveUpdate and read by the
 * payload builders, so those builders depend on saveUpdate having run first and share that state
 * across all callers.
 */
package com.garreno.internal;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to generate sql query then executing the query and on the basis of completion status 
 * creating payload for Mongo db, and on the basis of request id search if record already exists in collection then
 * push the current task details in task array otherwise add all details into the collection
 */
public class AttemptMongoMapping {

	/**
	 * Used for the search; the add and update calls pass the same collection name as a literal
	 * string.
	 */
	private static String collectionName = "AttemptLevelMongoMapping";
	public final static Logger fileLogger = LoggerFactory.getLogger("timeBased");
	public final static Logger jdbcLogger=LoggerFactory.getLogger("AttemptMongoMapping");
	/**
	 * Resolved against the working directory once at class load; getResultQuery reads
	 * driverClassName, url, username and password from this file on every call.
	 */
	public final static String DB_PROPERTIES_FILE_NAME=System.getProperty("user.dir")+"/config/metadatabase.properties";
	/**
	 * Set by saveUpdate from the lookup in findExecutionStatus and copied into the task and
	 * attempt payloads.
	 */
	private static String executionStatus;
	/**
	 * Set from the task row by saveUpdate and written into the new document by getAddList.
	 */
	private static Integer workflowId;
	/**
	 * Kept so that getAddList can repeat the findStepId check without receiving the service id as
	 * a parameter.
	 */
	private static Integer serviceID;
	
	/**
	 * This method is used for saveing and update records into mongodb
	 * @param taskType
	 * @param serviceId
	 */
	public static void saveUpdate(String taskType,Integer serviceId) {
		// Every step runs inside this try, so any exception, including get(0) on an empty list,
		// ends in a printed message; the caller gets no error and nothing reaches Mongo after the
		// failing step.
		try {
			
			// Cleared so that values from an earlier call are not reused if this call fails before
			// setting them.
			executionStatus=null;
			workflowId=null;
			String requestId = null;
			String referenceTaskId=null;
			String findRequestIdSQL="";
			String taskPrefix="";
			String attributeName="";
			Long dbTaskId =null;
			serviceID=serviceId;
			// A null taskType throws here and goes to the outer catch; the later comparisons
			// ignore case anyway.
			taskType=taskType.toUpperCase();
			System.out.println("jdbcLogger \t"+jdbcLogger);
			System.out.println("######Method Params#########");
			System.out.println("taskType \t"+taskType);
			System.out.println("serviceId \t"+serviceId);
			System.out.println("######### Generating Query using params ############");
			String sqlStr="";
			
			// A transformation for which findStepId returns false uses getUCQuery, whose only
			// difference from the transformation query in getSQLQuery is that bdi_tbl_45 is joined
			// on d.bdi_attrib_440 rather than d.bdi_attrib_938.
			if (taskType.equalsIgnoreCase("TRANSFORMATION") && TaskDetailsUpdate.findStepId(serviceId)==false) {
				sqlStr = getUCQuery(serviceId);
			}else {
				sqlStr = getSQLQuery(taskType, serviceId);
			}
			
			
			System.out.println("######### Executing Query ############ ");
			List<Map<String, Object>> result = getResultQuery(sqlStr);
			
			// Row keys are the base column names and the SQL aliases. Values are looked up by base
			// column name, except input, output and numberofdaysdelayed, which are read by alias.
			// An empty result makes get(0) throw, the outer catch logs it, and nothing is written
			// to Mongo.
			referenceTaskId=result.get(0).get("bdi_attrib_564")!=null?result.get(0).get("bdi_attrib_564").toString():null;
			System.out.println("####referenceTaskId \n\t"+referenceTaskId);
			// The cast needs the driver to return this column as Long; any other type throws
			// ClassCastException, which the outer catch logs.
			dbTaskId=result.get(0).get("bdi_attrib_560")!=null?(Long)result.get(0).get("bdi_attrib_560"):null;
			System.out.println("####dbTaskId \n\t"+dbTaskId);
			// Chooses the prefix, the column to read and the lookup SQL. When referenceTaskId is
			// null or the type is none of the three, findRequestIdSQL stays empty, the query fails
			// inside getResultQuery, the empty list makes get(0) throw, and nothing is saved.
			if (taskType.equalsIgnoreCase("INGESTION") && referenceTaskId!=null) {
				taskPrefix ="DX";
				attributeName="bdi_attrib_1099";
				
				// For ingestion the request id comes from bdi_tbl_1071 through its join to the
				// task table, so it can differ from referenceTaskId.
				findRequestIdSQL="select bdi_attrib_1099 from bdi_tbl_1071 a join bdi_tbl_34 b on a.bdi_attrib_1100 = b.bdi_Attrib_564 where b.bdi_attrib_564="+referenceTaskId;
				
			}else if(taskType.equalsIgnoreCase("TRANSFORMATION") && referenceTaskId!=null) {
				if(TaskDetailsUpdate.findStepId(serviceId)) {
					taskPrefix ="DT_STEP_ID";

				} else
				{	
					taskPrefix ="DT";
				}
				attributeName="bdi_attrib_564";
				// This query selects the same column it filters on, so when a row exists the
				// request id equals referenceTaskId and the lookup only confirms that the row is
				// present.
				findRequestIdSQL="select bdi_attrib_564 from bdi_tbl_34 where bdi_attrib_564= "+referenceTaskId;
				
			}else if(taskType.equalsIgnoreCase("Metasync") && referenceTaskId!=null ) {
					// taskType was uppercased, but equalsIgnoreCase still matches it to
					// "Metasync".
					taskPrefix ="Meta_Sync";
					attributeName="bdi_attrib_223";
					findRequestIdSQL="select bdi_attrib_223  from bdi_tbl_1020 where bdi_attrib_223="+referenceTaskId;
					
			
			}
			System.out.println("######### Executing Query For request ID ############ ");
			List<Map<String, Object>>requestIdResult = getResultQuery(findRequestIdSQL);
			// If the looked-up column is null, requestId becomes null and the concatenation below
			// gives the prefix followed by "null". For example, prefix "DT" and a looked-up value
			// of 1234 give "DT1234".
			requestId =requestIdResult.get(0).get(attributeName)!=null?requestIdResult.get(0).get(attributeName).toString():null;
			System.out.println("####requestId From DB \n\t"+requestId);
			requestId=taskPrefix+requestId;
			System.out.println("########Mongo RequestID Generated \n\t"+requestId);
			

			// A null status code is passed on as null, so the lookup SQL ends in "= null", matches
			// no row, and findExecutionStatus returns "Not Found".
			executionStatus=findExecutionStatus((Integer)result.get(0).get("bdi_attrib_569"));
			System.out.println("###### executionStatus \n\t"+executionStatus);
			workflowId=result.get(0).get("bdi_attrib_580")!=null?(Integer)result.get(0).get("bdi_attrib_580"):null;
			System.out.println("####WorkflowId \t"+workflowId);
			System.out.println("############# Checking If Workid Flow Already Exists################");
			// Mongo is searched for an exact match on requestId, the key that both the add and the
			// update use.
			JSONObject query = searchQueryPayload(requestId);
			String searchResponse = MongoUtils.searchMongo(query, "", collectionName);
			org.json.JSONObject parseJson = new org.json.JSONObject(searchResponse);
			// The search response must be JSON whose "data" field holds an array; the text "[]"
			// means no document has this request id yet, and invalid JSON throws to the outer
			// catch.
			if (parseJson.optString("data").equals("[]")  || parseJson.optString("data")==null) {
				
				String mongoResponse=MongoUtils.addMongo(getAddList(result, requestId), "AttemptLevelMongoMapping");
				System.out.println("############### Mongo Add Response #############");
				System.out.println(mongoResponse);
			}else {			
			//##########CHECK Task If Already Exists
			boolean taskCheck = checkIfTaskExist(parseJson, dbTaskId);
			System.out.println("##### Task Check \t" + taskCheck);
			if (taskCheck==false) {
				// The criteria and body form {"requestId": id} and {"$push": {"task": {...}}},
				// which appends one task object to the task array of the matching document.
				JSONObject criteria = new JSONObject();
				criteria.put("requestId", requestId);
				JSONObject task = new JSONObject();
				task.put("task", getTaskArray(result));
				JSONObject pushJson = new JSONObject();
				pushJson.put("$push", task);
				String updateResponse = MongoUtils.updateMongo(pushJson, criteria, "AttemptLevelMongoMapping");
				System.out.println("############### Mongo Update Response #############");
				System.out.println(updateResponse);
			}else {
				System.out.println("Task Already Exist!!!!!");
			}
		}

		} catch (Exception e) {
			System.out.println("Exception Occured while saving or updating records " +e);
		}


	}
	
	
	/**
	 *
	 * Check all the task inside the collection if current task already exist in collection
	 * @param parseJson
	 * @param dbTaskId
	 * @return checkTask
	 */
	
	private static boolean checkIfTaskExist(org.json.JSONObject parseJson, Long dbTaskId) {
		// Stays false unless a task id matches; if an exception occurs, the value found up to that
		// point is returned.
		boolean checkTask=false;
		try {
			
			// Every document in "data" must contain a "task" array; a document without one makes
			// getJSONArray throw, and the result is whatever was found before.
			JSONArray parseArray = new JSONArray(parseJson.optString("data"));
			org.json.JSONObject dataJson = null;
			for (int i = 0; i < parseArray.length(); i++) {
				dataJson = parseArray.getJSONObject(i);
				JSONArray taskArray = dataJson.getJSONArray("task");
				for (int j = 0; j < taskArray.length(); j++) {
					org.json.JSONObject taskJson = taskArray.getJSONObject(j);
					System.out.println("task id from Collection \t" + taskJson.optInt("taskId"));
					System.out.println("DB task Id " + dbTaskId);
					// The Long is unboxed and compared numerically with optInt, which returns 0
					// when taskId is missing; a null dbTaskId throws NullPointerException, which
					// the catch turns into false. The break leaves only the inner loop, but
					// checkTask stays true.
					if (dbTaskId==taskJson.optInt("taskId")) {
						checkTask=true;
						break;
					}
				}
			}
		} catch (Exception e) {
			System.out.println(" ##### Could Not Check Task \t"+e);
		}
		
		
		return checkTask;
	}


	/**
	 *
	 * This method is used for generating Main body payload of Mongo db
	 * @param result
	 * @param requestId
	 * @return mainArray
	 */
	//	########################################## MAIN BODY FOR JSON PAYLOADS ###############################################
	private static org.json.simple.JSONArray getAddList(List<Map<String, Object>> result,String requestId) {
		// Holds one document on success; if a step throws before the add at the end, the array
		// stays empty and that empty array is what saveUpdate passes to addMongo.
		org.json.simple.JSONArray mainArray = new org.json.simple.JSONArray();
		JSONObject mainBody = new JSONObject();
		try {
			System.out.println("####Check 1");
			mainBody.put("workflowId", workflowId);
			mainBody.put("requestId", requestId);
			System.out.println("####Check 2");
			mainBody.put("category", result.get(0).get("bdi_attrib_524") != null ? result.get(0).get("bdi_attrib_524") : null);
			System.out.println("####Check 3");
			// Transformation rows fill bdi_attrib_443 and ingestion or Metasync rows fill
			// bdi_attrib_1098; the first non-null value wins, and if both are null the requestName
			// key is left out.
			if(result.get(0).get("bdi_attrib_443") != null) {
				mainBody.put("requestName", result.get(0).get("bdi_attrib_443"));
			} else if (result.get(0).get("bdi_attrib_1098") != null){
				mainBody.put("requestName", result.get(0).get("bdi_attrib_1098"));
			}
			System.out.println("####Check 4");
			if(result.get(0).get("bdi_attrib_448") != null) {
				// The Integer cast needs an integer column type; findStatus maps the code to a
				// label and returns null for codes it does not list.
				mainBody.put("status", findStatus((Integer)result.get(0).get("bdi_attrib_448")));
			} else if (result.get(0).get("bdi_attrib_1713") != null){
				mainBody.put("status", findStatus((Integer)result.get(0).get("bdi_attrib_1713")));
			}
			System.out.println("####Check 5");
			// input and output are the aliases of the input and output columns in every query; the
			// bdi_attrib_8003 key holds the last joined column with that name.
			if(result.get(0).get("input") != null) {
				mainBody.put("input", result.get(0).get("input"));
			} else if (result.get(0).get("bdi_attrib_8003") != null){
				mainBody.put("input", result.get(0).get("bdi_attrib_8003"));
			}
			System.out.println("####Check 6");
			if(result.get(0).get("output") != null) {
				mainBody.put("output", result.get(0).get("output"));
			} else if (result.get(0).get("bdi_attrib_8003") != null){
				mainBody.put("output", result.get(0).get("bdi_attrib_8003"));
			}
			System.out.println("####Check 7");
			// The same findStepId check that chose the prefix decides whether stepName is added,
			// using the serviceID saved by saveUpdate.
			if (TaskDetailsUpdate.findStepId(serviceID)) {
				mainBody.put("stepName",result.get(0).get("bdi_attrib_939") != null ? result.get(0).get("bdi_attrib_939") : null);
			}
			System.out.println("####Check 8");
			// The platform id is converted through toString and parseInt, so any numeric column
			// type works; the name comes from a separate query and is null if that lookup fails.
			mainBody.put("executionPlatform",	result.get(0).get("bdi_attrib_570") != null ? findExecutionPlatform(Integer.parseInt( result.get(0).get("bdi_attrib_570").toString()) ) : null);
			
			System.out.println("####Check 9");
			if(result.get(0).get("bdi_attrib_453") != null) {
				mainBody.put("frequency",findFrequency(Integer.parseInt(result.get(0).get("bdi_attrib_453").toString())));
			} else if (result.get(0).get("bdi_attrib_1715") != null){
				mainBody.put("frequency",findFrequency(Integer.parseInt(result.get(0).get("bdi_attrib_1715").toString())));
			}
			
			
			System.out.println("####Check 10");
			// A new document starts with a one-element task array; later tasks for the same
			// request id are appended by the $push in saveUpdate.
			org.json.simple.JSONArray taskArray = new org.json.simple.JSONArray();
			taskArray.add(getTaskArray(result));
			mainBody.put("task", taskArray);

			mainArray.add(mainBody);
			System.out.println("Main Array "+mainArray);

		} catch (Exception e) {
			System.out.println("Could Not create Add payload "+e);		
		}
		return mainArray;
	}
	
	/**
	 *
	 * This method is used for generating Search Body Payload, mainly firing search queries using request id.
	 * @param requestId
	 * @return query
	 */
	
	private static JSONObject searchQueryPayload(String requestId) {
		// Builds the filter {"requestId": id}, the same key that the document and the update
		// criteria use.
		try {
			JSONObject query = new JSONObject();
			query.put("requestId", requestId);
			return query;
		}catch (Exception e) {
			System.out.println("Could Not create search query "+e);
			return null;
		}
	}
	
	
	/**
	 *
	 * This method is used for creating sql query
	 * @param taskType
	 * @param serviceId
	 * @return query
	 */
	
	public static String getSQLQuery(String taskType,Integer serviceId) {
		String query =null;
		try {
			
			// GROUP_CONCAT joins the input and output names from the several joined rows into one
			// comma-separated string each, and the grouping on bdi_attrib_560 with limit 1 leaves
			// at most one row for the service.
			if (taskType.equalsIgnoreCase("TRANSFORMATION")) {
				query ="SELECT bdi_attrib_564 as requestId, "
						+ "bdi_attrib_573 as attemptNumber, bdi_attrib_572 as errorDetails,bdi_attrib_568 as actualEndDate, "
						+ "bdi_attrib_580 as workflowid,bdi_attrib_524 as servieCategory,"
						+ "e.bdi_attrib_443 as Request_Name,"
						+ "e.bdi_attrib_448 as status,"
						+ "e.bdi_attrib_453 as frequency,"
						+ "bdi_attrib_939 as stepname,"
						+ "GROUP_CONCAT(i.bdi_attrib_8003) as input, "
						+ "GROUP_CONCAT(k.bdi_attrib_8003) as output,"
						+ "bdi_attrib_560 as taskid,  b.bdi_attrib_512 as servicename, "
						+ "bdi_attrib_569 as execution_status, "
						+ "bdi_attrib_569 as task_status, bdi_attrib_561 as creation_date, "
						+ "bdi_attrib_565 as scheduled_start_date, "
						+ "bdi_attrib_567 as actual_start_date, "
						+ "bdi_attrib_574 as master_task_id, "
						+ "coalesce(DATEDIFF(bdi_attrib_567,bdi_attrib_565),0) as numberofdaysdelayed, "
						+ "bdi_attrib_570 as execution_platform"
						+ " from bdi_tbl_34 a"
						+ " left outer join bdi_tbl_32 b on a.bdi_attrib_511 = b.bdi_attrib_511"
						+ " left outer join bdi_tbl_45 d on a.bdi_attrib_564 = d.bdi_attrib_938"
						+ " left outer join bdi_tbl_30 e on e.bdi_attrib_440 = d.bdi_attrib_440"
						+ " left outer join bdi_tbl_50 h on d.bdi_attrib_938 = h.bdi_attrib_938"
						+ " left outer join bdi_tbl_1161 i on h.bdi_attrib_1100 = i.bdi_attrib_8000"
						+ " left outer join bdi_tbl_53 j on d.bdi_attrib_938 = j.bdi_attrib_938"
						+ " left outer join bdi_tbl_1161 k on j.bdi_attrib_1100 = k.bdi_attrib_8000"
						+ " where a.bdi_attrib_511 = "+serviceId+""
						+ " group by bdi_attrib_560 desc limit 1";

			}else if (taskType.equalsIgnoreCase("INGESTION") || taskType.equalsIgnoreCase("Metasync")){

				// Ingestion and Metasync rows take the request name, status and frequency from
				// bdi_attrib_1098, 1713 and 1715, use an empty string as stepname, and read input
				// and output through two joins of bdi_tbl_1161 without concatenation.
				query ="SELECT bdi_attrib_564 as requestId,"
						+ "bdi_attrib_573 as attemptNumber, bdi_attrib_572 as errorDetails,bdi_attrib_568 as actualEndDate, "
						+ "bdi_attrib_580 as workflowid,bdi_attrib_524 as servieCategory,"
						+ "bdi_attrib_1098 as Request_Name,"
						+ "bdi_attrib_1713 as status,"
						+ "bdi_attrib_1715 as frequency,"
						+ "'' as stepname,"
						+ "f.bdi_attrib_8003 as input,"
						+ "g.bdi_attrib_8003 as output,"
						+ "bdi_attrib_560 as taskid,"
						+ "b.bdi_attrib_512 as servicename,"
						+ "bdi_attrib_569 as execution_status,"
						+ "bdi_attrib_569 as task_status,"
						+ "bdi_attrib_561 as creation_date,"
						+ "bdi_attrib_565 as scheduled_start_date,"
						+ "bdi_attrib_567 as actual_start_date,"
						+ "bdi_attrib_574 as master_task_id,"
						+ "coalesce(DATEDIFF(bdi_attrib_567,bdi_attrib_565),0) as numberofdaysdelayed,"
						+ "bdi_attrib_570 as execution_platform"
						+ " from bdi_tbl_34 a left outer join bdi_tbl_32 b on a.bdi_attrib_511 = b.bdi_attrib_511"
						+ " left outer join bdi_tbl_1071 c on a.bdi_attrib_564 = c.bdi_attrib_1100"
						+ " left outer join bdi_tbl_1161 f on c.bdi_attrib_8000 = f.bdi_attrib_8000"
						+ " left outer join bdi_tbl_1161 g on c.bdi_attrib_1100 = g.bdi_attrib_8000"
						+ " where a.bdi_attrib_511="+serviceId+""
						+ " group by bdi_attrib_560 desc limit 1 ";

			}
		} catch (Exception e) {
			// On failure, and for a task type matching neither branch, null is returned and the
			// query that follows fails inside getResultQuery.
			System.out.println("Exception occured While creating sql Query "+e);
		}
		return query;
	}


	/**
	 *
	 * This method is used for executing the query passed
	 * @param sqlStr
	 * @return result
	 * @throws SQLException
	 */
	
	private static List<Map<String, Object>> getResultQuery(String sqlStr) throws SQLException {
		// Every call opens its own connection from the properties file, runs one statement and
		// closes the connection in the finally block.
		System.out.println("########sqlStr \n"+sqlStr);
		ResultSetMetaData resultSetMetadata=null;
		Map<String, Object> resultMap =null;
		List<Map<String, Object>> resultList= new ArrayList<>();
		Properties properties=new Properties();
		File file=new File(DB_PROPERTIES_FILE_NAME);

		Connection connection=null;
		try {
			FileInputStream is=new FileInputStream(file);
			properties.load(is);
			is.close();
			// Loads the driver class named in the properties before DriverManager is asked for a
			// connection.
			Class.forName(properties.getProperty("driverClassName"));
			connection=DriverManager.getConnection(properties.getProperty("url") ,properties.getProperty("username"), properties.getProperty("password"));
			Statement queryStatement=connection.createStatement();
			ResultSet resultSet = queryStatement.executeQuery(sqlStr);
			resultSetMetadata=resultSet.getMetaData();
			// All rows are kept, one map per row with a key for every column name and alias. A
			// later column with the same name overwrites an earlier one; its alias stays its own.
			if(resultSet.next()) {
				do {
					resultMap =new HashMap<>();
					for(int j=1;j<=resultSetMetadata.getColumnCount();j++) {
						resultMap.put(resultSetMetadata.getColumnName(j), resultSet.getObject(j));
						resultMap.put(resultSetMetadata.getColumnLabel(j), resultSet.getObject(j));
					}
					resultList.add(resultMap);
				}while(resultSet.next());
			}
		} catch (Exception e) {
			System.out.println("Exception Occured While Executing Result Query " +e);
		}finally {
			if (connection != null) {
				connection.close();
			}
		}
		return resultList;
	}
	
	
	/**
	 *
	 * This method is for generating Task Array
	 * @param result
	 * @return taskArrayBody
	 */
	private static JSONObject getTaskArray(List<Map<String, Object>> result) {
		// Every key is written, with null when its column is missing, so each task object has the
		// same shape.
		JSONObject  taskArrayBody = new JSONObject();

		try {	
			
			if(result.get(0).get("bdi_attrib_560")!=null) {
				taskArrayBody.put("taskId", result.get(0).get("bdi_attrib_560"));
			}else {
				taskArrayBody.put("taskId", null);
			}
			if(result.get(0).get("bdi_attrib_512")!=null) {
				taskArrayBody.put("serviceType", result.get(0).get("bdi_attrib_512"));
			}else {
				taskArrayBody.put("serviceType", null);
			}
			
			if(result.get(0).get("bdi_attrib_569")!=null) {
				// executionStatus and taskStatus both come from the same status column and hold
				// the text label looked up by saveUpdate, not the raw code.
				taskArrayBody.put("executionStatus", executionStatus);
			}else {
				taskArrayBody.put("executionStatus", null);
			}
			if(result.get(0).get("bdi_attrib_569")!=null) {
				taskArrayBody.put("taskStatus", executionStatus);
			}else {
				taskArrayBody.put("taskStatus", null);
			}
			if(result.get(0).get("bdi_attrib_567")!=null) {
				taskArrayBody.put("actualStartDate", result.get(0).get("bdi_attrib_567").toString());
			}else {
				taskArrayBody.put("actualStartDate", null);
			}
			if(result.get(0).get("bdi_attrib_561")!=null) {
				taskArrayBody.put("creationDate", result.get(0).get("bdi_attrib_561").toString());
			}else {
				taskArrayBody.put("creationDate", null);
			}
			if(result.get(0).get("bdi_attrib_565")!=null) {
				taskArrayBody.put("scheduledStartDate", result.get(0).get("bdi_attrib_565").toString());
			}else {
				taskArrayBody.put("scheduledStartDate", null);
			}
			if(result.get(0).get("bdi_attrib_574")!=null) {
				taskArrayBody.put("masterTaskid", result.get(0).get("bdi_attrib_574"));
			}else {
				taskArrayBody.put("masterTaskid", null);
			}
			// Read by the alias; the query's coalesce turns a null start or scheduled date into 0,
			// and an actual start two days after the scheduled start gives 2.
			if(result.get(0).get("numberofdaysdelayed")!=null) {
				taskArrayBody.put("noOfDaysDelayed", result.get(0).get("numberofdaysdelayed"));
			}else {
				taskArrayBody.put("noOfDaysDelayed", null);
			}
			
			// Same priority as in getAddList: the transformation frequency first, then the
			// ingestion frequency, else null.
			if(result.get(0).get("bdi_attrib_453") != null) {
				taskArrayBody.put("frequency",findFrequency(Integer.parseInt(result.get(0).get("bdi_attrib_453").toString())));
			} else if (result.get(0).get("bdi_attrib_1715") != null){
				taskArrayBody.put("frequency",findFrequency(Integer.parseInt(result.get(0).get("bdi_attrib_1715").toString())));
			}else {
				taskArrayBody.put("frequency", null);
			}
			
			// Holds the single attempt entry from getAttemptDetails, or null if building it
			// failed.
			taskArrayBody.put("AttemptsDetails",getAttemptDetails(result));
		}catch (Exception e) {
			System.out.println("Exception Occured While Creating Task Array "+e.getMessage());
		}

		return taskArrayBody;
	}

	
	/**
	 *
	 * THis method is used for generating attempted details for Mongo Db
	 * @param result
	 * @return attempArray
	 */
	private static org.json.simple.JSONArray getAttemptDetails(List<Map<String, Object>> result) {
		// The array holds exactly one attempt built from the current row; logFilePath is always
		// written as null.
		org.json.simple.JSONArray attempArray =new org.json.simple.JSONArray();
		JSONObject attemptJson =new JSONObject();
		try {
			
			// The casts need Integer and String column types; a ClassCastException makes this
			// method return null instead of an array.
			attemptJson.put("attemptNumber", result.get(0).get("bdi_attrib_573")!=null?(Integer)result.get(0).get("bdi_attrib_573"):null);
			attemptJson.put("status", executionStatus);
			attemptJson.put("scheduledStartDate", result.get(0).get("bdi_attrib_565")!=null?result.get(0).get("bdi_attrib_565").toString():null);
			attemptJson.put("errorDetails", result.get(0).get("bdi_attrib_572")!=null?(String)result.get(0).get("bdi_attrib_572"):null);
			attemptJson.put("actualStartDate", result.get(0).get("bdi_attrib_567")!=null?result.get(0).get("bdi_attrib_567").toString():null);
			attemptJson.put("actualEndDate", result.get(0).get("bdi_attrib_568")!=null?result.get(0).get("bdi_attrib_568").toString():null);
			attemptJson.put("logFilePath", null);
			attempArray.add(attemptJson);
		}catch(Exception e) {
			System.out.println("Could Not Generate Attempt Details Payload "+e);
			return null;
		}
		
		return attempArray;
	}
	
	/**
	 *
	 * This method is used for finding exection id status
	 * @param executionStatus
	 * @return
	 */
	
	
//	================================== FIND EXECTION ID STATUS ===============================================
	private static String findExecutionStatus(Integer executionStatus) {
		try {
			// The lookup table is keyed by a table name string, a column name string and the
			// numeric code, and the text label comes from bdi_attrib_1804.
			String sqlStr="select bdi_attrib_1804 "
					+ "from bdi_tbl_420 where bdi_attrib_1800='bdi_tbl_34' and bdi_attrib_1801='bdi_attrib_569' and bdi_attrib_1803 = "+executionStatus+"";
			List<Map<String, Object>>result = getResultQuery(sqlStr);
			System.out.println("result From DB bdi_tbl_420 \n\t"+result);
			// No matching row makes get(0) throw, and the catch returns "Not Found" rather than
			// null.
			return result.get(0).get("bdi_attrib_1804").toString();
		}catch (Exception e) {
			System.out.println("Could Not Found Execution Status "+e);
			return "Not Found";
		}
		
	}
	
	


	/**
	 * Looks up the execution platform name for the given platform id
	 * @param executionPlatform
	 * @return platform name, or null if it could not be found
	 */
	private static Object findExecutionPlatform(Integer executionPlatform) {
		try {
			// Returns the name from bdi_attrib_172 for the given id, or null when the query fails
			// or finds no row.
			String sqlStr = " select bdi_attrib_172 from bdi_tbl_1019 where bdi_attrib_170="+executionPlatform+"";
			List<Map<String, Object>>result = getResultQuery(sqlStr);
			System.out.println("result From DB bdi_tbl_1019 \n\t"+result);
			return result.get(0).get("bdi_attrib_172").toString();
			
		} catch (Exception e) {
			System.out.println("Could Not GET Execution Platform data "+e.getMessage());
		}
		return null;
	}
	
	
	/**
	 *
	 * This method is used for finding frequency value as per id
	 * @param frequency
	 * @return toBeUpdatedResult
	 */
	
//	============================ Find Frequency =========================================
	private static String findFrequency(Integer frequency) {
		String toBeUpdatedResult=null;
		// The switch unboxes its argument, so a null code throws NullPointerException, which the
		// caller's catch handles; for example 3 gives "Weekly" and any code not listed gives null.
		switch (frequency) { 
		case 2 :    
			toBeUpdatedResult="Daily";            
		break;
		case 3:  
			toBeUpdatedResult="Weekly";
		break;
		case 4:
			toBeUpdatedResult="Monthly";
		break;
		case 5:  
			toBeUpdatedResult="On Demand";
		break;
		case 6 :    
			toBeUpdatedResult="Real Time IN";            
		break;
		case 7:  
			toBeUpdatedResult="API Push";
		break;
		case 8:
			toBeUpdatedResult="Real Time Outservice";
		break;
		default :
			toBeUpdatedResult=null;
		break;
		}
		return toBeUpdatedResult;
	}
	
	/**
	 *
	 * This method is used for finding status id
	 * @param currentStatus
	 * @return toBeUpdatedResult
	 */
	private static String findStatus(Integer currentStatus) {
		String toBeUpdatedResult=null;
		// Like findFrequency, the argument is unboxed and codes not listed, such as 8, return
		// null.
		switch (currentStatus) { 
		case 0 :    
			toBeUpdatedResult="Draft";            
		break;
		case 1:  
			toBeUpdatedResult="Active";
		break;
		case 2:
			toBeUpdatedResult="Archived";
		break;
		case 3:  
			toBeUpdatedResult="Purged";
		break;
		case 4 :    
			toBeUpdatedResult="Inactive";            
		break;
		case 5:  
			toBeUpdatedResult="Completed";  
			break;
		case 6:
			toBeUpdatedResult="Deactivated";
			break;
		case 7:  
			toBeUpdatedResult="Re-Org Validation";
			break;
		case 9 :    
			toBeUpdatedResult="Declined";            
		break;
		case 10:  
			toBeUpdatedResult="Source Not Available";
		break;
		case 11:
			toBeUpdatedResult="Governance Check";
		break;
		case 12:  
			toBeUpdatedResult="Pending Approval";
		break;
		case 99 :    
			toBeUpdatedResult="Submitted";            
		break;
		default :
			toBeUpdatedResult=null;
		break;
		}
		return toBeUpdatedResult;
	}


	/**
	 * The int parameter unboxes the Integer passed by saveUpdate, so a null service id throws
	 * before the query text is built.
	 */
	private static String getUCQuery(int serviceId) {
		System.out.println("inside ucid");
		String query ="SELECT bdi_attrib_564 as requestId, "
				+ "bdi_attrib_573 as attemptNumber, bdi_attrib_572 as errorDetails,bdi_attrib_568 as actualEndDate, "
				+ "bdi_attrib_580 as workflowid,bdi_attrib_524 as servieCategory,"
				+ "e.bdi_attrib_443 as Request_Name,"
				+ "e.bdi_attrib_448 as status,"
				+ "e.bdi_attrib_453 as frequency,"
				+ "bdi_attrib_939 as stepname,"
				+ "GROUP_CONCAT(i.bdi_attrib_8003) as input, "
				+ "GROUP_CONCAT(k.bdi_attrib_8003) as output,"
				+ "bdi_attrib_560 as taskid,  b.bdi_attrib_512 as servicename, "
				+ "bdi_attrib_569 as execution_status, "
				+ "bdi_attrib_569 as task_status, bdi_attrib_561 as creation_date, "
				+ "bdi_attrib_565 as scheduled_start_date, "
				+ "bdi_attrib_567 as actual_start_date, "
				+ "bdi_attrib_574 as master_task_id, "
				+ "coalesce(DATEDIFF(bdi_attrib_567,bdi_attrib_565),0) as numberofdaysdelayed, "
				+ "bdi_attrib_570 as execution_platform"
				+ " from bdi_tbl_34 a"
				+ " left outer join bdi_tbl_32 b on a.bdi_attrib_511 = b.bdi_attrib_511"
				+ " left outer join bdi_tbl_45 d on a.bdi_attrib_564 = d.bdi_attrib_440"
				+ " left outer join bdi_tbl_30 e on e.bdi_attrib_440 = d.bdi_attrib_440"
				+ " left outer join bdi_tbl_50 h on d.bdi_attrib_938 = h.bdi_attrib_938"
				+ " left outer join bdi_tbl_1161 i on h.bdi_attrib_1100 = i.bdi_attrib_8000"
				+ " left outer join bdi_tbl_53 j on d.bdi_attrib_938 = j.bdi_attrib_938"
				+ " left outer join bdi_tbl_1161 k on j.bdi_attrib_1100 = k.bdi_attrib_8000"
				+ " where a.bdi_attrib_511 ="+serviceId+""
				+ " group by bdi_attrib_560 desc limit 1";
		return query;
	}
	
}

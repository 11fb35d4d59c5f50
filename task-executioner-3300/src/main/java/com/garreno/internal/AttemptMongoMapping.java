/*
 * Records the newest task attempt of a service in a Mongo collection, reading the task, its
 * request and its lookup labels from a JDBC database. saveUpdate drives the whole flow. It picks a
 * per-type SQL query and reads the newest task row, then runs a second query for the request id
 * and unique attribute and prefixes the request id to form the Mongo key. If no Mongo document has
 * that key it adds one built by getAddList; otherwise it pushes a getTaskArray task onto the
 * existing document, unless a task with the same id is already there. Static fields carry the
 * status, workflow id, service id and category from saveUpdate into the payload builders, so
 * saveUpdate must set them before those builders run.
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

import org.json.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every field and method is static, so the class keeps no per-instance state and is used through
 * saveUpdate.
 */
public class AttemptMongoMapping {

	/**
	 * Every search, add and update in saveUpdate goes to this one collection.
	 */
	private static String collectionName = "AttemptLevelMongoMapping";
	public final static Logger fileLogger = LoggerFactory.getLogger("timeBased");
	public final static Logger jdbcLogger = LoggerFactory.getLogger("AttemptMongoMapping");
	/**
	 * getResultQuery reads this file again for every query; with a working directory of app/bin it
	 * resolves to app/config/metadatabase.properties.
	 */
	public static final String DB_PROPERTIES_FILE_NAME = System.getProperty("user.dir")
			+ "/../config/metadatabase.properties";
	/**
	 * Shared with getTaskArray and getAttemptDetails, which copy this label into each task and
	 * attempt; it holds the findExecutionStatus result once saveUpdate has set it.
	 */
	private static String executionStatus;
	/**
	 * Taken from bdi_attrib_580 of the newest row and stored as workflowId only in a newly added
	 * document, never in a pushed task.
	 */
	private static Integer workflowId;
	/**
	 * Copy of saveUpdate's serviceId, kept so getAddList can ask TaskDetailsUpdate.findStepId
	 * whether to add a stepName.
	 */
	private static Integer serviceID;
	/**
	 * Holds the task type as the caller spelled it, before upper-casing; getAddList stores it as
	 * category and rewrites TRANSFORMATION in this field itself.
	 */
	private static String taskCategory;

	/**
	 * An empty first query result makes get(0) throw before any Mongo call, and the catch at the
	 * end only prints it, so the caller gets no error in any case.
	 */
	public static void saveUpdate(String taskType, Integer serviceId) {
		try {
			taskCategory = taskType;
			// Cleared here and set again further down, before any payload is built from them.
			executionStatus = null;
			workflowId = null;

			String requestId = null;
			String uniqueId = null;
			String referenceTaskId = null;
			String findRequestIdSQL = "";
			String taskPrefix = "";
			String attributeName = "";
			Long dbTaskId = null;

			serviceID = serviceId;
			// The upper-cased value goes to getSQLQuery; every comparison in this class ignores
			// case, so the caller's spelling does not change which branch runs.
			taskType = taskType.toUpperCase();
			System.out.println("jdbcLogger " + "\t" + AttemptMongoMapping.jdbcLogger);
			System.out.println("######Method Params#########");
			System.out.println("taskType " + "\t" + taskType);
			System.out.println("serviceId " + "\t" + serviceId);
			System.out.println("######### Generating Query using params ############");

			String sqlStr = "";

			// Only TRANSFORMATION services for which findStepId is false use getUCQuery, which
			// differs from the TRANSFORMATION query of getSQLQuery only in joining bdi_tbl_45 on
			// its bdi_attrib_440 instead of bdi_attrib_938.
			if (taskType.equalsIgnoreCase("TRANSFORMATION") && !TaskDetailsUpdate.findStepId(serviceId))
				sqlStr = getUCQuery(serviceId);
			else
				sqlStr = getSQLQuery(taskType, serviceId);

			System.out.println("######### Executing Query ############ ");

			// Each query returns at most one row, the one with the highest bdi_attrib_560. Plain
			// columns are keyed by their underlying name, such as bdi_attrib_564, and by their SQL
			// alias. Computed columns are keyed by their alias.
			List<Map<String, Object>> result = getResultQuery(sqlStr);

			// Assiging values

			referenceTaskId = result.get(0).get("bdi_attrib_564") != null
					? result.get(0).get("bdi_attrib_564").toString()
					: null;

			System.out.println("####referenceTaskId " + "\n\t" + referenceTaskId);

			// dbTaskId is the row's bdi_attrib_560, the column every query groups and orders by;
			// it is later compared with Mongo taskId values and keys the GOVERNANCE and fallback
			// request lookups.
			dbTaskId = result.get(0).get("bdi_attrib_560") != null ? ((Long) result.get(0).get("bdi_attrib_560"))
					: null;

			System.out.println("####dbTaskId " + "\n\t" + dbTaskId);

			// Chooses the second query, the prefix of the Mongo key and the column that holds the
			// request id. INGESTION, TRANSFORMATION and Metasync need a non-null referenceTaskId;
			// without one they fall to the last branch, as does any other type.
			if (taskType.equalsIgnoreCase("INGESTION") && referenceTaskId != null) {
				taskPrefix = "DX";
				attributeName = "bdi_attrib_1099";

				// referenceTaskId is concatenated into the SQL text, and the request id is read
				// from bdi_tbl_1071's bdi_attrib_1099 for the bdi_tbl_34 row it matches.
				findRequestIdSQL = "select bdi_attrib_1099 ,b.bdi_attrib_56 from bdi_tbl_1071 a join bdi_tbl_34 b on a.bdi_attrib_1100 = b.bdi_Attrib_564 where b.bdi_attrib_564="
						+ referenceTaskId;

			} else if (taskType.equalsIgnoreCase("TRANSFORMATION") && referenceTaskId != null) {
				// The same findStepId test as the query choice, so a request id of 42 becomes
				// DT_STEP_ID42 for a step-based service and DT42 otherwise.
				if (TaskDetailsUpdate.findStepId(serviceId))
					taskPrefix = "DT_STEP_ID";
				else
					taskPrefix = "DT";
				attributeName = "bdi_attrib_564";

				// Here the request id is referenceTaskId itself, read back from bdi_tbl_34
				// together with its bdi_attrib_56.
				findRequestIdSQL = "select bdi_attrib_564 , bdi_attrib_56 from bdi_tbl_34 where bdi_attrib_564= "
						+ referenceTaskId;

			} else if (taskType.equalsIgnoreCase("Metasync") && referenceTaskId != null) {

				taskPrefix = "Meta_Sync";
				attributeName = "bdi_attrib_223";

				// The join column bdi_attrib_223 of bdi_tbl_1020 is read as the request id, so the
				// key is Meta_Sync followed by that value.
				findRequestIdSQL = "select bdi_attrib_223 ,b.bdi_attrib_56 from bdi_tbl_1020  a join bdi_tbl_34 b on a.bdi_attrib_223 = b.bdi_Attrib_564 where b.bdi_attrib_564="
						+ referenceTaskId;
			}

			else if (taskType.equalsIgnoreCase("GOVERNANCE")) {
				// GOVERNANCE needs no referenceTaskId: the lookup reads the row by dbTaskId, so
				// the request id equals the task id and task 17 gives the key GOV_17.
				taskPrefix = "GOV_";
				attributeName = "bdi_attrib_560";
				findRequestIdSQL = "select bdi_attrib_560 ,bdi_attrib_56 from bdi_tbl_34 where  bdi_attrib_560= "
						+ dbTaskId;
			}

			else {
				// The prefix is bdi_attrib_524 plus an underscore, or a lone underscore when that
				// column is null; with ABC in bdi_attrib_524 and task 17 the key is ABC_17.
				taskPrefix = (result.get(0).get("bdi_attrib_524") != null ? result.get(0).get("bdi_attrib_524")
						.toString() : "") + "_";
				attributeName = "bdi_attrib_560";

				findRequestIdSQL = "select bdi_attrib_560 ,bdi_attrib_56 from bdi_tbl_34 where  bdi_attrib_560= "
						+ dbTaskId;
			}

			System.out.println("######### Executing Query For request ID ############ ");
			// As with the first query, an empty result makes get(0) below throw into the outer
			// catch.
			List<Map<String, Object>> requestIdResult = getResultQuery(findRequestIdSQL);

			// requestId and uniqueId may be null; a null requestId is still joined to the prefix
			// as the text null, for example DTnull.
			requestId = requestIdResult.get(0).get(attributeName) != null ? requestIdResult.get(0).get(attributeName)
					.toString() : null;

			uniqueId = requestIdResult.get(0).get("bdi_attrib_56") != null
					? requestIdResult.get(0).get("bdi_attrib_56").toString()
					: null;

			System.out.println("####requestId From DB " + "\n\t" + requestId);
			System.out.println("####uniquetId From DB " + "\n\t" + uniqueId);
			// the task prefix turns the request id into the mongo search key
			requestId = taskPrefix + requestId;

			System.out.println("########Mongo RequestID Generated " + "\n\t" + requestId);
			// Must run before any payload is built, since getTaskArray and getAttemptDetails copy
			// the shared field; the cast requires the driver to return bdi_attrib_569 as an
			// Integer.
			executionStatus = findExecutionStatus((Integer) result.get(0).get("bdi_attrib_569"));

			System.out.println("###### executionStatus " + "\n\t" + executionStatus);
			workflowId = result.get(0).get("bdi_attrib_580") != null ? (Integer) result.get(0).get("bdi_attrib_580")
					: null;
			System.out.println("####WorkflowId " + "\t" + workflowId);

			System.out.println("############# Checking If Workid Flow Already Exists################");
			// The search filter holds only the request id, while the push below matches on both
			// requestId and uniqueAttribute.
			JSONObject query = searchQueryPayload(requestId);

			String searchResponse = MongoUtils.searchMongo(query, "", collectionName);

			// The response is read as JSON whose data field holds the matching documents as an
			// array.
			org.json.JSONObject parseJson = new org.json.JSONObject(searchResponse);

			// Only a data value whose text is exactly [] leads to adding a document; any other
			// value goes to the existing-document path.
			if (parseJson.optString("data").equals("[]") || parseJson.optString("data") == null) {
				// getAddList reads workflowId, taskCategory and serviceID, all of which are set
				// above.
				String mongoResponse = MongoUtils.addMongo(getAddList(result, requestId, uniqueId),
						AttemptMongoMapping.collectionName);
				System.out.println("############### Mongo Add Response #############");
				System.out.println(mongoResponse);
			} else {
				// here you have to update Task If Task does not Exist!!
				boolean taskCheck = checkIfTaskExist(parseJson, dbTaskId);
				System.out.println("##### Task Check " + "\t" + taskCheck);

				// Only a task not yet present is pushed: the criteria pick the document, and $push
				// appends the new task object to its task array without touching earlier tasks.
				if (taskCheck == false) {

					JSONObject criteria = new JSONObject();
					criteria.put("requestId", requestId);
					criteria.put("uniqueAttribute", uniqueId);

					JSONObject task = new JSONObject();
					task.put("task", getTaskArray(result));

					JSONObject pushJson = new JSONObject();
					pushJson.put("$push", task);

					String updateResponse = MongoUtils
							.updateMongo(pushJson, criteria, AttemptMongoMapping.collectionName);

					System.out.println("############### Mongo Update Response #############");
					System.out.println(updateResponse);
				} else System.out.println("Task Already Exist!!!!!");
			}

		} catch (Exception e) {
			System.out.println("Exception Occured while saving or updating records " + e);
		}

	}

	/**
	 * Walks every returned document and every entry of its task array, comparing each taskId with
	 * dbTaskId; optInt reads a missing taskId as 0. The break leaves only the inner loop, but the
	 * flag stays true. Any exception, such as a document without a task array or a null dbTaskId
	 * failing to unbox, is printed and the flag found so far is returned, which saveUpdate treats
	 * as the task not existing.
	 */
	private static boolean checkIfTaskExist(org.json.JSONObject parseJson, Long dbTaskId) {

		boolean checkTask = false;
		try {

			JSONArray parseArray = new JSONArray(parseJson.optString("data"));
			org.json.JSONObject dataJson = null;

			for (int i = 0; i < parseArray.length(); i++) {

				dataJson = parseArray.getJSONObject(i);

				JSONArray taskArray = dataJson.getJSONArray("task");

				for (int j = 0; j < taskArray.length(); j++) {
					org.json.JSONObject taskJson = taskArray.getJSONObject(j);
					System.out.println("task id from Collection " + "\t" + taskJson.optInt("taskId"));
					System.out.println("DB task Id " + dbTaskId);

					if (dbTaskId == (long) taskJson.optInt("taskId")) {
						checkTask = true;
						break;
					}

				}
			}
		} catch (Exception e) {
			System.out.println(" ##### Could Not Check Task " + "\t" + e);
		}
		return checkTask;

	}

	/**
	 * Builds the one-document array for addMongo from the first row: header fields plus a task
	 * array holding a single getTaskArray object. Where two columns can supply a field, the first
	 * non-null one wins, and the field is left out when both are null. mainBody joins the array
	 * only as the last step, so any exception returns an empty array.
	 */
	private static org.json.simple.JSONArray getAddList(List<Map<String, Object>> result, String requestId,
			String uniqueId) {

		org.json.simple.JSONArray mainArray = new org.json.simple.JSONArray();
		JSONObject mainBody = new JSONObject();

		try {

			System.out.println("####Check 1");

			// main body creation
			mainBody.put("workflowId", workflowId);
			mainBody.put("requestId", requestId);
			mainBody.put("uniqueAttribute", uniqueId);
			System.out.println("####Check 2");

			// This reassigns the shared field, so after a TRANSFORMATION call taskCategory holds
			// USE CASE with a trailing space, and that text is the stored category.
			if (taskCategory.equalsIgnoreCase("TRANSFORMATION"))
				taskCategory = "USE CASE ";
			mainBody.put("category", taskCategory);
			System.out.println("####Check 3");
			// bdi_attrib_443 comes from the TRANSFORMATION queries and bdi_attrib_1098 from
			// INGESTION; the Metasync and fallback queries supply neither key, so their documents
			// get no requestName.
			if (result.get(0).get("bdi_attrib_443") != null) mainBody.put("requestName", result.get(0).get(
					"bdi_attrib_443"));
			else if (result.get(0).get("bdi_attrib_1098") != null) mainBody.put("requestName", result.get(0).get(
					"bdi_attrib_1098"));
			System.out.println("####Check 4");

			// The status code from bdi_attrib_448 or bdi_attrib_1713 becomes a label through
			// findStatus, and a code without a label is stored as null.
			if (result.get(0).get("bdi_attrib_448") != null) mainBody.put("status", findStatus((Integer) result.get(0)
					.get("bdi_attrib_448")));
			else if (result.get(0).get("bdi_attrib_1713") != null) mainBody.put("status", findStatus((Integer) result
					.get(0).get("bdi_attrib_1713")));
			System.out.println("####Check 5");

			// "input" and "output" are the aliases of the input and output columns in the
			// TRANSFORMATION and INGESTION queries. Otherwise the bdi_attrib_8003 key is used, and
			// both fields read that same key.
			if (result.get(0).get("input") != null) mainBody.put("input", result.get(0).get("input"));
			else if (result.get(0).get("bdi_attrib_8003") != null) mainBody.put("input", result.get(0).get(
					"bdi_attrib_8003"));
			System.out.println("####Check 6");

			if (result.get(0).get("output") != null) mainBody.put("output", result.get(0).get("output"));
			else if (result.get(0).get("bdi_attrib_8003") != null) mainBody.put("output", result.get(0).get(
					"bdi_attrib_8003"));
			System.out.println("####Check 7");

			// step Name
			if (TaskDetailsUpdate.findStepId(serviceID)) mainBody.put("stepName", result.get(0).get("bdi_attrib_939") != null
					? result.get(0).get("bdi_attrib_939")
					: null);
			// executionPlatform parses the text of bdi_attrib_570 with Integer.parseInt, so that
			// column must hold digits; a failed platform lookup stores null.
			System.out.println("####Check 8");

			// execution Platform
			mainBody.put(
					"executionPlatform",
					result.get(0).get("bdi_attrib_570") != null ? findExecutionPlatform(Integer.parseInt(result.get(0)
							.get("bdi_attrib_570").toString())) : null);
			System.out.println("####Check 9");

			// Frequency
			if (result.get(0).get("bdi_attrib_453") != null) mainBody.put("frequency", findFrequency(Integer
					.parseInt(result.get(0).get("bdi_attrib_453").toString())));
			else if (result.get(0).get("bdi_attrib_1715") != null) mainBody.put("frequency", findFrequency(Integer
					.parseInt(result.get(0).get("bdi_attrib_1715").toString())));
			System.out.println("####Check 10");

			// A new document starts with exactly one task, the same kind of object the update path
			// pushes.
			org.json.simple.JSONArray taskArray = new org.json.simple.JSONArray();
			taskArray.add(getTaskArray(result));

			mainBody.put("task", taskArray);

			// inerting main body to main Array
			mainArray.add(mainBody);
			System.out.println("Main Array " + mainArray);

		} catch (Exception e) {
			System.out.println("Could Not create Add payload " + e);
		}
		return mainArray;
	}

	/**
	 * Returns a filter holding only requestId; the null return is reached only if building it
	 * throws.
	 */
	private static JSONObject searchQueryPayload(String requestId) {
		try {

			JSONObject query = new JSONObject();
			query.put("requestId", requestId);
			return query;

		} catch (Exception e) {
			System.out.println("Could Not create search query " + e);
		}
		return null;

	}

	/**
	 * Each branch selects the same task columns of bdi_tbl_34 plus the service name from
	 * bdi_tbl_32 and differs in the detail tables joined. serviceId is concatenated into the text,
	 * and every query keeps only the row with the highest bdi_attrib_560 for that service. A null
	 * taskType makes equalsIgnoreCase throw, and the method then returns null.
	 */
	public static String getSQLQuery(String taskType, Integer serviceId) {

		System.out.println("########inside SQL QUERY");

		String query = null;
		try {

			if (taskType.equalsIgnoreCase("TRANSFORMATION")) {

				// GROUP_CONCAT folds the many bdi_tbl_1161 rows into one comma-separated input and
				// one output, so grouping still yields one row per task. DATEDIFF of actual and
				// scheduled start gives 3 for a start three days late, and coalesce turns a
				// missing date into 0.
				query = "SELECT bdi_attrib_564 as requestId, bdi_attrib_573 as attemptNumber, bdi_attrib_572 as errorDetails,"
						+ "bdi_attrib_568 as actualEndDate, bdi_attrib_580 as workflowid,bdi_attrib_524 "
						+ "as servieCategory,e.bdi_attrib_443 as Request_Name,e.bdi_attrib_448 as status,"
						+ "e.bdi_attrib_453 as frequency,bdi_attrib_939 as stepname,"
						+ "GROUP_CONCAT(i.bdi_attrib_8003) "
						+ "as input, GROUP_CONCAT(k.bdi_attrib_8003) as output,bdi_attrib_560 as taskid,  b.bdi_attrib_512 "
						+ "as servicename, bdi_attrib_569 as execution_status, bdi_attrib_569 as task_status, bdi_attrib_561 as "
						+ "creation_date, bdi_attrib_565 as scheduled_start_date, bdi_attrib_567 as actual_start_date, "
						+ "bdi_attrib_574 as master_task_id, coalesce(DATEDIFF(bdi_attrib_567,bdi_attrib_565),0) as "
						+ "numberofdaysdelayed, bdi_attrib_570 as execution_platform from bdi_tbl_34 a left outer join "
						+ "bdi_tbl_32 b on a.bdi_attrib_511 = b.bdi_attrib_511"
						+ " left outer join bdi_tbl_45 d on a.bdi_attrib_564 = d.bdi_attrib_938 "
						+ "left outer join bdi_tbl_30 e on e.bdi_attrib_440 = d.bdi_attrib_440 "
						+ "left outer join bdi_tbl_50 h on d.bdi_attrib_938 = h.bdi_attrib_938 "
						+ "left outer join bdi_tbl_1161 i on h.bdi_attrib_1100 = i.bdi_attrib_8000"
						+ " left outer join bdi_tbl_53 j on d.bdi_attrib_938 = j.bdi_attrib_938 "
						+ "left outer join bdi_tbl_1161 k on j.bdi_attrib_1100 = k.bdi_attrib_8000 "
						+ "where a.bdi_attrib_511 = " + serviceId
						+ " group by bdi_attrib_560 order by bdi_attrib_560 desc limit 1";

			}

			else if (taskType.equalsIgnoreCase("INGESTION")) {

				// Input and output are both bdi_tbl_1161 columns named bdi_attrib_8003, so under
				// that shared name the getResultQuery map keeps the later column, output; the
				// input and output aliases keep the two apart.
				query = "SELECT bdi_attrib_564 as requestId,"
						+ "bdi_attrib_573 as attemptNumber, bdi_attrib_572 as errorDetails,"
						+ "bdi_attrib_568 as actualEndDate, bdi_attrib_580 as workflowid,bdi_attrib_524 as servieCategory,"
						+ "bdi_attrib_1098 as Request_Name,bdi_attrib_1713 as status,bdi_attrib_1715 as frequency,"
						+ "'' as stepname,f.bdi_attrib_8003 as input,g.bdi_attrib_8003 as output,bdi_attrib_560 as taskid,"
						+ "b.bdi_attrib_512 as servicename,bdi_attrib_569 as execution_status,bdi_attrib_569 as task_status,"
						+ "bdi_attrib_561 as creation_date,bdi_attrib_565 as scheduled_start_date,bdi_attrib_567 as actual_start_date,"
						+ "bdi_attrib_574 as master_task_id,coalesce(DATEDIFF(bdi_attrib_567,bdi_attrib_565),0) as numberofdaysdelayed,"
						+ "bdi_attrib_570 as execution_platform from bdi_tbl_34 a left outer join bdi_tbl_32 b on a.bdi_attrib_511 = b.bdi_attrib_511 "
						+ "left outer join bdi_tbl_1071 c on a.bdi_attrib_564 = c.bdi_attrib_1100 left outer join bdi_tbl_1161 f on c.bdi_attrib_8000 = f.bdi_attrib_8000 "
						+ "left outer join bdi_tbl_1161 g on c.bdi_attrib_1100 = g.bdi_attrib_8000 where a.bdi_attrib_511="
						+ serviceId
						+ " group by bdi_attrib_560 order by bdi_attrib_560 desc limit 1 ";

			}

			else if (taskType.equalsIgnoreCase("Metasync")) {
				// Request name and status come from bdi_tbl_1020 under other column names, so
				// getAddList finds neither. This query selects no frequency, step name, input or
				// output.
				query = "SELECT bdi_attrib_564 as requestId, bdi_attrib_573 as attemptNumber, bdi_attrib_572 as errorDetails,"
						+ "bdi_attrib_568 as actualEndDate, bdi_attrib_580 as workflowid,bdi_attrib_524 as servieCategory,"
						+ "d.bdi_attrib_245 as Request_Name, d.bdi_attrib_239 as status,"
						+ "bdi_attrib_560 as taskid, b.bdi_attrib_512 as servicename, bdi_attrib_569 as execution_status,"
						+ " bdi_attrib_569 as task_status, bdi_attrib_561 as creation_date, bdi_attrib_565 as scheduled_start_date,"
						+ " bdi_attrib_567 as actual_start_date, bdi_attrib_574 as master_task_id, "
						+ "coalesce(DATEDIFF(bdi_attrib_567,bdi_attrib_565),0) as numberofdaysdelayed,"
						+ " bdi_attrib_570 as execution_platform from bdi_tbl_34 a "
						+ "left outer join bdi_tbl_32 b on a.bdi_attrib_511 = b.bdi_attrib_511 left "
						+ "outer join bdi_tbl_1020 d on a.bdi_attrib_564 = d.bdi_attrib_223 where "
						+ "a.bdi_attrib_511 ="
						+ serviceId
						+ "  group by bdi_attrib_560 order by bdi_attrib_560 desc limit 1; ";

			}

			else {
				// Fallback for GOVERNANCE and any other type: no detail tables, and its
				// empty-string columns are computed, so status and frequency have no column-name
				// key while input and output hold empty strings.
				query = "SELECT bdi_attrib_564 as requestId,bdi_attrib_573 as attemptNumber, bdi_attrib_572 as errorDetails,"
						+ "bdi_attrib_568 as actualEndDate, bdi_attrib_580 as workflowid,bdi_attrib_524 "
						+ "as servieCategory,b.bdi_attrib_512 as Request_Name,'' as status,"
						+ "'' as frequency,'' as stepname,'' as input,'' as output,bdi_attrib_560 as taskid, "
						+ "b.bdi_attrib_512 as servicename,bdi_attrib_569 as execution_status,bdi_attrib_569 "
						+ "as task_status, bdi_attrib_561 as creation_date,bdi_attrib_565 as scheduled_start_date,"
						+ "bdi_attrib_567 as actual_start_date, bdi_attrib_574 as master_task_id,coalesce(DATEDIFF"
						+ "(bdi_attrib_567,bdi_attrib_565),0) as "
						+ "numberofdaysdelayed,bdi_attrib_570 as execution_platform\n"
						+ "from bdi_tbl_34 a left outer join bdi_tbl_32 b "
						+ "on a.bdi_attrib_511 = b.bdi_attrib_511 where a.bdi_attrib_511 = " + serviceId
						+ " group by bdi_attrib_560 order by bdi_attrib_560 desc limit 1";
			}

		} catch (Exception e) {
			System.out.println("Exception occured While creating sql Query " + e);
		}

		return query;

	}

	/**
	 * Loads driverClassName, url, username and password from the properties file and opens a new
	 * connection for every query, closing it in finally. A failure while reading the file,
	 * connecting or executing returns the rows gathered so far, often an empty list. Callers then
	 * meet an empty list instead of an exception; only a failing close throws SQLException.
	 */
	private static List<Map<String, Object>> getResultQuery(String sqlStr) throws SQLException {
		System.out.println("########sqlStr " + "\n" + sqlStr);
		ResultSetMetaData resultSetMetadata = null;

		List<Map<String, Object>> resultList = new ArrayList<>();

		java.util.Properties properties = new java.util.Properties();
		File file = new File(AttemptMongoMapping.DB_PROPERTIES_FILE_NAME);
		Connection connection = null;
		try {
			FileInputStream fileInput = new FileInputStream(file);
			properties.load(fileInput);
			fileInput.close();

			// Class.forName loads the configured driver class before DriverManager resolves the
			// url.
			Class.forName(properties.getProperty("driverClassName"));
			connection = DriverManager.getConnection(properties.getProperty("url"),
					properties.getProperty("username"), properties.getProperty("password"));

			Statement queryStatement = connection.createStatement();

			ResultSet resultSet = queryStatement.executeQuery(sqlStr);

			resultSetMetadata = resultSet.getMetaData();

			Map<String, Object> resultMap = null;

			// Produces one map per row. Keys come from getColumnName and getColumnLabel, so aliased
			// plain columns are found under their underlying column names and their aliases.
			if (resultSet.next()) do {
				resultMap = new HashMap<>();
				// When a column's name and label are equal, the second put overwrites the first
				// with the same value.
				for (int j = 1; j <= resultSetMetadata.getColumnCount(); j++) {
					resultMap.put(resultSetMetadata.getColumnName(j), resultSet.getObject(j));
					resultMap.put(resultSetMetadata.getColumnLabel(j), resultSet.getObject(j));
				}
				resultList.add(resultMap);
			} while (resultSet.next());

		} catch (Exception e) {

			System.out.println("Exception Occured While Executing Result Query " + e);
			return resultList;

		} finally {
			if (connection != null)
				connection.close();
		}
		return resultList;

	}

	/**
	 * Builds the task object used by both the add and the push paths, putting each key explicitly,
	 * with null when its column is absent. executionStatus and taskStatus both copy the shared
	 * label, and only when bdi_attrib_569 is non-null. An exception such as a non-numeric
	 * frequency stops the filling and returns the fields set so far.
	 */
	private static JSONObject getTaskArray(List<Map<String, Object>> result) {

		JSONObject taskArrayBody = new JSONObject();

		try {

			// filling values
			// taskId

			if (result.get(0).get("bdi_attrib_560") != null)
				taskArrayBody.put("taskId", result.get(0).get("bdi_attrib_560"));
			else taskArrayBody.put("taskId", null);

			// ServiceType

			if (result.get(0).get("bdi_attrib_512") != null)
				taskArrayBody.put("serviceType", result.get(0).get("bdi_attrib_512"));
			else taskArrayBody.put("serviceType", null);

			// executionStatus

			if (result.get(0).get("bdi_attrib_569") != null)
				taskArrayBody.put("executionStatus", executionStatus);
			else taskArrayBody.put("executionStatus", null);

			// taskstatus

			if (result.get(0).get("bdi_attrib_569") != null) taskArrayBody.put("taskStatus", executionStatus);
			else taskArrayBody.put("taskStatus", null);
			// actualStartDate

			if (result.get(0).get("bdi_attrib_567") != null)
				taskArrayBody.put("actualStartDate", result.get(0).get("bdi_attrib_567").toString());
			else taskArrayBody.put("actualStartDate", null);
			// creation date

			if (result.get(0).get("bdi_attrib_561") != null)
				taskArrayBody.put("creationDate", result.get(0).get("bdi_attrib_561").toString());
			else taskArrayBody.put("creationDate", null);
			// scheduledStartDate

			if (result.get(0).get("bdi_attrib_565") != null)
				taskArrayBody.put("scheduledStartDate", result.get(0).get("bdi_attrib_565").toString());
			else taskArrayBody.put("scheduledStartDate", null);

			// Every query defines the computed numberofdaysdelayed alias read below, so that key
			// is present in each row.
			if (result.get(0).get("bdi_attrib_574") != null)
				taskArrayBody.put("masterTaskid", result.get(0).get("bdi_attrib_574"));
			else taskArrayBody.put("masterTaskid", null);
			// NoofdaysDelayed

			if (result.get(0).get("numberofdaysdelayed") != null)
				taskArrayBody.put("noOfDaysDelayed", result.get(0).get("numberofdaysdelayed"));
			else taskArrayBody.put("noOfDaysDelayed", null);

			// Frequency
			if (result.get(0).get("bdi_attrib_453") != null) taskArrayBody.put("frequency", findFrequency(Integer
					.parseInt(result.get(0).get("bdi_attrib_453").toString())));
			else if (result.get(0).get("bdi_attrib_1715") != null) taskArrayBody.put("frequency", findFrequency(Integer
					.parseInt(result.get(0).get("bdi_attrib_1715").toString())));
			else taskArrayBody.put("frequency", null);

			// getAttemptDetails returns null on failure, and that null is then stored as
			// AttemptsDetails.
			org.json.simple.JSONArray attempArray = getAttemptDetails(result);
			taskArrayBody.put("AttemptsDetails", attempArray);

		} catch (Exception e) {
			System.out.println("Exception Occured While Creating Task Array " + e.getMessage());
		}
		return taskArrayBody;
	}

	/**
	 * Builds a single attempt entry from the same first row; its status repeats the shared
	 * executionStatus and logFilePath is always null. The casts need bdi_attrib_573 as an Integer
	 * and bdi_attrib_572 as a String, and a failed cast returns null instead of the array.
	 */
	private static org.json.simple.JSONArray getAttemptDetails(List<Map<String, Object>> result) {

		org.json.simple.JSONArray attempArray = new org.json.simple.JSONArray();
		JSONObject attemptJson = new JSONObject();

		try {

			// attemp Number
			attemptJson.put("attemptNumber", result.get(0).get("bdi_attrib_573") != null ? (Integer) result.get(0).get(
					"bdi_attrib_573") : null);
			// status
			attemptJson.put("status", executionStatus);

			// sched date
			attemptJson.put("scheduledStartDate", result.get(0).get("bdi_attrib_565") != null ? result.get(0).get(
					"bdi_attrib_565").toString() : null);

			// errordetails
			attemptJson.put("errorDetails", result.get(0).get("bdi_attrib_572") != null ? (String) result.get(0).get(
					"bdi_attrib_572") : null);

			// actua start date
			attemptJson.put("actualStartDate", result.get(0).get("bdi_attrib_567") != null ? result.get(0).get(
					"bdi_attrib_567").toString() : null);

			// actual end date
			attemptJson.put("actualEndDate", result.get(0).get("bdi_attrib_568") != null ? result.get(0).get(
					"bdi_attrib_568").toString() : null);

			// logFilePath
			attemptJson.put("logFilePath", null);

			// inserting json to array

			attempArray.add(attemptJson);

			return attempArray;

		} catch (Exception e) {
			System.out.println("Could Not Generate Attempt Details Payload " + e);
		}
		return null;

	}

	/**
	 * Code 99 returns Scheduled without a query, and other codes go to the database below. A null
	 * code fails to unbox in the comparison; that, an empty result or a null label all return Not
	 * Found.
	 */
	private static String findExecutionStatus(Integer executionStatus) {

		try {
			if (executionStatus == 99) return "Scheduled";
			// the status label is looked up in the code table bdi_tbl_420
			String sqlStr = "select bdi_attrib_1804 from bdi_tbl_420 where bdi_attrib_1800='bdi_tbl_34' and bdi_attrib_1801='bdi_attrib_569' and bdi_attrib_1803 = "
					+ executionStatus + "";
			List<Map<String, Object>> result = getResultQuery(sqlStr);

			System.out.println("result From DB bdi_tbl_420 " + "\n\t" + result);
			return result.get(0).get("bdi_attrib_1804").toString();

		} catch (Exception e) {
			System.out.println("Could Not Found Execution Status " + e);
		}
		return "Not Found";

	}

	/**
	 * Maps a platform code to its bdi_attrib_172 text in bdi_tbl_1019; an empty result, a null
	 * value or a failed query returns null.
	 */
	private static Object findExecutionPlatform(Integer executionPlatform) {

		try {
			String sqlStr = " select bdi_attrib_172 from bdi_tbl_1019 where bdi_attrib_170=" + executionPlatform;
			List<Map<String, Object>> result = getResultQuery(sqlStr);

			System.out.println("result From DB bdi_tbl_1019 " + "\n\t" + result);
			return result.get(0).get("bdi_attrib_172").toString();

		} catch (Exception e) {
			System.out.println("Could Not GET Execution Platform data " + e.getMessage());
		}
		return null;
	}

	/**
	 * Only codes 2 to 8 have labels; any other value, such as 1 or 9, returns null, which callers
	 * store as it is.
	 */
	private static String findFrequency(Integer frequency) {

		String toBeUpdatedResult = null;

		switch (frequency) {
		case 2:
			toBeUpdatedResult = "Daily";
			break;
		case 3:
			toBeUpdatedResult = "Weekly";
			break;
		case 4:
			toBeUpdatedResult = "Monthly";
			break;
		case 5:
			toBeUpdatedResult = "On Demand";
			break;
		case 6:
			toBeUpdatedResult = "Real Time IN";
			break;
		case 7:
			toBeUpdatedResult = "API Push";
			break;
		case 8:
			toBeUpdatedResult = "Real Time Outservice";
			break;
		default:
			toBeUpdatedResult = null;
		}

		return toBeUpdatedResult;

	}

	/**
	 * Codes 0 to 7, 9 to 12 and 99 have labels, while 8 and any other code return null. Here 99 is
	 * Submitted, while findExecutionStatus maps 99 to Scheduled, because the two read different
	 * columns.
	 */
	private static String findStatus(Integer currentStatus) {

		String toBeUpdatedResult = null;

		switch (currentStatus) {
		case 0:
			toBeUpdatedResult = "Draft";
			break;
		case 1:
			toBeUpdatedResult = "Active";
			break;
		case 2:
			toBeUpdatedResult = "Archived";
			break;
		case 3:
			toBeUpdatedResult = "Purged";
			break;
		case 4:
			toBeUpdatedResult = "Inactive";
			break;
		case 5:
			toBeUpdatedResult = "Completed";
			break;
		case 6:
			toBeUpdatedResult = "Deactivated";
			break;
		case 7:
			toBeUpdatedResult = "Re-Org Validation";
			break;
		case 9:
			toBeUpdatedResult = "Declined";
			break;
		case 10:
			toBeUpdatedResult = "Source Not Available";
			break;
		case 11:
			toBeUpdatedResult = "Governance Check";
			break;
		case 12:
			toBeUpdatedResult = "Pending Approval";
			break;
		case 99:
			toBeUpdatedResult = "Submitted";
			break;
		default:
			toBeUpdatedResult = null;
		}

		return toBeUpdatedResult;

	}

	/**
	 * Keeps the column names and aliases of getSQLQuery's TRANSFORMATION query, so the payload
	 * builders read its row the same way. saveUpdate passes an Integer into this int parameter, so
	 * a null serviceId throws during unboxing.
	 */
	private static String getUCQuery(int serviceId) {

		System.out.println("inside ucid");
		return "SELECT bdi_attrib_564 as requestId, bdi_attrib_573 as attemptNumber, bdi_attrib_572 as errorDetails,"
				+ "bdi_attrib_568 as actualEndDate, bdi_attrib_580 as workflowid,bdi_attrib_524 "
				+ "as servieCategory,e.bdi_attrib_443 as Request_Name,e.bdi_attrib_448 as status,"
				+ "e.bdi_attrib_453 as frequency,bdi_attrib_939 as stepname,"
				+ "GROUP_CONCAT(i.bdi_attrib_8003) as "
				+ "input, GROUP_CONCAT(k.bdi_attrib_8003) as output,bdi_attrib_560 as taskid,  b.bdi_attrib_512 "
				+ "as servicename, bdi_attrib_569 as execution_status, bdi_attrib_569 as task_status, bdi_attrib_561 as "
				+ "creation_date, bdi_attrib_565 as scheduled_start_date, bdi_attrib_567 as actual_start_date, "
				+ "bdi_attrib_574 as master_task_id, coalesce(DATEDIFF(bdi_attrib_567,bdi_attrib_565),0) as "
				+ "numberofdaysdelayed, bdi_attrib_570 as execution_platform from bdi_tbl_34 a left outer join "
				+ "bdi_tbl_32 b on a.bdi_attrib_511 = b.bdi_attrib_511" + " left outer join bdi_tbl_45 d on a.bdi_attrib_564 = d.bdi_attrib_440 "
				+ "left outer join bdi_tbl_30 e on e.bdi_attrib_440 = d.bdi_attrib_440 "
				+ "left outer join bdi_tbl_50 h on d.bdi_attrib_938 = h.bdi_attrib_938 "
				+ "left outer join bdi_tbl_1161 i on h.bdi_attrib_1100 = i.bdi_attrib_8000"
				+ " left outer join bdi_tbl_53 j on d.bdi_attrib_938 = j.bdi_attrib_938 "
				+ "left outer join bdi_tbl_1161 k on j.bdi_attrib_1100 = k.bdi_attrib_8000 "
				+ "where a.bdi_attrib_511 =" + serviceId + " group by bdi_attrib_560 order by bdi_attrib_560 desc limit 1";

	}

}

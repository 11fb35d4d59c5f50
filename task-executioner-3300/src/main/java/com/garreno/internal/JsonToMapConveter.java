/*
 * Runs SQL through OdppJanus and turns its JSON reply into a list of rows. getQueryResult and
 * execUpdateSQL bind the parameter map into the SQL text and send it with the service code. Reads
 * are converted by getObject, which takes the Result field, and updates by getObject1, which wraps
 * the whole response as one row. Each response is serialized with Jackson, reparsed with org.json,
 * and each JSON object becomes a HashMap in getValue. updateTaskDetails builds a status update for
 * the task, runs it, then calls TaskDetailsUpdate.
 */
package com.garreno.internal;

import com.garreno.internal.model.OdppJanusResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;

public class JsonToMapConveter {
 
	public static List<Map<String, Object>> getObject(Object o) throws JsonProcessingException {

		ObjectMapper mapper = new ObjectMapper();
		String jsonStr = mapper.writeValueAsString(o);
		System.out.println(jsonStr);
		JSONObject json = new JSONObject(jsonStr);
		JSONArray  resultArray = new JSONArray();
		// Result may be a single object or an array, and a single object becomes a one-element
		// array. Any other kind leaves the array empty, so an empty list is returned, while a
		// missing Result key makes json.get throw JSONException.
		Object type = json.get("Result").getClass().getName();
		if(type.equals("org.json.JSONObject")) {
			JSONObject resultObj = json.getJSONObject("Result");
			resultArray.put(resultObj);
		} else if(type.equals("org.json.JSONArray")) {
			resultArray  = json.getJSONArray("Result");
		}
		return getValue(resultArray);

	}
	
	public static List<Map<String, Object>> getValue(JSONArray json) {
		List <Map<String, Object>> result=new LinkedList<Map<String,Object>>();
		Object nullValue = null;
		for(int i=0;i<json.length();i++){
			JSONObject jsonObj = json.getJSONObject(i);
			Set<String> keySet= jsonObj.keySet();
			Map<String,Object> map =new HashMap<String, Object>();
			for(String Key:keySet){
				// JSONObject.NULL is stored as a real Java null, so callers can test values with
				// == null.
				if(jsonObj.isNull(Key)){
					map.put(Key, nullValue);	
				}else{
					map.put(Key, jsonObj.get(Key));
				}
			}
			// Index i always equals the list's current size here, so this appends and keeps the
			// array's order.
			result.add(i, map);
		}
		return result;

	}
	
	public static List<Map<String, Object>> getQueryResult(Logger jdbcLogger, Logger fileLogger, int taskId, int attemptNo, int stepNo, String logMsg, String query, LinkedHashMap<Integer, Object> params, Integer servicCode) throws JsonProcessingException {
		OdppJanus odppJanus = new OdppJanus();
		// Replace each "?" with its parameter value as an SQL literal
		String query1 = query;
		// With no params the query is sent unchanged, so any "?" in it stays literal.
		if (params!=null) {
			query1 = bindParams(query1, params);
		}

		OdppJanusResponse resp = odppJanus.getMasterClientApiResponse(servicCode,query1);
		System.out.println(resp.getData());

		return getObject(resp.getData());

	}
	
	public static int execUpdateSQL(Logger jdbcLogger, Logger fileLogger, int taskId, int attemptNo, int stepNo, String logMsg, String insertQuery, LinkedHashMap<Integer, Object> params, Integer servicCode) throws JsonProcessingException {
		OdppJanus odppJanus = new OdppJanus();
		// Replace each "?" with its parameter value as an SQL literal
		String query1 = insertQuery;
		if (params!=null) {
			query1 = bindParams(query1, params);
		}
		OdppJanusResponse resp = odppJanus.getMasterClientApiResponse(servicCode,query1);
		
		List<Map<String, Object>> getResult = getObject1(resp);
		// getObject1 wraps the whole response as one row, so get(0) holds its top-level fields. A
		// response without a message field fails here with NullPointerException.
		String message  = getResult.get(0).get("message").toString();
		// Returns 1 only for the message "Query executed successfully" in any letter case, and 0
		// for any other message.
		return (message.equalsIgnoreCase("Query executed successfully") ? 1 : 0);
	}
	
	public static void updateTaskDetails(Logger logger, String taskStatus, int taskId, String taskType, String errorMessage, Integer servicCode) throws JsonProcessingException {
		
		String query = null;
		
		// Any status other than "Success" (case ignored) takes the failure branch, and a null
		// status throws NullPointerException.
		if(taskStatus.equalsIgnoreCase("Success")) {
			
			query = "update bdi_tbl_34 set  bdi_attrib_572=null, bdi_attrib_568=now(), bdi_attrib_569=100, bdi_attrib_578=0 where bdi_attrib_560="+taskId;
			System.out.println("The query for updating the table: " + query);
			logger.info("The query for updating the table: " + query);

		}
		else {
			
			// The message is escaped before it is quoted, and a null message yields the quoted
			// text 'null'.
			query = "update bdi_tbl_34 set bdi_attrib_568=now(), bdi_attrib_569=25, bdi_attrib_578=0, bdi_attrib_572='" + escapeLiteral(errorMessage) + "' where bdi_attrib_560=" + taskId;
			System.out.println("The query for updating the table: " + query);
			logger.info("The query for updating the table: " + query);
		}
		
		JsonToMapConveter.execUpdateSQL(logger, logger, taskId, 0, 0, "updateTask", query, null, servicCode);
		TaskDetailsUpdate.updateTaskDetails(logger, taskId, taskType, servicCode);
	}
	
	private static String escapeLiteral(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes and single quotes are both doubled, so it's a\b becomes it''s a\\b.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	// Puts the parameters, in order, in place of the "?" of the query; a value's own "?" stays as it is
	private static String bindParams(String query, LinkedHashMap<Integer, Object> params) {
		Matcher placeholder = Pattern.compile("\\?").matcher(query);
		StringBuffer bound = new StringBuffer();
		// The loop stops when either the parameters or the placeholders run out, so any extra
		// placeholders stay as "?". Values are read by key i + 1, so keys must start at 1, and a
		// missing key binds SQL null.
		for (int i = 0; i < params.size() && placeholder.find(); i++) {
			// quoteReplacement stops a "$" or "\" in the literal from being read by
			// appendReplacement as a group reference.
			placeholder.appendReplacement(bound, Matcher.quoteReplacement(sqlLiteral(params.get(i + 1))));
		}
		return placeholder.appendTail(bound).toString();
	}
	
	// A number or boolean as it is, any other value quoted and escaped, null as SQL null
	private static String sqlLiteral(Object value) {
		if (value == null) {
			return "null";
		}
		// For example, 42 stays 42 and O'Neil becomes 'O''Neil'.
		if (value instanceof Number || value instanceof Boolean) {
			return value.toString();
		}
		return "'" + escapeLiteral(value.toString()) + "'";
	}
	
	public static List<Map<String, Object>> getObject1(Object o) throws JsonProcessingException {

		ObjectMapper mapper = new ObjectMapper();
		String jsonStr = mapper.writeValueAsString(o);
		System.out.println(jsonStr);
		JSONObject json = new JSONObject(jsonStr);
		JSONArray  resultArray = new JSONArray();
		resultArray.put(json);
		return getValue(resultArray);

	}
	

}

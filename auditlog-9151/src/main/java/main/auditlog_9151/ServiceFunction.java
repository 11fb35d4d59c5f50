package main.auditlog_9151;

import com.garreno.internal.Decrypt;
import com.garreno.internal.JsonToMapConveter;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class ServiceFunction {

	static StringWriter stackTrace;

	/**
	 * A method to collect all email host info, i.e. sender email, host and user password. The
	 * type of methods and expected results are hardcoded.
	 * 
	 * @param fileLogger
	 * @param jdbcLogger
	 * @param task_id
	 * @param attempt_no
	 * @param step
	 * @return An object of type EmailHost
	 * @throws SQLException
	 */
	public static com.garreno.internal.EmailHost getEmailHostInfo(Logger fileLogger, Logger jdbcLogger, int task_id,
			int attempt_no, int step) throws SQLException {

		jdbcLogger.info(Integer.toString(task_id) + "," + Integer.toString(attempt_no) + ","
				+ Integer.toString(step) + "," + "Getting Email Host Info,,0,0,0");

		com.garreno.internal.EmailHost host = null;
		//connect to database
		try {
			List<Map<String, Object>> rs1 = JsonToMapConveter.getQueryResult(jdbcLogger, fileLogger,
					 task_id, attempt_no, step,"Getting Email Host Info","SELECT bdi_attrib_115, bdi_attrib_116, bdi_attrib_117 FROM bdi_tbl_16",null,9151);
	
			// Only the first row is read, so an empty result throws IndexOutOfBoundsException. The
			// catch below turns that into an SQLException.
			String hostName = rs1.get(0).get("bdi_attrib_115")!= null?rs1.get(0).get("bdi_attrib_115").toString():null;
			String senderId = rs1.get(0).get("bdi_attrib_116")!= null?rs1.get(0).get("bdi_attrib_116").toString():null;
			String encryptedPwd = rs1.get(0).get("bdi_attrib_117")!= null?rs1.get(0).get("bdi_attrib_117").toString():null;
			System.out.println("R1 = "+hostName);
			System.out.println(senderId);
			System.out.println(encryptedPwd);
			// encryptedPwd is not checked. Decrypt receives whatever is stored, null included.
			if (hostName != null && senderId != null) {
				host = new com.garreno.internal.EmailHost(hostName.trim(), senderId.trim(), Decrypt.getDeciphered(encryptedPwd));
			} else {
				// Missing sender or host still yields a host object, with all fields null, instead
				// of failing.
				host = new com.garreno.internal.EmailHost(null, null, null);
			}
			jdbcLogger.info(Integer.toString(task_id) + "," + Integer.toString(attempt_no) + ","
					+ Integer.toString(step) + "," + "Getting Email Host Info,,1,0,0");
		} catch (Exception e) {
			// Any exception, including decrypt failures, is reported with the same DB access error
			// code 53550 and rethrown as SQLException. The original cause is kept only in the file
			// log.
			jdbcLogger.info(Integer.toString(task_id) + "," + Integer.toString(attempt_no) + ","
					+ Integer.toString(step)
					+ ",Getting Email Host Info, UMDH DB Access error, 0, 53550, 1");
			StringWriter stackTrace = new StringWriter();
			e.printStackTrace(new PrintWriter(stackTrace));
			fileLogger.error(e.getMessage() + "\n" + stackTrace.toString());
			throw new SQLException(
					"Getting Email Host Info: Failed to get email host info from metadata DB.");
		}
		return host;
	}

	/**
	 * A method to retrieve all requests' info.
	 * 
	 * @param fileLogger
	 * @param jdbcLogger
	 * @param groupId
	 * @param task_id
	 * @param attemptNo
	 * @param step
	 * @param requestID
	 * @return
	 * @throws SQLException
	 */
	public static List<Request> getRequests(Logger fileLogger, Logger jdbcLogger, String groupId,
			int task_id, int attemptNo, int step, int requestID) throws SQLException {

		jdbcLogger.info(Integer.toString(task_id) + "," + Integer.toString(attemptNo) + ","
				+ Integer.toString(step) + "," + "Getting " + groupId
				+ " Group of Approvers,,0,0,0");

		List<Request> alist = new ArrayList<>();
		List<String> qlist = new ArrayList<>();

		try {
			
			
			List<Map<String, Object>> userIDquery = JsonToMapConveter.getQueryResult(jdbcLogger, fileLogger, task_id,
					 attemptNo, step,"Finding query ",ConstantParams.FIND_USER_ID(requestID),null,9151);
			Object value = userIDquery.get(0).get("bdi_attrib_4009");
			System.out.println("user idsssss = "+value);
			System.out.println("value type = "+(value == null ? null : value.getClass().getName()));
			// No user ids: mark the task and return an empty list
		    if (value == null || value.equals("[]")) {
		    	System.out.println("Inside id if try");
		    	String query_pass = "Update bdi_tbl_34 set bdi_attrib_569 = 100 where bdi_attrib_560 = "+ task_id;
		    	JsonToMapConveter.execUpdateSQL(jdbcLogger, fileLogger, task_id, attemptNo, step, "Updating table..", query_pass,null, 9151);
			    return alist;
			}

			// Brackets are stripped so a list text like "[12, 34]" becomes "12, 34". A single id
			// such as "[12]" becomes "12", which the else branch parses directly.
			String userID_string = userIDquery.get(0).get("bdi_attrib_4009").toString().replaceAll("\\[", "").replaceAll("\\]", "");
			System.out.println(userID_string);
			
			
			if(userID_string.contains(","))
			{
				String[] userID_string_array = userID_string.split(",");
				for(String userID_s : userID_string_array)
				{
					// Each part is trimmed because of the space after the comma. A part that is
					// not a number throws NumberFormatException, which the catch below does not
					// handle, so it escapes as an unchecked exception rather than SQLException.
					int userID = Integer.parseInt(userID_s.trim());
					
					// Only group "1" adds a query. For any other groupId, qlist stays empty and an
					// empty list is returned after logging success.
					if (groupId.equals("1")) {
						qlist.add(getFirstApproversSqlsByType(7,userID));
					} 
				}
			}
			else
			{
				int userID = Integer.parseInt(userID_string);
				System.out.println("integer = "+userID);

				if (groupId.equals("1")) {
					qlist.add(getFirstApproversSqlsByType(7,userID));
				}
				System.out.println("List of ids" +qlist);
			}
			
			for (int ind = 0; ind < qlist.size(); ind++) {
				String findSql = qlist.get(ind);
				System.out.println("findSql = " +ind+findSql);
				List<Map<String, Object>> rs1 = JsonToMapConveter.getQueryResult(jdbcLogger, fileLogger, task_id,
						 attemptNo, step,"Getting " + groupId + " Group of Approvers",findSql,null,9151);
				System.out.println("List of rs1 query == "+rs1);

				for (Map<String, Object> rs : rs1)
				{
					String approverTitle = rs.get("bdi_attrib_50")!= null?rs.get("bdi_attrib_50").toString():null;
					String approverName = rs.get("bdi_attrib_51")!= null?rs.get("bdi_attrib_51").toString():null;
					String approverEmail = rs.get("bdi_attrib_57")!= null?rs.get("bdi_attrib_57").toString():null;
					Request req = new Request(approverTitle, approverName, approverEmail);
					alist.add(req);
				}
			}

			jdbcLogger.info(Integer.toString(task_id) + "," + Integer.toString(attemptNo) + ","
					+ Integer.toString(step) + "," + "Getting " + groupId
					+ " Group of Approvers,,1,0,0");

			return alist;

		} catch (SQLException | JsonProcessingException e) {
			jdbcLogger.info(Integer.toString(task_id) + "," + Integer.toString(attemptNo) + ","
					+ Integer.toString(step) + "," + "Getting " + groupId
					+ " Group of Approvers,UMDH DB Access error,0,53550,1");
			StringWriter stackTrace = new StringWriter();
			e.printStackTrace(new PrintWriter(stackTrace));
			fileLogger.error(e.getMessage() + "\n" + stackTrace.toString());
			throw new SQLException(
					"Failed to get " + groupId + " Group of Approvers from metadata DB.");
		}

	}

	/**
	 * This method receives approval type and user id and creates a query string
	 * 
	 * @param typeId
	 * @param userID
	 * @return
	 * @throws SQLException
	 */
	private static String getFirstApproversSqlsByType(int typeId, int userID) throws SQLException {
		System.out.println("Type ID = "+typeId);
		// Only type 7 has a query. Any other type throws SQLException, which ends the whole
		// request lookup.
		switch (typeId) {
		case 7:
			return ConstantParams.FIND_FIRST_APPROVERS_7(typeId,userID);
		default:
			throw new SQLException("Failed to find approval type: " + typeId);
		} // end of first approvals switch
	}

	
		/**
		 * This is the method to filter distinctive approvers from the request list. 
		 * I am using a hashmap to store the approvers necessary infos. 
		 * 
		 * @param requestsList A full list of all the records. 
		 * @return A filtered list of approvers.
		 */
		public static Map<String, Approver> getUniqueApprovers(Logger fileLogger, Logger jdbcLogger,
				List<Request> requestsList) {

			Map<String, Approver> approversList = new HashMap<>();
			for (Request req : requestsList) {
				String email = req.getApproverEmail();
				// Requests without an approver email are skipped, since the email is the map key.
				if (email == null || email.length() == 0) {
					fileLogger.error("Cannot find email info request id");
					continue;
				}
				// The first request seen for an email fixes that approver's name and title.
				if (!approversList.containsKey(email)) {
					approversList.put(req.getApproverEmail(),
							new Approver(req.getApproverName(), req.getApproverTitle(), email));
				}
				// Later non-null sent dates overwrite earlier ones, so the last request in list
				// order wins.
				if (req.getApprovalReqSentDt() != null) {
					approversList.get(email).setPreRevEmailDate(req.getApprovalReqSentDt());
				}
				// Types 4 and 5 go to a separate id list. Duplicate request ids are kept as many
				// times as they appear.
				if (req.getApprovalType() == 4 || req.getApprovalType() == 5) {
					approversList.get(email).getRequestIdsFor45().add(Integer.valueOf(req.getGovRqstId()));
				} else {
					approversList.get(email).getRequestIds().add(Integer.valueOf(req.getGovRqstId()));
				}
			}
			return approversList;
		}
}

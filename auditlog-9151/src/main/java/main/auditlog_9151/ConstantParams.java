/*
 * Holds the SQL text, link pieces and settings the service uses. A few static methods build SQL by
 * concatenating their integer arguments into the text. TEAM_NAME is computed once, when this class
 * is initialized, by calling EmailService.getTeamName. If platform.properties cannot be read, it
 * stays null for as long as the class is loaded. getQueryForUpdateTask returns the closing update
 * for a task: progress 110 on success, or 25 with an escaped message on failure.
 */
package main.auditlog_9151;

import com.garreno.internal.CommonFunction;

import java.io.IOException;
import java.sql.SQLException;

public class ConstantParams {
	/**
	 * The single placeholder takes a task id. The filter on t34.bdi_attrib_560 drops rows of
	 * bdi_tbl_28 that have no matching bdi_tbl_34 row, so the outer join returns only matched
	 * rows.
	 */
	static final String getEmailIds="select t28.bdi_attrib_427,t28.bdi_attrib_429 from bdi_tbl_28 t28 left outer join bdi_tbl_34 t34 on t28.bdi_attrib_434 = t34.bdi_attrib_560 and t28.bdi_attrib_440 = t34.bdi_attrib_564 where t28.bdi_attrib_432 is null and t28.bdi_attrib_425 is null and t28.bdi_attrib_426 is null and t34.bdi_attrib_560 = ?";
	/**
	 * Both suffixes end in "=", so a value appended directly after either one becomes that query
	 * parameter's value.
	 */
	static final String AUDIT_LOG_LINK_CONTINUED = "?request_id=";
	static final String REQUEST_LINK_CONTD = "?process_id=";
	
	public static String getAUDIT_LOG_LINK() throws IOException 
	{
		String AUDIT_LOG_LINK = null;
		// The link is the value from CommonFunction.getLink with "data-publish" appended. An
		// IOException from getLink reaches the caller.
		AUDIT_LOG_LINK = CommonFunction.getLink()+"data-publish";
		return AUDIT_LOG_LINK;
	}
	
	
	
	/**
	 * This runs during static initialization, so the first use of any ConstantParams member reads
	 * platform.properties.
	 */
	protected static final String TEAM_NAME = EmailService.getTeamName();
	protected static final String FIND_EMAIL_HOST = 
			"SELECT bdi_attrib_115, bdi_attrib_116, bdi_attrib_117 " +
			"FROM bdi_tbl_16";		
		
	protected static final String GROUP_ONE = "1";
	
	// Update approval requests to indicate that emails to approvers have been sent
	protected static final String UPDATE_APPROVAL_REQUEST_SEND_DATE =
			"UPDATE bdi_tbl_28 " +
			"SET bdi_attrib_432=? " +
			"WHERE bdi_attrib_422=?";
	
	protected static final String EMAIL_SUBJECT = "Requests Waiting for your Approval";
	protected static final String GETOUTPUTDETAILS="select b.bdi_attrib_1192,a.bdi_attrib_440,a.bdi_attrib_938,b.bdi_attrib_1100,c.bdi_attrib_1102,d.bdi_attrib_224 from bdi_tbl_45 a " + 
			" left outer join bdi_tbl_53 b on a.bdi_attrib_938 = b.bdi_attrib_938 "+ 
			" left outer join bdi_tbl_49 c on b.bdi_attrib_1100=c.bdi_attrib_1100 left outer join bdi_tbl_20 d on b.bdi_attrib_1192=d.bdi_attrib_223 where a.bdi_attrib_938=";
	protected static final String MYSQL_JDBC_DRIVER = "com.mysql.jdbc.Driver";
	protected static final String HIVE_JDBC_DRIVER = "org.apache.hive.jdbc.HiveDriver";
	protected static final String AWS_HIVE_JDBC_DRIVER = "com.amazon.hive.jdbc41.HS2Driver";
	
	
	/**
	 * Joins the ids with commas and then cuts the trailing comma. For {7, 9} the builder holds
	 * "7,9," and then "7,9". An empty array is not accepted, because setLength(-1) throws
	 * StringIndexOutOfBoundsException.
	 */
	protected static String FIND_FIRST_APPROVERS_ALL(int[] t) {
		StringBuilder sb = new StringBuilder();
	    for (int element: t) {
	        sb.append(element);
	        sb.append(",");
	    }
	    sb.setLength(sb.length() - 1);
		return "select bdi_attrib_422, bdi_attrib_400, bdi_attrib_47, bdi_attrib_440, bdi_attrib_423, bdi_attrib_342" + 
		", bdi_attrib_427, bdi_attrib_428, bdi_attrib_429 " + 
		"  from bdi_tbl_28 " + 
		"where bdi_attrib_426 is null and bdi_attrib_432 is null and bdi_attrib_424 = 1 and bdi_attrib_431 = 1 and bdi_attrib_423 in ("+sb.toString()+")";
		}
	
	/**
	 * Only type 7 maps to a query. Any other type throws an SQLException that names the type.
	 */
	private String getFirstApproversSqlsByType(int typeId) throws SQLException {
		System.out.println(typeId);
		System.out.println(typeId);
		switch(typeId) {
		case 7:
			return FIND_FIRST_APPROVERS_123(typeId);
		default: 
			throw new SQLException("Failed to find approval type: " + typeId);
		}
	}
	
	/**
	 * The inner query groups rows at level 2 or higher and keeps each group's lowest level. The
	 * outer filter keeps a group only if the level just below it has at least one row with status
	 * 'A'. For example, a group whose lowest level is 3 is returned only when a matching row at
	 * level 2 is 'A'.
	 */
	protected static String FIND_FIRST_APPROVERS_123(int typeId) {
		return "select bdi_attrib_422, bdi_attrib_400, bdi_attrib_47, bdi_attrib_440, bdi_attrib_423, bdi_attrib_342" + 
				", bdi_attrib_427, bdi_attrib_428, bdi_attrib_429 " + 
				"  from (select bdi_attrib_422, bdi_attrib_400, bdi_attrib_47, bdi_attrib_440, bdi_attrib_423, bdi_attrib_342, bdi_attrib_427, bdi_attrib_428, bdi_attrib_429, min(bdi_attrib_424) as level " + 
				"  from bdi_tbl_28 " + 
				"  where bdi_attrib_424 >= 2 and bdi_attrib_431 = 1 and bdi_attrib_426 is null and bdi_attrib_432 is null and bdi_attrib_423 = "+typeId+" "+
				"group by bdi_attrib_400, bdi_attrib_440, bdi_attrib_423, bdi_attrib_422) as t1 " + 
				"  where (select sum(case when t2.bdi_attrib_425 = 'A' then 1 else 0 end) from bdi_tbl_28 t2 " + 
				"  where t1.bdi_attrib_400 = t2.bdi_attrib_400 and t1.bdi_attrib_440 = t2.bdi_attrib_440 and t1.bdi_attrib_423 = t2.bdi_attrib_423 and t1.level = t2.bdi_attrib_424+1) > 0";
				}
	
	protected static String FIND_USER_ID(int requestID) {
		return "select bdi_attrib_4009 from bdi_tbl_1086 where bdi_attrib_1099 ="+requestID;
	}	
	
	/**
	 * Selects by user id alone. The first and last name are joined with a space and returned under
	 * the bdi_attrib_51 alias.
	 */
	protected static String FIND_FIRST_APPROVERS_7(int typeId,int userid) {
		return "select concat(bdi_attrib_51,' ',bdi_attrib_53) as bdi_attrib_51, bdi_attrib_50, bdi_attrib_57 from bdi_tbl_13 where bdi_attrib_47="+userid;
				}
	
	/**
	 * On success the task gets progress 110. On failure it gets progress 25 and the message is
	 * stored in bdi_attrib_572.
	 */
	protected static String getQueryForUpdateTask(int task_id, boolean isTaskSucceed, String msg) {
		if(isTaskSucceed)
			return "update bdi_tbl_34 set bdi_attrib_568=now(), bdi_attrib_569=110 where bdi_attrib_560="+task_id;
		else
		{
			// Escape the message so it stays inside the SQL string literal
			String safeMsg = msg == null ? null : msg.replace("\\", "\\\\").replace("'", "''");
			// For example, the message it's fails becomes 'it''s fails' inside the literal. A null
			// message is concatenated as the text null.
			return "update bdi_tbl_34 set bdi_attrib_568=now(), bdi_attrib_569=25 ,bdi_attrib_572='"+safeMsg+"' where bdi_attrib_560="+task_id;
		}
	}
}

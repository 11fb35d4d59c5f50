/*
 * Runs service 9151 as a command-line task. It reads a task id, an attempt number and a log level
 * from its three arguments. It then loads the task's input row, pulls a request id out of that
 * row's JSON and hands off to execute. execute gets the email host, loads the group-one requests
 * for that id, reduces them to unique approvers and has EmailService mail each one. The task id
 * and attempt number are kept in static fields set by main, and number_of_steps is never
 * reassigned here, so it stays 0. Any exception inside the try logs a failure line, sets the
 * task's progress column to 25 and is rethrown.
 */
package main.auditlog_9151;

import com.garreno.internal.CommonFunction;
import com.garreno.internal.JsonToMapConveter;

import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class AuditLog {
	
	private static Logger logger = LoggerFactory.getLogger("AuditLog");
	private static Logger jdbcLogger = LoggerFactory.getLogger("AuditLog");
	private static int number_of_attempts = 1;
	private static int number_of_steps = 0;
	private static int task_id;	
	static StringWriter stackTrace =null;

  public static void main(String[] args ) throws Exception 
  {
	  logger.info(System.getProperty("user.dir"));
	  // Exactly three arguments are required. The two parseInt calls below run before the try, so
	  // a non-numeric task id or attempt number throws without the progress update to 25.
	  if (args.length!=3) 
		  throw new Exception("9151 arguments not right for this program");
	  task_id = Integer.parseInt(args[0]);
	  number_of_attempts = Integer.parseInt(args[1]);
	  String logLevel = args[2];
	  int service_no = 9151;
	  CommonFunction commonfunction = new CommonFunction();
	  String logfile_name =commonfunction.getLogFile(service_no, task_id, number_of_attempts, number_of_steps);
	  // The name is put into the MDC before any task work is logged, so later log calls on this
	  // thread can be routed by it.
	  MDC.put("logFileName", logfile_name);
	  int requestid = 0;
	  try
	  {
		  // The query must return at least one row and its bdi_attrib_562 value must be JSON
		  // holding an int under bdi_attrib_1099, or the catch below fails the task.
		  List<Map<String, Object>> result =  JsonToMapConveter.getQueryResult(jdbcLogger, logger,task_id,number_of_attempts,number_of_steps,"Loading Task Details","select bdi_attrib_562, bdi_attrib_564 from bdi_tbl_34 where bdi_attrib_560 = "+task_id,null,9151);
		  System.out.println("This is the result:"+result);
		  String inputs = result.get(0).get("bdi_attrib_562").toString();
		  System.out.println("This is the input:"+inputs);
		  JSONObject obj = new JSONObject(inputs);
		  System.out.println("Object = "+obj);
		  // getInt throws a JSONException when the key is missing or not an int, and the catch
		  // below handles that case.
		  requestid = obj.getInt("bdi_attrib_1099");
		  System.out.println("request ID = "+requestid);
		  // The comma-separated fields match the error line in the catch. That line carries the
		  // exception message and ends in 0,90001,1 instead of 0,0,0.
		  jdbcLogger.info(Integer.toString(task_id) + ","
				  + Integer.toString(number_of_attempts) + ","
				  + Integer.toString(1) +", "+service_no +".,,0,0,0");
		  execute(logger,jdbcLogger,task_id,number_of_attempts,number_of_steps,requestid);


	  }
	  catch(Exception e)
	  {
		  System.out.println(e);
		  // The failure is logged and the task's progress set to 25, then the program ends with it
		  jdbcLogger.error(Integer.toString(task_id) + ","
				  + Integer.toString(number_of_attempts) + ","
				  + Integer.toString(1) +", "+service_no +".,"+e.getMessage()+",0,90001,1");
		  // The update runs before the rethrow. If it throws, its exception replaces e, and e is
		  // not rethrown.
		  JsonToMapConveter.execUpdateSQL(jdbcLogger, logger, task_id, number_of_attempts, 1, "Updating table..",
				  "Update bdi_tbl_34 set bdi_attrib_569 = 25 where bdi_attrib_560 = " + task_id, null, 9151);
		  throw e;
	  }

  }

  
  public static void execute(Logger logger, Logger jdbcLogger, int task_id, int number_of_attempts, int number_of_steps, int requestid) throws Exception {
		com.garreno.internal.EmailHost emailhost = ServiceFunction.getEmailHostInfo(logger, jdbcLogger, task_id, number_of_attempts, number_of_steps);
		System.out.println("email host = "+emailhost);
		List<Request> requestlst = ServiceFunction.getRequests(logger, jdbcLogger, ConstantParams.GROUP_ONE, task_id, number_of_attempts, number_of_steps,requestid);
		System.out.println("request list = "+requestlst);
		
		/*Collect the unique approvers of the loaded requests*/
		Map<String, Approver> approverslst = ServiceFunction.getUniqueApprovers(logger, jdbcLogger, requestlst);
		System.out.println("approvers list = "+approverslst);
		// The email step is logged as step 6, whatever number_of_steps holds.
		EmailService emailservice = new EmailService();
		emailservice.sendEmailToApprovals(logger, jdbcLogger, emailhost, approverslst, ConstantParams.GROUP_ONE,
				task_id, number_of_attempts, 6,requestid);
	}
  
}

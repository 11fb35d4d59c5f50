/*
 * Mails each approver in a map and records progress for the task. sendEmailToApprovals walks the
 * approvers and skips any whose address is null or fails InternetAddress validation. For each
 * remaining approver it sets the schedule dates, builds the body and sends it through
 * sendApprovalReqEmail. That method uses authenticated SMTP with STARTTLS on port 587 when the
 * host's id and host are both set, and otherwise pipes the body to the mailx command. After each
 * sent email the task's progress column is set to 110 and an activity log entry is written. The
 * first send failure logs a failed step and aborts the loop with an exception.
 */
package main.auditlog_9151;

import com.garreno.internal.CommonFunction;
import com.garreno.internal.InsertUpdateTasks;
import com.garreno.internal.JsonToMapConveter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;

public class EmailService 
{    

	/**
	 * Static, so every instance shares it. Each catch that fills it first replaces it with a new
	 * writer.
	 */
	private static StringWriter stackTrace;

	public void sendEmailToApprovals(Logger fileLogger, Logger jdbcLogger, com.garreno.internal.EmailHost emailHost, 
				 Map<String, Approver> approvers, String groupId, int task_id, int attemptNo, int step, int requestid) throws Exception 
	{
		// The start line ends in status 0. The finish lines further down end in 1.
		jdbcLogger.info(Integer.toString(task_id) + ","
				  + Integer.toString(attemptNo) + ","
				  + Integer.toString(step) +
				  ",Sending Email to "+groupId+" Group of Approvers,,0,0,0"); 
		// No user needs to be notified
		if (approvers == null || approvers.size() == 0)
		{
			// A null or empty map writes only the start and finish lines, and no email is sent.
			jdbcLogger.info(Integer.toString(task_id) + ","
					  + Integer.toString(attemptNo) + ","
					  + Integer.toString(step) +
					 ",Sending Email to "+ groupId+" Group of Approvers,,1,0,0");
			return;
		}
		else
		{		
		// Send Email
		for (Approver approver : approvers.values()) 
		{
			  // The null check runs first, so validateEmail never gets null. An invalid address is
			  // logged to the file and skipped; it does not fail the step.
			  if (approver.getApproverEmail() == null || !validateEmail(fileLogger,jdbcLogger,approver.getApproverEmail())) 
			  {
			    fileLogger.error("Sending Email to "+ groupId+" Group of Approvers:\n Failed to find email of: " + approver.getApproverName()); 
			    continue;
			  }

			  // scheduleDate fills the approver's revision and approval email dates before the
			  // send. The body built here does not include them.
			  approver.scheduleDate();

			  try 
			  {
			    // An IOException from generateEmailContent is also caught below and reported as
			    // the host being unavailable.
			    if (sendApprovalReqEmail(fileLogger, jdbcLogger, emailHost, approver.getApproverEmail(),
			                  ConstantParams.EMAIL_SUBJECT,
			                  generateEmailContent(approver,requestid),requestid)) 
			    {
			    	  approver.setReceiveEmail(true);
			    	  // isReceiveEmail was just set to true, so each successful send runs the
			    	  // update to 110.
			    	  if(approver.isReceiveEmail)
			    	  {
			    		  String query_pass = "Update bdi_tbl_34 set bdi_attrib_569 = 110 where bdi_attrib_560 = "+task_id;
			    			JsonToMapConveter.execUpdateSQL
																(
																		jdbcLogger, fileLogger, task_id, attemptNo, step,
																		"Updating table..", query_pass, null,9151
																);
			    	  }
			    	  else
			    	  {
			    		  //update the progress to 25
			    		  String query_fail = "Update bdi_tbl_34 set bdi_attrib_569 = 25 where bdi_attrib_560 = "+task_id;
			    			JsonToMapConveter.execUpdateSQL
																(
																		jdbcLogger, fileLogger, task_id, attemptNo, step,
																		"Updating table..", query_fail, null,9151
																);
			    	  }
			    	// One activity log entry is written for each successful send, naming the
			    	// recipient address.
			    	InsertUpdateTasks.updateActivityLog(
								jdbcLogger, fileLogger, "9100",
								"Centralized Communication", "", null, task_id, 13, attemptNo, true,
								0, "Email Sent to "+approver.getApproverEmail()+" Success", null);
			    }
			    else
			    {
			    	// mailx did not send it: the step fails as for an unavailable SMTP host
			    	throw new Exception("Email Host Unavaiable.");
			    }
			  } 
			  catch (Exception e) 
			  {
			    // Log the failed step and abort
			    jdbcLogger.info(Integer.toString(task_id) + ","
						  + Integer.toString(attemptNo) + ","
						  + Integer.toString(step) +
						  ",Sending Email to "+ groupId+" Group of Approvers,Email Host Unavaiable,0,90001,1"); 
			    // Every exception in the try, including a failed database update, ends up as this
			    // one message, and the cause is not attached. Approvers already emailed stay
			    // emailed, and the remaining approvers get nothing.
			    throw new Exception("Sending Email to "+groupId+" Group of Approvers: Email Host Unavaiable.");
			  }
			}
		
		// Written only after every approver has been processed without an abort.
		jdbcLogger.info(Integer.toString(task_id) + ","
				  + Integer.toString(attemptNo) + ","
				  + Integer.toString(step) +
				 ",Sending Email to "+groupId+" Group of Approvers,,1,0,0");
	}
		}

	/**
	 * Send one email to toEmail, over SMTP when the email host account is set,
	 * otherwise through mailx. Returns true when the email was sent.
	 */
	protected static boolean sendApprovalReqEmail(Logger fileLogger, Logger jdbcLogger, com.garreno.internal.EmailHost emailHost, String toEmail, String subject, String content ,int processid) throws Exception 
	{
		boolean success = false;
		
		// Setup mail server
		if(emailHost.getId() != null && emailHost.getHost() != null)
		{
		String from = emailHost.getId();
		// System.getProperties returns the JVM-wide properties object. These mail settings
		// therefore become system properties and stay set for the rest of the process.
		Properties properties = System.getProperties();
		properties.setProperty("mail.smtp.from", from);
		properties.setProperty("mail.smtp.host", emailHost.getHost());
		properties.setProperty("mail.smtp.port", "587");
		properties.setProperty("mail.smtp.auth", "true");
		properties.setProperty("mail.smtp.starttls.enable", "true");
		// Create a session authenticated with the host account
		Session session = null;

		final String username = emailHost.getId();
		final String password = emailHost.getPwd();
		System.out.println("email username = "+username);
		System.out.println("email password = ********");
		// A new session is created on each call. Its authenticator answers with the host account
		// id and password.
		session = Session.getInstance(properties, new Authenticator() {
			//override the getPasswordAuthentication method
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(username, password);
				}
			});
		try
		{
			// Create a default MimeMessage object.
			MimeMessage message = new MimeMessage(session);
			// Set From: header field of the header.
			message.setFrom(new InternetAddress(from));
			// Set To: header field of the header.
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(toEmail));
			// Set Subject: header field
			message.setSubject(subject);
			// Now set the actual message
			message.setText(content);
			// Send message
			Transport.send(message);
			// Set only after Transport.send returns. In SMTP mode this method therefore either
			// returns true or throws.
			success= true;
		}
		catch(MessagingException mex)
			{
				// The trace is logged to the file, and the failure is rethrown as a plain
				// Exception that the caller's catch maps to a failed step.
				stackTrace=new StringWriter();
				mex.printStackTrace(new PrintWriter(stackTrace));
				fileLogger.error("Get an error when sending email:\n" + mex.getMessage()+"\n"+stackTrace.toString());
				throw new Exception("Email Host Unavaiable.");
			}
		}
	else
	{
		int exitStatus = 0;
		// Pass subject and recipient as arguments and the body on stdin, so no shell parses them
		String [] mailCommand = {"mailx","-s",subject,toEmail};
		System.out.println("Mail "+Arrays.toString(mailCommand));
		ProcessBuilder processBuilder = new ProcessBuilder(mailCommand);
		// start throws an IOException if mailx cannot be run, and that exception reaches the
		// caller.
		Process process = processBuilder.start();
		CommonFunction.getPid(process);
		// Closing stdin ends the body that mailx reads. waitFor comes only after the close, so the
		// child is not left waiting for more input.
		try (OutputStream stdin = process.getOutputStream())
		{
			stdin.write((content + "\n").getBytes(StandardCharsets.UTF_8));
		}
		// waitFor blocks with no timeout. Exit status 0 gives true. Any other status gives false,
		// which sendEmailToApprovals turns into an exception.
		process.waitFor();
		exitStatus = process.exitValue();
		if(exitStatus == 0)
		{
			success = true;
		}
	}

		return success;
	}

	/**
	 * If platform.properties is not on the classpath, is stays null, properties.load throws and the
	 * team name is null.
	 */
	public static String getTeamName() {
		Properties properties = new Properties();
		FileInputStream fileInput = null;
		String team_name = null;
		try (InputStream is = EmailService.class.getClassLoader().getResourceAsStream("platform.properties")) {
			properties.load(is);
			// getProperty returns null when the TEAM_NAME key is absent.
			team_name = properties.getProperty("TEAM_NAME");
			System.out.println("TEAM_NAME"+team_name);
		} catch (IOException | NullPointerException e) {
			System.out.println(e.getMessage());
		}
		return team_name;
	}

		private String generateEmailContent(Approver approverInfo,int requestid) throws IOException 
		  {    
		    StringBuilder sb = new StringBuilder();
		    
		    sb.append("Dear");
		    // With the name Ann the greeting is "Dear Ann,". With a null name it is "Dear,".
		    sb.append(setParam(approverInfo.getApproverName())+",\n\n");
		    
		    // The link paragraph appears only when the approver has at least one request id.
		    if (approverInfo.getRequestIds().size() > 0)
		    {
		      sb.append("API audit logs are ready to be viewed. Click on the link to access them, "+
		                ConstantParams.getAUDIT_LOG_LINK());
		      System.out.println("Link = "+ConstantParams.getAUDIT_LOG_LINK());
		    }
		    sb.append("\n\nThank you.\n");
		   System.out.println(ConstantParams.TEAM_NAME);
		    // StringBuilder appends a null team name as the text null.
		    sb.append(ConstantParams.TEAM_NAME);
		    sb.append("\n\nNote: This email has been sent from an automated system. Do not reply.");
		    return sb.toString();
		  }
		
		private String setParam(String param) { 
		    return param == null ? "" : " " + param;
		  }
		
		
		private static boolean validateEmail(Logger fileLogger, Logger jdbcLogger, String email) 
		{
		    boolean isValid = false;
		    try 
		    {
		      //
		      // Create InternetAddress object and validate the supplied
		      // address which in this case is an email address.
		      //
		      InternetAddress internetAddress = new InternetAddress(email);
		      // The constructor parses the address and validate checks its syntax. Either step can
		      // throw an AddressException, which yields false with only the message logged.
		      internetAddress.validate();
		      isValid = true;
		    } 
		    catch (AddressException ae) 
		    {
		    	stackTrace=new StringWriter();
				ae.printStackTrace(new PrintWriter(stackTrace));
				fileLogger.error(ae.getMessage());
		    }
		    return isValid;
		  }
}

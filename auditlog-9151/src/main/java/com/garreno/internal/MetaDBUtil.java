package com.garreno.internal;

import com.garreno.internal.exception.NullValueFound;

import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class MetaDBUtil
{
	static NullValueFound nve = new NullValueFound();
	/**
	 * One handler is shared by every call; each call removes it before adding it, so it is
	 * attached to the logger once.
	 */
	static LogHandler jdbcHandler = new LogHandler();
	static Logger logger=Logger.getLogger(MetaDBUtil.class.getName());
	static Connection connection =null;
	public static Connection getMetaDBConnection(int task_id,int attempt_id,int step_no) {
		logger.removeHandler(jdbcHandler);
		logger.addHandler(jdbcHandler);
		logger.setLevel(Level.INFO); 
		
		DBConnectionFactory dbConnectionFac= DBConnectionFactory.getInstance();	
		// Field order follows what LogHandler.publish splits: the empty field between the two
		// commas is the error text, then status, error code and critical flag.
		logger.info(Integer.toString(task_id)+","+Integer.toString(attempt_id)+","+Integer.toString(step_no)+","+"Getting Metadata connection"+","+","+"0"+","+"0"+","+"0");
				
		try {
			 connection=dbConnectionFac.getDBConnection();
			 nve.myConnTest(connection);
			 
		} catch (NullValueFound e) {
			
			// Code 1000 with critical flag 1 marks a failed connection; no success entry follows.
			logger.severe(Integer.toString(task_id)+","+Integer.toString(attempt_id)+","+Integer.toString(step_no)+","+"Unable to get Metadata connection" +","+e.getMessage()+","+"0"+","+"1000"+","+"1");
			return null;
		}
		logger.info(Integer.toString(task_id)+","+Integer.toString(attempt_id)+","+Integer.toString(step_no)+","+"Getting Metadata connection"+","+","+"1"+","+"0"+","+"0");
		// The connection is kept in a static field, so each call replaces the one CloseMeta will
		// close.
		return connection;
	}
	
	
	public static void CloseMeta()
	{
		
				
	   if (connection != null) {
	      try {
	    	  connection.close();
	      } catch (SQLException e) {
	         logger.info(e.getLocalizedMessage());
	      }
	   }
		
	}		
	
	
	/**
	 * Returns the string stored under the type object and then the sub-type key, or null when the
	 * file cannot be read or parsed or has no such type.
	 */
	public static String getMetaInfo(String type,String Sub_type,int task_id,int attempt_id,int step_no)
	{
		logger.removeHandler(jdbcHandler);
		logger.addHandler(jdbcHandler);
		logger.setLevel(Level.INFO); 		
		JSONParser jparser=new JSONParser();
		logger.info(Integer.toString(task_id)+","+Integer.toString(attempt_id)+","+Integer.toString(step_no)+","+"Looking for Metadata table information"+","+","+"0"+","+"0"+","+"0");
		
		 
		    try (FileReader reader = new FileReader(System.getProperty("user.dir") + "/config/metadatamapping.json"))
		    	{ 
		        Object obj = jparser.parse(reader); 
		        JSONObject jsonObject =  (JSONObject) obj; 
		        
		        // A missing type key makes Param null and the next get throws, which is reported
		        // as a failure like an unreadable file.
		        JSONObject Param = (JSONObject) jsonObject.get(type); 
		        JSONObject jsonParam = Param;		        
		        String value = (String) jsonParam.get(Sub_type);
		        logger.info(Integer.toString(task_id)+","+Integer.toString(attempt_id)+","+Integer.toString(step_no)+","+"Looking for Metadata table information"+","+","+"1"+","+"0"+","+"0");
		        
		        return value; 
		        
		    } catch(IOException | ParseException | NullPointerException e) 
		    	{ 
		        
		    	logger.severe(Integer.toString(task_id)+","+Integer.toString(attempt_id)+","+Integer.toString(step_no)+","+"Unable to get Metadata information" +","+e.getMessage()+","+"0"+","+"1002"+","+"1");
		    	return null;
		    	
		    	}
		   
		
	}

}

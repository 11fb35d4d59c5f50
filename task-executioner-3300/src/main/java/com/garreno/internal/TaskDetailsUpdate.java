/*
 * Records one attempt of a task: it reads the task's row from bdi_tbl_34 joined with type-specific
 * tables, inserts it into bdi_tbl_142 unless a row with the same task id and attempt number
 * exists, and then mirrors the status and attempt into the AttemptLevelMongoMapping collection
 * through MongoApi. updateTaskDetails sends Metasync and Ingestion to updateIngestionDetails and
 * Transformation to updateTransformationDetails. updateTaskStatus works on its own: it derives the
 * task type from the service id, builds a request id from a prefix and a reference id, and writes
 * a status text for a numeric status id. Mongo documents are always matched by requestId plus an
 * element of the task array holding the taskId. The static servicCode set by updateTaskDetails is
 * handed to every JsonToMapConveter query, so later queries, including those reached from
 * updateTaskStatus, use the most recently set value.
 */
package com.garreno.internal;

import com.garreno.internal.model.OdppJanusResponse;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskDetailsUpdate {

        /**
         * Shared by all callers and threads of the class; it stays 0 until the first
         * updateTaskDetails call sets it.
         */
        private static Integer servicCode = 0;
    
    

    /**
     * Task types are compared ignoring case, and an unmatched type only logs. Failures in the
     * update methods are caught and logged there, so no exception reaches the caller.
     */
    public  static void updateTaskDetails(Logger logger, int taskId, String taskType,Integer  code) {
        // Must be set before the update methods run, because every query they issue through
        // JsonToMapConveter passes servicCode.
        servicCode = code;
         if (taskType.equalsIgnoreCase("Metasync")) {
                System.out.println("Updating the attempt details table for the ingestion taskid " + taskId);
                logger.info("Updating the attempt details table for the ingestion taskid " + taskId);
                // Metasync reuses the ingestion path; isMetasync=true only switches the query,
                // three source columns and the request-id prefix.
                updateIngestionDetails(logger,taskId, true);
         }
         else if (taskType.equalsIgnoreCase("Ingestion")) {
                System.out.println("Updating the attempt details table for the ingestion taskid " + taskId);
                logger.info("Updating the attempt details table for the ingestion taskid " + taskId);
                updateIngestionDetails(logger,taskId, false);
         }
         else if (taskType.equalsIgnoreCase("Transformation")) {
                System.out.println("Updating the attempt details table for the transformation taskid " + taskId);
                logger.info("Updating the attempt details table for the transformation taskid " + taskId);
                updateTransformationDetails(logger,taskId);        
         }else {
             logger.info("Unknown taskType"); 
             System.out.println("Unknown taskType");
		}
         return;        
    }
    /**
     * Every row of the query overwrites insertParams and attemptMongoData, so only the last row is
     * written. With no rows, attemptNumber stays 1 and insertQuery stays empty. All exceptions,
     * including parse and SQL errors, are caught at the end, and the method returns normally.
     */
    public static void updateIngestionDetails(Logger logger,int taskId, boolean isMetasync) {
        String requestId = "";
        try {
             JSONObject attemptMongoData = new JSONObject();
            String insertQuery = "";
            List<Object> insertParams = new ArrayList<Object>();
            int attemptNumber = 1;
            String query = "";
            if (isMetasync) 
                query =  getMetasyncQuery(taskId);
            else 
                query =  getIngestionQuery(taskId) ;
            System.out.println("Query for grabbing all the information about the ingestion " + query );   
            // The zeros, the empty string and the null are passed as they stand; each returned map
            // is keyed by the selected column names without the a./b./c. prefixes.
            List<Map<String, Object>> res = JsonToMapConveter.getQueryResult(logger,logger, 0, 0, 0, "", query,null,servicCode); 
            for(Map<String, Object> resultSet: res) {             
                insertQuery = "INSERT INTO bdi_tbl_142 (bdi_attrib_2003, bdi_attrib_2004, bdi_attrib_2005, bdi_attrib_2006, bdi_attrib_2007, bdi_attrib_2008, bdi_attrib_2009, bdi_attrib_2010, bdi_attrib_2011, bdi_attrib_2012, bdi_attrib_2013, bdi_attrib_2014, bdi_attrib_580, bdi_attrib_2015, bdi_attrib_2016, bdi_attrib_2017) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                // Sixteen values in the order of the sixteen columns, with taskId in
                // bdi_attrib_2003 and bdi_attrib_573 in bdi_attrib_2015, the pair that
                // alreadyInserted looks up. String.valueOf turns a null column into the text
                // "null", while unwrapped nulls are bound as SQL NULL by executeInsert.
                insertParams = new ArrayList<Object>(Arrays.asList(
                        taskId,
                        resultSet.get("bdi_attrib_511"),
                        String.valueOf(resultSet.get("bdi_attrib_512")),
                        resultSet.get("bdi_attrib_564"),
                        String.valueOf(isMetasync ? resultSet.get("bdi_attrib_298"):resultSet.get("bdi_attrib_8003")),
                        String.valueOf(isMetasync ? resultSet.get("bdi_attrib_805"):resultSet.get("bdi_attrib_8004")),
                        String.valueOf(resultSet.get("bdi_attrib_565")),
                        String.valueOf(resultSet.get("bdi_attrib_567")),
                        String.valueOf(resultSet.get("bdi_attrib_568")),
                        resultSet.get("bdi_attrib_569"),
                        null,
                        0,
                        (isMetasync ? resultSet.get("bdi_attrib_223"):resultSet.get("bdi_attrib_1099")),
                        resultSet.get("bdi_attrib_573"),
                        String.valueOf(resultSet.get("bdi_attrib_572")),
                        null));
                // The request id must equal the requestId of the Mongo document; for example
                // bdi_attrib_1099 = 42 gives "DX42", and a null value gives "DXnull".
                if(isMetasync)
                    requestId ="Meta_Sync"+resultSet.get("bdi_attrib_223");
                else 
                    requestId ="DX"+resultSet.get("bdi_attrib_1099"); 
                // A null bdi_attrib_573 throws NullPointerException here and a non-numeric one
                // NumberFormatException; either goes to the catch block before anything is
                // written.
                attemptNumber = Integer.parseInt(resultSet.get("bdi_attrib_573").toString());
                attemptMongoData.put("attemptNumber",Integer.parseInt(resultSet.get("bdi_attrib_573").toString()) );
                // Success when bdi_attrib_569 parses to 0 or 100, otherwise Fail; for example 31
                // gives "Fail". Like the attempt number, a null or non-numeric value throws.
                attemptMongoData.put("status",Integer.parseInt(resultSet.get("bdi_attrib_569").toString())!= 0 && Integer.parseInt(resultSet.get("bdi_attrib_569").toString())!= 100 ? "Fail":"Success");
                // With org.json, putting a null value removes the key, so a null column leaves
                // that field out of the Mongo attempt entry instead of storing null.
                attemptMongoData.put("scheduledStartDate",resultSet.get("bdi_attrib_565"));
                attemptMongoData.put("errorDetails",resultSet.get("bdi_attrib_572"));
                // These key strings become the field names of the stored attempt entry, so
                // changing one changes what readers of the collection find.
                attemptMongoData.put("acutalStartDate",resultSet.get("bdi_attrib_567"));
                attemptMongoData.put("actualEndDate",resultSet.get("bdi_attrib_568"));
                // Ingestion and Metasync store the literal text "null" as the log path; the
                // transformation path stores bdi_attrib_1036 instead.
                attemptMongoData.put("logFilePath","null");        
            }
            
            // The duplicate check gates both the table insert and the two Mongo updates, so
            // rerunning the same task and attempt writes nothing. If the check itself fails, it
            // reports false and the insert goes ahead.
            if (alreadyInserted(taskId,attemptNumber,logger)) {
                System.out.println("Information with the taskid: "+taskId+ " and attempt numbers: "+ attemptNumber+ " is already present in the database ");
                logger.info("Information with the taskid: "+taskId+ " and attempt numbers: "+ attemptNumber+ " is already present in the database ");
            }else {
                System.out.println("Running the following insertquery: "+insertQuery);
                 logger.info("Running the following insertquery: "+insertQuery);
                // Steps run in order: table insert, Mongo status, Mongo attempt push. An exception
                // skips the remaining steps, and because the table row then exists, a rerun counts
                // as already inserted and does not repeat the Mongo steps.
                executeInsert(insertQuery, insertParams);
                 System.out.println("Updating Mongo db with the following data"+attemptMongoData);
                // Here the status is "Success" or "Fail", whereas updateTaskStatus writes
                // descriptive texts into the same two task fields.
                updateMongoStatus(logger, requestId,taskId, attemptMongoData.get("status").toString());
                 updateMongoAttempt(logger, attemptMongoData,requestId,taskId);
            }        
        } catch(Exception e) {
            e.printStackTrace();
            logger.error((e.getLocalizedMessage()));
            System.out.println("Could update the attempt details in the attempt details table");
            logger.info("Could update the attempt details in the attempt details table");            
        }
    }
    /**
     * Parameters bind by position from 1; null values use setNull with Types.NULL, and others use
     * setObject, which lets the JDBC driver choose the SQL type. Try-with-resources closes the
     * statement and connection on every path, and exceptions go to the caller.
     */
    private static void executeInsert(String sql, List<Object> params) throws Exception {
        try (Connection connection = DBConnectionFactory.getInstance().getDBConnection();
                        PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) {
                Object value = params.get(i);
                if (value == null)
                    statement.setNull(i + 1, Types.NULL);
                else
                    statement.setObject(i + 1, value);
            }
            statement.executeUpdate();
        }
    }
    /**
     * The task id is concatenated into the WHERE clause. With inner joins, a task lacking a match
     * in bdi_tbl_32, bdi_tbl_1161 or bdi_tbl_1071 returns no rows.
     */
    public static String getIngestionQuery(int taskId ) {
        return "Select a.bdi_attrib_511, b.bdi_attrib_512, a.bdi_attrib_564, c.bdi_attrib_8003, c.bdi_attrib_8004, a.bdi_attrib_565, a.bdi_attrib_567, a.bdi_attrib_568, a.bdi_attrib_569, d.bdi_attrib_1099, a.bdi_attrib_573, a.bdi_attrib_572 from bdi_tbl_34 a inner join bdi_tbl_32 b on a.bdi_attrib_511 = b.bdi_attrib_511 inner join bdi_tbl_1161 c on a.bdi_attrib_564 = c.bdi_attrib_8000 inner join bdi_tbl_1071 d on a.bdi_attrib_564 = d.bdi_attrib_1100 where bdi_attrib_560="+taskId;    
    }
    /**
     * Joins bdi_tbl_1020 on bdi_attrib_223, which is also the column used later as the Meta_Sync
     * reference id.
     */
    public static String getMetasyncQuery(int taskId) {
        return "Select a.bdi_attrib_511, b.bdi_attrib_512, a.bdi_attrib_564, c.bdi_attrib_298, c.bdi_attrib_805, a.bdi_attrib_565, a.bdi_attrib_567, a.bdi_attrib_568, a.bdi_attrib_569, c.bdi_attrib_223, a.bdi_attrib_573, a.bdi_attrib_572 from bdi_tbl_34 a inner join bdi_tbl_32 b on a.bdi_attrib_511 = b.bdi_attrib_511 inner join bdi_tbl_1020 c on a.bdi_attrib_564 = c.bdi_attrib_223 where bdi_attrib_560="+taskId; 
    } 
    
    /**
     * Joins bdi_tbl_45 on bdi_attrib_938, adding the columns the transformation insert needs: 941,
     * 943, 1036 (also the log path) and 440.
     */
    public static String getTransformationQuery(int taskId) {
        return "Select a.bdi_attrib_511, b.bdi_attrib_512, a.bdi_attrib_564, c.bdi_attrib_938, c.bdi_attrib_941, c.bdi_attrib_943, c.bdi_attrib_1036, c.bdi_attrib_440, a.bdi_attrib_565, a.bdi_attrib_567, a.bdi_attrib_568, a.bdi_attrib_569, a.bdi_attrib_573, a.bdi_attrib_572 from bdi_tbl_34 a inner join bdi_tbl_32 b on a.bdi_attrib_511 = b.bdi_attrib_511 inner join bdi_tbl_45 c on a.bdi_attrib_564 = c.bdi_attrib_938 where bdi_attrib_560="+taskId;
    }
    /**
     * Builds {"$push": {"task.$.AttemptsDetails": {"$each": [attempt]}}} with a filter on
     * requestId and task $elemMatch {taskId}, so the positional "task.$" appends one entry to the
     * first task element that matched. No matching document means nothing is appended.
     */
    public static void updateMongoAttempt(Logger logger, JSONObject attemptMongoData,String requestId,int taskId) throws Exception {
        System.out.println("Updating the attempt details in mongo database");
        logger.info("Updating the attempt details in mongo database");
        
        String collection = "AttemptLevelMongoMapping";
        JSONObject criteria = new JSONObject();
        criteria.put("requestId",requestId);
        JSONObject data = new JSONObject();
        data.put("taskId", taskId);
        JSONObject elemMatch = new JSONObject();    
        elemMatch.put("$elemMatch", data);
        criteria.put("task", elemMatch);
       JSONArray updateData = new JSONArray();
        updateData.put(attemptMongoData);
        JSONObject eachData = new JSONObject();
        eachData.put("$each",updateData);

        JSONObject updateJson = new JSONObject();
        updateJson.put("task.$.AttemptsDetails", eachData);
        JSONObject pushData = new JSONObject();
        pushData.put("$push", updateJson);
        // The collection and the database name "mongo_dev" are fixed; the response data is only
        // printed and not inspected.
        OdppJanusResponse outputPayload = MongoApi.updateMongo(pushData,criteria,collection,"mongo_dev");
        System.out.println(outputPayload.getData());
        
        
    }
    /**
     * Returns true when at least one bdi_tbl_142 row has this task id in bdi_attrib_2003 and this
     * attempt in bdi_attrib_2015. Query errors are caught and yield false, so a failed check lets
     * the caller insert.
     */
    public static boolean alreadyInserted(int taskId, int attempNo, Logger logger) {
        boolean alreadyInserted = false;
        
        try {
            
             String query = "Select * from bdi_tbl_142 where bdi_attrib_2003="+taskId+ " and bdi_attrib_2015="+attempNo;
             List<Map<String, Object>> res = JsonToMapConveter.getQueryResult(logger,logger, 0, 0, 0, "", query,null,servicCode); 
             if (res.size() > 0 ) {
                 logger.info("The attempt details is already present in the system");
                 System.out.println("The attempt details is already present in the system");
                 alreadyInserted = true;
             }
            
        }catch (Exception e) {
            e.printStackTrace();
            System.out.println("Error occurred while creating checking the status whether the data was already added in table 142");
            logger.info("Error occurred while creating checking the status whether the data was already added in table 142");

        }
        
        
        return alreadyInserted;
    }
    /**
     * Follows the same flow as updateIngestionDetails, but each row also runs getServiceId and
     * findFeferanceId, each a separate query on bdi_tbl_34, to build the request id. Exceptions
     * from those lookups are caught by the same catch block.
     */
    public static void updateTransformationDetails(Logger logger,int taskId) {
        String requestId = "";
        try {
             JSONObject attemptMongoData = new JSONObject();
            String insertQuery = "";
            List<Object> insertParams = new ArrayList<Object>();
            int attemptNumber = 1;
            String query = "";
                query =  getTransformationQuery(taskId);
            System.out.println("Query for grabbing all the information about the ingestion " + query );   
            List<Map<String, Object>> res = JsonToMapConveter.getQueryResult(logger,logger, 0, 0, 0, "", query,null,servicCode); 
            for(Map<String, Object> resultSet: res) {             
                insertQuery = "INSERT INTO bdi_tbl_142 (bdi_attrib_2003, bdi_attrib_2004, bdi_attrib_2005, bdi_attrib_2006, bdi_attrib_2007, bdi_attrib_2008, bdi_attrib_2009, bdi_attrib_2010, bdi_attrib_2011, bdi_attrib_2012, bdi_attrib_2013, bdi_attrib_2014, bdi_attrib_580, bdi_attrib_2015, bdi_attrib_2016, bdi_attrib_2017) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                // As in the ingestion list, the first column takes taskId, which alreadyInserted
                // looks up. The attempt number is parsed to an int here, so a null bdi_attrib_573
                // throws before any write.
                insertParams = new ArrayList<Object>(Arrays.asList(
                        taskId,
                        resultSet.get("bdi_attrib_511"),
                        String.valueOf(resultSet.get("bdi_attrib_512")),
                        resultSet.get("bdi_attrib_938"),
                        String.valueOf(resultSet.get("bdi_attrib_564")),
                        String.valueOf(resultSet.get("bdi_attrib_943")),
                        String.valueOf(resultSet.get("bdi_attrib_565")),
                        String.valueOf(resultSet.get("bdi_attrib_567")),
                        String.valueOf(resultSet.get("bdi_attrib_568")),
                        resultSet.get("bdi_attrib_569"),
                        String.valueOf(resultSet.get("bdi_attrib_941")),
                        0,
                        resultSet.get("bdi_attrib_440"),
                        Integer.parseInt(resultSet.get("bdi_attrib_573").toString()),
                        String.valueOf(resultSet.get("bdi_attrib_572")),
                        String.valueOf(resultSet.get("bdi_attrib_1036"))));

                // The prefix depends on the service id: ids in the findStepId list give
                // "DT_STEP_ID", and all others give "DT". For example, service 7000 with reference
                // "15" gives "DT_STEP_ID15". An unknown task yields service id 0 and an empty
                // reference, which gives "DT".
                if(findStepId(getServiceId(taskId)))
                    requestId ="DT_STEP_ID"+findFeferanceId(taskId);
                else
                    requestId ="DT"+findFeferanceId(taskId); 
                attemptNumber = Integer.parseInt(resultSet.get("bdi_attrib_573").toString());
                attemptMongoData.put("attemptNumber",Integer.parseInt(resultSet.get("bdi_attrib_573").toString()) );
                attemptMongoData.put("status",Integer.parseInt(resultSet.get("bdi_attrib_569").toString())!= 0 && Integer.parseInt(resultSet.get("bdi_attrib_569").toString())!= 100 ? "Fail":"Success");
                attemptMongoData.put("scheduledStartDate",resultSet.get("bdi_attrib_565"));
                attemptMongoData.put("errorDetails",resultSet.get("bdi_attrib_572"));
                attemptMongoData.put("acutalStartDate",resultSet.get("bdi_attrib_567"));
                attemptMongoData.put("actualEndDate",resultSet.get("bdi_attrib_568"));
                // The log path comes from bdi_attrib_1036 as an object, so a null value drops the
                // key rather than storing the text "null", unlike the insert's String.valueOf.
                attemptMongoData.put("logFilePath",resultSet.get("bdi_attrib_1036"));        
            }
            
            if (alreadyInserted(taskId,attemptNumber,logger)) {
                System.out.println("Information with the taskid: "+taskId+ " and attempt numbers: "+ attemptNumber+ " is already present in the database ");
                logger.info("Information with the taskid: "+taskId+ " and attempt numbers: "+ attemptNumber+ " is already present in the database ");
            }else {
                System.out.println("Running the following insertquery: "+insertQuery);
                 logger.info("Running the following insertquery: "+insertQuery);
                executeInsert(insertQuery, insertParams);
                 System.out.println("Updating Mongo db with the following data"+attemptMongoData);
                // The status is always present here because it was put as a non-null "Success" or
                // "Fail" string inside the loop, as long as the loop ran at least once.
                updateMongoStatus(logger, requestId,taskId, attemptMongoData.get("status").toString());
                 updateMongoAttempt(logger, attemptMongoData,requestId,taskId);
            }        
        } catch(Exception e) {
            e.printStackTrace();
            logger.error((e.getLocalizedMessage()));
            System.out.println("Could update the attempt details in the attempt details table");
            logger.info("Could update the attempt details in the attempt details table");            
        }
        return ;
    }
    /**
     * $set writes the same status into executionStatus and taskStatus of the task element matched
     * by requestId and taskId. A null status, as updateTaskStatus passes for unmapped ids, removes
     * both keys from updateJson, so $set carries an empty object.
     */
    public static void updateMongoStatus(Logger logger,String requestId,int taskId,String status) throws Exception{
        System.out.println("Updating the execution status in mongo database");
        logger.info("Updating the execution status in mongo database");
        String collection = "AttemptLevelMongoMapping";
        JSONObject criteria = new JSONObject();
        criteria.put("requestId",requestId);
        JSONObject data = new JSONObject();
        data.put("taskId", taskId);
        JSONObject elemMatch = new JSONObject();
        elemMatch.put("$elemMatch", data);
        criteria.put("task", elemMatch);

        JSONObject updateJson = new JSONObject();
        updateJson.put("task.$.executionStatus", status);
        updateJson.put("task.$.taskStatus", status);   

        JSONObject pushData = new JSONObject();
        pushData.put("$set", updateJson);
        OdppJanusResponse outputPayload = MongoApi.updateMongo(pushData,criteria,collection,"mongo_dev");
        System.out.println(outputPayload.getData());
    }
    /**
     * Runs in order: service id, task type, request-id query, prefix, then status text, then the
     * Mongo update. Exceptions from getServiceId, getTaskType or the request-id query leave the
     * method. Exceptions in the Mongo step are caught inside. An unmatched task type leaves
     * findRequestIdSQL empty, and executing it throws out of the method because the outer try has
     * no catch.
     */
    public static void updateTaskStatus(int taskId, Integer statusId) throws Exception {
        Logger logger = LoggerFactory.getLogger("service status update");
        Integer serviceId = getServiceId(taskId);
        String findRequestIdSQL = "";
        String requestId ="";
        String status ="";
        String taskType = getTaskType(serviceId, taskId);
        // Remembers which branch chose the query, so the result loop can pick the matching prefix:
        // 1 Meta_Sync, 2 DX, 3 DT or DT_STEP_ID, 4 GOV_.
        int set = 0;
        if (taskType.equalsIgnoreCase("Metasync")) {
                findRequestIdSQL = "select bdi_attrib_223 from bdi_tbl_1020 a join bdi_tbl_34 b on a.bdi_attrib_223 = b.bdi_Attrib_564 where b.bdi_attrib_560="+taskId;
                set = 1;
        }else if (taskType.equalsIgnoreCase("Ingestion")) {
                findRequestIdSQL = "select bdi_attrib_1099 from bdi_tbl_1071 a join bdi_tbl_34 b on a.bdi_attrib_1100 = b.bdi_Attrib_564 where b.bdi_attrib_560="+taskId;
                set = 2;
        }else if (taskType.equalsIgnoreCase("Transformation")) {
                // Transformation and governance take the reference id straight from bdi_attrib_564
                // of bdi_tbl_34 with no join.
                findRequestIdSQL = "select bdi_attrib_564 from bdi_tbl_34 where bdi_attrib_560="+taskId;
                set = 3;
        }else if (taskType.equalsIgnoreCase("GOVERNANCE")) {
                findRequestIdSQL = "select bdi_attrib_564 from bdi_tbl_34 where bdi_attrib_560="+taskId;
                set = 4;
        }else {
                logger.info("Unknown taskType"); 
                System.out.println("Unknown taskType");
        }
        
        try (Connection connection = DBConnectionFactory.getInstance().getDBConnection();
                        Statement queryStatement = connection.createStatement();) {
                // Each row overwrites requestId, so the last row wins, and no rows leave it empty.
                // getInt returns 0 for SQL NULL, which would give for example "DX0".
                ResultSet resultSet = queryStatement.executeQuery(findRequestIdSQL);
                while (resultSet.next()) {
                    if (set == 1) 
                        requestId ="Meta_Sync" +resultSet.getInt(1);
                    else if (set == 2)
                        requestId ="DX"+resultSet.getInt(1);
                    else if (set == 4)
                        requestId ="GOV_"+resultSet.getInt(1);
                     else if (set == 3) {
                         // Uses the same findStepId rule as updateTransformationDetails, so both
                         // paths build the same request id for one task.
                         if(findStepId(serviceId))
                            requestId ="DT_STEP_ID"+resultSet.getInt(1);
                         else
                             requestId ="DT"+resultSet.getInt(1);
                     }

                }

                try {
                // statusId is unboxed for the switch, so a null statusId throws
                // NullPointerException, which the catch below handles. Ids not listed give a null
                // status.
                switch (statusId){
                case -25:
                    status = "Communication Entered";
                    break;
                case 1:
                    status = "Scheduled";
                    break;
                case 2:
                    status = "Waiting for Parent Job completion";
                    break;
                case 3:
                    status = "In Queue for execution";
                    break;
                case 4:
                    status = "Being Executed";
                    break;
                case 5:
                    status = "Waiting for budgetting";
                    break;
                case 10:
                    status = "Child Processes In Progress";
                    break;
                case 11:
                    status = "Child Processes Failed";
                    break;
                case 20:
                    status = "Waiting for Dynamic Hive Cluster to start";
                    break;
                case 31:
                    status = "Program Error";
                    break;
                case 35:
                    status = "Skip Requested";
                    break;
                case 36:
                    status = "Skipped";
                    break;
                case 50:
                    status = "Termination Requested";
                    break;
                case 51:
                    status = "Terminated";
                    break;
                case 52:
                    status = " Child service Terminated";
                    break;
                case 60:
                    status = " Re-start";
                    break;
                case 61:
                    status = "Restart Requested";
                    break;
                case 70:
                    status = "Paused";
                    break;
                case 71:
                    status = "Paused & Expired";
                    break;
                case 75:
                    status = "on hold";
                    break;
                case 99:
                    status = "Master Job Scheduled";
                    break;
                case 110:
                    status = "Waiting for Approval";
                    break;
                default:
                    status = null;
                    break;
                }
                logger.info("------------statusId"+statusId);
                // Integer == int unboxes and compares values. Only id 4 also copies the actual
                // start date from bdi_tbl_34 into the task element.
                if (statusId == 4){
                    logger.info("------------status4");
                    updateMongoActualStartDate(logger, requestId,taskId, status);
                }
                else{
                    logger.info("------------other status");
                    updateMongoStatus(logger, requestId,taskId, status);
                }

            } catch (Exception e) {
                e.printStackTrace();
                logger.error((e.getLocalizedMessage()));
                System.out.println("Could update the attempt details in the attempt details table");
                logger.info("Could update the attempt details in the attempt details table");            
            }
        }
    }
    /**
     * The lists are checked in order, so an id in more than one list gets the type of the first
     * list that contains it, except the governance ids, which the DX list also holds. Ids outside
     * every list and branch return "unknown taskType".
     */
    private static String getTaskType(Integer serviceId, Integer taskId) throws Exception {
        // The duplicated ids in DX and DT do not change contains. The ids 9100 and 9300 are in
        // both DX and gov, so the first test excludes them and they fall to the gov branch.
        List<Integer> DX = new ArrayList<Integer>(Arrays.asList(9100,9300,6001,6001,6500,5259,5261,9151));
        List<Integer> DT = new ArrayList<Integer>(Arrays.asList(5340,1000,9999,9999,9996,9150,9160,7000,7001,7002,7003,7004,7005));
        List<Integer> dataOut = new ArrayList<Integer>(Arrays.asList(5050,5110,5100,5101,5190,5195,5901,5053,5054,5150));
        List<Integer> gov = new ArrayList<Integer>(Arrays.asList(9100,9300));
        String json="";
        if (DX.contains(serviceId) && !gov.contains(serviceId)) {
            return "Ingestion";
        }else if (DT.contains(serviceId)) {
          return "Transformation";
        }else if (gov.contains(serviceId)) {
            return "GOVERNANCE";
        }else if (serviceId == 1100) {
            return "Metasync";
        }else if (serviceId == 8100) {
            // For service 8100 the type comes from the JSON text in bdi_attrib_562, with the last
            // row winning: bdi_attrib_401 = 1 gives Transformation, 2 gives Ingestion, and
            // anything else gives unknown. No row leaves json empty, and parsing "" throws. A
            // missing key also throws. Either way the exception is rewrapped with only its
            // message.
            DBConnectionFactory dbConnectionFactory = DBConnectionFactory.getInstance();
            try (Connection connection = dbConnectionFactory.getDBConnection();
                            Statement queryStatement = connection.createStatement();) {
                        ResultSet resultSet = queryStatement.executeQuery("select bdi_attrib_562 from bdi_tbl_34 where bdi_attrib_560="+taskId+";");
                        while (resultSet.next()) {
                           json = resultSet.getString(1);
			        }
                    JSONObject obj = new JSONObject(json);
                    int status = obj.getInt("bdi_attrib_401");
                    if (status == 1){
                        return "Transformation";
                    }else if (status == 2){
                        return "Ingestion";
                    }else { 
                        return "unknown taskType";
                    }
                } catch (Exception e) {
                    throw new Exception(e.getMessage());
                }    
        }else if (dataOut.contains(serviceId)) {
            // Data-out ids default to Ingestion and become Transformation only when the JSON in
            // bdi_attrib_562 has a top-level key "process_id". The value of that key is not read.
            String serviceType = "Ingestion";
            DBConnectionFactory dbConnectionFactory = DBConnectionFactory.getInstance();
            try (Connection connection = dbConnectionFactory.getDBConnection();
                            Statement queryStatement = connection.createStatement();) {
                        ResultSet resultSet = queryStatement.executeQuery("select bdi_attrib_562 from bdi_tbl_34 where bdi_attrib_560="+taskId+";");
                        while (resultSet.next()) {
                           json = resultSet.getString(1);
			        }
                    JSONObject obj = new JSONObject(json);
                    Set<String> keySet = obj.keySet();
                    if (keySet.contains("process_id")){
                        serviceType = "Transformation";
                    }
                    return serviceType;
                } catch (Exception e) {
                    throw new Exception(e.getMessage());
                }  
            }else {
            return "unknown taskType";
        }
    }

    /**
     * Returns bdi_attrib_511 of the last matching row, or 0 when no row matches. Id 0 is in no
     * list, so getTaskType returns "unknown taskType" and findStepId returns false. Failures are
     * rethrown as a plain Exception carrying only the message.
     */
    private static int getServiceId (Integer taskId) throws Exception{
        int serviceId = 0 ;
        try {
            Logger fileLogger = LoggerFactory.getLogger("");
            List<Map<String, Object>> resultSet = JsonToMapConveter.getQueryResult(fileLogger,fileLogger, 0, 0, 0, "", "select bdi_attrib_511 from bdi_tbl_34 where bdi_attrib_560="+taskId,null,servicCode);
            for(Map<String, Object> res: resultSet) {            
                serviceId= Integer.parseInt(res.get("bdi_attrib_511").toString());
            } 
            return serviceId;
        }catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }
    /**
     * Sets the same two status fields as updateMongoStatus plus task.$.actualStartDate. The start
     * date is read before the filter is built, so a failed lookup stops before any Mongo call.
     */
    public static void updateMongoActualStartDate(Logger logger,String requestId,int taskId,String status) throws Exception{
            System.out.println("Updating the execution status in mongo database and actual status");
            logger.info("Updating the execution status in mongo database and actual status");
            String collection = "AttemptLevelMongoMapping";
            String actualStartDate = findActualStartName(taskId);
            
            JSONObject criteria = new JSONObject();
            criteria.put("requestId",requestId);
            JSONObject data = new JSONObject();
            data.put("taskId", taskId);
            JSONObject elemMatch = new JSONObject();
            elemMatch.put("$elemMatch", data);
            criteria.put("task", elemMatch);
    
            JSONObject updateJson = new JSONObject();
            updateJson.put("task.$.executionStatus", status);
            updateJson.put("task.$.taskStatus", status);
            updateJson.put("task.$.actualStartDate", actualStartDate);   
    
            JSONObject pushData = new JSONObject();
            pushData.put("$set", updateJson);
            OdppJanusResponse outputPayload = MongoApi.updateMongo(pushData,criteria,collection,"mongo_dev");
            System.out.println(outputPayload.getData());
        }
    /**
     * Returns bdi_attrib_567 of the last matching bdi_tbl_34 row as text: an empty string when no
     * row matches, and null when the column is SQL NULL. Errors are rethrown with only their
     * message.
     */
    public static String findActualStartName(int taskId) throws Exception{
        DBConnectionFactory dbConnectionFactory = DBConnectionFactory.getInstance();
        String time = "";
        try (Connection connection = dbConnectionFactory.getDBConnection();
                        Statement queryStatement = connection.createStatement();) {
        ResultSet resultSet = queryStatement.executeQuery("select bdi_attrib_567 from bdi_tbl_34 where bdi_attrib_560="+taskId);
        while (resultSet.next()) {
           time = resultSet.getString(1);
			}
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
		System.out.println(time);
        return time;
    }   
    /**
     * This list differs from getTaskType's: for example, 9150 counts as Transformation there but
     * is absent here, so its request id uses plain "DT". Data-out ids such as 5050 are here, so
     * they get "DT_STEP_ID" when updateTaskStatus treats them as Transformation.
     */
    public static boolean findStepId( int serviceId) throws Exception {
        List<Integer> DT = new ArrayList<Integer>(Arrays.asList(9999,9998,9996,5340,7000,7001,7002,7003,7004,7005,5050,5100,5110,5101,5195,5901,5190,5053,5054,5150));

        return DT.contains(serviceId);
    }
    /**
     * Returns bdi_attrib_564 of the last matching row as text, or an empty string when no row
     * matches. A null column makes toString throw, which is rethrown as a plain Exception with the
     * message.
     */
    public static String findFeferanceId(int taskId) throws Exception{
            String id = "";
            Logger fileLogger = LoggerFactory.getLogger("");
            try {
            List<Map<String, Object>> resultSet= JsonToMapConveter.getQueryResult(fileLogger,fileLogger, 0, 0, 0, "", "select bdi_attrib_564 from bdi_tbl_34 where bdi_attrib_560="+taskId,null,servicCode);


            for(Map<String, Object> res: resultSet) {            
                id=  res.get("bdi_attrib_564").toString();
            }        
            }catch (Exception e) {
                throw new Exception(e.getMessage());
		}
        System.out.println("ID----------"+id);
		return id;	
    }

}

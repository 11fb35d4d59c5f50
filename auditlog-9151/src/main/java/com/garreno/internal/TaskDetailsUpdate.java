/*
 * Records the outcome of one task run across two stores. updateTaskDetails first writes a success
 * or failure result onto the task row in bdi_tbl_34. It then copies a joined view of that task
 * into bdi_tbl_142 as an attempt record and pushes the same attempt into the
 * AttemptLevelMongoMapping collection, choosing the query by task type. updateTaskStatus maps a
 * numeric status id to a label and sets it on the task's Mongo entry. Both paths build a request
 * id from a prefix (Meta_Sync, DX, DT or DT_STEP_ID) plus a reference value, and match the Mongo
 * document by that requestId and the taskId inside its task array. The class keeps no fields: each
 * helper opens its own connection from the DBConnectionFactory instance, and the single-value
 * lookups and Mongo helpers throw, while the writers and attempt copiers log and swallow.
 */
package com.garreno.internal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static methods and no fields, so every call works from its arguments and a fresh
 * database connection.
 */
public class TaskDetailsUpdate {

    /**
     * Runs in a fixed order: the task row first, then the attempt copy. The attempt queries read
     * bdi_attrib_568, bdi_attrib_569 and bdi_attrib_572 back from bdi_tbl_34, so they pick up the
     * values written here. taskStatus and taskType must not be null, because equalsIgnoreCase is
     * called on them.
     */
    public static void updateTaskDetails(Logger logger, String taskStatus, int taskId, String taskType, String errorMessage) {
        logger.info("Updating the task table details for the id " + taskId + " for " + taskType);
        System.out.println("Updating the task table details for the id " + taskId + " for " + taskType);
        String query = null;
        int status = -1;
        List<Object> params = new ArrayList<Object>();
        // Any status other than "Success" (case ignored) is handled as a failure. Success writes
        // 100 into bdi_attrib_569 and clears bdi_attrib_572; failure writes 25 and stores the
        // message. The attempt copy later reads 0 or 100 as "Success" and 25 as "Fail".
        if (taskStatus.equalsIgnoreCase("Success")) {
            // This branch has no placeholder, so params stays empty and updateDataMySql binds
            // nothing.
            query = "update bdi_tbl_34 set  bdi_attrib_572=null, bdi_attrib_568=now(), bdi_attrib_569=100, bdi_attrib_578=0 where bdi_attrib_560=" + taskId;
            System.out.println("The query for updating the table: " + query);
            logger.info("The query for updating the table: " + query);
        } else {
            // String.valueOf turns a null errorMessage into the text "null" rather than SQL NULL;
            // the value is bound to the single ? below.
            params.add(String.valueOf(errorMessage));
            query = "update bdi_tbl_34 set bdi_attrib_568=now(), bdi_attrib_569=25, bdi_attrib_578=0, bdi_attrib_572=? where bdi_attrib_560=" + taskId;
            System.out.println("The query for updating the table: " + query);
            logger.info("The query for updating the table: " + query);
        }
        // Errors are only logged inside updateDataMySql, so the attempt copy below still runs even
        // if this update did not apply.
        updateDataMySql(logger, query, params);
        System.out.println("Updated the task table with the " + taskStatus + " status");
        logger.info("Updated the task table with the " + taskStatus + " status");

        // Metasync and Ingestion share updateIngestionDetails; the flag only selects the source
        // query and the request id prefix. An unrecognised type updates bdi_tbl_34 and nothing
        // else.
        if (taskType.equalsIgnoreCase("Metasync")) {
            System.out.println("Updating the attempt details table for the ingestion taskid " + taskId);
            logger.info("Updating the attempt details table for the ingestion taskid " + taskId);
            updateIngestionDetails(logger, taskId, true);
        } else if (taskType.equalsIgnoreCase("Ingestion")) {
            System.out.println("Updating the attempt details table for the ingestion taskid " + taskId);
            logger.info("Updating the attempt details table for the ingestion taskid " + taskId);
            updateIngestionDetails(logger, taskId, false);
        } else if (taskType.equalsIgnoreCase("Transformation")) {
            System.out.println("Updating the attempt details table for the transformation taskid " + taskId);
            logger.info("Updating the attempt details table for the transformation taskid " + taskId);
            updateTransformationDetails(logger, taskId);
        } else {
            logger.info("Unknown taskType");
            System.out.println("Unknown taskType");
        }
    }

    /**
     * Runs a complete statement with nothing bound. Any exception is printed and logged but not
     * rethrown, so the method returns normally whether or not the statement ran.
     */
    public static void updateDataMySql(Logger logger, String statement) {
        DBConnectionFactory dbConnectionFactory = DBConnectionFactory.getInstance();
        logger.info("Executing the statement " + statement);
        // Nested try-with-resources closes the statement and then the connection before the catch
        // runs, on success and on error alike.
        try (Connection connection = dbConnectionFactory.getDBConnection()) {
            try (PreparedStatement preparedStatement = connection.prepareStatement(statement)) {
                preparedStatement.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getLocalizedMessage());
            System.out.println(
                    "Could not run the the following the query in mysql " + statement);
            logger.info("Could not run the the following the query in mysql " + statement);

        }
    }

    /**
     * Binds params in list order to placeholders 1..n with setObject, so the list size must equal
     * the number of ? in the statement; an empty list fits a statement with none. Errors are
     * logged and swallowed as in the public overload.
     */
    private static void updateDataMySql(Logger logger, String statement, List<Object> params) {
        DBConnectionFactory dbConnectionFactory = DBConnectionFactory.getInstance();
        logger.info("Executing the statement " + statement);
        try (Connection connection = dbConnectionFactory.getDBConnection()) {
            try (PreparedStatement preparedStatement = connection.prepareStatement(statement)) {
                // JDBC parameter indices start at 1, hence i + 1.
                for (int i = 0; i < params.size(); i++) {
                    preparedStatement.setObject(i + 1, params.get(i));
                }
                preparedStatement.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getLocalizedMessage());
            System.out.println(
                    "Could not run the the following the query in mysql " + statement);
            logger.info("Could not run the the following the query in mysql " + statement);

        }
    }

    /**
     * Copies the ingestion or metasync view of one task into bdi_tbl_142 and the same attempt into
     * Mongo, unless that task and attempt number are already stored. The connection and statement
     * are not in try-with-resources; the handlers below close them on every exit, and the outer
     * catch logs and swallows any Exception.
     */
    public static void updateIngestionDetails(Logger logger, int taskId, boolean isMetasync) {
        String requestId = "";
        DBConnectionFactory dbConnectionFactory = DBConnectionFactory.getInstance();
        try {
            Connection connection = dbConnectionFactory.getDBConnection();
            try {
                Statement statement = connection.createStatement();
                try {
                    JSONObject attemptMongoData = new JSONObject();
                    String insertQuery = "";
                    ResultSet resultSet;
                    // Starts at 1 and is replaced by column 11 of the last row read. If the query
                    // returns no rows, the duplicate check below runs with attempt 1.
                    int attemptNumber = 1;
                    String query = "";
                    List<Object> insertParams = new ArrayList<Object>();
                    if (isMetasync) {
                        query = getMetasyncQuery(taskId);
                    } else {
                        query = getIngestionQuery(taskId);
                    }
                    System.out.println("Query for grabbing all the information about the ingestion " + query);
                    // Both source queries return twelve columns in the same order: bdi_attrib_511,
                    // bdi_attrib_512, bdi_attrib_564, two columns from the joined source table,
                    // bdi_attrib_565, 567, 568, 569, the reference id, 573 and 572. The indices
                    // below rely on that order.
                    resultSet = statement.executeQuery(query);
                    // If the joins yield several rows, each pass overwrites the insert, its
                    // values, requestId and the Mongo data, so only the last row is stored.
                    while (resultSet.next()) {
                        // Thirteen placeholders fill sixteen columns. bdi_attrib_2013 and
                        // bdi_attrib_2017 are fixed as null and bdi_attrib_2014 as 0, so the list
                        // below must hold exactly 13 values in column order.
                        insertQuery = "INSERT INTO bdi_tbl_142 (bdi_attrib_2003, bdi_attrib_2004, bdi_attrib_2005, "
                                + "bdi_attrib_2006, bdi_attrib_2007, "
                                + "bdi_attrib_2008, bdi_attrib_2009, bdi_attrib_2010, bdi_attrib_2011, bdi_attrib_2012, "
                                + "bdi_attrib_2013, bdi_attrib_2014, bdi_attrib_580, bdi_attrib_2015, bdi_attrib_2016, "
                                + "bdi_attrib_2017) values (?,?,?,?,?,?,?,?,?,?,null, 0,?,?,?,null)";
                        // taskId goes to bdi_attrib_2003 and columns 1 to 12 go to the remaining
                        // placeholders in order. bdi_attrib_580 gets the reference id, and
                        // bdi_attrib_2015 gets column 11 (bdi_attrib_573), the pair
                        // alreadyInserted checks. Wrapped columns turn SQL NULL into "null", while
                        // columns 1, 3, 9 and 10 pass null through and getInt gives 0.
                        insertParams = Arrays.<Object>asList(
                                taskId,
                                resultSet.getString(1),
                                String.valueOf(resultSet.getString(2)),
                                resultSet.getString(3),
                                String.valueOf(resultSet.getString(4)),
                                String.valueOf(resultSet.getString(5)),
                                String.valueOf(resultSet.getString(6)),
                                String.valueOf(resultSet.getString(7)),
                                String.valueOf(resultSet.getString(8)),
                                resultSet.getString(9),
                                resultSet.getString(10),
                                resultSet.getInt(11),
                                String.valueOf(resultSet.getString(12)));
                        // The request id is the prefix plus column 10, the reference id; for
                        // example, reference 42 gives "DX42" or "Meta_Sync42". It must equal the
                        // requestId of the Mongo document for the updates to match.
                        if (isMetasync) {
                            requestId = "Meta_Sync" + resultSet.getString(10);
                        } else {
                            requestId = "DX" + resultSet.getString(10);
                        }
                        attemptNumber = resultSet.getInt(11);

                        // Column 9 is bdi_attrib_569 as written by updateTaskDetails. 0 or 100
                        // becomes "Success" and any other value, such as 25, becomes "Fail". A SQL
                        // NULL reads as 0 through getInt and also counts as Success.
                        attemptMongoData.put("attemptNumber", resultSet.getInt(11));
                        attemptMongoData.put("status",
                                (resultSet.getInt(9) == 0 || resultSet.getInt(9) == 100) ? "Success" : "Fail");
                        attemptMongoData.put("scheduledStartDate", resultSet.getString(6));
                        // errorDetails takes the raw value of column 12, so a SQL NULL goes to
                        // Mongo as null, while the SQL insert stored the text "null".
                        attemptMongoData.put("errorDetails", resultSet.getObject(12));
                        attemptMongoData.put("acutalStartDate", resultSet.getString(7));
                        attemptMongoData.put("actualEndDate", resultSet.getString(8));
                        // This path sends no log file path; the transformation path fills it from
                        // its own query.
                        attemptMongoData.put("logFilePath", null);
                    }
                    // Runs after the loop, using the attempt number of the last row. Running again
                    // for the same task and attempt therefore writes nothing to either store.
                    if (alreadyInserted(taskId, attemptNumber, logger)) {
                        System.out.println("Information with the taskid: " + taskId + " and attempt numbers: "
                                + attemptNumber + " is already present in the database ");
                        logger.info("Information with the taskid: " + taskId + " and attempt numbers: "
                                + attemptNumber + " is already present in the database ");
                    } else {
                        System.out.println("Running the following insertquery: " + insertQuery);
                        logger.info("Running the following insertquery: " + insertQuery);
                        // The SQL insert goes first and its errors are only logged. The Mongo
                        // status update and the attempt push follow, and both throw into the outer
                        // catch on failure, so a failed status update skips the attempt push.
                        updateDataMySql(logger, insertQuery, insertParams);
                        System.out.println("Updating Mongo db with the following data" + attemptMongoData);
                        updateMongoStatus(logger, requestId, taskId, attemptMongoData.get("status").toString());
                        updateMongoAttempt(logger, attemptMongoData, requestId, taskId);
                    }
                } catch (Throwable throwable) {
                    // Manual form of try-with-resources: close the statement, keep any close error
                    // as a suppressed exception, and rethrow the original.
                    if (statement != null) {
                        try {
                            statement.close();
                        } catch (Throwable throwable2) {
                            throwable.addSuppressed(throwable2);
                        }
                    }

                    throw throwable;
                }

                // Reached only when the body completed. The ResultSet is not closed on its own;
                // closing its Statement releases it.
                if (statement != null) {
                    statement.close();
                }
            } catch (Throwable throwable) {
                // The same close-and-suppress pattern, one level out, for the connection.
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (Throwable throwable3) {
                        throwable.addSuppressed(throwable3);
                    }
                }
                throw throwable;
            }

            if (connection != null) {
                connection.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getLocalizedMessage());
            System.out.println(
                    "Could update the attempt details in the attempt details table");
            logger.info("Could update the attempt details in the attempt details table");
        }
    }

    /**
     * Joins the task row a in bdi_tbl_34 to bdi_tbl_32 on bdi_attrib_511, and to bdi_tbl_1161 and
     * bdi_tbl_1071 on bdi_attrib_564. These are inner joins, so a task with no match in any of
     * them yields no rows. updateIngestionDetails reads the result by column position.
     */
    public static String getIngestionQuery(int taskId) {
        String query = "Select a.bdi_attrib_511, b.bdi_attrib_512, a.bdi_attrib_564, c.bdi_attrib_8003, "
                + "c.bdi_attrib_8004, a.bdi_attrib_565, a.bdi_attrib_567, "
                + "a.bdi_attrib_568, a.bdi_attrib_569, d.bdi_attrib_1099, a.bdi_attrib_573, a.bdi_attrib_572 from "
                + "bdi_tbl_34 a inner join bdi_tbl_32 b on a.bdi_attrib_511 = b.bdi_attrib_511 "
                + "inner join bdi_tbl_1161 c on a.bdi_attrib_564 = c.bdi_attrib_8000 inner join bdi_tbl_1071 d "
                + "on a.bdi_attrib_564 = d.bdi_attrib_1100 "
                + "where bdi_attrib_560=" + taskId;
        return query;
    }

    /**
     * Returns the same twelve-column shape as getIngestionQuery, so updateIngestionDetails can
     * read either one by index. It joins bdi_tbl_1020 on bdi_attrib_223, which also supplies
     * column 10, the reference id.
     */
    public static String getMetasyncQuery(int taskId) {
        String query = "Select a.bdi_attrib_511, b.bdi_attrib_512, a.bdi_attrib_564, c.bdi_attrib_298, "
                + "c.bdi_attrib_805, a.bdi_attrib_565, a.bdi_attrib_567, "
                + "a.bdi_attrib_568, a.bdi_attrib_569, c.bdi_attrib_223, a.bdi_attrib_573, a.bdi_attrib_572 from "
                + "bdi_tbl_34 a inner join bdi_tbl_32 b on a.bdi_attrib_511 = b.bdi_attrib_511 inner join bdi_tbl_1020 c "
                + "on a.bdi_attrib_564 = c.bdi_attrib_223 "
                + "where bdi_attrib_560=" + taskId;
        return query;
    }

    /**
     * Returns fourteen columns: 1 bdi_attrib_511, 2 bdi_attrib_512, 3 bdi_attrib_564, 4 to 8 from
     * bdi_tbl_45 (938, 941, 943, 1036, 440), then 9 bdi_attrib_565, 10 567, 11 568, 12 569, 13 573
     * and 14 572. updateTransformationDetails reads by these positions.
     */
    public static String getTransformationQuery(int taskId) {
        String query = "Select a.bdi_attrib_511, b.bdi_attrib_512, a.bdi_attrib_564, c.bdi_attrib_938, "
                + "c.bdi_attrib_941, c.bdi_attrib_943, c.bdi_attrib_1036, "
                + "c.bdi_attrib_440, a.bdi_attrib_565, a.bdi_attrib_567, a.bdi_attrib_568, a.bdi_attrib_569, a.bdi_attrib_573, "
                + "a.bdi_attrib_572 from "
                + "bdi_tbl_34 a inner join bdi_tbl_32 b on a.bdi_attrib_511 = b.bdi_attrib_511 "
                + "inner join bdi_tbl_45 c on a.bdi_attrib_564 = c.bdi_attrib_938 "
                + "where bdi_attrib_560=" + taskId;
        return query;
    }

    /**
     * Pushes the attempt details onto the matching task's AttemptsDetails in the
     * AttemptLevelMongoMapping collection through the Mongo update API.
     *
     * @param attemptMongoData the JSON object containing the attempt mongo data.
     * @param requestId        the request id of the task
     */
    public static void updateMongoAttempt(Logger logger,
                                          JSONObject attemptMongoData,
                                          String requestId, int taskId) throws Exception {
        System.out.println("Updating the attempt details in mongo database");
        logger.info("Updating the attempt details in mongo database");
        String collection = "AttemptLevelMongoMapping";

        // Matches the document with this requestId whose task array holds an element with this
        // taskId. $elemMatch makes that element the one the positional $ in the update refers to.
        JSONObject criteria = new JSONObject();
        criteria.put("requestId", requestId);

        JSONObject data = new JSONObject();
        data.put("taskId", taskId);
        JSONObject elemMatch = new JSONObject();
        elemMatch.put("$elemMatch", data);
        criteria.put("task", elemMatch);


        // $each with a one-element array appends exactly this attempt to that element's
        // AttemptsDetails array.
        JSONArray updateData = new JSONArray();
        updateData.add(attemptMongoData);

        JSONObject eachData = new JSONObject();
        eachData.put("$each", updateData);

        JSONObject updateJson = new JSONObject();
        updateJson.put("task.$.AttemptsDetails", eachData);

        JSONObject pushData = new JSONObject();
        pushData.put("$push", updateJson);

        // checkSuccess throws unless the returned payload reports status 200, so callers see a
        // rejected update as an exception.
        String outputPayload = MongoUtils.updateMongo(pushData, criteria, collection);
        checkSuccess(outputPayload);
    }

    /**
     * Expects a JSON object with a status field. A body that is not JSON makes the parser throw, a
     * non-object fails the cast, and a missing status fails on toString. Both {"status":200} and
     * {"status":"200"} pass, while {"status":500} throws.
     */
    public static void checkSuccess(String outPayload) throws Exception {
        System.out.println("The payload send by the api is " + outPayload);
        JSONParser jsonParser = new JSONParser();
        JSONObject jsonObject = (JSONObject) jsonParser.parse(outPayload);
        if (Integer.parseInt(jsonObject.get("status").toString()) != 200) {
            throw new Exception("Error occurred while calling the mongo api");
        }
    }

    /**
     * Returns true if bdi_tbl_142 has a row with this taskId in bdi_attrib_2003 and this attempt
     * number in bdi_attrib_2015. Errors are printed and logged rather than rethrown, and the
     * method then returns false, so the caller goes ahead with the insert.
     */
    public static boolean alreadyInserted(int taskId, int attempNo, Logger logger) {
        boolean alreadyInserted = false;
        DBConnectionFactory dbConnectionFactory = DBConnectionFactory.getInstance();
        try {
            Connection connection = dbConnectionFactory.getDBConnection();
            try {
                Statement statement = connection.createStatement();
                try {
                    ResultSet resultSet;
                    String query = "Select * from bdi_tbl_142 where bdi_attrib_2003=" + taskId + " and " + "bdi_attrib_2015=" + attempNo;
                    resultSet = statement.executeQuery(query);
                    // Only whether a row exists matters, so one call to next() is enough.
                    if (resultSet.next()) {
                        logger.info("The attempt details is already present in the system");
                        System.out.println("The attempt details is already present in the system");
                        alreadyInserted = true;
                    }
                } catch (Throwable throwable) {
                    if (statement != null) {
                        try {
                            statement.close();
                        } catch (Throwable throwable2) {
                            throwable.addSuppressed(throwable2);
                        }
                    }
                    throw throwable;
                }

                if (statement != null) {
                    statement.close();
                }
            } catch (Throwable throwable) {
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (Throwable throwable3) {
                        throwable.addSuppressed(throwable3);
                    }
                }
                throw throwable;
            }
            if (connection != null) {
                connection.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Error occurred while creating checking the status whether the data was already added in table 142");
            logger.info("Error occurred while creating checking the status whether the data was already added in table 142");
        }
        return alreadyInserted;
    }

    /**
     * Transformation counterpart of updateIngestionDetails, with the same duplicate check,
     * resource handling and write order. It reads the fourteen-column transformation query and
     * builds the request id from separate lookups rather than from the joined row. Any Exception,
     * including one from those lookups, ends the method in the outer catch.
     */
    public static void updateTransformationDetails(Logger logger, int taskId) {
        String requestId = "";
        DBConnectionFactory dbConnectionFactory = DBConnectionFactory.getInstance();
        try {
            Connection connection = dbConnectionFactory.getDBConnection();
            try {
                Statement statement = connection.createStatement();
                try {
                    JSONObject attemptMongoData = new JSONObject();
                    String insertQuery = "";
                    ResultSet resultSet;
                    int attemptNumber = 1;
                    String query = "";
                    List<Object> insertParams = new ArrayList<Object>();
                    query = getTransformationQuery(taskId);
                    System.out.println("Query for grabbing all the information about the ingestion " + query);
                    resultSet = statement.executeQuery(query);
                    while (resultSet.next()) {
                        // bdi_attrib_2006 and bdi_attrib_2007 take columns 4 and 3, the reverse of
                        // the ingestion order. bdi_attrib_2013 gets column 5, bdi_attrib_580
                        // column 8, and bdi_attrib_2017 column 7, the value also sent as
                        // logFilePath. bdi_attrib_2015 still gets bdi_attrib_573 (column 13).
                        insertQuery = "INSERT INTO bdi_tbl_142 (bdi_attrib_2003, bdi_attrib_2004, bdi_attrib_2005, "
                                + "bdi_attrib_2006, bdi_attrib_2007, "
                                + "bdi_attrib_2008, bdi_attrib_2009, bdi_attrib_2010, bdi_attrib_2011, bdi_attrib_2012, "
                                + "bdi_attrib_2013, bdi_attrib_2014, bdi_attrib_580, bdi_attrib_2015, bdi_attrib_2016, "
                                + "bdi_attrib_2017) values (?,?,?,?,?,?,?,?,?,?,?, 0,?,?,?,?)";
                        // The first value is taskId, as alreadyInserted looks it up, and all 15 "?"
                        // are bound, including the two the ingestion insert fixes as null. Indices
                        // follow the SELECT in getTransformationQuery.
                        insertParams = Arrays.<Object>asList(
                                taskId,
                                resultSet.getString(1),
                                String.valueOf(resultSet.getString(2)),
                                resultSet.getString(4),
                                String.valueOf(resultSet.getString(3)),
                                String.valueOf(resultSet.getString(6)),
                                String.valueOf(resultSet.getString(9)),
                                String.valueOf(resultSet.getString(10)),
                                String.valueOf(resultSet.getString(11)),
                                resultSet.getString(12),
                                String.valueOf(resultSet.getString(5)),
                                resultSet.getString(8),
                                resultSet.getInt(13),
                                String.valueOf(resultSet.getString(14)),
                                String.valueOf(resultSet.getString(7)));

                        // Each row triggers two more queries: getServiceId supplies the id that
                        // findStepId tests, and findFeferanceId returns bdi_attrib_564, the same
                        // value as column 3 here. For example, service 9999 with reference 42
                        // gives "DT_STEP_ID42", and a service outside findStepId's list gives
                        // "DT42".
                        if (findStepId(getServiceId(taskId))) {
                            requestId = "DT_STEP_ID" + findFeferanceId(taskId);
                        } else
                            requestId = "DT" + findFeferanceId(taskId);

                        // Column 13 is bdi_attrib_573, the value inserted into bdi_attrib_2015, so
                        // the duplicate check looks up exactly what the insert stores.
                        attemptNumber = resultSet.getInt(13);
                        attemptMongoData.put("attemptNumber", resultSet.getInt(13));
                        // Column 12 is bdi_attrib_569 and is read as in the ingestion path: 0 or
                        // 100 is Success, anything else is Fail.
                        attemptMongoData.put("status",
                                (resultSet.getInt(12) == 0 || resultSet.getInt(12) == 100) ? "Success" : "Fail");
                        // Columns 9 to 11 are bdi_attrib_565, 567 and 568, the fields the
                        // ingestion path reads as columns 6 to 8.
                        attemptMongoData.put("scheduledStartDate", resultSet.getString(9));
                        attemptMongoData.put("errorDetails", resultSet.getObject(14));
                        attemptMongoData.put("acutalStartDate", resultSet.getString(10));
                        attemptMongoData.put("actualEndDate", resultSet.getString(11));
                        attemptMongoData.put("logFilePath", resultSet.getString(7));
                    }
                    if (alreadyInserted(taskId, attemptNumber, logger)) {
                        System.out.println("Information with the taskid: " + taskId + " and attempt numbers: "
                                + attemptNumber + " is already present in the database ");
                        logger.info("Information with the taskid: " + taskId + " and attempt numbers: "
                                + attemptNumber + " is already present in the database ");
                    } else {
                        System.out.println("Running the following insertquery: " + insertQuery);
                        logger.info("Running the following insertquery: " + insertQuery);
                        updateDataMySql(logger, insertQuery, insertParams);
                        System.out.println("Updating Mongo db with the following data" + attemptMongoData);
                        updateMongoStatus(logger, requestId, taskId, attemptMongoData.get("status").toString());
                        updateMongoAttempt(logger, attemptMongoData, requestId, taskId);
                    }
                } catch (Throwable throwable) {
                    if (statement != null) {
                        try {
                            statement.close();
                        } catch (Throwable throwable2) {
                            throwable.addSuppressed(throwable2);
                        }
                    }

                    throw throwable;
                }

                if (statement != null) {
                    statement.close();
                }
            } catch (Throwable throwable) {
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (Throwable throwable3) {
                        throwable.addSuppressed(throwable3);
                    }
                }

                throw throwable;
            }

            if (connection != null) {
                connection.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getLocalizedMessage());
            System.out.println(
                    "Could update the attempt details in the attempt details table");
            logger.info("Could update the attempt details in the attempt details table");
        }
    }

    /**
     * Sets the execution status and task status of the matching task in mongo.
     *
     * @param requestId the request id of the task
     * @param taskId    the task id of the service
     * @param status    the status of the task
     */
    public static void updateMongoStatus(Logger logger, String requestId, int taskId, String status) throws Exception {
        System.out.println("Updating the execution status in mongo database");
        logger.info("Updating the execution status in mongo database");
        String collection = "AttemptLevelMongoMapping";

        // Uses the same requestId and $elemMatch criteria as updateMongoAttempt, so only the task
        // element with this taskId is changed.
        JSONObject criteria = new JSONObject();
        criteria.put("requestId", requestId);

        JSONObject data = new JSONObject();
        data.put("taskId", taskId);
        JSONObject elemMatch = new JSONObject();
        elemMatch.put("$elemMatch", data);
        criteria.put("task", elemMatch);

        // executionStatus and taskStatus receive the same text. A null status, which
        // updateTaskStatus passes for an unmapped id, is put into the update as a null value.
        JSONObject updateJson = new JSONObject();
        updateJson.put("task.$.executionStatus", status);
        updateJson.put("task.$.taskStatus", status);

        JSONObject pushData = new JSONObject();
        pushData.put("$set", updateJson);

        String outputPayload = MongoUtils.updateMongo(pushData, criteria, collection);
        checkSuccess(outputPayload);
    }

    /**
     * Finds the task's type from its service id, gets the reference id from the table for that
     * type, maps statusId to a label, and sets the label on the task's Mongo entry. Errors from
     * getServiceId, getTaskType, the connection or the reference query reach the caller. Errors in
     * the switch or the Mongo update are caught and logged below.
     */
    public static void updateTaskStatus(int taskId, Integer statusId) throws Exception {
        // The signature takes no logger, so the method creates its own named one.
        Logger logger = LoggerFactory.getLogger("service status update");
        Integer serviceId = getServiceId(taskId);

        String status;
        String findRequestIdSQL = "";
        String requestId = "";
        String taskType = getTaskType(serviceId,taskId);
        // Records which branch built the SQL, so the result loop below can choose the matching
        // prefix. It stays 0 for an unknown type.
        int set = 0;
        if (taskType.equalsIgnoreCase("Metasync")) {
            // Metasync reads bdi_tbl_1020.bdi_attrib_223 and Ingestion reads
            // bdi_tbl_1071.bdi_attrib_1099. These are the columns that give column 10 in the
            // queries of updateIngestionDetails, so both paths build the same request id.
            findRequestIdSQL = "select bdi_attrib_223 from bdi_tbl_1020 a join bdi_tbl_34 b on a.bdi_attrib_223 = b.bdi_Attrib_564 where b.bdi_attrib_560=" + taskId;
            set = 1;
        } else if (taskType.equalsIgnoreCase("Ingestion")) {
            findRequestIdSQL = "select bdi_attrib_1099 from bdi_tbl_1071 a join bdi_tbl_34 b on a.bdi_attrib_1100 = b.bdi_Attrib_564 where b.bdi_attrib_560=" + taskId;
            set = 2;
        } else if (taskType.equalsIgnoreCase("Transformation")) {
            // Transformation reads bdi_attrib_564 directly, the same column findFeferanceId
            // returns for updateTransformationDetails.
            findRequestIdSQL = "select bdi_attrib_564 from bdi_tbl_34 where bdi_attrib_560=" + taskId;
            set = 3;
        } else {
            logger.info("Unknown taskType");
            System.out.println("Unknown taskType");
        }


        DBConnectionFactory dbConnectionFactory = DBConnectionFactory.getInstance();
        try (Connection connection = dbConnectionFactory.getDBConnection()) {
            try (Statement statement = connection.createStatement()) {
                ResultSet resultSet;
                resultSet = statement.executeQuery(findRequestIdSQL);
                // Each row overwrites requestId, so the last row read decides it. The value is
                // read with getInt here, while the attempt paths read it as text.
                while (resultSet.next()) {
                    if (set == 1)
                        requestId = "Meta_Sync" + resultSet.getInt(1);
                    else if (set == 2)
                        requestId = "DX" + resultSet.getInt(1);
                    else if (set == 3) {
                        // findStepId gives the DT_STEP_ID prefix for the service ids in its list,
                        // such as 5340, and DT for any other id.
                        if (findStepId(serviceId))
                            requestId = "DT_STEP_ID" + resultSet.getInt(1);
                        else
                            requestId = "DT" + resultSet.getInt(1);
                    }
                }
                try {
                    // Unboxing a null statusId throws here, and the catch below handles it. An id
                    // with no case, such as 0, gives a null label that is still sent to Mongo.
                    switch (statusId) {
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

                    logger.info("------------statusId" + statusId);
                    // Status 4 ("Being Executed") also copies the task's bdi_attrib_567 into
                    // actualStartDate. Every other id, including unmapped ones, sets only the two
                    // status fields.
                    if (statusId == 4) {
                        logger.info("------------status4");
                        updateMongoActualStartDate(logger, requestId, taskId, status);
                    } else {
                        logger.info("------------other status");
                        updateMongoStatus(logger, requestId, taskId, status);

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    logger.error(e.getLocalizedMessage());
                    System.out.println(
                            "Could update the attempt details in the attempt details table");
                    logger.info("Could update the attempt details in the attempt details table");
                }
            }
        }
    }

    /**
     * Classifies a service id by fixed lists: ids in DX are Ingestion, ids in DT are
     * Transformation, and 1100 is Metasync. For 8100 the type comes from the task's bdi_attrib_562
     * JSON, where bdi_attrib_401 of 1 means Transformation and 2 means Ingestion. Any other id
     * returns "unknown taskType", which matches no branch in updateTaskStatus.
     */
    private static String getTaskType(Integer serviceId, Integer taskId) throws Exception {
        List<Integer> DX = new ArrayList<Integer>(Arrays.asList(9100, 9300, 5050, 5110, 5100, 5101, 5190, 5195, 5901, 5053, 5054, 5150, 6001, 6001, 6500, 5259, 5261, 9151));
        List<Integer> DT = new ArrayList<Integer>(Arrays.asList(5340, 1000, 9999, 9999, 9996, 9150));
        String json = "";
        if (DX.contains(serviceId)) {
            return "Ingestion";
        } else if (DT.contains(serviceId)) {
            return "Transformation";
        } else if (serviceId == 1100) {
            return "Metasync";
        } else if (serviceId == 8100) {
            DBConnectionFactory dbConnectionFactory = DBConnectionFactory.getInstance();
            try (Connection connection = dbConnectionFactory.getDBConnection()) {
                try (Statement statement = connection.createStatement()) {
                    // Only the last row's text is kept. getInt throws if bdi_attrib_401 is missing
                    // or not a number, and the catch below turns that into a plain Exception.
                    ResultSet resultSet = statement.executeQuery("select bdi_attrib_562 from bdi_tbl_34 where bdi_attrib_560=" + taskId + ";");

                    while (resultSet.next()) {
                        json = resultSet.getString(1);
                    }
                    // Written fully qualified because the imported JSONObject is json-simple's;
                    // this is org.json's, whose getInt reads the number directly.
                    org.json.JSONObject obj = new org.json.JSONObject(json);
                    int status = obj.getInt("bdi_attrib_401");
                    switch (status) {
                        case 1:
                            return "Transformation";
                        case 2:
                            return "Ingestion";
                        default:
                            return "unknown taskType";
                    }

                }
            } catch (Exception e) {
                // The new Exception carries only the original message, not its cause or stack
                // trace; the other lookup helpers do the same.
                throw new Exception(e.getMessage());
            }
        } else {
            return "unknown taskType";
        }
    }

    /**
     * Returns bdi_attrib_511 of the task row, or 0 when no row matches; a SQL NULL also reads as
     * 0. An id of 0 falls through every branch of getTaskType to "unknown taskType".
     */
    private static int getServiceId(Integer taskId) throws Exception {
        DBConnectionFactory dbConnectionFactory = DBConnectionFactory.getInstance();
        int serviceId = 0;
        try (Connection connection = dbConnectionFactory.getDBConnection()) {
            try (Statement statement = connection.createStatement()) {
                ResultSet resultSet = statement.executeQuery("select bdi_attrib_511 from bdi_tbl_34 where bdi_attrib_560=" + taskId);

                while (resultSet.next()) {
                    serviceId = resultSet.getInt(1);
                }
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
        return serviceId;
    }

    /**
     * Applies the same criteria and $set as updateMongoStatus, plus task.$.actualStartDate. The
     * start date is fetched before the update is built, so a failed lookup throws before anything
     * is sent.
     */
    public static void updateMongoActualStartDate(Logger logger,
                                                  String requestId, int taskId, String status) throws Exception {
        System.out.println("Updating the execution status in mongo database and actual status");
        logger.info("Updating the execution status in mongo database and actual status");
        String collection = "AttemptLevelMongoMapping";

        String actualStartDate = findActualStartName(taskId);
        JSONObject criteria = new JSONObject();
        criteria.put("requestId", requestId);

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

        String outputPayload = MongoUtils.updateMongo(pushData, criteria, collection);
        checkSuccess(outputPayload);
    }

    /**
     * Returns bdi_attrib_567 of the task row as text, from the last row if several match. It
     * returns null if the column is SQL NULL and the initial value if no row matches. Errors are
     * rethrown with the message only.
     */
    public static String findActualStartName(int taskId) throws Exception {
        DBConnectionFactory dbConnectionFactory = DBConnectionFactory.getInstance();
        String time = "";
        try (Connection connection = dbConnectionFactory.getDBConnection()) {
            try (Statement statement = connection.createStatement()) {
                ResultSet resultSet = statement.executeQuery("select bdi_attrib_567 from bdi_tbl_34 where bdi_attrib_560=" + taskId);

                while (resultSet.next()) {
                    time = resultSet.getString(1);
                }
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
        System.out.println(time);
        return time;
    }
    /**
     * Tests membership in a fixed id list without touching the database. 9998 is in this list but
     * not in getTaskType's DT list, while 1000 and 9150 are only in DT.
     */
    public static boolean findStepId(int serviceId) throws Exception {
        List<Integer> DT = new ArrayList<Integer>(Arrays.asList(9999, 9998, 9996, 5340));
        return DT.contains(serviceId);
    }
    /**
     * Returns bdi_attrib_564 of the task row as text, from the last row if several match. It opens
     * a separate connection on each call, and updateTransformationDetails calls it once per result
     * row.
     */
    public static String findFeferanceId(int taskId) throws Exception {
        DBConnectionFactory dbConnectionFactory = DBConnectionFactory.getInstance();
        String id = "";
        try (Connection connection = dbConnectionFactory.getDBConnection()) {
            try (Statement statement = connection.createStatement()) {
                ResultSet resultSet = statement.executeQuery("select bdi_attrib_564 from bdi_tbl_34 where bdi_attrib_560=" + taskId);

                while (resultSet.next()) {
                    id = resultSet.getString(1);
                }
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
        System.out.println("ID----------"+id);
        return id;
    }
}

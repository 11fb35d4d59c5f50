package com.garreno.internal;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class MongoUtils {

	/**
	 * This Method calls the api and adds the data to mongodb
	 * 
	 * @param insertData
	 *            The data to be inserted to the mongo
	 * @param collection
	 *            The name of the collection into which the documents are to be
	 *            inserted
	 * @throws Exception
	 *             If any error occurs while inserting the data
	 */
	public static String addMongo(JSONArray insertData, String collection) throws Exception {

		String outputPayload = null;

		// Get the authentication needed for mongo api
		Properties authentication = getMongoCredentials();

		// Get the authentication in the format needed by mongoapi
		JSONObject authenticationJson = makeAuthenticationJson(authentication, collection);

		// The overall input payload to be sent to api
		JSONObject inputData = new JSONObject();
		// The write endpoint receives the credentials and the documents in one body; callers
		// should pass the result to checkSuccess to detect an API error.
		inputData.put("authentication", authenticationJson);
		inputData.put("data", insertData);

		// Call the api and get the output
		outputPayload = callMongoApi(inputData, "POST", authentication.getProperty("url") + "/write");

		return outputPayload;
	}

	/**
	 * This method is called to update the data in mongodb
	 * 
	 * @param updateData
	 *            The update to be applied to the matching documents
	 * @param criteria
	 *            The criteria selecting the documents to be updated
	 * @param collection
	 *            The name of the collection in which the documents are to be
	 *            updated
	 * @throws Exception
	 *             If any error occurs while updating the data
	 */
	public static String updateMongo(JSONObject updateData, JSONObject criteria, String collection) throws Exception {

		String outputPayload = null;
		// Get the required authentication to connect to mongo from config file
		Properties authentication = getMongoCredentials();

		// Get the required format for authentication in JSON
		JSONObject authenticationJson = makeAuthenticationJson(authentication, collection);

		// The full input payload to be sent to mongo api
		JSONObject inputData = new JSONObject();
		inputData.put("authentication", authenticationJson);
		inputData.put("criteria", criteria);
		inputData.put("update", updateData);

		// Print the payload without the credentials
		JSONObject loggedData = new JSONObject();
		loggedData.put("criteria", criteria);
		loggedData.put("update", updateData);
		System.out.println("Sending the input payload to update" + loggedData.toString());
		// Call the api and get the output
		outputPayload = callMongoApi(inputData, "PUT", authentication.getProperty("url") + "/update");

		return outputPayload;
	}

	/**
	 * Search the mongodb for the given query
	 * 
	 * @param queryData
	 *            The query for which the data is to be fetched
	 * @param fields
	 *            The fields to be returned
	 * @param collection
	 *            The collection in which the query has to be searched
	 * @throws Exception
	 *             If any error occurs while querying the mongo or while
	 *             accessing the mongo api
	 */
	public static String searchMongo(JSONObject queryData, String fields, String collection) throws Exception {
		// Get the required authentication for mongo api
		Properties authentication = getMongoCredentials();

		// Format the authentication in the required json format
		JSONObject authenticationJson = makeAuthenticationJson(authentication, collection);

		// The input json payload to be send to mongo api
		JSONObject inputData = new JSONObject();
		inputData.put("authentication", authenticationJson);
		inputData.put("query", queryData);
		// Fields is passed as a plain string, not a JSON array, so the API receives it in whatever
		// form the caller formats it.
		inputData.put("fields", fields);

		// To hold the data given by API
		String outputPayload;

		// Make call to the api
		outputPayload = callMongoApi(inputData, "POST", authentication.getProperty("url") + "/search");

		return outputPayload;
	}

	/**
	 * This method is used to call the mongo api
	 * 
	 * @param inputPayload
	 *            The input payload to be sent in the request to the mongo api
	 * @param method
	 *            The request method (POST / PUT)
	 * @param endpoint
	 *            The endpoint of the api to be hit
	 * @throws Exception
	 *             If any error occurs while sending the request to mongo api
	 */
	public static String callMongoApi(JSONObject inputPayload, String method, String endpoint) throws Exception {

		// Get the connection to mongo api
		HttpURLConnection connection = getApiConnection(endpoint, method);

		// Write the payload to the connection
		OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
		// The writer uses the platform default charset, so non-ASCII payload text depends on the
		// host setting.
		writer.write(inputPayload.toString());
		// The body must be written and closed before getInputStream, which sends the request; a
		// non-2xx reply makes getInputStream throw instead of returning the error body.
		writer.close();

		// Acquire an input stream to read the contents from the API
		InputStream input = new BufferedInputStream(connection.getInputStream());

		// Read the response from the api and store it in a String
		String outputPayload = MongoUtils.getApiResponse(input);

		return outputPayload;
	}

	/**
	 * Opens a connection to the given URL for sending a JSON request
	 * 
	 * @param connectionUrl
	 *            The API endpoint to which the request has to be sent
	 * @param method
	 *            The request method to be used
	 * @return An instance of HttpURLConnection used to make the request
	 * @throws Exception
	 *             If any error occurs while connecting to the API
	 */
	public static HttpURLConnection getApiConnection(String connectionUrl, String method) throws Exception {
		// The URL to which the connection is to be built
		URL url = new URL(connectionUrl);

		// Build the connection
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();

		// Set the HTTP request type
		connection.setRequestMethod(method);

		// Set the content type of the request
		connection.setRequestProperty("Content-Type", "application/json");

		// Set doOutput true to write the request payload
		connection.setDoOutput(true);

		// Connect and read timeouts are left at their defaults, so a call can wait indefinitely on
		// an unresponsive API.
		return connection;
	}

	/**
	 * Reads the contents returned by the API as a response
	 * 
	 * @param input
	 *            The InputStream to read content from the connection made to the
	 *            API
	 * @return The input stream converted to string
	 * @throws Exception
	 *             If any error occurs while reading the stream
	 */
	public static String getApiResponse(InputStream input) throws Exception {
		// The output of the API
		String outputPayload;

		// Read the output from the api
		InputStreamReader isr = new InputStreamReader(input);
		int numCharsRead;
		// The buffer holds up to 1024 characters per read; a 2500-character reply takes three
		// reads of 1024, 1024 and 452.
		char[] charArray = new char[1024];
		StringBuffer sb = new StringBuffer();

		// read returns -1 at end of stream; the loop also stops on 0, which a blocking reader only
		// gives for an empty buffer.
		while ((numCharsRead = isr.read(charArray)) > 0) {
			sb.append(charArray, 0, numCharsRead);
		}
		// Put the response in a string
		outputPayload = sb.toString();
		// Closing the reader also closes the wrapped connection stream.
		isr.close();

		return outputPayload;
	}

	/**
	 * This method checks if the given output from an API has status 200
	 * 
	 * @param outPayload
	 *            The output payload in string format
	 * @throws Exception
	 *             If the api has returned error
	 */
	public static void checkSuccess(String outPayload) throws Exception {
		// The whole response, including any returned documents, goes to standard output before
		// parsing.
		System.out.println("The payload send by the api is " + outPayload);
		// Parse the output payload
		JSONParser jsonParser = new JSONParser();
		// The response must be a JSON object with a numeric status field; a missing field throws
		// NullPointerException rather than the API error below.
		JSONObject jsonObject = (JSONObject) jsonParser.parse(outPayload);

		// Check the status returned by the API to check success
		if (Integer.parseInt(jsonObject.get("status").toString()) != 200)
			throw new Exception("Error occurred while calling the mongo api");
	}

	/**
	 * This method is used to get the credentials needed for authentication to
	 * mongo.
	 * 
	 * @return The mongo credentials needed for authentication to mongo api
	 * @throws Exception
	 *             If any error occurs while reading the config file
	 */
	public static Properties getMongoCredentials() throws Exception {
		// Read the mongo connection settings and credentials from the config
		// file
		InputStream input = new FileInputStream(System.getProperty("user.dir") + "/config/mongodb.properties");
		Properties credentials = new Properties();
		credentials.load(input);
		input.close();

		return credentials;
	}

	/**
	 * This method is used to create a JSON authentication object needed by the
	 * API
	 * 
	 * @param authentication
	 *            The credentials as a property object
	 * @param collection
	 *            The collection name to be used
	 * @return The JSON authentication object
	 */
	public static JSONObject makeAuthenticationJson(Properties authentication, String collection) {
		JSONObject authenticationJSON = new JSONObject();
		// Missing properties come back null and are sent as null values in the request body.
		authenticationJSON.put("username", authentication.getProperty("username"));
	    authenticationJSON.put("password", authentication.getProperty("password"));
		authenticationJSON.put("host", authentication.getProperty("host"));
		authenticationJSON.put("port", authentication.getProperty("port"));
		authenticationJSON.put("database", authentication.getProperty("database"));
		authenticationJSON.put("collection", collection);
		return authenticationJSON;
	}

}

package com.garreno.internal;

import static com.garreno.internal.ConstantProperties.*;

import com.garreno.internal.model.AuthTokenResponse;
import com.garreno.internal.model.AuthorizationResponse;
import com.garreno.internal.model.OdppJanusResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

/**
 * The Class MongoApi.
 */
public class MongoApi {

	/** The logger. */
	static Logger logger = Logger.getLogger(MongoApi.class.getName());

	/** The unique attribute. */
	String uniqueAttribute = null;

	/** The Constant DB_PROPERTIES_FILE_NAME. */
	public static final String DB_PROPERTIES_FILE_NAME = "odppsvc.properties";

	/**
	 * Gets the mongo api response.
	 *
	 * @param mongoJson the mongo json
	 * @return the mongo api response
	 */
	@SuppressWarnings("deprecation")
	private OdppJanusResponse getMongoApiResponse(JSONObject mongoJson) {
		// Checked exceptions from loading the properties and from the HTTP calls end here as a 500
		// status with the exception text; runtime exceptions still reach the caller.
		OdppJanusResponse response = new OdppJanusResponse();
		try {
			// The properties file is read from the classpath on every call. A missing resource
			// gives a null stream, and the load then throws NullPointerException, which none of
			// the catch blocks below handle.
			InputStream input = getClass().getClassLoader().getResourceAsStream(DB_PROPERTIES_FILE_NAME);
			Properties prop = new Properties();
			prop.load(input);
			input.close();
			logger.info("Request Received:  :: " + mongoJson);
			// uniqueAttribute is an instance field, but each static helper below builds a new
			// MongoApi, so calls made through them never share it.
			uniqueAttribute = prop.getProperty("CLIENT_ID");
			logger.info("clientid : " + uniqueAttribute);
			// ODP_ENV comes from ConstantProperties. A value other than "client" or "master", in
			// any letter case, runs neither flow, and the response comes back with no status or
			// message set here.
			if ("client".equalsIgnoreCase(ODP_ENV)) {
				// The client flow makes three requests in order: authorization code, access token,
				// then the query. The first failure ends it with its error already on the
				// response.
				clientApiFlow(response, uniqueAttribute, mongoJson);
				logger.info("Response Received: " + response);
			} else if ("master".equalsIgnoreCase(ODP_ENV)) {
				// The master flow sends the query straight to MASTER_URL with no authorization
				// steps.
				masterApiFlow(response, uniqueAttribute, mongoJson);
				logger.info("Response Received: " + response);
			}
		} catch (NoSuchAlgorithmException | KeyStoreException noSuchAlgorithmException) {
			logger.severe("KeyStoreException: " + noSuchAlgorithmException);
			response.setStatusCode(500);
			response.setErrorMessage(noSuchAlgorithmException.toString());
		} catch (KeyManagementException keyManagementException) {
			logger.severe("KeyManagementException: " + keyManagementException);
			response.setStatusCode(500);
			response.setErrorMessage(keyManagementException.toString());
		} catch (URISyntaxException uriSyntaxException) {
			logger.severe("URISyntaxException: " + uriSyntaxException);
			response.setStatusCode(500);
			response.setErrorMessage(uriSyntaxException.toString());
		} catch (FileNotFoundException fileNotFoundException) {
			logger.severe("FileNotFoundException: " + fileNotFoundException);
			response.setStatusCode(500);
			response.setErrorMessage(fileNotFoundException.toString());
		} catch (IOException ioException) {
			logger.severe("IOException: " + ioException);
			response.setStatusCode(500);
			response.setErrorMessage(ioException.toString());
		}
		// The same response object is always returned, never null; callers read success or failure
		// from its status code.
		return response;
	}

	/**
	 * Master api flow.
	 *
	 * @param finalResponse   the final response
	 * @param uniqueAttribute the unique attribute
	 * @param mongoJson       the mongo json
	 * @throws IOException              Signals that an I/O exception has occurred.
	 * @throws NoSuchAlgorithmException the no such algorithm exception
	 * @throws KeyStoreException        the key store exception
	 * @throws KeyManagementException   the key management exception
	 */
	private void masterApiFlow(OdppJanusResponse finalResponse, String uniqueAttribute, JSONObject mongoJson)
			throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
		String result = "";
		HttpPost post = new HttpPost(MASTER_URL);
		JSONObject json = new JSONObject();
		// The Mongo request is sent nested under the "odppMongo" key, for example
		// {"odppMongo":{"collection":...,"operation":0,...}}.
		json.put("odppMongo", mongoJson);
		// A StringEntity built from a plain string encodes with ISO-8859-1, so characters outside
		// that set reach the server as question marks.
		post.setEntity(new StringEntity(json.toString()));
		// An explicit Content-Type header on the request is kept, and HttpClient does not add the
		// entity's text/plain type on top of it.
		post.addHeader("Content-Type", "application/json");
		// Each request builds its own client and closes it, with its connections, after the
		// response is handled; nothing is pooled between calls.
		try (CloseableHttpClient client = getClient()) {
			HttpResponse response = client.execute(post);
			// Only status 200 counts as success; any other status, including other 2xx codes,
			// becomes a 500 on the response.
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity());
				try {
					ObjectMapper mapper = new ObjectMapper();
					// Reading into Object gives generic maps, lists or scalars, so any valid JSON
					// body is accepted as data.
					Object resp = mapper.readValue(result,Object.class);
					finalResponse.setStatusCode(200);
					finalResponse.setMessage("Query executed successfully");
					finalResponse.setData(resp);
					return;
				} catch (JsonProcessingException jsonProcessingException) {
					logger.severe("Improper janus response::json processing exception: " + jsonProcessingException);
					finalResponse.setStatusCode(500);
					finalResponse.setErrorMessage(jsonProcessingException.toString());
					return;
				}
			} else {
				// The body is not read here, so the stored error holds only the status line and
				// headers.
				logger.severe("Improper janus response: " + response);
				finalResponse.setStatusCode(500);
				finalResponse.setErrorMessage(response.toString());
				return;
			}
		}
	}

	/**
	 * Client api flow.
	 *
	 * @param response        the response
	 * @param uniqueAttribute the unique attribute
	 * @param mongoJson       the mongo json
	 * @throws URISyntaxException       the URI syntax exception
	 * @throws IOException              Signals that an I/O exception has occurred.
	 * @throws NoSuchAlgorithmException the no such algorithm exception
	 * @throws KeyStoreException        the key store exception
	 * @throws KeyManagementException   the key management exception
	 */
	private void clientApiFlow(OdppJanusResponse response, String uniqueAttribute, JSONObject mongoJson)
			throws URISyntaxException, IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
		// Each step returns null after writing its own error, so an early return leaves that error
		// as the result.
		String code = getAuthorizationCode(response);
		if (code == null)
			return;
		String accessToken = getAccessToken(response, code);
		if (accessToken == null)
			return;
		String queryResponse = getAuthRouteJanus(response, accessToken, uniqueAttribute, mongoJson);
		// On success getAuthRouteJanus has already filled in the status, message and data; its
		// return value is only a marker.
		if (queryResponse == null)
			return;
	}

	/**
	 * Gets the auth route janus.
	 *
	 * @param finalResponse   the final response
	 * @param accessToken     the access token
	 * @param uniqueAttribute the unique attribute
	 * @param mongoJson       the mongo json
	 * @return the auth route janus
	 * @throws IOException              Signals that an I/O exception has occurred.
	 * @throws NoSuchAlgorithmException the no such algorithm exception
	 * @throws KeyStoreException        the key store exception
	 * @throws KeyManagementException   the key management exception
	 */
	private String getAuthRouteJanus(OdppJanusResponse finalResponse, String accessToken, String uniqueAttribute,
			JSONObject mongoJson) throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
		String result = "";
		HttpPost post = new HttpPost(CLIENT_URL);
		JSONObject json = new JSONObject();
		json.put("odppMongo", mongoJson);
		post.setEntity(new StringEntity(json.toString()));
		post.addHeader("Content-Type", "application/json");
		// The token is non-null here because clientApiFlow stops on a null token.
		post.addHeader("Authorization", "Bearer " + accessToken);
		try (CloseableHttpClient client = getClient()) {
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity());
				try {
					ObjectMapper mapper = new ObjectMapper();
					Object resp = mapper.readValue(result,Object.class);
					finalResponse.setStatusCode(200);
					finalResponse.setMessage("Query executed successfully");
					finalResponse.setData(resp);
					return "success";
				} catch (JsonProcessingException jsonProcessingException) {
					logger.severe("Improper janus response::json processing exception: " + jsonProcessingException);
					finalResponse.setStatusCode(500);
					finalResponse.setErrorMessage(jsonProcessingException.toString());
					return null;
				}
			} else {
				logger.severe("Improper janus response: " + response);
				finalResponse.setStatusCode(500);
				finalResponse.setErrorMessage(response.toString());
				return null;
			}
		}
	}

	/**
	 * Gets the access token.
	 *
	 * @param finalResponse the final response
	 * @param code          the code
	 * @return the access token
	 * @throws IOException              Signals that an I/O exception has occurred.
	 * @throws NoSuchAlgorithmException the no such algorithm exception
	 * @throws KeyStoreException        the key store exception
	 * @throws KeyManagementException   the key management exception
	 */
	private String getAccessToken(OdppJanusResponse finalResponse, String code)
			throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
		String result = "";
		HttpPost post = new HttpPost(TOKEN_URL);
		StringBuilder json = new StringBuilder();
		json.append("{");
		// The values are inserted without JSON escaping, so none of them may contain a quote or a
		// backslash.
		json.append("\"grant_type\":\"").append(TOKEN_GRANT_TYPE).append("\",");
		json.append("\"client_id\":\"").append(TOKEN_CLIENT_ID).append("\",");
		json.append("\"client_secret\":\"").append(TOKEN_CLIENT_SECRET).append("\",");
		json.append("\"code\":\"").append(code).append("\",");
		json.append("\"redirect_uri\":\"").append(TOKEN_REDIRECT_URI).append("\"");
		json.append("}");
		post.setEntity(new StringEntity(json.toString()));
		post.addHeader("Content-Type", "application/json");
		try (CloseableHttpClient client = getClient()) {
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity());
				try {
					ObjectMapper mapper = new ObjectMapper();
					AuthTokenResponse tokenResponse = mapper.readValue(result, AuthTokenResponse.class);
					// A null token from a parsed body ends the client flow with no error written
					// to the response.
					return tokenResponse.getAccess_token();
				} catch (JsonProcessingException jsonProcessingException) {
					logger.severe("Improper tokenResponse::json processing exception: " + jsonProcessingException);
					finalResponse.setStatusCode(500);
					finalResponse.setErrorMessage(jsonProcessingException.toString());
					return null;
				}
			} else {
				logger.severe("Improper tokenResponse: " + response);
				finalResponse.setStatusCode(500);
				finalResponse.setErrorMessage(response.toString());
				return null;
			}
		}
	}

	/**
	 * Gets the authorization code.
	 *
	 * @param finalResponse the final response
	 * @return the authorization code
	 * @throws IOException              Signals that an I/O exception has occurred.
	 * @throws NoSuchAlgorithmException the no such algorithm exception
	 * @throws KeyStoreException        the key store exception
	 * @throws KeyManagementException   the key management exception
	 */
	private String getAuthorizationCode(OdppJanusResponse finalResponse)
			throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
		String result = "";
		HttpPost post = new HttpPost(AUTH_URL);
		StringBuilder json = new StringBuilder();
		json.append("{");
		json.append("\"client_id\":\"").append(AUTH_CLIENT_ID).append("\",");
		json.append("\"response_type\":\"").append(AUTH_RESPONSE_TYPE).append("\",");
		json.append("\"provision_key\":\"").append(AUTH_PROVISION_KEY).append("\",");
		json.append("\"authenticated_userid\":\"").append(AUTH_USER_ID).append("\"");
		json.append("}");
		post.setEntity(new StringEntity(json.toString()));
		post.addHeader("Content-Type", "application/json");
		try (CloseableHttpClient client = getClient()) {
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity());
				try {
					ObjectMapper mapper = new ObjectMapper();
					AuthorizationResponse authResponse = mapper.readValue(result, AuthorizationResponse.class);
					// A response without a redirect URI gives a null code, and the client flow
					// then stops with no error on the response.
					return getAuthCode(authResponse.getRedirect_uri());
				} catch (JsonProcessingException jsonProcessingException) {
					logger.severe("Improper authResponse::json processing exception: " + jsonProcessingException);
					finalResponse.setStatusCode(500);
					finalResponse.setErrorMessage(jsonProcessingException.toString());
					return null;
				}
			} else {
				logger.severe("Improper authResponse: " + response);
				finalResponse.setStatusCode(500);
				finalResponse.setErrorMessage(response.toString());
				return null;
			}
		}
	}

	/**
	 * Gets the auth code.
	 *
	 * @param redirect_uri the redirect uri
	 * @return the auth code
	 */
	private String getAuthCode(String redirect_uri) {
		if (redirect_uri != null) {
			// split takes a regular expression, and index 1 is the text between the first and
			// second "code=". For "cb?code=abc&state=x" this returns "abc&state=x". A URI with no
			// "code=", or one ending right after it, leaves a one-element array and throws
			// ArrayIndexOutOfBoundsException, which nothing here catches.
			return redirect_uri.split("code=")[1];
		}
		return null;
	}

	/**
	 * Gets the client.
	 *
	 * @return the client
	 * @throws NoSuchAlgorithmException the no such algorithm exception
	 * @throws KeyStoreException        the key store exception
	 * @throws KeyManagementException   the key management exception
	 */
	private CloseableHttpClient getClient()
			throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
		// useSystemProperties makes the client honour the standard JVM proxy and javax.net.ssl
		// settings.
		return HttpClientBuilder.create().useSystemProperties().build();
	}

	/**
	 * Search mongo.
	 *
	 * @param searchData the search data
	 * @param data       the data
	 * @param collection the collection
	 * @param database   the database
	 * @return the odpp janus response
	 */
	public static OdppJanusResponse searchMongo(JSONObject searchData, JSONObject data, String collection,
			String database) {
		// Search sends operation 0, with the query first in the body and the optional second
		// object after it.
		MongoApi mongoApi = new MongoApi();
		JSONArray jsonArray = new JSONArray();
		JSONObject mongoJson = new JSONObject();
		jsonArray.put(searchData);
		// With null data the body array holds only searchData.
		if (data != null)
			jsonArray.put(data);
		mongoJson.put("collection", collection);
		mongoJson.put("database", database);
		mongoJson.put("body", jsonArray);
		mongoJson.put("operation", 0);
		return mongoApi.getMongoApiResponse(mongoJson);
	}

	/**
	 * Update mongo.
	 *
	 * @param updateData the update data
	 * @param criteria   the criteria
	 * @param collection the collection
	 * @param database   the database
	 * @return the odpp janus response
	 */
	public static OdppJanusResponse updateMongo(JSONObject updateData, JSONObject criteria, String collection,
			String database) {
		MongoApi mongoApi = new MongoApi();
		JSONArray jsonArray = new JSONArray();
		JSONObject mongoJson = new JSONObject();
		// The body is a plain array, so position alone separates the criteria (first) from the
		// update (second); operation 2 marks an update.
		jsonArray.put(criteria);
		jsonArray.put(updateData);
		mongoJson.put("collection", collection);
		mongoJson.put("database", database);
		mongoJson.put("body", jsonArray);
		mongoJson.put("operation", 2);
		return mongoApi.getMongoApiResponse(mongoJson);
	}

	/**
	 * Adds the mongo.
	 *
	 * @param insertData the insert data
	 * @param collection the collection
	 * @param database   the database
	 * @return the odpp janus response
	 */
	public static OdppJanusResponse addMongo(JSONArray insertData, String collection, String database) {
		MongoApi mongoApi = new MongoApi();
		JSONObject mongoJson = new JSONObject();
		mongoJson.put("collection", collection);
		mongoJson.put("database", database);
		// The insert data is used as the body array itself, one element per document, with
		// operation 1.
		mongoJson.put("body", insertData);
		mongoJson.put("operation", 1);
		return mongoApi.getMongoApiResponse(mongoJson);
	}

	/**
	 * Delete mongo.
	 *
	 * @param criteria   the criteria
	 * @param collection the collection
	 * @param database   the database
	 * @return the odpp janus response
	 */
	public static OdppJanusResponse deleteMongo(JSONObject criteria, String collection, String database) {
		MongoApi mongoApi = new MongoApi();
		JSONArray jsonArray = new JSONArray();
		JSONObject mongoJson = new JSONObject();
		// Delete sends a one-element body with the criteria and operation 3.
		jsonArray.put(criteria);
		mongoJson.put("collection", collection);
		mongoJson.put("database", database);
		mongoJson.put("body", jsonArray);
		mongoJson.put("operation", 3);
		return mongoApi.getMongoApiResponse(mongoJson);
	}

	/**
	 * The main method.
	 *
	 * @param args the arguments
	 * @throws JsonProcessingException the json processing exception
	 */

	public static void main(String[] args) throws JsonProcessingException {
		MongoApi mongoApi = new MongoApi();
		JSONArray jsonArray = new JSONArray();
		JSONObject json1 = new JSONObject();
		JSONObject json2 = new JSONObject();
		JSONObject json3 = new JSONObject();
		json1.put("uniqueAttribute", "satest");
		json2.put("useCaseId", JSONObject.NULL);
		JSONObject mongoJson = new JSONObject();

		org.slf4j.Logger fileLogger = LoggerFactory.getLogger("CDPDatalakeBuilder");

		JsonToMapConveter.updateTaskDetails(fileLogger, "fail", 35321, "Transformation", null, 9999);
	}

}

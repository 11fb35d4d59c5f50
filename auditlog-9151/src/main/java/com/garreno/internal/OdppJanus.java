/*
 * Sends a SQL text and a service reference code as JSON to a remote HTTP service and returns that
 * service's parsed reply inside an OdppJanusResponse. getMasterClientApiResponse reads CLIENT_ID
 * from odppsvc.properties on the classpath into the uniqueAttribute field, then picks a flow from
 * a local setting. With that setting at "client", clientApiFlow chains three POSTs in a fixed
 * order: fetch an authorization code, exchange it for an access token, then send the query with
 * that token as a bearer header. Each step writes its status or error into the one shared response
 * object and returns null on failure, which ends the chain. Checked exceptions from setup or
 * transport reach the entry method's catch blocks, which report status 500.
 */
package com.garreno.internal;

import com.garreno.internal.model.AuthTokenResponse;
import com.garreno.internal.model.AuthorizationResponse;
import com.garreno.internal.model.OdppJanusResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.io.JsonStringEncoder;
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

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.ssl.SSLContextBuilder;

import org.apache.http.util.EntityUtils;

public class OdppJanus {
	static Logger logger = Logger.getLogger(OdppJanus.class.getName());
	/**
	 * Overwritten on every call of getMasterClientApiResponse and also passed on as a parameter,
	 * so calls that share one instance share this value too.
	 */
	String uniqueAttribute = null;
	public static final String DB_PROPERTIES_FILE_NAME = "odppsvc.properties";	
	
	/**
	 * Always returns a non-null response; its status, message and data come from whichever flow
	 * step or catch block last wrote to it.
	 */
	public OdppJanusResponse getMasterClientApiResponse(Integer svcrefcode, String odppsql) {
		logger.info(DB_PROPERTIES_FILE_NAME);
		OdppJanusResponse finalResponse = new OdppJanusResponse();
		try {
			// The name has no leading slash, so the class loader looks for it at the root of the
			// classpath.
			InputStream input = getClass().getClassLoader().getResourceAsStream(DB_PROPERTIES_FILE_NAME);
			Properties prop = new Properties();
            prop.load(input);
            input.close();
            logger.info("Request Received: " + " :: " + svcrefcode + " :: "  + odppsql);
			// Null when the property is absent; escapeJson passes null through, and the builders
			// then append it as the text "null" inside quotes.
			uniqueAttribute = prop.getProperty("CLIENT_ID");
			logger.info("clientid : "+uniqueAttribute);
			String ODPPENV = "client";
			logger.info("ODPPENV : " + ODPPENV);
			// The comparison ignores case, so "Client" or "CLIENT" would also pick the client
			// flow; a value matching neither branch returns the empty response unchanged.
			if("client".equalsIgnoreCase(ODPPENV)) {
				clientApiFlow(finalResponse, uniqueAttribute, svcrefcode, odppsql);
				logger.info("Response Received: " + finalResponse);
			}else if("master".equalsIgnoreCase(ODPPENV)) {
				masterApiFlow(finalResponse, uniqueAttribute, svcrefcode, odppsql);
				logger.info("Response Received: " + finalResponse);
			}
		}catch(NoSuchAlgorithmException | KeyStoreException exception) {
			logger.severe("KeyStoreException: " + exception);
			finalResponse.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			finalResponse.setErrorMessage(exception.toString());
		}catch(KeyManagementException exception) {
			logger.severe("KeyManagementException: " + exception);
			finalResponse.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			finalResponse.setErrorMessage(exception.toString());
		}catch(URISyntaxException exception) {
			logger.severe("URISyntaxException: " + exception);
			finalResponse.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			finalResponse.setErrorMessage(exception.toString());
		}catch(FileNotFoundException exception) {
			logger.severe("FileNotFoundException: " + exception);
			finalResponse.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			finalResponse.setErrorMessage(exception.toString());
		}catch(IOException exception) {
			logger.severe("IOException: " + exception);
			finalResponse.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			finalResponse.setErrorMessage(exception.toString());
		}
		return finalResponse;
	}

	
	/**
	 * Same request body as getAuthRouteJanus, but it goes to MASTER_URL with no Authorization
	 * header and nothing is returned; the outcome lives only in finalResponse.
	 */
	private void masterApiFlow(OdppJanusResponse finalResponse, String uniqueAttribute, Integer svcrefcode, String odppsql) throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
		String result = "";
		Integer dbUpdate = getDbUpdate(odppsql);
        HttpPost httpPost = new HttpPost(ConstantProperties.MASTER_URL);
        StringBuilder  json = new StringBuilder();
		json.append("{");
		// The code is written as a bare JSON number, for example 37381 gives "svcrefCode":37381; a
		// null Integer is appended as the literal null.
		json.append("\"svcrefCode\":").append(svcrefcode).append(",");
		json.append("\"uniqueAttribute\":").append("\"").append(escapeJson(uniqueAttribute)).append("\",");
		json.append("\"odppSQL\":").append("\"").append(escapeJson(odppsql)).append("\",");
		// Sent as a quoted string, "1" or "0", not as a number.
		json.append("\"dbUpdate\":").append("\"").append(dbUpdate).append("\"");
		json.append("}");
		httpPost.setEntity(new StringEntity(json.toString()));
        httpPost.addHeader("Content-Type", "application/json");
        // A new client is built for each request and closed, with its connections, once the
        // response has been handled.
        try (CloseableHttpClient httpClient = getClient()) {
	        HttpResponse httpResponse = httpClient.execute(httpPost);
	        // Only exactly 200 counts as success; any other status, including other 2xx codes,
	        // goes to the error branch.
	        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	        	result = EntityUtils.toString(httpResponse.getEntity());
			    try {
		            ObjectMapper mapper = new ObjectMapper();
		            // Reading into Object.class lets Jackson build generic maps, lists, strings
		            // and numbers, so the reply's shape is passed through without a model class.
		            Object odppJanusResponse = mapper.readValue(result, Object.class);
		            finalResponse.setStatusCode(HttpStatus.SC_OK);
		            finalResponse.setMessage("Query executed successfully");
					finalResponse.setData(odppJanusResponse);
		        }catch (JsonProcessingException exception) {
		        	logger.severe("Improper janus response::json processing exception: " + exception);
		        	finalResponse.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
					finalResponse.setErrorMessage(exception.toString());
		        }
	      }else{
	    	  logger.severe("Improper janus response: " + httpResponse);
	    	  finalResponse.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			  // The error message is the response's string form, which carries the status line
			  // rather than the body.
			  finalResponse.setErrorMessage(httpResponse.toString());
	      }
        }
       
	}


	/**
	 * Each step needs the previous step's result, so a null at any point stops the chain with the
	 * failing step's status already set in finalResponse.
	 */
	private void clientApiFlow(OdppJanusResponse finalResponse, String uniqueAttribute, Integer svcrefcode, String odppsql) throws URISyntaxException, IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
		String authorizationCode = getAuthorizationCode(finalResponse);
		if(authorizationCode == null)return;
		String accessToken = getAccessToken(finalResponse, authorizationCode);
		if(accessToken == null)return;
		String janusresponse = getAuthRouteJanus(finalResponse, accessToken, uniqueAttribute, svcrefcode, odppsql);
		// No step follows; on success getAuthRouteJanus has already stored the status, message and
		// data.
		if(janusresponse == null)return;
	}

	/**
	 * Returns "success" only after a 200 reply whose body parses as JSON; every failure path
	 * returns null after setting status 500.
	 */
	private String getAuthRouteJanus(OdppJanusResponse finalResponse, String accessToken, String uniqueAttribute, Integer svcrefcode, String odppsql) throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
		String result = "";
		Integer dbUpdate = getDbUpdate(odppsql);
        HttpPost httpPost = new HttpPost(ConstantProperties.CLIENT_URL);
        StringBuilder  authJson = new StringBuilder();
        authJson.append("{");
        authJson.append("\"svcrefCode\":").append(svcrefcode).append(",");
        authJson.append("\"uniqueAttribute\":").append("\"").append(escapeJson(uniqueAttribute)).append("\",");
        authJson.append("\"odppSQL\":").append("\"").append(escapeJson(odppsql)).append("\",");
		authJson.append("\"dbUpdate\":").append("\"").append(dbUpdate).append("\"");
        authJson.append("}");
        httpPost.setEntity(new StringEntity(authJson.toString()));
        httpPost.addHeader("Content-Type", "application/json");
        // The token from getAccessToken goes in as a bearer credential; this header is the only
        // difference from the master request.
        httpPost.addHeader("Authorization", "Bearer " + accessToken);
        try (CloseableHttpClient httpClient = getClient()) {
	        HttpResponse httpResponse = httpClient.execute(httpPost);
	        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	        	result = EntityUtils.toString(httpResponse.getEntity());
			    try {
		            ObjectMapper mapper = new ObjectMapper();
		            Object odppJanusResponse = mapper.readValue(result, Object.class);
		            finalResponse.setStatusCode(HttpStatus.SC_OK);
		            finalResponse.setMessage("Query executed successfully");
					finalResponse.setData(odppJanusResponse);
		        }catch (JsonProcessingException exception) {
		        	logger.severe("Improper janus response::json processing exception: " + exception);
		        	finalResponse.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
					finalResponse.setErrorMessage(exception.toString());
					return null;
		        }
	      }else{
	    	  logger.severe("Improper janus response: " + httpResponse);
	    	  finalResponse.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			  finalResponse.setErrorMessage(httpResponse.toString());
			  return null;
	      }
	        // The returned text is only a marker for clientApiFlow; the parsed data is in
	        // finalResponse.
	        return "success";
        }
		
	}

	// Escapes a value for use inside a JSON string literal; null stays null.
	private String escapeJson(String value) {
		if (value == null) {
			return null;
		}
		return new String(JsonStringEncoder.getInstance().quoteAsString(value));
	}

	/**
	 * For example "delete from t" uppercases to "DELETE FROM T" and gives 1, while the SELECT in
	 * main gives 0.
	 */
	private Integer getDbUpdate(String odppsql) {
		if (odppsql != null) {
			// Only statements that start with INSERT, UPDATE or DELETE count as updates, on one line
			// or several; a leading space, a comment or a WITH clause gives 0. Null SQL gives null,
			// which is then sent as the text "null" inside quotes.
			if (odppsql.toUpperCase().matches("(?s)^(INSERT|UPDATE|DELETE).*$")) {
				return 1;
			}
			return 0;
		}
		return null;
	}

	/**
	 * Sends an authorization_code grant carrying the code from getAuthorizationCode and the
	 * configured redirect URI, and returns the access_token field of the parsed reply.
	 */
	private String getAccessToken(OdppJanusResponse finalResponse, String odpp_auth_code) throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
		String result = "";
        HttpPost httpPost = new HttpPost(ConstantProperties.TOKEN_URL);
        StringBuilder  tokenJson = new StringBuilder();
        tokenJson.append("{");
        tokenJson.append("\"grant_type\":").append("\"").append("authorization_code").append("\",");
        tokenJson.append("\"client_id\":").append("\"").append("YOUR_CLIENT_ID").append("\",");
        tokenJson.append("\"client_secret\":").append("\"").append("YOUR_CLIENT_SECRET").append("\",");
        tokenJson.append("\"code\":").append("\"").append(odpp_auth_code).append("\",");
        tokenJson.append("\"redirect_uri\":").append("\"").append(ConstantProperties.TOKEN_REDIRECT_URI).append("\"");
        tokenJson.append("}");
        httpPost.setEntity(new StringEntity(tokenJson.toString()));
        httpPost.addHeader("Content-Type", "application/json");
        try (CloseableHttpClient httpClient = getClient()) {
	        HttpResponse httpResponse = httpClient.execute(httpPost);
	        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	        	result = EntityUtils.toString(httpResponse.getEntity());
			    try {
		            ObjectMapper mapper = new ObjectMapper();
		            AuthTokenResponse tokenResponse = mapper.readValue(result, AuthTokenResponse.class);
		            // If the reply parses but has no token, this returns null without setting any
		            // status here, and clientApiFlow still stops.
		            return tokenResponse.getAccess_token();
		        }catch (JsonProcessingException exception) {
		        	logger.severe("Improper tokenResponse::json processing exception: " + exception);
		        	finalResponse.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
					finalResponse.setErrorMessage(exception.toString());
					return null;
		        }
	      }else{
	    	  logger.severe("Improper tokenResponse: " + httpResponse);
	    	  finalResponse.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			  finalResponse.setErrorMessage(httpResponse.toString());
			  return null;
	      }
        }
	}

	/**
	 * Posts the client id, response type "code", provision key and user id, then reads
	 * redirect_uri from the reply and cuts the code out of it with getAuthCode.
	 */
	private String getAuthorizationCode(OdppJanusResponse finalResponse) throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
		String result = "";
        HttpPost httpPost = new HttpPost(ConstantProperties.AUTH_URL);
        StringBuilder  authJson = new StringBuilder();
        authJson.append("{");
        authJson.append("\"client_id\":").append("\"").append("YOUR_CLIENT_ID").append("\",");
        authJson.append("\"response_type\":").append("\"").append("code").append("\",");
        authJson.append("\"provision_key\":").append("\"").append("YOUR_PROVISION_KEY").append("\",");
        authJson.append("\"authenticated_userid\":").append("\"").append("example_user").append("\"");
        authJson.append("}");
        httpPost.setEntity(new StringEntity(authJson.toString()));
        httpPost.addHeader("Content-Type", "application/json");
        try (CloseableHttpClient httpClient = getClient()) {
	        HttpResponse httpResponse = httpClient.execute(httpPost);
	        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	        	result = EntityUtils.toString(httpResponse.getEntity());
			    try {
		            ObjectMapper mapper = new ObjectMapper();
		            AuthorizationResponse authResponse = mapper.readValue(result, AuthorizationResponse.class);
		            return getAuthCode(authResponse.getRedirect_uri());
		        }catch (JsonProcessingException exception) {
		        	logger.severe("Improper authResponse::json processing exception: " + exception);
		        	finalResponse.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
					finalResponse.setErrorMessage(exception.toString());
					return null;
		        }
	      }else{
	    	  logger.severe("Improper authResponse: " + httpResponse);
	    	  finalResponse.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			  finalResponse.setErrorMessage(httpResponse.toString());
			  return null;
	      }
        }
	}

	// Takes the authorization code from the "code=" part of the redirect URI.
	private String getAuthCode(String redirect_uri) {
		if(redirect_uri != null) {
			// Everything after the first "code=" is kept, so "cb?code=abc123" gives "abc123" while
			// "cb?code=abc&state=x" gives "abc&state=x".
			return redirect_uri.split("code=")[1];
		}
		return null;
	}

	// Builds a client that validates server certificates and host names with the platform defaults.
	private CloseableHttpClient getClient() throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
		SSLContext sslContext = SSLContextBuilder.create().build();
		SSLConnectionSocketFactory sf = new SSLConnectionSocketFactory(sslContext, new DefaultHostnameVerifier());
		// Each call builds a fresh client with its own connection pool; callers close it in
		// try-with-resources after reading the response.
		return HttpClientBuilder.create().setSSLSocketFactory(sf).setSSLContext(sslContext).build();
	}
	
	/**
	 * Runs one request with a SELECT query, so dbUpdate is 0; the returned response is not used
	 * and only the log lines show the outcome.
	 */
	public static void main(String[] args) {
		new OdppJanus().getMasterClientApiResponse(37381, "select f.bdi_attrib_561 as bdi_attrib_561, f.bdi_attrib_562 as bdi_attrib_562, b.bdi_attrib_440 as bdi_attrib_440, f.bdi_attrib_564 as bdi_attrib_564, f.bdi_attrib_56 as bdi_attrib_56 from bdi_tbl_34 f left outer join bdi_tbl_45 b on b.bdi_attrib_938 = f.bdi_attrib_564 where bdi_attrib_440 is not null and bdi_attrib_560 = 33135");
	}

}

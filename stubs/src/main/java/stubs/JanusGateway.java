package stubs;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bson.Document;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.mongodb.MongoException;
import com.mongodb.client.MongoCollection;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the Janus gateway. authorize answers a redirect URI that carries a new code, token
 * trades that code once for an access token, and the route, which refuses a request without such
 * a bearer token, runs the posted odppSQL on the metadata database (a query answers its rows as
 * {"Result": [...]} keyed by column label, an update its count) or the posted odppMongo operation
 * (0 search, 1 add, 2 update, 3 delete) on the Mongo server.
 */
class JanusGateway {

	private final Set<String> codes = Collections.newSetFromMap(new ConcurrentHashMap<>());
	private final Set<String> tokens = Collections.newSetFromMap(new ConcurrentHashMap<>());
	private final String jdbcUrl;
	private final String username;
	private final String password;
	private final String mongoHost;
	private final int mongoPort;
	private int port;

	JanusGateway(String jdbcUrl, String username, String password, String mongoHost, int mongoPort) {
		this.jdbcUrl = jdbcUrl;
		this.username = username;
		this.password = password;
		this.mongoHost = mongoHost;
		this.mongoPort = mongoPort;
	}

	void start(int port) throws IOException {
		this.port = port;
		HttpServer server = Http.server(port);
		server.createContext("/auth_route_janus/oauth2/authorize", Http.guarded(this::authorize));
		server.createContext("/auth_route_janus/oauth2/token", Http.guarded(this::token));
		server.createContext("/auth_route_janus", Http.guarded(this::route));
		server.start();
	}

	private void authorize(HttpExchange exchange) throws IOException {
		JSONObject request = new JSONObject(Http.body(exchange));
		if (!"code".equals(request.optString("response_type"))) {
			Http.answer(exchange, 400, new JSONObject().put("error", "unsupported_response_type"));
			return;
		}
		String code = UUID.randomUUID().toString();
		codes.add(code);
		Http.answer(exchange, 200, new JSONObject().put("redirect_uri", "http://127.0.0.1:" + port + "/?code=" + code));
	}

	private void token(HttpExchange exchange) throws IOException {
		JSONObject request = new JSONObject(Http.body(exchange));
		if (!"authorization_code".equals(request.optString("grant_type")) || !codes.remove(request.optString("code"))) {
			Http.answer(exchange, 400, new JSONObject().put("error", "invalid_grant"));
			return;
		}
		String token = UUID.randomUUID().toString();
		tokens.add(token);
		Http.answer(exchange, 200,
				new JSONObject().put("access_token", token).put("token_type", "bearer").put("expires_in", 7200));
	}

	private void route(HttpExchange exchange) throws IOException {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization == null || !authorization.startsWith("Bearer ") || !tokens.contains(authorization.substring(7))) {
			Http.answer(exchange, 401, new JSONObject().put("message", "Invalid authentication credentials"));
			return;
		}
		JSONObject request = new JSONObject(Http.body(exchange));
		try {
			Object result = request.has("odppMongo") ? mongo(request.getJSONObject("odppMongo"))
					: sql(request.getString("odppSQL"), "1".equals(request.optString("dbUpdate")));
			Http.answer(exchange, 200, new JSONObject().put("Result", result));
		} catch (SQLException | MongoException | JSONException e) {
			Http.answer(exchange, 400, new JSONObject().put("message", e.getMessage()));
		}
	}

	private Object sql(String sql, boolean update) throws SQLException {
		try (Connection connection = DriverManager.getConnection(jdbcUrl, username, password);
				Statement statement = connection.createStatement()) {
			if (update)
				return statement.executeUpdate(sql);
			JSONArray rows = new JSONArray();
			try (ResultSet resultSet = statement.executeQuery(sql)) {
				ResultSetMetaData metaData = resultSet.getMetaData();
				while (resultSet.next()) {
					JSONObject row = new JSONObject();
					for (int i = 1; i <= metaData.getColumnCount(); i++) {
						Object value = resultSet.getObject(i);
						int type = metaData.getColumnType(i);
						if (value != null && !(value instanceof Number) || type == Types.DATE || type == Types.TIMESTAMP)
							value = resultSet.getString(i);
						row.put(metaData.getColumnLabel(i), value == null ? JSONObject.NULL : value);
					}
					rows.put(row);
				}
			}
			return rows;
		}
	}

	private Object mongo(JSONObject operation) {
		MongoCollection<Document> collection = MongoWork.collection(mongoHost, mongoPort,
				operation.getString("database"), operation.getString("collection"));
		JSONArray body = operation.getJSONArray("body");
		switch (operation.getInt("operation")) {
		case 0:
			return MongoWork.find(collection, body.getJSONObject(0), java.util.List.of());
		case 1:
			return new JSONObject().put("inserted", MongoWork.insert(collection, body));
		case 2:
			return MongoWork.update(collection, body.getJSONObject(0), body.getJSONObject(1));
		case 3:
			return new JSONObject().put("deleted", MongoWork.delete(collection, body.getJSONObject(0)));
		default:
			throw new JSONException("unknown operation " + operation.get("operation"));
		}
	}
}

package stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.json.JSONException;
import org.json.JSONObject;

import com.mongodb.MongoException;
import com.mongodb.client.MongoCollection;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the HTTP Mongo API that MongoUtils calls: /write inserts the posted documents,
 * /update applies the posted update to the documents the criteria match, /search returns the
 * matching documents. The database and collection come with the posted authentication. Each
 * answer is {"status": 200, "data": ...}; a malformed request answers status 400 and a failure of
 * the Mongo server 500, each with its message.
 */
class MongoHttpApi {

	void start(int port) throws IOException {
		HttpServer server = Http.server(port);
		server.createContext("/write", Http.guarded(this::handle));
		server.createContext("/update", Http.guarded(this::handle));
		server.createContext("/search", Http.guarded(this::handle));
		server.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		JSONObject answer = new JSONObject();
		try {
			JSONObject request = new JSONObject(Http.body(exchange));
			JSONObject auth = request.getJSONObject("authentication");
			MongoCollection<Document> collection = MongoWork.collection(auth.getString("host"),
					Integer.parseInt(auth.get("port").toString()), auth.getString("database"), auth.getString("collection"));
			switch (exchange.getHttpContext().getPath()) {
			case "/write":
				answer.put("data", new JSONObject().put("inserted", MongoWork.insert(collection, request.getJSONArray("data"))));
				break;
			case "/update":
				answer.put("data", MongoWork.update(collection, request.getJSONObject("criteria"), request.getJSONObject("update")));
				break;
			default:
				List<String> fields = new ArrayList<>();
				for (String field : request.optString("fields").split(",")) {
					if (!field.isBlank())
						fields.add(field.trim());
				}
				answer.put("data", MongoWork.find(collection, request.getJSONObject("query"), fields));
			}
			answer.put("status", 200);
		} catch (JSONException | IllegalArgumentException e) {
			answer.put("status", 400).put("message", e.getMessage());
		} catch (MongoException e) {
			answer.put("status", 500).put("message", e.getMessage());
		}
		Http.answer(exchange, 200, answer);
	}
}

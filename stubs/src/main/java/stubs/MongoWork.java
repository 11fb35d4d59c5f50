package stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.json.JSONArray;
import org.json.JSONObject;

import com.mongodb.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Projections;
import com.mongodb.client.result.UpdateResult;

/** The Mongo work of the HTTP Mongo API and of the gateway's Mongo route, on a real Mongo server. */
class MongoWork {

	private static final Map<String, MongoClient> clients = new ConcurrentHashMap<>();
	private static final JsonWriterSettings RELAXED = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

	static MongoCollection<Document> collection(String host, int port, String database, String collection) {
		MongoClient client = clients.computeIfAbsent(host + ":" + port, key -> new MongoClient(host, port));
		return client.getDatabase(database).getCollection(collection);
	}

	/** The documents that match the query, with only the named fields when fields is not empty. */
	static JSONArray find(MongoCollection<Document> collection, JSONObject query, List<String> fields) {
		JSONArray found = new JSONArray();
		for (Document document : fields.isEmpty() ? collection.find(Document.parse(query.toString()))
				: collection.find(Document.parse(query.toString())).projection(Projections.include(fields))) {
			found.put(new JSONObject(document.toJson(RELAXED)));
		}
		return found;
	}

	static int insert(MongoCollection<Document> collection, JSONArray documents) {
		List<Document> toInsert = new ArrayList<>();
		for (int i = 0; i < documents.length(); i++) {
			toInsert.add(Document.parse(documents.getJSONObject(i).toString()));
		}
		if (!toInsert.isEmpty())
			collection.insertMany(toInsert);
		return toInsert.size();
	}

	static JSONObject update(MongoCollection<Document> collection, JSONObject criteria, JSONObject update) {
		UpdateResult result = collection.updateMany(dotted(Document.parse(criteria.toString())), Document.parse(update.toString()));
		return new JSONObject().put("matched", result.getMatchedCount()).put("modified", result.getModifiedCount());
	}

	/**
	 * mongo-java-server keeps the matched array position for a positional update ("task.$.x") only
	 * when the array is matched in dotted form; a one-condition $elemMatch is the same criterion in
	 * that form, so {"task": {"$elemMatch": {"taskId": 7}}} is sent as {"task.taskId": 7}.
	 */
	private static Document dotted(Document criteria) {
		Document dotted = new Document();
		for (Map.Entry<String, Object> entry : criteria.entrySet()) {
			Object condition = entry.getValue();
			Object elemMatch = condition instanceof Document && ((Document) condition).size() == 1
					? ((Document) condition).get("$elemMatch") : null;
			Map.Entry<String, Object> inner = elemMatch instanceof Document && ((Document) elemMatch).size() == 1
					? ((Document) elemMatch).entrySet().iterator().next() : null;
			if (inner != null && !inner.getKey().startsWith("$")) {
				dotted.put(entry.getKey() + "." + inner.getKey(), inner.getValue());
			} else {
				dotted.put(entry.getKey(), condition);
			}
		}
		return dotted;
	}

	static long delete(MongoCollection<Document> collection, JSONObject criteria) {
		return collection.deleteMany(Document.parse(criteria.toString())).getDeletedCount();
	}
}

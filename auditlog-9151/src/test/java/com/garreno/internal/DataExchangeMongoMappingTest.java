/*
 * Checks DataExchangeMongoMapping.updateStatus against a Mongo collection through the HTTP Mongo
 * API, and that MongoUtils.checkSuccess throws when that API reports an error.
 */
package com.garreno.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.bson.Document;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoCollection;

/** Mongo through the HTTP Mongo API stand-in. */
class DataExchangeMongoMappingTest {

	@Test
	void setsTheLabelOfAKnownStatusOnTheTablesDocuments() throws Exception {
		MongoCollection<Document> tables = TestDb.mongo("DataExchangeMongoMapping");
		tables.deleteMany(new Document("tableId", new Document("$in", List.of(9061, 9062))));
		// Two documents share 9061, so the update must change every match, not just the first;
		// 9062 shows that other tables stay untouched.
		tables.insertMany(List.of(new Document("tableId", 9061), new Document("tableId", 9061), new Document("tableId", 9062)));

		String answer = DataExchangeMongoMapping.updateStatus("DataExchangeMongoMapping", 1, 9061);
		MongoUtils.checkSuccess(answer);
		assertEquals(2, tables.countDocuments(new Document("tableId", 9061).append("currentStatus", "Active")));
		assertEquals(0, tables.countDocuments(new Document("tableId", 9062).append("currentStatus", "Active")));

		// Status 8 has no label: the field is still written, holding null.
		DataExchangeMongoMapping.updateStatus("DataExchangeMongoMapping", 8, 9062);
		Document unlabelled = tables.find(new Document("tableId", 9062)).first();
		assertEquals(true, unlabelled.containsKey("currentStatus"));
		assertNull(unlabelled.get("currentStatus"));
	}

	@Test
	void anErrorStatusOfTheMongoApiIsReportedAsAFailure() throws Exception {
		JSONObject criteria = new JSONObject();
		criteria.put("tableId", 9061);
		JSONObject badUpdate = new JSONObject();
		// An unknown update operator makes the API answer with an error status, which checkSuccess
		// turns into an exception with a fixed message.
		badUpdate.put("$noSuchOperator", criteria);
		String answer = MongoUtils.updateMongo(badUpdate, criteria, "DataExchangeMongoMapping");
		Exception e = assertThrows(Exception.class, () -> MongoUtils.checkSuccess(answer));
		assertEquals("Error occurred while calling the mongo api", e.getMessage());
	}
}

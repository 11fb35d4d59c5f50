/*
 * Checks that LogBack stores each entry in the logs collection of the local Logs database, tagged
 * with id, attempt, level and calling class and method, and that dropCollection empties it.
 */
package com.garreno.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.MongoClient;
import com.mongodb.client.MongoCollection;

/** LogBack in this part's copy (a subclass checks the other part's): log entries in the Logs database's logs collection. */
public class LogBackTest {

	@Test
	void writesEachEntryToTheLogsCollectionAndDropEmptiesIt() {
		LogBack log = new LogBack();
		log.setID(905301);
		log.setAttemptNum(2);
		// Dropping first lets the count below include only this test's entries.
		log.dropCollection();
		log.info("starting");
		log.warn("slow source");
		log.setFileLogsFlag(false);
		log.stackTrace(new IllegalStateException("broken"));
		log.getAllLogs();

		MongoCollection<Document> logs = new MongoClient("127.0.0.1", 27017).getDatabase("Logs").getCollection("logs");
		// The id is stored as text and the attempt as a number; warn is level 1 and stackTrace
		// level 2, the stackTrace text holding the exception's class and message.
		assertEquals(3, logs.countDocuments(new Document("Id", "905301").append("AttemptNo", 2)));
		Document warning = logs.find(new Document("Level", 1)).first();
		assertEquals("slow source", warning.get("Log"));
		assertEquals(LogBackTest.class.getName(), warning.get("Class"));
		assertEquals("writesEachEntryToTheLogsCollectionAndDropEmptiesIt", warning.get("Method"));
		assertEquals(true, logs.find(new Document("Level", 2)).first().getString("Log").contains("IllegalStateException: broken"));

		log.dropCollection();
		assertEquals(0, logs.countDocuments());
	}
}

/*
 * Checks that AttemptMongoMapping.saveUpdate builds one Mongo document per request from its task
 * rows and lookup rows, and that later calls append only tasks not yet stored.
 */
package com.garreno.internal;

import static com.garreno.internal.TestDb.request;
import static com.garreno.internal.TestDb.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

/** AttemptMongoMapping in this part's copy (a subclass checks the other part's): the request's attempt-level document through the HTTP Mongo API. */
public class AttemptMongoMappingTest {

	/** A finished ingestion task of service 9300 for request 9051 (table 90511). */
	static void task(int task) throws Exception {
		sql("delete from bdi_tbl_34 where bdi_attrib_560 = " + task,
				"insert into bdi_tbl_34 (bdi_attrib_560, bdi_attrib_56, bdi_attrib_511, bdi_attrib_564, bdi_attrib_565, bdi_attrib_567,"
						+ " bdi_attrib_568, bdi_attrib_569, bdi_attrib_570, bdi_attrib_573, bdi_attrib_580)"
						+ " values (" + task + ", 'u-9051', 9300, 90511, now(), now(), now(), 100, 1, 1, 7)");
	}

	@Test
	void addsTheRequestsDocumentThenPushesItsLaterTasksOnce() throws Exception {
		// Deleting every bdi_tbl_34 row of service 9300 leaves only this test's tasks, so the task
		// counts below are exact.
		sql("replace into bdi_tbl_32 values (9300, 'Data Ingestion', 'root.default', 'DX')",
				"replace into bdi_tbl_1071 values (9051, 90511, 90512, 'Sales request', 1, 2)",
				"replace into bdi_tbl_1161 values (90511, 'sales_out', 'db.sales_out'), (90512, 'sales_in', 'db.sales_in')",
				"replace into bdi_tbl_1019 values (1, 'Local cluster')",
				"delete from bdi_tbl_34 where bdi_attrib_511 = 9300");
		// Without this, saveUpdate would extend a document left by an earlier run instead of
		// creating it.
		TestDb.mongo("AttemptLevelMongoMapping").deleteMany(new Document("requestId", "DX9051"));

		task(905101);
		AttemptMongoMapping.saveUpdate("Ingestion", 9300);
		Document document = request("DX9051");
		assertEquals("Sales request", document.get("requestName"));
		assertEquals("Active", document.get("status"));
		assertEquals("Daily", document.get("frequency"));
		assertEquals("Local cluster", document.get("executionPlatform"));
		assertEquals("sales_in", document.get("input"));
		// 'sales_in' and 'sales_out' are the bdi_tbl_1161 names of 90512 and 90511, the third and
		// second values of the bdi_tbl_1071 row.
		assertEquals("sales_out", document.get("output"));
		List<Document> tasks = document.getList("task", Document.class);
		assertEquals(1, tasks.size());
		assertEquals("Completed", tasks.get(0).get("executionStatus"));

		task(905102);
		// Two calls show that a call finding no new task changes nothing: the list stays at two
		// with 905102 last, and the request keeps one document.
		AttemptMongoMapping.saveUpdate("Ingestion", 9300);
		AttemptMongoMapping.saveUpdate("Ingestion", 9300);
		tasks = request("DX9051").getList("task", Document.class);
		assertEquals(2, tasks.size());
		assertEquals(905102, ((Number) tasks.get(1).get("taskId")).intValue());
		assertEquals(1, TestDb.mongo("AttemptLevelMongoMapping").countDocuments(new Document("requestId", "DX9051")));
	}
}

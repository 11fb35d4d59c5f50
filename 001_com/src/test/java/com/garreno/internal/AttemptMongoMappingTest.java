package com.garreno.internal;

import static com.garreno.internal.TestDb.request;
import static com.garreno.internal.TestDb.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

/** Job L4 in the Task Executioner's copy: the request's attempt-level document through the HTTP Mongo API. */
class AttemptMongoMappingTest {

	/** A finished ingestion task of service 6500 for request 9014 (table 90141). */
	static void task(int task) throws Exception {
		sql("delete from bdi_tbl_34 where bdi_attrib_560 = " + task,
				"insert into bdi_tbl_34 (bdi_attrib_560, bdi_attrib_56, bdi_attrib_511, bdi_attrib_564, bdi_attrib_565, bdi_attrib_567,"
						+ " bdi_attrib_568, bdi_attrib_569, bdi_attrib_570, bdi_attrib_573, bdi_attrib_580)"
						+ " values (" + task + ", 'u-9014', 6500, 90141, now(), now(), now(), 100, 1, 1, 7)");
	}

	@Test
	void addsTheRequestsDocumentThenPushesItsLaterTasksOnce() throws Exception {
		sql("replace into bdi_tbl_32 values (6500, 'Data Ingestion', 'root.default', 'DX')",
				"replace into bdi_tbl_1071 values (9014, 90141, 90142, 'Sales request', 1, 2)",
				"replace into bdi_tbl_1161 values (90141, 'sales_out', 'db.sales_out'), (90142, 'sales_in', 'db.sales_in')",
				"replace into bdi_tbl_1019 values (1, 'Local cluster')",
				"delete from bdi_tbl_34 where bdi_attrib_511 = 6500");
		TestDb.mongo("AttemptLevelMongoMapping").deleteMany(new Document("requestId", "DX9014"));

		task(901401);
		AttemptMongoMapping.saveUpdate("Ingestion", 6500);
		Document document = request("DX9014");
		assertEquals("u-9014", document.get("uniqueAttribute"));
		assertEquals("Sales request", document.get("requestName"));
		assertEquals("Active", document.get("status"));
		assertEquals("Daily", document.get("frequency"));
		assertEquals("Local cluster", document.get("executionPlatform"));
		List<Document> tasks = document.getList("task", Document.class);
		assertEquals(1, tasks.size());
		assertEquals("Completed", tasks.get(0).get("executionStatus"));

		task(901402);
		AttemptMongoMapping.saveUpdate("Ingestion", 6500);
		AttemptMongoMapping.saveUpdate("Ingestion", 6500);
		tasks = request("DX9014").getList("task", Document.class);
		assertEquals(2, tasks.size());
		assertEquals(901402, ((Number) tasks.get(1).get("taskId")).intValue());
		assertEquals(1, TestDb.mongo("AttemptLevelMongoMapping").countDocuments(new Document("requestId", "DX9014")));
	}
}

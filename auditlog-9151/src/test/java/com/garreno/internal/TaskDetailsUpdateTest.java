/*
 * Checks TaskDetailsUpdate.updateTaskDetails for each task type: it ends the task row in
 * bdi_tbl_34, adds one attempt row to bdi_tbl_142 and one attempt element to the task in the
 * request's Mongo document, and does each only once however often it is called. An unknown type
 * ends only the task row.
 */
package com.garreno.internal;

import static com.garreno.internal.TestDb.request;
import static com.garreno.internal.TestDb.sql;
import static com.garreno.internal.TestDb.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** TaskDetailsUpdate in this part's copy: attempt details after a task ends, on MariaDB and the HTTP Mongo API. */
public class TaskDetailsUpdateTest {

	static final Logger log = LoggerFactory.getLogger("TaskDetailsUpdateTest");

	/** A running task, and its request's document with the task and no attempt yet. */
	public static void task(int task, int service, int reference, String requestId) throws Exception {
		// Attempt rows are cleared under both the task id and the reference, as text, since
		// bdi_attrib_2003 is compared with quoted values; the task starts running with
		// bdi_attrib_573 = 2.
		sql("delete from bdi_tbl_34 where bdi_attrib_560 = " + task,
				"delete from bdi_tbl_142 where bdi_attrib_2003 in ('" + task + "', '" + reference + "')",
				"insert into bdi_tbl_34 (bdi_attrib_560, bdi_attrib_511, bdi_attrib_564, bdi_attrib_565, bdi_attrib_567, bdi_attrib_569, bdi_attrib_573)"
						+ " values (" + task + ", " + service + ", " + reference + ", now(), now(), 4, 2)",
				"replace into bdi_tbl_32 values (" + service + ", 'Service " + service + "', 'root.default', 'X')");
		TestDb.mongo("AttemptLevelMongoMapping").deleteMany(new Document("requestId", requestId));
		// The document holds one task element with an empty AttemptsDetails list, which the
		// updates below must fill.
		TestDb.mongo("AttemptLevelMongoMapping").insertOne(new Document("requestId", requestId)
				.append("task", List.of(new Document("taskId", task).append("AttemptsDetails", List.of()))));
	}

	public static Document taskElement(String requestId) throws Exception {
		return request(requestId).getList("task", Document.class).get(0);
	}

	static int attemptRows(int key) throws Exception {
		// Counts only attempt rows whose bdi_attrib_2015 is 2, the same 2 the task rows carry in
		// bdi_attrib_573.
		return ((Number) value("select count(*) from bdi_tbl_142 where bdi_attrib_2003 = '" + key + "' and bdi_attrib_2015 = 2")).intValue();
	}

	@Test
	void recordsEachTypesAttemptOnceInTheTableAndTheRequestsDocument() throws Exception {
		// Three task types, each with the lookup rows the test sets for it: service 9300 with a
		// bdi_tbl_1071 request, service 1100 with a bdi_tbl_1020 row for reference 9053, and
		// service 9996 with a bdi_tbl_45 row holding a log path.
		task(905201, 9300, 90521, "DX9052");
		sql("replace into bdi_tbl_1161 values (90521, 'sales_out', 'db.sales_out')",
				"replace into bdi_tbl_1071 values (9052, 90521, 90521, 'Sales', 1, 2)");
		task(905202, 1100, 9053, "Meta_Sync9053");
		sql("replace into bdi_tbl_1020 (bdi_attrib_223, bdi_attrib_298, bdi_attrib_805) values (9053, 'crm', 5)");
		task(905203, 9996, 9054, "DT_STEP_ID9054");
		sql("replace into bdi_tbl_45 values (9054, 'Clean sales', 905, 'out', 'spark', '/logs/9054.log')");

		// Every call runs twice; the counts of one below show that the second round adds neither a
		// row nor an element.
		for (int call = 0; call < 2; call++) {
			TaskDetailsUpdate.updateTaskDetails(log, "Success", 905201, "Ingestion", null);
			TaskDetailsUpdate.updateTaskDetails(log, "Fail", 905202, "Metasync", "source 'crm' down");
			TaskDetailsUpdate.updateTaskDetails(log, "Success", 905203, "Transformation", null);
		}

		assertEquals(100, value("select bdi_attrib_569 from bdi_tbl_34 where bdi_attrib_560 = 905201"));
		assertEquals(1, attemptRows(905201));
		assertEquals("Success", taskElement("DX9052").get("executionStatus"));
		List<Document> attempts = taskElement("DX9052").getList("AttemptsDetails", Document.class);
		assertEquals(1, attempts.size());
		// The attempt number 2 matches the task row's bdi_attrib_573.
		assertEquals(2, attempts.get(0).get("attemptNumber"));
		assertEquals("Success", attempts.get(0).get("status"));

		assertEquals(25, value("select bdi_attrib_569 from bdi_tbl_34 where bdi_attrib_560 = 905202"));
		assertEquals("source 'crm' down", value("select bdi_attrib_572 from bdi_tbl_34 where bdi_attrib_560 = 905202"));
		assertEquals(1, attemptRows(905202));
		// Metasync writes its status under taskStatus rather than executionStatus.
		assertEquals("Fail", taskElement("Meta_Sync9053").get("taskStatus"));
		assertEquals(1, taskElement("Meta_Sync9053").getList("AttemptsDetails", Document.class).size());

		assertEquals(1, attemptRows(905203));
		assertEquals("/logs/9054.log", taskElement("DT_STEP_ID9054").getList("AttemptsDetails", Document.class).get(0).get("logFilePath"));
	}

	@Test
	void anUnknownTaskTypeUpdatesOnlyTheTaskRow() throws Exception {
		task(905204, 9300, 90524, "DX9055");
		// 'Reporting' matches no type: the task row still ends with 100, but no attempt is
		// recorded anywhere.
		TaskDetailsUpdate.updateTaskDetails(log, "Success", 905204, "Reporting", null);
		assertEquals(100, value("select bdi_attrib_569 from bdi_tbl_34 where bdi_attrib_560 = 905204"));
		assertEquals(0, attemptRows(905204));
		assertEquals(0, taskElement("DX9055").getList("AttemptsDetails", Document.class).size());
	}
}

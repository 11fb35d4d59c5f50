/*
 * Drives TaskDetailsUpdate, MongoApi and JsonToMapConveter.updateTaskDetails against the test
 * database and Mongo. Each test checks three places: the task's status column in bdi_tbl_34, its
 * attempt rows in bdi_tbl_142, and the task element that TaskDetailsUpdateTest.taskElement reads
 * back. Tasks are seeded with TaskDetailsUpdateTest.task, together with the extra rows each test
 * replaces.
 */
package com.garreno.internal;

import static com.garreno.internal.TestDb.sql;
import static com.garreno.internal.TestDb.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** TaskDetailsUpdate in the Task Executioner's copy: attempt details through the gateway's SQL and Mongo routes. */
class TaskDetailsUpdateGatewayTest {

	/**
	 * Passed to updateTaskDetails.
	 */
	static final Logger log = LoggerFactory.getLogger("TaskDetailsUpdateTest");

	@Test
	void mongoApiMainRecordsTheFailedTransformationTask() throws Exception {
		// Task 35321 of service 9999 is tied to element DT_STEP_ID90131, and bdi_tbl_45 gets a row
		// for step 90131.
		TaskDetailsUpdateTest.task(35321, 9999, 90131, "DT_STEP_ID90131");
		sql("replace into bdi_tbl_45 values (90131, 'Join orders', 901, 'out', 'spark', '/logs/90131.log')");

		// Run with no arguments, MongoApi.main is expected to record the failure: status 25, one
		// attempt row, and "Fail" on the element and on its first attempt.
		MongoApi.main(new String[0]);

		assertEquals(25, value("select bdi_attrib_569 from bdi_tbl_34 where bdi_attrib_560 = 35321"));
		assertEquals(1L, value("select count(*) from bdi_tbl_142 where bdi_attrib_2003 = '35321' and bdi_attrib_2006 = '90131'"));
		assertEquals("Fail", TaskDetailsUpdateTest.taskElement("DT_STEP_ID90131").get("executionStatus"));
		assertEquals("Fail", TaskDetailsUpdateTest.taskElement("DT_STEP_ID90131").getList("AttemptsDetails", Document.class).get(0).get("status"));
	}

	@Test
	void recordsAnIngestionAttemptOnceAndLabelsTheTasksStatus() throws Exception {
		TaskDetailsUpdateTest.task(901201, 5259, 90121, "DX9012");
		sql("replace into bdi_tbl_1161 values (90121, 'orders', 'db.orders')",
				"replace into bdi_tbl_1071 values (9012, 90121, 90121, 'Orders', 1, 2)");

		// The same success is recorded twice, yet the task still ends with status 100, one attempt
		// row and one AttemptsDetails entry.
		JsonToMapConveter.updateTaskDetails(log, "Success", 901201, "Ingestion", null, 5259);
		JsonToMapConveter.updateTaskDetails(log, "Success", 901201, "Ingestion", null, 5259);
		assertEquals(100, value("select bdi_attrib_569 from bdi_tbl_34 where bdi_attrib_560 = 901201"));
		assertEquals(1L, value("select count(*) from bdi_tbl_142 where bdi_attrib_2003 = '901201'"));
		assertEquals(1, TaskDetailsUpdateTest.taskElement("DX9012").getList("AttemptsDetails", Document.class).size());

		// Status 4 labels the element "Being Executed" and copies the SQL start time
		// bdi_attrib_567 into actualStartDate as yyyy-MM-dd HH:mm:ss.
		TaskDetailsUpdate.updateTaskStatus(901201, 4);
		assertEquals("Being Executed", TaskDetailsUpdateTest.taskElement("DX9012").get("taskStatus"));
		assertEquals(value("select date_format(bdi_attrib_567, '%Y-%m-%d %H:%i:%s') from bdi_tbl_34 where bdi_attrib_560 = 901201"),
				TaskDetailsUpdateTest.taskElement("DX9012").get("actualStartDate"));
		// Status 110 sets executionStatus to "Waiting for Approval".
		TaskDetailsUpdate.updateTaskStatus(901201, 110);
		assertEquals("Waiting for Approval", TaskDetailsUpdateTest.taskElement("DX9012").get("executionStatus"));
	}

	@Test
	void aGovernanceTasksStatusGoesToItsGovernanceRequest() throws Exception {
		// For service 9100, the same 110 label lands on the governance element GOV_9013.
		TaskDetailsUpdateTest.task(901202, 9100, 9013, "GOV_9013");
		TaskDetailsUpdate.updateTaskStatus(901202, 110);
		assertEquals("Waiting for Approval", TaskDetailsUpdateTest.taskElement("GOV_9013").get("executionStatus"));
	}
}

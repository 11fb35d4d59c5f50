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

/** Job L3 in the Task Executioner's copy: attempt details through the gateway's SQL and Mongo routes. */
class TaskDetailsUpdateTest {

	static final Logger log = LoggerFactory.getLogger("TaskDetailsUpdateTest");

	static void task(int task, int service, int reference, String requestId) throws Exception {
		sql("delete from bdi_tbl_34 where bdi_attrib_560 = " + task,
				"delete from bdi_tbl_142 where bdi_attrib_2003 = '" + task + "'",
				"insert into bdi_tbl_34 (bdi_attrib_560, bdi_attrib_511, bdi_attrib_564, bdi_attrib_565, bdi_attrib_567, bdi_attrib_569, bdi_attrib_573)"
						+ " values (" + task + ", " + service + ", " + reference + ", now(), now() - interval 1 hour, 4, 1)",
				"replace into bdi_tbl_32 values (" + service + ", 'Service " + service + "', 'root.default', 'X')");
		TestDb.mongo("AttemptLevelMongoMapping").deleteMany(new Document("requestId", requestId));
		TestDb.mongo("AttemptLevelMongoMapping").insertOne(new Document("requestId", requestId)
				.append("task", List.of(new Document("taskId", task).append("AttemptsDetails", List.of()))));
	}

	static Document taskElement(String requestId) throws Exception {
		return request(requestId).getList("task", Document.class).get(0);
	}

	@Test
	void mongoApiMainRecordsTheFailedTransformationTask() throws Exception {
		task(35321, 9999, 90131, "DT_STEP_ID90131");
		sql("replace into bdi_tbl_45 values (90131, 'Join orders', 901, 'out', 'spark', '/logs/90131.log')");

		MongoApi.main(new String[0]);

		assertEquals(25, value("select bdi_attrib_569 from bdi_tbl_34 where bdi_attrib_560 = 35321"));
		assertEquals(1L, value("select count(*) from bdi_tbl_142 where bdi_attrib_2003 = '35321' and bdi_attrib_2006 = '90131'"));
		assertEquals("Fail", taskElement("DT_STEP_ID90131").get("executionStatus"));
		assertEquals("Fail", taskElement("DT_STEP_ID90131").getList("AttemptsDetails", Document.class).get(0).get("status"));
	}

	@Test
	void recordsAnIngestionAttemptOnceAndLabelsTheTasksStatus() throws Exception {
		task(901201, 5259, 90121, "DX9012");
		sql("replace into bdi_tbl_1161 values (90121, 'orders', 'db.orders')",
				"replace into bdi_tbl_1071 values (9012, 90121, 90121, 'Orders', 1, 2)");

		JsonToMapConveter.updateTaskDetails(log, "Success", 901201, "Ingestion", null, 5259);
		JsonToMapConveter.updateTaskDetails(log, "Success", 901201, "Ingestion", null, 5259);
		assertEquals(100, value("select bdi_attrib_569 from bdi_tbl_34 where bdi_attrib_560 = 901201"));
		assertEquals(1L, value("select count(*) from bdi_tbl_142 where bdi_attrib_2003 = '901201'"));
		assertEquals(1, taskElement("DX9012").getList("AttemptsDetails", Document.class).size());

		TaskDetailsUpdate.updateTaskStatus(901201, 4);
		assertEquals("Being Executed", taskElement("DX9012").get("taskStatus"));
		assertEquals(value("select date_format(bdi_attrib_567, '%Y-%m-%d %H:%i:%s') from bdi_tbl_34 where bdi_attrib_560 = 901201"),
				taskElement("DX9012").get("actualStartDate"));
		TaskDetailsUpdate.updateTaskStatus(901201, 110);
		assertEquals("Waiting for Approval", taskElement("DX9012").get("executionStatus"));
	}
}

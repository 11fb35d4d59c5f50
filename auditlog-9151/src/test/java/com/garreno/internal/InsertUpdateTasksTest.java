/*
 * Checks that InsertUpdateTasks.updateTask ends a running task row in bdi_tbl_34 and copies it as
 * one row into bdi_tbl_35, for both a success and a failure.
 */
package com.garreno.internal;

import static com.garreno.internal.TestDb.sql;
import static com.garreno.internal.TestDb.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** InsertUpdateTasks.updateTask in this part's copy: the task's end, copied into its history. */
public class InsertUpdateTasksTest {

	static final Logger log = LoggerFactory.getLogger("InsertUpdateTasksTest");

	/**
	 * Both tables are cleared so exactly one history row can be counted; the row starts with
	 * bdi_attrib_569 = 4 and an old error text, which the update must overwrite.
	 */
	public static void running(int task) throws Exception {
		sql("delete from bdi_tbl_34 where bdi_attrib_560 = " + task, "delete from bdi_tbl_35 where bdi_attrib_560 = " + task,
				"insert into bdi_tbl_34 (bdi_attrib_560, bdi_attrib_511, bdi_attrib_562, bdi_attrib_567, bdi_attrib_569, bdi_attrib_572, bdi_attrib_573)"
						+ " values (" + task + ", 5110, '{}', now(), 4, 'old error', 3)");
	}

	public static void assertEnded(int task, int status, String error) throws Exception {
		String row = " from bdi_tbl_34 where bdi_attrib_560 = " + task;
		assertEquals(status, value("select bdi_attrib_569" + row));
		assertEquals(error, value("select bdi_attrib_572" + row));
		// 12 is the eighth argument passed to updateTask.
		assertEquals(12, value("select bdi_attrib_578" + row));
		// count(*) comes back as a Long; 3 is the value held by both the running row's
		// bdi_attrib_573 and the sixth argument.
		assertEquals(1L, value("select count(*) from bdi_tbl_35 where bdi_attrib_560 = " + task + " and bdi_attrib_593 = " + status
				+ " and bdi_attrib_595 = 3 and bdi_attrib_592 is not null"));
	}

	@Test
	void aSuccessAndAFailureEndTheTaskAndCopyItIntoItsHistory() throws Exception {
		running(905901);
		// Success gives 100 and clears the error to null; failure gives 25 and stores the passed
		// text.
		InsertUpdateTasks.updateTask(log, log, "5110", 905901, 4, 3, true, 12, null);
		assertEnded(905901, 100, null);
		assertNull(value("select bdi_attrib_594 from bdi_tbl_35 where bdi_attrib_560 = 905901"));

		running(905902);
		InsertUpdateTasks.updateTask(log, log, "5110", 905902, 4, 3, false, 12, "table 'sales' missing");
		assertEnded(905902, 25, "table 'sales' missing");
	}
}

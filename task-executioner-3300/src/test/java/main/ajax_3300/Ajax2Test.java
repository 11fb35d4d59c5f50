package main.ajax_3300;

import static com.garreno.internal.TestDb.sql;
import static com.garreno.internal.TestDb.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * The Task Executioner run as a service (its own process in the working directory),
 * scheduling queued tasks within their categories' limits.
 */
class Ajax2Test {

	static Object status(int task) throws Exception {
		return value("select bdi_attrib_569 from bdi_tbl_34 where bdi_attrib_560 = " + task);
	}

	static void awaitRunning(int task, int seconds) throws Exception {
		// Polls twice a second for up to the given seconds. On a timeout the assertion reports the
		// last status seen.
		for (int i = 0; i < seconds * 2 && !Integer.valueOf(4).equals(status(task)); i++)
			Thread.sleep(500);
		assertEquals(4, status(task));
	}

	static String queued(int task, int service, int minutesAgo) {
		// The staggered creation times decide which of two tasks in the same category is first in
		// line.
		return "(" + task + ", " + service + ", " + task + ", now() - interval " + minutesAgo + " minute, 0, 1, 1)";
	}

	static Process scheduler() throws Exception {
		// Runs the scheduler in its own JVM on the test classpath, so it can be killed like a real
		// service. Its output goes to log/Ajax2Test.out.
		return new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-opens", "java.base/java.lang=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
				"main.ajax_3300.Ajax2").redirectErrorStream(true).redirectOutput(new File("log/Ajax2Test.out")).start();
	}

	@Test
	void startsQueuedTasksWithinTheConcurrentAndDailyLimits() throws Exception {
		// Leftover queued tasks and running 5360 tasks from earlier runs would hold the slots. The
		// limits are set to 1 for this test.
		sql("update bdi_tbl_34 set bdi_attrib_569 = 100 where bdi_attrib_569 = 0 or (bdi_attrib_569 = 4 and bdi_attrib_511 = 5360)",
				"delete from bdi_tbl_34 where bdi_attrib_560 between 901601 and 901606",
				"update bdi_tbl_422 set bdi_attrib_2202 = 1 where bdi_attrib_2201 = 'Lineage'",
				"update bdi_tbl_422 set bdi_attrib_2203 = 1 where bdi_attrib_2201 = 'Events'",
				// two Events tasks already ran today, past its daily limit of 1
				"insert into bdi_tbl_34 (bdi_attrib_560, bdi_attrib_511, bdi_attrib_564, bdi_attrib_567, bdi_attrib_569)"
						+ " values (901605, 3830, 901605, now(), 100), (901606, 3838, 901606, now(), 100)",
				"insert into bdi_tbl_34 (bdi_attrib_560, bdi_attrib_511, bdi_attrib_564, bdi_attrib_565, bdi_attrib_569, bdi_attrib_570, bdi_attrib_573) values "
						+ queued(901601, 2310, 4) + ", " + queued(901602, 5360, 3) + ", " + queued(901603, 5360, 2) + ", "
						+ queued(901604, 3830, 1));
		Process scheduler = scheduler();
		try {
			// a listed service starts without the limit checks, then the first Lineage task
			awaitRunning(901601, 10);
			awaitRunning(901602, 25);
			// the second Lineage task waits while the first one runs (concurrent limit 1)
			Thread.sleep(20000);
			assertEquals(0, status(901603));
			// Ending the first Lineage task frees the single slot.
			sql("update bdi_tbl_34 set bdi_attrib_569 = 100 where bdi_attrib_560 = 901602");
			awaitRunning(901603, 10);
			// the Events task is past its category's daily limit
			Thread.sleep(20000);
			assertEquals(0, status(901604));
		} finally {
			// Killing the process and restoring the limits in finally keeps a failed assertion
			// from leaving the limits at 1 for other tests.
			scheduler.destroyForcibly();
			sql("update bdi_tbl_422 set bdi_attrib_2202 = 5, bdi_attrib_2203 = 100 where bdi_attrib_2201 in ('Lineage', 'Events')",
					"update bdi_tbl_34 set bdi_attrib_569 = 100 where bdi_attrib_560 between 901601 and 901604");
		}
	}

	@Test
	void aServiceWhoseIdIsOnlyPartOfAListedOneIsNotStartedWithoutItsChecks() throws Exception {
		// 7352 is part of the listed 17352 and belongs to no category
		sql("update bdi_tbl_34 set bdi_attrib_569 = 100 where bdi_attrib_569 = 0",
				"delete from bdi_tbl_34 where bdi_attrib_560 = 901607",
				"insert into bdi_tbl_34 (bdi_attrib_560, bdi_attrib_511, bdi_attrib_564, bdi_attrib_565, bdi_attrib_569, bdi_attrib_570, bdi_attrib_573) values "
						+ queued(901607, 7352, 1));
		Process scheduler = scheduler();
		try {
			// Several passes must go by without the task starting. Matching 7352 inside 17352
			// would start it.
			Thread.sleep(8000);
			assertEquals(0, status(901607));
		} finally {
			scheduler.destroyForcibly();
			sql("update bdi_tbl_34 set bdi_attrib_569 = 100 where bdi_attrib_560 = 901607");
		}
	}
}

/*
 * Runs ExecuteJars2 workers directly, each on a thread in Ajax2.tg named Thread_<task>, for tasks
 * seeded in bdi_tbl_34. It checks the status, pid and log file that each launch leaves behind. The
 * helpers poll the database and the log folder because the launched programs run outside the test
 * thread. Ajax2.killThread and RDQEexcute.fileSizeCheck's choice of queue are covered as well.
 */
package main.ajax_3300;

import static com.garreno.internal.TestDb.sql;
import static com.garreno.internal.TestDb.value;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Launching and killing tasks: a worker as the scheduler creates it (Thread_<task> in the Workers
 * group) with the Spark and remote-launcher stand-ins (sparkcodes.sh runs SPARKCODES_SECONDS, 8 s
 * here).
 */
class ExecuteJars2Test {

	/**
	 * The second argument takes the form service.jar|task|attempt, the same shape that DBUtils
	 * lists.
	 */
	static Thread worker(int task, String service, int attempt, String cluster) {
		String name = "Thread_" + task;
		Thread thread = new Thread(Ajax2.tg,
				new ExecuteJars2(String.valueOf(task), service + ".jar|" + task + "|" + attempt, service, cluster, name), name);
		thread.start();
		return thread;
	}

	static void task(int task, int service, Object reference, String inputs) throws Exception {
		// Replaces the task row with status 0 and a null bdi_attrib_565; inputs goes unescaped
		// into bdi_attrib_562, so it must contain no single quote.
		sql("delete from bdi_tbl_34 where bdi_attrib_560 = " + task,
				"insert into bdi_tbl_34 (bdi_attrib_560, bdi_attrib_511, bdi_attrib_564, bdi_attrib_562, bdi_attrib_565, bdi_attrib_569)"
						+ " values (" + task + ", " + service + ", " + reference + ", '" + inputs + "', null, 0)");
	}

	/**
	 * Waits up to 50 × 100 ms (5 s) for the pid column bdi_attrib_571; if it is still null, the
	 * cast and longValue throw NullPointerException.
	 */
	static long pid(int task) throws Exception {
		for (int i = 0; i < 50 && value("select bdi_attrib_571 from bdi_tbl_34 where bdi_attrib_560 = " + task) == null; i++)
			Thread.sleep(100);
		return ((Number) value("select bdi_attrib_571 from bdi_tbl_34 where bdi_attrib_560 = " + task)).longValue();
	}

	/** The task's log once it holds the text, or as it is after 15 s. */
	static String log(String file, String text) throws Exception {
		Path path = Path.of("log", file);
		// Polls up to 150 × 100 ms (15 s); if the file never appears, an empty string is returned.
		for (int i = 0; i < 150 && !(Files.exists(path) && Files.readString(path).contains(text)); i++)
			Thread.sleep(100);
		return Files.exists(path) ? Files.readString(path) : "";
	}

	@Test
	void startsTheTasksProgramMarksItRunningAndRecordsItsRealPid() throws Exception {
		task(901501, 2310, 901501, "{}");
		// join returns as soon as the worker ends; the program's pid is still alive afterwards, so
		// this worker does not wait for it.
		worker(901501, "2310", 1, "1").join();
		assertEquals(4, value("select bdi_attrib_569 from bdi_tbl_34 where bdi_attrib_560 = 901501 and bdi_attrib_567 is not null"));
		assertTrue(ProcessHandle.of(pid(901501)).isPresent());
		assertTrue(log("2310_901501.log", "stand-in").contains("sparkcodes.sh stand-in: 2310.jar 901501 1 ERROR"));
	}

	@Test
	void aClusterThatIsNotLocalGoesThroughTheRemoteLauncher() throws Exception {
		task(901502, 9151, 901502, "{}");
		// Cluster 7 is launched through program 9000, so the log is named after 9000 and no 9151
		// log is written.
		worker(901502, "9151", 2, "7").join();
		assertEquals(4, value("select bdi_attrib_569 from bdi_tbl_34 where bdi_attrib_560 = 901502"));
		assertTrue(log("9000_901502.log", "stand-in").contains("9000.jar stand-in: remote launch of 9151.jar 901502 2 INFO"));
		assertFalse(Files.exists(Path.of("log", "9151_901502.log")));
	}

	@Test
	void the2020FamilyWaitsForItsProgramAndKeepsItsOutput() throws Exception {
		task(901503, 2020, 901503, "{\"bdi_attrib_1100\": \"77\"}");
		Thread worker = worker(901503, "2020", 1, "null");
		// Three seconds in, the 2020 worker is still alive and waiting on its program; the input's
		// bdi_attrib_1100 value, 77, shows up among the program's arguments.
		Thread.sleep(3000);
		assertTrue(worker.isAlive());
		assertTrue(ProcessHandle.of(pid(901503)).isPresent());
		worker.join(15000);
		assertFalse(worker.isAlive());
		assertTrue(log("2020_901503.log", "stand-in").contains("sparkcodes.sh stand-in: 2020.jar 901503 ERROR 77 1"));
	}

	@Test
	void killThreadKillsAWaitingWorkersProcessAndMarksItsTaskDeleted() throws Exception {
		task(901504, 2020, 901504, "{\"bdi_attrib_1100\": \"78\"}");
		Thread worker = worker(901504, "2020", 1, "2");
		long pid = pid(901504);
		// The task is marked 50 before killThread; afterwards the worker and its process are gone
		// and the status reads 55.
		sql("update bdi_tbl_34 set bdi_attrib_569 = 50 where bdi_attrib_560 = 901504");

		Ajax2.killThread();

		worker.join(3000);
		assertFalse(worker.isAlive());
		assertFalse(ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false));
		assertEquals(55, value("select bdi_attrib_569 from bdi_tbl_34 where bdi_attrib_560 = 901504"));
	}

	@Test
	void fileSizeCheckChoosesTheQueueBySizeAndDelimiter() throws Exception {
		Files.createDirectories(Path.of("data"));
		Files.writeString(Path.of("data", "small.csv"), "id,name\n1,a\n");
		try (RandomAccessFile large = new RandomAccessFile("data/large.csv", "rw")) {
			// 11 × 1024 × 1024 = 11,534,336 bytes.
			large.setLength(11L * 1024 * 1024);
		}
		// Links 90153 to 90154 and gives 90154 a 'ctra' row, so task 901507 gets "1" even though
		// its file is the small one.
		sql("replace into bdi_tbl_32 values (5190, 'Raw data quality', 'dq_queue', 'DQ')",
				"replace into bdi_tbl_1071 values (9015, 90153, 90154, 'Delimited', 1, 2)",
				"delete from bdi_tbl_1043 where bdi_attrib_8000 = 90154",
				"insert into bdi_tbl_1043 values (90154, 'ctra')");
		task(901505, 5190, 90151, "{\"file_name\": \"data/small.csv\"}");
		task(901506, 5190, 90152, "{\"file_name\": \"data/large.csv\"}");
		task(901507, 5190, 90153, "{\"file_name\": \"data/small.csv\"}");

		// The small file with no such row gives "0", the large file gives "1"; the queue,
		// dq_queue, comes from service 5190's row in bdi_tbl_32.
		assertArrayEquals(new String[] { "0", "dq_queue" }, RDQEexcute.fileSizeCheck(901505));
		assertArrayEquals(new String[] { "1", "dq_queue" }, RDQEexcute.fileSizeCheck(901506));
		assertArrayEquals(new String[] { "1", "dq_queue" }, RDQEexcute.fileSizeCheck(901507));

		// On cluster 3, the large-file task goes through spark-submit on yarn with the queue set
		// to dq_queue.
		worker(901506, "5190", 1, "3").join();
		assertTrue(log("5190_901506.log", "stand-in").contains("spark-submit stand-in: --master yarn"
				+ " --conf spark.hadoop.yarn.timeline-service.enabled=false --queue dq_queue RawDataQuality.py 901506 1 INFO"));
		Files.delete(Path.of("data", "large.csv"));
	}
}

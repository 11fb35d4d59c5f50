/*
 * Checks the Task Executioner's settings and library helpers against the test database: folder and
 * log-file names, platform and S3 connection parameters, an S3 object download, and how updateTask
 * closes a task. Each test seeds rows through TestDb.sql or sibling tests' helpers, calls the
 * code, then compares its results or the rows it leaves.
 */
package com.garreno.internal;

import static com.garreno.internal.TestDb.sql;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Connection settings, the S3 download and InsertUpdateTasks.updateTask in the Task Executioner's
 * copy, which reads its settings one level up (../config).
 */
class LibraryCopyTest {

	/**
	 * Passed to updateTask as both of its logger arguments.
	 */
	static final Logger log = LoggerFactory.getLogger("LibraryCopyTest");

	@Test
	void readsFoldersLogFileNamesAndPlatformParameters() throws Exception {
		CommonFunction settings = new CommonFunction();
		// The landing and staging folders are expected to end in today's date, formatted
		// yyyy-MM-dd.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals("landing/" + today, settings.getLandingDir(1, 1, 1, 1));
		assertEquals("staging/" + today, settings.getStagingDir(1, 1, 1, 1));
		// The name is built from 3300, 901701 and 1, then a yyyy-MM-dd date and six time digits;
		// the last argument, 0, does not appear in it.
		assertTrue(settings.getLogFile(3300, 901701, 1, 0).matches("log/3300_901701_1_\\d{4}-\\d{2}-\\d{2}-\\d{6}\\.log"));

		// Seeds platform 9171 with the MySQL and AWS parameter sets; the S3 lookup then returns
		// the AWS set's six values in this order.
		ConnectionSettingsTest.platform(9171, ConnectionSettingsTest.MYSQL, ConnectionSettingsTest.AWS, 0, 5, 3);
		assertArrayEquals(new String[] { "AWS", "ak", "sk", "us-east-1", "raw", "in" }, settings.getS3ConnectionParam(1, 1, 1, 9171, 3300));
		// Platform 9172 pairs MySQL with SFTP, and the first element of getPlatformParam comes
		// from the first of the two sets.
		sql("replace into bdi_platform values (9172, 5, 3, 1, '" + ConnectionSettingsTest.MYSQL + "', '" + ConnectionSettingsTest.SFTP + "')");
		assertEquals("MYSQL", CommonLib.getPlatformParam(1, 1, 1, 9172)[0]);
		// With no row for platform 9173, getPlatformParam returns two nulls instead of failing.
		sql("delete from bdi_platform where platf_id = 9173");
		assertArrayEquals(new String[2], CommonLib.getPlatformParam(1, 1, 1, 9173));

		// A repeated lookup must leave each class's java.util.logging logger with exactly one
		// handler.
		settings.getS3ConnectionParam(1, 1, 1, 9171, 3300);
		assertEquals(1, java.util.logging.Logger.getLogger(CommonFunction.class.getName()).getHandlers().length);
		assertEquals(1, java.util.logging.Logger.getLogger(CommonLib.class.getName()).getHandlers().length);
	}

	@Test
	void fetchesAnObjectFromS3() throws Exception {
		// Puts the object in the test S3 store; uploadToS3 copies it to the given local path and
		// returns true.
		DownloadFromS3Test.put("orders-901702.csv", "id\n7\n");
		Files.createDirectories(Path.of("data"));
		assertTrue(DownloadFromS3.uploadToS3("orders-901702.csv", "data/orders-901702.csv", 901702, 1, 1));
		assertEquals("id\n7\n", Files.readString(Path.of("data", "orders-901702.csv")));
	}

	@Test
	void aSuccessAndAFailureEndTheTaskAndCopyItIntoItsHistory() throws Exception {
		// Task 901703 starts as running; a success ends it with status 100 and no message.
		InsertUpdateTasksTest.running(901703);
		InsertUpdateTasks.updateTask(log, log, "5110", 901703, 4, 3, true, 12, null);
		InsertUpdateTasksTest.assertEnded(901703, 100, null);
		InsertUpdateTasksTest.running(901704);
		// A failure ends the task with status 25 and keeps the message it was given.
		InsertUpdateTasks.updateTask(log, log, "5110", 901704, 4, 3, false, 12, "table 'sales' missing");
		InsertUpdateTasksTest.assertEnded(901704, 25, "table 'sales' missing");
	}
}

/*
 * Drives the 9151 mailer end to end. Each test seeds a task row and its approvers through
 * request(), runs AuditLog.main in this JVM, then checks three things: the approvers' inboxes over
 * IMAP, the task's bdi_attrib_569 through progress(), and the count of its bdi_tbl_142 rows
 * through activityRows(). Each test uses its own task id from 903001 to 903007. Each address
 * carries System.nanoTime(), so an inbox holds only this run's mail. The one case that needs a
 * failing mailx starts the mailer in a child JVM, because only a new process can be given a
 * different PATH.
 */
package main.auditlog_9151;

import static com.garreno.internal.TestDb.inbox;
import static com.garreno.internal.TestDb.mailAccount;
import static com.garreno.internal.TestDb.sql;
import static com.garreno.internal.TestDb.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The mailer run as the Task Executioner starts it, on the gateway and SMTP stand-ins. */
class AuditLogTest {

	/** A 9151 task for a request whose approvers are the given users. */
	static void request(int task, String userIds, String... users) throws Exception {
		// Deleting first lets a test rerun on the same task id. The task id also fills
		// bdi_attrib_564 and the inputs' bdi_attrib_1099, so the inputs lead to the bdi_tbl_1086
		// row inserted below, whose list names the approvers' ids. bdi_attrib_569 = 4 is the
		// running status that DBUtils documents.
		sql("delete from bdi_tbl_34 where bdi_attrib_560 = " + task,
				"delete from bdi_tbl_142 where bdi_attrib_2003 = '" + task + "'",
				"delete from bdi_tbl_1086 where bdi_attrib_1099 = " + task,
				"insert into bdi_tbl_34 (bdi_attrib_560, bdi_attrib_511, bdi_attrib_562, bdi_attrib_564, bdi_attrib_565, bdi_attrib_567, bdi_attrib_569)"
						+ " values (" + task + ", 9151, '{\"bdi_attrib_1099\": " + task + "}', " + task + ", now(), now(), 4)",
				"insert into bdi_tbl_1086 values (" + task + ", '" + userIds + "')");
		// Uses replace rather than insert, so a user row left by an earlier run, or id 35 seeded
		// again with a new address, is overwritten instead of failing.
		for (String user : users)
			sql("replace into bdi_tbl_13 values " + user);
	}

	static Object progress(int task) throws Exception {
		return value("select bdi_attrib_569 from bdi_tbl_34 where bdi_attrib_560 = " + task);
	}

	/**
	 * count(*) comes back as a Long, so the tests compare it with 2L, 1L and 0L; an int literal
	 * would box to Integer and never equal it.
	 */
	static Object activityRows(int task) throws Exception {
		return value("select count(*) from bdi_tbl_142 where bdi_attrib_2003 = '" + task + "'");
	}

	@Test
	void mailsEachApproverTheAuditLogLinkOnceAndSetsProgress110() throws Exception {
		String ann = "ann" + System.nanoTime() + "@example.com", bob = "bob" + System.nanoTime() + "@example.com";
		mailAccount(true);
		request(903001, "[31, 32]", "(31, 'Data Owner', 'Ann', 'Lee', '" + ann + "')",
				"(32, 'Steward', 'Bob', 'Ray', '" + bob + "')");

		AuditLog.main(new String[] { "903001", "1", "INFO" });

		List<String> annMail = inbox(ann);
		assertEquals(1, annMail.size());
		assertTrue(annMail.get(0).startsWith("Requests Waiting for your Approval\nDear Ann Lee,"), annMail.get(0));
		assertTrue(annMail.get(0).contains("Click on the link to access them, http://localhost:8080/data-publish"));
		assertTrue(annMail.get(0).contains("Data Platform Team"));
		assertEquals(1, inbox(bob).size());
		assertEquals(110, progress(903001));
		// One row per approver mailed: two approvers give two rows.
		assertEquals(2L, activityRows(903001));
	}

	@Test
	void aRequestWithoutUserIdsSetsProgress100AndSendsNothing() throws Exception {
		mailAccount(true);
		request(903002, "[]");
		AuditLog.main(new String[] { "903002", "1", "INFO" });
		assertEquals(100, progress(903002));
		assertEquals(0L, activityRows(903002));
	}

	@Test
	void anInvalidAddressIsSkippedAndTheOthersStillGetTheirs() throws Exception {
		String cy = "cy" + System.nanoTime() + "@example.com";
		mailAccount(true);
		// User 34's address cannot be parsed as one, so only Cy is mailed and counted, yet the
		// task still ends at 110.
		request(903003, "[33, 34]", "(33, 'Owner', 'Cy', 'Doe', '" + cy + "')", "(34, 'Owner', 'No', 'Mail', 'not an address')");
		AuditLog.main(new String[] { "903003", "1", "INFO" });
		assertEquals(1, inbox(cy).size());
		assertEquals(1L, activityRows(903003));
		assertEquals(110, progress(903003));
	}

	@Test
	void withoutASenderAccountTheMailGoesThroughMailx() throws Exception {
		String dee = "dee" + System.nanoTime() + "@example.com";
		mailAccount(false);
		request(903004, "[35]", "(35, 'Owner', 'Dee', 'Fox', '" + dee + "')");
		AuditLog.main(new String[] { "903004", "1", "INFO" });
		List<String> mail = inbox(dee);
		assertEquals(1, mail.size());
		assertTrue(mail.get(0).contains("Dear Dee Fox,"));
		assertEquals(110, progress(903004));
	}

	@Test
	void aMailThatMailxCannotSendFailsTheTask() throws Exception {
		mailAccount(false);
		request(903006, "[35]", "(35, 'Owner', 'Dee', 'Fox', 'dee" + System.nanoTime() + "@example.com')");
		// This mailx reads and drops its input, then exits 1. Putting its folder first on the
		// child's PATH makes the mailer find it before any other mailx.
		Path bin = Files.createTempDirectory("mailx");
		Files.writeString(bin.resolve("mailx"), "#!/bin/sh\ncat > /dev/null\nexit 1\n");
		bin.resolve("mailx").toFile().setExecutable(true);
		ProcessBuilder mailer = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "main.auditlog_9151.AuditLog", "903006", "1", "INFO")
				.redirectErrorStream(true).redirectOutput(new File("log/AuditLogTest.out"));
		mailer.environment().put("PATH", bin + ":" + System.getenv("PATH"));
		// The mailer must exit non-zero and leave progress at 25 with no bdi_tbl_142 row written.
		assertNotEquals(0, mailer.start().waitFor());
		assertEquals(25, progress(903006));
		assertEquals(0L, activityRows(903006));
	}

	@Test
	void inputsWithoutTheRequestFailTheTask() throws Exception {
		request(903007, "[]");
		// Inputs without bdi_attrib_1099 make main throw, and the task is left at 25.
		sql("update bdi_tbl_34 set bdi_attrib_562 = '{}' where bdi_attrib_560 = 903007");
		assertThrows(Exception.class, () -> AuditLog.main(new String[] { "903007", "1", "INFO" }));
		assertEquals(25, progress(903007));
	}

	@Test
	void aWrongArgumentCountStopsWithTheProgramsMessage() {
		Exception e = assertThrows(Exception.class, () -> AuditLog.main(new String[] { "903005", "1" }));
		assertEquals("9151 arguments not right for this program", e.getMessage());
	}
}

/*
 * Checks Decrypt's round trip on connection JSON, CipherData's file encryption as decrypted again
 * by Test.main, and that a failing CipherData script logs a failure step row.
 */
package com.garreno.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/** Secrets with Decrypt, and files with CipherData's scripts and the key of bdi_tbl_16. */
class SecretsTest {

	static final Logger log = LoggerFactory.getLogger("SecretsTest");

	@Test
	void decryptGivesBackWhatEncryptHidAndNullForWhatItCannotDecrypt() throws Exception {
		String connection = "{\"host\":\"127.0.0.1\",\"db_type\":\"MYSQL\",\"pwd\":\"p'w\"}";
		String encrypted = Decrypt.encrypt(connection);
		assertNotEquals(connection, encrypted);
		// Encrypting the same text twice gives different output, yet the first result still
		// decrypts to the original.
		assertNotEquals(encrypted, Decrypt.encrypt(connection));
		assertEquals(connection, Decrypt.getDeciphered(encrypted));
		// Forty zero bytes in Base64 make getDeciphered return null rather than throw.
		assertNull(Decrypt.getDeciphered(Base64.getEncoder().encodeToString(new byte[40])));
		Decrypt.main(new String[0]);
	}

	@Test
	void cipherDataEncryptsAFileThatTestMainDecrypts() throws Exception {
		TestDb.mailAccount(true);
		Files.createDirectories(Path.of("data"));
		Files.writeString(Path.of("data", "customers.csv"), "id,name\n1,Ann\n");
		// Removing the output first keeps a file from an earlier run from passing the check below.
		Files.deleteIfExists(Path.of("test_decrpt.csv"));

		CipherData.encrypt(log, log, 905601, 1, 1, "Encrypting", "data/customers.csv", "test_enc.csv");
		// The file is read as ISO-8859-1 so any byte decodes; the encrypted content must differ
		// from the plain text.
		assertNotEquals("id,name\n1,Ann\n", Files.readString(Path.of("test_enc.csv"), java.nio.charset.StandardCharsets.ISO_8859_1));
		// Fully qualified because the imported JUnit annotation already takes the simple name
		// Test.
		com.garreno.internal.Test.main(new String[0]);
		assertEquals("id,name\n1,Ann\n", Files.readString(Path.of("test_decrpt.csv")));
	}

	@Test
	void aScriptThatFailsEndsTheStepWithAFailureRow() throws Exception {
		TestDb.mailAccount(true);
		// A ListAppender on the logback logger captures the step rows; the finally detaches it so
		// later tests are not recorded.
		ListAppender<ILoggingEvent> rows = new ListAppender<>();
		rows.start();
		((ch.qos.logback.classic.Logger) log).addAppender(rows);
		try {
			CipherData.encrypt(log, log, 905602, 1, 1, "Encrypting", "data/no-such-file.csv", "test_enc.csv");
		} finally {
			((ch.qos.logback.classic.Logger) log).detachAppender(rows);
		}
		List<String> messages = rows.list.stream().map(ILoggingEvent::getFormattedMessage).toList();
		// The missing input file must produce a row with the failure ending, and never the row
		// ending ',1,0,0'.
		assertTrue(messages.stream().anyMatch(m -> m.startsWith("905602,1,1, Encrypting") && m.endsWith(",0,53520,1")), messages.toString());
		assertFalse(messages.contains("905602,1,1, Encrypting,,1,0,0"));
	}
}

/*
 * Checks how a platform's connection parameters are read: the stored JSON is decrypted and
 * flattened into a string array led by its type, and the platform's flags choose its direct-access
 * or file-transfer JSON. It also covers the bdi_platform lookup, logger handlers and values from
 * the settings.
 */
package com.garreno.internal;

import static com.garreno.internal.TestDb.sql;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

/** Connection settings in this part's copy: connection parameters of platforms, working folders and settings. */
class ConnectionSettingsTest {

	/**
	 * Each JSON holds its fields in a different order from the arrays expected below, and SFTP and
	 * ORACLE give the port as a number.
	 */
	static final String MYSQL = "{\"db_type\":\"MYSQL\",\"host\":\"127.0.0.1\",\"port\":\"3306\",\"dbname\":\"edm\",\"login\":\"edm_user\",\"pwd\":\"edm_pass\"}";
	static final String SFTP = "{\"db_type\":\"SFTP\",\"host\":\"files.local\",\"port\":22,\"login\":\"ftp\",\"pwd\":\"secret\",\"directory\":\"/in\"}";
	static final String AWS = "{\"db_type\":\"AWS\",\"access_key\":\"ak\",\"secret_key\":\"sk\",\"region\":\"us-east-1\",\"bucket\":\"raw\",\"directory\":\"in\"}";
	static final String ORACLE = "{\"db_type\":\"ORACLE\",\"host\":\"ora.local\",\"port\":1521,\"login\":\"scott\",\"pwd\":\"tiger\",\"dbname\":\"sales\",\"sid\":\"ORCL\"}";

	/**
	 * A platform whose direct-access and file-transfer parameters are both stored encrypted; its
	 * flags: data access, technology type and batch data service type.
	 */
	static void platform(int id, String direct, String transfer, int access, int techType, int serviceType) throws Exception {
		// The display row is keyed by the id modulo 100, so 9071 gets row 71; both JSON values are
		// stored through Decrypt.encrypt.
		sql("replace into bdi_tbl_1019 values (" + (id % 100) + ", 'Platform " + id + "')",
				"replace into bdi_tbl_1420 values (" + id + ", " + techType + ")",
				"replace into bdi_tbl_1020 (bdi_attrib_223, bdi_attrib_170, bdi_attrib_224, bdi_attrib_246, bdi_attrib_247, bdi_attrib_248, bdi_attrib_805)"
						+ " values (" + id + ", " + (id % 100) + ", '" + Decrypt.encrypt(direct) + "', " + access + ", " + serviceType
						+ ", '" + Decrypt.encrypt(transfer) + "', " + id + ")");
	}

	@Test
	void givesEachPlatformTypesDecryptedParameters() throws Exception {
		platform(9071, MYSQL, AWS, 0, 5, 3);
		platform(9072, MYSQL, SFTP, 0, 5, 3);
		platform(9073, ORACLE, SFTP, 1, 5, 3);
		platform(9074, MYSQL, SFTP, 1, 5, 3);

		// With access flag 0, platform 9071 answers its transfer JSON as type, key, secret,
		// region, bucket and directory; the numeric SFTP port of 9072 comes back as the text "22".
		assertArrayEquals(new String[] { "AWS", "ak", "sk", "us-east-1", "raw", "in" }, PlatformDBUtil.getParam(1, 1, 1, 9071, 9151));
		assertArrayEquals(new String[] { "SFTP", "files.local", "22", "ftp", "secret", "/in" },
				new CommonFunction().getFtpConnectionParam(1, 1, 1, 9072, 9151));
		assertArrayEquals(new String[] { "ORACLE", "ora.local", "1521", "scott", "tiger", "sales", "ORCL" },
				new CommonFunction().getJDBCConnectionParam(1, 1, 1, 9073, 9151));
		// With access flag 1, tech type 5 and service type 3, platform 9074 answers its direct
		// JSON instead, with dbname moved to the end.
		assertArrayEquals(new String[] { "MYSQL", "127.0.0.1", "3306", "edm_user", "edm_pass", "edm" }, PlatformDBUtil.getParam(1, 1, 1, 9074, 9151));

		try (Connection connection = PlatformDBUtil.dbConnection(1, 1, 1, 9074, 9151);
				ResultSet rs = connection.createStatement().executeQuery("select count(*) from bdi_tbl_34")) {
			assertTrue(rs.next());
		}
		// dbConnection gives an open connection for the MYSQL parameters but null for the
		// ORACLE-typed platform 9073.
		assertNull(PlatformDBUtil.dbConnection(1, 1, 1, 9073, 9151));
	}

	@Test
	void thePlatformsFlagsChooseWhichParametersAreUsed() throws Exception {
		// All three have access flag 1, yet tech type 12 (9075) or service type 1 (9076) still
		// give the transfer JSON; service type 2 gives the direct one when the last argument is
		// 5110.
		platform(9075, MYSQL, SFTP, 1, 12, 3);
		platform(9076, MYSQL, SFTP, 1, 5, 1);
		platform(9077, MYSQL, SFTP, 1, 5, 2);
		assertEquals("SFTP", PlatformDBUtil.getParam(1, 1, 1, 9075, 9151)[0]);
		assertEquals("SFTP", PlatformDBUtil.getParam(1, 1, 1, 9076, 9151)[0]);
		assertEquals("MYSQL", PlatformDBUtil.getParam(1, 1, 1, 9077, 5110)[0]);

		// bdi_platform holds the JSON unencrypted; getPlatformParam returns the type and the raw
		// direct JSON for 9078, but the transfer type for 9079, whose third value is 1 rather than
		// 2.
		sql("replace into bdi_platform values (9078, 5, 2, 1, '" + MYSQL + "', '" + SFTP + "'),"
				+ " (9079, 5, 1, 1, '" + MYSQL + "', '" + SFTP + "')");
		assertArrayEquals(new String[] { "MYSQL", MYSQL }, CommonLib.getPlatformParam(1, 1, 1, 9078));
		assertEquals("SFTP", CommonLib.getPlatformParam(1, 1, 1, 9079)[0]);
		sql("delete from bdi_platform where platf_id = 9080");
		// A missing platform gives an array of two nulls, not an exception.
		assertArrayEquals(new String[2], CommonLib.getPlatformParam(1, 1, 1, 9080));
	}

	@Test
	void eachLoggerKeepsOneStepLogHandlerHoweverOftenItIsCalled() throws Exception {
		platform(9081, MYSQL, SFTP, 0, 5, 3);
		sql("replace into bdi_platform values (9081, 5, 3, 1, '" + MYSQL + "', '" + SFTP + "')");
		// Two rounds of calls: a logger that added its handler on every call would end with two.
		for (int i = 0; i < 2; i++) {
			MetaDBUtil.getMetaDBConnection(1, 1, 1);
			new CommonFunction().getFtpConnectionParam(1, 1, 1, 9081, 9151);
			CommonLib.getPlatformParam(1, 1, 1, 9081);
		}
		for (Class<?> c : new Class<?>[] { MetaDBUtil.class, CommonFunction.class, CommonLib.class })
			assertEquals(1, Logger.getLogger(c.getName()).getHandlers().length, c.getName());
	}

	@Test
	void readsFoldersLogFileNamesLinksAndTableInformationFromTheSettings() {
		CommonFunction settings = new CommonFunction();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals("landing/" + today, settings.getLandingDir(1, 1, 1, 1));
		assertEquals("staging/" + today, settings.getStagingDir(1, 1, 1, 1));
		assertTrue(new File("staging/" + today).isDirectory());
		// getLogFile(9151, 905501, 2, 0) joins its first three arguments with a date and six more
		// digits under log/.
		assertTrue(settings.getLogFile(9151, 905501, 2, 0).matches("log/9151_905501_2_\\d{4}-\\d{2}-\\d{2}-\\d{6}\\.log"));
		assertEquals("http://localhost:8080/", CommonFunction.getLink());
		assertEquals("bdi_tbl_34", MetaDBUtil.getMetaInfo("TASK", "TABLE", 1, 1, 1));
		assertNull(new CommonLib().getProperty("NO_SUCH_KEY", new File("config/platform.properties"), 1, 1, 1));
	}
}

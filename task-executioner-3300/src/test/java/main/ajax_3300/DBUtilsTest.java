/*
 * Checks DBUtils' queue queries on bdi_tbl_34. getJoblistJavaCommand lists each queued task as
 * task~service.jar|task|attempt~service~cluster, and updateTask takes a task out of both lists.
 */
package main.ajax_3300;

import static com.garreno.internal.TestDb.sql;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The scheduler's queue on the metadata database. */
class DBUtilsTest {

	@Test
	void aQueuedTaskComesBackInTheWorkersFormatAndAStartedOneDoesNot() throws Exception {
		sql("delete from bdi_tbl_34 where bdi_attrib_560 in (901101, 901102)",
				"insert into bdi_tbl_34 (bdi_attrib_560, bdi_attrib_511, bdi_attrib_565, bdi_attrib_569, bdi_attrib_570, bdi_attrib_573)"
						+ " values (901101, 9151, now() - interval 1 minute, 0, null, 2),"
						+ " (901102, 9151, now() - interval 1 minute, 0, 7, 1)");
		// A null bdi_attrib_570 appears as the text null in the last field.
		assertTrue(DBUtils.getJoblistJavaCommand().contains("901101~9151.jar|901101|2~9151~null"));
		assertTrue(DBUtils.getJoblistJavaCommand().contains("901102~9151.jar|901102|1~9151~7"));

		// Once updated, 901102 is gone from both getJoblistJavaCommand and getJoblist.
		DBUtils.updateTask("901102");
		assertFalse(DBUtils.getJoblistJavaCommand().contains("901102~9151.jar|901102|1~9151~7"));
		assertFalse(DBUtils.getJoblist().contains("901102"));
		sql("delete from bdi_tbl_34 where bdi_attrib_560 in (901101, 901102)");
	}
}

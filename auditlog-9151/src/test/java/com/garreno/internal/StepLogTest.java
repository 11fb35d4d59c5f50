/*
 * Checks that MetaDBUtil's step logging writes one bdi_tbl_36 row per step through LogHandler, and
 * the line layout BdiLogFormat gives a record.
 */
package com.garreno.internal;

import static com.garreno.internal.TestDb.sql;
import static com.garreno.internal.TestDb.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

/** Step-log rows in bdi_tbl_36 through LogHandler, and the log line format. */
class StepLogTest {

	@Test
	void eachStepRecordWritesOneRowThatItsLaterRecordUpdates() throws Exception {
		sql("delete from bdi_tbl_36 where bdi_attrib_560 = 905401");
		// The last arguments, 3 and 4, reappear as bdi_attrib_621; each call leaves one row, so a
		// step's closing record updates the row its start wrote.
		MetaDBUtil.getMetaDBConnection(905401, 1, 3);
		assertNull(MetaDBUtil.getMetaInfo("NO_SUCH_TYPE", "TABLE", 905401, 1, 4));

		assertEquals(2L, value("select count(*) from bdi_tbl_36 where bdi_attrib_560 = 905401"));
		assertEquals("Getting Metadata connection",
				value("select bdi_attrib_622 from bdi_tbl_36 where bdi_attrib_560 = 905401 and bdi_attrib_620 = 1 and bdi_attrib_621 = 3"));
		// bdi_attrib_626 is 1 for the step that succeeded, with bdi_attrib_623 and bdi_attrib_624
		// both filled.
		assertEquals(1, value("select bdi_attrib_626 from bdi_tbl_36 where bdi_attrib_560 = 905401 and bdi_attrib_621 = 3"
				+ " and bdi_attrib_623 is not null and bdi_attrib_624 is not null"));
		// the lookup of an unknown type failed
		assertEquals(0, value("select bdi_attrib_626 from bdi_tbl_36 where bdi_attrib_560 = 905401 and bdi_attrib_621 = 4"));
	}

	@Test
	void formatsARecordWithTheTimeLevelSourceAndMessage() throws Exception {
		LogRecord record = new LogRecord(Level.WARNING, "1,1,1,step,,0,0,0");
		record.setSourceClassName("com.garreno.internal.CommonLib");
		record.setSourceMethodName("getProperty");
		BdiLogFormat format = new BdiLogFormat();
		String line = format.format(record);
		// Layout: time, level, source method, source class and message, separated by ' : '.
		assertTrue(line.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2} : WARNING : getProperty : com.garreno.internal.CommonLib : 1,1,1,step,,0,0,0"), line);

		// a record formatted later carries its own time
		Thread.sleep(1100);
		// After a pause past a second boundary, the line must start with a time read just before
		// or just after formatting; a time kept from the first call would match neither.
		String before = CurrentTime.getCurrentTime();
		line = format.format(record);
		assertTrue(line.startsWith(before) || line.startsWith(CurrentTime.getCurrentTime()), line);
	}
}

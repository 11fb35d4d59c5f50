/*
 * Checks DbUtil.execUpdateSQL and getQueryResult on the metadata database: positional parameters,
 * row counts, rows as column-name maps, and what a failed statement returns.
 */
package com.garreno.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** DbUtil in this part's copy (a subclass checks the other part's): SQL on the metadata database through DBConnectionFactory. */
public class DbUtilTest {

	static final Logger log = LoggerFactory.getLogger("DbUtilTest");

	@Test
	public void updatesAndQueriesTheTaskTable() {
		DbUtil.execUpdateSQL(log, log, 0, 0, 0, "clean", "delete from bdi_tbl_34 where bdi_attrib_560 = 902001", null);
		// Keys are the 1-based positions of the ? marks; a null map, as in the delete above, runs
		// the text as written.
		LinkedHashMap<Integer, Object> params = new LinkedHashMap<>();
		params.put(1, 902001);
		params.put(2, "{\"a\":1}");
		assertEquals(1, DbUtil.execUpdateSQL(log, log, 902001, 1, 1, "insert",
				"insert into bdi_tbl_34 (bdi_attrib_560, bdi_attrib_511, bdi_attrib_562) values (?, 9151, ?)", params));

		LinkedHashMap<Integer, Object> key = new LinkedHashMap<>();
		key.put(1, 902001);
		List<Map<String, Object>> rows = DbUtil.getQueryResult(log, log, 902001, 1, 1, "query",
				"select bdi_attrib_511, bdi_attrib_562 from bdi_tbl_34 where bdi_attrib_560 = ?", key);
		assertEquals(1, rows.size());
		// The integer column is read through Number, so the test holds whichever integer type the
		// driver returns.
		assertEquals(9151, ((Number) rows.get(0).get("bdi_attrib_511")).intValue());
		assertEquals("{\"a\":1}", rows.get(0).get("bdi_attrib_562"));
	}

	@Test
	public void aFailedStatementGivesMinus99AndAnEmptyResult() {
		// No exception reaches the caller: a failed update returns -99 and a failed query an empty
		// list.
		assertEquals(-99, DbUtil.execUpdateSQL(log, log, 0, 0, 0, "bad", "update no_such_table set x = 1", null));
		assertTrue(DbUtil.getQueryResult(log, log, 0, 0, 0, "bad", "select x from no_such_table", null).isEmpty());
	}
}

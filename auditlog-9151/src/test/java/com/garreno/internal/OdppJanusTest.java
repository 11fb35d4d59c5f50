/*
 * Checks SQL run through the Janus gateway by JsonToMapConveter: positional parameters, text that
 * must arrive unchanged, statements spanning lines, results as column-name maps, the answer to a
 * refused request, and that repeated calls leave no file descriptors open.
 */
package com.garreno.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.garreno.internal.model.OdppJanusResponse;

/** SQL through the Janus gateway stand-in. */
class OdppJanusTest {

	static final Logger log = LoggerFactory.getLogger("OdppJanusTest");

	@Test
	void runsAnUpdateAndAQueryWithParametersThroughTheGateway() throws Exception {
		TestDb.sql("delete from bdi_tbl_34 where bdi_attrib_560 = 904001",
				"insert into bdi_tbl_34 (bdi_attrib_560, bdi_attrib_511, bdi_attrib_569) values (904001, 9151, 0)");
		// Parameters fill the ? marks by position; the update reports one changed row, and the
		// query returns the new value under its alias.
		LinkedHashMap<Integer, Object> params = new LinkedHashMap<>();
		params.put(1, 25);
		params.put(2, 904001);
		assertEquals(1, JsonToMapConveter.execUpdateSQL(log, log, 904001, 1, 1, "update",
				"update bdi_tbl_34 set bdi_attrib_569 = ? where bdi_attrib_560 = ?", params, 9151));

		List<Map<String, Object>> rows = JsonToMapConveter.getQueryResult(log, log, 904001, 1, 1, "query",
				"select bdi_attrib_569 as progress, bdi_attrib_511 from bdi_tbl_34 where bdi_attrib_560 = ?", params2(904001), 9151);
		assertEquals(1, rows.size());
		// Numbers come back as Integer, so they compare equal to int literals.
		assertEquals(25, rows.get(0).get("progress"));
		assertEquals(9151, rows.get(0).get("bdi_attrib_511"));
	}

	@Test
	void aTextParameterIsOneSqlLiteralWhateverItHolds() throws Exception {
		TestDb.sql("delete from bdi_tbl_34 where bdi_attrib_560 = 904002",
				"insert into bdi_tbl_34 (bdi_attrib_560, bdi_attrib_511, bdi_attrib_569) values (904002, 9151, 0)");
		// The text mixes a quote, a dollar-digit pair, a backslash and a question mark; the row
		// below is found only if all of them reach the database unchanged and the ? inside is not
		// taken as a parameter mark.
		String text = "it's $1 \\ done? yes";
		LinkedHashMap<Integer, Object> params = new LinkedHashMap<>();
		params.put(1, text);
		params.put(2, 904002);
		assertEquals(1, JsonToMapConveter.execUpdateSQL(log, log, 904002, 1, 1, "update",
				"update bdi_tbl_34 set bdi_attrib_572 = ? where bdi_attrib_560 = ?", params, 9151));
		List<Map<String, Object>> rows = JsonToMapConveter.getQueryResult(log, log, 904002, 1, 1, "query",
				"select bdi_attrib_560 from bdi_tbl_34 where bdi_attrib_572 = ?", params2(text), 9151);
		assertEquals(1, rows.size());
		assertEquals(904002, rows.get(0).get("bdi_attrib_560"));
	}

	@Test
	void anUpdateOverSeveralLinesRunsAsAnUpdate() throws Exception {
		TestDb.sql("delete from bdi_tbl_34 where bdi_attrib_560 = 904003",
				"insert into bdi_tbl_34 (bdi_attrib_560, bdi_attrib_511, bdi_attrib_569) values (904003, 9151, 0)");
		// Newlines separate the keywords, and null parameters run the statement as written; the
		// read-back shows the update took effect.
		assertEquals(1, JsonToMapConveter.execUpdateSQL(log, log, 904003, 1, 1, "update",
				"update bdi_tbl_34\nset bdi_attrib_569 = 110\nwhere bdi_attrib_560 = 904003", null, 9151));
		assertEquals(110, TestDb.value("select bdi_attrib_569 from bdi_tbl_34 where bdi_attrib_560 = 904003"));
	}

	@Test
	void repeatedCallsLeaveNoConnectionOrFileOpen() throws Exception {
		JSONObject criteria = new JSONObject();
		criteria.put("requestId", "none");
		// Each entry of /proc/self/fd is an open descriptor; ten rounds of three calls must add
		// fewer than ten, so no call keeps one open per round.
		int before = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 10; i++) {
			JsonToMapConveter.getQueryResult(log, log, 904001, 1, 1, "query", "select 1 as one", null, 9151);
			MongoApi.searchMongo(criteria, null, "AttemptLevelMongoMapping", "mongo_dev");
			MongoUtils.getMongoCredentials();
		}
		assertTrue(new File("/proc/self/fd").list().length - before < 10);
	}

	/**
	 * Builds a map holding one parameter at position 1.
	 */
	static LinkedHashMap<Integer, Object> params2(Object value) {
		LinkedHashMap<Integer, Object> params = new LinkedHashMap<>();
		params.put(1, value);
		return params;
	}

	@Test
	void aRequestTheGatewayRefusesComesBackAsAnErrorWithoutData() {
		// A refused query gives status 500, an error message containing 400, and no data.
		OdppJanusResponse response = new OdppJanus().getMasterClientApiResponse(9151, "select x from no_such_table");
		assertEquals(500, response.getStatusCode());
		assertTrue(response.getErrorMessage().contains("400"), response.getErrorMessage());
		assertNull(response.getData());
	}
}

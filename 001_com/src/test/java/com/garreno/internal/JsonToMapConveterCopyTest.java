package com.garreno.internal;

import org.junit.jupiter.api.Test;

/** Job L2 in the Task Executioner's copy of JsonToMapConveter: the mailer's check of its parameters. */
class JsonToMapConveterCopyTest {

	@Test
	void aTextParameterIsOneSqlLiteralWhateverItHolds() throws Exception {
		new OdppJanusTest().aTextParameterIsOneSqlLiteralWhateverItHolds();
	}
}

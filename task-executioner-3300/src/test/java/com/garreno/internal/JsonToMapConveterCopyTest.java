package com.garreno.internal;

import org.junit.jupiter.api.Test;

/** The Task Executioner's copy of JsonToMapConveter: the mailer's check of its parameters. */
class JsonToMapConveterCopyTest {

	@Test
	void aTextParameterIsOneSqlLiteralWhateverItHolds() throws Exception {
		// Runs the mailer's own check unchanged against this copy.
		new OdppJanusTest().aTextParameterIsOneSqlLiteralWhateverItHolds();
	}
}

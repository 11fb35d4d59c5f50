package com.garreno.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The Task Executioner's copy of AttemptMongoMapping: the same checks as the mailer's
 * copy, and this copy also keeps the request's unique attribute.
 */
class AttemptMongoMappingCopyTest extends AttemptMongoMappingTest {

	@Test
	void keepsTheRequestsUniqueAttribute() throws Exception {
		// Runs the inherited scenario first so the request document DX9051 exists before its
		// unique attribute is read.
		addsTheRequestsDocumentThenPushesItsLaterTasksOnce();
		assertEquals("u-9051", TestDb.request("DX9051").get("uniqueAttribute"));
	}
}

package com.garreno.internal;

/** Job L7 in the Task Executioner's copy of LogBack: the same checks as the mailer's copy. */
class LogBackCopyTest extends LogBackTest {
}

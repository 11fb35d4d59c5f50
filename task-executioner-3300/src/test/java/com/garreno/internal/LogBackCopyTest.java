package com.garreno.internal;

/** The Task Executioner's copy of LogBack: the same checks as the mailer's copy. */
class LogBackCopyTest extends LogBackTest {
}

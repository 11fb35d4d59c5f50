package com.garreno.internal;

/** The Task Executioner's copy of DbUtil: the same checks as the mailer's copy. */
class DbUtilCopyTest extends DbUtilTest {
}

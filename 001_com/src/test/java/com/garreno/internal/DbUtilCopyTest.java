package com.garreno.internal;

/** Job L1 in the Task Executioner's copy of DbUtil: the same checks as the mailer's copy. */
class DbUtilCopyTest extends DbUtilTest {
}

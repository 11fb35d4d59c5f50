/*
 * Runs a manual decryption of a local test file, first binding a log file name to the logging
 * context so CipherData's log output can be routed by it.
 */
package com.garreno.internal;

import java.io.IOException;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class Test {

	public static void main(String[] args) throws SQLException, IOException {
		Logger fileLogger=LoggerFactory.getLogger("timeBased");
		Logger jdbcLogger=LoggerFactory.getLogger("DbDataIngestion"); 
		String service_id="5110"; int task_id=0;int attemptNo=0; String logLevel="INFO" ;
		CommonFunction commfunc=new CommonFunction();
		String logfile_name = commfunc.getLogFile(Integer.parseInt(service_id), task_id, attemptNo, 0);
        // MDC values are per thread, so this is set on the calling thread before decrypt logs
        // anything.
        MDC.put("logFileName",logfile_name );
        CipherData.decrypt(jdbcLogger, fileLogger, task_id, attemptNo, 1, "Starting Cipher", "test_enc.csv", "test_decrpt.csv");
	}

}

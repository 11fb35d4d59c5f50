/*
 * Encrypts or decrypts a file by running a Python script as a child process, with the key read
 * from the database. Both methods take the same steps in the same order: write a start row through
 * jdbcLogger, query the key, build the command, start the process and wait for it, then write
 * either a success row or an error row. The rows carry the task, attempt and step numbers, then
 * the message, then fixed trailing fields.
 */
package com.garreno.internal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class CipherData {


	public static void encrypt(Logger jdbcLogger,
			Logger fileLogger,
			int task_id,
			int attempt_id,
			int step_no,
			String logMsg,
			String fileName,
			String encryptFileName) {
		jdbcLogger.info(Integer.toString(task_id) + "," + Integer.toString(attempt_id) + "," + step_no + ", "
				+ logMsg + ",,0,0,0");
		List<Map<String, Object>> result;

		String getKey = "SELECT bdi_attrib_136 FROM bdi_tbl_16";


		// If the key query returns no rows, get(0) on the next line throws before the try starts.
		// The exception then reaches the caller and no end row is written.
		result = DbUtil.getQueryResult(jdbcLogger, fileLogger, task_id,
				attempt_id, step_no, "Get Cipher Key", getKey, null);
		// The argument order puts the key at index 3: "python" (0), the script (1), "--key" (2),
		// key (3). The masking below depends on that position.
		ProcessBuilder pb = new ProcessBuilder("python", "AES_RHASH_ENC.py", "--key", result.get(0).get("bdi_attrib_136").toString(), fileName, encryptFileName);
		System.out.println("Run echo command");
		try {
			Process process = pb.start();
			// Print the command with the key masked
			List<String> shownCommand = new ArrayList<>(pb.command());
			// pb.command() returns the builder's own list, so the copy is masked instead. The
			// process has already started, so masking cannot change what it receives.
			shownCommand.set(3, "****");
			System.out.println(shownCommand.toString());
			// A nonzero exit code fails the step like an exception does, so no success row follows.
			int errCode = process.waitFor();
			System.out.println("Echo command executed, any errors? " + (errCode == 0 ? "No" : "Yes"));
			if (errCode != 0)
				throw new IOException("AES_RHASH_ENC.py exited with " + errCode);
			jdbcLogger.info(Integer.toString(task_id) + "," + Integer.toString(attempt_id) + "," + step_no + ", "
					+ logMsg + ",,1,0,0");
		}catch(Exception e) {
			// A failure to start or wait on the process, or its nonzero exit, lands here; the row
			// ends with ",0,53520,1" in place of ",,1,0,0".
			jdbcLogger.error(Integer.toString(task_id) + "," + Integer.toString(attempt_id) + "," + step_no + ", "
					+ logMsg + " has exception " + e.getMessage() + ",0,53520,1");
			fileLogger.error(e.getMessage());
		}
	}


	/**
	 * Takes the same steps as encrypt with the decryption script. The two file names are passed to
	 * the script in the same order as in encrypt.
	 */
	public static void decrypt(Logger jdbcLogger,
			Logger fileLogger,
			int task_id,
			int attempt_id,
			int step_no,
			String logMsg,
			String fileName,
			String encryptFileName) {

		jdbcLogger.info(Integer.toString(task_id) + "," + Integer.toString(attempt_id) + "," + step_no + ", "
				+ logMsg + ",,0,0,0");
		List<Map<String, Object>> result;

		String getKey = "SELECT bdi_attrib_136 FROM bdi_tbl_16";

		result = DbUtil.getQueryResult(jdbcLogger, fileLogger, task_id,
				attempt_id, step_no, "Get Cipher Key", getKey, null);
		// Key stays at index 3, matching the masking below.
		ProcessBuilder pb = new ProcessBuilder("python", "AES_RHASH_DEC.py", "--key", result.get(0).get("bdi_attrib_136").toString(), fileName, encryptFileName);
		System.out.println("Run echo command");
		try {
			Process process = pb.start();
			// Print the command with the key masked
			List<String> shownCommand = new ArrayList<>(pb.command());
			shownCommand.set(3, "****");
			System.out.println(shownCommand.toString());
			// Blocks until the script ends. An interruption while waiting goes to the catch and is
			// logged as a failed step.
			int errCode = process.waitFor();
			System.out.println("Echo command executed, any errors? " + (errCode == 0 ? "No" : "Yes"));
			if (errCode != 0)
				throw new IOException("AES_RHASH_DEC.py exited with " + errCode);
			jdbcLogger.info(Integer.toString(task_id) + "," + Integer.toString(attempt_id) + "," + step_no + ", "
					+ logMsg + ",,1,0,0");
		}catch(Exception e) {
			jdbcLogger.error(Integer.toString(task_id) + "," + Integer.toString(attempt_id) + "," + step_no + ", "
					+ logMsg + " has exception " + e.getMessage() + ",0,53520,1");
			fileLogger.error(e.getMessage());
		}
	}

}

package com.garreno.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A file copied with rsync over ssh to a folder on this machine, whose host key is known. */
class RsyncTest {

	@Test
	void copiesTheFileToTheHostsFolder() throws Exception {
		Logger log = LoggerFactory.getLogger("RsyncTest");
		Files.createDirectories(Path.of("data"));
		Files.writeString(Path.of("data", "rsync-905801.csv"), "id\n1\n");
		Path target = Files.createTempDirectory("rsync");

		// The trailing slash makes the target a folder that receives the file under its own name.
		PlatformDBUtil.Rsync(log, log, 905801, 1, 1, "data/rsync-905801.csv", System.getProperty("user.name"), "localhost",
				target + "/");

		Path copy = target.resolve("rsync-905801.csv");
		// Waits up to 150 × 100 ms = 15 s for the file, then 200 ms more so its content is
		// complete.
		for (int i = 0; i < 150 && !Files.exists(copy); i++)
			Thread.sleep(100);
		Thread.sleep(200);
		assertEquals("id\n1\n", Files.readString(copy));

		// this machine under a name whose host key is not registered gets nothing
		Path refused = Files.createTempDirectory("rsync");
		PlatformDBUtil.Rsync(log, log, 905802, 1, 1, "data/rsync-905801.csv", System.getProperty("user.name"), "127.0.0.2",
				refused + "/");
		// Nothing arrives to poll for, so a fixed 3 s wait stands in before checking the file is
		// absent.
		Thread.sleep(3000);
		assertFalse(Files.exists(refused.resolve("rsync-905801.csv")));
	}
}

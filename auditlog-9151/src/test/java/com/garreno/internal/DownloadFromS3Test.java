/*
 * Checks that DownloadFromS3.uploadToS3, despite its name, copies an S3 object from the configured
 * directory to a local file and reports the outcome as a boolean. The put helper writes objects
 * with the AWS SDK from the same odpaws.properties settings.
 */
package com.garreno.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;

/** DownloadFromS3 in this part's copy: an object fetched from the S3 stand-in that odpaws.properties names. */
public class DownloadFromS3Test {

	/** Puts an object under the directory of odpaws.properties, as another client of that S3 would. */
	public static void put(String key, String content) throws Exception {
		Properties aws = new Properties();
		try (FileInputStream in = new FileInputStream("odpaws.properties")) {
			aws.load(in);
		}
		// Path-style access lets the client use an endpoint that does not serve buckets as host
		// names.
		AmazonS3 s3 = AmazonS3ClientBuilder.standard()
				.withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(aws.getProperty("access_key"), aws.getProperty("secret_key"))))
				.withEndpointConfiguration(new EndpointConfiguration(aws.getProperty("endpoint"), aws.getProperty("region")))
				.withPathStyleAccessEnabled(true).build();
		// The bucket is created on first use, so the test can run against an empty store.
		if (!s3.doesBucketExistV2(aws.getProperty("bucket")))
			s3.createBucket(aws.getProperty("bucket"));
		// The object key is the configured directory, a slash and the name, so uploadToS3 finds it
		// from the name alone.
		s3.putObject(aws.getProperty("bucket"), aws.getProperty("directory") + "/" + key, content);
	}

	@Test
	void fetchesTheObjectIntoTheLocalFileAndFailsForAMissingOne() throws Exception {
		put("sales-905701.csv", "id,amount\n1,10\n");
		// The local folder must exist before the fetch; a missing object then gives false rather
		// than an exception.
		Files.createDirectories(Path.of("data"));
		assertTrue(DownloadFromS3.uploadToS3("sales-905701.csv", "data/sales-905701.csv", 905701, 1, 1));
		assertEquals("id,amount\n1,10\n", Files.readString(Path.of("data", "sales-905701.csv")));
		assertFalse(DownloadFromS3.uploadToS3("no-such-object.csv", "data/no-such-object.csv", 905701, 1, 1));
	}
}

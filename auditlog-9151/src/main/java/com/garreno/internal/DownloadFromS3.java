/*
 * Copies one object from an S3 bucket, or from an S3-compatible endpoint, into a local file.
 * Access key, secret key, region, bucket, key prefix and endpoint all come from odpaws.properties
 * through comlib.getProperty. The object key is the configured directory, then a slash, then the
 * caller's path.
 */
package com.garreno.internal;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.GetObjectRequest;

import java.io.File;

public class DownloadFromS3 {
	static CommonLib comlib = new CommonLib();
	public static final String DB_PROPERTIES_FILE_NAME = "odpaws.properties";
	/**
	 * A relative path, so it resolves against the process's working directory, not the classpath.
	 */
	final static File file = new File(DB_PROPERTIES_FILE_NAME);
	public static boolean uploadToS3( String S3filepath, String localfilepath,int task_id,int attempt_no,int step_no) {

		String access_key = comlib.getProperty("access_key", file,  task_id, attempt_no, step_no);
		String secret_key = comlib.getProperty("secret_key", file,  task_id, attempt_no, step_no);
		String region = comlib.getProperty("region", file,  task_id, attempt_no, step_no);
		String bucket = comlib.getProperty("bucket", file,  task_id, attempt_no, step_no);
		String directory = comlib.getProperty("directory", file,  task_id, attempt_no, step_no);
		String endpoint = comlib.getProperty("endpoint", file,  task_id, attempt_no, step_no);

		boolean success=false;

		// Example: directory "logs" and path "a/b.csv" give the key "logs/a/b.csv".
		String filetobedownloaded = directory + "/"+S3filepath;

		System.out.println("filetobedownloaded " + filetobedownloaded);
		System.out.println("localfilepath " + localfilepath);

		BasicAWSCredentials awsCredentials = new BasicAWSCredentials(access_key, secret_key);
		AmazonS3ClientBuilder builder = AmazonS3ClientBuilder
				.standard()
				.withCredentials(new AWSStaticCredentialsProvider(awsCredentials))
				.disableChunkedEncoding();
		// An S3-compatible endpoint, when the settings name one, in place of the region's.
		if (endpoint != null)
			builder.withEndpointConfiguration(new EndpointConfiguration(endpoint, region)).withPathStyleAccessEnabled(true);
		else
			builder.withRegion(region);
		AmazonS3 s3client = builder.build();
		// Only the download and the file check are inside the try; errors while building the
		// client above propagate to the caller.
		try {
			File localFile = new File(localfilepath);

			s3client.getObject(
					new GetObjectRequest(bucket, filetobedownloaded), localFile);
			// success is only printed below; the return value shows only whether getObject threw.
			success = localFile.exists() && localFile.canRead();
			System.out.println(success);

			return true;
		}
		catch (Exception e)
		{
			// Any exception from the request or the file write ends here as its message on the
			// console and a false result.
			System.out.println(e.getMessage());
			return false;
		}
	}
}

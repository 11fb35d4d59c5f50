package stubs;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Stand-ins for the hosts that the two services talk to, all on this machine: MongoDB
 * (mongo-java-server), the HTTP Mongo API, the Janus gateway, SMTP with IMAP (GreenMail) and S3
 * (s3proxy on a folder). Started from the project folder with the settings in standins.properties.
 */
public class StandIns {

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "stubs/standins.properties")) {
			settings.load(in);
		}

		MongoServer mongo = new MongoServer(new MemoryBackend());
		mongo.bind("127.0.0.1", port(settings, "mongo.port"));
		System.out.println("MongoDB on " + settings.getProperty("mongo.port"));

		new MongoHttpApi().start(port(settings, "mongoapi.port"));
		System.out.println("HTTP Mongo API on " + settings.getProperty("mongoapi.port"));

		new JanusGateway(settings.getProperty("janus.jdbc.url"), settings.getProperty("janus.jdbc.username"),
				settings.getProperty("janus.jdbc.password"), "127.0.0.1", port(settings, "mongo.port"))
				.start(port(settings, "janus.port"));
		System.out.println("Janus gateway on " + settings.getProperty("janus.port"));

		GreenMail mail = new GreenMail(new ServerSetup[] {
				new ServerSetup(port(settings, "smtp.port"), "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
				new ServerSetup(port(settings, "imap.port"), "127.0.0.1", ServerSetup.PROTOCOL_IMAP) });
		mail.withConfiguration(GreenMailConfiguration.aConfig().withUser(settings.getProperty("smtp.account"),
				settings.getProperty("smtp.password")));
		mail.start();
		System.out.println("SMTP on " + settings.getProperty("smtp.port") + ", IMAP on " + settings.getProperty("imap.port"));

		Path s3dir = Files.createDirectories(Path.of(settings.getProperty("s3.basedir")));
		Properties overrides = new Properties();
		overrides.setProperty("jclouds.filesystem.basedir", s3dir.toAbsolutePath().toString());
		BlobStoreContext blobs = ContextBuilder.newBuilder("filesystem").overrides(overrides)
				.build(BlobStoreContext.class);
		S3Proxy s3 = S3Proxy.builder().blobStore(blobs.getBlobStore())
				.endpoint(URI.create("http://127.0.0.1:" + settings.getProperty("s3.port")))
				.awsAuthentication(AuthenticationType.AWS_V2_OR_V4, settings.getProperty("s3.access_key"),
						settings.getProperty("s3.secret_key"))
				.build();
		s3.start();
		System.out.println("S3 on " + settings.getProperty("s3.port") + ", buckets are the folders of " + s3dir);
		System.out.println("stand-ins ready");
	}

	private static int port(Properties settings, String key) {
		return Integer.parseInt(settings.getProperty(key).trim());
	}
}

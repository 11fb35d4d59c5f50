package com.garreno.internal;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Folder;

import org.bson.Document;

import com.mongodb.MongoClient;
import com.mongodb.client.MongoCollection;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;

/** Test rows on the metadata database, and the mail a recipient got on the SMTP stand-in. */
public class TestDb {

	/**
	 * The statements run in the order given on one connection. A statement that throws stops the
	 * loop, so the ones after it do not run.
	 */
	public static void sql(String... statements) throws Exception {
		try (Connection con = DBConnectionFactory.getInstance().getDBConnection(); Statement stmt = con.createStatement()) {
			for (String s : statements)
				stmt.executeUpdate(s);
		}
	}

	/**
	 * Only the first column of the first row is returned, or null when the query gives no row.
	 */
	public static Object value(String query) throws Exception {
		try (Connection con = DBConnectionFactory.getInstance().getDBConnection(); Statement stmt = con.createStatement();
				java.sql.ResultSet rs = stmt.executeQuery(query)) {
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	/**
	 * Created on the first call and reused afterwards, so a later change to host or port in the
	 * properties has no effect on it.
	 */
	private static MongoClient mongo;

	/** A collection of the database that config/mongodb.properties names, read directly. */
	public static MongoCollection<Document> mongo(String collection) throws Exception {
		Properties settings = MongoUtils.getMongoCredentials();
		if (mongo == null)
			mongo = new MongoClient(settings.getProperty("host"), Integer.parseInt(settings.getProperty("port")));
		return mongo.getDatabase(settings.getProperty("database")).getCollection(collection);
	}

	/** The request's document of AttemptLevelMongoMapping, or null. */
	public static Document request(String requestId) throws Exception {
		return mongo("AttemptLevelMongoMapping").find(new Document("requestId", requestId)).first();
	}

	/** The mail account of bdi_tbl_16: the stand-in's SMTP account, or none for mailx. */
	public static void mailAccount(boolean smtp) throws Exception {
		// The delete runs first so the table holds only the row inserted here, whichever of the
		// two accounts the test asks for.
		sql("delete from bdi_tbl_16", smtp
				? "insert into bdi_tbl_16 values ('127.0.0.1', 'mailer@edm.local', '" + Decrypt.encrypt("mailer-secret") + "', 'file-key-1')"
				: "insert into bdi_tbl_16 values (null, null, null, 'file-key-1')");
	}

	/** The bodies of the mails in the recipient's inbox, read over IMAP. */
	public static List<String> inbox(String address) throws Exception {
		Store store = Session.getInstance(new Properties()).getStore("imap");
		// 3143 has to be the imap.port that StandIns was started with.
		store.connect("127.0.0.1", 3143, address, address);
		Folder folder = store.getFolder("INBOX");
		// READ_ONLY, so reading the messages here does not change their flags.
		folder.open(Folder.READ_ONLY);
		List<String> bodies = new ArrayList<>();
		// Each entry is the subject, a newline, then the content. For a plain-text mail getContent
		// gives the body as a String, which the tests' startsWith and contains checks rely on.
		for (Message message : folder.getMessages())
			bodies.add(message.getSubject() + "\n" + message.getContent());
		store.close();
		return bodies;
	}
}

/*
 * Runs the result service end to end. An in-memory HSQLDB server on a free loopback port gets the
 * schema from sql/liveresults.sql. Jetty deploys src/main/webapp with the JNDI configurations, so
 * jetty-env.xml can pick up the database url. start and stop run once per class. Each test refills
 * headers and results through fill and then calls /service/get over HTTP.
 */
package de.obbevo.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.zip.GZIPInputStream;

import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.NetworkConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The service in its host configuration (src/main/webapp: web.xml + jetty-env.xml) against an
 * HSQLDB server on 127.0.0.1 that holds the shipped schema.
 */
public class ResultServiceTest {

	private static org.hsqldb.server.Server db;
	private static Server jetty;
	private static String dbUrl;
	private static String serviceUrl;

	@BeforeClass
	public static void start() throws Exception {
		int dbPort;
		// Opening a socket on port 0 lets the OS choose a free port, and closing it leaves that
		// port for the database server.
		try (ServerSocket s = new ServerSocket(0)) { dbPort = s.getLocalPort(); }
		db = new org.hsqldb.server.Server();
		db.setAddress("127.0.0.1");
		db.setPort(dbPort);
		db.setDatabaseName(0, "liveresults");
		// The mem: path keeps the database in memory, so every run starts from an empty schema.
		db.setDatabasePath(0, "mem:liveresults");
		db.setSilent(true);
		// Without this, shutting the server down could end the JVM that runs the tests.
		db.setNoSystemExit(true);
		db.start();
		dbUrl = "jdbc:hsqldb:hsql://127.0.0.1:" + dbPort + "/liveresults";

		String schema;
		try (InputStream in = ResultServiceTest.class.getResourceAsStream("/sql/liveresults.sql")) {
			// Whole-line SQL comments are removed before splitting at semicolons, so a semicolon
			// inside a comment cannot cut a statement; chunks left blank are skipped below.
			schema = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
		}
		try (Connection c = DriverManager.getConnection(dbUrl, "SA", ""); Statement st = c.createStatement()) {
			for (String sql : schema.split(";")) if (!sql.trim().isEmpty()) st.execute(sql);
		}

		// jetty-env.xml reads the url from this property (its default is port 9001).
		System.setProperty("liveresults.db.url", dbUrl);
		jetty = new Server(new java.net.InetSocketAddress("127.0.0.1", 0));
		WebAppContext wac = new WebAppContext("src/main/webapp", "/");
		// Classes are looked up on the test classpath first, so the web app and the test share the
		// same library classes.
		wac.setParentLoaderPriority(true);
		// EnvConfiguration and PlusConfiguration read jetty-env.xml and bind its JNDI entries; the
		// other configurations handle web.xml and WEB-INF as usual.
		wac.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(),
				new MetaInfConfiguration(), new FragmentConfiguration(), new EnvConfiguration(),
				new PlusConfiguration(), new JettyWebXmlConfiguration() });
		jetty.setHandler(wac);
		jetty.start();
		// The real HTTP port is only known after start, so it is read from the first connector.
		serviceUrl = "http://127.0.0.1:" + ((NetworkConnector) jetty.getConnectors()[0]).getLocalPort() + "/service/get";
	}

	@AfterClass
	public static void stop() throws Exception {
		if (jetty != null) jetty.stop();
		if (db != null) db.shutdown();
		// Clearing the property keeps this run's url from leaking into later tests in the same
		// JVM.
		System.clearProperty("liveresults.db.url");
	}

	/** Header row (optional) and three results: team, place, class, out flag. */
	private static void fill(boolean withHeader) throws Exception {
		try (Connection c = DriverManager.getConnection(dbUrl, "SA", ""); Statement st = c.createStatement()) {
			// Both tables are emptied first, so each test sees only its own rows whatever the test
			// order.
			st.execute("delete from headers");
			st.execute("delete from results");
			if (withHeader) {
				PreparedStatement ps = c.prepareStatement("insert into headers (race_number,event_description,start_date,running_time,result_mode,show_laps) values (?,?,?,?,?,?)");
				ps.setInt(1, 2);
				ps.setString(2, "24h Rennen");
				ps.setTimestamp(3, new Timestamp(1714557600000L)); // 2024-05-01T10:00:00Z
				ps.setString(4, "01:00:00");
				ps.setString(5, "RACE");
				ps.setInt(6, 0);
				ps.executeUpdate();
			}
			PreparedStatement ps = c.prepareStatement("insert into results (team_number,place,team_class,out_flag,last_sync_date) values (?,?,?,?,?)");
			// Team 13 has place 1 but out_flag "Y". The expected order 11, 12, 13 therefore shows
			// that teams not out come first and place decides only within each group.
			Object[][] rows = { { 12, 3, "Sen", "N" }, { 13, 1, "Jun", "Y" }, { 11, 2, "Jun", "N" } };
			for (Object[] row : rows) {
				ps.setInt(1, (Integer) row[0]);
				ps.setInt(2, (Integer) row[1]);
				ps.setString(3, (String) row[2]);
				ps.setString(4, (String) row[3]);
				ps.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
				ps.executeUpdate();
			}
		}
	}

	private static HttpURLConnection get(boolean gzip) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(serviceUrl).openConnection();
		// Without this header the interceptor leaves the body plain, which the first request
		// checks through a null Content-Encoding.
		if (gzip) con.setRequestProperty("Accept-Encoding", "gzip");
		return con;
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		in.close();
		return out.toString(StandardCharsets.UTF_8);
	}

	@Test
	public void getAnswersHeaderClassesAndOrderedLines() throws Exception {
		fill(true);
		HttpURLConnection con = get(false);
		assertEquals(200, con.getResponseCode());
		assertTrue(con.getContentType().startsWith("application/json"));
		assertEquals("*", con.getHeaderField("Access-Control-Allow-Origin"));
		assertNull(con.getHeaderField("Content-Encoding"));
		String body = read(con.getInputStream());

		JsonObject json = JsonParser.parseString(body).getAsJsonObject();
		JsonObject header = json.getAsJsonObject("header");
		assertEquals("24h Rennen", header.get("event_description").getAsString());
		// The date adapter writes the start date as UTC text with ".000" milliseconds.
		assertEquals("2024-05-01T10:00:00.000Z", header.get("start_date").getAsString());
		assertEquals("N", header.get("deficit_flag").getAsString());
		// The classes come back distinct and sorted: "Jun" appears once even though two teams have
		// it.
		assertEquals("[{\"code\":\"Jun\"},{\"code\":\"Sen\"}]", json.get("teamClasses").toString());
		JsonArray lines = json.getAsJsonArray("lines");
		assertEquals(3, lines.size());
		// out_flag first, then place
		int[] teams = { 11, 12, 13 };
		for (int i = 0; i < teams.length; i++)
			assertEquals(teams[i], lines.get(i).getAsJsonObject().get("team_number").getAsInt());

		HttpURLConnection zipped = get(true);
		assertEquals(200, zipped.getResponseCode());
		assertEquals("gzip", zipped.getHeaderField("Content-Encoding"));
		// The decompressed gzip body must match the plain answer exactly.
		assertEquals(body, read(new GZIPInputStream(zipped.getInputStream())));
	}

	@Test
	public void noHeaderRowGives500WithErrorMessage() throws Exception {
		fill(false);
		HttpURLConnection con = get(false);
		// Without a header row the service answers 500 and still sends the CORS header.
		assertEquals(500, con.getResponseCode());
		assertEquals("*", con.getHeaderField("Access-Control-Allow-Origin"));
		// HttpURLConnection throws on getInputStream for a 500, so the body is read from
		// getErrorStream.
		JsonObject json = JsonParser.parseString(read(con.getErrorStream())).getAsJsonObject();
		// The ErrorMessage code is null here and is written as "" by the adapter factory.
		assertEquals("", json.get("code").getAsString());
		assertTrue(json.get("message").getAsString().length() > 0);
	}
}

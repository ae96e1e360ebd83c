package wc.jetty.jal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.UploadServer;
import unnamed.QueriesJar;
import unnamed.FileUtil;
import wc.cf.server.cfsCfgMaster;
import wc.jetty.jettySessionManager;
import wc.utils.utilProductPaths;

public class jalHelpTest {

	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	private static UploadServer uploads;

	@BeforeClass
	public static void install() throws Exception {
		uploads = new UploadServer(0, new File(temp.getRoot(), "uploads"));
		uploads.start();
		System.setProperty("derby.stream.error.file", new File(temp.getRoot(), "derby.log").getPath());
		cfsCfgMaster cfg = new cfsCfgMaster(temp.getRoot().getPath(), "cfs.cfg");
		cfg.loadBaseline();
		new FileUtil().writeFile(utilProductPaths.createDbPath("cfs.cfg"), "UPLOAD_SERVER=http://127.0.0.1:" + uploads.getPort() + "/profiles\nPROFILER_FILE="
				+ utilProductPaths.createLogPath("prof.htm") + "\n", true);
		cfg.loadConfig();
	}

	@AfterClass
	public static void stop() {
		uploads.stop();
		QueriesJar.shutdownDerby();
	}

	/** System information and status show the licence as it is: expired, no IDs; about shows the build's number and date. */
	@Test
	public void informationAndStatusShowTheLicence() throws Exception {
		JSONObject info = new JSONObject(new jalHelp().getServerInformation());
		assertEquals(0, info.getJSONObject("license_information").getInt("licensed_ids"));
		assertEquals("Expired", info.getJSONObject("license_information").getString("key_status"));
		assertEquals(temp.getRoot().getPath(), info.getJSONObject("installation_information").getString("install_dir"));
		jettySessionManager.getInstance().login("php3", "admin", "password");
		JSONObject status = new JSONObject(new jalHelp().getSystemStatus("php3"));
		assertEquals(cfsCfgMaster.MSG_LICENSE, status.getString("cfg_error"));
		JSONObject about = new JSONObject(new jalHelp().getAboutPage());
		assertTrue(about.getString("version"), about.getString("version").matches(".* b\\d{12}"));
		new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.US).parse(about.getString("releaseDate"));
	}

	/** The profiler logs (the .html file the server writes for a .htm setting) are zipped, uploaded to the upload server (stand-in) and its address kept for the page. */
	@Test
	public void profilingIsZippedAndUploaded() throws Exception {
		new FileUtil().writeFile(utilProductPaths.createLogPath("eventlog.html"), "<p>started</p>", true);
		new FileUtil().writeFile(utilProductPaths.createLogPath("prof.html"), "<p>profiled</p>", true);
		new File(utilProductPaths.createMyFilesPath("")).mkdirs();
		jalHelp help = new jalHelp();
		help.sendProfiling();
		String url = help.retrieveUrl();
		assertTrue(url, url.startsWith("http://127.0.0.1:" + uploads.getPort() + "/profiles/profiler-"));
		File uploaded = new File(temp.getRoot(), "uploads/" + url.substring(url.lastIndexOf('/') + 1));
		for (int i = 0; i < 100 && !uploaded.isFile(); i++) {
			Thread.sleep(50);
		}
		Thread.sleep(200);
		try (ZipFile zip = new ZipFile(uploaded)) {
			assertEquals("<p>started</p>", new String(zip.getInputStream(zip.getEntry("eventlog.html")).readAllBytes()));
			assertEquals("<p>profiled</p>", new String(zip.getInputStream(zip.getEntry("prof.html")).readAllBytes()));
		}
	}

	/** The console runs SQL on the default database (also as the query form sends it) and shell commands. */
	@Test
	public void consoleRunsSqlAndShell() throws Exception {
		jalHelp help = new jalHelp();
		assertEquals("Successful", help.executeSQLQuery("create table probe(a int, b varchar(8))"));
		assertEquals("Successful", help.executeSQLQuery("insert into probe values (7, 'seven')"));
		String table = help.executeSQLQuery("select a, b from probe;");
		assertTrue(table, table.contains("<TD>7</TD><TD>seven</TD>"));
		table = help.executeQuery("q=select+b+from+probe");
		assertTrue(table, table.contains("<TD>seven</TD>"));
		assertEquals("hi\n", help.executeShellScript("echo hi"));
	}

	/** The console's default XML script gives the job queue its location and runs. */
	@Test
	public void defaultXmlScriptRuns() throws Exception {
		jalHelp help = new jalHelp();
		String result = help.executeXMLScript(help.getDefaultXMLScript());
		assertTrue(result, result.contains("<object class=\"java.lang.Boolean\" value =\"true\" />"));
	}
}

package wc.utils.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.JobRunData;
import unnamed.LogfileQueryTest;
import unnamed.ReportSettings;
import wc.cf.server.cfsCfgMaster;
import wc.utils.utilProductPaths;

/**
 * A PostgreSQL proxy log (its own cluster in a temp folder) listed as daily chunks by the log
 * source configured in logfilesManager.xml; a raw-log query reads the rows of a day.
 */
public class xmlLogfilesDbTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File data;
	private int port;

	private static String bin(String name) {
		for (String dir : new String[] { "/usr/lib/postgresql/17/bin", "/usr/lib/postgresql/16/bin", "/usr/lib/postgresql/15/bin", "/usr/bin" }) {
			if (new File(dir, name).canExecute()) {
				return dir + "/" + name;
			}
		}
		return name;
	}

	/** Runs the command, as the postgres user when this is root (initdb refuses root). */
	private void run(String... cmd) throws Exception {
		List<String> all = new ArrayList<String>();
		if ("root".equals(System.getProperty("user.name"))) {
			all.addAll(Arrays.asList("runuser", "-u", "postgres", "--"));
		}
		all.addAll(Arrays.asList(cmd));
		Process p = new ProcessBuilder(all).redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), "pg.out")).start();
		assertEquals(String.join(" ", all), 0, p.waitFor());
	}

	@Before
	public void startPostgres() throws Exception {
		tmp.getRoot().setExecutable(true, false);
		data = tmp.newFolder("pg");
		if ("root".equals(System.getProperty("user.name"))) {
			new ProcessBuilder("chown", "postgres", data.getPath()).start().waitFor();
		}
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		run(bin("initdb"), "-D", data.getPath(), "-A", "trust", "-U", "postgres");
		run(bin("pg_ctl"), "-D", data.getPath(), "-w", "-l", data.getPath() + "/log",
			"-o", "-p " + port + " -k " + data.getPath() + " -c listen_addresses=127.0.0.1", "start");
		sql("postgres", "CREATE DATABASE proxylogs");
		sql("proxylogs", "CREATE TABLE proxylog (logtime TIMESTAMP, clientip VARCHAR(40), username VARCHAR(40), method VARCHAR(10),"
			+ " url VARCHAR(200), status INT, bytes BIGINT)",
			"INSERT INTO proxylog VALUES ('2024-01-01 09:00:00', '10.0.0.5', 'bob', 'GET', 'http://a/', 200, 300),"
			+ " ('2024-01-01 23:59:59', '10.0.0.6', '', 'GET', 'http://b/', 403, 0), ('2024-01-02 00:00:00', '10.0.0.5', 'bob', 'GET', 'http://c/', 200, 1)");
	}

	@After
	public void stopPostgres() throws Exception {
		run(bin("pg_ctl"), "-D", data.getPath(), "-m", "immediate", "stop");
	}

	private void sql(String db, String... statements) throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:" + port + "/" + db, "postgres", null);
			Statement st = con.createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}

	/** The record block of the chunk in the import data file. */
	private String record(String chunk) throws Exception {
		String xml = new String(Files.readAllBytes(new File(tmp.getRoot(), "wc/cf/db/xml/pg1.xml").toPath()), StandardCharsets.UTF_8);
		for (String block : xml.split("<new ")) {
			if (block.contains(chunk + "\"")) {
				return block;
			}
		}
		return "";
	}

	@Test
	public void listsDailyChunksAndUpdatesTheirStateOnTheNextRun() throws Exception {
		String root = tmp.getRoot().getPath();
		cfsCfgMaster cfg = new cfsCfgMaster(root, "cfs.cfg");
		cfg.loadBaseline();
		new File(utilProductPaths.getDbDirectory()).mkdirs();
		Files.write(new File(utilProductPaths.createDbPath("logfilesManager.xml")).toPath(), ("<TOP>\n"
			+ "\t<new class=\"wc.utils.xml.xmlLogfilesDb\">\n\t\t<set typeOfProxy=\"PostgreSQL\" />\n\t\t<set path=\"127.0.0.1\" />\n"
			+ "\t\t<set prefix=\"proxylogs\" />\n\t\t<set dbusername=\"postgres\" />\n\t\t<set database=\"proxylogs\" />\n"
			+ "\t\t<set port=\"" + port + "\" />\n\t\t<set uid=\"pg1\" />\n\t</new>\n</TOP>\n").getBytes(StandardCharsets.UTF_8));
		JobRunData job = new JobRunData("logfiles", 0) {
			@Override
			public boolean performJob() {
				return true;
			}
		};

		xmlLogfiles source = cfsCfgMaster.xmgr.getXmlLogfiles("pg1");
		assertTrue(source.anyFiles());
		source.updateLogfilesInformation(job);
		assertTrue(record("proxylogs20240101.log").contains("size=\"2\""));
		assertTrue(record("proxylogs20240101.log").contains("state=\"new\""));
		assertTrue(record("proxylogs20240102.log").contains("size=\"1\""));

		// A new entry on the first day, the second day gone, a third day; the next run reads the
		// configuration anew.
		sql("proxylogs", "INSERT INTO proxylog VALUES ('2024-01-01 12:00:00', '10.0.0.5', 'bob', 'GET', 'http://d/', 200, 700),"
			+ " ('2024-01-03 08:00:00', '10.0.0.5', 'bob', 'GET', 'http://e/', 200, 1)",
			"DELETE FROM proxylog WHERE url = 'http://c/'");
		cfsCfgMaster.xmgr.readXml();
		cfsCfgMaster.xmgr.getXmlLogfiles("pg1").updateLogfilesInformation(job);
		assertTrue(record("proxylogs20240101.log").contains("state=\"changed\""));
		assertTrue(record("proxylogs20240102.log").contains("skipped=\"true\""));
		assertTrue(record("proxylogs20240103.log").contains("state=\"new\""));
		assertTrue(record("proxylogs20240103.log").contains("size=\"1\""));

		// A raw-log query of the first day reads its rows, exported as text, into the processor.
		ReportSettings rs = new ReportSettings(cfg);
		assertTrue(LogfileQueryTest.allUserSummaryQuery(cfg, rs, new GregorianCalendar(2024, Calendar.JANUARY, 1).getTimeInMillis(),
				new GregorianCalendar(2024, Calendar.JANUARY, 2).getTimeInMillis() - 1));
		assertEquals(3, rs.processor.recordsParsed);
		assertEquals(1000, (long) rs.processor.getIdStats("bob").getTotalBytes());
		assertEquals(1, rs.processor.getIdStats("10.0.0.6").getAbuseHits());
	}
}

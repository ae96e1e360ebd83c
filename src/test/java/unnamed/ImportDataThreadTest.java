package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.cf.server.cfsCfgMaster;
import wc.utils.utilProductPaths;
import wc.utils.logging.logging;
import wc.utils.xml.xmlLogfiles;

/**
 * The import-data thread at the hour that is both the import and the delete hour: it queues the
 * import of the log not imported yet and the deletion of the imported data older than the constraint.
 */
public class ImportDataThreadTest {

	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	@AfterClass
	public static void shutdown() {
		logging.getInstance().stopEventLog();
		QueriesJar.shutdownDerby();
	}

	@Test
	public void queuesTheImportAndTheDeletionAtTheirHour() throws Exception {
		File root = temp.getRoot();
		QueriesJar.pack(root);
		cfsCfgMaster cfg = new cfsCfgMaster(root.getPath(), "cfs.cfg");
		cfg.loadBaseline();
		new File(utilProductPaths.getDbDirectory()).mkdirs();
		new File(utilProductPaths.getLogDirectory()).mkdirs();
		int hour = LogDateUtil.getHourNow();
		Files.write(new File(utilProductPaths.createDbPath("cfs.cfg")).toPath(),
				("IMPORTED_DATA=true\nIMPORT_HOUR=" + hour + "\nIMPORT_DELETE_HOUR=" + hour + "\nIMPORT_DELETE_CONSTRAINT=30-D\n").getBytes());
		cfg.loadConfig();
		File logs = temp.newFolder("logs");
		Files.copy(new File("sample/wc/cf/db/samplereports/logs/W320000101.log").toPath(), new File(logs, "W320000101.log").toPath());
		Files.write(new File(logs, "W320000102.log").toPath(), "#Fields: date time c-ip\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(utilProductPaths.createDbPath("logfilesManager.xml")).toPath(), ("<TOP>\n\t<new class=\"wc.utils.xml.xmlLogfiles\">\n"
				+ "\t\t<set typeOfProxy=\"IIS\" />\n\t\t<set path=\"" + logs.getPath() + "\" />\n\t\t<set prefix=\"W3\" />\n"
				+ "\t\t<set uid=\"src1\" />\n\t</new>\n</TOP>\n").getBytes(StandardCharsets.UTF_8));
		ReportWriter.configMaster = cfg;
		ReportWriter writer = new ReportWriter();
		logging.getInstance().startEventLog(utilProductPaths.getLogDirectory());

		// the second log was imported (log uid 5) two months ago; its totals are in the database
		xmlLogfiles source = cfg.xmgr.getXmlLogfiles("src1");
		source.updateLogfilesInformation(null);
		DataRecord old = source.getSortedUtilLogfileDataIterator().get(1);
		old.logUidSet("5");
		old.setTimePeriod(946713600000L, 946717200000L, 24L);
		old.setImportedTimes(946713600000L, 946717200000L, LogDateUtil.nowMillis() - 61L * 24 * 3600 * 1000);
		source.putConfiguredData();
		RecordWriter rows = new RecordWriter(10, true, false);
		rows.write(new ParsedRecord("5,a"));
		rows.write(new ParsedRecord("6,b"));
		rows.close();

		Thread thread = new Thread(new ImportDataThread(writer));
		thread.setDaemon(true);
		thread.start();

		File events = new File(utilProductPaths.createLogPath("eventlog.html"));
		String text = "";
		int left = 1;
		for (int i = 0; i < 300 && (left > 0 || !text.contains("queued for import \"1\"")); i++) {
			Thread.sleep(100);
			text = events.isFile() ? new String(Files.readAllBytes(events.toPath()), StandardCharsets.UTF_8) : "";
			left = count("SELECT LOGID FROM SUMMARYTOTALS WHERE LOGID = 5");
		}
		assertTrue(text, text.contains("number of logfiles queued for import \"1\""));
		assertEquals(0, left);
		assertEquals(1, count("SELECT LOGID FROM SUMMARYTOTALS WHERE LOGID = 6"));
	}

	private static int count(String sql) throws Exception {
		DatabaseConnection connection = DbManager.getInstance().getDefaultConfig().getConnection();
		try {
			return connection.query(sql).size();
		} finally {
			connection.close();
		}
	}
}

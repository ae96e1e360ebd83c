package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.cf.server.cfsCfgMaster;
import wc.cf.server.cfsJobRequestData;
import wc.utils.utilProductPaths;
import wc.utils.utilReportTypes;
import wc.utils.database.dbRecord;
import wc.utils.jobqueue.jobQueue;
import wc.utils.war.warFileHandler;

/**
 * The import request's query (type 1, as ReportRequestWorker runs it behind the licence check):
 * one proxy log into its war archive and the summary totals into Derby.
 */
public class QueryLogsImporterTest {

	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	@AfterClass
	public static void shutdown() {
		QueriesJar.shutdownDerby();
	}

	private static String line(ProxyLogFormatter f, String ip, String user, long time, String url, String status, String bytes, String code) {
		LogRecord r = new LogRecord(Level.INFO, "");
		r.setParameters(new Object[] { ip, user, time, "", "GET", url, "HTTP/1.1", status, bytes, "text/html", code, "", "Mozilla/5.0" });
		return f.format(r);
	}

	@Test
	public void importsAProxyLogIntoItsWarAndTheSummaryTotals() throws Exception {
		File root = temp.getRoot();
		QueriesJar.pack(root);
		final cfsCfgMaster cfg = new cfsCfgMaster(root.getPath(), "cfs.cfg");
		cfg.loadBaseline();
		new File(utilProductPaths.getDbDirectory()).mkdirs();
		Files.write(new File(utilProductPaths.createDbPath("cfs.cfg")).toPath(), "DATABASE_ENABLED=true\n".getBytes());
		cfg.loadConfig();
		File logs = temp.newFolder("logs");
		ProxyLogFormatter f = new ProxyLogFormatter(true, false);
		long t = LogDateUtil.parseApacheDate("[05/Dec/2009:13:14:15");
		String text = f.getHead(null) + line(f, "192.168.1.20", "jsmith", t, "http://www.example.com/index.html", "200", "5120", "0")
				+ line(f, "192.168.1.20", "jsmith", t + 60000, "http://www.example.com/a.html", "200", "1000", "0")
				+ line(f, "192.168.1.21", null, t + 3600000, "http://games.example.net/", "403", "0", "500012");
		Files.write(new File(logs, "proxy20091205.txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(utilProductPaths.createDbPath("logfilesManager.xml")).toPath(), ("<TOP>\n\t<new class=\"wc.utils.xml.xmlLogfiles\">\n"
				+ "\t\t<set typeOfProxy=\"Text File\" />\n\t\t<set path=\"" + logs.getPath() + "\" />\n\t\t<set prefix=\"proxy\" />\n"
				+ "\t\t<set uid=\"src1\" />\n\t</new>\n</TOP>\n").getBytes(StandardCharsets.UTF_8));

		// the log source's record, its times read as the import job has them read
		cfg.xmgr.getXmlLogfiles("src1").updateLogfilesInformation(null);
		final DataRecord log = cfg.xmgr.getXmlLogfiles("src1").getSortedUtilLogfileDataIterator().get(0);
		ReportWriter.configMaster = cfg;
		final ReportWriter writer = new ReportWriter();
		new WarFileLoadJob(cfg, new ArrayList<DataRecord>(Collections.singletonList(log)), false).performJob();
		// run on the job queue as the import request does
		final boolean[] imported = new boolean[1];
		jobQueue.getInstance().enqueue(new JobRunData(JobNames.logfileJobName(), 0) {
			@Override
			public boolean performJob() {
				cfsJobRequestData request = new cfsJobRequestData(JobNames.logfileJobName(), 0, writer, cfg, 1);
				request.importDataSet();
				request.utilLogfileDataSet(log);
				ReportWriter.workerHandler = new ReportRequestWorker(request, writer, 1, cfg);
				ReportSettings rs = new ReportSettings(cfg);
				ReportWriter.jobMonitor.reset(rs);
				rs.setModeImport();
				// a report type with a raw-log processor: the statsXml ones refuse every new id while no key is valid
				rs.createProcessor(utilReportTypes.getAcceptableIndex());
				rs.processor.setCategoryIndices(rs.excludedKeys);
				rs.logfileData = log;
				imported[0] = new QueryLogsImporter(cfg).rawLogsToXml2();
				return imported[0];
			}
		}, true);
		assertTrue(imported[0]);

		String war = utilProductPaths.createXmlCfgPath("src1", cfg.getDataDirectory(), "proxy20091205.txt.war");
		warFileHandler handler = new warFileHandler(new File(war), true);
		String high = read(handler, "/high.xml");
		String low = read(handler, "/low/jsmith.xml");
		handler.close();
		// two import hours; jsmith's two records in the first, the denied one in the second
		assertEquals(2, high.split("<group ").length - 1);
		assertTrue(high, high.contains("hh=\"13\"/>") && high.contains(" h=\"2\" v=\"2\" d=\"0\" b=\"6120\""));
		assertTrue(high, high.contains("<user ip=\"192.168.1.20\" l=\"jsmith\">"));
		assertTrue(low, low.contains("<user ip=\"192.168.1.20\" l=\"jsmith\">"));
		assertEquals(2, low.split("<hit ").length - 1);
		assertTrue(low, low.contains("u=\"http://www.example.com/a.html\""));
		assertTrue(log.getImportDate() > 0);

		DatabaseConnection connection = DbManager.getInstance().getDefaultConfig().getConnection();
		try {
			ArrayList<dbRecord> rows = connection.query("SELECT USERNAME, BYTES, DENIEDHITS FROM SUMMARYTOTALS ORDER BY BYTES");
			assertEquals(3, rows.size());
			assertEquals(Long.valueOf(5120L), rows.get(2).getValue("BYTES", 0L));
		} finally {
			connection.close();
		}
	}

	private static String read(warFileHandler war, String path) throws Exception {
		try (InputStream in = war.openInputStream(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}

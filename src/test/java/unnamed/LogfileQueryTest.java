package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.cf.server.cfsJobRequestData;
import wc.cf.server.cfsCfgMaster;
import wc.utils.jobqueue.jobQueue;
import wc.utils.timeframeFilter.timeframeFilterData;
import wc.utils.utilProductPaths;

public class LogfileQueryTest {

	private static final long HOUR = 3600000L;

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** one request as the proxy logs it (ClientProxyHandler.logHit's parameters) */
	private static String proxyLine(ProxyLogFormatter f, String ip, String user, long time, String url, String status,
			String bytes, int blockStatus) {
		LogRecord lr = new LogRecord(Level.INFO, "proxyClient::logHit");
		lr.setParameters(new Object[] { ip, user, time, blockStatus, "GET", url, "HTTP/1.1", status, bytes,
				"text/html; charset=UTF-8", "" + blockStatus, false, "Mozilla/5.0" });
		return f.format(lr);
	}

	/** The All User Summary raw-log query of the enterprise group from start to end, as the job queue runs it. */
	public static boolean allUserSummaryQuery(cfsCfgMaster cfg, ReportSettings rs, long start, long end) {
		rs.startMillis = start;
		rs.endMillis = end;
		rs.pendingNames.add(TextUtil.getEnterpriseGroupIdText());
		rs.setTimeframeFilter(new timeframeFilterData());
		rs.processor = new AllUserSummaryStats(cfg);
		rs.processor.setCategoryIndices(rs.excludedKeys);
		final ReportWriter writer = new ReportWriter();
		ReportWriter.jobRequestData = new cfsJobRequestData();
		final LogfileQuery query = new LogsAllUserSummaryQuery(cfg);
		final boolean[] result = new boolean[1];
		jobQueue.getInstance().enqueue(new JobRunData("raw-log query", 0) {
			@Override
			public boolean performJob() {
				result[0] = query.getHighLevelData2(writer);
				return result[0];
			}
		}, true);
		return result[0];
	}

	@Test
	public void readsTheProxyAndIisLogsOfTheTimeframeIntoTheProcessor() throws Exception {
		cfsCfgMaster cfg = new cfsCfgMaster(temp.getRoot().getPath(), "cfs.cfg");
		cfg.loadBaseline();
		File proxyDir = temp.newFolder("proxy");
		File iisDir = temp.newFolder("iis");
		long day = new GregorianCalendar(2009, Calendar.DECEMBER, 5).getTimeInMillis();

		ProxyLogFormatter f = new ProxyLogFormatter(true, false);
		Files.write(new File(proxyDir, "proxy20091205.txt").toPath(), (f.getHead(null)
				+ proxyLine(f, "192.168.1.20", "jsmith", day + 13 * HOUR, "http://www.example.com/index.html", "200", "5120", 0)
				+ proxyLine(f, "192.168.1.21", null, day + 14 * HOUR, "http://games.example.net/", "403", "0", 500012)
				+ proxyLine(f, "192.168.1.20", "jsmith", day + 30 * HOUR, "http://www.example.com/next.html", "200", "100", 0))
				.getBytes());
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		Files.write(new File(iisDir, "ex091205.log").toPath(), ("#Software: Microsoft Internet Information Services 6.0\n"
				+ "#Version: 1.0\n"
				+ "#Fields: date time c-ip cs-username cs-method cs-uri sc-status sc-bytes cs(User-Agent)\n"
				+ utc.format(day - 2 * HOUR) + " 10.0.0.5 bob GET http://news.example.org/c 200 50 Mozilla/4.0\n"
				+ utc.format(day + 9 * HOUR) + " 10.0.0.5 bob GET http://news.example.org/a 200 300 Mozilla/4.0\n"
				+ utc.format(day + 10 * HOUR) + " 10.0.0.6 - GET http://news.example.org/b 200 700 Mozilla/4.0\n").getBytes());
		new File(utilProductPaths.getDbDirectory()).mkdirs();
		Files.write(new File(utilProductPaths.createDbPath("logfilesManager.xml")).toPath(), ("<top>\n"
				+ "<new class=\"wc.utils.xml.xmlLogfiles\"><set typeOfProxy=\"Text File\"/><set path=\"" + proxyDir
				+ "\"/><set prefix=\"proxy\"/><set uid=\"p1\"/></new>\n"
				+ "<new class=\"wc.utils.xml.xmlLogfiles\"><set typeOfProxy=\"IIS\"/><set path=\"" + iisDir
				+ "\"/><set prefix=\"ex\"/><set uid=\"i1\"/></new>\n</top>\n").getBytes());

		ReportSettings rs = new ReportSettings(cfg);
		assertEquals(true, allUserSummaryQuery(cfg, rs, day, day + 24 * HOUR - 1));
		// two records of each log fall in the day: jsmith and 192.168.1.21 (blocked), bob and 10.0.0.6
		assertEquals(4, rs.processor.recordsParsed);
		assertEquals(4, rs.idCount);
		assertEquals(5120, (long) rs.processor.getIdStats("jsmith").getTotalBytes());
		assertEquals(1, rs.processor.getIdStats("jsmith").getTotalHits());
		assertEquals(1, rs.processor.getIdStats("192.168.1.21").getAbuseHits());
		assertEquals(1, rs.processor.getIdStats("bob").getTotalHits());
		assertEquals(700, (long) rs.processor.getIdStats("10.0.0.6").getTotalBytes());
	}
}

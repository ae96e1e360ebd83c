package wc.cf.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

import jakarta.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import unnamed.AllUserSummaryStats;
import unnamed.DataManager;
import unnamed.JobRunData;
import unnamed.QueryImportDataAllUserSummary;
import unnamed.ReportDeliveryOptions;
import unnamed.ReportRequestWorker;
import unnamed.ReportSettings;
import unnamed.ReportWriter;
import unnamed.StringUtil;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.utilReportTypes;

public class cfsJobRequestDataTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private cfsCfgMaster cfg;
	private ReportWriter writer;

	/**
	 * The sample installation's sample data (samplereports/logs/W320000101.log), policies and
	 * groups-and-IDs fields in root, cfs.cfg holding the settings, the configuration loaded and the event log on.
	 */
	public static cfsCfgMaster install(File root, String settings) throws Exception {
		cfsCfgMaster cfg = new cfsCfgMaster(root.getPath(), "cfs.cfg");
		cfg.loadBaseline();
		new File(utilProductPaths.getLogDirectory()).mkdirs();
		copy(new File("sample/wc/cf/db/samplereports"), new File(utilProductPaths.createDbPath("samplereports")));
		copy(new File("sample/wc/cf/db/policies.xml"), new File(utilProductPaths.createDbPath("policies.xml")));
		copy(new File("sample/wc/cf/db/gai"), new File(utilProductPaths.createDbPath("gai")));
		FileWriter w = new FileWriter(utilProductPaths.createDbPath("cfs.cfg"));
		w.write(settings);
		w.close();
		cfg.loadConfig();
		logging.getInstance().startEventLog(utilProductPaths.getLogDirectory());
		ReportWriter.configMaster = cfg;
		return cfg;
	}

	private static void copy(File from, File to) throws Exception {
		if (from.isDirectory()) {
			for (File f : from.listFiles()) {
				copy(f, new File(to, f.getName()));
			}
		} else {
			to.getParentFile().mkdirs();
			Files.copy(from.toPath(), to.toPath());
		}
	}

	/** A request of the type for the Enterprise group on 2000-01-01, as the admin asks for it. */
	public static cfsJobRequestData request(cfsCfgMaster cfg, ReportWriter writer, int requestType, int reportType, int delivery) {
		cfsJobRequestData req = new cfsJobRequestData("report", 1, writer, cfg, requestType);
		req.typeOfReportIndexSet(reportType);
		req.selectedCategoriesSet(new HashSet<String>());
		req.selectedGroupsAdd("1");
		req.identitySet("admin");
		req.identityEmailAddressSet("admin@127.0.0.1");
		req.howToReceiveReportSet(delivery);
		req.timeframeFilterNameSet("No Filter");
		req.frequencySet("customtimeframe");
		req.startDateTimeSet(946684800000L);
		req.stopDateTimeSet(946771200000L);
		return req;
	}

	private cfsJobRequestData request(int requestType, int delivery) {
		return request(cfg, writer, requestType, utilReportTypes.getAcceptableIndex(), delivery);
	}

	/** The text of every file below dir. */
	public static String read(File dir) throws Exception {
		StringBuilder sb = new StringBuilder();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				sb.append(f.isDirectory() ? read(f) : new String(Files.readAllBytes(f.toPath()), "UTF-8"));
			}
		}
		return sb.toString();
	}

	@Test
	public void reportIsRefusedWithoutKeyAndSampleReportIsDelivered() throws Exception {
		int port = cfsTest.freePort();
		GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
		mail.start();
		try {
			cfg = install(tmp.getRoot(), "SMTP_SERVER=127.0.0.1\nSMTP_PORT=" + port + "\nMAIL_FROM=reports@127.0.0.1\nMAIL_TO=admin@127.0.0.1\n");
			writer = new ReportWriter();

			// a report request (type 2), run by the job queue: no key is valid, so no query runs and the page says so
			jobQueue.getInstance().enqueue(request(2, ReportDeliveryOptions.NONE_CODE), true);
			String refused = read(new File(utilProductPaths.getReportsWaitDirectory()));
			String events = new String(Files.readAllBytes(new File(utilProductPaths.createLogPath("eventlog.html")).toPath()), "UTF-8");
			assertFalse(events.contains("Starting Acceptable report"));
			assertTrue(refused.contains("expired"));
			assertTrue(refused.contains("Time To Create Report</TD><TD>00:00:0"));
			assertFalse(refused.contains("jsmith"));

			// the sample report (type 4) reads the bundled sample log: one page in the wait folder ...
			deleteTree(new File(utilProductPaths.getReportsWaitDirectory()));
			jobQueue.getInstance().enqueue(request(4, ReportDeliveryOptions.NONE_CODE), true);
			String sample = read(new File(utilProductPaths.getReportsWaitDirectory()));
			assertTrue(sample.contains("jsmith"));
			// the bytes of the sample log's 24 lines
			assertTrue(sample.contains("Total Bytes Read For Report</TD><TD>" + StringUtil.formatCount(2116L, Locale.getDefault())));

			// ... saved for the group: with no save directory of its own, into the requester's ...
			cfsJobRequestData saved = request(4, ReportDeliveryOptions.OTHER_EMAIL_CODE);
			saved.identitySaveDirectorySet(tmp.newFolder("saved").getPath());
			jobQueue.getInstance().enqueue(saved, true);
			assertTrue(read(new File(tmp.getRoot(), "saved")).contains("jsmith"));

			// ... and mailed: the group has no address, so to the admin; then to the group's own
			jobQueue.getInstance().enqueue(request(4, ReportDeliveryOptions.WAIT_CODE), true);
			DataManager.getInstance().getEntrySet().getGroup(1L).setFields(Collections.singletonMap("emailAddress", "group@127.0.0.1"));
			jobQueue.getInstance().enqueue(request(4, ReportDeliveryOptions.GROUP_EMAIL_CODE), true);
			MimeMessage[] received = mail.getReceivedMessages();
			assertEquals(2, received.length);
			assertEquals("admin@127.0.0.1", received[0].getAllRecipients()[0].toString());
			assertEquals("group@127.0.0.1", received[1].getAllRecipients()[0].toString());
			assertTrue(GreenMailUtil.getWholeMessage(received[0]).contains("jsmith"));
		} finally {
			mail.stop();
			logging.getInstance().stopEventLog();
		}
	}

	/**
	 * The sample report in imported-data mode reads the shipped war (samplereports/xml/data.war),
	 * run as its request runs it behind the licence check, with a raw-log processor: the imported
	 * data's processors refuse every new id while no key is valid.
	 */
	@Test
	public void sampleReportReadsTheShippedImportedData() throws Exception {
		final cfsCfgMaster cfg = install(tmp.getRoot(), "IMPORTED_DATA=true\n");
		final ReportWriter writer = new ReportWriter();
		final ReportSettings[] run = new ReportSettings[1];
		jobQueue.getInstance().enqueue(new JobRunData("report", 0) {
			@Override
			public boolean performJob() {
				cfsJobRequestData sample = request(cfg, writer, 4, 6, 1);	// All User Summary
				ReportWriter.workerHandler = new ReportRequestWorker(sample, writer, 4, cfg);
				run[0] = new ReportSettings(cfg);
				run[0].setTimeframeFilter(sample.timeframeFilterGet());
				run[0].setFinished(true);
				run[0].startMillis = 946684800000L;
				run[0].endMillis = 946771200000L;
				run[0].pendingNames.add("1");
				run[0].createProcessor(6);
				run[0].processor = new AllUserSummaryStats(cfg);
				run[0].processor.setCategoryIndices(run[0].excludedKeys);
				return new QueryImportDataAllUserSummary(cfg).getHighLevelData2(writer);
			}
		}, true);
		assertEquals("OK", run[0].status);
		assertTrue(run[0].processor.hasIdStats("jsmith"));
	}

	public static void deleteTree(File f) {
		File[] files = f.listFiles();
		if (files != null) {
			for (File c : files) {
				deleteTree(c);
			}
		}
		f.delete();
	}

	/** Five selected IDs fill one line of the mail's request summary; the next heading starts its own line. */
	@Test
	public void fiveSelectedIdsEndTheirLine() throws Exception {
		cfsJobRequestData req = new cfsJobRequestData();
		req.requestTypeSet("MANUAL REPORT");
		req.typeOfReportIndexSet(utilReportTypes.getAcceptableIndex());
		req.selectedCategoriesSet(new HashSet<String>());
		req.selectedIdsSet(Arrays.asList("a", "b", "c", "d", "e"));
		String body = req.getEmailBody();
		String ids = "Selected IDs:       a, b, c, d, e\n";
		assertTrue(body, body.contains(ids));
		assertFalse(body, body.substring(body.indexOf(ids) + ids.length()).startsWith(" "));
	}
}

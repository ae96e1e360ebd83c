package wc.cf.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashSet;

import jakarta.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import unnamed.ReportDeliveryOptions;
import unnamed.ReportWriter;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.utilReportTypes;

public class cfsJobRequestDataTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private cfsCfgMaster cfg;
	private ReportWriter writer;

	private void install(int smtpPort) throws Exception {
		String root = tmp.getRoot().getPath();
		cfg = new cfsCfgMaster(root, "cfs.cfg");
		cfg.loadBaseline();
		new File(utilProductPaths.getLogDirectory()).mkdirs();
		// the sample installation's sample data (samplereports/logs/W320000101.log)
		File sample = new File("sample/wc/cf/db/samplereports");
		for (File f : sample.listFiles()) {
			copy(f, new File(utilProductPaths.createDbPath("samplereports"), f.getName()));
		}
		copy(new File("sample/wc/cf/db/policies.xml"), new File(utilProductPaths.createDbPath("policies.xml")));
		FileWriter w = new FileWriter(utilProductPaths.createDbPath("cfs.cfg"));
		w.write("SMTP_SERVER=127.0.0.1\nSMTP_PORT=" + smtpPort + "\nMAIL_FROM=reports@127.0.0.1\nMAIL_TO=admin@127.0.0.1\n");
		w.close();
		cfg.loadConfig();
		logging.getInstance().startEventLog(utilProductPaths.getLogDirectory());
		writer = new ReportWriter();
		ReportWriter.configMaster = cfg;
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

	private cfsJobRequestData request(int requestType, int delivery) {
		cfsJobRequestData req = new cfsJobRequestData("report", 1, writer, cfg, requestType);
		req.typeOfReportIndexSet(utilReportTypes.getAcceptableIndex());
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

	private static String read(File dir) throws Exception {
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
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
		mail.start();
		try {
			install(port);

			// a report request (type 2), run by the job queue: no key is valid, so no query runs and the page says so
			jobQueue.getInstance().enqueue(request(2, ReportDeliveryOptions.NONE_CODE), true);
			String refused = read(new File(utilProductPaths.getReportsWaitDirectory()));
			String events = new String(Files.readAllBytes(new File(utilProductPaths.createLogPath("eventlog.html")).toPath()), "UTF-8");
			assertFalse(events.contains("Starting Acceptable report"));
			assertTrue(refused.contains("expired"));
			assertFalse(refused.contains("jsmith"));

			// the sample report (type 4) reads the bundled sample log: one page in the wait folder ...
			deleteTree(new File(utilProductPaths.getReportsWaitDirectory()));
			jobQueue.getInstance().enqueue(request(4, ReportDeliveryOptions.NONE_CODE), true);
			assertTrue(read(new File(utilProductPaths.getReportsWaitDirectory())).contains("jsmith"));

			// ... saved for the group: with no save directory of its own, into the requester's ...
			cfsJobRequestData saved = request(4, ReportDeliveryOptions.OTHER_EMAIL_CODE);
			saved.identitySaveDirectorySet(tmp.newFolder("saved").getPath());
			jobQueue.getInstance().enqueue(saved, true);
			assertTrue(read(new File(tmp.getRoot(), "saved")).contains("jsmith"));

			// ... and, mailed, one e-mail to the requester: the group has no address, so it says why
			jobQueue.getInstance().enqueue(request(4, ReportDeliveryOptions.WAIT_CODE), true);
			MimeMessage[] received = mail.getReceivedMessages();
			assertEquals(1, received.length);
			assertEquals("admin@127.0.0.1", received[0].getAllRecipients()[0].toString());
			assertTrue(GreenMailUtil.getWholeMessage(received[0]).contains("NO Email Address"));
		} finally {
			mail.stop();
			logging.getInstance().stopEventLog();
		}
	}

	private static void deleteTree(File f) {
		File[] files = f.listFiles();
		if (files != null) {
			for (File c : files) {
				deleteTree(c);
			}
		}
		f.delete();
	}
}

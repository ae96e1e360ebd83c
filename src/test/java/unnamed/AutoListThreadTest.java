package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import stubs.ListServer;
import wc.cf.server.cfsCfgMaster;
import wc.cf.server.jobQueueDataList;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.list.standardListPluginV6;
import wc.utils.list.listhackInterfaceTest;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

public class AutoListThreadTest {

	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	private static ListServer server;
	private GreenMail mail;

	/** The installation with no list yet and the list server stand-in. */
	@BeforeClass
	public static void install() throws Exception {
		listhackInterfaceTest.install(temp.getRoot(), false);
		server = new ListServer(0);
		server.start();
		new File(utilProductPaths.getLogDirectory()).mkdirs();
		logging.getInstance().startEventLog(utilProductPaths.getLogDirectory());
	}

	@After
	public void stopMail() {
		if (mail != null) {
			mail.stop();
		}
	}

	@AfterClass
	public static void stop() {
		server.stop();
		QueriesJar.shutdownDerby();
	}

	/** The configuration master of cfs.cfg with these settings, the lists read from the list server. */
	private cfsCfgMaster configure(String settings) throws Exception {
		File root = temp.getRoot();
		Files.write(new File(utilProductPaths.createDbPath("cfs.cfg")).toPath(), settings.getBytes());
		cfsCfgMaster master = new ConfigMasterLoader(root.getPath(), "cfs.cfg");
		master.loadBaseline();
		master.loadConfig();
		listhackInterface.getInstance().reload();
		listhackInterface.getInstance().getPlugin(standardListPluginV6.NAME)
				.remoteUrlSet("http://127.0.0.1:" + server.getPort() + "/release/wavelist/v6/standard/vendor.war");
		return master;
	}

	@Test
	public void aManualUpdateDownloadsMergesReloadsAndMailsTheNotice() throws Exception {
		mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		mail.start();
		cfsCfgMaster master = configure("LIST_NOTIFY=always\nSMTP_SERVER=127.0.0.1\nSMTP_PORT=" + mail.getSmtp().getPort()
				+ "\nMAIL_FROM=lists@127.0.0.1\nMAIL_TO=admin@127.0.0.1\n");

		int requests = server.requests;
		// as the web page's manual download does it
		jobQueueDataList job = new jobQueueDataList(new AutoListThread(master));
		jobQueue.getInstance().enqueue(job, true);

		String listFile = utilProductPaths.createPluginPath("vendor.war");
		assertTrue(job.completedGet());
		assertTrue(new File(listFile).exists());
		assertFalse(new File(listFile + ".NEW").exists());
		assertEquals(2, master.getListState());
		listhackInterface lists = listhackInterface.getInstance();
		assertTrue(lists.isListLoaded());
		assertEquals(1, lists.getIndexFor("http://www.casino.example/"));
		// every daily file up to two days ago was merged, not only the last one
		Calendar newest = ListHeader.toDate(System.currentTimeMillis());
		newest.add(Calendar.DATE, -2);
		assertEquals(newest.getTimeInMillis(), lists.getPlugin(standardListPluginV6.NAME).pluginGet().getLastDate());
		assertEquals(newest.get(Calendar.DAY_OF_MONTH), server.requests - requests);
		String events = new String(Files.readAllBytes(new File(utilProductPaths.createLogPath("eventlog.html")).toPath()));
		assertTrue(events, events.contains("list(s) downloaded and loaded successfully"));

		assertTrue(mail.waitForIncomingEmail(5000, 1));
		MimeMessage notice = mail.getReceivedMessages()[0];
		assertTrue(notice.getSubject(), notice.getSubject().endsWith("URL List  Update"));
		assertTrue(GreenMailUtil.getBody(notice), GreenMailUtil.getBody(notice).contains("Manual Update Status:"));
	}

	@Test
	public void theScheduledUpdateIsRefusedWithAnExpiredKey() throws Exception {
		int hour = LogDateUtil.getHourOfDay(System.currentTimeMillis());
		cfsCfgMaster master = configure("LIST_AUTO_DOWNLOAD=true\nLIST_DOWNLOAD_HOUR=" + (hour % 12 == 0 ? 12 : hour % 12)
				+ "\nLIST_DOWNLOAD_MERIDIEM=" + (hour < 12 ? LogDateUtil.amMarker : LogDateUtil.pmMarker) + "\n");
		File profile = new File(temp.getRoot(), "profile.html");
		logging.getInstance().addProfiler(profile.getPath());
		logging.getInstance().setProfilerMinimum();

		int requests = server.requests;
		Thread scheduler = new Thread(() -> new AutoListThread(master).checkSchedule(), "autolist-1");
		scheduler.start();
		scheduler.join(10000);

		assertFalse(scheduler.isAlive());
		assertEquals(requests, server.requests);
		String log = new String(Files.readAllBytes(profile.toPath()));
		assertTrue(log, log.contains("NOT READY: KEY Expired!"));
	}
}

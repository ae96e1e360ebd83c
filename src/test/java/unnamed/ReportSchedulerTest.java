package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.cf.server.cfsCfgMaster;
import wc.cf.server.cfsJobRequestData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.utilProductPaths;
import wc.utils.utilReportTypes;

public class ReportSchedulerTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** Holds the queue's worker so the queued requests stay in the queue to be looked at. */
	private static final CountDownLatch hold = new CountDownLatch(1);

	/**
	 * The hourly check queues the daily schedule of this hour and the weekly otherwise report
	 * (its weekday and hour are now); a weekly schedule of another weekday and a wait-code
	 * schedule without a mail server are not queued.
	 */
	@Test
	public void queuesTheDueSchedulesAndTheOtherwiseReport() throws Exception {
		String root = temp.getRoot().getPath();
		cfsCfgMaster cfg = new cfsCfgMaster(root, "cfs.cfg");
		cfg.loadBaseline();
		LogDateUtil now = new LogDateUtil();
		now.applyHour(LogDateUtil.getHourNow());
		String today = LogDateUtil.getWeekdayNameNow();
		String otherDay = today.equals("Monday") ? "Tuesday" : "Monday";
		write(utilProductPaths.createDbPath("cfs.cfg"), "OTHERWISE_PROGRAM=true\nOTHERWISE_EMAIL=sites@example.org\n"
				+ "OTHERWISE_DAY=" + today + "\nOTHERWISE_HOUR=" + LogDateUtil.getHourNow() + "\n");
		cfg.loadConfig();
		String at = " scheduledTime=\"" + now.hourText + " " + now.ampmText + "\"";
		write(cfg.settings.scheduleSource(), "<schedules>\n"
				+ "<schedule description=\"daily\" name=\"Yesterday\"" + at + " typeOfReport=\"" + utilReportTypes.getDeniedDetailIndex()
				+ "\" howToReceive=\"" + ReportDeliveryOptions.NONE_CODE + "\" identity=\"admin\" selectedGroups=\"1\" filterName=\"No Filter\"/>\n"
				+ "<schedule description=\"weekly\" name=\"Last Week\"" + at + " dayOfWeek=\"" + otherDay + "\" typeOfReport=\"1\" howToReceive=\"1\"/>\n"
				+ "<schedule description=\"mailed\" name=\"Yesterday\"" + at + " typeOfReport=\"1\" howToReceive=\"" + ReportDeliveryOptions.WAIT_CODE + "\"/>\n"
				+ "</schedules>\n");
		jobQueue.getInstance().enqueue(new JobRunData("hold", 0) {
			@Override
			public boolean performJob() {
				try {
					hold.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return true;
			}
		}, false);

		ReportScheduler.instance = new ReportScheduler(cfg, null);
		ReportScheduler.instance.checkSchedules();

		List<cfsJobRequestData> queued = new ArrayList<cfsJobRequestData>();
		for (JobRunData job : jobQueue.getInstance().searchQueue(j -> j instanceof cfsJobRequestData, false).getKeys()) {
			queued.add((cfsJobRequestData) job);
		}
		assertEquals(2, queued.size());
		int first = (queued.get(0).typeOfReportIndexGet() == utilReportTypes.getTopNonCatWebSitesIndex()) ? 1 : 0;
		cfsJobRequestData daily = queued.get(first);
		assertEquals(utilReportTypes.getDeniedDetailIndex(), daily.typeOfReportIndexGet());
		assertEquals("Yesterday", daily.frequencyGet());
		assertEquals("admin", daily.identityGet());
		assertEquals("No Filter", daily.timeframeFilterGet().nameGet());
		cfsJobRequestData otherwise = queued.get(1 - first);
		assertEquals(utilReportTypes.getTopNonCatWebSitesIndex(), otherwise.typeOfReportIndexGet());
		assertEquals("Last Week", otherwise.frequencyGet());
		assertEquals("sites@example.org", otherwise.otherEmailAddressGet());
		assertEquals(ReportDeliveryOptions.INDIVIDUAL_EMAIL_CODE, otherwise.howToReceiveReportGet());
		assertTrue(new File(utilProductPaths.createDbPath("preferences/timeframes.xml")).isFile());
	}

	private static void write(String path, String text) throws Exception {
		new File(path).getParentFile().mkdirs();
		Files.write(new File(path).toPath(), text.getBytes("UTF-8"));
	}
}

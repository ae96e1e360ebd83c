package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;

import wc.cf.server.cfsCfgMaster;
import wc.cf.server.cfsJobRequestData;
import wc.utils.jobqueue.jobQueue;

public class SearchResultsTest {

	/** While one job runs, a search finds the waiting jobs by name and by hash code, with their places. */
	@Test
	public void findsWaitingJobs() throws Exception {
		final CountDownLatch started = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		JobRunData blocker = new JobRunData("blocker", 0) {
			public boolean performJob() {
				started.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
					return false;
				}
				return true;
			}
		};
		jobQueue queue = jobQueue.getInstance();
		queue.enqueue(blocker, false);
		started.await();
		JobRunData first = new JobRunData("first", 0) {
			public boolean performJob() {
				return true;
			}
		};
		JobRunData second = new JobRunData("second", 0) {
			public boolean performJob() {
				return true;
			}
		};
		queue.enqueue(first, false);
		queue.enqueue(second, false);

		SearchResults byName = queue.searchQueue(job -> job.getName().equals("second"), false);
		assertTrue(byName.isComplete());
		assertEquals(1, byName.size());
		assertEquals(Integer.valueOf(1), byName.getResults().get(second));

		final int hash = first.hashCode();
		SearchResults byHash = queue.searchQueue(job -> job.hashCode() == hash, true);
		assertFalse(byHash.isComplete());
		assertTrue(byHash.getKeys().contains(first));
		assertFalse(queue.searchQueue(job -> job == blocker, false).hasResults());

		// report requests are found by their time stamp, import requests by their log file
		cfsCfgMaster cfg = new cfsCfgMaster("", "cfs.cfg");
		cfsJobRequestData stamped = new cfsJobRequestData("report", 1, new ReportWriter(), cfg, 2);
		stamped.dateTimeStampSet(1234L);
		cfsJobRequestData logfile = new cfsJobRequestData(JobNames.logfileJobName(), 1, new ReportWriter(), cfg, 1);
		logfile.utilLogfileDataSet(new DataRecord("proxy20091205.txt", "proxy", null));
		int[] ids = { queue.enqueue(stamped, false), queue.enqueue(logfile, false) };
		assertTrue(queue.searchQueue(JobFilters.byDateTimeStamp(1234L), false).getKeys().contains(stamped));
		assertEquals(1, queue.searchQueue(JobFilters.byLogfileName("proxy20091205.txt"), false).size());
		queue.removeJobs(ids);
		release.countDown();
	}
}

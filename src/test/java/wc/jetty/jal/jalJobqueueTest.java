package wc.jetty.jal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.ConfigDbReader;
import unnamed.JobRunData;
import wc.cf.server.cfsCfgMaster;
import wc.utils.jobqueue.jobQueue;
import wc.utils.utilProductPaths;

public class jalJobqueueTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private static JobRunData job(String name, final CountDownLatch release) {
		return new JobRunData(name, 0) {
			public boolean performJob() {
				try {
					release.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return true;
			}
		};
	}

	/** The page sees the running and the waiting job (also in the queue's metadata); only the waiting one can be deleted, and deleting it takes it out. */
	@Test
	public void viewAndDeleteJobs() throws Exception {
		cfsCfgMaster cfg = new cfsCfgMaster(temp.getRoot().getPath(), "cfs.cfg");
		cfg.loadBaseline();
		cfg.loadConfig();
		CountDownLatch release = new CountDownLatch(1);
		jobQueue.getInstance().enqueue(job("Running", release), false);
		JobRunData waiting = job("Waiting", release);
		waiting.setDescription("second");
		jobQueue.getInstance().enqueue(waiting, false);
		while (!jalCommon.isJobsRunning()) {
			Thread.sleep(10);
		}

		JSONArray jobs = new JSONArray(jalJobqueue.getJobqueueData());
		assertEquals(2, jobs.length());
		JSONObject first = jobs.getJSONObject(0);
		JSONObject second = jobs.getJSONObject(1);
		assertEquals("High", first.getString("priority"));
		assertEquals("", first.getString("delete"));
		assertEquals("Queued", second.getString("percent"));
		assertEquals("second", second.getString("description"));
		assertEquals("127.0.0.1_" + waiting.getJobId(), second.getString("delete"));
		JSONObject metadata = new JSONObject(jalJobqueue.getJobqueueMetadata());
		assertTrue(metadata.getBoolean("running"));
		assertEquals("Waiting", metadata.getJSONArray("jobs").getJSONObject(1).getString("name"));

		assertTrue(jalJobqueue.deleteAll(second.getString("delete")));
		assertEquals(1, new JSONArray(jalJobqueue.getJobqueueData()).length());
		release.countDown();

		HashMap<String, String> settings = new HashMap<String, String>();
		settings.put("notification_type", "2");
		settings.put("notification_delay", "15");
		settings.put("applicable_type", "1");
		jalJobqueue.cfgSet(settings);
		assertEquals(2, jalJobqueue.cfgGet("current_notification_type"));
		assertEquals("15", ConfigDbReader.getValue(utilProductPaths.createDbPath("jobqueue.cfg"), "NOTIFICATION_DELAY"));
	}
}

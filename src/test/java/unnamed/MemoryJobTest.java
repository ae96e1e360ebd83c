package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import wc.utils.jobqueue.jobQueue;

public class MemoryJobTest {

	/** The queued memory job restarts the service it was given. */
	@Test
	public void restartsTheService() throws Exception {
		final CountDownLatch restarted = new CountDownLatch(1);
		RestartableService service = new RestartableService() {
			public boolean transfersLogs() {
				return false;
			}

			public void restart() {
				restarted.countDown();
			}
		};
		jobQueue.getInstance().enqueue(new MemoryJob(service), false);
		assertTrue(restarted.await(10, TimeUnit.SECONDS));
	}
}

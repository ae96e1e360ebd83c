package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;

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
		release.countDown();
	}
}

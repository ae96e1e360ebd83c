package wc.utils.jobqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.JobRunData;
import wc.utils.utilProductPaths;
import wc.utils.logging.logging;

public class jobQueueTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** Records the steps the queue takes, and whether it was the current job while running. */
	static class StepJob extends JobRunData {
		final List<String> steps = new ArrayList<String>();
		final boolean fail;

		StepJob(boolean fail) {
			super("stepJob", 1);
			this.fail = fail;
		}

		@Override
		public void dependenciesCheck() {
			steps.add("dependencies");
		}

		@Override
		public boolean performJob() {
			steps.add(jobQueue.getInstance().getCurrentRunningData() == this ? "perform(current)" : "perform");
			if (fail) {
				throw new IllegalStateException("broken job");
			}
			return true;
		}

		@Override
		public boolean completeVerificationCheck() {
			steps.add("verify");
			return true;
		}
	}

	@Test
	public void runsAnEnqueuedJobThroughItsThreeSteps() {
		StepJob job = new StepJob(false);
		jobQueue.getInstance().enqueue(job, true);
		assertEquals(Arrays.asList("dependencies", "perform(current)", "verify"), job.steps);
		assertNull(jobQueue.getInstance().getCurrentRunningData());
	}

	@Test
	public void aFailingJobIsLoggedAndTheQueueGoesOn() throws Exception {
		utilProductPaths.reset(temp.getRoot().getPath(), "cf");
		File log = temp.newFolder("log");
		logging.getInstance().startEventLog(log.getPath());
		StepJob broken = new StepJob(true);
		StepJob next = new StepJob(false);
		jobQueue.getInstance().enqueue(broken, false);
		jobQueue.getInstance().enqueue(next, true);
		assertEquals(Arrays.asList("dependencies", "perform(current)"), broken.steps);
		assertEquals(3, next.steps.size());
		String text = new String(Files.readAllBytes(new File(log, "eventlog.html").toPath()), "UTF-8");
		assertTrue(text.contains("Job (stepJob) failed: java.lang.IllegalStateException: broken job"));
	}
}

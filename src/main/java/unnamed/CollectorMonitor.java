package unnamed;

import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;

/**
 * While profiling is on, writes the packet collector's statistics to the profiler once a minute
 * through the job queue.
 */
public class CollectorMonitor {

	private JobRunData job = null;

	/** Starts the monitor job (again). */
	public synchronized void execute() {
		stop();
		job = new JobRunData("Collector Monitor", 2) {
			public boolean performJob() {
				if (logging.getInstance().pminReady()) {
					logging.getInstance().pmin("CollectorMonitor", "performJob", "collector statistics(" + SnifferFifo.readStats() + ")");
				}
				return true;
			}
		};
		job.setSystemJob(true);
		job.setIntervalMillis(60000L);
		jobQueue.getInstance().enqueue(job, false);
	}

	public synchronized void stop() {
		if (job != null) {
			job.cancelJob();
			job = null;
		}
	}
}

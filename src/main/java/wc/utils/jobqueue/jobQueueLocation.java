package wc.utils.jobqueue;

/**
 * The job queue's location: the folder that keeps its settings file, jobqueue.cfg (LocationConfig
 * gives the database folder, the diagnostics console's sample script sets it).
 */
public final class jobQueueLocation {

	/**
	 * The queue's settings are read and saved in this folder from now on; index 0 is this unit's
	 * queue, the only one kept here, so any other index sets nothing and answers false.
	 */
	public static boolean setLocation(String folder, int index) {
		if (index != 0) {
			return false;
		}
		jobQueueCfg.folder = folder;
		return true;
	}
}

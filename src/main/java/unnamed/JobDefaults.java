package unnamed;

/**
 * Defaults for queued jobs.
 */
public class JobDefaults {

	/** The group a job belongs to unless it names one: the system's own jobs. */
	public static String defaultGroup() {
		return "system";
	}

	/** The type of a job that moves the import data. */
	public static String getJobType() {
		return "Move Import Data";
	}

	public static int getStartProgress() {
		return 0;
	}
}

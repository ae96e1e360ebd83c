package unnamed;

/**
 * Defaults for queued jobs.
 */
public class JobDefaults {

	/** The group a job belongs to unless it names one: the system's own jobs. */
	public static String defaultGroup() {
		return "system";
	}
}

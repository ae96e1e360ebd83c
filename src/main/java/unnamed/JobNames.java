package unnamed;

/**
 * Names and descriptions of the jobs the job queue runs; a name tells whether such a job is
 * already queued.
 */
public final class JobNames {

	public static String secondaryStartupJobName() {
		return "Array Secondary Startup";
	}

	/** the import request of one log (ImportDataJob queues them under this name) */
	public static String logfileJobName() {
		return "Import Logfile";
	}

	public static String clientFinder() {
		return "Client Finder";
	}

	public static String clientFinderDescription() {
		return "Search the network for desktop client applications";
	}
}

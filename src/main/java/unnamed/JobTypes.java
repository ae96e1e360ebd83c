package unnamed;

/**
 * Types (queue names) of the report and import jobs.
 */
public final class JobTypes {

	public static String defaultJobType() {
		return "Report";
	}

	public static String importJobType() {
		return "Import Data";
	}

	/** The name an import job is queued under. */
	public static String getImportJobId() {
		return importJobType();
	}

	public static String textfileImport() {
		return "Groups and IDs Text File Import";
	}

	/** Report jobs run at priority 2, the others at 0. */
	public static int getPriority(String type) {
		return defaultJobType().equals(type) ? 2 : 0;
	}
}

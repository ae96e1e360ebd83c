package wc.utils.logging;

/**
 * Writes rows to the event log: the user ("system" unless given) and the category of the
 * event are the two record parameters.
 */
public class loggingEvent {

	private static final String SYSTEM = "system";

	public static void system(String message) {
		logging.getInstance().eventLog(SYSTEM, SYSTEM, message);
	}

	public static void systemError(String message) {
		logging.getInstance().eventError(SYSTEM, SYSTEM, message);
	}

	public static void list(String message) {
		logging.getInstance().eventLog(SYSTEM, "list", message);
	}

	public static void listError(String message) {
		logging.getInstance().eventError(SYSTEM, "list", message);
	}

	/** A report event of the identity that asked for it. */
	public static void report(String identity, String message) {
		logging.getInstance().eventLog(identity, "report", message);
	}

	public static void reportError(String identity, String message) {
		logging.getInstance().eventError(identity, "report", message);
	}

	public static void importData(String message) {
		logging.getInstance().eventLog(SYSTEM, "import", message);
	}

	public static void importDataError(String message) {
		logging.getInstance().eventError(SYSTEM, "import", message);
	}
}

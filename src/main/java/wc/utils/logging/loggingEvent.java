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
}

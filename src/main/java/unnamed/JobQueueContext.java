package unnamed;

/**
 * The queue name of the groups-and-IDs directory import.
 */
public final class JobQueueContext {

	public static String current() {
		return "Groups and IDs Active Directory Import";
	}
}

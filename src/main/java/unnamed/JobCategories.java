package unnamed;

/**
 * Queue names of the array file transfer and the dashboard import.
 */
public final class JobCategories {

	public static String arrayTransfer() {
		return "Array File Transfer";
	}

	public static String warImport() {
		return "Dashboard Import";
	}
}

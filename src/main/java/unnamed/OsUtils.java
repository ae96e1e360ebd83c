package unnamed;

/**
 * Facts about the operating system the server runs on.
 */
public class OsUtils {

	public static boolean isWindows() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}

	/**
	 * The kernel (os.version) the server runs on, e.g. "2.6.29.4".
	 */
	public static String getOsVersion() {
		return System.getProperty("os.version", "");
	}
}

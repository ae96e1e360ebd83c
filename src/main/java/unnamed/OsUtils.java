package unnamed;

/**
 * Facts about the operating system the server runs on.
 */
public class OsUtils {

	public static boolean isWindows() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}
}

package unnamed;

/**
 * Facts about the operating system the server runs on.
 */
public class OsUtils {

	public static boolean isWindows() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}

	/**
	 * Run as a service: started by the system's service manager (no parent process, or init).
	 */
	public static boolean isService() {
		return ProcessHandle.current().parent().map(p -> p.pid() == 1).orElse(true);
	}

	/**
	 * The kernel (os.version) the server runs on, e.g. "2.6.29.4".
	 */
	public static String getOsVersion() {
		return System.getProperty("os.version", "");
	}

	public static String osName() {
		return System.getProperty("os.name", "");
	}

	public static String osArch() {
		return System.getProperty("os.arch", "");
	}
}

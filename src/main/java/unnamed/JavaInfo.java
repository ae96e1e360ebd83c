package unnamed;

/**
 * The Java runtime the server runs on, and the service wrapper around it when there is one.
 */
public class JavaInfo {

	public static String javaVersion() {
		return System.getProperty("java.version", "");
	}

	/** The virtual machine: name, version and vendor. */
	public static String javaInfo() {
		return System.getProperty("java.vm.name", "") + " " + System.getProperty("java.vm.version", "") + " (" + System.getProperty("java.vm.vendor", "") + ")";
	}

	/** The service wrapper the server was started by (it sets wrapper.* properties); null when none. */
	public static String wrapperInfo() {
		return wrapperVersion() == null ? null : "Service wrapper, process " + System.getProperty("wrapper.pid", "");
	}

	public static String wrapperVersion() {
		return System.getProperty("wrapper.version");
	}
}

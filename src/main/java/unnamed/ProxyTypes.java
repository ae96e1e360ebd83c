package unnamed;

/**
 * The kinds of proxy log source (typeOfProxy of a log source configuration), compared without
 * case and spaces: "Text File", "IIS", "MSDE", "MSDE IIS", "PostgreSQL", "SQL Log".
 */
public class ProxyTypes {

	private static boolean is(String type, String name) {
		return type != null && type.replace(" ", "").equalsIgnoreCase(name);
	}

	public static boolean isTextFile(String type) {
		return is(type, "textfile");
	}
	public static boolean isIis(String type) {
		return is(type, "iis");
	}
	public static boolean isMsde(String type) {
		return is(type, "msde");
	}
	public static boolean isMsdeIis(String type) {
		return is(type, "msdeiis");
	}
	public static boolean isPostgres(String type) {
		return is(type, "postgresql");
	}
	public static boolean isSqlLog(String type) {
		return is(type, "sqllog");
	}
}

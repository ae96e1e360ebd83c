package wc.utils;

import java.io.File;

/**
 * The directory layout of an installation: the root, the product folder under
 * <root>/wc/<product>, and its db, log and plugin folders. Every create...Path(name)
 * gives the directory followed by the separator and the name.
 */
public class utilProductPaths {

	private static String rootDirectory = "";
	private static String productFolder = "cf";

	/**
	 * Sets the installation root and the product folder ("cf").
	 */
	public static void reset(String rootPath, String product) {
		rootDirectory = (rootPath == null) ? "" : rootPath;
		productFolder = product;
	}

	public static String getFileSeparator() {
		return File.separator;
	}

	private static String join(String dir, String name) {
		return dir + File.separator + name;
	}

	public static String getRootDirectory() {
		return rootDirectory.length() == 0 ? new File("").getAbsolutePath() : rootDirectory;
	}

	public static String createRootPath(String name) {
		return join(getRootDirectory(), name);
	}

	public static String getProductDirectory() {
		return join(join(getRootDirectory(), "wc"), productFolder);
	}

	public static String getDbDirectory() {
		return join(getProductDirectory(), "db");
	}

	public static String createDbPath(String name) {
		return join(getDbDirectory(), name);
	}

	public static String getLogDirectory() {
		return join(getProductDirectory(), "log");
	}

	public static String createLogPath(String name) {
		return join(getLogDirectory(), name);
	}

	/** The groups-and-IDs folder <db>/gai. */
	public static String getGaiDirectory() {
		return createDbPath("gai");
	}

	public static String createGaiPath(String name) {
		return join(getGaiDirectory(), name);
	}

	public static String createPluginPath(String name) {
		return join(createDbPath("plugins"), name);
	}

	public static String getCategoriesDirectory() {
		return createDbPath("cats");
	}

	public static String createCategoriesPath(String name) {
		return join(getCategoriesDirectory(), name);
	}

	public static String getCustomCategoriesDirectory() {
		return createDbPath("custCats");
	}

	public static String createCustomCategoriesPath(String name) {
		return join(getCustomCategoriesDirectory(), name);
	}

	public static String createUtilsPath(String name) {
		return join(join(getProductDirectory(), "utils"), name);
	}

	/** A path an array member names for a file of its product folder, relative to that folder. */
	public static String getArrayFileTransferPathRemote(String remotePath) {
		if (remotePath.startsWith(getProductDirectory() + File.separator))
			remotePath = remotePath.substring(getProductDirectory().length());
		return remotePath.replace('\\', '/').replaceFirst("^/+", "");
	}

	/** The file of this product folder that the relative path of getArrayFileTransferPathRemote names. */
	public static String getArrayFileTransferPathLocal(String remoteFile) {
		return join(getProductDirectory(), remoteFile.replace('/', File.separatorChar));
	}

	/** The chart print file of a web session, <db>/chartprint/<sessionId>. */
	public static String createChartPrintPath(String sessionId) {
		return join(createDbPath("chartprint"), sessionId);
	}

	/** A file of the folder the server keeps the user's files in, <product>/myfiles/<name>. */
	public static String createMyFilesPath(String name) {
		return join(join(getProductDirectory(), "myfiles"), name);
	}

	/** A file of the web server's pages, <root>/jetty/interface/<name>. */
	public static String createJettyInterfacePath(String name) {
		return join(createRootPath("jetty" + File.separator + "interface"), name);
	}

	/** The folder of the finished reports, <product>/reports. */
	public static String getReportsDirectory() {
		return join(getProductDirectory(), "reports");
	}

	/** The reports waited for in the interface, <product>/reports/wait. */
	public static String getReportsWaitDirectory() {
		return join(getReportsDirectory(), "wait");
	}

	/** The copies of the e-mailed reports, <product>/reports/email. */
	public static String getReportsEmailDirectory() {
		return join(getReportsDirectory(), "email");
	}

	/** The reports the web pages show, <root>/jetty/interface/reports/<name>. */
	public static String createPhpReportsPath(String name) {
		return createJettyInterfacePath("reports" + File.separator + name);
	}

	/** The work files of the user audit reports, <product>/reports/useraudit/<name>. */
	public static String createReportsUserAuditPath(String name) {
		return join(join(getReportsDirectory(), "useraudit"), name);
	}

	/** The interactive reports the report viewer opens, <product>/reports/interactive. */
	public static String createInteractiveReportsPath() {
		return join(getReportsDirectory(), "interactive");
	}

	/** The war archive of imported data: <data directory>/<log source uid>/<war name>. */
	public static String createXmlCfgPath(String source, String dataDirectory, String warName) {
		return join(join(dataDirectory, source), warName);
	}

	/** The file of one id's imported records inside a war archive. */
	public static String createXmlLowArchivePath(String name) {
		return "/low/" + name;
	}

	/** The file of the imported totals inside a war archive. */
	public static String createXmlHighArchivePath() {
		return "/high.xml";
	}

	/** The folder of the imported data the web pages show, <db>/xmlweb. */
	public static String getXmlWebDirectory() {
		return createDbPath("xmlweb");
	}

	/**
	 * Joins a directory and a name.
	 */
	public static String createPath(String directory, String name) {
		return join(directory, name);
	}
}

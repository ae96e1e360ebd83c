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
		return remotePath.replace('\\', '/').replaceFirst("^/+", "");
	}

	/** The file of this product folder that the relative path of getArrayFileTransferPathRemote names. */
	public static String getArrayFileTransferPathLocal(String remoteFile) {
		return join(getProductDirectory(), remoteFile.replace('/', File.separatorChar));
	}

	/**
	 * Joins a directory and a name.
	 */
	public static String createPath(String directory, String name) {
		return join(directory, name);
	}
}

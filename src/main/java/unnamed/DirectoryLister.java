package unnamed;

import java.io.File;
import java.util.ArrayList;

/**
 * The roots and the entries of a directory for the path picker of the web pages.
 */
public class DirectoryLister {

	/** The file system roots, each "path" ALT_DELIMITER "display name". */
	public static ArrayList<String> roots(String dir) {
		ArrayList<String> roots = new ArrayList<String>();
		for (File root : File.listRoots()) {
			roots.add(root.getPath() + StringUtil.ALT_DELIMITER + root.getPath());
		}
		return roots;
	}

	/** The names in the directory, a directory's name with DELIMITER in front; null when it can not be read. */
	public static ArrayList<String> files(String dir) {
		File[] entries = new File(dir).listFiles();
		if (entries == null) {
			return null;
		}
		ArrayList<String> files = new ArrayList<String>();
		for (File entry : entries) {
			files.add((entry.isDirectory() ? StringUtil.DELIMITER : "") + entry.getName());
		}
		return files;
	}
}

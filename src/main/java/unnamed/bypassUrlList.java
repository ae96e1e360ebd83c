package unnamed;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
 * The hosts in &lt;db&gt;/bypass.cfg (one a line, # starts a comment line) that bypass the
 * transparent proxy redirect.
 */
public final class bypassUrlList {

	private static final String LOG_TAG = "bypassUrlList";

	public static final String FILE_NAME = "bypass.cfg";

	private static bypassUrlList instance = null;

	public static synchronized bypassUrlList getInstance() {
		if (instance == null) {
			instance = new bypassUrlList();
		}
		return instance;
	}

	/**
	 * Reads the file on each call; a missing file gives an empty list.
	 */
	public List<String> urlsGet() {
		List<String> urls = new ArrayList<String>();
		try (BufferedReader in = new BufferedReader(new FileReader(utilProductPaths.createDbPath(FILE_NAME)))) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0 && !line.startsWith("#")) {
					urls.add(line);
				}
			}
		}
		catch (IOException e) {
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG, "urlsGet", "No bypass list (" + e + ")");
		}
		return urls;
	}
}

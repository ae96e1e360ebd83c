package unnamed;

import wc.utils.utilProductPaths;

/**
 * The location the diagnostics console's sample script gives the job queue: the database folder.
 */
public class LocationConfig {

	public static String getLocation() {
		return utilProductPaths.getDbDirectory();
	}
}

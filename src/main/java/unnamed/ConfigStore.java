package unnamed;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import wc.utils.utilProductPaths;

/**
 * Settings the server keeps between runs, such as where the event log left off; saved to
 * <db>/configstore.properties on every change.
 */
public class ConfigStore {

	private static ConfigStore instance = null;
	private final Properties values = new Properties();
	private final String path;

	private ConfigStore(String path) {
		this.path = path;
		try (FileInputStream in = new FileInputStream(path)) {
			values.load(in);
		} catch (IOException e) {
			// a first run has no store yet
		}
	}

	/**
	 * The store of the current installation (a reset of the product paths gives a new one).
	 */
	public static synchronized ConfigStore getInstance() {
		String path = utilProductPaths.createDbPath("configstore.properties");
		if (instance == null || !instance.path.equals(path)) {
			instance = new ConfigStore(path);
		}
		return instance;
	}

	public synchronized String getValue(String key, String defaultValue) {
		return values.getProperty(key, defaultValue);
	}

	public synchronized void setValue(String key, int value) {
		values.setProperty(key, String.valueOf(value));
		try (FileOutputStream out = new FileOutputStream(path)) {
			values.store(out, null);
		} catch (IOException e) {
			// the value stays in memory
		}
	}
}

package wc.proxy;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.TreeMap;

import unnamed.ConfigDbReader;
import unnamed.FileUtil;
import wc.utils.utilProductPaths;

/**
 * The proxy settings (KEY=value file <db>/proxy.cfg, read once). Observers are told the key of
 * a changed setting.
 */
public class proxyConfiguration extends Observable {

	/** How a failed login is treated: logged with a mark (Moderate) or denied (Strict). */
	public enum FilterLevel { Moderate, Strict }

	private static proxyConfiguration instance = null;

	private final Map<String, String> values = new HashMap<String, String>();

	private proxyConfiguration() {
		Map<String, String> read = ConfigDbReader.readValues(utilProductPaths.createDbPath("proxy.cfg"));
		if (read != null) {
			values.putAll(read);
		}
	}

	public static synchronized proxyConfiguration getInstance() {
		if (instance == null) {
			instance = new proxyConfiguration();
		}
		return instance;
	}

	/** The value of a setting, or null when it is not set. */
	public synchronized String getParameter(String key) {
		return values.get(key);
	}

	public synchronized String getParameter(String key, String defaultValue) {
		String value = values.get(key);
		return (value == null) ? defaultValue : value;
	}

	/** Changes a setting and tells the observers its key. */
	public void setParameter(String key, String value) {
		synchronized (this) {
			values.put(key, value);
		}
		setChanged();
		notifyObservers(key);
	}

	/** Saves the settings to <db>/proxy.cfg. */
	public synchronized boolean toDisk() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(values).entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
		}
		return new FileUtil().writeFile(utilProductPaths.createDbPath("proxy.cfg"), sb, true);
	}
}

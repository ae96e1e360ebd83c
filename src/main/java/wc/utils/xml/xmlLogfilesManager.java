package wc.utils.xml;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.XmlConfigReader2;
import wc.utils.utilProductPaths;
import wc.utils.logging.logging;

/**
 * The log source configurations (xmlLogfiles) of <db>/logfilesManager.xml by uid, each with the
 * record list of its import data; read on first use.
 */
public class xmlLogfilesManager {
	private final static String CURRENT_CLASS_NAME = "xmlLogfilesManager";
	private final Map<String, xmlLogfiles> configurations = new LinkedHashMap<String, xmlLogfiles>();
	private boolean read = false;

	/**
	 * Reads logfilesManager.xml again: every configuration with its parser and its records.
	 */
	public synchronized void readXml() {
		this.configurations.clear();
		this.read = true;
		String path = utilProductPaths.createDbPath("logfilesManager.xml");
		if (new File(path).exists()) {
			new XmlConfigReader2(path) {
				@Override
				public void setRootObject(Object o) {
					if (o instanceof xmlLogfiles) {
						add((xmlLogfiles) o);
					}
				}
			}.parse2();
		}
	}

	private void add(xmlLogfiles config) {
		config.setLogfileParser();
		config.setXmlFile();
		try {
			if (new File(config.XML_FILE).exists()) {
				config.parseXmlLogfilesFile(new String(Files.readAllBytes(Paths.get(config.XML_FILE)), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, "add", "ERROR: reading (" + config.XML_FILE + ") " + e);
		}
		this.configurations.put(config.uidGet(), config);
	}

	public synchronized xmlLogfiles[] getXmlLogfiles() {
		if (!this.read) {
			this.readXml();
		}
		return this.configurations.values().toArray(new xmlLogfiles[0]);
	}

	/** The configuration with this uid, or null. */
	public synchronized xmlLogfiles getXmlLogfiles(String uid) {
		if (!this.read) {
			this.readXml();
		}
		return this.configurations.get(uid);
	}

	/**
	 * Where a log of the array server is kept here: <log>/<server>/<name>; null when the folder
	 * cannot be made.
	 */
	public String createLocalPath(String server, String name) {
		File dir = new File(utilProductPaths.createLogPath(server));
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		return new File(dir, name).getPath();
	}
}

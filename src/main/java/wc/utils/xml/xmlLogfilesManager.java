package wc.utils.xml;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;
import java.util.Map;

import unnamed.DataRecord;
import unnamed.FileUtil;
import unnamed.XmlConfigReader2;
import wc.cf.server.cfsCfgMaster;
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

	/**
	 * Drops the temporary configuration kept for a user's session (uid "<user>.temp"), if any.
	 */
	public synchronized void deleteTemp(String user) {
		this.configurations.remove(user + ".temp");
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

	/**
	 * The file names of the logs of the configuration (its alias or uid; "all" for every one) whose
	 * recorded period overlaps start..stop.
	 */
	public synchronized java.util.Set<String> getFilenamesForTimeframe(String cfgName, long start, long stop) {
		java.util.Set<String> names = new java.util.TreeSet<String>();
		for (xmlLogfiles cfg : getXmlLogfiles()) {
			if ("all".equals(cfgName) || cfg.aliasGet().equals(cfgName) || String.valueOf(cfg.uidGet()).equals(cfgName)) {
				for (DataRecord r : cfg.getSortedUtilLogfileDataIterator()) {
					if (r.getStartTime() <= stop && r.getStopTime() >= start) {
						names.add(r.getFileName());
					}
				}
			}
		}
		return names;
	}

	/** Removes the configuration with this uid and saves logfilesManager.xml. */
	public synchronized boolean delete(String uid) {
		this.getXmlLogfiles();
		this.configurations.remove(uid);
		return this.save();
	}

	/** Adds a configuration of the log folder (alias, type of proxy, date format index) and saves logfilesManager.xml. */
	public synchronized boolean addOnly(String alias, String path, String typeOfProxy, int dateFormatIndex) {
		this.getXmlLogfiles();
		xmlLogfiles config = new xmlLogfiles(cfsCfgMaster.instance, "", path, "", dateFormatIndex);
		config.aliasSet(alias);
		config.typeOfProxySet(typeOfProxy);
		this.add(config);
		return this.save();
	}

	private boolean save() {
		StringBuffer xml = new StringBuffer("<top>\n");
		for (xmlLogfiles config : this.configurations.values()) {
			xml.append(config.toXml());
		}
		return new FileUtil().writeFile(utilProductPaths.createDbPath("logfilesManager.xml"), xml.append("</top>\n"), true);
	}

	/** No log source is configured. */
	public synchronized boolean isEmpty() {
		return getXmlLogfiles().length == 0;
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
	 * The logs of the configuration with this uid or alias (every configuration when it is empty)
	 * that have records between start and stop.
	 */
	public List<DataRecord> getLogsForTimeframe(String name, long start, long stop) {
		List<DataRecord> logs = new ArrayList<DataRecord>();
		for (xmlLogfiles config : this.getXmlLogfiles()) {
			if (name == null || name.length() == 0 || name.equals(config.uidGet()) || name.equals(config.alias)) {
				logs.addAll(config.getLogsForTimeframe(start, stop));
			}
		}
		return logs;
	}

	/**
	 * Records that the log's data from start to stop was imported at date (categorized with the list of listDate, not kept), and saves its
	 * configuration; false when the log belongs to no configuration.
	 */
	public boolean setImportedTimes(DataRecord log, long listDate, long start, long stop, long date) {
		xmlLogfiles config = this.getXmlLogfiles(log.getUid());
		if (config == null) {
			return false;
		}
		log.setImportedTimes(start, stop, date);
		config.putConfiguredData();
		return true;
	}

	/**
	 * The imported logs (each kept in the war archive getWarName() under the data directory's
	 * folder getUid()) of every configuration with data between start and stop; option is the
	 * request's timeframe option (the period is start to stop).
	 */
	public Vector<DataRecord> getXmlForTimeframe(long start, long stop, String option) {
		Vector<DataRecord> wars = new Vector<DataRecord>();
		for (DataRecord rec : this.getLogsForTimeframe("", start, stop)) {
			if (rec.getImportDate() != 0) {
				wars.add(rec);
			}
		}
		return wars;
	}

	/** The present logs of every configuration with data between start and stop that are not imported yet. */
	public List<DataRecord> getLogsToImport(long start, long stop) {
		List<DataRecord> logs = new ArrayList<DataRecord>();
		for (DataRecord rec : this.getLogsForTimeframe("", start, stop)) {
			if (rec.getImportDate() == 0) {
				logs.add(rec);
			}
		}
		return logs;
	}

	/** A configured log folder holds log files. */
	public boolean anyFiles() {
		for (xmlLogfiles config : this.getXmlLogfiles()) {
			if (config.anyFiles()) {
				return true;
			}
		}
		return false;
	}

	/** A configuration has records of logs. */
	public boolean anyLogs() {
		for (xmlLogfiles config : this.getXmlLogfiles()) {
			if (config.anyLogs()) {
				return true;
			}
		}
		return false;
	}

	/** A log is present, sound and has its times read. */
	public boolean anyValidLogs() {
		for (xmlLogfiles config : this.getXmlLogfiles()) {
			for (DataRecord rec : config.getSortedUtilLogfileDataIterator()) {
				if (!rec.isSkipped() && !rec.isBad() && !rec.isTampered() && rec.getStopTime() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/** Some log data is not read as plain text files (a database or compressed logs): its bytes are not the files'. */
	public boolean anyNonAsciiLogfileData() {
		for (xmlLogfiles config : this.getXmlLogfiles()) {
			if (config.isDb() || config.isAnyCompressed()) {
				return true;
			}
		}
		return false;
	}

	/** The alias of the configuration with this uid; the uid itself when there is none. */
	public String getAliasByUid(String uid) {
		xmlLogfiles config = this.getXmlLogfiles(uid);
		return (config == null) ? uid : config.aliasGet();
	}

	/** Writes the records of every configuration to its data file. */
	public void putConfiguredData() {
		for (xmlLogfiles config : this.getXmlLogfiles()) {
			config.putConfiguredData();
		}
	}

	/** Gives the log the parser and database of its configuration's type of proxy; returns that type ("" when unknown). */
	public String getTypeOfProxyByUid(DataRecord log) {
		xmlLogfiles config = this.getXmlLogfiles(log.getUid());
		if (config != null) {
			log.setSource(config.lf, config.dbEngineGet());
			return config.typeOfProxy == null ? "" : config.typeOfProxy;
		}
		return "";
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

package wc.utils.xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Semaphore;

import unnamed.DataRecord;
import unnamed.FileUtil;
import unnamed.IisTextLogParser;
import unnamed.JobRunData;
import unnamed.LogDataSource;
import unnamed.ContextBase;
import unnamed.NumberUtil;
import unnamed.ProxyTypes;
import unnamed.StringUtil;
import unnamed.TextFileLogParser;
import unnamed.XmlConfigReader2;
import unnamed.XmlDiskBuffer;

import wc.cf.server.cfsCfgMaster;
import wc.utils.utilProductPaths;
import wc.utils.logging.logging;

/**
 * One log source configuration of logfilesManager.xml: the proxy log files in a folder whose
 * names start with the prefix, and the record (DataRecord) of each, kept in the import data
 * file XML_FILE.
 */
public class xmlLogfiles {
	private final static String CURRENT_CLASS_NAME = "xmlLogfiles";

	protected String XML_FILE = null;
	protected String path = "";
	protected String alias = "";
	protected String prefix = "";
	protected String uid = null;
	protected String windowsDomainName = "";
	protected String typeOfProxy = null;
	protected int logfileDateFormatIndex = 0;
	protected long firstStartTime = 0;
	protected long lastStopTime = 0;
	protected cfsCfgMaster cfg = cfsCfgMaster.instance;
	protected ContextBase lf = null;
	protected LogDataSource dbEngine = null;
	/** Guards the access to logfiles. */
	protected final Semaphore lock = new Semaphore(1);
	/** The records by full file name. */
	protected final Map<String, DataRecord> logfiles = new ConcurrentSkipListMap<String, DataRecord>();

	public xmlLogfiles() {
	}

	public xmlLogfiles(cfsCfgMaster myCfg, String prfx, String myPath, String domain, int idxNumber) {
		this.cfg = myCfg;
		this.prefix = prfx;
		this.path = myPath;
		this.windowsDomainName = domain;
		this.logfileDateFormatIndex = idxNumber;
		this.uid = UUID.randomUUID().toString();
	}

	/** The parser of the folder's logs: IIS (W3C extended) logs, else the proxy's text log. */
	public void setLogfileParser() {
		this.lf = ProxyTypes.isIis(this.typeOfProxy) ? new IisTextLogParser(this.cfg, this.logfileDateFormatIndex)
				: new TextFileLogParser(this.cfg, this.logfileDateFormatIndex);
	}

	/** Whether the folder holds a log file with the prefix. */
	public boolean anyFiles() {
		return !this.listFiles().isEmpty();
	}

	private List<String> listFiles() {
		List<String> names = new java.util.ArrayList<String>();
		String[] all = new File(this.path).list();
		if (all != null) {
			java.util.Arrays.sort(all);
			for (String name : all) {
				if (this.isValidPrefix(name) && new File(this.path, name).isFile()) {
					names.add(name);
				}
			}
		}
		return names;
	}

	/** Whether the configuration holds records of log files. */
	public boolean anyLogs() {
		return !this.logfiles.isEmpty();
	}

	/** Whether data of one of its logs is imported. */
	public boolean anyImportData() {
		for (DataRecord rec : this.logfiles.values()) {
			if (rec.getImportDate() != 0) {
				return true;
			}
		}
		return false;
	}

	/** The records of the log files, sorted by file name. */
	public List<DataRecord> getSortedUtilLogfileDataIterator() {
		return new java.util.ArrayList<DataRecord>(this.logfiles.values());
	}

	public boolean isValidPrefix(String name) {
		return this.prefix == null || name.toLowerCase().startsWith(this.prefix.toLowerCase());
	}

	/**
	 * Checks each log file of the folder against its record: new, size changed or unchanged.
	 */
	public void updateLogfilesInformation(JobRunData job) {
		if (this.XML_FILE == null) {
			return;
		}
		List<String> files = this.listFiles();
		for (String name : files) {
			String fullName = new File(this.path, name).getPath();
			long size = new File(fullName).length();
			DataRecord sub = this.logfiles.get(fullName);
			if (sub == null) {
				sub = new DataRecord(fullName, this.prefix, this.lf);
				sub.setUid(this.uid);
				sub.markNew();
				this.lock.acquireUninterruptibly();
				this.logfiles.put(fullName, sub);
				this.lock.release();
			} else if (sub.getRecordedSize() != size) {
				sub.markSizeChanged();
			} else if (!sub.isTampered() && !sub.isBad()) {
				if (sub.getStartTime() == 0 || sub.getStopTime() == 0) {
					sub.markNew();
				} else {
					sub.markUnchanged();
				}
			}
		}
		this.syncData(job, files);
		this.putConfiguredData();
	}

	/**
	 * Marks the records whose file is not in the listing (bare names) as skipped, the others not,
	 * and takes the time range of the present ones.
	 */
	public void syncData(JobRunData job, List files) {
		if (job != null) {
			job.setStatusMessage("Synchronizing " + this.path);
		}
		HashSet<Object> present = new HashSet<Object>(files);
		this.firstStartTime = Long.MAX_VALUE;
		this.lastStopTime = 0;
		for (DataRecord rec : this.logfiles.values()) {
			rec.skippedSet(String.valueOf(!present.contains(rec.getName())));
			if (!rec.isSkipped() && rec.getStartTime() != 0) {
				this.firstStartTime = Math.min(this.firstStartTime, rec.getStartTime());
				this.lastStopTime = Math.max(this.lastStopTime, rec.getStopTime());
			}
		}
	}

	/**
	 * Looks for new and changed log files in the folder; the present ones whose times are to be
	 * read.
	 */
	public List<DataRecord> getLogsToReadIterator() {
		this.updateLogfilesInformation(null);
		List<DataRecord> toRead = new java.util.ArrayList<DataRecord>();
		for (DataRecord rec : this.logfiles.values()) {
			if (!rec.isSkipped() && rec.isToRead()) {
				toRead.add(rec);
			}
		}
		return toRead;
	}

	/**
	 * The present, sound logs with a record between start and stop; a log whose times are not
	 * known (0, or -1 while it is written to) is taken too.
	 */
	public List<DataRecord> getLogsForTimeframe(long start, long stop) {
		List<DataRecord> logs = new java.util.ArrayList<DataRecord>();
		for (DataRecord rec : this.logfiles.values()) {
			boolean unknown = rec.getStartTime() <= 0 || rec.getStopTime() <= 0;
			if (!rec.isSkipped() && !rec.isBad() && !rec.isTampered()
					&& (unknown || (rec.getStartTime() <= stop && rec.getStopTime() >= start))) {
				logs.add(rec);
			}
		}
		return logs;
	}

	/** Writes the records to XML_FILE. */
	public void putConfiguredData() {
		if (this.XML_FILE == null) {
			return;
		}
		StringBuffer buf = new StringBuffer("<TOP>\n");
		for (DataRecord rec : this.logfiles.values()) {
			buf.append(rec.toXml());
		}
		buf.append("</TOP>\n");
		new File(this.XML_FILE).getParentFile().mkdirs();
		if (!new FileUtil().writeFile(this.XML_FILE, buf, true) && logging.getInstance().perrReady()) {
			logging.getInstance().perr(CURRENT_CLASS_NAME, "putConfiguredData", "ERROR: cannot write (" + this.XML_FILE + ")");
		}
	}

	/** Points XML_FILE at <data directory>/<uid>.xml. */
	public void setXmlFile() {
		this.XML_FILE = this.cfg.getDataDirectory() + utilProductPaths.getFileSeparator() + this.uid + ".xml";
	}

	/**
	 * Takes the records of the XML text (as putConfiguredData writes it) into this configuration.
	 */
	public void parseXmlLogfilesFile(String xml) {
		new XmlConfigReader2(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))) {
			@Override
			public void setRootObject(Object o) {
				if (o instanceof DataRecord) {
					DataRecord rec = (DataRecord) o;
					rec.setSource(lf, dbEngineGet());
					lock.acquireUninterruptibly();
					logfiles.put(rec.getKey(), rec);
					lock.release();
				}
			}
		}.parse2();
	}

	public boolean isDb() {
		return false;
	}

	public LogDataSource dbEngineGet() {
		return this.dbEngine;
	}

	public boolean isAnyCompressed() {
		for (DataRecord rec : this.logfiles.values()) {
			if (rec.getFilename().toLowerCase().endsWith(".gz")) {
				return true;
			}
		}
		return false;
	}

	public String toXml() {
		StringBuffer buf = new StringBuffer();
		buf.append("\t<new class=\"").append(this.getClass().getName()).append("\">\n");
		buf.append("\t\t<set typeOfProxy=\"").append(StringUtil.xmlEscape(this.typeOfProxy)).append("\" />\n");
		buf.append("\t\t<set path=\"").append(StringUtil.xmlEscape(this.path)).append("\" />\n");
		buf.append("\t\t<set prefix=\"").append(StringUtil.xmlEscape(this.prefix)).append("\" />\n");
		buf.append("\t\t<set alias=\"").append(StringUtil.xmlEscape(this.alias)).append("\" />\n");
		buf.append("\t\t<set uid=\"").append(StringUtil.xmlEscape(this.uid)).append("\" />\n");
		buf.append("\t\t<set windowsDomainName=\"").append(StringUtil.xmlEscape(this.windowsDomainName)).append("\" />\n");
		buf.append("\t\t<set logfileDateFormatIndex=\"").append(this.logfileDateFormatIndex).append("\" />\n");
		buf.append("\t</new>\n");
		return buf.toString();
	}

	public String uidGet() {
		return this.uid;
	}

	public void typeOfProxySet(String value) {
		this.typeOfProxy = value;
	}
	public String pathGet() {
		return this.path;
	}
	public void pathSet(String value) {
		this.path = value;
	}
	public void prefixSet(String value) {
		this.prefix = value;
	}
	public String aliasGet() {
		return this.alias;
	}

	/** The parser of the source's log format. */
	public ContextBase getParser() {
		if (this.lf == null) {
			this.setLogfileParser();
		}
		return this.lf;
	}

	/** The XML reader of the source, when its logs are XML (null otherwise). */
	public XmlDiskBuffer xmlEngineGet() {
		return getParser() instanceof XmlDiskBuffer ? (XmlDiskBuffer) getParser() : null;
	}

	public void aliasSet(String value) {
		this.alias = value;
	}
	public void uidSet(String value) {
		this.uid = value;
	}
	public void windowsDomainNameSet(String value) {
		this.windowsDomainName = value;
	}
	public void logfileDateFormatIndexSet(String value) {
		this.logfileDateFormatIndex = NumberUtil.parseInt(0, value);
	}
}

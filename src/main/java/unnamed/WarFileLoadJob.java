package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import wc.cf.server.cfsCfgMaster;
import wc.cf.server.cfsJobRequestData;
import wc.utils.utilProductPaths;
import wc.utils.logging.logging;
import wc.utils.xml.xmlLogfiles;

/**
 * Reads the first and last record time and the size of logs (the given ones, or with none given
 * every present log of every source whose times are to be read) and saves them in the records of
 * their log sources. A log still being written keeps unknown times; one that cannot be read is
 * marked bad.
 */
public class WarFileLoadJob extends JobRunData {
	private static final String logTag = "warFileLoadJob";
	private final cfsCfgMaster config;
	private final List<DataRecord> logs;
	private final boolean refresh;
	private cfsJobRequestData requestData = null;

	/**
	 * @param refresh with no logs given, first bring each source's records up to date with its folder
	 */
	public WarFileLoadJob(cfsCfgMaster config, List<DataRecord> logs, boolean refresh) {
		super("Load Logfile Times", 0);
		this.config = config;
		this.logs = logs;
		this.refresh = refresh;
	}

	/** the request this job works for; its status shows the progress */
	public void setJobRequestData(cfsJobRequestData request) {
		this.requestData = request;
	}

	@Override
	public boolean performJob() {
		List<DataRecord> todo = this.logs;
		if (todo == null) {
			todo = new ArrayList<DataRecord>();
			for (xmlLogfiles source : config.xmgr.getXmlLogfiles()) {
				if (refresh) {
					source.updateLogfilesInformation(this);
				}
				for (DataRecord rec : source.getSortedUtilLogfileDataIterator()) {
					if (!rec.isSkipped() && (rec.isToRead() || rec.getStopTime() == 0)) {
						todo.add(rec);
					}
				}
			}
		}
		ReportSettings master = (config.reportSettings != null) ? config.reportSettings : new ReportSettings(config);
		LogfileTimePeriodReader reader = new LogfileTimePeriodReader(config, master);
		Set<String> changed = new LinkedHashSet<String>();
		int done = 0;
		for (DataRecord rec : todo) {
			if (isCancelled()) {
				break;
			}
			if (requestData != null) {
				requestData.setStatusMessage("Reading the times of " + rec.getName());
			}
			long[] times;
			if (rec.isDatabase()) {
				// a database log's day is read from its rows exported as text; its size stays the row count
				String text = FileUtil.createTempPath(config.getWorkPath() + utilProductPaths.getFileSeparator() + "db.txt");
				((AbstractLogDatabase) rec.getDatabase()).convertIsaLogToText(rec.getName(), text);
				times = reader.getLogfileTimePeriod(new DataRecord(text, "", rec.getParser()));
				times[2] = rec.getDatabase().getSize(rec.getName());
				FileUtil.delete(text);
			} else {
				times = rec.isXml() ? reader.getXmlLogfileTimePeriod(rec) : reader.getLogfileTimePeriod(rec);
			}
			if (times[0] > 0 && times[1] >= times[0]) {
				rec.setTimePeriod(times[0], times[1], times[2]);
			} else if (times[0] != LogfileTimePeriodReader.UNKNOWN_TIME) {
				rec.markBad();
			}
			changed.add(rec.getUid());
			setProgress(++done * 100 / todo.size());
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(logTag, "performJob", rec.getFileName() + " start(" + times[0] + ") stop(" + times[1] + ") size(" + times[2] + ")");
			}
		}
		for (String uid : changed) {
			xmlLogfiles source = config.xmgr.getXmlLogfiles(uid);
			if (source != null) {
				source.putConfiguredData();
			}
		}
		setSuccess(true);
		return true;
	}
}

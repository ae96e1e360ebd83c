package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.timeframeFilter.timeframeFilterData;
import wc.utils.utilReportTypes;

/**
 * The settings and run state of one report, import or export request; the configuration master
 * holds the current one in reportSettings.
 */
public class ReportSettings {

	private static final String LOG_COMPONENT = "reportSettings";

	public static final int MODE_DEFAULT = 0;
	public static final int MODE_IMPORT = 1;
	public static final int MODE_ADVANCED = 2;

	public cfsCfgMaster config = null;

	private int mode = MODE_DEFAULT;
	private int phase = 0;
	private boolean partial = false;
	private boolean finished = false;
	private boolean cancelled = false;
	private boolean interfaceTwo = false;
	private boolean anonymous = false;
	private int urlDetails = 0;
	private int reportType = -1;
	private String identity = null;
	private timeframeFilterData timeframeFilter = null;
	private List<String> validIds = new ArrayList<String>();
	private int percentComplete = 0;
	private String exportPath = "";
	private String exportName = "";
	private String exportFormat = "";

	/* request values (ReportRequestWorker.applyRequestSettings) */
	public boolean ascending = false;
	public boolean detailed = false;
	public String filterName = "";
	public String identityFullName = "";
	public String reportPath = "";
	public String reportFile = "";
	public int maxRetries = 0;
	public String _lastError = "";
	public long startMillis = 0L;
	public long endMillis = 0L;
	public long bytesRead = 0L;
	public Set<String> excludedKeys = new HashSet<String>();
	public Set<UrlPattern> filterPatterns = new HashSet<UrlPattern>();
	public HashMap summaryMap = new HashMap();
	public List<String> pendingNames = new ArrayList<String>();
	public List<String> skippedNames = new ArrayList<String>();
	public HashSet seenKeys = new HashSet();
	public int maxCount = 0;
	public int maxIdsToShow = 0;
	public DataRecord logfileData = null;

	/* run state */
	public long recordsRead = 0L;
	public long recordsWritten = 0L;
	public String elapsedTime = "00:00:00";
	public String status = "OK";
	public long totalRecords = 0L;
	public int rowCount = 0;
	public long progressTotal = 0L;
	public long progressDone = 0L;
	public int idCount = 0;
	public int summaryCount = 0;
	public int logfileCount = 0;
	public boolean withinLimits = true;
	public int currentHour = 0;
	public HashSet<String> urlKeys = new HashSet<String>();
	public Set<String> skippedIds = new HashSet<String>();

	/* data holders */
	public StatsMaster processor = null;
	public LogRecord2 record = new LogRecord2();
	/* raw-log reading: bytes of the logs opened, progress step (%) and where progress stands in it, the audit line of the record */
	public long bytesQueued = 0L;
	public int progressLimit = 10;
	public double minProgress = 0;
	public StringBuffer queryBuffer = new StringBuffer();
	public int lineCount = 0;
	public FileUtil database = new FileUtil();
	/* imported data: the audit lines by category index and their count, the records a query keeps */
	public HashMap<Integer, List<String>> urlsByCategory = new HashMap<Integer, List<String>>();
	public int totalUrls = 0;
	public List<LogRecord2> recordList = new ArrayList<LogRecord2>();

	public ReportSettings(cfsCfgMaster cfg) {
		config = cfg;
		cfg.reportSettings = this;
	}

	public void setModeDefault() {
		mode = MODE_DEFAULT;
	}

	public void setModeImport() {
		mode = MODE_IMPORT;
	}

	public void setModeAdvanced() {
		mode = MODE_ADVANCED;
	}

	/** the id type of the request */
	public void setPhase(int value) {
		phase = value;
	}

	public int getIdType() {
		return phase;
	}

	public void setPartial(boolean value) {
		partial = value;
	}

	public void setFinished(boolean value) {
		finished = value;
	}

	public boolean isFinished() {
		return finished;
	}

	/** only the sample request sets the finished flag */
	public boolean isSampleReport() {
		return finished && !partial;
	}

	public boolean isStageProcess() {
		return !finished;
	}

	public boolean isStageFinish() {
		return finished;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void clearCancelled() {
		cancelled = false;
	}

	/** thresholding selected */
	public boolean isAbuse() {
		return detailed;
	}

	/** hits rather than visits */
	public boolean isHits() {
		return !ascending;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public void setIdentity(String value) {
		identity = value;
	}

	/** the frequency or timeframe name of the request */
	public String getIdentity() {
		return identity;
	}

	public void setTimeframeFilter(timeframeFilterData value) {
		timeframeFilter = value;
	}

	public timeframeFilterData getTimeframeFilter() {
		return timeframeFilter;
	}

	/** the request came through the web interface, which filters by timeframe */
	public void enableFiltering() {
		interfaceTwo = true;
	}

	public boolean isInterfaceTwo() {
		return interfaceTwo;
	}

	public boolean isTimeframeFiltering() {
		return interfaceTwo && timeframeFilter != null;
	}

	public void setUrlDetails(int value) {
		urlDetails = value;
	}

	public int getUrlDetails() {
		return urlDetails;
	}

	/** URL details of the request (cfsJobRequestData urlDetails): 1 single line, 2 full URLs, 3 text */
	public boolean displayAsLink() {
		return urlDetails == 1;
	}

	public boolean displayAsUrl() {
		return urlDetails == 2;
	}

	public boolean displayAsEscapedText() {
		return urlDetails == 3;
	}

	/** the audit summary section is wanted: the summary types of the user and category audits */
	public boolean includeSummary() {
		return utilReportTypes.isUserAuditSummaryReport(reportType) || utilReportTypes.isCategoryAuditSummaryReport(reportType);
	}

	/** an import is slowed down when the configuration asks for it (IMPORT_THROTTLE) */
	public boolean isThrottled() {
		return mode == MODE_IMPORT && config.isImportThrottled();
	}

	public void setValidIdList(boolean anonymousIds) {
		anonymous = anonymousIds;
	}

	public void setValidIdList(List<String> ids) {
		validIds = (ids == null) ? new ArrayList<String>() : ids;
	}

	/** a category selection narrows the report */
	public boolean hasCategoryFilter() {
		return excludedKeys != null && !excludedKeys.isEmpty();
	}

	/** the current request is viewed interactively (through the report viewer) */
	private long progressMark = 0L;

	/** a progress log line is due: profilerUpdateCount records done since the last one */
	public boolean isProgressDue() {
		return progressDone - progressMark >= QueryMaster.profilerUpdateCount;
	}

	public void markProgress() {
		progressMark = progressDone;
	}

	/** the report lists the URLs of the records */
	public boolean urlsRequested() {
		return urlDetails > 0;
	}

	public void resetUrls() {
		urlsByCategory.clear();
		totalUrls = 0;
	}

	public void addLine(Integer category, String line) {
		List<String> lines = urlsByCategory.get(category);
		if (lines == null) {
			lines = new ArrayList<String>();
			urlsByCategory.put(category, lines);
		}
		lines.add(line);
		totalUrls++;
	}

	public boolean isInteractive() {
		return ReportWriter.jobRequestData != null && ReportWriter.jobRequestData.interactiveReportGet();
	}

	/** the report type index given to createProcessor */
	public int getReportType() {
		return reportType;
	}

	/** builds the statistics processor of the report type */
	public void createProcessor(int type) {
		reportType = type;
		processor = StatsMaster.create(config, type);
	}

	public int getPercentComplete() {
		return percentComplete;
	}

	public void setPercentComplete(int value) {
		percentComplete = value;
	}

	public void setExportPath(String value) {
		exportPath = value;
	}

	public String getExportPath() {
		return exportPath;
	}

	public void setExportName(String value) {
		exportName = value;
	}

	public String getExportName() {
		return exportName;
	}

	public void setExportFormat(String value) {
		exportFormat = value;
	}

	public String getExportFormat() {
		return exportFormat;
	}

	/** clears the run state after a request */
	public void resetState() {
		processor = null;
		record = new LogRecord2();
		totalRecords = progressTotal = progressDone = 0L;
		progressMark = 0L;
		idCount = 0;
		withinLimits = true;
		status = "OK";
		skippedIds.clear();
		urlKeys.clear();
		percentComplete = 0;
	}

	// writes the run state to the debug log
	public void dumpState() {
		if (logging.getInstance().pdebugReady()) {
			logging.getInstance().pdebug(LOG_COMPONENT, "dumpState", "recordsRead(" + recordsRead + ") recordsWritten(" + recordsWritten + ") elapsedTime(" + elapsedTime + ")");
		}
	}
}

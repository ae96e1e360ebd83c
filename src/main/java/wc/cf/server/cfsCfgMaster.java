package wc.cf.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BlockProtocolJobs;
import unnamed.CacheJob;
import unnamed.ConfigDbReader;
import unnamed.CollectorMonitor;
import unnamed.ContentStore;
import unnamed.DbManager;
import unnamed.EmailSender;
import unnamed.FileUtil;
import unnamed.JobRunData;
import unnamed.JobTypes;
import unnamed.ListDownloadJob;
import unnamed.MemoryStatus;
import unnamed.NumberUtil;
import unnamed.QueryMaster;
import unnamed.ReportBuilder;
import unnamed.ReportSettings;
import unnamed.RestartableService;
import unnamed.TimeframeRange;
import unnamed.UrlStore;
import unnamed.XmlCommandBuilder;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.xml.xmlLogfilesManager;

/**
 * The configuration master: the baseline settings, overlaid by the KEY=value configuration
 * file <db>/<configFileName> of the installation. The last master made is the one the
 * server runs with (current, instance).
 */
public class cfsCfgMaster {

	// The master the server started with.
	public static cfsCfgMaster current = new cfsCfgMaster("", "cfs.cfg");
	// The master in use.
	public static cfsCfgMaster instance = current;

	protected String rootPath;
	protected String configFileName;
	private final Map<String, String> values = new HashMap<String, String>();
	private boolean configured = false;

	public cfsCfgMaster(String rootPath, String configFileName) {
		this.rootPath = rootPath;
		this.configFileName = configFileName;
		current = this;
		instance = this;
	}

	/**
	 * Sets the product paths and the built-in settings that a configuration file may override.
	 */
	public void loadBaseline() {
		utilProductPaths.reset(rootPath, "cf");
		values.put("PRODUCT_NAME", "Brightpeak");
		values.put("HOST_NAME", "127.0.0.1");
		values.put("PORT_NUMBER", "7980");
		values.put("SAP_PROXY_PORT", "-1");
		values.put("LOGGER_MODE", "disabled");
		values.put("PROXY_LOG_DIRECTORY", utilProductPaths.getLogDirectory());
		values.put("DATA_DIRECTORY", utilProductPaths.createDbPath("xml"));
		values.put("WORK_DIRECTORY", utilProductPaths.createDbPath("work"));
		values.put("JETTY_HOST", "127.0.0.1");
		values.put("LIST_DOWNLOAD_HOUR", "2");
		values.put("LIST_DOWNLOAD_MERIDIEM", "A.M.");
		values.put("LIST_NOTIFY", "log");
		values.put("SMTP_PORT", "25");
		values.put("SMTP_USER", "NOT_SET");
		values.put("SMTP_PASSWORD", "NOT_SET");
		values.put("SAVE_DIRECTORY", utilProductPaths.getReportsDirectory());
		values.put("SCHEDULES_FILE", utilProductPaths.createPath(utilProductPaths.createDbPath("preferences"), "schedules.xml"));
		contentConfig = new ContentStore(utilProductPaths.createDbPath("content.xml"));
	}

	/**
	 * Reads the configuration file over the baseline.
	 */
	public void loadConfig() {
		Map<String, String> read = ConfigDbReader.readValues(utilProductPaths.createDbPath(configFileName));
		if (read != null) {
			values.putAll(read);
			configured = true;
		}
	}

	/**
	 * True once a configuration has been read; tries to read it up to attempts times.
	 */
	public boolean retrieveConfig(int attempts) {
		for (int i = 0; i < attempts && !configured; i++) {
			loadConfig();
		}
		return configured;
	}

	/** The configuration the report schedules are run with. */
	public cfsCfgMaster schedulesConfig() {
		return this;
	}

	private String value(String key) {
		String value = values.get(key);
		return (value == null) ? "" : value;
	}

	private boolean isOn(String key) {
		return value(key).equalsIgnoreCase("true") || value(key).equals("1");
	}

	/**
	 * A user name as the logs write it (spaces as %20) back to the user id.
	 */
	public static String resolveUser(String user) {
		return user.replace("%20", " ");
	}

	public String getProductName() {
		return value("PRODUCT_NAME");
	}

	public boolean isSlave() {
		return isOn("SLAVE");
	}

	public String getHostName() {
		return value("HOST_NAME");
	}

	public String getPortNumber() {
		return value("PORT_NUMBER");
	}

	/** The array comm setting and option a box sends along when it asks a member to change its array. */
	public String commSettingGet() {
		return value("ARRAY_COMM_SETTING");
	}

	public String commOptionGet() {
		return value("ARRAY_COMM_OPTION");
	}

	public boolean isDeleteLogfilesEnabled() {
		return isOn("DELETE_LOGFILES");
	}

	public boolean isCyblock() {
		return isOn("BLOCKING_PRODUCT");
	}

	public boolean isSnifferEnabled() {
		return isOn("SNIFFER_ENABLED");
	}

	public int getSapProxyPort() {
		return NumberUtil.parseInt(-1, value("SAP_PROXY_PORT"));
	}

	public boolean isApplianceReceiver() {
		return isOn("APPLIANCE_RECEIVER");
	}

	public boolean isLoggingDisabled() {
		return value("LOGGER_MODE").equalsIgnoreCase("disabled");
	}

	public boolean isLocalLogger() {
		return value("LOGGER_MODE").equalsIgnoreCase("local");
	}

	public boolean isApplianceTransmitter() {
		return value("LOGGER_MODE").equalsIgnoreCase("transmitter");
	}

	/**
	 * The directory of the local proxy log files.
	 */
	public String getLocalProxyPort() {
		return value("PROXY_LOG_DIRECTORY");
	}

	public String getTransmitterHost() {
		return value("TRANSMITTER_HOST");
	}

	/**
	 * The address of the receiver the transmitter sends to.
	 */
	public String getTransmitterPort() {
		return value("TRANSMITTER_ADDRESS");
	}

	public boolean isJettyEnabled() {
		return isOn("JETTY_ENABLED");
	}

	public String getJettyHost() {
		return value("JETTY_HOST");
	}

	/** The port of the web server (jetty.xml's connector, the links to its pages). */
	public int getPhpPort() {
		return NumberUtil.parseInt(8080, value("JETTY_PORT"));
	}

	/** The log source configurations of <db>/logfilesManager.xml. */
	public static final xmlLogfilesManager xmgr = new xmlLogfilesManager();

	/** The folder of the import data: each log source's record list <uid>.xml. */
	public String getDataDirectory() {
		return value("DATA_DIRECTORY");
	}

	/** Milliseconds the log times are ahead of the log database's clock (TIME_OFFSET). */
	public long getTimeOffset() {
		return NumberUtil.parseLong(0, value("TIME_OFFSET"));
	}

	/** The folder of the report engine's temporary files (WORK_DIRECTORY, default <db>/work). */
	public String getWorkPath() {
		return value("WORK_DIRECTORY");
	}

	/** The starting size of the report engine's lists and tables (DEFAULT_SIZE). */
	public int getDefaultSize() {
		return NumberUtil.parseInt(1000, value("DEFAULT_SIZE"));
	}

	/** A log line a report or import did not use, with the reason: to the debug log. */
	public void logRejectedRecord(String reason, String line) {
		if (logging.getInstance().pdebugReady()) {
			logging.getInstance().pdebug("cfsCfgMaster", "logRejectedRecord", reason + ":" + line);
		}
	}

	/**
	 * The log server the sniffer reports to (SNIFFER_SERVER) as a setting: id -1 while no
	 * configuration has been read, set when it has a value.
	 */
	public int idGet() {
		return configured ? 0 : -1;
	}

	public boolean isSet() {
		return !valueGet().equals("");
	}

	public String valueGet() {
		return value("SNIFFER_SERVER");
	}

	/** Proxy settings (the SAP_* keys), read by the filtering proxy and its listener. */
	public int getProxyPort() {
		return getSapProxyPort();
	}

	public int sapThreadLimitGet() {
		return NumberUtil.parseInt(400, value("SAP_THREAD_LIMIT"));
	}

	public int sapSelectorLimitGet() {
		return NumberUtil.parseInt(1000, value("SAP_SELECTOR_LIMIT"));
	}

	public boolean multipleSelectorsEnabled() {
		return isOn("SAP_MULTIPLE_SELECTORS");
	}

	/** Seconds between two sweeps of idle proxy sessions. */
	public int sapCleanupIntervalGet() {
		return NumberUtil.valueOrDefault(300, NumberUtil.parseInt(300, value("SAP_CLEANUP_INTERVAL")));
	}

	public boolean isFilteringEnabled() {
		return !value("FILTERING_ENABLED").equalsIgnoreCase("false");
	}

	/** Credentials the proxy sends to the upstream proxy. */
	public boolean isProxyAuthEnabled() {
		return isOn("SAP_PROXY_AUTH");
	}

	public String getProxyAuthUser() {
		return value("SAP_PROXY_AUTH_USER");
	}

	public String getProxyAuthPassword() {
		return value("SAP_PROXY_AUTH_PASSWORD");
	}

	public boolean useUpstreamProxy() {
		return isOn("SAP_PROXY_CHAIN");
	}

	/** True when CONNECT requests are passed on as they are, to the upstream proxy. */
	public boolean isDirectMode() {
		return useUpstreamProxy();
	}

	public String getUpstreamProxyHost() {
		return value("SAP_PROXY_CHAIN_HOST");
	}

	public int getUpstreamProxyPort() {
		return NumberUtil.parseInt(8080, value("SAP_PROXY_CHAIN_PORT"));
	}

	/** The ports of this server's own web interface. */
	public int getHttpPort() {
		return NumberUtil.parseInt(-1, value("HTTP_PORT"));
	}

	public int getHttpsPort() {
		return NumberUtil.parseInt(-1, value("HTTPS_PORT"));
	}

	public boolean isSafeSearchEnabled() {
		return isOn("SAFE_SEARCH");
	}

	public boolean isRtmOnlyLogging() {
		return isOn("RTM_ONLY_LOGGING");
	}

	/** The policy name shown on the deny page. */
	public String getPolicy() {
		return value("POLICY");
	}

	public String getAuthRealm() {
		return value("SAP_AUTH_REALM").equals("") ? getProductName() : value("SAP_AUTH_REALM");
	}

	public String getNtlmDomain() {
		return value("SAP_DOMAIN_NAME");
	}

	public String getNtlmServer() {
		return value("SAP_SERVER_NAME");
	}

	public String getNtlmDnsDomain() {
		return value("SAP_DNS_DOMAIN_NAME");
	}

	public String getNtlmDnsServer() {
		return value("SAP_DNS_HOST_NAME");
	}

	/** The port where browsers are sent on to the web interface; -1 leaves it closed. */
	public int getBrowserPort() {
		return NumberUtil.parseInt(-1, value("BROWSER_PORT"));
	}

	/** The directory server that checks proxy logins, e.g. ldap://127.0.0.1:389. */
	public String getLdapServer() {
		return value("LDAP_SERVER");
	}

	/** A login name as a user ID; null when there is no name. */
	public String mapPath(String loginName) {
		String id = normalizeUserName(loginName);
		return id.equals("") ? null : id;
	}

	public static String normalizeUserName(String loginName) {
		return (loginName == null) ? "" : loginName.trim();
	}

	/** A name from an import (text file or directory) as the user ID the tree keeps. */
	public static String toUserId(String name) {
		return normalizeUserName(name);
	}

	public static String normalizeId(String id) {
		return normalizeUserName(id);
	}

	/** True when directory-imported IDs take the form DOMAIN\account (GAI_DOMAIN_PREFIX). */
	public static boolean useDomainPrefix() {
		return instance.isOn("GAI_DOMAIN_PREFIX");
	}

	/** The state of the server: ready once a configuration was read; AP (transparent) mode. */
	public final Status status = new Status();

	public class Status {
		public boolean isReady() {
			return configured;
		}

		public boolean isApMode() {
			return isOn("AP_MODE");
		}

		// audit reports: the count checked against reportCutoff(); active is cleared past it
		public int reportCount = 0;
		public boolean active = true;
	}

	/** Feature switches of the running master. */
	public static final Settings settings = new Settings();

	public static class Settings {
		public boolean isProtocolBlockingEnabled() {
			return instance.isOn("PROTOCOL_BLOCKING");
		}

		/** The report schedules file (SCHEDULES_FILE), read by ScheduleList. */
		public String scheduleSource() {
			return instance.value("SCHEDULES_FILE");
		}

		/** The most IDs a report's max-IDs policy may ask for. */
		/** The reports carry their extended sections. */
		public boolean isExtendedReporting() {
			return instance.isOn("EXTENDED_REPORTING");
		}

		/** A secondary hands the war archives of its imports to the primary. */
		public boolean isSecondaryTransferOn() {
			return instance.isOn("ARRAY_TRANSFER_IMPORTS");
		}

		/** This server is a member of an array (ARRAY_ENABLED). */
		public boolean isArrayEnabled() {
			return instance.isOn("ARRAY_ENABLED");
		}

		public int getMaxIdsLimit() {
			return NumberUtil.parseInt(10000, instance.value("MAX_IDS_LIMIT"));
		}
	}

	/** The server as a restartable service. */
	public static final Service service = new Service();

	public static class Service implements RestartableService {
		/** An array file transfer takes the log files along (ARRAY_TRANSFER_LOGS). */
		public boolean transfersLogs() {
			return instance.isOn("ARRAY_TRANSFER_LOGS");
		}

		/** Re-reads the configuration and the log-source configurations. */
		public void restart() {
			instance.loadConfig();
			xmgr.readXml();
		}
	}

	/** What the license allows. */
	public static final License license = new License();

	public static class License {
		/** Copying the import data on a box that is not the array's primary needs a valid key. */
		public boolean allowsCopy() {
			return instance.isActivationKeyValid();
		}

		/** Days left of the evaluation or subscription; no key is valid, so it has run out. */
		public int daysLeft = -1;

		/** The subscription the key names; none. */
		public String subscription = "";
	}

	/** Without a valid key the product runs as an evaluation. */
	public boolean evaluationMode = true;

	// License state. The activation-key scheme is not part of this code, so no configured key
	// is taken as valid: the key reads as expired and no ID is licensed.
	public static final int KEY_EXPIRED = 3;

	public String getSerialNumber() {
		return value("SERIAL_NUMBER");
	}

	public String getActivationKey() {
		return value("ACTIVATION_KEY");
	}

	public boolean isActivationKeyValid() {
		return false;
	}

	public int getKeyStatus() {
		return KEY_EXPIRED;
	}

	/**
	 * The serial number, the activation key and the key status.
	 */
	public List<Object> getKeyInfo() {
		return Arrays.asList((Object) getSerialNumber(), getActivationKey(), Integer.valueOf(getKeyStatus()));
	}

	/**
	 * How many IDs the license allows.
	 */
	public int getLicenseCount() {
		return 0;
	}

	/**
	 * Reads the license state again; it does not change while the server runs.
	 */
	public void checkLicense() {
	}

	/** Initial size of a report's id table (REPORT_ID_TABLE_SIZE). */
	public int getIdTableSize() {
		return NumberUtil.parseInt(1000, value("REPORT_ID_TABLE_SIZE"));
	}

	/** The most web sites a report's site table holds (REPORT_MAX_WEB_SITES). */
	public int getMaxWebSites() {
		return NumberUtil.parseInt(10000, value("REPORT_MAX_WEB_SITES"));
	}

	/** Hits of an id within EVENT_DELAY seconds of its last one are not counted (EVENT_DELAY_ENABLED). */
	public boolean isEventDelayEnabled() {
		return isOn("EVENT_DELAY_ENABLED");
	}

	public int getEventDelay() {
		return NumberUtil.parseInt(0, value("EVENT_DELAY"));
	}

	/** Records skip the event-delay and limit checks (REPORT_RECORD_CHECK_DISABLED). */
	public boolean isRecordCheckDisabled() {
		return isOn("REPORT_RECORD_CHECK_DISABLED");
	}

	/** Audit reports stop taking records at this report count (REPORT_CUTOFF). */
	public int reportCutoff() {
		return NumberUtil.parseInt(10000, value("REPORT_CUTOFF"));
	}

	/** Audit reports take records while the report hour is below this (REPORT_HOUR_LIMIT). */
	public int getHourLimit() {
		return NumberUtil.parseInt(24, value("REPORT_HOUR_LIMIT"));
	}

	/** Category audit reports also list each category's ids. */
	public boolean isEnhancedReport(int reportType) {
		return wc.utils.utilReportTypes.isCategoryAuditReport(reportType);
	}

	public boolean isLicenseLimitReached(int idCount) {
		return idCount >= getLicenseCount();
	}

	// URL list updater: schedule, download method and locations (LIST_*), notice mail (SMTP_*, MAIL_*).
	public ListDownloadJob listDownloadJob = null;

	// Text of the last database error.
	public static String databaseError = "";

	public String getServerId() {
		return value("SERVER_ID");
	}

	public String getServerName() {
		return value("SERVER_NAME").equals("") ? getHostName() : value("SERVER_NAME");
	}

	public boolean isAutoDownloadEnabled() {
		return isOn("LIST_AUTO_DOWNLOAD");
	}

	/** The hour of the scheduled download, 1 to 12, with getScheduleMeridiem(). */
	public String getScheduleHour() {
		return value("LIST_DOWNLOAD_HOUR");
	}

	public String getScheduleMeridiem() {
		return value("LIST_DOWNLOAD_MERIDIEM");
	}

	public boolean isMonthlyUpdateOnly() {
		return isOn("LIST_MONTHLY_ONLY");
	}

	/** HTTP or FTP: the method tried first. */
	public String getDownloadMethod() {
		return value("LIST_DOWNLOAD_METHOD").equalsIgnoreCase("FTP") ? "FTP" : "HTTP";
	}

	public boolean isHttpProxyEnabled() {
		return isOn("LIST_HTTP_PROXY");
	}

	public String getHttpUserName() {
		return value("LIST_HTTP_USER");
	}

	public String getHttpUserPassword() {
		return value("LIST_HTTP_PASSWORD");
	}

	public String getHttpProxyName() {
		return value("LIST_HTTP_PROXY_HOST");
	}

	public String getHttpProxyPassword() {
		return value("LIST_HTTP_PROXY_PASSWORD");
	}

	public String getHttpProxyPort() {
		return value("LIST_HTTP_PROXY_PORT");
	}

	public String getHttpProxyDomain() {
		return value("LIST_HTTP_PROXY_DOMAIN");
	}

	/** Proxy settings posted by the web interface (saved by putConfiguration). */
	public void sapLoginNamesSet(String v) { values.put("SAP_LOGIN_NAMES", v); }
	public void sapThreadLimitSet(String v) { values.put("SAP_THREAD_LIMIT", v); }
	public void sapCleanupIntervalSet(String v) { values.put("SAP_CLEANUP_INTERVAL", v); }
	public void sapMultipleSelectorsSet(String v) { values.put("SAP_MULTIPLE_SELECTORS", v); }
	public void sapSelectorLimitSet(String v) { values.put("SAP_SELECTOR_LIMIT", v); }
	public void sapDomainNameSet(String v) { values.put("SAP_DOMAIN_NAME", v); }
	public void sapDnsDomainNameSet(String v) { values.put("SAP_DNS_DOMAIN_NAME", v); }
	public void sapServerNameSet(String v) { values.put("SAP_SERVER_NAME", v); }
	public void sapDnsHostNameSet(String v) { values.put("SAP_DNS_HOST_NAME", v); }
	public void sapProxyChainSet(String v) { values.put("SAP_PROXY_CHAIN", v); }
	public void sapProxyChainHostSet(String v) { values.put("SAP_PROXY_CHAIN_HOST", v); }
	public void sapProxyChainPortSet(String v) { values.put("SAP_PROXY_CHAIN_PORT", v); }
	public void proxyLogDirSet(String v) { values.put("PROXY_LOG_DIRECTORY", v); }

	private static final String[] LOGGER_MODES = { "disabled", "local", "transmitter" };

	/** The proxy logging mode as the web interface numbers it: 0 disabled, 1 local, 2 transmitter. */
	public int proxyLoggingGet() {
		return Math.max(0, java.util.Arrays.asList(LOGGER_MODES).indexOf(value("LOGGER_MODE").toLowerCase()));
	}

	public void proxyLoggingSet(String mode) {
		values.put("LOGGER_MODE", LOGGER_MODES[NumberUtil.parseInt(0, mode) % LOGGER_MODES.length]);
	}

	/** The proxy profiler log file (PROXY_PROFILER_FILE, else <log>/pprofile.html). */
	public String proxyProfilerDirGet() {
		return value("PROXY_PROFILER_FILE").equals("") ? utilProductPaths.createLogPath("pprofile.html") : value("PROXY_PROFILER_FILE");
	}

	/** Notes when the proxy profiler was last started. */
	public void proxyProfilingUpdate() {
		values.put("PROXY_PROFILER_STARTED", String.valueOf(System.currentTimeMillis()));
	}

	public boolean isFtpPassive() {
		return isOn("LIST_FTP_PASSIVE");
	}

	public String getFtpServer() {
		return value("LIST_FTP_SERVER");
	}

	public String getFtpUserName() {
		return value("LIST_FTP_USER");
	}

	/** 0 when not set. */
	public int getFtpPort() {
		return NumberUtil.parseInt(0, value("LIST_FTP_PORT"));
	}

	/** Seconds. */
	public int getFtpTimeout() {
		return NumberUtil.parseInt(60, value("LIST_FTP_TIMEOUT"));
	}

	public int getFtpRetries() {
		return NumberUtil.parseInt(3, value("LIST_FTP_RETRIES"));
	}

	public boolean isProtocolCheckEnabled() {
		return isOn("LIST_PROTOCOL_CHECK");
	}

	/** The state of the URL list: 2 once a downloaded list is loaded. */
	public void setListState(Integer state) {
		values.put("LIST_STATE", String.valueOf(state));
	}

	public int getListState() {
		return NumberUtil.parseInt(0, value("LIST_STATE"));
	}

	/** 1 when the database answers, else 0 (databaseError tells why). */
	public int getDatabaseState() {
		if (DbManager.getInstance().checkConnection()) {
			return 1;
		}
		databaseError = "no connection to the database";
		return 0;
	}

	public void setDatabaseStatus(String status) {
		values.put("DATABASE_STATUS", status);
	}

	/** How the list update is told: "log" (log only), "always" or "error" (mail on a load error). */
	public boolean isLogOnlyNotification() {
		return value("LIST_NOTIFY").equalsIgnoreCase("log");
	}

	public boolean isNotifyAlways() {
		return value("LIST_NOTIFY").equalsIgnoreCase("always");
	}

	public boolean isNotifyOnError() {
		return value("LIST_NOTIFY").equalsIgnoreCase("error");
	}

	public boolean isServerNameInSubject() {
		return isOn("MAIL_SERVER_NAME_IN_SUBJECT");
	}

	public String getSmtpServer() {
		return value("SMTP_SERVER");
	}

	/** EmailSender.SERVER_DISABLED when mail sending is switched off (SMTP_STATE). */
	public String emailServerState() {
		return value("SMTP_STATE");
	}

	/** The weekly Top Not Categorized report to an outside address (OTHERWISE_*), off by default. */
	public boolean isOtherwiseProgramEnabled() {
		return isOn("OTHERWISE_PROGRAM");
	}

	public String otherwiseEmailAddress() {
		return value("OTHERWISE_EMAIL");
	}

	/** The weekday name, e.g. Monday. */
	public String otherwiseDayOfWeek() {
		return value("OTHERWISE_DAY");
	}

	public int otherwiseHour() {
		return NumberUtil.parseInt(0, value("OTHERWISE_HOUR"));
	}

	/** The name the reports give this server (SERVER_ALIAS_NAME). */
	public String serverAliasName() {
		return value("SERVER_ALIAS_NAME");
	}

	public boolean interactiveReportsEnabled() {
		return isOn("INTERACTIVE_REPORTS");
	}

	/** Where scheduled reports are saved unless their schedule names a directory (SAVE_DIRECTORY). */
	public String saveDirectory() {
		return value("SAVE_DIRECTORY");
	}

	public String getSmtpPort() {
		return value("SMTP_PORT");
	}

	/** NOT_SET for no authentication. */
	public String getSmtpUser() {
		return value("SMTP_USER");
	}

	public String getSmtpPassword() {
		return value("SMTP_PASSWORD");
	}

	public String getMailFrom() {
		return value("MAIL_FROM");
	}

	public String getMailTo() {
		return value("MAIL_TO");
	}

	public String getEmailFrom() {
		return getMailFrom();
	}

	public String getEmailTo() {
		return getMailTo();
	}

	/** An appliance: its server name heads the subject of the import mails. */
	public boolean isAppliance() {
		return isOn("APPLIANCE");
	}

	/** Looks up the NetBIOS domain name of each naming context in the directory import (Active Directory only). */
	public static boolean isNetbiosNamesEnabled() {
		return instance.isOn("LDAP_NETBIOS_NAMES");
	}

	/** The array server the directory import is applied to; null for this server. */
	public String jobTarget = null;

	public boolean hasJobTarget() {
		return jobTarget != null;
	}

	/** The product's name, vendor and titles. */
	public static final cfsVersion productInfo = new cfsVersion();
	public static final cfsVersion product = productInfo;

	/** Facts of this server. */
	public static final ServerInfo serverInfo = new ServerInfo();

	public static class ServerInfo {
		// Differs between hosts: the hash of the host name.
		public final int seedValue = String.valueOf(System.getenv("HOSTNAME")).hashCode();
	}

	/** The application-protocol filter of the sniffer. */
	public final ProtocolFilter protocolFilter = new ProtocolFilter();

	public class ProtocolFilter {
		/** Rewrites the sniffer's blockprotocols.cfg from the protocol definitions, when protocol blocking is on. */
		public void compile() {
			if (settings.isProtocolBlockingEnabled()) {
				jobQueue.getInstance().enqueue(new CacheJob(BlockProtocolJobs.getProtocolList(),
						utilProductPaths.createDbPath("blockprotocols.cfg")), false);
			}
		}
	}

	/** The settings and run state of the current report, import or export request. */
	public ReportSettings reportSettings = null;

	/** The builder and the query of the current report type (ReportRequestWorker.selectReportHandler). */
	public ReportBuilder reportBuilder = null;
	public QueryMaster reportQuery = null;

	/** File reading and writing for the report engine. */
	public final FileUtil files = new FileUtil();
	public final UrlStore urlStore = new UrlStore();

	/** Set while a request runs on data shared by another request. */
	public static boolean sharedDataFlag = false;

	/** The text reports carry when the server could not run the query, and the last error. */
	public static String serverErrorMessage = "";
	public static String lastErrorText = "";

	/** Makes the settings the current request's. */
	public void applySettings(ReportSettings rs) {
		if (rs != null) {
			reportSettings = rs;
		}
	}

	/** Makes the settings the current request's, for the report type. */
	public void applyReportOptions(int reportType, ReportSettings rs) {
		applySettings(rs);
	}

	private static final long startStamp = System.currentTimeMillis();

	/** The stamp of this server's run (its start time), sent with the array commands. */
	public static long getStartStamp() {
		return startStamp;
	}

	/** The blockable content groups of <db>/content.xml. */
	public ContentStore contentConfig = null;

	public boolean isContentBlockingEnabled() {
		return isOn("CONTENT_BLOCKING");
	}

	/** The proxy runs (a proxy port is configured). */
	public boolean isProxyEnabled() {
		return getSapProxyPort() > 0;
	}

	/** The installed lists are saved to files after a change. */
	public boolean isListSaveEnabled() {
		return isOn("LIST_SAVE");
	}

	public String getCategorizationType() {
		return value("CATEGORIZATION_TYPE");
	}

	public String getReportLanguage() {
		return value("REPORT_LANGUAGE");
	}

	/** Sets the report language and saves the configuration. */
	public boolean setReportLanguage(String language) {
		values.put("REPORT_LANGUAGE", language);
		return putConfiguration(0);
	}

	/** Reads the report strings again in the report language. */
	public void reloadStrings() {
		java.util.ResourceBundle.clearCache();
	}

	/**
	 * The configuration of this box with the settings another array member sent (toXmlScript);
	 * the box keeps running with its own master until it reads the saved file.
	 */
	public cfsCfgMaster(Map<String, String> settings) {
		this.rootPath = instance.rootPath;
		this.configFileName = instance.configFileName;
		values.putAll(settings);
	}

	/** The settings as an object of an array command (see the Map constructor). */
	public String toXmlScript(String indent) {
		List<Object> params = new ArrayList<Object>();
		params.add(new HashMap<String, String>(values));
		return indent + "<object class=\"" + cfsCfgMaster.class.getName() + "\">\n"
				+ XmlCommandBuilder.buildXmlParams(params, indent) + indent + "</object>\n";
	}

	/**
	 * Saves the settings to the configuration file as KEY=value lines; the option tells what the
	 * caller reloads afterwards (it does not change what is saved).
	 */
	public boolean putConfiguration(int option) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new java.util.TreeMap<String, String>(values).entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
		}
		return files.writeFile(utilProductPaths.createDbPath(configFileName), sb, true);
	}

	/** The hour (0-23) the expired log files are looked for. */
	public int getLogfileDeleteHour() {
		return NumberUtil.parseOrDefault(1, value("LOGFILE_DELETE_HOUR"));
	}

	/** How old a log file must be to expire, e.g. "30-D" (days; W, M, Y as well). */
	public String getLogfileDeleteConstraint() {
		return value("LOGFILE_DELETE_CONSTRAINT").equals("") ? "30-D" : value("LOGFILE_DELETE_CONSTRAINT");
	}

	/** The text that starts the subject of the report error mails. */
	public static String notificationPrefix = "Report";

	/** The port of the mail server as a number (SMTP_PORT, 25 when not a number). */
	public int getMailServerPort() {
		return NumberUtil.parseInt(25, getSmtpPort());
	}

	/** The address the report e-mails link to the reports under; "" to attach them. */
	public String getReportLinkBase() {
		return value("REPORT_LINK_BASE");
	}

	/** Where interactive reports go; "" for the installation's folder. */
	public String getInteractiveReportsPath() {
		return value("INTERACTIVE_REPORTS_PATH");
	}

	/** Report files are named by report type and group only, without the time of the report. */
	public boolean useSimpleReportNames() {
		return isOn("SIMPLE_REPORT_NAMES");
	}

	/** Reports read the imported data (war archives) instead of the raw logs. */
	public boolean isImportedDataEnabled() {
		return isOn("IMPORTED_DATA");
	}

	/** The hour (0-23) the logs are imported at (IMPORT_HOUR); -1 for none. */
	public int getImportHour() {
		return NumberUtil.parseInt(-1, value("IMPORT_HOUR"));
	}

	/** The hour (0-23) expired imported data is deleted at (IMPORT_DELETE_HOUR); -1 for none. */
	public int getImportDeleteHour() {
		return NumberUtil.parseInt(-1, value("IMPORT_DELETE_HOUR"));
	}

	/** How old imported data must be to expire, e.g. "30-D" (IMPORT_DELETE_CONSTRAINT). */
	public String getImportDeleteConstraint() {
		return value("IMPORT_DELETE_CONSTRAINT").equals("") ? "30-D" : value("IMPORT_DELETE_CONSTRAINT");
	}

	/** Megabytes of record XML an import holds in memory before writing (IMPORT_BUFFER_MB, default 64). */
	public int getImportBufferMegabytes() {
		return NumberUtil.parseInt(64, value("IMPORT_BUFFER_MB"));
	}

	/** Imports also write the dashboard summary totals to the database (DATABASE_ENABLED, on unless "false"). */
	public boolean isDatabaseEnabled() {
		return !value("DATABASE_ENABLED").equalsIgnoreCase("false");
	}

	/** The XML parser's entity expansion limit (ENTITY_EXPANSION_LIMIT, default 40000). */
	public int getEntityExpansionLimit() {
		return NumberUtil.parseInt(40000, value("ENTITY_EXPANSION_LIMIT"));
	}

	/** Failed imports are mailed to the administrator: a mail server is set and mail is not switched off. */
	public boolean isEmailEnabled() {
		return getSmtpServer().length() > 0 && !EmailSender.SERVER_DISABLED.equals(emailServerState());
	}

	/** The unit of the byte columns of the reports: "B", "kB", "MB" or "GB" (DISPLAY_UNITS). */
	public String getDisplayUnits() {
		return value("DISPLAY_UNITS").equals("") ? "kB" : value("DISPLAY_UNITS");
	}

	/** Report lines show the looked-up name (alias) of an id where it differs from the id (ALIAS_DISPLAY). */
	public boolean isAliasDisplayEnabled() {
		return isOn("ALIAS_DISPLAY");
	}

	/** The id type (ReportConstants.idTypeNames): 0 login names, 1 IP addresses, 2 both. */
	public boolean isLoginNameType(int idType) {
		return idType == 0;
	}

	public boolean isIpAddressType(int idType) {
		return idType == 1;
	}

	public boolean isLoginAndIpType(int idType) {
		return idType == 2;
	}

	/** Imports pause briefly between records, to leave the box to the proxy. */
	public boolean isImportThrottled() {
		return isOn("IMPORT_THROTTLE");
	}

	/** The server error the reports show ("" when none). */
	public String errorMessage = "";

	/** 1 when the server has no error to report, 3 when it has. */
	public int getErrorState() {
		return errorMessage.equals("") ? 1 : 3;
	}

	/** How many IDs a report can hold in memory (MEMORY_ID_LIMIT). */
	public int getMemoryIdLimit() {
		return NumberUtil.parseOrDefault(100000, value("MEMORY_ID_LIMIT"));
	}

	/** The most distinct sites and URLs a report lists (REPORT_MAX_UNIQUE_SITES, REPORT_MAX_URLS). */
	public int getMaxUniqueSites() {
		return NumberUtil.parseOrDefault(10000, value("REPORT_MAX_UNIQUE_SITES"));
	}

	public int getMaxUrls() {
		return NumberUtil.parseOrDefault(1000, value("REPORT_MAX_URLS"));
	}

	/** The company the reports are made for (COMPANY_NAME). */
	public String getCompanyName() {
		return value("COMPANY_NAME");
	}

	/** The key of the stored customer text of the report header; "" for none. */
	public String getCustomerTextKey() {
		return value("CUSTOMER_TEXT_KEY");
	}

	public boolean showsHeaderExtra() {
		return isOn("REPORT_HEADER_EXTRA");
	}

	/** The proxy shows its own block pages. */
	public boolean hasBlockPages() {
		return isOn("BLOCK_PAGES");
	}

	/** The host names of the array's primary and secondary in report links; "" for none. */
	public String getPrimaryHost() {
		return value("PRIMARY_HOST");
	}

	public String getSecondaryHost() {
		return value("SECONDARY_HOST");
	}

	public boolean usesHttps() {
		return isOn("USE_HTTPS");
	}

	/** The port of the report viewer (VIEWER_PORT, else the web port). */
	public int getViewerPort() {
		return NumberUtil.parseOrDefault(getPhpPort(), value("VIEWER_PORT"));
	}

	/** The arguments of the appendix note on how long imported data is kept. */
	public Object[] getRetentionSetting() {
		return new Object[] { getImportDeleteConstraint() };
	}

	/** The URL record of a report line carries the extra id, the byte count, custom fields. */
	public boolean isXmlOutput() {
		return isOn("REPORT_XML_OUTPUT");
	}

	public boolean isByteCountEnabled() {
		return !value("REPORT_BYTE_COUNT").equals("0") && !value("REPORT_BYTE_COUNT").equalsIgnoreCase("false");
	}

	public boolean isExtraIdEnabled() {
		return isOn("REPORT_EXTRA_ID");
	}

	public boolean customFieldsEnabled = false;

	/** The profiler log file as the server starts it: PROFILER_FILE (a .htm name made .html), else <log>/sprofile.html. */
	public String profilerFilenameGet() {
		String file = value("PROFILER_FILE");
		return file.equals("") ? utilProductPaths.createLogPath("sprofile.html") : file.endsWith(".htm") ? file + "l" : file;
	}

	/** The configuration file this master reads. */
	public String getConfigFile() {
		return utilProductPaths.createDbPath(configFileName);
	}

	/** Megabytes of virtual memory the server process uses now and at its peak ("" where not known). */
	public String virtualMemoryUsedGet() {
		return procStatusMegabytes("VmSize:");
	}

	public String virtualMemoryMaxGet() {
		return procStatusMegabytes("VmPeak:");
	}

	private static String procStatusMegabytes(String key) {
		try {
			for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get("/proc/self/status"))) {
				if (line.startsWith(key)) {
					return String.valueOf(Long.parseLong(line.substring(key.length()).replace("kB", "").trim()) / 1024);
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	/** The filter (the filtering proxy): the server its policy jobs are for (null: this server) and its settings. */
	public String filterTarget = null;

	public void sapGoogleSafeSet(String v) { values.put("SAFE_SEARCH", v); }

	/** The page the filter shows for a blocked request: a file, or a URL to redirect to. */
	public String filterBlockingMessageFileGet() {
		return value("BLOCKING_MESSAGE_FILE");
	}

	public void filterBlockingMessageFileSetFromArray(String v) { values.put("BLOCKING_MESSAGE_FILE", v); }

	/** What the filter goes by: 1 the login name, else the IP address. */
	public int filterOverrideAuthenticationGet() {
		return NumberUtil.parseInt(1, value("FILTER_AUTHENTICATION"));
	}

	public void filterOverrideAuthenticationSet(int v) { values.put("FILTER_AUTHENTICATION", String.valueOf(v)); }

	public boolean filterBlockAnonymousUsersGet() {
		return isOn("FILTER_BLOCK_ANONYMOUS");
	}

	public void filterBlockAnonymousUsersSet(boolean v) { values.put("FILTER_BLOCK_ANONYMOUS", String.valueOf(v)); }

	/** The filtering proxy runs; it started with this server. */
	public boolean isFilterStarted() {
		return wc.proxy.proxyThreads.getInstance().proxyThreadGet() != null;
	}

	public String filterStartTimeGet() {
		return new java.util.Date(getStartStamp()).toString();
	}

	/**
	 * The filter's state as one "+"-separated record: name, type, version, -, filtering (yes/no), -, -,
	 * IDs licensed, -, -, ID type, operating system, block all on error (0), safe search (0/1).
	 */
	public String filterStatusGet() {
		return getProductName() + "+proxy+" + product.getVersion() + "++" + (isFilteringEnabled() ? "yes" : "no") + "+++" + getLicenseCount()
				+ "+++" + filterOverrideAuthenticationGet() + "+" + System.getProperty("os.name") + "+0+" + (isSafeSearchEnabled() ? 1 : 0);
	}

	/** The number of custom categories that may be made (the custom list has room for 1000). */
	public int getCustomLimit() {
		return NumberUtil.parseInt(1000, value("CUSTOM_CATEGORY_LIMIT"));
	}

	/** The proxy filters with the live settings and category tables: a reload is noted in the event log. */
	public void sendFilterReloadCfg() {
		wc.utils.logging.loggingEvent.system("The filter settings have changed.");
	}

	public void sendFilterReloadTables() {
		wc.utils.logging.loggingEvent.system("The filter's category lists have changed.");
	}

	/** The URL lists: 1 ok, 2 warning, 3 error. */
	public int listStatusGet() {
		listhackInterface lists = listhackInterface.getInstance();
		return lists.hasErrors() ? 3 : (lists.allOk() ? 1 : 2);
	}

	/** The log sources: 1 ok, 2 warning when none is configured. */
	public int logfileStatusGet() {
		return xmgr.isEmpty() ? 2 : 1;
	}

	/** An import of log data is waiting in the job queue or running. */
	public boolean importingDataGet() {
		try {
			for (JobRunData job : jobQueue.getInstance().getAllJobs()) {
				if (job.getName().equals(JobTypes.getImportJobId())) {
					return true;
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return false;
	}

	/** The list files the ISA filter and the supplemental list use (STANDARD_LIST_FILE, SUPPLEMENTAL_LIST_FILE). */
	public String standardListFileGet() {
		return value("STANDARD_LIST_FILE");
	}

	public String supplementalListFileGet() {
		return value("SUPPLEMENTAL_LIST_FILE");
	}

	/** The years the logs of the log sources span. */
	public TimeframeRange timeframeRangeGet() {
		return new TimeframeRange();
	}

	// the system status page's messages
	public static final String MSG_SYSTEM_ERROR = "The server has a system error.";
	public static final String MSG_SYSTEM_MODULE_ERROR = "The server is short of memory.";
	public static final String MSG_LICENSE = "The license is not valid.";
	public static final String MSG_LICENSE_MODULE = "The license allows no IDs.";
	public static final String MSG_URL_LIST = "There is a problem with the URL list.";
	public static final String MSG_URL_LIST_MODULE = "The URL list is not loaded.";
	public static final String MSG_PROXY_SERVICE = "The proxy service does not answer.";
	public static final String MSG_PROXY_SERVICE_MODULE = "The proxy does not filter.";
	public static final String MSG_DATABASE = "The database is not available.";
	public static final String MSG_LOG_SOURCES = "No logfiles are set up.";
	public static final String MSG_LOG_SOURCES_MODULE = "The log sources hold no valid logs.";
	public static final String MSG_READY = "This server is ready";

	/**
	 * The state of each part (1 ok, 2 warning, 3 error), by index: 1 server, 2 license, 3 URL list,
	 * 4 proxy service, 5 log sources, 6 database.
	 */
	public ArrayList<Integer> getConfigurationStatus() {
		boolean proxyAnswers = true;
		if (isProxyEnabled()) {
			try (java.net.Socket s = new java.net.Socket()) {
				s.connect(new java.net.InetSocketAddress("127.0.0.1", getProxyPort()), 1000);
			} catch (Exception e) {
				proxyAnswers = false;
			}
		}
		return new ArrayList<Integer>(Arrays.asList(0, getErrorState(), getKeyStatus() == KEY_EXPIRED ? 3 : 1, listStatusGet(),
				proxyAnswers ? 1 : 3, logfileStatusGet(), getDatabaseState() == 1 ? 1 : 3));
	}

	/**
	 * The state of what each part needs (1 ok, 2 warning, 3 error), by index: 1 memory, 2 licensed
	 * IDs, 3 URL lists loaded, 4 filtering on, 5 valid logs.
	 */
	public ArrayList<Integer> getModuleStatus() {
		return new ArrayList<Integer>(Arrays.asList(0, MemoryStatus.isNotReady() ? 3 : 1, getLicenseCount() == 0 ? 2 : 1,
				listhackInterface.getInstance().allInitialized() ? 1 : 3, isProxyEnabled() && !isFilteringEnabled() ? 2 : 1,
				xmgr.isEmpty() || xmgr.anyValidLogs() ? 1 : 2));
	}

	/** The remote log collector (COLLECTOR_ENABLED); none in this build unless set. */
	public boolean isCollectorEnabled() {
		return isOn("COLLECTOR_ENABLED");
	}

	public void setCollectorProfiling(int level) {
		values.put("COLLECTOR_PROFILING", String.valueOf(level));
	}

	/** Watches the collector while profiling is on. */
	public final CollectorMonitor monitor = new CollectorMonitor();

	/** Writes the server's state to the profiler that was just opened. */
	public void startProfiler() {
		logging.getInstance().toProfiler();
	}

	/** The profiler level the server runs with (PROFILER_LEVEL). */
	public void setProfilingLevel(int level) {
		values.put("PROFILER_LEVEL", String.valueOf(level));
	}

	/** The server the profiler logs are uploaded to (UPLOAD_SERVER, a URL). */
	public String getUploadServer() {
		return value("UPLOAD_SERVER");
	}

	/** The id of the ISA filter plugin; -1 while none is installed. */
	public static int isaFilterPluginId = -1;

	/** The element names of the imported data's high.xml. */
	public static final TagNames tagNames = new TagNames();

	public static class TagNames {
		public String getGroupTag() {
			return "group";
		}

		public String getVisitsSectionTag() {
			return "visits";
		}

		public String getHitsSectionTag() {
			return "hits";
		}

		public String getDateTag() {
			return "date";
		}

		public String getUserTag() {
			return "user";
		}

		public String getVisitTag() {
			return "visit";
		}

		public String getHitTag() {
			return "hit";
		}
	}
}

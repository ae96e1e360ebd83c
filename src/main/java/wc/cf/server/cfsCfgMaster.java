package wc.cf.server;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BlockProtocolJobs;
import unnamed.CacheJob;
import unnamed.ConfigDbReader;
import unnamed.DbManager;
import unnamed.ListDownloadJob;
import unnamed.NumberUtil;
import unnamed.RestartableService;
import wc.utils.jobqueue.jobQueue;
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
		values.put("JETTY_HOST", "127.0.0.1");
		values.put("LIST_DOWNLOAD_HOUR", "2");
		values.put("LIST_DOWNLOAD_MERIDIEM", "A.M.");
		values.put("LIST_NOTIFY", "log");
		values.put("SMTP_PORT", "25");
		values.put("SMTP_USER", "NOT_SET");
		values.put("SMTP_PASSWORD", "NOT_SET");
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

	/** The host name of this server. */
	public String d1() {
		return getHostName();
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
	}

	/** Feature switches of the running master. */
	public static final Settings settings = new Settings();

	public static class Settings {
		public boolean isProtocolBlockingEnabled() {
			return instance.isOn("PROTOCOL_BLOCKING");
		}

		/** The most IDs a report's max-IDs policy may ask for. */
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

	/** What the licence allows. */
	public static final License license = new License();

	public static class License {
		/** Copying the import data on a box that is not the array's primary needs a valid key. */
		public boolean allowsCopy() {
			return instance.isActivationKeyValid();
		}
	}

	// Licence state. The activation-key scheme is not part of this code, so no configured key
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
	 * How many IDs the licence allows.
	 */
	public int getLicenseCount() {
		return 0;
	}

	/**
	 * Reads the licence state again; it does not change while the server runs.
	 */
	public void checkLicense() {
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
	public static boolean f1() {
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
}

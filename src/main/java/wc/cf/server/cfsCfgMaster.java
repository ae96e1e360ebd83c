package wc.cf.server;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ConfigDbReader;
import unnamed.NumberUtil;
import wc.utils.utilProductPaths;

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
		values.put("JETTY_HOST", "127.0.0.1");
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
}

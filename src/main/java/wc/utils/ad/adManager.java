package wc.utils.ad;

import java.io.File;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;

import unnamed.AdReader;
import unnamed.NumberUtil;
import wc.cf.server.cfsCfgMaster;
import wc.utils.utilProductPaths;
import wc.utils.logging.logging;

/**
 * The directory (LDAP / Active Directory) the proxy checks login names against, and the settings
 * of the groups-and-IDs import from directory servers (&lt;db&gt;/ldap.xml: an
 * &lt;singleton class="wc.utils.ad.adManager"&gt; with &lt;set x="v"/&gt; settings, and one
 * &lt;new class="wc.utils.ad.adConfigurationData"&gt; per server).
 */
public class adManager {

	private static final String logTag = "adManager";
	private static final adManager instance = new adManager();

	public static adManager getInstance() {
		return instance;
	}

	/**
	 * True when a simple bind with the user and password succeeds on the configured server.
	 */
	public boolean authenticate(String user, String password) {
		cfsCfgMaster config = cfsCfgMaster.instance;
		if (user == null || password == null || user.equals("") || password.equals("") || config.getLdapServer().equals("")) {
			return false;
		}
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, config.getLdapServer());
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, user);
		env.put(Context.SECURITY_CREDENTIALS, password);
		try {
			new InitialDirContext(env).close();
			return true;
		} catch (NamingException e) {
			if (logging.getInstance().pdebugReady()) {
				logging.getInstance().pdebug(logTag, "authenticate", "Login of (" + user + ") refused: " + e);
			}
			return false;
		}
	}

	private String account;
	private String fullname;
	private String email;
	private String domainName;
	private String filter;
	private String timeout;
	private int schedTime;
	private boolean onlyAddNew;
	private boolean emailAlways;
	private boolean emailOnErrors;
	private Set<String> ignoredSubgroups = new HashSet<String>();
	private Map<String, adConfigurationData> configs = new LinkedHashMap<String, adConfigurationData>();

	/**
	 * Reads the import settings and the servers from ldap.xml; the defaults where it has none.
	 */
	public synchronized void getConfiguration(cfsCfgMaster cfg) {
		setDefaults();
		Map<String, adConfigurationData> read = new LinkedHashMap<String, adConfigurationData>();
		String path = utilProductPaths.createDbPath("ldap.xml");
		if (new File(path).exists()) {
			AdReader reader = new AdReader(path);
			reader.parse2();
			for (adConfigurationData data : reader.getConfigurations()) {
				read.put(data.aliasGet(), data);
			}
		}
		configs = read;
	}

	private adManager() {
		setDefaults();
	}

	private void setDefaults() {
		account = "sAMAccountName";
		fullname = "displayName";
		email = "mail";
		domainName = "domainName";
		filter = "(&(objectClass=user)(objectCategory=person))";
		timeout = "5000";
		schedTime = -1;
		onlyAddNew = false;
		emailAlways = false;
		emailOnErrors = false;
		ignoredSubgroups = new HashSet<String>();
	}

	/** The servers to import from, by alias. */
	public Map<String, adConfigurationData> configsGet() {
		return configs;
	}

	/** True when no groups are selected: every group is imported. */
	public static boolean useAllGroups(List<String> groups) {
		return groups == null || groups.isEmpty();
	}

	/** The attribute holding the login name. */
	public String accountGet() {
		return account;
	}

	public void accountSet(String account) {
		this.account = account;
	}

	public String fullnameGet() {
		return fullname;
	}

	public void fullnameSet(String fullname) {
		this.fullname = fullname;
	}

	public String emailGet() {
		return email;
	}

	public void emailSet(String email) {
		this.email = email;
	}

	/** The attribute holding the domain the login name is prefixed with. */
	public String domainNameGet() {
		return domainName;
	}

	public void domainNameSet(String domainName) {
		this.domainName = domainName;
	}

	/** The LDAP filter that finds the users. */
	public String filterGet() {
		return filter;
	}

	public void filterSet(String filter) {
		this.filter = filter;
	}

	/** Connect timeout in milliseconds. */
	public String timeoutGet() {
		return timeout;
	}

	public void timeoutSet(String timeout) {
		this.timeout = timeout;
	}

	/** The hour (0-23) of the daily import; -1 when off. */
	public int schedTimeGet() {
		return schedTime;
	}

	public void schedTimeSet(String schedTime) {
		this.schedTime = NumberUtil.parseInt(-1, schedTime);
	}

	public boolean onlyAddNewGet() {
		return onlyAddNew;
	}

	public void onlyAddNewSet(String onlyAddNew) {
		this.onlyAddNew = Boolean.parseBoolean(onlyAddNew);
	}

	/** Mail the import summary after every import. */
	public boolean isEmailAlways() {
		return emailAlways;
	}

	public void emailAlwaysSet(String emailAlways) {
		this.emailAlways = Boolean.parseBoolean(emailAlways);
	}

	/** Mail the import summary when a server failed. */
	public boolean isEmailOnErrors() {
		return emailOnErrors;
	}

	public void emailOnErrorsSet(String emailOnErrors) {
		this.emailOnErrors = Boolean.parseBoolean(emailOnErrors);
	}

	/** Names of the parent groups left out of the group paths. */
	public Set<String> ignoredSubgroupGet() {
		return ignoredSubgroups;
	}

	public void ignoredSubgroupAdd(String name) {
		ignoredSubgroups.add(name);
	}
}

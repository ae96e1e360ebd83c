package wc.utils.ad;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

/**
 * The directory (LDAP / Active Directory) the proxy checks login names against.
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
}

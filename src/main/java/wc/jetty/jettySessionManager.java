package wc.jetty;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import unnamed.AccountManager;
import unnamed.LoginAbuseData;
import wc.browser.accounts.browserUserAccountData;
import wc.utils.logging.loggingEvent;

/**
 * The sessions of the web pages by their PHP session id: a login registers the session, the
 * pages find it again with getSession, a logout ends it. Failed logins are kept in a LoginAbuseData.
 */
public class jettySessionManager {

	private static jettySessionManager instance = null;

	private final Map<String, jettySessionData> sessions = Collections.synchronizedMap(new HashMap<String, jettySessionData>());
	private final LoginAbuseData loginAbuse = new LoginAbuseData();

	public static synchronized jettySessionManager getInstance() {
		if (instance == null) {
			instance = new jettySessionManager();
		}
		return instance;
	}

	/** The session registered under this id, or null. */
	public jettySessionData getSession(String sessionId) {
		return sessionId == null ? null : sessions.get(sessionId);
	}

	/**
	 * Checks the user's password against the accounts; on success registers the session as
	 * that user's (object "accountType" Admin or Operator) and returns it, else null.
	 */
	public jettySessionData login(String sessionId, String username, String password) {
		browserUserAccountData account = AccountManager.getInstance().authenticate2(username, password);
		if (sessionId == null || account == null) {
			synchronized (loginAbuse) {
				loginAbuse.recordAttempt(username, password);
			}
			loggingEvent.system("Failed login of user \"" + username + "\"");
			return null;
		}
		jettySessionData session = new jettySessionData(sessionId);
		session.authUserSet(username);
		session.putObject("accountType", account.isAdmin() ? "Admin" : "Operator");
		sessions.put(sessionId, session);
		return session;
	}

	/** Ends the session; true when it was registered. */
	public boolean logout(String sessionId) {
		return sessionId != null && sessions.remove(sessionId) != null;
	}

	public LoginAbuseData getLoginAbuseData() {
		return loginAbuse;
	}
}

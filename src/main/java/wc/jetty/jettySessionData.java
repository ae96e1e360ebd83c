package wc.jetty;

import java.util.HashMap;
import java.util.Map;

/**
 * The state the web pages keep for one session: the user logged in, the last error code and
 * named objects (monitors, list download, client finder, account type, skin).
 */
public class jettySessionData {

	private final String sessionId;
	private String authUser = null;
	private String lastErrorCode = null;
	private final Map<String, Object> objects = new HashMap<String, Object>();

	public jettySessionData(String sessionId) {
		this.sessionId = sessionId;
	}

	public String sessionIDGet() {
		return sessionId;
	}

	/** The login name, null when not logged in. */
	public String authUserGet() {
		return authUser;
	}

	public void authUserSet(String authUser) {
		this.authUser = authUser;
	}

	public boolean isAuthenticated() {
		return authUser != null;
	}

	public synchronized Object getObject(String name) {
		return objects.get(name);
	}

	public synchronized void putObject(String name, Object value) {
		objects.put(name, value);
	}

	public synchronized void removeObject(String name) {
		objects.remove(name);
	}

	public void lastErrorCodeSet(String code) {
		lastErrorCode = code;
	}

	public String lastErrorCodeGet() {
		return lastErrorCode;
	}
}

package unnamed;

import wc.browser.accounts.browserUserAccountData;

/**
 * A session of the web administration (SessionManager, BrowserThreadData): its id, the user
 * logged in, and when it ends by the account's timeout.
 */
public class SessionData {

	private final String id;
	private final long createdMillis = System.currentTimeMillis();
	private String username = null;

	public SessionData(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/** The account of the session's user, null when none. */
	public browserUserAccountData getSessionInfo() {
		return username == null ? null : AccountManager.getInstance().getAccount(username);
	}

	/** When the session ends: start plus the account timeout (minutes), -2 when it never ends. */
	public long getExpiryMillis() {
		browserUserAccountData account = getSessionInfo();
		return (account == null || account.accountTimeoutGet() <= 0) ? -2L : createdMillis + account.accountTimeoutGet() * 60000L;
	}

	public String toString() {
		return "session(" + id + "), user(" + username + ")\n";
	}
}

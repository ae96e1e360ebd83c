package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.utils.utilProductPaths;

public class SessionManagerTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** A created session is found with its user's account, ends once, and kills go by user too. */
	@Test
	public void createsFindsAndEndsSessions() throws Exception {
		utilProductPaths.reset(temp.getRoot().getPath(), "cf");
		SessionManager sessions = SessionManager.getInstance();
		String id = sessions.createSession("admin");
		assertTrue(id, id.matches("[0-9a-f]{64}"));
		assertEquals("admin", sessions.getSession(id).getSessionInfo().usernameGet());
		assertEquals(-2L, sessions.getSession(id).getExpiryMillis());

		assertTrue(sessions.killSession(id));
		assertNull(sessions.getSession(id));
		assertFalse(sessions.killSession(id));

		String other = sessions.createSession("report_viewer");
		sessions.killUserSessions("report_viewer");
		assertNull(sessions.getSession(other));
		assertNull(AccountManager.getInstance().getAccount("report_viewer"));
	}
}

package wc.jetty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.utils.utilProductPaths;

public class jettySessionManagerTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** A login registers the page session, later lookups find its state; a bad password registers nothing. */
	@Test
	public void loginRegistersTheSession() throws Exception {
		utilProductPaths.reset(temp.getRoot().getPath(), "cf");
		jettySessionManager manager = jettySessionManager.getInstance();

		assertNull(manager.login("php1", "admin", "wrong"));
		assertNull(manager.getSession("php1"));
		assertEquals(1, manager.getLoginAbuseData().getAttemptCount());

		jettySessionData session = manager.login("php1", "admin", "password");
		session.putObject("DOWNLOAD_LIST", "job");
		assertSame(session, manager.getSession("php1"));
		assertTrue(manager.getSession("php1").isAuthenticated());
		assertEquals("Admin", manager.getSession("php1").getObject("accountType"));
		assertEquals("job", manager.getSession("php1").getObject("DOWNLOAD_LIST"));

		assertTrue(manager.logout("php1"));
		assertNull(manager.getSession("php1"));
	}
}

package wc.jetty.jal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.cf.server.cfsCfgMaster;
import wc.jetty.jettySessionManager;
import wc.utils.utilProductPaths;

public class jalCommonTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** Config values, the licence read as it is, per-session state of a logged-in page and the path picker. */
	@Test
	public void configSessionAndDirectoryListing() throws Exception {
		File root = temp.getRoot();
		cfsCfgMaster cfg = new cfsCfgMaster(root.getPath(), "cfs.cfg");
		cfg.loadBaseline();
		cfg.loadConfig();

		assertEquals("Brightpeak", jalCommon.cfgGet("productname"));
		assertEquals(utilProductPaths.createLogPath("eventlog.html"), jalCommon.cfgGet("eventlogfilename"));
		assertEquals(Boolean.FALSE, jalCommon.cfgGet("isProductKeyed"));
		assertEquals(Boolean.TRUE, jalCommon.cfgGet("isEvaluation"));
		assertNull(jalCommon.cfgGet("unknown"));
		assertTrue(jalCommon.isSolitary());
		assertFalse(jalCommon.isPrimary());

		// state is kept for a registered session only
		jalCommon.setErrorCode("php9", "filter_001");
		assertNull(jalCommon.getErrorCode("php9"));
		jettySessionManager.getInstance().login("php9", "admin", "password");
		jalCommon.setErrorCode("php9", "filter_001");
		assertEquals("filter_001", jalCommon.getErrorCode("php9"));
		assertTrue(new jalCommon().isSessionLoggedIn("php9"));
		assertTrue(jalCommon.isUserAdmin("php9"));

		File dir = temp.newFolder("pick");
		new File(dir, "sub").mkdir();
		new File(dir, "a.log").createNewFile();
		JSONObject listing = new JSONObject(jalCommon.getDirectoryListing(dir.getPath(), new File(dir, "a.log").getPath()));
		assertEquals(root.getPath(), listing.getString("parent"));
		JSONArray files = listing.getJSONArray("files");
		assertEquals(2, files.length());
		assertEquals("a.log", files.getJSONObject(0).getString("value"));
		assertTrue(files.getJSONObject(0).getBoolean("selected"));
		assertEquals("sub", files.getJSONObject(1).getString("value"));
		assertTrue(files.getJSONObject(1).getBoolean("isDirectory"));
		assertEquals("/", listing.getJSONArray("roots").getJSONObject(0).getString("value"));
	}
}

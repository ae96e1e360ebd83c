package wc.jetty.jal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.ListServer;
import unnamed.QueriesJar;

import wc.cf.server.cfsCfgMaster;
import wc.jetty.jettySessionManager;
import wc.utils.list.listhackInterface;
import wc.utils.list.listhackInterfaceTest;
import wc.utils.list.standardListPluginV6;

public class jalListTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** Without a list the page shows a list error; the manual download of a session loads it from the list server (stand-in). */
	@Test
	public void manualDownloadLoadsTheList() throws Exception {
		File root = temp.getRoot();
		listhackInterfaceTest.install(root, false);
		ListServer server = new ListServer(0);
		server.start();
		try {
			cfsCfgMaster master = new cfsCfgMaster(root.getPath(), "cfs.cfg");
			master.loadBaseline();
			master.loadConfig();
			listhackInterface.getInstance().reload();
			listhackInterface.getInstance().getPlugin(standardListPluginV6.NAME)
					.remoteUrlSet("http://127.0.0.1:" + server.getPort() + "/release/wavelist/v6/standard/vendor.war");
			assertTrue(jalList.isListError());

			jalList page = new jalList();
			assertFalse(page.startManualDownload("php5"));
			jettySessionManager.getInstance().login("php5", "admin", "password");
			assertTrue(page.startManualDownload("php5"));
			JSONObject status = new JSONObject(page.checkManualDownload("php5"));
			assertFalse(status.toString(), status.getBoolean("failed"));
			assertFalse(status.getBoolean("running"));
			assertTrue(jalList.isListOk());
			assertEquals("session_002", new JSONObject(page.checkManualDownload("php5")).getString("status"));
		} finally {
			server.stop();
			QueriesJar.shutdownDerby();
		}
	}
}

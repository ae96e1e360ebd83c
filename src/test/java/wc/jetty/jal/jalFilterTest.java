package wc.jetty.jal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.BlockChecker;
import unnamed.DataManager;
import unnamed.FileUtil;
import unnamed.ReportWriter;
import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.list.listhackInterface;
import wc.utils.list.listhackInterfaceTest;
import wc.utils.policy.policyDataBlock;
import wc.utils.utilProductPaths;

public class jalFilterTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@AfterClass
	public static void shutdown() {
		listhackInterfaceTest.shutdown();
	}

	/** An installation with the URL lists and the sample policies, its configuration loaded and the lists started. */
	static cfsCfgMaster install(File root) throws Exception {
		listhackInterfaceTest.install(root, true);
		Files.copy(new File("sample/wc/cf/db/policies.xml").toPath(), new File(utilProductPaths.createDbPath("policies.xml")).toPath());
		cfsCfgMaster cfg = new cfsCfgMaster(root.getPath(), "cfs.cfg");
		cfg.loadBaseline();
		cfg.loadConfig();
		ReportWriter.configMaster = cfg;
		array.getInstance().init(new ReportWriter());
		listhackInterface.getInstance().reload();
		assertTrue(listhackInterface.getInstance().startUp());
		return cfg;
	}

	/** J10: a new Block Categories policy is saved with its blocked category and set on the selected group and IDs, which it filters. */
	@Test
	public void blockCategoriesPolicyIsSavedAndAssigned() throws Exception {
		install(temp.getRoot());
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("policy", "Create new");
		form.put("selected_policy", "No <Gambling>");
		form.put("users", "alice\r\nbob");
		form.put("selected_groups", "VIP_3");
		form.put("categoryIndex1", "1");
		form.put("hiddencategoryexception1", "" + policyDataBlock.BLOCK_ALL_DAY);
		form.put("hiddencategoryexceptionhalf1", "" + policyDataBlock.BLOCK_ALL_DAY);
		jalFilter page = new jalFilter("php1");
		page.setBlockCategoriesPolicy(form);

		assertTrue(new JSONObject(page.getFilterPolicies("BLOCK")).has("No Gambling"));
		assertTrue(page.getPolicyGroups("BLOCK", "No Gambling").contains("VIP_3"));
		assertEquals(Arrays.asList("alice", "bob"), page.getPolicyUsers("BLOCK", "No Gambling"));
		assertArrayEquals(new Object[] { true, 1 }, new BlockChecker().checkUrl("127.0.0.1", "http://www.casino.example/play", "bob"));
		assertEquals("33554430_33554430", page.getBlockCategories("No Gambling").get("1"));
		assertEquals("0_0", page.getBlockCategories("No Gambling").get("2"));
		assertTrue(new String(java.nio.file.Files.readAllBytes(new File(utilProductPaths.createDbPath("policies.xml")).toPath()))
				.contains("No Gambling"));
		assertEquals("No Gambling", DataManager.getInstance().getEntrySet().getGroup(3).getFields().get("filterUid"));
	}

	/** J11: safe search and the blocking message are saved to cfs.cfg; the filter status shows the proxy's state. */
	@Test
	public void filterSettingsAreSaved() throws Exception {
		cfsCfgMaster cfg = install(temp.getRoot());
		jalFilter page = new jalFilter("php2");
		page.setSafeSearch("1");
		assertTrue(cfg.isSafeSearchEnabled());

		HashMap<String, String> form = new HashMap<String, String>();
		form.put("blockingMessageSelection", "1");
		form.put("WebPage", "intranet.example/blocked.html");
		form.put("session", "php2");
		assertTrue(page.setBlockingMessage(form));
		JSONObject message = new JSONObject(page.getBlockingMessage());
		assertEquals("http://intranet.example/blocked.html", message.getString("path"));
		assertTrue(message.getBoolean("selection"));

		form.put("blockingMessageSelection", "0");
		form.put("sourcefile", temp.getRoot().getPath());
		assertFalse(page.setBlockingMessage(form));

		String saved = new FileUtil().readFile(utilProductPaths.createDbPath("cfs.cfg"));
		assertTrue(saved, saved.contains("SAFE_SEARCH=true"));
		assertTrue(saved, saved.contains("BLOCKING_MESSAGE_FILE=http://intranet.example/blocked.html"));

		JSONObject status = new JSONObject(page.getFilterStatusInfo());
		assertEquals("OK=Filtering System is OK.", status.getString("system_functional"));
		assertEquals("Yes", status.getString("safe_search"));
		assertNull(status.optString("datetime_started", null));
	}

	@Test
	public void secureRedirectAddressIsKept() throws Exception {
		install(temp.getRoot());
		jalFilter page = new jalFilter("php3");
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("blockingMessageSelection", "1");
		form.put("WebPage", "https://intranet.example/blocked.html");
		form.put("session", "php3");
		assertTrue(page.setBlockingMessage(form));
		assertEquals("https://intranet.example/blocked.html", new JSONObject(page.getBlockingMessage()).getString("path"));
	}
}

package wc.jetty.jal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.DataManager;
import unnamed.ReportWriter;
import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.list.listhackInterface;
import wc.utils.list.listhackInterfaceTest;
import wc.utils.utilProductPaths;

public class jalReportsPolicyTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@AfterClass
	public static void shutdown() {
		listhackInterfaceTest.shutdown();
	}

	/** J23: a Thresholds policy is saved with its thresholds, set on the selected group and listed in the policy report. */
	@Test
	public void thresholdsPolicyIsSavedAssignedAndReported() throws Exception {
		File root = temp.getRoot();
		listhackInterfaceTest.install(root, true);
		Files.copy(new File("sample/wc/cf/db/policies.xml").toPath(), new File(utilProductPaths.createDbPath("policies.xml")).toPath());
		cfsCfgMaster cfg = new cfsCfgMaster(root.getPath(), "cfs.cfg");
		cfg.loadBaseline();
		cfg.loadConfig();
		ReportWriter.configMaster = cfg;
		array.getInstance().init(new ReportWriter());
		listhackInterface.getInstance().reload();
		assertTrue(listhackInterface.getInstance().startUp());

		jalReportsPolicy page = new jalReportsPolicy("php1");
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("policy", "Create new policy");
		form.put("selected_policy", "Strict");
		form.put("users", "");
		form.put("selected_groups", "VIP_3");
		form.put("categoryIndex1", "5");
		page.setThresholdsPolicy(form);

		assertEquals(Integer.valueOf(5), page.getAbuseThresholds("Strict").get("categoryIndex1"));
		assertTrue(page.getPolicies("THRESHOLD").toString(), page.getPolicies("THRESHOLD").contains("Strict"));
		assertEquals("Strict", DataManager.getInstance().getEntrySet().getGroup(3).getThresholdUid());
		String report = page.getPolicy("threshold");
		assertTrue(report, report.contains("Strict") && report.contains("Default Policy") && report.endsWith("</BODY></HTML>\n"));
	}
}

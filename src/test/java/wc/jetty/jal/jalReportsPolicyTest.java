package wc.jetty.jal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.DataManager;
import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterfaceTest;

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
		cfsCfgMaster cfg = jalFilterTest.install(temp.getRoot());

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

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.utils.policy.policyDataBlock;
import wc.utils.policy.policyDataBlockContent;
import wc.utils.utilProductPaths;

public class PolicyStoreTest {

	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	private static policyDataBlock sales;
	private static policyDataBlockContent content;

	/** Sales (20) under Enterprise, East (21) under Sales, jsmith and boss in East; policies saved as toXml writes them. */
	@BeforeClass
	public static void install() throws Exception {
		EntrySet tree = DataManager.getInstance().getEntrySet();
		tree.add(new ReportRequest(20, 1, true, "Sales", "", "", "", true));
		tree.add(new ReportRequest(21, 20, true, "East", "", "", "", true));
		tree.add(new ReportRequest(0, 21, false, "jsmith", "John Smith", "", "", true));
		tree.add(new ReportRequest(0, 21, false, "boss", "", "", "", true));

		policyDataBlock standard = new policyDataBlock();
		standard.groupAdd("1");
		sales = new policyDataBlock();
		sales.uidSet("Sales & Co");
		sales.groupAdd("20");
		sales.setBlockedCategory(4, 6L, 0L);
		sales.blockOrAllowSet("ALLOW");
		sales.urlsAdd("*.example.com/jobs*");
		policyDataBlock personal = new policyDataBlock();
		personal.uidSet("Personal");
		personal.userAdd("boss");
		content = new policyDataBlockContent();
		content.setBlockedContent("video/");
		content.exceptionsAdd("Setup.exe");
		content.categoryExceptionsAdd("3");
		content.anonymizerExceptionsAdd("true");

		utilProductPaths.reset(temp.getRoot().getPath(), "cf");
		new File(utilProductPaths.getDbDirectory()).mkdirs();
		Files.write(new File(utilProductPaths.createDbPath("policies.xml")).toPath(), ("<top>\n" + standard.toXml() + sales.toXml()
				+ personal.toXml() + content.toXml() + "</top>\n").getBytes());
	}

	@Test
	public void anIdFollowsItsOwnPolicyThenItsNearestGroupThenDefault() {
		PolicyStore store = PolicyStore.getInstance();
		assertEquals("Personal", store.getPolicyForUser("BLOCK", "boss").uidGet());
		assertEquals("Sales & Co", store.getPolicyForUser("BLOCK", "jsmith").uidGet());
		assertEquals("Default", store.getPolicyForUser("BLOCK", "10.0.0.9").uidGet());
		assertTrue(store.isUserExcluded("BLOCK", "Sales & Co", "boss"));
		assertFalse(store.isUserExcluded("BLOCK", "Sales & Co", "jsmith"));
	}
}

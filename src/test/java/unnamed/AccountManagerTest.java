package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.browser.accounts.browserChartDetailsData;
import wc.browser.accounts.browserReportDetailsData;
import wc.browser.accounts.browserUserAccountData;
import wc.utils.utilProductPaths;

public class AccountManagerTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** The first getInstance() loads accessAccounts.xml and adds the missing default accounts. */
	@Test
	public void getInstanceLoadsTheAccountsFile() throws Exception {
		utilProductPaths.reset(temp.getRoot().getPath(), "cf");
		browserUserAccountData auditor = new browserUserAccountData(1, "NO AD", "auditor",
				CipherUtil.getDefaultInstance().encrypt("s3cret".getBytes()), "Auditor", "a@example.com", "", -1, 30,
				new browserReportDetailsData(), new browserChartDetailsData());
		new FileUtil().writeFile(utilProductPaths.createDbPath(AccountManager.getAccountsFileName()), "<top>\n" + auditor.toXml() + "\n</top>\n", true);

		AccountManager manager = AccountManager.getInstance();
		assertEquals(3, manager.getAccountCount());
		assertNotNull(manager.authenticate2("auditor", "s3cret"));
		assertNull(manager.authenticate2("auditor", "password"));
		assertTrue(manager.authenticate2("admin", "password").isAdmin());
	}
}

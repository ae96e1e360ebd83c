package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.utils.utilProductPaths;

public class AccountsWriteJobTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** Adding the default accounts saves them through the queued job; the file loads back with working passwords. */
	@Test
	public void savedAccountsLoadBack() throws Exception {
		utilProductPaths.reset(temp.getRoot().getPath(), "cf");
		new File(utilProductPaths.createDbPath("")).mkdirs();
		AccountManager manager = AccountManager.getInstance();
		manager.createDefaultAccounts();

		String path = utilProductPaths.createDbPath(AccountManager.getAccountsFileName());
		String xml = new String(Files.readAllBytes(new File(path).toPath()));
		assertTrue(xml, xml.startsWith("<top>") && xml.contains("<set username=\"report_viewer\"/>"));

		AccountsXmlReader reader = new AccountsXmlReader(path);
		reader.parse2();
		assertEquals(2, reader.getAccounts().size());

		manager.loadFromXml(path);
		assertEquals(2, manager.getAccountCount());
		assertTrue(manager.authenticate2("admin", "password").isAdmin());
		assertNull(manager.authenticate2("report_viewer", "wrong"));
		// an account read without groups may see Enterprise (1)
		assertTrue(manager.getAccount("report_viewer").allowedGaiGet().isGroupAllowed(1L));
	}
}

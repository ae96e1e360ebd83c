package wc.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.ProxyBypassEntry;
import wc.utils.utilProductPaths;

public class proxyBypassAuthenticationTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void entriesSurviveTheFileAndMatchHostOrDomain() {
		utilProductPaths.reset(temp.getRoot().getPath(), "cf");
		new java.io.File(utilProductPaths.getDbDirectory()).mkdirs();
		proxyBypassAuthentication bypass = proxyBypassAuthentication.getInstance();
		bypass.editConfigured(-1, "*.example.com", "Updater*");
		bypass.concernedAdd("site.org", null, ProxyBypassEntry.BypassReason.SITE_AUTHENTICATION);
		assertTrue(bypass.toDisk());
		bypass.clearConcern();
		bypass.load();

		assertTrue(bypass.check("www.example.com", "example.com", "updater/2.0"));
		assertFalse(bypass.check("www.example.com", "example.com", "Mozilla/5.0"));
		assertFalse(bypass.check("www.example.org", "example.org", "Updater"));
		assertEquals("401", bypass.getSortedConcernedEntries().get(0).getReasonName());

		int id = bypass.getSortedConcernedEntries().get(0).getId();
		bypass.upgradeConcern(id);
		assertTrue(bypass.check("site.org", "site.org", ""));
	}
}

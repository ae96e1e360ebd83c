package wc.utils.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.cf.server.cfsCfgMaster;
import wc.utils.utilProductPaths;

public class newsConfigTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** The start-up load reads the sample news.xml into its item and viewed records. */
	@Test
	public void loadsSampleNews() throws Exception {
		utilProductPaths.reset(temp.getRoot().getPath(), "cf");
		File file = new File(utilProductPaths.createDbPath("productnews/news.xml"));
		file.getParentFile().mkdirs();
		Files.copy(new File("sample/wc/cf/db/productnews/news.xml").toPath(), file.toPath());

		newsConfig news = newsConfig.getInstance();
		news.cfgSet(cfsCfgMaster.current);
		news.load();

		newsHeader item = news.newsGet().get(1);
		assertEquals("Welcome", item.bodyGet().subjectGet());
		assertTrue(item.isAllAccounts() && item.isAllProducts() && item.isAllCustomers() && !item.isHtmlMsg());
		assertEquals("admin", news.viewedGet().get(0).viewedByGet());
		assertEquals(1, news.viewedGet().get(0).newsIdGet());
	}
}

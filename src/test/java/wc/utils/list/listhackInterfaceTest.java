package wc.utils.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.ListServer;
import unnamed.QueriesJar;
import wc.utils.utilProductPaths;

public class listhackInterfaceTest {

	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	/** An installation with queries.jar, the list archive of this month and one custom category. */
	public static void install(File root, boolean withList) throws Exception {
		QueriesJar.pack(root);
		utilProductPaths.reset(root.getPath(), "cf");
		new File(utilProductPaths.getCustomCategoriesDirectory()).mkdirs();
		Files.write(new File(utilProductPaths.getCustomCategoriesDirectory(), "Mine.cfg").toPath(),
				"INDEX=1000\nNAME=Mine\nDOMAIN.FULL=www.mine.example\n".getBytes());
		new File(utilProductPaths.createPluginPath("")).mkdirs();
		if (withList) {
			SimpleDateFormat month = new SimpleDateFormat("yyyyMM'01'");
			month.setTimeZone(TimeZone.getTimeZone("GMT"));
			Files.write(new File(utilProductPaths.createPluginPath("vendor.war")).toPath(),
					ListServer.archive(month.format(new Date())));
		}
	}

	@AfterClass
	public static void shutdown() {
		QueriesJar.shutdownDerby();
	}

	@Test
	public void theProxyStartLoadsTheListsAndCategorisesUrls() throws Exception {
		install(temp.getRoot(), true);
		listhackInterface lists = listhackInterface.getInstance();
		lists.reload();
		assertTrue(lists.startUp());
		assertTrue(lists.isListLoaded());
		assertEquals(1, lists.getIndexFor("http://www.casino.example/play"));
		assertEquals(2, lists.getIndexFor("news.example"));
		assertEquals(1000, lists.getIndexFor("http://www.mine.example/"));
		assertEquals("Gambling", lists.getNameAt(1));
	}
}

package wc.utils.news;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.cf.server.cfs;
import wc.cf.server.cfsTest;

public class newsConfigTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** The server's start reads the sample news.xml: its item and who viewed it. */
	@Test
	public void theStartLoadsTheSampleNews() throws Exception {
		File root = temp.getRoot();
		File news = new File(root, "wc/cf/db/productnews/news.xml");
		news.getParentFile().mkdirs();
		new File(root, "wc/cf/log").mkdirs();
		Files.copy(new File("sample/wc/cf/db/productnews/news.xml").toPath(), news.toPath());
		Files.write(new File(root, "wc/cf/db/cfs.cfg").toPath(), ("SAP_PROXY_PORT=-1\nLOGGER_MODE=disabled\nJETTY_PORT="
				+ cfsTest.freePort() + "\n").getBytes());

		cfs.main(new String[] { "x", root.getPath(), "cfs.cfg", "0" });

		assertEquals("Welcome", newsConfig.getInstance().newsGet().get(1).bodyGet().subjectGet());
		assertEquals("admin", newsConfig.getInstance().viewedGet().get(0).viewedByGet());
	}
}

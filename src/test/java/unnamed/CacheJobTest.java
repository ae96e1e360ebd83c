package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.SnifferStub;
import wc.utils.jobqueue.jobQueue;
import wc.utils.utilProductPaths;

public class CacheJobTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void writesTheBlockedProtocolsAndTellsTheSniffer() throws Exception {
		utilProductPaths.reset(temp.getRoot().getPath(), "cf");
		new File(utilProductPaths.getDbDirectory()).mkdirs();
		Files.write(new File(utilProductPaths.createDbPath("policies.xml")).toPath(), ("<top>\n"
				+ "<new class=\"wc.utils.policy.policyDataBlockProtocol\"><set uid=\"Default\"/><add group=\"1\"/></new>\n"
				+ "<new class=\"wc.utils.policy.policyDataBlockProtocol\"><set uid=\"Lab\"/><method setField=\"bittorrent=1\"/>"
				+ "<add group=\"7\"/><add user=\"ann\"/><add user=\"bob\"/></new>\n"
				+ "</top>\n").getBytes());
		SnifferStub sniffer = new SnifferStub();
		Thread thread = new Thread(sniffer);
		thread.setDaemon(true);
		thread.start();
		try {
			String cfg = utilProductPaths.createDbPath("blockprotocols.cfg");
			CacheJob job = new CacheJob(BlockProtocolJobs.getProtocolList(), cfg);
			jobQueue.getInstance().enqueue(job, true);
			assertEquals("POLICY=Default\nGROUPS=1\nUSERS=\nPROTOCOLS=\n\n"
					+ "POLICY=Lab\nGROUPS=7\nUSERS=ann,bob\nPROTOCOLS=bittorrent\n\n",
					new String(Files.readAllBytes(new File(cfg).toPath())));
			for (int i = 0; i < 50 && sniffer.getReloads() == 0; i++) {
				Thread.sleep(100);
			}
			assertEquals(1, sniffer.getReloads());
		} finally {
			sniffer.stop();
		}
	}
}

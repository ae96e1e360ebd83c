package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.DesktopClientStub;
import wc.utils.jobqueue.jobQueue;
import wc.utils.network.networkSystem;

public class ClientFinderJobTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void findsTheDesktopClientOnTheLanNeighbourhood() throws Exception {
		File net = temp.newFile("network");
		Files.write(net.toPath(), "NETWORKING=yes\n".getBytes());
		File lan = temp.newFile("ifcfg-eth0");
		Files.write(lan.toPath(), "DEVICE=eth0\nIPADDR=127.0.0.1\nNETMASK=255.255.255.0\n".getBytes());
		networkSystem network = NetworkManager.getInstance().getNetwork();
		network.networkFileSet(net.getPath());
		network.lanFileSet(lan.getPath());
		network.readBaseline();
		assertEquals(254, NetworkManager.getInstance().getAllIpsNear().size());
		assertEquals("127.0.0.254", NetworkManager.getInstance().getAllIpsNear().get(253));

		DesktopClientStub client = new DesktopClientStub("127.0.0.1", 7996);
		new Thread(client).start();
		try {
			ClientFinderJob job = new ClientFinderJob();
			jobQueue.getInstance().enqueue(job, true);
			assertTrue(job.isFinished());
			assertEquals(254, job.getScanCount());
			assertEquals(Collections.singletonMap("127.0.0.1", "localhost"), job.getFoundHosts());
			assertEquals(1, client.getProbes());
		} finally {
			client.close();
		}
	}
}

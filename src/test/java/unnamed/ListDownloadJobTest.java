package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.ListServer;

public class ListDownloadJobTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void aFileTheServerDoesNotHaveLeavesNothingPending() throws Exception {
		ListServer server = new ListServer(0);
		server.start();
		try {
			String pending = new File(temp.getRoot(), "vendor.war.NEW").getPath();
			ListDownloadJob job = new ListDownloadJob(null, 1);
			job.setParams(new String[] { "Manual", "http://127.0.0.1:" + server.getPort() + "/release/list-2026x.war",
					"N/A", "", "", "", "", "", pending, "list" });
			assertFalse(job.isValid());
			assertTrue(job.getStatus(), job.getStatus().contains("HTTP 404"));
			assertFalse(new File(pending).exists());
			assertFalse(new File(pending + ".part").exists());
		} finally {
			server.stop();
		}
	}
}

package wc.jetty.jal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.NetworkStub;
import wc.cf.server.cfsCfgMaster;
import wc.utils.utilProductPaths;

public class jalProtocolMonitorTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** Starting the monitor writes the sniffer filter, restarts the sniffer (stand-in) and keeps the session's filter. */
	@Test
	public void startRestartsTheSniffer() throws Exception {
		cfsCfgMaster cfg = new cfsCfgMaster(temp.getRoot().getPath(), "cfs.cfg");
		cfg.loadBaseline();
		cfg.loadConfig();
		File etc = temp.newFolder("etc");
		NetworkStub.main(new String[] { "setup", etc.getPath(), utilProductPaths.getDbDirectory() });

		jalProtocolMonitor monitor = new jalProtocolMonitor("php8");
		HashMap<String, Object> form = new HashMap<String, Object>();
		form.put("control", "3");
		form.put("users", "jsmith");
		form.put("maxresults", "20");
		form.put("protocolSniffer", "2");
		assertTrue(monitor.updateMonitor(form));
		assertEquals(Boolean.TRUE, monitor.cfgGet("isRunning"));
		assertEquals("20", monitor.cfgGet("maxResults"));
		assertEquals(Arrays.asList("jsmith"), monitor.cfgGet("users"));
		assertTrue(new String(Files.readAllBytes(new File(etc, "commands.log").toPath())).contains("sniffer-restart"));
		assertEquals("on", new JSONObject(monitor.getData("0")).getString("status"));
	}
}

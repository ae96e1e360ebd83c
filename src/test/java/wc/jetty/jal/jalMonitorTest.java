package wc.jetty.jal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.json.JSONObject;
import com.caucho.quercus.env.ArrayValueImpl;
import com.caucho.quercus.env.LongValue;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.list.listhackInterfaceTest;
import wc.utils.logging.logging;

public class jalMonitorTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** A proxy hit of jsmith on this URL, as the proxy hands it to the monitors. */
	private static void hit(String url) {
		LogRecord record = new LogRecord(Level.INFO, "");
		record.setMillis(System.currentTimeMillis());
		record.setParameters(new Object[] { "192.168.1.23", "jsmith", record.getMillis(), "0", "GET",
				url, "HTTP/1.1", "200", "1234", "text/html", "", Boolean.FALSE, "test" });
		logging.getInstance().addRtmWebLog(record);
	}

	/** A started monitor keeps the session's filter and hands that session the proxy's records; pause stops it. */
	@Test
	public void startFeedAndPause() throws Exception {
		cfsCfgMaster cfg = new cfsCfgMaster(temp.getRoot().getPath(), "cfs.cfg");
		cfg.loadBaseline();
		cfg.loadConfig();
		jalMonitor monitor = new jalMonitor("php7");
		HashMap<String, Object> form = new HashMap<String, Object>();
		form.put("control", "2");
		form.put("users", "jsmith\n");
		form.put("allcategories", "on");
		form.put("maxresults", "50");
		form.put("frequency", "10");
		assertTrue(monitor.updateMonitor(form));
		assertEquals(Boolean.TRUE, monitor.cfgGet("isRunning"));
		assertEquals("50", monitor.cfgGet("maxResults"));
		assertEquals("10", monitor.cfgGet("frequency"));
		assertEquals(Arrays.asList("jsmith"), monitor.cfgGet("users"));

		assertEquals("", new JSONObject(monitor.getData("0")).getString("data"));
		hit("http://www.casino.example/");
		JSONObject data = new JSONObject(monitor.getData("0"));
		assertEquals("on", data.getString("status"));
		assertTrue(data.getString("data"), data.getString("data").contains("<TD>http://www.casino.example/</TD>"));

		form.put("control", "1");
		assertFalse(monitor.updateMonitor(form));
		assertEquals(Boolean.TRUE, monitor.cfgGet("isPaused"));
		assertEquals("paused", new JSONObject(monitor.getData("0")).getString("status"));
	}

	/** A session that never started a monitor shows it as stopped, as getData does. */
	@Test
	public void unstartedMonitorIsStopped() throws Exception {
		jalMonitor monitor = new jalMonitor("php9");
		assertEquals("stopped", new JSONObject(monitor.getData("0")).getString("status"));
		assertEquals(Boolean.TRUE, monitor.cfgGet("isStopped"));
		assertEquals(Boolean.FALSE, monitor.cfgGet("isRunning"));
	}

	/** With categories selected, only the records whose URL is in one of them show. */
	@Test
	public void selectedCategoriesLimitTheRecords() throws Exception {
		listhackInterfaceTest.install(temp.getRoot(), true);
		cfsCfgMaster cfg = new cfsCfgMaster(temp.getRoot().getPath(), "cfs.cfg");
		cfg.loadBaseline();
		cfg.loadConfig();
		listhackInterface.getInstance().reload();
		listhackInterface.getInstance().startUp();
		jalMonitor monitor = new jalMonitor("php8");
		HashMap<String, Object> form = new HashMap<String, Object>();
		form.put("control", "2");
		ArrayValueImpl categories = new ArrayValueImpl();
		categories.append(LongValue.create(1000));
		form.put("selectedCategories", categories);
		assertTrue(monitor.updateMonitor(form));
		hit("http://www.other.example/");
		hit("http://www.mine.example/");
		String data = new JSONObject(monitor.getData("0")).getString("data");
		assertTrue(data, data.contains("<TD>http://www.mine.example/</TD>"));
		assertFalse(data, data.contains("www.other.example"));
	}
}

package wc.jetty.jal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.cf.server.cfsCfgMaster;

public class jalReportsTimeframeFilterTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** A filter the page adds is shown as its hour grid and can be deleted; a form without all days is refused. */
	@Test
	public void addGetDelete() throws Exception {
		cfsCfgMaster cfg = new cfsCfgMaster(temp.getRoot().getPath(), "cfs.cfg");
		cfg.loadBaseline();
		cfg.loadConfig();
		jalReportsTimeframeFilter page = new jalReportsTimeframeFilter();
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("name", "Nights");
		for (String day : new String[] { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri" }) {
			form.put(day, "2");
		}
		JSONObject refused = new JSONObject(page.add(form));
		assertFalse(refused.getBoolean("returnValue"));
		assertEquals("Sat", refused.getString("keySat"));

		form.put("Sat", "6");
		assertTrue(new JSONObject(page.add(form)).getBoolean("returnValue"));
		JSONObject grid = new JSONObject(page.get("Nights"));
		assertTrue(grid.getBoolean("grid0"));
		assertFalse(grid.getBoolean("grid1"));
		assertTrue(grid.getBoolean("grid" + (6 * 24 + 1)));
		assertTrue(grid.getBoolean("deleteable"));

		assertTrue(new JSONObject(page.delete(form)).getBoolean("returnValue"));
		// an unknown name shows the "No Filter" entry (TimeframeFilters.findByName)
		assertEquals(page.get("No Filter"), page.get("Nights"));
		assertFalse(new JSONObject(page.getTimeframeYears()).getBoolean("error"));
	}

	/** Opening the form for a new filter leaves the built-in "No Filter" undeletable. */
	@Test
	public void newFilterFormKeepsNoFilter() throws Exception {
		cfsCfgMaster cfg = new cfsCfgMaster(temp.getRoot().getPath(), "cfs.cfg");
		cfg.loadBaseline();
		cfg.loadConfig();
		jalReportsTimeframeFilter page = new jalReportsTimeframeFilter();
		assertTrue(new JSONObject(page.get("Create new filter")).getBoolean("deleteable"));
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("name", "No Filter");
		assertFalse(new JSONObject(page.delete(form)).getBoolean("returnValue"));
		assertFalse(new JSONObject(page.get("No Filter")).getBoolean("deleteable"));
	}
}

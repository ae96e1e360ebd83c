package wc.jetty.jal;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.list.listhackInterfaceTest;

public class jalCategoriesTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@AfterClass
	public static void shutdown() {
		listhackInterfaceTest.shutdown();
	}

	/** J12: a custom category is made, given URLs that the URL check then finds; the exclude list is kept. */
	@Test
	public void customCategoryUrlsAreCheckedAndExcludeUrlsKept() throws Exception {
		cfsCfgMaster cfg = jalFilterTest.install(temp.getRoot());

		jalCategories page = new jalCategories();
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("newname", "Partners");
		page.createCustomCategory(form);
		int index = listhackInterface.getInstance().getIndexByName("Partners");
		assertEquals(1001, index);
		assertEquals("Partners", new JSONObject(page.getCustomCategories()).getString("1001"));

		JSONObject added = new JSONObject(page.addUrls("1001", new ArrayList<String>(Arrays.asList("www.partner.example", "*", "www.partner.example"))));
		assertEquals("true", added.getString("success"));
		assertEquals("custom", added.getJSONObject("urls").getString("type"));
		assertEquals(1, added.getJSONObject("urls").getJSONArray("urls").length());

		form.put("url", "http://www.partner.example/");
		JSONObject checked = new JSONObject(page.checkUrl(form));
		assertEquals(checked.toString(), "Partners", checked.getString("category"));
		assertEquals("Allow", checked.getString("blockorallow"));
		assertEquals("Partners", new JSONObject(page.getCategories(false)).getJSONObject("categories").getString("partners\t1001"));

		form.put("urls", "b.example\r\na.example\r\n\r\nb.example");
		page.setExcludeUrls(form);
		JSONObject excluded = new JSONObject(page.getExcludeUrls());
		assertEquals("a.example", excluded.getString("0"));
		assertEquals(2, excluded.length());
	}
}

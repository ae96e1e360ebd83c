package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextUtilTest {

	/** Sales (20) under Enterprise, East (21) under Sales; IDs jsmith in East, boss in VIP. */
	@BeforeClass
	public static void buildTree() {
		EntrySet tree = DataManager.getInstance().getEntrySet();
		tree.add(new ReportRequest(20, 1, true, "Sales", "", "", "", true));
		tree.add(new ReportRequest(21, 20, true, "East", "", "", "", true));
		tree.add(new ReportRequest(0, 21, false, "jsmith", "John Smith", "", "", true));
		tree.add(new ReportRequest(0, 3, false, "boss", "", "", "", true));
	}

	@Test
	public void anIdIsRequestedThroughAnAncestorGroupOrAWildcardButNotFromVip() {
		List<String> none = new ArrayList<String>();
		assertTrue(TextUtil.isUserRequested("jsmith", Arrays.asList("20"), none));
		assertFalse(TextUtil.isUserRequested("jsmith", Arrays.asList("2"), none));
		assertTrue(TextUtil.isUserRequested("jsmith", none, Arrays.asList("js*")));
		assertFalse(TextUtil.isUserRequested("boss", Arrays.asList("1"), none));
		assertTrue(TextUtil.isUserRequested("boss", Arrays.asList("1"), none, true));
	}

	@Test
	public void groupsComeBeforeTheirSubgroups() {
		List<String> names = new ArrayList<String>();
		for (ReportRequest group : TextUtil.getGroups(1)) {
			names.add(group.getName());
		}
		assertEquals(Arrays.asList("Ungrouped IDs", "VIP", "Sales", "East"), names);
		assertEquals("Sales - East", TextUtil.getGroupPath(21L));
	}

	@Test
	public void anIdWithoutAFullNameIsSkippedByTheSearches() {
		FieldMap fields = new FieldMap();
		fields.put("name", "kdoe");
		fields.put("parentUid", "21");
		new FieldWriter(fields).write();
		assertEquals("jsmith", TextUtil.findMatchingEntries(true, null, false, "js").get(0).getName());
		assertEquals(1, TextUtil.getAllowedEntries(true, null, "js").size());
	}
}

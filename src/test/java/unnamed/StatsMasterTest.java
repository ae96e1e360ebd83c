package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.cf.server.cfsCfgMaster;
import wc.utils.utilReportTypes;

public class StatsMasterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private cfsCfgMaster cfg;
	private ReportSettings rs;

	@Before
	public void setUp() throws Exception {
		cfg = new cfsCfgMaster(tmp.getRoot().getPath(), "cfs.cfg");
		cfg.loadBaseline();
		// group "Sales" (10) under Enterprise, with the ID jsmith
		EntrySet tree = DataManager.getInstance().getEntrySet();
		tree.add(new ReportRequest(10, 1, true, "Sales", "", "", "", true));
		tree.add(new ReportRequest(11, 10, false, "jsmith", "", "", "", true));
		rs = new ReportSettings(cfg);
	}

	// hands one record to the processor as the queries do
	private boolean hand(String id, int category, int hits, int visits, double bytes, boolean denied) {
		LogRecord2 r = rs.record;
		r.reset();
		r.setId(id);
		r.setIdType(0);
		r.setUrl("http://www.example.com/" + category);
		r.setCategoryIndex(category);
		r.setHits(hits);
		r.setVisits(visits);
		r.setBytes(bytes);
		r.setDenied(denied);
		r.setTime(LogDateUtil.nowMillis());
		return rs.processor.filterRecord(rs, r);
	}

	@Test
	public void recordsAreTalliedPerIdGroupAndCategory() {
		rs.createProcessor(utilReportTypes.getAcceptableIndex());
		StatsMaster p = rs.processor;
		p.setCategoryIndices(new HashSet<String>());

		assertTrue(hand("jsmith", 5, 3, 1, 100, false));
		assertTrue(hand("jsmith", 5, 2, 1, 50, false));
		assertTrue(hand("bob", 7, 1, 1, 10, true));

		GroupDataObject js = p.getIdStats("jsmith");
		assertEquals(2, js.getTotalVisits());
		assertEquals(5, js.getTotalHits());
		assertEquals(150.0, js.getTotalBytes(), 0);
		assertEquals("10", js.getGroupKey());
		assertEquals("-1", p.getIdStats("bob").getGroupKey());

		GroupDataObject sales = p.getGroupStats("10");
		assertEquals(2, sales.getTotalVisits());
		assertEquals(2, sales.getCategoryVisits(5));
		assertNull(p.getGroupStats("jsmith"));

		GroupDataObject all = p.getOverallStats();
		assertEquals(3, all.getTotalVisits());
		assertEquals(160.0, all.getTotalBytes(), 0);
		assertEquals(1, all.getAbuseVisits());
		assertEquals(1, all.getCategoryVisits(7));
		assertEquals(2, p.getIdCount());
		assertEquals(3, p.recordsParsed);
	}

	@Test
	public void categoryFilterRejectsOtherCategories() {
		rs.createProcessor(utilReportTypes.getDeniedDetailIndex());
		HashSet<String> cats = new HashSet<String>();
		cats.add("no such category");
		rs.processor.setCategoryIndices(cats);

		assertFalse(hand("jsmith", 5, 1, 1, 10, true));
		assertEquals(1, rs.processor.unusedRecords);
		assertEquals(0, rs.processor.getOverallStats().getTotalVisits());
	}

	@Test
	public void importedDataProcessorRefusesNewIdsBehindTheLicence() {
		rs.createProcessor(utilReportTypes.getNeutralIndex());
		rs.processor.setCategoryIndices(new HashSet<String>());

		assertFalse(hand("jsmith", 5, 1, 1, 10, false));
		assertTrue(rs.skippedIds.contains("jsmith"));
		assertEquals(0, rs.processor.getIdCount());
	}

	/** a category copied into another group adds that category's duration to the totals, not all of it */
	@Test
	public void copiedCategoryAddsItsOwnDurationToTheTotals() {
		GroupDataObject from = new GroupDataObject();
		from.addCategoryVolume(5, 3, 1, 100, 40);
		from.addCategoryVolume(7, 1, 1, 10, 20);
		from.addTotals(4, 2, 110, 60);

		GroupDataObject to = from.copyCategory(5, new GroupDataObject(), from);

		assertEquals(40, to.getCategoryDuration(5));
		assertEquals(40, to.getTotalDuration());
	}
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.cf.server.cfsCfgMaster;
import wc.cf.server.cfsJobRequestData;
import wc.utils.policy.policyDataDisplayCategories;
import wc.utils.policy.policyDataMaxIds;
import wc.utils.policy.policyDataThreshold;
import wc.utils.timeframeFilter.timeframeFilterData;
import wc.utils.utilProductPaths;
import wc.utils.utilReportTypes;

public class ReportBuilderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private cfsCfgMaster cfg;
	private ReportSettings rs;
	private ReportWriter writer;

	@Before
	public void setUp() throws Exception {
		utilProductPaths.reset(tmp.getRoot().getPath(), "cf");
		cfg = new cfsCfgMaster(tmp.getRoot().getPath(), "cfs.cfg");
		cfg.loadBaseline();
		EntrySet tree = DataManager.getInstance().getEntrySet();
		tree.add(new ReportRequest(10, 1, true, "Sales", "", "", "", true));
		tree.add(new ReportRequest(11, 10, false, "jsmith", "", "", "", true));
		tree.add(new ReportRequest(12, 10, false, "mjones", "", "", "", true));
		PolicyStore.getInstance().put("DISPLAY_CATEGORIES", new policyDataDisplayCategories());
		PolicyStore.getInstance().put("THRESHOLD", new policyDataThreshold());
		PolicyStore.getInstance().put("MAX_IDS", new policyDataMaxIds());
		rs = new ReportSettings(cfg);
		rs.createProcessor(utilReportTypes.getAcceptableIndex());
		rs.processor.setCategoryIndices(new HashSet<String>());
		rs.status = "OK";
		timeframeFilterData noFilter = new timeframeFilterData();
		noFilter.nameSet("No Filter");
		noFilter.setAllValues();
		rs.setTimeframeFilter(noFilter);
		ReportWriter.jobRequestData = new cfsJobRequestData();
		ReportWriter.jobRequestData.timeframeFilterSet(noFilter);
		writer = new ReportWriter();
		ReportWriter.jobMonitor.reset(rs);
	}

	// hands one record to the processor as the queries do
	private void hand(String id, int hits, int visits, double bytes) {
		LogRecord2 r = rs.record;
		r.reset();
		r.setId(id);
		r.setUrl("http://www.example.com/");
		r.setHits(hits);
		r.setVisits(visits);
		r.setBytes(bytes);
		r.setTime(LogDateUtil.nowMillis());
		rs.processor.filterRecord(rs, r);
	}

	@Test
	public void buildsThePageOfAReportFromTheProcessorsFigures() {
		hand("jsmith", 3, 2, 2048);
		hand("mjones", 1, 1, 1024);
		ReportBuilder builder = new ReportBuilder();
		builder.reportData = rs;
		ReportBuilder.cfgMaster = cfg;
		builder.initReportStrings();

		// the recipient's entry, as the worker hands it: no policy of its own, so the "Default" ones
		ReportRequest enterprise = new ReportRequest(TextUtil.getEnterpriseGroupId(), 0, true, "Enterprise", "", "", "", true);
		String page = builder.buildReportText(writer, TextUtil.getEnterpriseGroupIdText(), ReportConstants.getAllLabel(), "", enterprise);

		assertTrue(page, page.startsWith("<HTML>") && !page.contains("ERROR"));
		assertTrue(page, page.contains("Evaluation"));
		assertTrue(page, page.contains("Report Request Parameters"));
		assertTrue(page, page.contains(ReportHelper.topIdsTitle));
		assertTrue(page, page.indexOf(">jsmith<") < page.indexOf(">mjones<"));
		assertTrue(page, page.contains(ReportHelper.hourlyActivityTitle));
		assertTrue(page, page.endsWith(ReportHelper.getFooter()));
		assertEquals("2", builder.licenseInfo.getText());
	}
}

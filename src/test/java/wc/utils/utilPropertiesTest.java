package wc.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.PolicyStore;
import unnamed.ReportBuilder;
import unnamed.ReportConstants;
import unnamed.ReportRequest;
import unnamed.ReportSettings;
import unnamed.ReportWriter;
import unnamed.TextUtil;
import wc.cf.server.cfsCfgMaster;
import wc.cf.server.cfsJobRequestData;
import wc.utils.logging.logging;
import wc.utils.logging.loggingRtmFilterData;
import wc.utils.policy.policyDataDisplayCategories;
import wc.utils.policy.policyDataMaxIds;
import wc.utils.policy.policyDataThreshold;
import wc.utils.timeframeFilter.timeframeFilterData;

/** The bundles on the class path give the report pages and the real-time monitor their texts. */
public class utilPropertiesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aReportPageHasNoPlaceholderTexts() throws Exception {
		utilProductPaths.reset(tmp.getRoot().getPath(), "cf");
		cfsCfgMaster cfg = new cfsCfgMaster(tmp.getRoot().getPath(), "cfs.cfg");
		cfg.loadBaseline();
		PolicyStore.getInstance().put("DISPLAY_CATEGORIES", new policyDataDisplayCategories());
		PolicyStore.getInstance().put("THRESHOLD", new policyDataThreshold());
		PolicyStore.getInstance().put("MAX_IDS", new policyDataMaxIds());
		ReportSettings rs = new ReportSettings(cfg);
		rs.createProcessor(utilReportTypes.getAcceptableIndex());
		rs.processor.setCategoryIndices(new HashSet<String>());
		rs.status = "OK";
		timeframeFilterData noFilter = new timeframeFilterData();
		noFilter.nameSet("No Filter");
		noFilter.setAllValues();
		rs.setTimeframeFilter(noFilter);
		ReportWriter.jobRequestData = new cfsJobRequestData();
		ReportWriter writer = new ReportWriter();
		ReportWriter.jobMonitor.reset(rs);
		ReportBuilder builder = new ReportBuilder();
		builder.reportData = rs;
		ReportBuilder.cfgMaster = cfg;
		builder.initReportStrings();

		ReportRequest enterprise = new ReportRequest(TextUtil.getEnterpriseGroupId(), 0, true, "Enterprise", "", "", "", true);
		String page = builder.buildReportText(writer, TextUtil.getEnterpriseGroupIdText(), ReportConstants.getAllLabel(), "", enterprise);

		assertFalse(page, page.contains("ERROR"));
		assertTrue(page, page.contains("<A HREF=\"#Summary\">Summary</A>"));
		assertTrue(page, page.contains("older than 30-D"));
	}

	@Test
	public void theWebMonitorRendersEachRecordAsARow() {
		logging.getInstance().addRtmWeb(new loggingRtmFilterData(), "7", 10);
		LogRecord record = new LogRecord(Level.INFO, "proxyClient::logHit");
		record.setParameters(new Object[] { "127.0.0.1", "-", record.getMillis(), 0, "GET", "http://www.example.com/",
				"HTTP/1.1", "200", "512", "text/html", "", Boolean.FALSE, "test" });
		logging.getInstance().addRtmWebLog(record);

		String rows = logging.getInstance().pushRtmWeb("7").toString();

		assertTrue(rows, rows.startsWith("<TABLE CLASS=\"rtm\">\n<TR><TH>Time</TH>"));
		assertTrue(rows, rows.contains("<TR CLASS=\"DataOn\"><TD>"));
		assertTrue(rows, rows.contains("</TD><TD>127.0.0.1</TD><TD>127.0.0.1</TD><TD>GET</TD><TD>http://www.example.com/</TD><TD>200</TD><TD>512</TD></TR>\n</TABLE>\n"));
	}
}

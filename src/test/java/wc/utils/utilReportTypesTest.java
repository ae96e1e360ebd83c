package wc.utils;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.ReportDeliveryOptions;
import unnamed.ReportWriter;
import wc.cf.server.cfsCfgMaster;
import wc.cf.server.cfsJobRequestData;
import wc.cf.server.cfsJobRequestDataTest;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;

/** Each of the 21 report types, as a sample report request, builds its page from the bundled sample log. */
public class utilReportTypesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static ReportWriter writer;

	private static final String GATED = "Either a license or memory limit may have been realized";
	private static final String DENIED_AUDIT = "akim #[^#]* E2 [^#]*/play\\.html mjones #[^#]* E1 [^#]*games\\.example\\.net/ Appendix";
	/**
	 * type index -> a figure (regex) the sample log (20 records of 2000-01-01, no URL lists) gives
	 * that type's page, tags left out. With no valid key the ID-based types refuse every ID (the
	 * licence limit), so their page says so. The denied records (status 403) are akim's two and
	 * mjones's one, each listed in its ID's audit table. The category audit types audit the
	 * selected categories; with no list there is none, so the summary shows only the class totals
	 * (20 visits, 82,688 bytes) and the detail no visits.
	 */
	private static final String[] EXPECTED = {
		GATED, GATED, GATED, GATED, GATED,
		GATED, "jsmith( \\d+){3} 7 ", "jsmith 7 ", GATED, GATED,
		"Total Visits/Hits 0 / 0 ", "akim 2 ", DENIED_AUDIT, "8 A\\.M\\. 6 ", DENIED_AUDIT,
		"Neutral 20 80\\.75 ", "No Web Page Visits Found", GATED, GATED, GATED,
		GATED };

	@Test
	public void everyReportTypeBuildsItsPageFromTheSampleLog() throws Exception {
		cfsCfgMaster cfg = install();
		try {
			for (int type = 0; type < utilReportTypes.reportTypeArray.length; type++) {
				assertPage(cfg, type, EXPECTED[type]);
			}
		} finally {
			logging.getInstance().stopEventLog();
		}
	}

	/** The sample data and policies in a root of their own, configuration loaded, event log on. */
	private cfsCfgMaster install() throws Exception {
		cfsCfgMaster cfg = cfsJobRequestDataTest.install(tmp.getRoot(), "");
		writer = new ReportWriter();
		return cfg;
	}

	/** The sample report of the type, as the queue runs it, shows the figure. */
	private static void assertPage(cfsCfgMaster cfg, int type, String expected) throws Exception {
		File wait = new File(utilProductPaths.getReportsWaitDirectory());
		cfsJobRequestDataTest.deleteTree(wait);
		cfsJobRequestData req = cfsJobRequestDataTest.request(cfg, writer, 4, type, ReportDeliveryOptions.NONE_CODE);
		jobQueue.getInstance().enqueue(req, true);
		String page = cfsJobRequestDataTest.read(wait).replaceAll("<[^>]*>", " ").replaceAll("&nbsp;", " ").replaceAll("\\s+", " ");
		assertTrue(utilReportTypes.getReportTypeInEnglish(type) + ": " + expected, Pattern.compile(expected).matcher(page).find());
	}
}

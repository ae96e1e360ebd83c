package wc.browser.help.systemInformation;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.PolicyForm;
import unnamed.SessionManager;
import wc.cf.server.cfsCfgMaster;
import wc.utils.utilProductPaths;

public class browserLoggingInfoTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** The page is built from the wfw widgets: head, body with menu and title, the stats section inside. */
	@Test
	public void buildsTheLoggingInfoPage() throws Exception {
		new cfsCfgMaster(temp.getRoot().getPath(), "cfs.cfg").loadBaseline();
		utilProductPaths.reset(temp.getRoot().getPath(), "cf");
		String id = SessionManager.getInstance().createSession("admin");
		PolicyForm form = new PolicyForm(null, SessionManager.getInstance().getSession(id));

		String html = new String(new browserLoggingInfo(form).getContentBytes());
		assertTrue(html, html.startsWith("<HTML>\n<HEAD><TITLE>Brightpeak</TITLE><LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/css/style.css\">"));
		assertTrue(html, html.contains("<!-- wc.browser.help.systemInformation.browserLoggingInfo (browserLoggingInfo.build) -->"));
		assertTrue(html, html.contains("<P CLASS=\"title1\">Help - System Information - Logging Info</P>"));
		assertTrue(html, html.contains(">Administration</A>") && html.contains("<P CLASS=\"header1\">127.0.0.1 - admin</P>"));
		assertTrue(html, html.contains("<TR><TH COLSPAN=\"2\">Logging Stats</TH></TR>")
				&& html.contains("<TR><TD VALIGN=\"TOP\">Local Web:</TD><TD VALIGN=\"TOP\"><SPAN CLASS=\"body1\">0</SPAN></TD></TR>"));
		assertTrue(html, html.contains("<TD VALIGN=\"TOP\" WIDTH=\"1%\">&nbsp;</TD><TD VALIGN=\"TOP\" WIDTH=\"99%\"><TABLE>"));
		assertTrue(html, html.endsWith("<P CLASS=\"footer1\">Brightpeak</P>\n</BODY>\n</HTML>\n"));
	}
}

package wc.utils;

import static org.junit.Assert.assertTrue;

import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Test;

import wc.utils.logging.logging;
import wc.utils.logging.loggingRtmFilterData;

/** The bundles on the class path give the real-time monitor its texts. */
public class utilPropertiesTest {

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

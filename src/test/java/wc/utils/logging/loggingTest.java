package wc.utils.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.ConfigStore;
import wc.utils.utilProductPaths;

public class loggingTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static int count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void eventLogWritesRowsAndResumesAfterRestart() throws Exception {
		String root = tmp.getRoot().getPath();
		utilProductPaths.reset(root, "cf");
		new File(utilProductPaths.getDbDirectory()).mkdirs();
		new File(utilProductPaths.getLogDirectory()).mkdirs();
		File eventLog = new File(utilProductPaths.createLogPath("eventlog.html"));

		logging.getInstance().startEventLog(utilProductPaths.getLogDirectory());
		loggingEvent.system("first start");
		loggingEvent.systemError("disk is full");
		logging.getInstance().stopEventLog();

		// the resume position must come from disk, not from the store in memory
		utilProductPaths.reset(tmp.newFolder("other").getPath(), "cf");
		ConfigStore.getInstance();
		utilProductPaths.reset(root, "cf");

		logging.getInstance().startEventLog(utilProductPaths.getLogDirectory());
		loggingEvent.system("second start");
		logging.getInstance().stopEventLog();

		String text = new String(Files.readAllBytes(eventLog.toPath()));
		assertEquals(1, count(text, "<b>Event Log</b>"));
		int first = text.indexOf("first start");
		int error = text.indexOf("disk is full");
		int second = text.indexOf("second start");
		assertTrue(0 < first && first < error && error < second && second < text.indexOf("</html>"));
		assertTrue(text.lastIndexOf("<font color=\"red\">", error) > first);
		assertEquals(1, count(text, "</html>"));
	}

	/** A category name with < and & reads the same in the event log page. */
	@Test
	public void eventLogShowsMessageTextAsText() throws Exception {
		utilProductPaths.reset(tmp.getRoot().getPath(), "cf");
		new File(utilProductPaths.getDbDirectory()).mkdirs();
		new File(utilProductPaths.getLogDirectory()).mkdirs();

		logging.getInstance().startEventLog(utilProductPaths.getLogDirectory());
		loggingEvent.list("renamed category \"Kids <12\" to \"Kids & Teens\"");
		logging.getInstance().stopEventLog();

		String text = new String(Files.readAllBytes(new File(utilProductPaths.createLogPath("eventlog.html")).toPath()));
		assertTrue(text, text.contains("renamed category \"Kids &lt;12\" to \"Kids &amp; Teens\""));
	}
}

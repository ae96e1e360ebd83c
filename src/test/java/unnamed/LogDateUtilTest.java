package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.utils.utilProductPaths;

public class LogDateUtilTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * main in a child JVM: its expected texts are the English medium date-time of the locale data
	 * before CLDR ("Dec 5, 2009 1:14:15 PM"), so it runs with the COMPAT provider.
	 */
	@Test
	public void mainPrintsOnlyTrueLines() throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Djava.locale.providers=COMPAT", "-Duser.language=en", "-Duser.country=US",
				"-cp", System.getProperty("java.class.path"), "unnamed.LogDateUtil")
				.redirectErrorStream(true).start();
		String[] lines = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\\R");
		assertEquals(0, p.waitFor());
		assertTrue(lines.length >= 40);
		for (String line : lines) {
			assertTrue(line, line.endsWith(" ? true"));
		}
	}

	/** Writes the built-in timeframes into this root's timeframes.xml with text replaced by replacement. */
	private void editDefaultTimeframes(String text, String replacement) throws Exception {
		utilProductPaths.reset(temp.getRoot().getPath(), "cf");
		Timeframes.getInstance().reset(); // drops an instance of an earlier root
		Timeframes.getInstance().reset(); // the defaults are now in this root's timeframes.xml
		Path xml = new File(utilProductPaths.createDbPath("preferences"), "timeframes.xml").toPath();
		Files.write(xml, new String(Files.readAllBytes(xml), StandardCharsets.UTF_8)
				.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
	}

	/** The built-in timeframes, written to timeframes.xml and read back, count whole days. */
	@Test
	public void lastMonthIsThePreviousCalendarMonth() throws Exception {
		editDefaultTimeframes("Last Month", "Previous Month");
		long[] period = LogDateUtil.getReportPeriod("Previous Month");
		Calendar c = Calendar.getInstance();
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		assertEquals(c.getTimeInMillis() - 1000, period[1]);
		c.add(Calendar.MONTH, -1);
		assertEquals(c.getTimeInMillis(), period[0]);
	}

	/** A week that stops on a numbered weekday (2, Monday) ends the second before that day. */
	@Test
	public void weekStopsOnTheNumberedWeekday() throws Exception {
		editDefaultTimeframes("\"getFirstDayOfWeek\"", "\"" + Calendar.MONDAY + "\"");
		long[] period = LogDateUtil.getReportPeriod("Last Week");
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(period[1] + 1000);
		assertEquals(Calendar.MONDAY, c.get(Calendar.DAY_OF_WEEK));
		assertEquals(0, c.get(Calendar.HOUR_OF_DAY));
		assertTrue(LogDateUtil.nowMillis() - c.getTimeInMillis() < 7 * LogDateUtil.millisPerDay);
	}
}

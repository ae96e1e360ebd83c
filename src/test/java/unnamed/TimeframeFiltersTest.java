package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.jetty.jal.jalReportsTimeframeFilter;
import wc.utils.timeframeFilter.timeframeFilterData;
import wc.utils.timeframes.timeframesData;
import wc.utils.utilProductPaths;

public class TimeframeFiltersTest {

	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	/**
	 * On first use both files are written with their defaults; a saved filter is in the file
	 * a new reader reads, matches only its hours, and is deleted again; "No Filter" is not.
	 */
	@Test
	public void readWriteFindMatchAndDelete() throws Exception {
		utilProductPaths.reset(temp.getRoot().getPath(), "cf");
		TimeframeFilters filters = TimeframeFilters.getInstance();
		String path = utilProductPaths.createDbPath("preferences/timeframeFilters.xml");
		assertEquals(26, new TimeframeFilterReader(path).count());

		timeframeFilterData office = filters.findByName("Monday-Friday only, 8-5, No Lunch");
		assertTrue(filters.matchesTime(office, at(2000, 3, 9)));	// Monday 2000-01-03 09:00
		assertFalse(filters.matchesTime(office, at(2000, 3, 12)));	// lunch
		assertFalse(filters.matchesTime(office, at(2000, 1, 9)));	// Saturday
		assertTrue(filters.matchesTime(filters.findByName("No Filter"), at(2000, 1, 3)));

		timeframeFilterData nights = new timeframeFilterData();
		nights.nameSet("Sunday nights");
		nights.setField("Sun=" + (1 << 23));	// hour 22
		assertTrue(filters.save(nights));
		timeframeFilterData read = null;
		for (timeframeFilterData f : new TimeframeFilterReader(path).allFilters()) {
			if (f.nameGet().equals("Sunday nights")) read = f;
		}
		assertTrue(read.isUsed(at(2000, 2, 22)));
		assertFalse(read.isUsed(at(2000, 2, 21)));
		assertFalse(read.isUsed(at(2000, 3, 22)));

		assertTrue(filters.delete(filters.findByName("Sunday nights")));
		assertEquals(26, new TimeframeFilterReader(path).count());
		// the web interface deletes by name: "No Filter", which the scheduler needs, stays
		HashMap<String, String> noFilter = new HashMap<String, String>();
		noFilter.put("name", "No Filter");
		assertTrue(new jalReportsTimeframeFilter().delete(noFilter).contains("\"returnValue\":false"));
		assertEquals(26, new TimeframeFilterReader(path).count());

		timeframesData lastWeek = Timeframes.getInstance().getTimeframe("Last Week");
		assertTrue(lastWeek.isWeekly());
		assertTrue(Timeframes.getInstance().getTimeframe("Yesterday").isSingleDay());
		assertTrue(new File(utilProductPaths.createDbPath("preferences/timeframes.xml")).isFile());
	}

	/** The local time of that day of January and hour. */
	private static long at(int year, int day, int hour) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, Calendar.JANUARY, day, hour, 30);
		return c.getTimeInMillis();
	}
}

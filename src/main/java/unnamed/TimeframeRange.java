package unnamed;

import java.util.Calendar;

import wc.cf.server.cfsCfgMaster;

/**
 * The years the logs of the log sources span: the years a custom timeframe can be picked from.
 */
public class TimeframeRange {

	private Integer firstStartYear = null;
	private Integer lastStopYear = null;

	public TimeframeRange() {
		long first = Long.MAX_VALUE;
		long last = Long.MIN_VALUE;
		for (DataRecord log : cfsCfgMaster.xmgr.getLogsForTimeframe("", 0L, Long.MAX_VALUE)) {
			first = Math.min(first, log.getStartTime());
			last = Math.max(last, log.getStopTime());
		}
		if (first <= last) {
			firstStartYear = Integer.valueOf(year(first));
			lastStopYear = Integer.valueOf(year(last));
		}
	}

	private static int year(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return calendar.get(Calendar.YEAR);
	}

	/** The year of the oldest log data; null when there is none. */
	public Integer getFirstStartYear() {
		return firstStartYear;
	}

	/** The year of the newest log data; null when there is none. */
	public Integer getLastStopYear() {
		return lastStopYear;
	}
}

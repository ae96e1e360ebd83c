package unnamed;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import wc.utils.logging.logging;
import wc.utils.timeframes.timeframesData;

/**
 * A variety of methods for formatting date millis into strings in various formats and
 * methods for parsing various formats into date millis.
 */
public class LogDateUtil {

	// A string used to identify log entries from this class.
	private static String logSource = "utilDateTime";
	// The base year text used in date calculations.
	private static String baseYearText = "2010";
	// The base year used in date calculations.
	private static int baseYear = 2010;

	// Output hour text
	public String hourText = null;
	// Output ampm marker text
	public String ampmText = null;
	/**
	 * Written by randomHourWithAmPm. These are static, so all callers share the last values
	 * written.
	 */
	public static String randomHourText = null;
	public static String randomAmPmText = null;

	// The abbreviation for the AM marker.
	public static String amMarker = "A.M.";
	// The abbreviation for the PM marker.
	public static String pmMarker = "P.M.";

	/**
	 * Index 0 must stay AM and index 1 PM, because randomHourWithAmPm picks by index. The array
	 * holds the marker texts present at class load, so reassigning amMarker or pmMarker later does
	 * not change it.
	 */
	public static String[] amPmMarkers = new String[] { amMarker, pmMarker };
	// The short month names.
	public static String[] monthNames = new String[] { "Jan", "Feb", "Mar",
			"Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	// The weekday names.
	public static String[] weekdayNames = new String[] { "Sunday", "Monday",
			"Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
	/**
	 * The Sunday-first order matches Calendar.DAY_OF_WEEK minus one. getWeekdayIndex compares
	 * these against the English short weekday names, and getWeekdayNameNow uses the same index
	 * into weekdayNames.
	 */
	public static String[] shortWeekdayNames = new String[] { "Sun", "Mon",
			"Tue", "Wed", "Thu", "Fri", "Sat" };

	/**
	 * Arrays.asList gives a fixed-size list: set works, but add and remove throw
	 * UnsupportedOperationException.
	 */
	public static List<String> shortWeekdayList = Arrays.asList(new String[] { "Sun", "Mon",
			"Tue", "Wed", "Thu", "Fri", "Sat" });

	// The 12 hour index names.
	public static String[] hourNames = new String[] { "12", "1", "2", "3", "4",
			"5", "6", "7", "8", "9", "10", "11" };

	// The number of millis in one second.
	public static long millisPerSecond = 1000;
	// The number of millis in one minute.
	public static long millisPerMinute = millisPerSecond * 60;
	// The number of millis in one hour.
	public static long millisPerHour = millisPerMinute * 60;
	// The number of millis in one day.
	public static long millisPerDay = millisPerHour * 24;
	// The number of millis in one week.
	public static long millisPerWeek = millisPerDay * 7;

	public static int defaultCount = 0;

	// Minute offset in millis, set by setMinuteOffset
	public static long minuteOffsetMillis = 0L;

	// Cached default timezone
	private static TimeZone defaultTimeZone = null;

	// The format used to generate yyyyMMdd.
	private static final LocalizedDateFormat dateCompactFormat = new LocalizedDateFormat(
			"yyyyMMdd", Locale.ENGLISH);
	// The format used to generate yyyyMM.
	private static final LocalizedDateFormat monthCompactFormat = new LocalizedDateFormat(
			"yyyyMM", Locale.ENGLISH);
	// The format used to generate yyyyMMM.
	private static final LocalizedDateFormat yearMonthNameFormat = new LocalizedDateFormat(
			"yyyyMMM", Locale.ENGLISH);
	// The format used to generate yyyy.
	private static final LocalizedDateFormat yearFormat = new LocalizedDateFormat("yyyy",
			Locale.ENGLISH);
	// The format used to generate yyyy-mm-dd.
	private static final LocalizedDateFormat isoDateFormat = new LocalizedDateFormat(
			"yyyy-MM-dd", Locale.ENGLISH);
	// The format used to generate yyyy-mm-dd HH:mm:ss.
	private static final LocalizedDateFormat isoDateTimeFormat = new LocalizedDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	// The format used to generate yyyymmddhhmm.
	private static final LocalizedDateFormat minuteCompactFormat = new LocalizedDateFormat(
			"yyyyMMddHHmm", Locale.ENGLISH);
	// The format used to generate yyyymmddhh.
	private static final LocalizedDateFormat hourCompactFormat = new LocalizedDateFormat(
			"yyyyMMddHH", Locale.ENGLISH);
	// The format used to generate yyyymmddhhmmss.
	private static final LocalizedDateFormat secondCompactFormat = new LocalizedDateFormat(
			"yyyyMMddHHmmss", Locale.ENGLISH);
	// The format used to generate hhmmss.
	private static final LocalizedDateFormat timeCompactFormat = new LocalizedDateFormat(
			"HHmmss", Locale.ENGLISH);
	// The format used to generate Month dd, yyyy.
	private static final LocalizedDateFormat longDateFormat = new LocalizedDateFormat(
			"MMM dd, yyyy", Locale.ENGLISH);
	// The format used to generate Month dd, yyyy.
	private static final LocalizedDateFormat shortMonthDateFormat = new LocalizedDateFormat(
			"MMM dd, yyyy", Locale.ENGLISH);
	// The format used to generate Month dd, yyyy.
	private static final LocalizedDateFormat monthDateYearFormat = new LocalizedDateFormat(
			"MMM dd, yyyy", Locale.ENGLISH);
	// The format used to generate [31/Dec/2006:23:59:59 from apache log tags.
	private static final LocalizedDateFormat apacheDateFormat = new LocalizedDateFormat(
			"'['dd/MMM/yyyy:HH:mm:ss", Locale.ENGLISH);

	// The format used to generate [31/12/2006:23:59:59 from apache log tags.
	private static final LocalizedDateFormat apacheNumericDateFormat = new LocalizedDateFormat(
			"'['dd/MM/yyyy:HH:mm:ss", Locale.ENGLISH);

	// The format used to generate dd:MMM:yyyy:HH:mm:ss.
	private static final LocalizedDateFormat colonDateFormat = new LocalizedDateFormat(
			"dd:MMM:yyyy:HH:mm:ss", Locale.ENGLISH);

	// The format used to generate yyyy/dd/MM HH:mm:ss.
	private static final LocalizedDateFormat slashDateTimeFormat = new LocalizedDateFormat(
			"yyyy/dd/MM HH:mm:ss", Locale.ENGLISH);
	// The format used to generate yyyy.
	private static final LocalizedDateFormat yearOnlyFormat = new LocalizedDateFormat(
			"yyyy", Locale.ENGLISH);
	// The format used to generate MM.
	private static final LocalizedDateFormat monthOnlyFormat = new LocalizedDateFormat(
			"MM", Locale.ENGLISH);
	// The format used to generate dd.
	private static final LocalizedDateFormat dayOnlyFormat = new LocalizedDateFormat(
			"dd", Locale.ENGLISH);
	// The format used to generate HH.
	private static final LocalizedDateFormat hourOnlyFormat = new LocalizedDateFormat(
			"HH", Locale.ENGLISH);
	// The format used to generate mm.
	private static final LocalizedDateFormat minuteOnlyFormat = new LocalizedDateFormat(
			"mm", Locale.ENGLISH);
	// The format used to generate ss.
	private static final LocalizedDateFormat secondOnlyFormat = new LocalizedDateFormat(
			"ss", Locale.ENGLISH);
	// The format used to generate MM/dd/yyyy.
	private static final LocalizedDateFormat usDateFormat = new LocalizedDateFormat(
			"MM/dd/yyyy", Locale.ENGLISH);
	// The format used to generate 'MM/dd/yyyy HH:mm:ss'.
	private static final LocalizedDateFormat quotedUsDateTimeFormat = new LocalizedDateFormat(
			"''MM/dd/yyyy HH:mm:ss''", Locale.ENGLISH);
	// The format used to generate E, dd-MMM-yyyy 03:59:59 GMT.
	private static final LocalizedDateFormat httpDateFormat = new LocalizedDateFormat(
			"E, dd-MMM-yyyy '03:59:59 GMT'", Locale.ENGLISH);

	// The format used to generate E MMM dd,yyyy hh:mm:ss dates.
	private static final LocalizedDateFormat weekdayDateTimeFormat = new LocalizedDateFormat(
			"E MMM dd,yyyy hh:mm:ss", Locale.ENGLISH);

	// The format used to generate the 12 hour hour number.
	private static final LocalizedDateFormat hour12Format = new LocalizedDateFormat("h",
			Locale.ENGLISH);
	// The format used to generate the AM or PM marker.
	private static final LocalizedDateFormat amPmFormat = new LocalizedDateFormat("a",
			Locale.ENGLISH);
	// The format used to generate the ordinal week number in a year.
	private static final LocalizedDateFormat weekOfYearFormat = new LocalizedDateFormat(
			"w", Locale.ENGLISH);
	// The format used to parse dd:MMM:yyyy:hh:mm:ss with an AM or PM marker.
	private static final LocalizedDateFormat colonDateTimeAmPmFormat = new LocalizedDateFormat(
			"dd:MMM:yyyy:hh:mm:ss:a", Locale.ENGLISH);
	// The format used to generate MM/dd hh:mm.
	private static final LocalizedDateFormat monthDayTimeFormat = new LocalizedDateFormat(
			"MM/dd hh:mm", Locale.ENGLISH);
	// The format used to generate the short weekday name.
	private static final LocalizedDateFormat weekdayFormat = new LocalizedDateFormat("E",
			Locale.ENGLISH);

	// The format used to parse and generate yyyy-MM-dd HH:mm:ss.
	private static final LocalizedDateFormat dateTimeParseFormat = new LocalizedDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

	/**
	 * Formats the date millis as E MMM dd,yyyy hh:mm:ss plus the AM/PM marker.
	 * 
	 * @param nowMillis
	 *            Date time milliseconds
	 * @return A date time string with the weekday name.
	 */
	public static String formatDateTimeWithWeekday(long nowMillis) {
		// The hh pattern runs from 1 to 12, so the appended marker is what separates morning from
		// afternoon. The self test expects "Sat Dec 05,2009 01:14:15 P.M.".
		return weekdayDateTimeFormat.format(nowMillis) + " "
				+ getAmPmMarker(nowMillis);
	}

	/**
	 * Formats the specified date, time, and locale to a date/time String.
	 * 
	 * @param dateStyle
	 *            DateFormat style for date portion
	 * @param timeStyle
	 *            DateFormat style for time portion
	 * @param nowMillis
	 *            Long date and time value
	 * @param locale
	 *            Code for locale
	 * @return Formatted date time string for date, time, and locale
	 */
	public static String formatDateTimeStyled(int dateStyle, int timeStyle,
			long nowMillis, Locale locale) {
		// A new DateFormat is built for each call, so no formatter instance is shared between
		// calls.
		DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(dateStyle,
				timeStyle, locale);
		return dateTimeFormat.format(new Date(nowMillis));
	}

	/**
	 * Formats the specified date to a date string in the specified dateStyle
	 * for the default locale.
	 * 
	 * @param dateStyle
	 *            DateFormat style for date
	 * @param nowMillis
	 *            Long date and time value
	 * @return Formatted date string for the default locale
	 */
	public static String formatDateStyled(int dateStyle, long nowMillis) {
		DateFormat dateTimeFormat = DateFormat.getDateInstance(dateStyle);
		return dateTimeFormat.format(new Date(nowMillis));
	}

	/**
	 * Formats the current date and time to a date/time String in the medium
	 * format style of the default locale.
	 * 
	 * @return Formatted date time string for now
	 */
	public static String formatNowDateTimeStyled() {
		// Uses the default locale as it is at each call.
		DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(
				DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
		return dateTimeFormat.format(new Date(nowMillis()));
	}

	/**
	 * Creates a date millis whose value is the end of the day specified.
	 * 
	 * @param dateText
	 *            A date in the format MM/dd/yyyy.
	 * @return A time in milliseconds.
	 */
	public static long parseEndOfDay(String dateText) {
		// The text is split on "/" as month, day, year. A missing or non-numeric year falls back
		// to baseYear, and a missing month or day falls back to 1. clear() leaves millis at 0, so
		// "12/31/2009" gives Dec 31, 2009 23:59:59.000 local time. The calendar is lenient, so
		// out-of-range parts roll over.
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(NumberUtil.parseInt(baseYear, StringUtil.getToken(dateText, "/", 3)),
				// The month number is from 0 - 11
				NumberUtil.parseInt(1, StringUtil.getToken(dateText, "/", 1)) - 1,
				// The day starts at 1
				NumberUtil.parseInt(1, StringUtil.getToken(dateText, "/", 2)), 23, 59, 59);
		return calendar.getTimeInMillis();
	}

	/**
	 * Returns the time in millis for the specified date time rounded down to
	 * the start of the day.
	 * 
	 * @param dateTimeMillis
	 *            A time in millis.
	 * @return A time in millis with HH:mm:ss set to zero.
	 */
	public static long truncateToHour(long dateTimeMillis) {
		// Only hours, minutes and seconds are zeroed; MILLISECOND keeps the input's value. The
		// self test expects midnight of the same day.
		Calendar calendar = Calendar.getInstance();
		calendar.setLenient(false);
		calendar.setTimeInMillis(dateTimeMillis);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Returns the time in millis for the specified date time rounded down to
	 * the first day of the month.
	 * 
	 * @param dateTimeMillis
	 *            A time in millis.
	 * @return A time in millis with dd:HH:mm:ss set to zero.
	 */
	public static long truncateToMonth(long dateTimeMillis) {
		// The input's millisecond part is kept, as in the other truncate methods.
		Calendar calendar = Calendar.getInstance();
		calendar.setLenient(false);
		calendar.setTimeInMillis(dateTimeMillis);
		calendar.set(Calendar.DATE, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Returns the time in millis for the specified date time rounded down to
	 * the hour.
	 * 
	 * @param dateTimeMillis
	 *            A time in millis.
	 * @return A time in millis with mm:ss set to zero.
	 */
	public static long truncateToMinute(long dateTimeMillis) {
		// Minutes and seconds are zeroed, leaving the start of the hour; the self test expects
		// 1:00:00 PM from 1:14:15 PM.
		Calendar calendar = Calendar.getInstance();
		calendar.setLenient(false);
		calendar.setTimeInMillis(dateTimeMillis);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Parses the specified string as a date time string in the format:dd:MMM:
	 * yyyy:hh:mm:ss:A If a javascript fixed date string is passed, it's strips
	 * out all the dots.
	 * 
	 * @param originalText
	 *            A date time string.
	 * @return A date time millis for the parsed string.
	 */
	public static long parseColonDateTime(String originalText) {
		// Stripping every dot lets "P.M." and "A.M." parse as PM and AM; the self test passes both
		// forms. Any failure, including a null argument, returns 0. That value cannot be told
		// apart from a real epoch time.
		long millis = 0;
		try {
			String dateTimeText = originalText.replace(".", "");
			Date date = colonDateTimeAmPmFormat.parse(dateTimeText);
			millis = date.getTime();
		}
		// do not throw an exception here, simply return zero
		catch (Exception e) {
			millis = 0;
		}
		return millis;
	}

	/**
	 * Returns the date time for the specified week of the year, using the
	 * default locale's week rules.
	 * 
	 * @param yearNumber
	 *            A four digit year (ie: 2006)
	 * @param weekOfYear
	 *            The week number within that year, beginning at 1.
	 * @return A date time for the specified week.
	 */
	public static long weekStartMillis(int yearNumber, int weekOfYear) {
		// Setup a calendar using the default locale for that machine.
		Calendar calendar = Calendar.getInstance();
		// clear() leaves DAY_OF_WEEK unset, so the calendar resolves the week to its first day
		// under the default locale's week rules. Week numbering can therefore differ between
		// machines.
		calendar.clear();
		// Set the year for this calendar.
		calendar.set(Calendar.YEAR, yearNumber);
		// Set the week number for this calendar.
		calendar.set(Calendar.WEEK_OF_YEAR, weekOfYear);
		// Set the values so that they represent the start of the week.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		// This is the start of the week in Java.
		return calendar.getTime().getTime();
	}

	/**
	 * Parses the specified string as a date in the format: [31/Dec/2006:23:59:59
	 * or [31/12/2006:23:59:59
	 * 
	 * @param dateText
	 *            A date time string.
	 * @return A date time millis for the parsed string.
	 */
	public static long parseApacheDate(String dateText) {
		// The numeric month pattern is tried only when the month-name pattern gives 0. A text that
		// parses to exactly the epoch is also retried. The leading '[' is part of both patterns
		// and must be present.
		long millis = 0;
		try {
			Date date = apacheDateFormat.parse(dateText);
			millis = date.getTime();
		} catch (Exception e) {
			millis = 0;
		}
		if (millis == 0) {
			try {
				Date date = apacheNumericDateFormat.parse(dateText);
				millis = date.getTime();
			} catch (Exception e) {
				millis = 0;
			}
		}
		return millis;
	}

	/**
	 * Converts a 24 hour value into the 12 hour hourText and the ampmText
	 * fields.
	 */
	public boolean applyHour(int twentyfourhour) {
		// The return value is always true. For 0 this gives "12" A.M., for 12 "12" P.M., and for
		// 13 "1" P.M. A negative hour keeps its value and gets the PM marker. The results go into
		// this instance's fields.
		boolean processed = true;
		String ampm = null;
		int twelvehour = twentyfourhour;
		// midnight is 12
		if (twentyfourhour == 0) {
			twelvehour = 12;
		}
		// between 1pm and 11pm
		if (twentyfourhour >= 13 & twentyfourhour <= 23) {
			twelvehour = twentyfourhour - 12;
		}
		// midnight is AM and 11pm is PM
		if (twentyfourhour >= 0 & twentyfourhour <= 11) {
			ampm = LogDateUtil.amMarker;
		} else {
			ampm = LogDateUtil.pmMarker;
		}
		this.hourText = NumberUtil.toStringOr("1", twelvehour);
		this.ampmText = ampm;
		return processed;
	}

	/**
	 * Converts a 12 hour time plus marker into the hour of the day. The primary
	 * use of this method is to translate the html form values.
	 * 
	 * @param hourText
	 *            A time in 12 hour format
	 * @param ampmText
	 *            An ampm marker
	 * @return The hour of the day (0 to 23) as a string.
	 */
	public static String formatHourAmPm(String hourText, String ampmText) {
		// Calendar.HOUR takes 0 to 11 and this calendar is strict, so 12 is mapped to 0 first. Any
		// marker other than exactly amMarker counts as PM. For example, "1" with "P.M." gives
		// "13", "12" with "A.M." gives "0", and a non-numeric hour becomes 0.
		String outputHour = null;
		Calendar calendar = Calendar.getInstance();
		// get the string value of the hour and convert to int.
		// then fix issues with converting 12am to 0am
		int twelfthHour = NumberUtil.parseInt(0, hourText);
		if (twelfthHour == 12) {
			twelfthHour = 0;
		}
		calendar.setLenient(false);
		calendar.setTimeInMillis(nowMillis());
		calendar.set(Calendar.HOUR, twelfthHour);
		if (ampmText.equals(LogDateUtil.amMarker)) {
			calendar.set(Calendar.AM_PM, Calendar.AM);
		} else {
			calendar.set(Calendar.AM_PM, Calendar.PM);
		}
		// Only the hour is read back. Today's date serves as a carrier.
		outputHour = "" + getHourOfDay(calendar.getTimeInMillis());
		return outputHour;
	}

	/**
	 * Converts the specified date millis into a 12 hour hour marker plus an AM
	 * or PM marker. Values below 24 are taken as an hour of the current day.
	 * 
	 * @param dateTimeMillis
	 *            A time in millis.
	 * @return An hour plus marker String. (ie: 12 AM or 8 PM)
	 */
	public static String formatHourOfDay(long dateTimeMillis) {
		// Values below 24, including negative ones, are taken as an hour of today, so real millis
		// in that range are never formatted as such. 13 gives "1 P.M.". Values outside 0 to 23
		// fail the strict calendar check and throw IllegalArgumentException.
		if (dateTimeMillis < 24) {
			Calendar calendar = Calendar.getInstance();
			calendar.setLenient(false);
			calendar.setTimeInMillis(nowMillis());
			calendar.set(Calendar.HOUR_OF_DAY, (int) dateTimeMillis);
			dateTimeMillis = calendar.getTimeInMillis();
		}
		// Return the computed time string.
		return hour12Format.format(dateTimeMillis) + " "
				+ getAmPmMarker(dateTimeMillis);
	}

	/**
	 * Returns the AM or PM marker for the specified date time milliseconds.
	 * 
	 * @param dateTimeMillis
	 *            A time in millis.
	 * @return AM (String) if the date is before noon, PM (String) if the date
	 *         is after noon.
	 */
	public static String getAmPmMarker(long dateTimeMillis) {
		// The "a" pattern with Locale.ENGLISH gives "AM" or "PM". The result is replaced by the
		// class markers as they are at call time.
		String amPmMarker = null;
		// Determine the correct AM or PM marker.
		if (amPmFormat.format(dateTimeMillis).equals("PM")) {
			amPmMarker = LogDateUtil.pmMarker;
		} else {
			amPmMarker = LogDateUtil.amMarker;
		}
		return amPmMarker;
	}

	/**
	 * Returns the difference between the two millis in a readable format
	 * (HH:mm:ss)
	 * 
	 * @param startMillis
	 *            A time in millis.
	 * @param endMillis
	 *            A time in millis.
	 * @return A readable duration string.
	 */
	public static String formatDuration(long startMillis, long endMillis) {
		String durationText = "";
		// Hours are not wrapped at 24, so 90000000 ms reports 25 hours. Leftover millis are
		// dropped. For example, 3725000 ms splits into 1 hour, 2 minutes and 5 seconds.
		long diffMillis = endMillis - startMillis;
		int hours = (int) (diffMillis / millisPerHour);
		long remainder = diffMillis - (hours * millisPerHour);
		int minutes = (int) (remainder / millisPerMinute);
		remainder = remainder - (minutes * millisPerMinute);
		int seconds = (int) (remainder / millisPerSecond);
		// set the output value for the duration
		durationText = StringUtil.padString(NumberUtil.toStringOr("1", hours),
				"0", 2, "__RIGHT")
				+ ":"
				+ StringUtil.padString(NumberUtil.toStringOr("1", minutes),
						"0", 2, "__RIGHT")
				+ ":"
				+ StringUtil.padString(NumberUtil.toStringOr("1", seconds),
						"0", 2, "__RIGHT");
		return durationText;
	}

	/**
	 * Returns the duration millis in a compact readable format
	 * (days:hours:minutes:seconds, leading zero parts left out)
	 * 
	 * @param diffMillis
	 *            A duration in millis.
	 * @return A readable duration string.
	 */
	public static String formatDurationCompact(long diffMillis) {
		// A part is printed only once a larger part was non-zero; smaller parts are then padded to
		// two digits. For example, 90061000 gives "1:01:01:01", 3600000 gives "1:00:00", 65000
		// gives "1:05", 5000 gives ":05" and 0 gives ":00". Any negative duration has no positive
		// part, so it gives ":00".
		StringBuffer outputResults = new StringBuffer();
		int days = (int) (diffMillis / millisPerDay);
		diffMillis = diffMillis - (days * millisPerDay);
		int hours = (int) (diffMillis / millisPerHour);
		diffMillis = diffMillis - (hours * millisPerHour);
		int minutes = (int) (diffMillis / millisPerMinute);
		diffMillis = diffMillis - (minutes * millisPerMinute);
		int seconds = (int) (diffMillis / millisPerSecond);
		int tmpCounter = 0;
		if (days > 0) {
			outputResults.append(NumberUtil.toStringOr("ERROR", days));
			outputResults.append(":");
			tmpCounter++;
		}
		if (hours > 0) {
			if (tmpCounter > 0) {
				outputResults.append(StringUtil.padString(
						NumberUtil.toStringOr("ERROR", hours), "0", 2, "__RIGHT"));
			} else {
				outputResults.append(NumberUtil.toStringOr("ERROR", hours));
			}
			outputResults.append(":");
			tmpCounter++;
		} else {
			if (tmpCounter > 0) {
				outputResults.append("00:");
			}
		}
		if (minutes > 0) {
			if (tmpCounter > 0) {
				outputResults.append(StringUtil.padString(NumberUtil.toStringOr("ERROR", minutes), "0", 2, "__RIGHT"));
			} else {
				outputResults.append(NumberUtil.toStringOr("ERROR", minutes));
			}
			outputResults.append(":");
			tmpCounter++;
		} else {
			if (tmpCounter > 0) {
				outputResults.append("00:");
			}
		}
		if (seconds > 0) {
			if (tmpCounter > 0) {
				outputResults.append(StringUtil.padString(NumberUtil.toStringOr("ERROR", seconds), "0", 2, "__RIGHT"));
			} else {
				outputResults.append(":");
				outputResults.append(StringUtil.padString(NumberUtil.toStringOr("ERROR", seconds), "0", 2, "__RIGHT"));
			}
			tmpCounter++;
		} else {
			if (tmpCounter > 0) {
				if (!(outputResults.toString().endsWith(":"))) {
					outputResults.append(":");
				}
				outputResults.append("00");
			}
		}
		// Generate an output string which is not empty
		if (outputResults.toString().equals("")) {
			outputResults.append(":00");
		}
		return outputResults.toString();
	}

	/**
	 * Returns the day of the week for the specified millis, starting at 0 for
	 * Sunday.
	 */
	public static int getDayOfWeekIndex(long timeInMillis) {
		// Calendar counts Sunday as 1, so subtracting one gives Sunday 0 through Saturday 6 in the
		// default zone.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMillis);
		return calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * Converts hours and minutes into millis and divides them by the minute
	 * offset.
	 * 
	 * @param hours
	 *            number of hours
	 * @param minutes
	 *            number of minutes
	 * @return the combined millis divided by the minute offset
	 */
	public static int convertHoursMinutes(long hours, long minutes) {
		int minutesFound = 0;
		// This divides by minuteOffsetMillis, which stays 0 until setMinuteOffset is called; a
		// long division by zero throws ArithmeticException. After setMinuteOffset(15) the divisor
		// is 900000, so 2 hours 30 minutes gives 9000000 / 900000 = 10. Any remainder is dropped.
		minutesFound = (int) ((((hours * 3600) * 1000) + ((minutes * 60) * 1000)) / minuteOffsetMillis);
		return minutesFound;
	}

	// Converts minutes to millis
	public static long minutesToMillis(long minute) {
		return ((minute * 60) * 1000);
	}

	/**
	 * Sets the minute offset from the specified number of minutes.
	 */
	public static void setMinuteOffset(long millis) {
		// The argument is taken as minutes, so 15 stores 900000 millis.
		minuteOffsetMillis = minutesToMillis(millis);
	}

	/**
	 * Parses a yyyy-MM-dd string into an sql date, or the epoch on failure.
	 */
	public static java.sql.Date parseSqlDate(String storedDate) {
		// Any failure, including a null argument, gives the epoch date rather than null. The self
		// test expects "2009-12-05 13:14:15" to give midnight of Dec 5.
		java.sql.Date convertDate = null;
		try {
			// convert string to date
			convertDate = new java.sql.Date(isoDateFormat.parse(storedDate).getTime());
		} catch (Exception e) {
			// bury errors
			convertDate = new java.sql.Date(0);
		}
		return convertDate;
	}

	/**
	 * Parses a yyyy-MM-dd HH:mm:ss string into an sql date, or the epoch on
	 * failure.
	 */
	public static java.sql.Date parseSqlDateTime(String storedDate) {
		// A failed parse gives the epoch date, just as parseSqlDate does.
		java.sql.Date convertDate = null;
		try {
			// convert string to date
			convertDate = new java.sql.Date(isoDateTimeFormat.parse(storedDate).getTime());
		} catch (Exception e) {
			// bury errors
			convertDate = new java.sql.Date(0);
		}
		return convertDate;
	}

	/**
	 * Returns the day of the specified millis with the time set to the quarter
	 * hour slot offsetMinutes + 1 (four slots per hour).
	 */
	public static long roundToQuarter(long dateMillis, int offsetMinutes) {
		// The time of day comes only from offsetMinutes; the input's time is discarded. Slot 5
		// gives 6 / 4 = 1 h and (6 - 4) * 15 = 30 min, so 01:30. Slot 94 gives 23:45. Slot 95
		// gives hour 24, which the lenient calendar rolls to 00:00 of the next day. An input of 0
		// returns 0.
		long rounded = 0;
		if (dateMillis != 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.setTime(new Date(dateMillis));
			// get the date in parts.
			int mm = calendar.get(Calendar.MONTH);
			int dd = calendar.get(Calendar.DATE);
			int yyyy = calendar.get(Calendar.YEAR);
			//Hours quotient
			int hh = (offsetMinutes + 1) / 4;
			//Remainder
			int mn = (offsetMinutes + 1 - (hh * 4)) * 15;
			//Reset
			calendar.clear();
			calendar.set(yyyy, mm, dd, hh, mn, 0);
			rounded = calendar.getTimeInMillis();
		}
		return rounded;
	}

	/**
	 * Rounds the specified millis down to the quarter hour.
	 */
	public static long floorToQuarterHour(long dateMillis) {
		// Rebuilding from fields after clear() zeroes seconds and millis; 10:37:42.500 becomes
		// 10:30:00.000. An input of 0 returns 0.
		long rounded = 0;
		if (dateMillis != 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.setTime(new Date(dateMillis));
			// get the date in parts.
			int mm = calendar.get(Calendar.MONTH);
			int dd = calendar.get(Calendar.DATE);
			int yyyy = calendar.get(Calendar.YEAR);
			int hh = calendar.get(Calendar.HOUR_OF_DAY);
			// Set the reference for minutes.
			int mn = calendar.get(Calendar.MINUTE);
			// Round the minute to the lowest required value.
			if (mn >= 0 & mn <= 14) {
				mn = 0;
			} else if (mn >= 15 & mn <= 29) {
				mn = 15;
			} else if (mn >= 30 & mn <= 44) {
				mn = 30;
			} else if (mn >= 45 & mn <= 59) {
				mn = 45;
			} else {
				mn = 0;
			}
			//Reset
			calendar.clear();
			calendar.set(yyyy, mm, dd, hh, mn, 0);
			rounded = calendar.getTime().getTime();
		}
		return rounded;
	}

	/**
	 * Returns one second before the next quarter hour after the specified
	 * millis.
	 */
	public static long ceilToQuarterHour(long dateMillis) {
		long rounded = 0;
		if (dateMillis != 0) {
			// Adding 15 minutes before flooring and then taking one second off gives, for example,
			// 10:37 → 10:52 → 10:45 → 10:44:59. An exact 10:45:00 gives 10:59:59.
			dateMillis = dateMillis + (15 * 60000);
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.setTime(new Date(dateMillis));
			// get the date in parts.
			int mm = calendar.get(Calendar.MONTH);
			int dd = calendar.get(Calendar.DATE);
			int yyyy = calendar.get(Calendar.YEAR);
			int hh = calendar.get(Calendar.HOUR_OF_DAY);
			// Set the reference for minutes.
			int mn = calendar.get(Calendar.MINUTE);
			// Round the minute to the lowest required value.
			if (mn >= 0 & mn <= 14) {
				mn = 0;
			} else if (mn >= 15 & mn <= 29) {
				mn = 15;
			} else if (mn >= 30 & mn <= 44) {
				mn = 30;
			} else if (mn >= 45 & mn <= 59) {
				mn = 45;
			} else {
				mn = 0;
			}
			//Reset
			calendar.clear();
			calendar.set(yyyy, mm, dd, hh, mn, 0);
			rounded = calendar.getTime().getTime() - (1 * 1000);
		}
		return rounded;
	}

	/**
	 * Converts from a two digit year to a four digit year based upon the
	 * current year.
	 * 
	 * @param yearNumber
	 *            A two or four digit year string (ie: 06 or 2006)
	 * @return An String containing the proper year to be expected for the year
	 *         passed.
	 */
	public static String expandTwoDigitYear(String yearNumber) {

		// The year to return for the input yearText.
		StringBuffer returnYear = new StringBuffer();
		// Only a text of exactly two characters is expanded; any other length is returned
		// unchanged. "00" to "90" map to 2000 to 2090, and "91" to "99" map to 1991 to 1999. A
		// null argument throws NullPointerException.
		if (yearNumber.length() == 2) {
			// get the current year in text form
			String baseYearText = NumberUtil.toStringOr(LogDateUtil.baseYearText, LogDateUtil.getYear(
					nowMillis()));
			// get the current year number
			int baseYear = NumberUtil.parseInt(LogDateUtil.baseYear, baseYearText);
			// get the two digit input year as a number
			int baseTen = NumberUtil.parseInt(baseYear, yearNumber);
			// Years up to 90 belong to the 2000s
			if (baseTen <= 90) {
				// so 03 becomes 2003
				returnYear.append(NumberUtil.toStringOr(baseYearText, 2000 + baseTen));
			} else {
				// so 93 becomes 1993
				returnYear.append(NumberUtil.toStringOr(baseYearText, 1900 + baseTen));
			}
		} else {
			// so 2000 stays 2000
			returnYear.append(yearNumber);
		}
		// Return the four digit year number.
		return returnYear.toString();
	}

	/**
	 * Returns a random weekday name as a string.
	 */
	public static String randomWeekdayName() {
		// Used to randomly generate a weekday from the list of available names.
		Random seedGenerator = new Random();
		// Add a buffer to hold the name.
		StringBuffer buffer = new StringBuffer();
		// Apply the seed.
		seedGenerator.setSeed(nowMillis());
		// Set the output value of randomName.
		buffer.append(weekdayNames[Math.abs(seedGenerator.nextInt()
				% weekdayNames.length)]);
		// Return the result of this method.
		return buffer.toString();
	}

	/**
	 * Returns a random hour and assigns a marker (AM or PM) to it.
	 */
	public static String randomHourWithAmPm() {
		// Used to randomly generate an hour.
		Random seedGenerator = new Random();
		// Seeding with the current millis means calls within the same millisecond return the same
		// hour. Taking % 24 before Math.abs keeps the value in 0 to 23.
		int hour = 0;
		// Apply the seed.
		seedGenerator.setSeed(nowMillis());
		// Pick a 24 hour value.
		hour = Math.abs(seedGenerator.nextInt() % 24);
		// Convert the 24 hour value to a 12 hour value and marker.
		if (hour >= 0 & hour <= 11) {
			randomAmPmText = amPmMarkers[0];
			if (hour == 0) {
				hour = 12;
			}
		} else {
			randomAmPmText = amPmMarkers[1];
			if (hour >= 13 & hour <= 23) {
				hour = hour - 12;
			}
		}
		// Both static fields are overwritten on every call. The marker for the returned hour is
		// left in randomAmPmText.
		randomHourText = NumberUtil.toStringOr("1", hour);
		// Return the result.
		return randomHourText;
	}

	/**
	 * Adds the default timezone offset to the specified millis.
	 */
	public static long addDefaultOffset(long timeInMillis) {
		// The default zone is read once and cached, so a later TimeZone.setDefault is not seen
		// here. The offset includes daylight saving at the given instant; a zone two hours ahead
		// adds 7200000.
		int zoneOffset = 0;
		if (defaultTimeZone == null) {
			defaultTimeZone = TimeZone.getDefault();
		}
		//Take the current offset and add it
		zoneOffset = defaultTimeZone.getOffset(timeInMillis);
		//Return the results
		return timeInMillis + zoneOffset;
	}

	// Returns the specified millis with minutes and seconds set to zero
	public static long truncateSeconds(long dateTimeMillis) {
		// Minutes are zeroed as well as seconds, and millis are kept. previousSecondOfMinute
		// relies on the minutes being cleared.
		Calendar calendar = Calendar.getInstance();
		calendar.setLenient(false);
		calendar.setTimeInMillis(dateTimeMillis);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar.getTimeInMillis();
	}

	// Returns the specified millis with hours, minutes and seconds set to zero
	public static long truncateToDay(long dateTimeMillis) {
		// MILLISECOND is not cleared. Results built on this, such as the bounds from getDayBounds,
		// carry the millisecond part of the input.
		Calendar calendar = Calendar.getInstance();
		calendar.setLenient(false);
		calendar.setTimeInMillis(dateTimeMillis);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Returns the bounds of yesterday in the following order (Start of the
	 * day, end of the day)
	 */
	public static List<Long> getDayBounds() {
		List<Long> rangeList = new ArrayList<Long>();
		long todayStartMillis = 0;
		long yesterdayStartMillis = 0;
		long yesterdayEndMillis = 0;
		// Yesterday's start is a fixed 24 hours before today's start, and its end is one second
		// before today's start. The list always holds start then end.
		todayStartMillis = truncateToDay(System.currentTimeMillis());
		yesterdayStartMillis = todayStartMillis - millisPerDay;
		yesterdayEndMillis = todayStartMillis - millisPerSecond;
		// Return the results for 'Yesterday'
		rangeList.add(new Long(yesterdayStartMillis));
		rangeList.add(new Long(yesterdayEndMillis));
		return rangeList;
	}

	/**
	 * Returns the number of days between the two millis.
	 **/
	public static long daysBetween(long startMillis, long endMillis) {
		long daysEstimate = 0;
		long daysActual = 0;
		Calendar startTime = null;
		Calendar endTime = null;
		String format = null;
		long startYear = 0;
		long endYear = 0;
		// switch the start and end dates-
		// if the end is before the start, do the math the other way around
		if (startMillis > endMillis) {
			long tempMillis = startMillis;
			startMillis = endMillis;
			endMillis = tempMillis;
		}
		// get the year for the start and end millis
		startYear = getYear(startMillis);
		endYear = getYear(endMillis);
		// if the start year does not match the end year, add 365/366
		// days for each year of the mismatch
		if (startYear != endYear) {
			// Each year from startYear up to, but not including, endYear adds the day-of-year of
			// its Dec 31, which is 365 or 366. This relies on pmMarker, with its dots stripped,
			// parsing as PM.
			format = "31:Dec:xxxx:11:59:59:" + pmMarker;
			for (int i = (int) startYear; i < (int) endYear; i++) {
				Calendar yearCal = new GregorianCalendar();
				long yearEndMillis = LogDateUtil.parseColonDateTime(format.replace("xxxx",
						i + ""));
				yearCal.setTime(new Date(yearEndMillis));
				daysActual = daysActual + yearCal.get(Calendar.DAY_OF_YEAR);
			}
		}
		// After massaging the year, do the raw day of year estimate
		startTime = new GregorianCalendar();
		endTime = new GregorianCalendar();
		startTime.setTime(new Date(startMillis));
		endTime.setTime(new Date(endMillis));
		// Only calendar days count; the time of day is ignored. Nov 29 (day 333) to Dec 4 (day
		// 338) gives 5. Dec 30, 2009 (364) to Jan 2, 2010 (2) gives 365 + 2 - 364 = 3. The
		// difference may be negative before the year total is added.
		daysEstimate = endTime.get(Calendar.DAY_OF_YEAR)
				- startTime.get(Calendar.DAY_OF_YEAR);
		daysActual = daysActual + daysEstimate;
		return Math.abs(daysActual);
	}

	/**
	 * Same as daysBetween(), but the end day is always included.
	 **/
	public static long daysBetweenInclusive(long startMillis, long endMillis) {
		long daysEstimate = 0;
		long daysActual = 0;
		Calendar startTime = null;
		Calendar endTime = null;
		String format = null;
		long startYear = 0;
		long endYear = 0;
		// switch the start and end dates-
		// if the end is before the start, do the math the other way around
		if (startMillis > endMillis) {
			long tempMillis = startMillis;
			startMillis = endMillis;
			endMillis = tempMillis;
		}
		// get the year for the start and end millis
		startYear = getYear(startMillis);
		endYear = getYear(endMillis);
		// if the start year does not match the end year, add 365/366
		// days for each year of the mismatch
		if (startYear != endYear) {
			format = "31:Dec:xxxx:11:59:59:" + pmMarker;
			for (int i = (int) startYear; i < (int) endYear; i++) {
				Calendar yearCal = new GregorianCalendar();
				long yearEndMillis = LogDateUtil.parseColonDateTime(format.replace("xxxx",
						i + ""));
				yearCal.setTime(new Date(yearEndMillis));
				daysActual = daysActual + yearCal.get(Calendar.DAY_OF_YEAR);
			}
		}
		// After massaging the year, do the raw day of year estimate
		startTime = new GregorianCalendar();
		endTime = new GregorianCalendar();
		startTime.setTime(new Date(startMillis));
		endTime.setTime(new Date(endMillis));
		daysEstimate = endTime.get(Calendar.DAY_OF_YEAR)
				- startTime.get(Calendar.DAY_OF_YEAR);
		daysActual = daysActual + daysEstimate;
		// Adding one counts both end days, so two times on the same day give 1.
		return Math.abs(daysActual) + 1;
	}

	/**
	 * Returns true if the date string can be parsed using the format string.
	 * Otherwise it returns false.
	 * 
	 * @param dateString
	 * @return boolean
	 */
	public static boolean isValidDate(String dateString, String formatString) {
		boolean isValid = false;
		try {
			// A new format is built per call from formatString. Any exception, including one from
			// a null or bad pattern, gives false and is logged only when error logging is ready.
			LocalizedDateFormat df = new LocalizedDateFormat(formatString, Locale.ENGLISH);
			df.parse(dateString);
			isValid = true;
		} catch (Exception e) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(logSource, "isValid", e);
			}
		}
		return isValid;
	}

	/**
	 * Finds the first recognized format that parses the date string to a year
	 * of 1970 or later.
	 */
	public static LocalizedDateFormat findFormatFor(String dateText) {
		LocalizedDateFormat selectedFormat = null;
		Date parsedDate = null;
		long dateMillis = 0;
		// Loop through the list of available format objects.
		for (LocalizedDateFormat format : DateFormats.getInstance().getReader().getFormats()) {
			try {
				parsedDate = format.parse(dateText);
				selectedFormat = format;
				dateMillis = parsedDate.getTime();
				if (getYear(dateMillis) < 1970) {
					selectedFormat = null;
					continue;
				}
				else
				    break;
			} catch (Exception e) {
				continue;
			}
		}
		return selectedFormat;
	}

	/*
	 * Creates a date millis from a formalized date string. If the format fails,
	 * it returns 0 for the date millis.
	 */
	public static long parseDateMillis(LocalizedDateFormat format, String dateText) {
		Date date = null;
		long dateMillis = 0;
		try {
			// On failure this returns 0 and logs under the name "getDateTimeLong".
			date = format.parse(dateText);
			dateMillis = date.getTime();
		} catch (Exception e) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(logSource, "getDateTimeLong", e);
			}
		}
		return dateMillis;
	}

	// Subtracts a period of time from a specific date.
	// The period is "number-type" where type is one of
	// H (hours), D (days), W (weeks), M (months) or Y (years).
	// Default 30 years
	public static long subtractPeriod(String period, long curDate) {
		long result = 0;
		Calendar calendar = Calendar.getInstance();
		// Rebuilding from the formatted fields after clear() drops the millisecond part of
		// curDate.
		calendar.clear();
		// Calendar.MONTH is zero based for Jan.
		// The following date will reset the calendar date
		calendar.set(getYear(curDate), getMonthNumber(curDate) - 1,
				getDayOfMonth(curDate), getHourOfDay(curDate),
				getMinuteOfHour(curDate), getSecondOfMinute(curDate));
		//get the number and the period type to subtract
		int offset = NumberUtil.parseInt(-1, StringUtil.getToken(period, "-", 1));
		// The period is split on "-": "3-D" is 3 days, and "2-W" is 14 days. A non-numeric count,
		// which becomes the -1 sentinel, or an unknown type falls back to 30 years back. A count
		// of 0 is accepted and changes nothing.
		String type = StringUtil.getToken(period, "-", 2);
		// if any of these parameters are not correct
		// make the default assumptions
		if (offset == -1 || type == null
				|| !(type.equals("H") || type.equals("D") || type.equals("W")
						|| type.equals("M") || type.equals("Y"))) {
			// set the date to 30 years back
			calendar.add(Calendar.YEAR, -30);
		} else {
			if (type.equals("H")) {
				calendar.add(Calendar.HOUR, -offset);
			} else if (type.equals("D")) {
				calendar.add(Calendar.DATE, -offset);
			} else if (type.equals("W")) {
				// take the number of weeks times 7 days per week
				calendar.add(Calendar.DATE, -(offset * 7));
			} else if (type.equals("M")) {
				calendar.add(Calendar.MONTH, -offset);
			} else if (type.equals("Y")) {
				calendar.add(Calendar.YEAR, -offset);
			}
		}
		result = calendar.getTimeInMillis();
		return result;
	}

	/*
	 * Subtracts a period of time from current date and returns subtracted date
	 * expressed in Millis
	 */
	public static long subtractPeriodFromNow(String period) {
		return subtractPeriod(period, nowMillis());
	}

	/**
	 * This gets the start and stop date based on a report name
	 */
	public static long[] getReportPeriod(String reportName) {
		// init the return array
		long[] result = { 0, 0 };
		// access to the needed bean
		timeframesData timeframeCur = Timeframes.getInstance().getTimeframe(
				reportName);
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		//set the report start time to now
		calendar.setTimeInMillis(nowMillis());
		// clear the parts of the date i might mess with
		calendar.set(Calendar.AM_PM, 0);
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// -999 marks a stop number that is not numeric. The DAY_OF_WEEK branch then looks for the
		// literal text "getFirstDayOfWeek" instead.
		int stopNum = NumberUtil.parseInt(-999, timeframeCur.stopNumberGet());
		// Without midnight reset, the stop point is the current hour with minutes and seconds
		// cleared. AM_PM then keeps the current half of the day, so a HOUR stop number counts from
		// noon in the afternoon. With the reset it counts from midnight.
		if (!timeframeCur.midnightResetGet()) {
			//the time must be reset
			calendar.clear();
			calendar.setTimeInMillis(nowMillis());
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
		}
		// based on what the stop calendar attribute is, do something
		if (timeframeCur.stopCalendarAttributeGet().equals("HOUR")) {
			// handle the hour case
			calendar.set(Calendar.HOUR, stopNum);
		} else if (timeframeCur.stopCalendarAttributeGet().equals("DAY_OF_WEEK")) {
			//handle the case to find the beginning of the week
			if (stopNum != -999) {
				// set the absolute day
				calendar.set(Calendar.DAY_OF_WEEK, stopNum);
			} else if (timeframeCur.stopNumberGet().equals("getFirstDayOfWeek")) {
				//default to the first day of the week for that locale
				calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
			}
		} else if (timeframeCur.stopCalendarAttributeGet().equals("DAY_OF_MONTH")) {
			
			if (stopNum != -999) {
				// set the absolute day of the month
				calendar.set(Calendar.DATE, stopNum);
			}
		}
		// the period end is the previous second
		result[1] = calendar.getTimeInMillis() - 1000;
		// Calculate the start time for this period
		int startNum = NumberUtil.parseInt(-999,
				timeframeCur.startNumberGet());
		// need to check if the midnight reset option is selected
		if (!timeframeCur.midnightResetGet()) {
			//the time must then be reset
			// clear the time settings
			calendar.clear();
			// Only without midnight reset does the start restart from now. With the reset, the
			// start offsets below are applied to the stop point as left above.
			calendar.setTimeInMillis(nowMillis());
			// clear the minutes and seconds
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
		}
		// base the time on a calendar attribute field
		if (timeframeCur.startCalendarAttributeGet().equals("HOUR")) {
			// startNum is added as given, so a negative number moves back. For example, with reset
			// and a midnight stop, DAY_OF_MONTH with -7 starts seven days before that midnight.
			calendar.add(Calendar.HOUR, startNum);
		} else if (timeframeCur.startCalendarAttributeGet().equals("DAY_OF_MONTH")) {
			calendar.add(Calendar.DATE, startNum);
		} else if (timeframeCur.startCalendarAttributeGet().equals("MONTH")) {
			calendar.add(Calendar.MONTH, startNum);
		}
		result[0] = calendar.getTimeInMillis();
		// log the timeframe
		if (logging.getInstance().pdebugReady()) {
			logging.getInstance().pdebug(
					logSource,
					"getTimePeriodForReport",
					reportName + ":" + new Date(result[0]).toString() + "-->"
							+ new Date(result[1]).toString());
		}
		return result;
	}

	/**
	 * Get the list of hours between two times, including the hour after the
	 * end time.
	 */
	public static ArrayList<Date> hoursBetween(long startMillis, long endMillis) {
		// The start hour is floored, and the end is moved one hour on before flooring. Start 10:20
		// with end 12:30 gives 10:00, 11:00, 12:00, 13:00. The do-while always adds the start
		// hour, so an end before the start still gives two entries, for example [10:00, 09:00].
		ArrayList<Date> anArray = new ArrayList<Date>();
		// loop var
		Calendar lastHourCal = Calendar.getInstance();
		// get the start date
		lastHourCal.clear();
		lastHourCal.setTimeInMillis(startMillis);
		// make sure the minutes are also cleared
		lastHourCal.set(Calendar.MINUTE, 0);
		lastHourCal.set(Calendar.SECOND, 0);
		// get the end date
		Calendar nextHourCal = Calendar.getInstance();
		nextHourCal.clear();
		nextHourCal.setTimeInMillis(endMillis);
		// make sure that the last hour is used.
		// for example a time range could be 11:59:59 PM
		nextHourCal.add(Calendar.HOUR_OF_DAY, 1);
		// make sure the minutes are also cleared
		nextHourCal.set(Calendar.MINUTE, 0);
		nextHourCal.set(Calendar.SECOND, 0);
		do {
			// Add the current hour
			anArray.add(lastHourCal.getTime());
			//Now, add one hour to the existing calendar
			lastHourCal.add(Calendar.HOUR_OF_DAY, 1);
		} while (lastHourCal.before(nextHourCal));
		//Add the last hour
		anArray.add(nextHourCal.getTime());
		//Debugging. Log the results to the system
		if (logging.getInstance().pdebugReady()) {
			logging.getInstance().pdebug(logSource, "getHoursBetween",
					"Days: " + anArray.toString());
		}
		return anArray;
	}

	/**
	 * Get the list of days between two times, this is inclusive of the
	 * endmillis date!
	 */
	public static ArrayList<Date> daysBetweenList(long startMillis, long endMillis) {
		// Both ends are moved to midnight with their millisecond part cleared. Dec 3 15:00 to Dec
		// 5 09:00 gives Dec 3, 4 and 5. When both fall on the same day, that day appears twice,
		// because the end day is always appended after the loop.
		ArrayList<Date> anArray = new ArrayList<Date>();
		// loop var
		Calendar lastHourCal = Calendar.getInstance();
		// get the start date
		lastHourCal.clear();
		lastHourCal.setTimeInMillis(startMillis);
		// need to clear out all hour and lower data
		lastHourCal.set(Calendar.AM_PM, 0);
		lastHourCal.set(Calendar.HOUR, 0);
		lastHourCal.set(Calendar.MINUTE, 0);
		lastHourCal.set(Calendar.SECOND, 0);
		lastHourCal.set(Calendar.MILLISECOND, 0);
		// get the end date
		Calendar nextHourCal = Calendar.getInstance();
		nextHourCal.clear();
		nextHourCal.setTimeInMillis(endMillis);
		// need to clear out all hour and lower data
		// for example a time range could be 11:59:59 PM
		nextHourCal.set(Calendar.AM_PM, 0);
		nextHourCal.set(Calendar.HOUR, 0);
		nextHourCal.set(Calendar.MINUTE, 0);
		nextHourCal.set(Calendar.SECOND, 0);
		nextHourCal.set(Calendar.MILLISECOND, 0);
		do {
			// Add the current day
			anArray.add(lastHourCal.getTime());
			//Now, add one day to the existing calendar
			lastHourCal.add(Calendar.DATE, 1);
		} while (lastHourCal.before(nextHourCal));
		//Add the last day
		anArray.add(nextHourCal.getTime());
		//Debugging. Log the results to the system
		if (logging.getInstance().pdebugReady()) {
			logging.getInstance().pdebug(logSource, "getDaysBetween",
					"Days: " + anArray.toString());
		}
		return anArray;
	}

	/**
	 * Returns true if the compareMillis is the number of days older than
	 * nowMillis
	 */
	public static boolean isOlderThanDays(int dayNumber, long compareMillis) {
		// True only when compareMillis plus dayNumber days is strictly earlier than now. For
		// example, with 7 days, a time 8 days ago gives true.
		boolean result = false;
		// Get the calendar based upon the input data
		Calendar compareTime = Calendar.getInstance();
		compareTime.clear();
		compareTime.setTimeInMillis(compareMillis);
		// Effectively add the number of days to the compare date
		compareTime.add(Calendar.DATE, dayNumber);
		//Compare this date to the nowMillis
		// Get the current time
		Calendar nowTime = Calendar.getInstance();
		nowTime.clear();
		// Set the current time to now
		nowTime.setTimeInMillis(nowMillis());
		// Check the results of the compare
		if (compareTime.compareTo(nowTime) < 0) {
			result = true;
		}
		//Return the results
		return result;
	}

	// Returns the index of the short weekday name of the specified millis, 1 if not found
	public static int getWeekdayIndex(long nowMillis) {
		// When no short name matches, the index stays 1. Saturday gives 6, as in the self test.
		int weekdayIndex = 1;
		// Get the short weekday name.
		String weekdayName = formatWeekdayShort(nowMillis);
		// Determine which name in the weekday name object
		// matches the current weekday name.
		for (int i = 0; i < shortWeekdayNames.length; i++) {
			// Is this the current weekday name?
			if (shortWeekdayNames[i].equals(weekdayName)) {
				weekdayIndex = i;
				break;
			}
		}
		return weekdayIndex;
	}

	/**
	 * Returns the date millis for the specified date year, month, day, and 24
	 * hour hour, and updates the hourText and ampmText fields.
	 * 
	 * @param yearText
	 *            A four digit year string.
	 * @param monthText
	 *            A month number from 1 to 12 used as an index into the short
	 *            month names (ie: 12 == Dec)
	 * @param dayText
	 *            A day number from 1 to 31.
	 * @param hourText
	 *            A 24 hour hour number in text form.
	 */
	public long buildTimestamp(String yearText, String monthText,
			String dayText, String hourText) {
		// Convert the hour input to a twelve hour cycle.
		this.applyHour(NumberUtil.parseInt(0, hourText));
		// Convert the date to a time millis based the formatted string.
		return parseColonDateTime(dayText + ":" + monthNames[NumberUtil.parseInt(0, monthText) - 1] + ":"
				+ yearText + ":" + this.hourText + ":" + "00" + ":" + "00"
				+ ":" + this.ampmText);
	}

	/**
	 * Creates a date millis from a shortened ISO version of the date format.
	 * 
	 * @param dateTimeText
	 *            A string containing a date time value.
	 * @return A time in millis.
	 */
	public static long parseDateTimeShort(String dateTimeText) {
		long dateTimeMillis = 0;
		try {
			Date date = dateTimeParseFormat.parse(dateTimeText);
			dateTimeMillis = date.getTime();
		} catch (Exception e) {
			dateTimeMillis = 0;
		}
		return dateTimeMillis;
	}

	/**
	 * Returns a string containing the iso representation of the specified date
	 * without the Z or T characters.
	 * 
	 * @param dateObject
	 *            A java date object.
	 * @return A date in the format yyyy-MM-dd HH:mm:ss
	 */
	public static String formatIsoDateTimeDate(Date dateObject) {
		String formattedDate = "";
		try {
			// Any exception from formatting yields an empty string instead of being thrown.
			formattedDate = dateTimeParseFormat.format(dateObject);
		} catch (Exception e) {
			formattedDate = "";
		}
		return formattedDate;
	}

	/**
	 * Returns the current time in milliseconds.
	 * 
	 * @return A time in milliseconds.
	 */
	public static long nowMillis() {
		// Every "now" method in this class routes through here.
		return new Date().getTime();
	}

	/**
	 * Produces a yyyymmddhhmm date time string for right now.
	 * 
	 * @return A formatted date time string.
	 */
	public static String formatNowMinuteCompact() {
		return formatMinuteCompact(nowMillis());
	}

	/**
	 * Produces a yyyymmddhhmm date time string from the specified date.
	 * 
	 * @param dateTimeMillis
	 *            A time in millis.
	 * @return A formatted date time string.
	 */
	public static String formatMinuteCompact(long dateTimeMillis) {
		return minuteCompactFormat.format(dateTimeMillis);
	}

	/**
	 * Produces a yyyymmddhh date time string for right now.
	 * 
	 * @return A formatted date time string.
	 */
	public static String formatNowHourCompact() {
		return formatHourCompact(nowMillis());
	}

	/**
	 * Produces a formatted string containing the long version of the current
	 * date.
	 * 
	 * @return A formatted date string.
	 */
	public static String formatNowLongDate() {
		return formatLongDate(nowMillis());
	}

	/**
	 * Produces a Month dd, yyyy string from the specified date.
	 * 
	 * @param dateTimeMillis
	 *            A time in millis.
	 * @return A formatted date string.
	 */
	public static String formatLongDate(long dateTimeMillis) {
		return longDateFormat.format(dateTimeMillis);
	}

	/**
	 * Produces a yyyymmddhh date time string from the specified date.
	 * 
	 * @param dateTimeMillis
	 *            A time in millis.
	 * @return A formatted date time string.
	 */
	public static String formatHourCompact(long dateTimeMillis) {
		return hourCompactFormat.format(dateTimeMillis);
	}

	/**
	 * Produces a formatted string containing the current date in yyyymmdd form.
	 * 
	 * @return A formatted date string.
	 */
	public static String formatNowDateCompact() {
		return formatDateCompact(nowMillis());
	}

	/**
	 * Produces a formatted string containing the current year.
	 * 
	 * @return A formatted date string.
	 */
	public static String formatNowYear() {
		return yearFormat.format(nowMillis());
	}

	/**
	 * Produces a formatted string containing the current year and number in
	 * yyyymm form.
	 * 
	 * @return A formatted date string.
	 */
	public static String formatNowMonthCompact() {
		return monthCompactFormat.format(nowMillis());
	}

	/**
	 * Produces a formatted string containing the current date and time in the
	 * format yyyy-MM-dd HH:mm:ss.
	 * 
	 * @return A formatted date string.
	 */
	public static String formatNowIsoDateTime() {
		return formatIsoDateTime(nowMillis());
	}

	/**
	 * Produces a yyyy-MM-dd HH:mm:ss string from the specified date.
	 * 
	 * @param dateTimeMillis
	 *            A time in millis.
	 * @return A formatted date time string.
	 */
	public static String formatIsoDateTime(long dateTimeMillis) {
		return isoDateTimeFormat.format(dateTimeMillis);
	}

	/**
	 * Produces a formatted string containing the current date and time in the
	 * format yyyyMMddHHmmss ( 20050502142318).
	 * 
	 * @return A formatted date string.
	 */
	public static String formatNowSecondCompact() {
		return formatSecondCompact(nowMillis());
	}

	/**
	 * Produces a yyyyMMddHHmmss string from the specified date.
	 * 
	 * @param dateTimeMillis
	 *            A time in millis.
	 * @return A formatted date time string.
	 */
	public static String formatSecondCompact(long dateTimeMillis) {
		return secondCompactFormat.format(dateTimeMillis);
	}

	/**
	 * Produces a HHmmss string from the specified date.
	 * 
	 * @param dateTimeMillis
	 *            A time in millis.
	 * @return A formatted time string.
	 */
	public static String formatTimeCompact(long dateTimeMillis) {
		return timeCompactFormat.format(dateTimeMillis);
	}

	/**
	 * Produces the short weekday name (ie: Sat) of the specified date.
	 * 
	 * @param dateTimeMillis
	 *            A time in millis.
	 * @return The short weekday name.
	 */
	public static String formatWeekdayShort(long dateTimeMillis) {
		return weekdayFormat.format(dateTimeMillis);
	}

	/**
	 * Returns the day for the current date millis. Allowed results range from 1
	 * to 31.
	 * 
	 * @return An int value of the day of the month for the current date millis.
	 */
	public static int getDayOfMonthNow() {
		return getDayOfMonth(nowMillis());
	}

	/**
	 * Returns the weekday name for the current date millis. Allowed results are
	 * from the standard weekday names array.
	 * 
	 * @return A String value of the weekday name for the current date millis.
	 */
	public static String getWeekdayNameNow() {
		return weekdayNames[getWeekdayIndex(nowMillis())];
	}

	/**
	 * Returns the hour for right now.
	 * 
	 * @return An int value of the hour value for the current date millis.
	 */
	public static int getHourNow() {
		return getHourOfDay(nowMillis());
	}

	/**
	 * Returns the minute for right now.
	 * 
	 * @return An int value of the minute value for the current date millis.
	 */
	public static int getMinuteNow() {
		return getMinuteOfHour(nowMillis());
	}

	/**
	 * Returns the second for right now.
	 * 
	 * @return An int value of the second value for the current date millis.
	 */
	public static int getSecondNow() {
		return getSecondOfMinute(nowMillis());
	}

	/**
	 * Returns the last second before the hour of the specified millis. For
	 * example, for 05:10:20 am it returns 04:59:59 am.
	 * 
	 * @param nowMillis
	 *            The time in milliseconds for the current time.
	 * @return The time in milliseconds for the rounded down date.
	 */
	public static long previousSecondOfMinute(long nowMillis) {
		// Minutes are cleared too, so 05:10:20 becomes 05:00:00 and then 04:59:59, keeping the
		// input's millis.
		return truncateSeconds(nowMillis) - 1000;
	}

	/**
	 * Returns a date one day in the future in the format: E, dd-MMM-yyyy
	 * 03:59:59 GMT (ie: Fri, 11-Aug-2006 03:59:59 GMT)
	 * 
	 * @return A Sun, 11-Aug-2006 03:59:59 GMT format string for one day in the
	 *         future.
	 */
	public static String formatHttpExpiryDate() {
		// Only the date part follows the clock. The time "03:59:59 GMT" is literal text in the
		// pattern.
		return httpDateFormat.format(nowMillis() + LogDateUtil.millisPerDay);
	}

	/**
	 * Creates a formatted date time value for the following format:
	 * hhmmss.
	 * 
	 * @return A formatted time string
	 */
	public static String formatNowTimeCompact() {
		return formatTimeCompact(nowMillis());
	}

	/**
	 * Returns the Month dd, yyyy string for now.
	 * 
	 * @return The Month dd, yyyy formatted string.
	 */
	public static String formatNowMonthDateYear() {
		return formatMonthDateYear(nowMillis());
	}

	/**
	 * Returns the Month dd, yyyy string for now.
	 * 
	 * @return The Month dd, yyyy for right now.
	 */
	public static String formatNowMonthDate() {
		return formatMonthDate(nowMillis());
	}

	/**
	 * Formats now to assist in problem determination.
	 * 
	 * @return A string containing E MMM dd,yyyy hh:mm:ss plus the AM/PM marker
	 *         for the current millis value.
	 */
	public static String formatNowIsoDateTimeDate() {
		return formatDateTimeWithWeekday(new Date().getTime());
	}

	/**
	 * Returns a yyyy/dd/MM HH:mm:ss string for the specified date.
	 * 
	 * @param dateTimeMillis
	 *            The time in milliseconds.
	 * @return A formatted date time string.
	 */
	public static String formatSlashDateTime(long dateTimeMillis) {
		// The day comes before the month: Dec 5, 2009 13:14:15 gives "2009/05/12 13:14:15".
		return slashDateTimeFormat.format(dateTimeMillis);
	}

	/**
	 * Returns a formatted string containing the specified date in yyyymmdd form.
	 * 
	 * @param dateTimeMillis
	 *            The time in milliseconds.
	 * @return A formatted date string.
	 */
	public static String formatDateCompact(long dateTimeMillis) {
		return dateCompactFormat.format(dateTimeMillis);
	}

	/**
	 * Returns the Month dd, yyyy string from the specified date millis.
	 * 
	 * @param dateTimeMillis
	 *            The time in milliseconds for the specified time.
	 * @return The Month dd, yyyy formatted string.
	 */
	public static String formatMonthDateYear(long dateTimeMillis) {
		return monthDateYearFormat.format(dateTimeMillis);
	}

	/**
	 * Returns the Month dd, yyyy string from the specified date millis.
	 * 
	 * @param dateTimeMillis
	 *            The time in milliseconds for the specified time.
	 * @return The Month dd, yyyy formatted string.
	 */
	public static String formatMonthDate(long dateTimeMillis) {
		return shortMonthDateFormat.format(dateTimeMillis);
	}

	/**
	 * Converts the specified millis to a date object.
	 * 
	 * @param dateTimeMillis
	 *            The time in milliseconds for the specified time.
	 * @return A date object for the specified millis.
	 */
	public static Date toDate(long dateTimeMillis) {
		return new Date(dateTimeMillis);
	}

	/**
	 * Returns a yyyyMMM string based upon the time specified by dateMillis.
	 * 
	 * @param dateMillis
	 *            A time in milliseconds.
	 * @return A yyyyMMM (ie:2006Sep) formatted time.
	 */
	public static String formatYearMonthName(long dateMillis) {
		return yearMonthNameFormat.format(dateMillis);
	}

	/**
	 * Returns the medium style date string of the default locale for the
	 * specified date.
	 * 
	 * @param nowMillis
	 *            Long date time in milliseconds
	 * @return A local medium date string.
	 */
	public static String formatShortLocalDate(long nowMillis) {
		return formatDateStyled(DateFormat.MEDIUM, nowMillis);
	}

	/**
	 * Returns a string containing the medium date and medium time formatted
	 * according to the default locale.
	 * 
	 * @param nowMillis
	 *            Long date time in milliseconds
	 * @return A string containing the medium date and medium time (local
	 *         format) for the specified time.
	 */
	public static String formatDefaultLocale(long nowMillis) {
		return formatLocaleDateTime(nowMillis, Locale.getDefault());
	}

	/**
	 * Returns a string containing the medium date and medium time formatted
	 * according to the specified locale.
	 * 
	 * @param dateMillis
	 *            The time in milliseconds to render in the specified locale.
	 * @param locale
	 *            The java locale for the returned date formatted string.
	 * @return A string containing the medium date and medium time (local
	 *         format) for the specified time.
	 */
	public static String formatLocaleDateTime(long dateMillis, Locale locale) {
		return formatDateTimeStyled(DateFormat.MEDIUM, DateFormat.MEDIUM,
				dateMillis, locale);
	}

	/*
	 * Returns a date formatted using the [31/Dec/2006:23:59:59 Apache access log
	 * style.
	 * 
	 * @param dateTimeMillis The time in milliseconds to render in the apache
	 * date style.
	 * @return A date using Apache [31/Dec/2006:23:59:59 access log style.
	 */
	public static String formatApacheDate(long dateTimeMillis) {
		return apacheDateFormat.format(dateTimeMillis);
	}

	/**
	 * Returns a date using the format dd:MMM:yyyy:HH:mm:ss.
	 * 
	 * @param dateTimeMillis
	 *            A time in milliseconds.
	 * @return A dd:MMM:yyyy:HH:mm:ss formatted date.
	 */
	public static String formatColonDateTime(long dateTimeMillis) {
		return colonDateFormat.format(dateTimeMillis);
	}

	/**
	 * Returns the month number (1 to 12).
	 * 
	 * @param dateTimeMillis
	 *            The time in milliseconds.
	 * @return The month number.
	 */
	public static int getMonthNumber(long dateTimeMillis) {
		// The month comes from the "MM" text, so it runs from 1 to 12, unlike Calendar.MONTH;
		// subtractPeriod subtracts one for that reason.
		return NumberUtil.parseInt(0,
				monthOnlyFormat.format(dateTimeMillis));
	}

	/**
	 * Returns the numbered day of the month.
	 * 
	 * @param dateTimeMillis
	 *            The time in milliseconds.
	 * @return The day number.
	 */
	public static int getDayOfMonth(long dateTimeMillis) {
		return NumberUtil.parseInt(1,
				dayOnlyFormat.format(dateTimeMillis));
	}

	/**
	 * Returns the year.
	 * 
	 * @param dateTimeMillis
	 *            The time in milliseconds.
	 * @return The year number.
	 */
	public static int getYear(long dateTimeMillis) {
		return NumberUtil.parseInt(1,
				yearOnlyFormat.format(dateTimeMillis));
	}

	/**
	 * Provides access to the current week of the year value.
	 * 
	 * @param dateTimeMillis
	 *            The time in milliseconds.
	 * @return The week number.
	 */
	public static int getWeekOfYear(long dateTimeMillis) {
		// The week number follows the format's English locale rules, not the default locale used
		// by weekStartMillis. The two can disagree; the self test expects 49 for Dec 5, 2009.
		return NumberUtil.parseInt(1, weekOfYearFormat.format(dateTimeMillis));
	}

	/**
	 * Returns the hour of the day (0 to 23).
	 * 
	 * @param dateTimeMillis
	 *            The time in milliseconds.
	 * @return The hour of the day.
	 */
	public static int getHourOfDay(long dateTimeMillis) {
		// The "HH" text gives 0 to 23. formatHourAmPm depends on this range.
		return NumberUtil.parseInt(1, hourOnlyFormat
				.format(dateTimeMillis));
	}

	/**
	 * Returns the minute within the hour.
	 * 
	 * @param dateTimeMillis
	 *            The time in milliseconds.
	 * @return The minute.
	 */
	public static int getMinuteOfHour(long dateTimeMillis) {
		return NumberUtil.parseInt(1, minuteOnlyFormat
				.format(dateTimeMillis));
	}

	/**
	 * Returns the second of the minute.
	 * 
	 * @param dateTimeMillis
	 *            The time in milliseconds.
	 * @return The second.
	 */
	public static int getSecondOfMinute(long dateTimeMillis) {
		return NumberUtil.parseInt(1, secondOnlyFormat
				.format(dateTimeMillis));
	}

	/**
	 * Returns true if the first date is before the second date, false if it
	 * is after or equal to it. Both are in the dd:MMM:yyyy:hh:mm:ss:a format.
	 * 
	 * @param dateTimeText1String
	 *            The date to test.
	 * @param dateTimeText2String
	 *            The date to compare to.
	 * @return True if date 1 is less than date 2, otherwise false.
	 */
	public static boolean isBefore(String dateTimeText1String,
			String dateTimeText2String) {
		// The second argument is parsed into testTimeMillis1, so this returns true only when the
		// first text is strictly earlier. Equal times give false. Unparsable text becomes 0, so an
		// unparsable first argument counts as before any parsable second one.
		long testTimeMillis1 = parseColonDateTime(dateTimeText2String);
		long testTimeMillis2 = parseColonDateTime(dateTimeText1String);
		return testTimeMillis1 > testTimeMillis2;
	}

	/**
	 * Returns a date in the US date format (MM/dd/yyyy).
	 * 
	 * @param dateTimeMillis
	 *            A time in milliseconds.
	 * @return The formatted version of the specified date. (ie: 10/15/2012)
	 */
	public static String formatUsDate(long dateTimeMillis) {
		return usDateFormat.format(dateTimeMillis);
	}

	/**
	 * Returns a US date time (MM/dd/yyyy HH:mm:ss) with single quotes on each
	 * side.
	 * 
	 * @param dateTimeMillis
	 *            A time in milliseconds.
	 * @return The formatted version of the specified date. (ie:
	 *         10/15/2012 03:38:42).
	 */
	public static String formatQuotedUsDateTime(long dateTimeMillis) {
		// The doubled quotes in the pattern print as literal single quotes around the value.
		return quotedUsDateTimeFormat.format(dateTimeMillis);
	}

	/**
	 * Returns a date time in the format MM/dd hh:mm
	 * 
	 * @param dateTimeMillis
	 *            A time in milliseconds.
	 * @return The formatted version of the specified date. (ie: MM/dd
	 *         hh:mm)
	 */
	public static String formatMonthDayTime(long dateTimeMillis) {
		return monthDayTimeFormat.format(dateTimeMillis);
	}

	/**
	 * Returns the hour of day only
	 * 
	 * @param dateTimeMillis
	 *            A time in milliseconds.
	 * @return The formatted version of the specified date. (ie: HH)
	 */
	public static String formatHourOnly(long dateTimeMillis) {
		return hourOnlyFormat.format(dateTimeMillis);
	}

	/**
	 * Runs the self tests of this class.
	 */
	public static void main(String[] args) {
		//Call the main routine.
		runSelfTest();
	}

	/**
	 * Renders a series of tests against this class.
	 */
	public static void runSelfTest() {
		// The method name.
		String methodName = "";
		// The input.
		String methodValue = "";
		// The expected int value.
		int expectedIntValue = -1;
		// The actual int value.
		int actualIntValue = -1;
		// The expected long value.
		long expectedLongValue = -1;
		// The actual long value.
		long actualLongValue = -1;
		// Unused values.
		int actualInt1Value = 0;
		int actualInt2Value = 0;
		// An object to test.
		LogDateUtil dateTime = new LogDateUtil();
		// Set the working test date to the 5th of December, 2009 at 1:14:15 PM
		String testDateText = "[05/Dec/2009:13:14:15";
		// Convert the text date to a time millis.
		long millis = LogDateUtil.parseApacheDate(testDateText);
		// Set the expected value as a string.
		String expected = "20091205131415";
		// Set the test value.
		String actual = LogDateUtil.formatSecondCompact(millis);
		// Compare the expected and actual values.
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
		expected = "200912051314";
		actual = LogDateUtil.formatMinuteCompact(millis);
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
		expected = "2009120513";
		actual = LogDateUtil.formatHourCompact(millis);
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
		expected = "20091205";
		actual = LogDateUtil.formatDateCompact(millis);
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
		expected = "2009-12-05 13:14:15";
		actual = LogDateUtil.formatIsoDateTime(millis);
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
		expected = "131415";
		actual = LogDateUtil.formatTimeCompact(millis);
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
		expected = "2009Dec";
		actual = LogDateUtil.formatYearMonthName(millis);
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
		expected = "Sat Dec 05,2009 01:14:15 P.M.";
		actual = LogDateUtil.formatDateTimeWithWeekday(millis);
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
		expected = "[05/Dec/2009:13:14:15";
		actual = LogDateUtil.formatApacheDate(millis);
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
		expected = "05:Dec:2009:13:14:15";
		actual = LogDateUtil.formatColonDateTime(millis);
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
		expected = "2009/05/12 13:14:15";
		actual = LogDateUtil.formatSlashDateTime(millis);
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
		// Set the expected value.
		expectedIntValue = 12;
		// Set the test value.
		actualIntValue = LogDateUtil.getMonthNumber(millis);
		// Compare the expected and actual values.
		System.out.println(expectedIntValue + " == " + actualIntValue
				+ " ? " + (expectedIntValue == actualIntValue));
		expectedIntValue = 5;
		actualIntValue = LogDateUtil.getDayOfMonth(millis);
		System.out.println(expectedIntValue + " == " + actualIntValue
				+ " ? " + (expectedIntValue == actualIntValue));
		expectedIntValue = 2009;
		actualIntValue = LogDateUtil.getYear(millis);
		System.out.println(expectedIntValue + " == " + actualIntValue
				+ " ? " + (expectedIntValue == actualIntValue));
		expectedIntValue = 13;
		actualIntValue = LogDateUtil.getHourOfDay(millis);
		System.out.println(expectedIntValue + " == " + actualIntValue
				+ " ? " + (expectedIntValue == actualIntValue));
		expectedIntValue = 14;
		actualIntValue = LogDateUtil.getMinuteOfHour(millis);
		System.out.println(expectedIntValue + " == " + actualIntValue
				+ " ? " + (expectedIntValue == actualIntValue));
		expectedIntValue = 15;
		actualIntValue = LogDateUtil.getSecondOfMinute(millis);
		System.out.println(expectedIntValue + " == " + actualIntValue
				+ " ? " + (expectedIntValue == actualIntValue));
		expectedIntValue = 6;
		actualIntValue = LogDateUtil.getWeekdayIndex(millis);
		System.out.println(expectedIntValue + " == " + actualIntValue
				+ " ? " + (expectedIntValue == actualIntValue));
		expectedIntValue = 49;
		actualIntValue = LogDateUtil.getWeekOfYear(millis);
		System.out.println(expectedIntValue + " == " + actualIntValue
				+ " ? " + (expectedIntValue == actualIntValue));
		expected = "12/05/2009";
		actual = LogDateUtil.formatUsDate(millis);
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
		expected = "'12/05/2009 13:14:15'";
		actual = LogDateUtil.formatQuotedUsDateTime(millis);
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
		// The expected texts assume an English default locale, because formatDefaultLocale follows
		// the machine's locale.
		expected = "Dec 5, 2009 1:00:00 PM";
		actual = LogDateUtil
				.formatDefaultLocale(truncateSeconds(parseApacheDate(testDateText)));
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
		testDateText = "[05/Dec/2009:13:14:15";
		expected = "Dec 5, 2009 12:00:00 AM";
		actual = LogDateUtil
				.formatDefaultLocale(truncateToDay(parseApacheDate(testDateText)));
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
		expected = "Dec 5, 2009 1:14:15 PM";
		actual = LogDateUtil.formatDefaultLocale(parseApacheDate(testDateText));
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
		expected = "Dec 5, 2009 1:14:15 PM";
		actual = LogDateUtil
				.formatDefaultLocale(parseColonDateTime("05:Dec:2009:01:14:15:P.M."));
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
		expected = "Dec 5, 2009 1:14:15 PM";
		actual = LogDateUtil.formatDefaultLocale(parseColonDateTime("05:Dec:2009:01:14:15:PM"));
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
		expected = "Jan 1, 1980 12:14:15 PM";
		actual = LogDateUtil
				.formatDefaultLocale(parseColonDateTime("01:Jan:1980:12:14:15:P.M."));
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
		expected = "Dec 31, 2037 11:59:59 PM";
		actual = LogDateUtil
				.formatDefaultLocale(parseColonDateTime("31:Dec:2037:11:59:59:P.M."));
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
		expected = "1 P.M.";
		actual = LogDateUtil.formatHourOfDay(millis);
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
		expected = "1 P.M.";
		actual = LogDateUtil.formatHourOfDay(13);
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
		expected = "13";
		actual = LogDateUtil.formatHourAmPm("1", "P.M.");
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
		expected = "Dec 5, 2009 12:00:00 AM";
		actual = LogDateUtil.formatDefaultLocale(parseSqlDate("2009-12-05").getTime());
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
		expected = "Dec 5, 2009 12:00:00 AM";
		// This expects text after the date to be ignored, giving midnight.
		actual = LogDateUtil
				.formatDefaultLocale(parseSqlDate("2009-12-05 13:14:15").getTime());
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
		expected = "Dec 1, 2009 12:00:00 AM";
		actual = LogDateUtil.formatDefaultLocale(truncateToMonth(parseApacheDate(testDateText)));
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
		expected = "Dec 5, 2009 12:00:00 AM";
		actual = LogDateUtil.formatDefaultLocale(truncateToHour(parseApacheDate(testDateText)));
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
		expected = "Dec 5, 2009 1:00:00 PM";
		actual = LogDateUtil.formatDefaultLocale(truncateToMinute(parseApacheDate(testDateText)));
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
		expected = "Dec 5, 2009 1:00:00 PM";
		actual = LogDateUtil.formatDefaultLocale(dateTime.buildTimestamp("2009", "12", "05",
				"13"));
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
		// Nov 29 is day 333 and Dec 4 is day 338, so the expected difference is 5.
		expectedLongValue = 5;
		actualLongValue = LogDateUtil.daysBetween(
				dateTime.buildTimestamp("2009", "11", "29", "13"),
				dateTime.buildTimestamp("2009", "12", "4", "13"));
		System.out.println(expectedLongValue + " == " + actualLongValue
				+ " ? " + (expectedLongValue == actualLongValue));
		expectedLongValue = 6;
		actualLongValue = LogDateUtil.daysBetweenInclusive(
				dateTime.buildTimestamp("2009", "11", "29", "13"),
				dateTime.buildTimestamp("2009", "12", "4", "13"));
		System.out.println(expectedLongValue + " == " + actualLongValue
				+ " ? " + (expectedLongValue == actualLongValue));
		expected = "true";
		actual = String.valueOf(isBefore("05:Dec:2009:01:00:00:PM", "05:Dec:2009:02:00:00:PM"));
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
		expected = "true";
		actual = String.valueOf(isBefore("05:Dec:2009:01:00:00:AM", "05:Dec:2009:01:00:00:PM"));
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
		expected = "false";
		actual = String.valueOf(isBefore("05:Dec:2009:01:00:00:PM", "05:Dec:2009:01:00:00:PM"));
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
		expected = "false";
		actual = String.valueOf(isBefore("06:Dec:2009:01:00:00:PM", "05:Dec:2009:01:00:00:PM"));
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
		expected = "Dec 5, 2009 1:14:15 PM";
		actual = LogDateUtil
				.formatDefaultLocale(parseDateTimeShort("2009-12-05 13:14:15"));
		System.out.println(expected + " == " + actual + " ? "
				+ (expected.equals(actual)));
	}
}

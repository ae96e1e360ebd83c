package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

/**
 * The report schedules, one &lt;schedule .../&gt; element each in the schedules file, its
 * attributes named as the getters below (lists comma separated), with a cursor on one row.
 */
public class ScheduleList {

	private static final String logName = "scheduleList";

	private static final List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

	private static HashMap<String, String> row = new HashMap<String, String>();

	/** Reads the schedules of the file, only those of the identity unless it is "". */
	public static synchronized void loadSchedules(String path, final String identity) {
		rows.clear();
		row = new HashMap<String, String>();
		if (!new File(path).exists()) {
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(logName, "loadSchedules", "no schedules (" + path + ")");
			return;
		}
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new File(path), new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes atts) {
					if (qName.equals("schedule")) {
						HashMap<String, String> values = new HashMap<String, String>();
						for (int i = 0; i < atts.getLength(); i++) {
							values.put(atts.getQName(i), atts.getValue(i));
						}
						if (identity.equals("") || identity.equals(values.get("identity"))) {
							rows.add(values);
						}
					}
				}
			});
		} catch (Exception e) {
			if (logging.getInstance().perrReady()) logging.getInstance().perr(logName, "loadSchedules", "ERROR: reading (" + path + ") -> " + e);
		}
	}

	/** Puts the cursor on the first schedule before the scheduler runs the rows with the configuration. */
	public static synchronized void initialize(cfsCfgMaster config, ReportScheduler scheduler) {
		if (count() > 0) {
			select(0);
		}
	}

	public static synchronized int count() {
		return rows.size();
	}

	public static synchronized void select(int index) {
		row = rows.get(index);
	}

	public static synchronized String getDescription(int index) {
		HashMap<String, String> values = rows.get(index);
		return values.containsKey("description") ? values.get("description") : "schedule " + index;
	}

	private static String value(String name) {
		String text = row.get(name);
		return (text == null) ? "" : text;
	}

	private static List<String> list(String name) {
		List<String> items = new ArrayList<String>();
		for (String item : value(name).split(",")) {
			if (item.trim().length() > 0) {
				items.add(item.trim());
			}
		}
		return items;
	}

	/** The timeframe name. */
	public static String getName() { return value("name"); }
	/** The hour, e.g. "8 A.M.". */
	public static String getScheduledTime() { return value("scheduledTime"); }
	public static String getDayOfWeek() { return value("dayOfWeek"); }
	public static String getDayOfMonth() { return value("dayOfMonth"); }
	public static String getStartTimeRange() { return value("startTimeRange"); }
	public static String getStopTimeRange() { return value("stopTimeRange"); }
	public static String getRecipientText() { return value("recipient"); }
	public static String getHowToReceiveText() { return value("howToReceive"); }
	public static String getJettyInterface() { return row.get("jettyInterface"); }
	public static String getFilterName() { return value("filterName"); }
	public static String getThresholding() { return value("thresholding"); }
	public static String getLogfileConfig() { return value("logfileConfig"); }
	public static String getIdentity() { return value("identity"); }
	public static String getAnonymousIds() { return value("anonymousIds"); }
	public static String getVisits() { return value("visits"); }
	public static String getSelectedCategories() { return value("selectedCategories"); }
	public static int getReportTypeIndex() { return NumberUtil.parseOrDefault(0, value("typeOfReport")); }
	public static int getUrlDetails() { return NumberUtil.parseOrDefault(0, value("urlDetails")); }
	public static int getIdType() { return NumberUtil.parseOrDefault(0, value("idType")); }
	public static boolean isInteractive() { return Boolean.parseBoolean(value("interactive")); }
	public static List<String> getSelectedGroups() { return list("selectedGroups"); }
	public static List<String> getSelectedIds() { return list("selectedIds"); }
	public static Set<String> getSelectedUrls() { return new LinkedHashSet<String>(list("selectedUrls")); }
}

package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import wc.utils.logging.logging;
import wc.utils.timeframes.timeframesData;
import wc.utils.utilProductPaths;

/**
 * Holds the timeframes configuration, keyed by uid. parse2() runs even when locating the file
 * fails. If nothing was parsed, the four built-in timeframes below are created and written back.
 */
public class TimeframesReader extends XmlConfigReader2 {

	// log name
	private static final String logName = "timeframesReader";

	// instance variables
	private Hashtable<String,timeframesData> timeframes;

	// default constructor
	public TimeframesReader(final String filename) {

		// call parent
		super(filename);

		// error control
		try {

			// init
			timeframes = new Hashtable<String,timeframesData>();

			// check if file exists in data directory
			FileUtil.ensureFile(
				utilProductPaths.createDbPath("preferences"),
				new File(filename).getName()
			);

			// check for file
			String path = FileUtil.locateFile(
				(new File(filename)).getName(),
				utilProductPaths.createDbPath("preferences")
			);

			// check paths
			if (!path.equals(filename)) {

				// override
				setFile(path);
			}
		}

		// there was an error
		catch (Exception ex) {

			// leave the default setup alone
		}

		// call my parser
		parse2();

		// were there problems setting up the timeframe configuration file?
		if (timeframes.size() == 0) {

			// then create a new one
			createDefaults(filename);
		}

	}


	// method to setup defaults.
	public void createDefaults(String filename) {

		// init
		timeframesData td = null;

		// log status
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logName,"createDefault","setting up the default timeframes");
		}

		// Yesterday
		td = new timeframesData();
		// Keys are the uid strings "3" down to "0". Because the map is keyed by uid, any two
		// timeframes with the same uid collapse into one entry.
		td.uidSet("3");
		td.nameSet("Yesterday");
		td.startCalendarAttributeSet("HOUR");
		// The start goes back 24 units of HOUR, so this covers the previous 24 hours rather than a
		// calendar day.
		td.startNumberSet("-24");
		timeframes.put(td.uidGet(),td);

		// Last 7 Days
		td = new timeframesData();
		td.uidSet("2");
		td.nameSet("Last 7 Days");
		td.startCalendarAttributeSet("DAY_OF_MONTH");
		td.startNumberSet("-7");
		// Same start as "Last Week" below, but with no stop fields set.
		td.scheduleDayOfWeekSet("true");
		timeframes.put(td.uidGet(),td);

		// Last Week
		td = new timeframesData();
		td.uidSet("1");
		td.nameSet("Last Week");
		td.startCalendarAttributeSet("DAY_OF_MONTH");
		td.startNumberSet("-7");
		td.stopCalendarAttributeSet("DAY_OF_WEEK");
		td.stopNumberSet("getFirstDayOfWeek");
		td.scheduleDayOfWeekSet("true");
		timeframes.put(td.uidGet(),td);

		// Last Month
		td = new timeframesData();
		td.uidSet("0");
		td.nameSet("Last Month");
		td.startCalendarAttributeSet("MONTH");
		td.startNumberSet("-1");
		td.stopCalendarAttributeSet("DAY_OF_MONTH");
		td.stopNumberSet("1");
		td.scheduleDayOfMonthSet("true");
		timeframes.put(td.uidGet(),td);

		// save the timeframes
		if (!(new FileUtil()).writeFile(filename,toXml2(),true)) {

			// log
			if (logging.getInstance().perrReady()) {
				// A failed write is only logged. The defaults are already in the map, so this
				// reader still works for the current run.
				logging.getInstance().perr(logName,"createDefault","ERROR:saving timeframes xml file(" + filename + ")");
			}
		}

	}




	//
	// HELPERS
	//


	// method to create xml representation of the timeframes
	public String toXml2() {

		// init
		StringBuffer coll = new StringBuffer()
			.append("<top>").append("\n");

		// for all known timeframes
		for (Map.Entry<String,timeframesData> en : entries()) {

			// capture entry
			coll.append(en.getValue().toXml());
		}

		// complete collection
		coll.append("</top>").append("\n").append("\n");

		// give back
		return coll.toString();
	}



	// method to write out the profile info
	public String toProfile() {

		// init
		StringBuffer coll = new StringBuffer()
			.append("timeframes configurations(").append(count()).append(")").append("\n");

		// for all timeframes
		for (Map.Entry<String,timeframesData> en : entries()) {

			// capture entry
			coll.append(en.getValue().toProfiler());
		}

		// give back
		return coll.toString();
	}



	// method to write out the objects configurations
	@Override
	public String toString() {

		// init
		StringBuffer coll = new StringBuffer()
			.append("size(").append(count()).append(")").append("\n");

		// for all key value pairs
		for (Map.Entry<String,timeframesData> en : entries()) {
			coll.append(en.getValue().toString()).append("\n");
		}

		// give back
		return coll.toString();
	}



	//
	// XMLCONFIGHANDLER
	//


	// root object
	@Override
	public void setRootObject(Object root) {

		// cast
		if (root instanceof timeframesData) {
			timeframesData td = (timeframesData)root;
			// Parsed entries are keyed by uid, so a later element with the same uid replaces an
			// earlier one. Objects of any other type are ignored.
			timeframes.put(td.uidGet(),td);
		}

	}





	//
	// ACCESSORS
	//


	// method to access count
	public final int count() {
		return timeframes.size();
	}



	// method to access key-value pairs.
	public final Set<Map.Entry<String,timeframesData>> entries() {

		// make sure we have the timeframes
		return (timeframes == null ? (new Hashtable<String,timeframesData>()).entrySet() : timeframes.entrySet());
	}


	// method to retrieve the timeframesData by name
	public final timeframesData findByName(final String name) {

		// init
		timeframesData tfd = new timeframesData();

		// check each
		if (timeframes != null) {

			// iterate
			for (Map.Entry<String,timeframesData> en : entries()) {

				// if the name matches
				if (en.getValue().nameGet().equals(name)) {

					// capture the row, and quit looking
					tfd = en.getValue();
					// Returns the first match in Hashtable iteration order, which is unspecified.
					// When nothing matches, the caller gets a fresh empty timeframesData, never
					// null.
					break;
				}
			}
		}

		// give back the timeframe
		return tfd;
	}

	// method to retrieve the names of all timeframes
	public final Iterator<String> nameIterator() {

		// init
		ArrayList<String> coll = new ArrayList<String>();

		// check each
		if (timeframes != null) {

			// iterate
			for (Map.Entry<String,timeframesData> en : entries()) {

				// capture
				coll.add(en.getValue().nameGet());
			}
		}

		// give back
		return coll.iterator();
	}


}

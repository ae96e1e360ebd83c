package unnamed;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.timeframeFilter.timeframeFilterData;

// main class
public class TimeframeFilterReader extends XmlConfigReader2 {


	//
	// DATA MEMBERS
	//

	// constants
	private static final String logName = "timeframeFilterReader";
	/**
	 * This name is the key of the default entry and the fallback used by
	 * TimeframeFilters.findByName.
	 */
	public static final String noFilter = "No Filter";

	/**
	 * internal variables.
	 */
	private Hashtable<String,timeframeFilterData> filters;



	//
	// CONSTRUCTOR
	//

	// default constructor
	public TimeframeFilterReader(final String filename) {

		// call parent
		super(filename);

		// init
		filters = new Hashtable<String,timeframeFilterData>();

		// setfile path
		setFile(filename);

		// call my parser
		parse2();

		// were there problems setting up the timeframe filter file?
		if (filters.size() == 0) {

			// then create new
			createDefaults(filename);
		}

	}


	// method to setup defaults.
	public void createDefaults(final String filename) {

		// init
		timeframeFilterData tfd;

		// log status
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logName,"createDefault","setting up the default timeframe filters");
		}

		// add the Init timeframeData as the default setting
		tfd = new timeframeFilterData();
		// Marked not deleteable, so TimeframeFilters.delete refuses to remove it.
		tfd.deleteableSet("false");
		tfd.setAllValues();
		tfd.nameSet(noFilter);
		// Filters are keyed by name, so adding a filter with an existing name replaces the old
		// one.
		filters.put(tfd.nameGet(),tfd);


		// Then add the pre-built office filter
		tfd = new timeframeFilterData();
		tfd.setAllValues();
		// Sun and Sat are 0, so no weekend hour is selected.
		tfd.setField("Sun=0");

		// one bit per hour (bit i+1 for hour i): hours 8-11 and 13-16
		tfd.setField("Mon=253440");
		tfd.setField("Tue=253440");
		tfd.setField("Wed=253440");
		tfd.setField("Thu=253440");
		tfd.setField("Fri=253440");
		tfd.setField("Sat=0");
		tfd.nameSet("Monday-Friday only, 8-5, No Lunch");
		filters.put(tfd.nameGet(),tfd);

		//
		// Per Hour Filters
		//

		// for each hour of the day
		for (int i=0; i < 24; i++) {

			// init
			int pow_hr = (int)(Math.pow(2,(i+1)));

			// hour label
			LogDateUtil dateutil = new LogDateUtil();
			// Gives the hour label that makes each per-hour filter name, and so its map key,
			// distinct.
			dateutil.applyHour(i);
			String hrs = dateutil.hourText + " " + dateutil.ampmText;

			// init
			tfd = new timeframeFilterData();
			tfd.setAllValues();
			tfd.removeSet("true");
			// Only one hour bit is set on every day: hour i maps to 2^(i+1). For example, hour 0
			// gives 2 and hour 23 gives 16777216, which still fits in an int.
			tfd.setField("Sun=" + pow_hr);
			tfd.setField("Mon=" + pow_hr);
			tfd.setField("Tue=" + pow_hr);
			tfd.setField("Wed=" + pow_hr);
			tfd.setField("Thu=" + pow_hr);
			tfd.setField("Fri=" + pow_hr);
			tfd.setField("Sat=" + pow_hr);
			// This suffix marks these 24 filters as report-only names.
			tfd.nameSet(hrs + " Hour Only# (_temporary_ _only_ _for_ _this_ _report_)");
			filters.put(tfd.nameGet(),tfd);
		}

		// save to disk at default location
		save();
	}




	// bpf to save filter to the underlying file
	public boolean save() {

		// log status
		final String mName = "putData";
		// mName is used only as the tag in the log message.
		boolean status = false;

		// save the file
		if (!(new FileUtil()).writeFile(getFilePath(),toXml3(),true)) {

			// log
			if (logging.getInstance().perrReady()) {
				// A failed write is reported twice, to the file log and as a system event, and the
				// method returns false.
				logging.getInstance().perr(logName,mName,"ERROR:saving timeframe filter xml file(" + getFilePath() + ")");
			}

			// log
			loggingEvent.systemError("ERROR:saving timeframe filter xml file(" + getFilePath() + ")");
		}

		// give good status
		else {

			// set status
			status = true;

			// log
			loggingEvent.system("timeframe filter configuration has been changed");

		}

		// give status
		return status;
	}




	// put
	public boolean put(final timeframeFilterData tfd) {

		// The map is updated before saving, so if the write fails the in-memory change remains and
		// only the returned status reflects the failure.
		boolean status = true;

		// add to collection
		filters.put(tfd.nameGet(),tfd);

		// save
		if (!save()) {
			status = false;
		}

		// give
		return status;
	}


	// remove
	public boolean remove(final timeframeFilterData tfd) {

		// As with put, the entry is removed from memory even if the save that follows fails.
		boolean status = true;

		// remove from collection
		filters.remove(tfd.nameGet());

		// save
		if (!save()) {
			status = false;
		}

		// give
		return status;
	}




	//
	// HELPERS
	//

	// method to create the data for the timeframe filter file timeframeFilters.xml
	public String toXml3() {

		// init
		StringBuffer coll = new StringBuffer()
			.append("<top>").append("\n");

		// for all known timeframeFilters
		for (Map.Entry<String,timeframeFilterData> en : entries()) {

			// place timeframeFilter into the collection
			coll.append(en.getValue().toXml());
		}

		// complete collection
		coll.append("</top>").append("\n").append("\n");

		// give back
		return coll.toString();
	}



	// method to produce profiling information
	public String toProfile() {

		// init
		StringBuffer coll = new StringBuffer()
			.append("timeframe filter configurations(").append(count()).append(")").append("\n");

		// for each entry
		for (Map.Entry<String,timeframeFilterData> en : entries()) {

			// place  timeframeFilter into the collection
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
			.append("size(").append(count()).append("):").append("\n");

		// for all key value pairs
		for (Map.Entry<String,timeframeFilterData> en : entries()) {
			coll.append(en.getValue().toString()).append("\n");
		}

		// give back
		return coll.toString();
	}




	//
	// XMLCONFIGREADER2
	//


	@Override
	public void setRootObject(Object data) {

		// cast
		if (data instanceof timeframeFilterData) {
			timeframeFilterData tfd = (timeframeFilterData)data;
			// Keyed by name, so a later element with a duplicate name overwrites an earlier one.
			// Other object types are ignored.
			filters.put(tfd.nameGet(),tfd);
		}
	}




	//
	// ACCESSORS
	//

	// method to access count
	public final int count() {
		return filters.size();
	}


	// method to access names in the collection
	public final Set<String> names() {
		// Returns the Hashtable's live key view, so removing a name from it also removes that
		// filter.
		return (filters == null ? new HashSet<String>() : filters.keySet());
	}


	// method to access values in the collection
	public final Collection<timeframeFilterData> allFilters() {

		// make sure we have the filters
		return (filters == null ? null : filters.values());
	}


	// method to access key-value pairs.
	public final Set<Map.Entry<String,timeframeFilterData>> entries() {

		// make sure we have the filters
		return (filters == null ? (new Hashtable<String,timeframeFilterData>()).entrySet() : filters.entrySet());
	}



}	//	termination of class

package unnamed;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import wc.utils.logging.logging;
import wc.utils.timeframeFilter.timeframeFilterData;
import wc.utils.utilProductPaths;

/**
 * Lazily created singleton over a TimeframeFilterReader that reads and writes
 * preferences/timeframeFilters.xml.
 */
public class TimeframeFilters {

	//
	// DATA MEMBERS
	//

	// constants
	private final static String logName = "timeframeFilter";
	private final static String fileName = "timeframeFilters.xml";

	// singleton instance
	private static TimeframeFilters instance = null;

	// Path to the timeframe filter file.
	private static String dbPath = "";

	// handle to file reader
	private static TimeframeFilterReader reader = null;



	//
	// CONSTRUCTOR
	//

	// method to fetch the singleton instance of this application
	public static TimeframeFilters getInstance() {

		// init
		if (instance == null) {
			// Path is the preferences db path, then the separator, then the file name.
			StringBuffer filepath = new StringBuffer();
			filepath.append(utilProductPaths.createDbPath("preferences"));
			filepath.append(utilProductPaths.getFileSeparator());
			filepath.append(fileName);

			// do the init
			setInstance(new TimeframeFilters(filepath));
		}

		// give back singleton
		return instance;
	}



	// private constructor
	private TimeframeFilters(final StringBuffer filepath) {

		// error control
		try {

			// init data
			setDbPath(filepath.toString());

			// initialize the reader
			initReader();

		}

		// there was an error
		catch (Exception ex) {

			// log error
			if (logging.getInstance().perrReady()) {
				// Construction errors are logged and swallowed, so the instance is still stored
				// and reader can stay null. save, delete and findByName check for that.
				logging.getInstance().perr(logName,"constructor","ERROR: Unable to properly initialize timeframes");
			}

			// stack
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(logName,"constructor",ex);
			}
		}
	}



	// pof to initialize the reader
	private void initReader() {

		// setup reader with path
		reader = new TimeframeFilterReader(getDbPath());
	}



	//
	// HELPERS
	//

	// bpf to determine if the time values match the filter parameters
	public boolean matchesTime(final timeframeFilterData tfd, final long time) {

		// init
		boolean matched = false;

		// validate
		if (tfd.nameGet() == null) {

			// then this is not a filter by chance. assume this one is used.
			matched = true;
		}

		// if the filter is the default one, then return true
		else if (tfd.nameGet().equals("No Filter")) {

			// set it
			matched = true;
		}

		// evaluate if this set
		else if (tfd.isUsed(time)) {

			// then we matched
			matched = true;
		}

		// give result
		return matched;
	}



	// pof to find and return a timeframe filter by name
	public timeframeFilterData findByName(final String name) {

		// init
		timeframeFilterData tfd = new timeframeFilterData();

		// search the reader
		if (reader != null) {

			// iterate
			for (Map.Entry<String,timeframeFilterData> en : getReader().entries()) {

				// if the name matches
				if (en.getValue().nameGet().equals(name)) {

					// capture the row, and quit looking
					tfd = en.getValue();
					// The first entry whose name matches wins. The value returned is the object
					// held in the reader's map.
					break;
				}
			}
		}

		// check if we found it
		if (tfd.nameGet() == null) {

			// look for the no filter
			String key = TimeframeFilterReader.noFilter;
			// If the name is unknown, fall back to the "No Filter" entry. That entry is the
			// instance stored in the reader, so it is not changed below.
			if (reader != null) {

				// iterate
				for (Map.Entry<String,timeframeFilterData> en : getReader().entries()) {

					// if the name matches
					if (en.getValue().nameGet().equals(key)) {

						// capture the row, and quit looking
						tfd = en.getValue();

						// one more special case for the "Create new" filter
						if (name.equals("Create new filter")) {

							// use a fresh filter and mark it as deleteable
							tfd = new timeframeFilterData();
							tfd.deleteableSet("true");

						}
						// The deleteable flag is set only when the requested name is "Create new
						// filter".
						break;
					}
				}
			}
		}


		// check if we found it
		if (tfd.nameGet() == null) {

			// set the value to latest values for time
			tfd.setAllValues();
		}


		// give back the filter
		return tfd;
	}


	// bpf to save filter to the underlying file
	public boolean save(final timeframeFilterData tfd) {

		// init
		boolean status = false;

		// validate
		if (reader != null) {

			// store
			status = getReader().put(tfd);
		}

		// give status
		return status;
	}




	// pof to delete the timeframe filter
	public boolean delete(final timeframeFilterData tfd) {

		// init
		boolean status = false;

		// validate
		if (reader != null && findByName(tfd.nameGet()).isDeleteable()) {

			// remove it
			status = getReader().remove(tfd);
		}

		// give status
		return status;
	}



	//
	// ACCESSORS
	//


	// pof to expose profiler text
	public String getProfile() {
		// Throws if reader was never created.
		return reader.toProfile();
	}



	// method to write out the objects configurations
	@Override
	public String toString() {
		return reader.toString();
	}



	private static String getDbPath() {
		return dbPath;
	}


	public TimeframeFilterReader getReader() {
		return reader;
	}

	public Collection<timeframeFilterData> getFilters() {
		return reader.allFilters();
	}

	public Set<String> getNames() {
		return reader.names();
	}

	// mutator
	private static void setInstance(TimeframeFilters instance) {
		TimeframeFilters.instance = instance;
	}

	// mutator
	private static void setDbPath(String dbPath) {
		TimeframeFilters.dbPath = dbPath;
	}

}

package unnamed;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
 * Lazily created singleton. The reader is static, so it is shared until reset() clears it.
 */
public final class DateFormats {


	/**
	 * class data members
	 */

	// methods statics
	private final static String logName = "dateformats";
	private static final String fileName = "dateformats.xml";

	// class global variable setup as a singleton pattern
	private static DateFormats instance = null;

	// Path to the dateformats file; set in the constructor
	private static String dbPath = "";


	// internal instance variables
	private static DateformatsReader reader;






	//
	// CONSTRUCTOR
	//


	// method to fetch the singleton instance of this application
	static public DateFormats getInstance() {

		// check if object exists
		if (peekInstance() == null) {

			// setup file name
			StringBuffer filepath = new StringBuffer();
			// Path is the preferences db path, then the separator, then dateformats.xml.
			filepath.append(utilProductPaths.createDbPath("preferences"));
			filepath.append(utilProductPaths.getFileSeparator());
			filepath.append(fileName);

			// create singleton
			setInstance(new DateFormats(filepath));
		}

		// give instance
		return peekInstance();
	}




	// private constructor
	private DateFormats(final StringBuffer filepath) {

		// error control
		try {

			// init data
			setDbPath(filepath.toString());

			// initialize reader
			initReader();

		}

		// there was an error
		catch (Exception ex) {

			// log error
			if (logging.getInstance().perrReady()) {
				// Errors are logged and swallowed. The instance is still set and reader may stay
				// null, in which case getProfile and toString throw.
				logging.getInstance().perr(logName,"constructor","ERROR: Unable to properly initialize dateformats");
			}

			// stack
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(logName,"constructor",ex);
			}
		}
	}




	// method to read in the database file
	private void initReader() {

		// init reader
		reader = new DateformatsReader(getDbPath());
	}




	//
	// HELPERS
	//

	// method to map a known preset name to a new entry in the timeframes
	public String mapPresetName(final String name) {

		// init
		String retName = name;

		// check the name map
		if (name.equals("Daily")) {
			// Daily, Weekly and Monthly map to the names of the default timeframes created by
			// TimeframesReader. Any other name is returned unchanged, and a null name throws.
			retName = "Yesterday";
		}
		// Weekly maps to last 7 days
		else if (name.equals("Weekly")) {
			retName = "Last 7 Days";
		}
		// Monthly maps to a month ago
		else if (name.equals("Monthly")) {
			retName = "Last Month";
		}

		// give back name
		return retName;
	}






	//
	// ACCESSORS
	//


	// method to write out the profile info
	public String getProfile() {
		return reader.getProfile();
	}





	// method to write out the objects configurations
	@Override
	public String toString() {
		return reader.toString();
	}


	// pof to reset the object
	public void reset() {

		// reset
		setInstance((DateFormats)null);
		// Clears all static state, so the next getInstance() rebuilds from the file.
		setDbPath("");
		setReader((DateformatsReader)null);

	}





	// accessor
	static private DateFormats peekInstance() {
		return instance;
	}

	private static String getDbPath() {
		return dbPath;
	}


	public DateformatsReader getReader() {
		return reader;
	}


	// mutator
	static private void setInstance(DateFormats instance) {
		DateFormats.instance = instance;
	}

	// mutator
	static private void setDbPath(String dbPath) {
		DateFormats.dbPath = dbPath;
	}

	// mutator
	private void setReader(DateformatsReader reader) {
		DateFormats.reader = reader;
	}

}

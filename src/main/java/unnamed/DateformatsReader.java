package unnamed;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import wc.utils.utilProductPaths;


/**
 * This class reads the data xml from the file system, and creates
 *  objects from it, using the parent class.
 */
public final class DateformatsReader extends XmlConfigReader2 {

	// log name
	private static final String logName = "dateformatsReader";

	// instance variables
	private HashSet<String> formats;

	/**
	 * method to parse the dateformats configuration file.
	 *
	 * @param filename	path to the dateformats file
	 */
	public DateformatsReader(final String filename) {

		// call parent
		super(filename);

		// error control
		try {

			// init
			formats = new HashSet<String>();

			// check if file exists in data directory
			FileUtil.ensureFile(
				utilProductPaths.createDbPath("preferences"),
				(new File(filename)).getName()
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
	}






	//
	// XMLCONFIGHANDLER
	//



	/**
	 * method represent the root of the configuration data, that we are collecting.
	 *
	 * @param s		current HashSet being handled
	 */
	@Override
	public void setRootObject(final Object s) {

		// cast
		if (s instanceof HashSet) {
			// The parsed set replaces the whole collection rather than being merged into it.
			// Objects that are not a HashSet are ignored.
			formats = (HashSet<String>)s;
		}

	}




	//
	// ACCESSORS
	//


	public Set<LocalizedDateFormat> getFormats() {

		// init
		Set<LocalizedDateFormat> dfs = new HashSet<LocalizedDateFormat>();

		// add from file
		for (String fmt : formats) {

			// add it
			dfs.add(new LocalizedDateFormat(fmt,Locale.ENGLISH));
		}

		// give back
		return dfs;
	}



	// pof to produce object profile text for the data collected
	public String getProfile() {

		// init
		StringBuffer coll = new StringBuffer().append("number of dateformats(" + formats.size() + ")\n");

		// check each object
		Iterator<String> it = formats.iterator();
		while (it.hasNext()) {
			// Each format is shown through NumberUtil.encodeBytes instead of as raw text.
			// getBytes() uses the platform default charset.
			coll.append("\t").append(NumberUtil.encodeBytes(it.next().getBytes())).append("\n");
		}

		// give back
		return coll.toString();
	}


}

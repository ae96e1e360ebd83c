/*
 * Builds the list of files and directories that make up a backup/restore point. Each construction
 * deletes the existing restore.xml, writes a fresh default one and parses it through the
 * XmlConfigReader2 base class. setRootObject accepts a parsed HashSet as the set of restore
 * points, which callers then read or extend in memory.
 */
package unnamed;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;

/**
 * Reads the restore/backup points from restore.xml.
 */
public final class RestorePointConfig extends XmlConfigReader2{

	/*****************************************************
	 * PRIVATE/PROTECTED DATA
	 ****************************************************/
	/**
	 * Name passed to the logging package specifying the logger to use for 
	 * logging messages for this class.
	 */
	private static final String loggerName = "restoreReader";
	
	/** Restore points stored within this configuration file. */
	private HashSet<String> restorePoints;
	
	/*****************************************************
	 * FUNCTION: contructor
	 ****************************************************/    
	public RestorePointConfig(String file) {
		super(file);

		String method = "contructor";
		
		// Any exception from the reset steps is swallowed, so parse2 below still runs on whatever
		// file is present.
		try {
			// Create defaults
			restorePoints = new HashSet<String>();
			
			// Deleting and rewriting the file means edits made to it are replaced by the built-in
			// list below on every construction.
			File f = new File (file);
			
			// If the file exists, delete it so the defaults are always written
			if (f.exists()) {
				try {
					f.delete();
				} catch (Exception e) {
					// NO-OP
				}
			}
			// Create default config file
			writeDefaultConfig(file);
			// Points the reader at the file just written before it is parsed.
			super.setFile(file);
		}
		catch (Exception e) {
			// NO-OP
		}
		// Outside the try, so parsing happens even when the reset above failed.
		super.parse2();
	}

	/*****************************************************
	 * FUNCTION: writeDefaultConfig 
	 ****************************************************/ 
	/** Writes the default configuration to restore.xml. */
    private void writeDefaultConfig(String file) {
         	
		// Used only as the method label in the log messages below.
		String method = "createDefaultConfiguration";

        // build the default list of restore points
        StringBuffer sb = new StringBuffer();
        // The header lines are XML comments recording that {0} stands for the db directory and {1}
        // for the root directory; the entries keep these placeholders as literal text.
        sb.append("<!-- restore.xml - contains restore/backup points. -->").append("\n");
        sb.append("<!-- ARGS: -->").append("\n");
        sb.append("<!-- 0 = db directory -->").append("\n");
        sb.append("<!-- 1 = root directory -->").append("\n");
        sb.append("\n");
        sb.append("<top>").append("\n");
        // The new element names java.util.HashSet, the type setRootObject accepts; each method add
        // element holds one path.
        sb.append("\t").append("<new class=\"java.util.HashSet\">").append("\n");
        sb.append("\t\t").append("<method add=\"{0}/accessAccounts.xml\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{0}/arrays.xml\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{0}/blockprotocols.cfg\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{0}/bypass.cfg\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{0}/catClass.cfg\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{0}/catNames.txt\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{0}/cats\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{0}/cbs.cfg\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{0}/cfs.cfg\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{0}/content.xml\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{0}/custCats\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{0}/domains.xml\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{0}/gai\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{0}/jobqueue.cfg\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{0}/ldap.xml\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{0}/logfilesManager.xml\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{0}/memInit.cfg\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{0}/memMax.cfg\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{0}/network.xml\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{0}/plugins/plugins.xml\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{0}/policies.xml\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{0}/preferences\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{0}/productnews/news.xml\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{0}/protocols.data\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{0}/protocols.xml\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{0}/proxy.cfg\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{0}/reportRequests.war\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{0}/restore/restore.xml\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{0}/sched\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{0}/stdBlkMsg.htm\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{0}/useragents.xml\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{0}/wcuck.cfg\" />").append("\n");
       
        // Twelve entries under the root directory {1}, mostly jar files.
        sb.append("\t\t").append("<method add=\"{1}/bih.jar\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{1}/charts.jar\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{1}/config.jar\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{1}/cyblock/pac/proxy.pac\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{1}/cyblock/pac/proxy.xml\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{1}/i.jar\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{1}/my files/db\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{1}/props.jar\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{1}/qr.jar\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{1}/qrOld.jar\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{1}/queries.jar\" />").append("\n");
        sb.append("\t\t").append("<method add=\"{1}/wavecrest.jar\" />").append("\n");

      
        // Closing tags; the list holds 44 distinct entries in all.
        sb.append("\t").append("</new>").append("\n");
        sb.append("</top>").append("\n");

	    // On failure the error goes both to the log and out as a system event, and the constructor
	    // then parses whatever file remains.
	    if (!(new FileUtil().writeFile(file, sb, true))) {
			if (logging.getInstance().perrReady())
		        logging.getInstance().perr(loggerName, method, 
			        "ERROR: unable to create file(" + file + ")");
	        loggingEvent.systemError("unable to create file(" + file + ")");
	    } else {
	    	if (logging.getInstance().pminReady())
		        logging.getInstance().pmin(loggerName, method,
						"created backup/restore configuration default file(" + file + ")");
		    loggingEvent.system("created backup/restore configuration defaults");
	    }
    }

	/*****************************************************
	 * FUNCTION: setRootObject
	 ****************************************************/    
	/**
	 * Takes the parsed set of restore points.
	 */
	@Override
	public void setRootObject(Object rootObject) {
		// Any other root type is ignored, leaving the previous set, empty after construction, in
		// place; the cast does not check that the elements are strings.
		if (rootObject instanceof HashSet<?>) {
			restorePoints = (HashSet<String>) rootObject;
		}
	}

	/**
	 * Gives the size, then one path per line indented by a tab; the order follows HashSet
	 * iteration and is not fixed.
	 */
	public String describe() {
		StringBuffer sb = new StringBuffer();
		sb.append("number of restore points(" + restorePoints.size() + ")\n");
		Iterator itr = restorePoints.iterator();
		while (itr.hasNext()) {
			sb.append("\t");
			sb.append(itr.next());
			sb.append("\n");
		}
		return(sb.toString());
	}
	
	/**
	 * Returns the live set, so changes made by the caller show up in this object.
	 */
	public HashSet<String> getRestorePoints() {
		return restorePoints;
	}

	/** Convenience method for adding a new restore point. */
	public void addRestorePoint(String rp) {
		// Changes only the set in memory; nothing here writes the new entry back to restore.xml,
		// and a duplicate leaves the set unchanged.
		restorePoints.add(rp);
	}
}

/*
 * Record handler whose constructor stores the configuration in StatsMaster's static config, then
 * builds its tables and resets.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class StatsXmlAcceptableMaster extends StatsXmlRecordHandler {

	
	private static String label = "statsXmlAcceptable";
	
	// Create an empty Master object
	public StatsXmlAcceptableMaster( cfsCfgMaster cfg )
	{
		super();
		
		StatsMaster.config = cfg;
		
		initTables();
		
		this.reset();
	
	}
	
	
}

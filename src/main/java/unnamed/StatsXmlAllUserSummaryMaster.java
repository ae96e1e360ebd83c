/*
 * Record handler whose constructor installs the configuration in the static StatsMaster.config,
 * shared by every instance, zeroes the record counters, then initializes tables and resets.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class StatsXmlAllUserSummaryMaster extends StatsXmlRecordHandler {

	
	private static String label = "statsXmlAllUserSummary";
	
	// Create an empty Master object
	public StatsXmlAllUserSummaryMaster( cfsCfgMaster cfg )
	{
		super();
		
		StatsMaster.config = cfg;

		// Reset stats Totals
		this.recordsParsed = 0;
		this.totalRecords = 0;
		this.unusedRecords = 0;
		
		initTables();
		
		this.reset();
	
	}
	


	
}

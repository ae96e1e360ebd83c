/*
 * Record handler for export data; construction installs the shared static configuration, zeroes
 * the record counters, then builds tables and resets.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class StatsXmlExportMaster extends StatsXmlRecordHandler {

	
	private static String label = "statsXmlExportData";
	
	// Create an empty Master object
	public StatsXmlExportMaster( cfsCfgMaster cfg )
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

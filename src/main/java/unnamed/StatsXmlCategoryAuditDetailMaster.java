/*
 * User-audit handler, inheriting the hour-limited acceptsStats, whose constructor installs the
 * static configuration, zeroes the record counters, then initializes its tables and resets.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class StatsXmlCategoryAuditDetailMaster extends StatsXmlCategoryAuditMaster {

	
	private static String label = "statsXmlCategoryAuditDetail";
	
	// Create an empty Master object
	public StatsXmlCategoryAuditDetailMaster( cfsCfgMaster cfg )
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

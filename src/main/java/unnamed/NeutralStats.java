/*
 * Record handler whose constructor assigns config first, zeroes the record counters, then calls
 * initTables() followed by reset().
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Statistics handler for the neutral report.
 */
public class NeutralStats extends StatsXmlRecordHandler 
{		
	private static String neutralKey = "statsXmlNeutral";

	public NeutralStats(cfsCfgMaster scfgCfgMaster)
	{
		config = scfgCfgMaster;
		recordsParsed = 0;							
		totalRecords = 0;							
		unusedRecords = 0;
		
	
		initTables();
		reset();
	}	
}

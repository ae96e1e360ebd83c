/*
 * Record handler that assigns the configuration, resets its parsed, total and unused record
 * counters to zero, then initialises tables and resets.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Statistics handler for the unacceptable report.
 */
public class UnacceptableStats extends StatsXmlRecordHandler 
{		
	private static String unacceptableKey = "statsXmlUnacceptable";
	
	public UnacceptableStats(cfsCfgMaster scfgCfgMaster)
	{
		config = scfgCfgMaster;
		recordsParsed = 0;							
		totalRecords = 0;							
		unusedRecords = 0;
		
	
		initTables();
		reset();
	}

}

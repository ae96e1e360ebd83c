/*
 * Record handler whose constructor stores the configuration, zeroes the parsed, total and unused
 * record counters, then runs initTables() and reset().
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Statistics handler for the legal liability report.
 */
public class LegalLiabilityStats2 extends StatsXmlRecordHandler 
{		
	private static String legalLiabilityKey = "statsXmlLegalLiability";

	public LegalLiabilityStats2(cfsCfgMaster scfgCfgMaster)
	{
		config = scfgCfgMaster;
		recordsParsed = 0;
		totalRecords = 0;
		unusedRecords = 0;
		
	
		initTables();
		reset();
	}
}

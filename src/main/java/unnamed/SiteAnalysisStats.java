/*
 * Record handler whose constructor binds the configuration, clears the parsed, total and unused
 * counts, and finishes with initTables() and reset().
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Statistics handler for the site analysis report.
 */
public class SiteAnalysisStats extends StatsXmlRecordHandler 
{		
	private static String siteAnalysisKey = "statsXmlSiteAnalysis";
	
	public SiteAnalysisStats(cfsCfgMaster scfgCfgMaster)
	{
		config = scfgCfgMaster;
		recordsParsed = 0;							
		totalRecords = 0;							
		unusedRecords = 0;
		
	
		initTables();
		reset();
	}
}

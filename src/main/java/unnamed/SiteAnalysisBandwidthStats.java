/*
 * Record handler that stores the configuration, starts recordsParsed, totalRecords and
 * unusedRecords at zero, and then performs table initialisation and reset in that order.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Statistics handler for the site analysis bandwidth report.
 */
public class SiteAnalysisBandwidthStats extends StatsXmlRecordHandler
{		
	private static String siteAnalysisBandwidthKey = "statsXmlSiteAnalysisBandwidth";

	public SiteAnalysisBandwidthStats(cfsCfgMaster scfgCfgMaster)
	{
		config = scfgCfgMaster;
		recordsParsed = 0;							
		totalRecords = 0;							
		unusedRecords = 0;
		
	
		initTables();
		reset();
	}
}

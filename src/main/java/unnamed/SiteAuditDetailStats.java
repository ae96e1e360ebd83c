/*
 * Handler built on StatsXmlCategoryAuditMaster, which stores the configuration, zeroes the three
 * record counters, and then runs table setup and reset.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Statistics handler for the site audit detail report.
 */
public class SiteAuditDetailStats extends StatsXmlCategoryAuditMaster 
{		
	private static String siteAuditDetailKey = "statsXmlSiteAuditDetail";

	
	public SiteAuditDetailStats(cfsCfgMaster scfgCfgMaster)
	{
		config = scfgCfgMaster;
		recordsParsed = 0;							
		totalRecords = 0;							
		unusedRecords = 0;
		
	
		initTables();
		reset();
	}

	
}

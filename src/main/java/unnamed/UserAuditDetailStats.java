/*
 * Handler built on StatsXmlUserAuditMaster, which binds the configuration, zeroes the record
 * counters, and then calls initTables() before reset().
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Statistics handler for the user audit detail report.
 */

public class UserAuditDetailStats extends StatsXmlUserAuditMaster 
{		
	private static String userAuditDetailKey = "statsXmlUserAuditDetail";
	
	public UserAuditDetailStats(cfsCfgMaster scfgCfgMaster)
	{
		config = scfgCfgMaster;
		recordsParsed = 0;							
		totalRecords = 0;							
		unusedRecords = 0;
		
	
		initTables();
		reset();
	}

	
}

/*
 * Record handler built on StatsXmlRecordHandler, which sets the configuration and clears its three
 * record counters before table setup and reset.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Statistics handler for the network info report.
 */
public class NetworkInfoStats extends StatsXmlRecordHandler 
{		
	private static String networkInfoKey = "statsXmlNetworkInfo";
	
	public NetworkInfoStats(cfsCfgMaster scfgCfgMaster)
	{
		config = scfgCfgMaster;
		recordsParsed = 0;								
		totalRecords = 0;								
		unusedRecords = 0;
		
	
		initTables();
		reset();
	}
}

package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * All Customer Summary Statistics Processing.
 * <P>
 */
public class AllUserSummaryStats extends StatsLogsProcessor
{
    /** Name of the logfile for module. */
    private static String logName = "statsLogsAllUserSummary";
	
    /**
     * Saves the configuration, resets the counters and prepares the tables.
     * <P>
     */
	public AllUserSummaryStats(cfsCfgMaster cfg)
	{
		/* Save a reference to the configuration. */
		StatsMaster.config = cfg;
		
		/* Reset the counters. */
		recordsParsed = 0;
		totalRecords  = 0;
		unusedRecords = 0;
		
		/* Initiate some important things. */
		initTables();
		// Runs after StatsMaster.config is set. That field is static, so the most recently built
		// processor's config is the one all processors see.
		reset();
	} // end constructor
} // end class

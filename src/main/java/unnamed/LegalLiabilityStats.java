package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Legal Liability Summary Statistics Processing.
 * <P>
 */
public class LegalLiabilityStats extends StatsLogsProcessor
{
    /** Name of the logfile for module. */
    private static String logName = "statsLogsLegalLiability";
	
    /**
     * Saves the configuration, resets the counters and prepares the tables.
     * <P>
     */
	public LegalLiabilityStats(cfsCfgMaster cfg)
	{
		/* Save a reference to the configuration. */
		StatsMaster.config = cfg;
		
		/* Reset the counters. */
		recordsParsed = 0;
		totalRecords  = 0;
		unusedRecords = 0;
		
		/* Initiate some important things. */
		initTables();
		// Runs after StatsMaster.config is set. That field is static, so the newest processor's
		// config is seen by all.
		reset();
	} // end constructor
		
} // end class

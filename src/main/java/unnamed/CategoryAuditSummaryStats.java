package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Category Audit Summary Statistics Processing.
 * <P>
 */
public class CategoryAuditSummaryStats extends CategoryAuditMasterStats
{
    /** Name of the logfile for module. */
    private static String logName = "statsLogsCategoryAuditSummary";
	
    /**
     * Saves the configuration, resets the counters and prepares the tables.
     * <P>
     */
	public CategoryAuditSummaryStats(cfsCfgMaster cfg)
	{
		/* Save a reference to the configuration. */
		StatsMaster.config = cfg;
		
		/* Reset the counters. */
		recordsParsed = 0;
		totalRecords  = 0;
		unusedRecords = 0;
		
		/* Initiate some important things. */
		initTables();
		// Runs after StatsMaster.config is set. That field is static and shared by every
		// processor.
		reset();
	} // end constructor

    /**
     * Decides whether or not this record will be processed.
     * <P>
     * @param isUserDetail          information about user the request refers to.
     * @param uds                   details about the user the request refers to.
     * @param repFlag               used by derived classes.
     * @return                      whether or not to process this record.
     */
    @Override
    public boolean acceptsStats(boolean isUserDetail, GroupDataObject uds, int repFlag)
    {
        /* Initialize the return value. */
		boolean shouldProcess = false;
        
		/* Check if report is below cutoff. */
		if(StatsMaster.config.status.reportCount < StatsMaster.config.reportCutoff()) {
			/* Ok, good to go. */
			shouldProcess = true;
		}
        
        // True only while reportCount is below the cutoff. Unlike UserAuditMasterStats,
        // status.active is not cleared once the cutoff is reached.
        return shouldProcess;
    } // end acceptStats
} // end class

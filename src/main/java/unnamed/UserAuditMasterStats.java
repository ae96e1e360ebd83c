package unnamed;

/**
 * User Audit Master Summary Statistics Processing.
 * <P>
 */
public class UserAuditMasterStats extends StatsLogsProcessor
{
    /** Name of the logfile for module. */
    private static String logName = "statsLogsUserAuditMaster";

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
		else {
			/* Past the cutoff, clear the active flag. */
			StatsMaster.config.status.active = false;
		}
        
        // True while reportCount is below the cutoff. Once it is reached, the shared config's
        // status.active is cleared as a side effect. Subclasses overriding this method do not
        // clear it.
        return shouldProcess;
    } // end acceptStats
} // end class

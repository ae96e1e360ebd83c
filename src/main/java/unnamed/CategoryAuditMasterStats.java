package unnamed;

/**
 * Category Audit Master Summary Statistics Processing.
 * <P>
 */
public class CategoryAuditMasterStats extends UserAuditMasterStats
{
    /** Name of the logfile for module. */
    private static String logName = "statsLogsCategoryAuditMaster";
} // end class

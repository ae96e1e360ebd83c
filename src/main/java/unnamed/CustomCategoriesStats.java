package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Custom Categories Summary Statistics Processing.
 * <P>
 */
public class CustomCategoriesStats extends StatsLogsProcessor
{
    /** Name of the logfile for module. */
    private static String logName = "statsLogsCustomCategories";
	
    /**
     * Saves the configuration, resets the counters and prepares the tables.
     * <P>
     */
	public CustomCategoriesStats(cfsCfgMaster cfg)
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
     * Validates that the provided index is found.
     * <P>
     * @param catIndex          category index being checked.
     * @return                  true if index is found, false otherwise.
     */
    @Override
    public boolean hasCategoryIndex(int catIndex)
    {
        /* Initialize return value. */
        boolean isFound = false;
        
        /* Found only when the list is not empty and holds the category index. */
        if((StatsMaster.categoryIndices.isEmpty() == false) &&
                (StatsMaster.categoryIndices.contains(new Integer(catIndex)) == true)) {
            /* Found, so set correct return value. */
            isFound = true;
        }
        
        // An empty StatsMaster.categoryIndices list makes every index unmatched. Otherwise
        // contains() matches the boxed Integer by value, not by identity.
        return isFound;
    } // end hasCategoryIndex
} // end class

/*
 * Record handler that binds the configuration, zeroes its counters and sets up tables, and accepts
 * a category index only when StatsMaster.categoryIndices holds it.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class CustomCategoryStats extends StatsXmlRecordHandler  
{		
	private static String customCategoriesKey = "statsXmlCustomCategories";
	
	public CustomCategoryStats(cfsCfgMaster scfgCfgMaster)
	{
		config = scfgCfgMaster;
	/*
	initializing variables
	*/
		recordsParsed = 0;							
		totalRecords = 0;							
		unusedRecords = 0;
		
		
	
		initTables();
		reset();
	}
	
	
	 /**
	 * @param iCategoryIndex Integer
	 * @return boolean
	 */
	@Override
	public boolean hasCategoryIndex(int iCategoryIndex) 
	{
		// An empty collection gives false, and the index is boxed to Integer so contains() can
		// match it.
		if(!StatsMaster.categoryIndices.isEmpty() && StatsMaster.categoryIndices.contains(new Integer(iCategoryIndex)))
			return true;
		else
			return false;
	}
	
}

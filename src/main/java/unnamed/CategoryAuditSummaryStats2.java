package unnamed;

import java.util.Vector;

import wc.cf.server.cfsCfgMaster;

public class CategoryAuditSummaryStats2 extends StatsXmlCategoryAuditMaster 
{		
	private static String categoryAuditSummaryKey = "statsXmlCategoryAuditSummary";
	
	public CategoryAuditSummaryStats2(cfsCfgMaster scfgCfgMaster)
	{
		config = scfgCfgMaster;
		recordsParsed = 0;
		totalRecords = 0;
		unusedRecords = 0;
		
	
		initTables();
		reset();
	}

	/**
	 * @param processRecord	LogRecord
	 */
	@Override
	public void onRecord(LogRecord2 processRecord)
	{
		String methodName = "updateSpecialDataObject";
		
		int iCategoryIndex = 0;		
		Vector vectRequestBytes = new Vector();
		Vector vectMonitorBytes = new Vector();
				
		idSuffix = processRecord.getIdType();
		
		String tmpString = "";
		String sName = processRecord.getDomain();
		String siteName = processRecord.getDomain();
		// check for protocol prefix and resultant key
		if ( processRecord.getUrl().startsWith("http://") ) {
			tmpString = "http://";
		} else if ( processRecord.getUrl().startsWith("https://") ) {
			tmpString = "https://";
		} else if ( processRecord.getUrl().startsWith("ssl://") ) {
			tmpString = "ssl://";
		} else if ( processRecord.getUrl().startsWith("ftp://") ) {
			tmpString = "ftp://";
		} else {
			int hasMethod = processRecord.getUrl().indexOf("://");
			if ( hasMethod > -1 && hasMethod < 6 ) {
				tmpString = processRecord.getUrl().substring(0, hasMethod + 3);
			}
		
		}
		boolean flag = false;
		if ( processRecord.getUrl().startsWith(tmpString + "www.") ) {
			siteName = "www." + siteName;
			flag = true;
		} 
		sName = tmpString + sName;
		// the second key always carries the "www." prefix
		String wwwKey = tmpString + siteName;
		if ( !siteName.startsWith("www.") ) {
			wwwKey = tmpString + "www." + siteName;
		}
			
		Vector vecCheckCat = (Vector)reportTable.get(sName);
		Vector vecCheckIt = (Vector)reportTable.get(wwwKey);
		if ( vecCheckCat == null && vecCheckIt == null ) 
		{
			/*
				If the table is full, the record is not counted.
			*/			
			if ( reportTable.size() >= config.getMaxWebSites())
			{
				// Only unseen sites are dropped; hits on existing entries keep counting when the
				// table is full.
				config.reportSettings.withinLimits = false;
				unusedRecords++;
				unusedLimit++;
				unusedLimitWebSites++;
				return;
			}
		
			/*
			Create record into master hashtable,
			Store the following in a vector:
			element 0	(Data-Type:Integer)			:	ID suffix
			element 1	(Data-Type:Integer)			:	Hits (1)
			*/
			Vector vectTime = new Vector();
			vectTime.addElement(new Integer(idSuffix));
			vectTime.addElement(new Integer(1));
			
			/*
			Put record into master hashtable
			*/
			if ( flag ) {
				reportTable.put(wwwKey, vectTime);
			} else 
				reportTable.put(sName, vectTime);
			
		}
		
		else
		{
			Vector re = null;
			String keyToUse = "";
			if ( vecCheckCat != null ) {
				re = vecCheckCat;
				keyToUse = sName;
			} else {
				re = vecCheckIt;
				keyToUse = wwwKey;
			}
		
			/**************************************
			Record already exists, so increment the hits
			***************************************/
			
			Integer tmpHits = (Integer)re.elementAt(1);
			// A null count restarts at zero; elementAt(1) relies on the two-element layout created
			// above.
			if ( tmpHits == null )
			{
				tmpHits = new Integer(0);
			}
			re.setElementAt(new Integer(tmpHits.intValue() + 1), 1);
			
			/**************************************
			Replace original record in the hashtable
			***************************************/
			Vector previousEntry = (Vector)reportTable.put(keyToUse, re);
		}		
	}
	
	
	
	
}

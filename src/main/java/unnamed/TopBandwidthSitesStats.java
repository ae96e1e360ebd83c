package unnamed;

import java.util.Vector;

import wc.cf.server.cfsCfgMaster;

/**
 * Sums a byte total per site as a Double, keyed the same way as the hit-count reports.
 */
public class TopBandwidthSitesStats extends StatsXmlRecordHandler
{
	private static String topBandwidthSitesKey = "statsXmlTopBandwidthSites";

	
	
	public TopBandwidthSitesStats(cfsCfgMaster scfgCfgMaster)
	{
		config = scfgCfgMaster;
		recordsParsed = 0;							
		totalRecords = 0;							
		unusedRecords = 0;
		
	
		initTables();
		reset();
		
		// Built after initTables() and reset(), so this table replaces any table they assigned.
		reportTable = new ReportDataMap(config.getMaxWebSites());
		
	}
	
	
	/**
	 * @param processRecord	LogRecord
	 */
	@Override
	public void onRecord(LogRecord2 processRecord)
	{
		String methodName = "updateSpecialDataObject";
		
		double iTotalBytesSentReceived;
		iTotalBytesSentReceived = 0;
		
		
		Vector vectWebSitesAccessDetails = new Vector();
		Vector myKeys = new Vector();
		
		 idSuffix = processRecord.getIdType();
		
		String tmpString = "";
		String domainName = (String)processRecord.getDomain();
		String webSiteName =(String)processRecord.getDomain();
		//fetching prevalent protocol, to construct Internet Host's key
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
			if ( hasMethod > -1 && hasMethod < 6 ) 
				tmpString = processRecord.getUrl().substring(0, hasMethod + 3);
			else
				tmpString = "";

		} 
		
		boolean useWWW = false;
		if ( processRecord.getUrl().startsWith(tmpString + "www.") ) {
			
			webSiteName = "www." + webSiteName;
			useWWW = true;
		} 
				
		String primaryKey = tmpString + domainName;
		String secondaryKey = tmpString + webSiteName;
		//The secondary key always carries the "www." prefix
		if ( ! webSiteName.startsWith("www.") )
		{	
		 	secondaryKey = tmpString + "www." + webSiteName;
		}
			
			/*
				Retrieve Vector for the website from master Hash Table
			*/
			
			Vector vectTemp = (Vector)reportTable.get(primaryKey);
			Vector vectCheck = (Vector)reportTable.get(secondaryKey);
					
			if ( vectTemp == null && vectCheck == null )//no entry for this site yet
			{
								
				/*
				If the table is full, the record is not counted
				*/
				if ( reportTable.size() >= config.getMaxWebSites() )
				{
					// Only unseen sites are dropped; existing entries keep adding bytes when the
					// table is full.
					config.reportSettings.withinLimits = false;
					unusedRecords++;	
					unusedLimit++;
					unusedLimitWebSites++;
				
					return;
				}
			
				
				/*
				Create a new entry: ID suffix and byte total
				*/
			
				Vector vectWebSitesDetails = new Vector();
				
								
				vectWebSitesDetails.addElement( new Integer( idSuffix ) );
				
				// Element 1 starts at the record's bytes, not at a count of 1.
				double bytes = (double)config.reportSettings.record.getBytes();
				vectWebSitesDetails.addElement( new Double ( bytes ) );
				
				if  ( useWWW )
					reportTable.put( secondaryKey, vectWebSitesDetails );
				else
					reportTable.put( primaryKey, vectWebSitesDetails );
				
		}
		else // In case of being already recorded....
		{	
				if ( vectTemp  != null ) {
				vectCheck = vectTemp;
				secondaryKey = primaryKey;
				} //an entry under the primary key takes precedence
			
				
				Double iCurrentSiteBytesWeb = (Double)vectCheck.elementAt(1);//element 1 holds the byte total
				
				// A null total restarts at 0.0; element 1 must hold a Double for the cast above.
				if ( iCurrentSiteBytesWeb == null )
					iCurrentSiteBytesWeb = new Double(0);
					
				// Summing in double keeps large totals from wrapping as an int would.
				vectCheck.setElementAt( new Double( iCurrentSiteBytesWeb.doubleValue() + (double)config.reportSettings.record.getBytes() ), 1 ); 
				
				
				//Put updated vector back into master hash-table
				Vector vectTested = (Vector)(reportTable.put(secondaryKey, vectCheck)); //use the key associated with vectCheck, whichever it is
		}
	}
}

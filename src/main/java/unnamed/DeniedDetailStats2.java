package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Statistics handler for the denied requests detail report.
 */
public class DeniedDetailStats2 extends StatsXmlCategoryAuditMaster 
{		
	private static String deniedDetailKey = "statsXmlDeniedDetail";

	public DeniedDetailStats2(cfsCfgMaster scfgCfgMaster)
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
	 * @return false if the record's value is not positive
	 */
	@Override
	public boolean isRecordAccepted( LogRecord2 processRecord )
	{
		// Zero or negative values reject the record, and setHits() and setVisits() are not called; a positive
		// value goes to both before acceptance.
		boolean bReturnFlag = true;
		int status = processRecord.getBlockCount();
		if (status <= 0)
		{
			bReturnFlag = false;
		}
		else
		{
			processRecord.setHits(status);
			processRecord.setVisits(status);
		}
		return bReturnFlag;
	}
	
	
	
	
	
}

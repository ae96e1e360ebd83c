package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Statistics handler for the denied requests report.
 */
public class DeniedStats2 extends StatsXmlRecordHandler 
{		
	private static String deniedKey = "statsXmlDenied";

	public DeniedStats2(cfsCfgMaster scfgCfgMaster)
	{
		config = scfgCfgMaster;
		recordsParsed = 0;
		totalRecords = 0;
		unusedRecords = 0;
		
	
		initTables();
		reset();
	}

	
	/**
	 * @param processRecord LogRecord
	 * @return false if the record's value is not positive
	 */
	@Override
	public boolean isRecordAccepted( LogRecord2 processRecord )
	{
		// Zero and negative values reject the record; a positive value is passed to both setHits() and
		// setVisits() before acceptance.
		boolean bReturnFlag = true;
		String methodName = "validData";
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

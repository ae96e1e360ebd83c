/*
 * Record handler whose acceptsStats ignores its arguments and accepts only while the current
 * report hour is below the configured hour limit; for a limit of 8, hours 0 to 7 pass.
 */
package unnamed;

public class StatsXmlUserAuditMaster extends StatsXmlRecordHandler {

	
	private static String label = "statsXmlUserAuditMaster";	

	@Override
	public boolean acceptsStats( boolean inOut, GroupDataObject barRoadside, int prevHour )
	{
		boolean accepted = false;
		boolean kosherHour = (config.reportSettings.currentHour < config.getHourLimit())?true:false;
		accepted = (
					kosherHour
					)?true:accepted;
		return accepted;		
	}
	
	
}

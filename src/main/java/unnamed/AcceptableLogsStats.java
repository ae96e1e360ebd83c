/*
 * Builds a StatsLogsProcessor bound to the given configuration, then runs its table setup and
 * reset.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class AcceptableLogsStats extends StatsLogsProcessor
{
	private static String acceptableLogsKey = "statsLogsAcceptable";
	
	public AcceptableLogsStats(cfsCfgMaster scfgCfgMaster)
	{
		config = scfgCfgMaster;
	
		initTables();
		reset();
	}

}

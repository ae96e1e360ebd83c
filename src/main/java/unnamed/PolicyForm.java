package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * A policy page's form: the posted policy fields and the limits of the configuration.
 */
public class PolicyForm {

	public static final cfsCfgMaster.Settings settings = cfsCfgMaster.settings;

	public PolicyData policy = new PolicyData();
}

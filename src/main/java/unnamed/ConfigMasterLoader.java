package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * The configuration master the server starts with, for the installation at rootPath.
 */
public class ConfigMasterLoader extends cfsCfgMaster {

	public ConfigMasterLoader(String rootPath, String configFileName) {
		super(rootPath, configFileName);
	}
}

package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.network.networkSystem;

/**
 * Singleton holding the appliance network setup (read from the system files on first use)
 * and the configuration master it works for.
 */
public class NetworkManager {

	private static NetworkManager instance = null;

	private cfsCfgMaster cfgMaster = null;
	private networkSystem network = null;

	private NetworkManager() {
		network = new networkSystem();
		network.readBaseline();
	}

	public static synchronized NetworkManager getInstance() {
		if (instance == null) {
			instance = new NetworkManager();
		}
		return instance;
	}

	public void setCfgMaster(cfsCfgMaster cfgMaster) {
		this.cfgMaster = cfgMaster;
	}

	public cfsCfgMaster getCfgMaster() {
		return cfgMaster;
	}

	public networkSystem getNetwork() {
		return network;
	}
}

package unnamed;

import java.util.ArrayList;
import java.util.List;

import wc.cf.server.cfsCfgMaster;
import wc.utils.network.ethernetDeviceConfiguration;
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

	/**
	 * The host addresses of the LAN device's subnet (IPADDR/NETMASK of its configuration file),
	 * at most the 254 of its /24; none when no LAN address is configured.
	 */
	public List<String> getAllIpsNear() {
		List<String> ips = new ArrayList<String>();
		ethernetDeviceConfiguration lan = network.lanGet();
		if (lan != null && lan.ipaddrGet() != null && StringUtil.isIpAddress(lan.ipaddrGet())) {
			long ip = toLong(lan.ipaddrGet());
			long mask = (lan.subnetGet() != null && StringUtil.isIpAddress(lan.subnetGet())) ? toLong(lan.subnetGet()) : 0xFFFFFF00L;
			mask |= 0xFFFFFF00L;
			long base = ip & mask;
			for (long host = base + 1; host < (base | (~mask & 0xFFFFFFFFL)); host++) {
				ips.add(((host >> 24) & 0xFF) + "." + ((host >> 16) & 0xFF) + "." + ((host >> 8) & 0xFF) + "." + (host & 0xFF));
			}
		}
		return ips;
	}

	private static long toLong(String ip) {
		long value = 0;
		for (int i = 1; i <= 4; i++) {
			value = (value << 8) | (NumberUtil.parseLong(0, StringUtil.getField(ip, ".", i)) & 0xFF);
		}
		return value;
	}

	/**
	 * Applies new protocol definitions: the master's protocol filter is rebuilt.
	 */
	public void reloadProtocols() {
		if (cfgMaster != null) {
			cfgMaster.protocolFilter.compile();
		}
	}
}

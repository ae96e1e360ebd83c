package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import wc.cf.server.cfsCfgMaster;
import wc.utils.network.ethernetDeviceConfiguration;
import wc.utils.network.networkSystem;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;

/**
 * Singleton holding the appliance network setup (read on first use from <db>/network.xml, else
 * from the system files)
 * and the configuration master it works for.
 */
public class NetworkManager {

	private static NetworkManager instance = null;

	private cfsCfgMaster cfgMaster = null;
	private networkSystem network = null;

	/** The setup saved in <db>/network.xml (its files and commands included), else the one the system files hold. */
	private NetworkManager() {
		String path = utilProductPaths.createDbPath("network.xml");
		if (new File(path).exists()) {
			new XmlConfigReader2(path) {
				@Override
				public void setRootObject(Object o) {
					if (o instanceof networkSystem) {
						network = (networkSystem) o;
					}
				}
			}.parse2();
		}
		if (network == null) {
			network = new networkSystem();
			network.readBaseline();
		}
	}

	/** Saves the setup to <db>/network.xml. */
	public void saveConfiguration() {
		try {
			new FileUtil().writeFile(utilProductPaths.createDbPath("network.xml"),
					"<top>\n<new class=\"wc.utils.network.networkSystem\">\n" + network.toXml() + "</new>\n</top>\n", true);
		} catch (RuntimeException e) {
			loggingEvent.systemError("ERROR: unable to save the network setup (" + e + ")");
		}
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
	 * Writes the device, network and DNS files of the setup, restarts the network and runs the
	 * firewall script of the setup; false when a part of the setup is missing or a file cannot be
	 * written.
	 */
	public boolean restartNetwork() {
		try {
			network.lanGet().writeFile(network.lanFileGet());
			network.wanGet().writeFile(network.wanFileGet());
			if (network.isBridged()) {
				network.bridgeGet().writeFile(network.bridgeFileGet());
			}
			network.netGet().writeFile(network.networkFileGet());
			network.dnsGet().writeFile(network.dnsFileGet());
			network.netexecGet().executeNetworkRestart();
			network.netexecGet().executeIptablesRefresh(network.iptablesGet(), network.lanGet(), network.wanGet(),
					network.bridgeGet(), network.netGet(), new ArrayList<portForwardRule>());
			loggingEvent.system("network restarted");
			return true;
		} catch (Exception e) {
			loggingEvent.systemError("ERROR: unable to restart the network (" + e + ")");
			return false;
		}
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

// Stand-in for the appliance's network files and service commands: a folder of ifcfg/network/resolv.conf files, "network restart" and the iptables loader.
package stubs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import wc.utils.network.networkSystem;

/**
 * setup FOLDER DB: writes a router setup (eth0 LAN, eth1 WAN) into FOLDER and DB/network.xml, the
 * saved network setup NetworkManager reads, with its files in FOLDER and its commands this class.
 * restart FOLDER: "brings up" the devices: FOLDER/state lists DEVICE IPADDR/NETMASK of each ifcfg file.
 * iptables FOLDER RULES: loads the firewall script: copied to FOLDER/iptables.active.
 * log FOLDER ARGS: the other service commands (sniffer, dhcpd, ifconfig): appended to FOLDER/commands.log.
 */
public class NetworkStub {

	public static void main(String[] args) throws Exception {
		File folder = new File(args[1]);
		if (args[0].equals("setup")) {
			setup(folder, new File(args[2]));
		} else if (args[0].equals("restart")) {
			StringBuilder state = new StringBuilder();
			for (File f : folder.listFiles()) {
				if (f.getName().startsWith("ifcfg-")) {
					String device = "", ip = "", mask = "";
					for (String line : Files.readAllLines(f.toPath())) {
						if (line.startsWith("DEVICE=")) device = line.substring(7);
						if (line.startsWith("IPADDR=")) ip = line.substring(7);
						if (line.startsWith("NETMASK=")) mask = line.substring(8);
					}
					state.append(device).append(' ').append(ip).append('/').append(mask).append('\n');
				}
			}
			Files.write(new File(folder, "state").toPath(), state.toString().getBytes());
			System.out.print(state);
		} else if (args[0].equals("iptables")) {
			Files.copy(new File(args[2]).toPath(), new File(folder, "iptables.active").toPath(), StandardCopyOption.REPLACE_EXISTING);
		} else if (args[0].equals("log")) {
			Files.write(new File(folder, "commands.log").toPath(), (String.join(" ", args) + "\n").getBytes(),
					java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
		} else {
			System.exit(2);
		}
	}

	static void setup(File folder, File db) throws IOException {
		folder.mkdirs();
		write(new File(folder, "ifcfg-eth0"), "DEVICE=eth0", "BOOTPROTO=static", "IPADDR=192.168.10.1", "NETMASK=255.255.255.0", "ONBOOT=yes");
		write(new File(folder, "ifcfg-eth1"), "DEVICE=eth1", "BOOTPROTO=static", "IPADDR=10.0.0.2", "NETMASK=255.0.0.0", "GATEWAY=10.0.0.1", "ONBOOT=yes");
		write(new File(folder, "network"), "NETWORKING=yes", "HOSTNAME=appliance", "GATEWAY=10.0.0.1", "GATEWAYDEV=eth1");
		write(new File(folder, "resolv.conf"), "domain example.lan", "nameserver 10.0.0.53");
		write(new File(folder, "sniffer.conf"), "PROTOCOL=eth0");
		networkSystem net = new networkSystem();
		net.lanFileSet(path(folder, "ifcfg-eth0"));
		net.wanFileSet(path(folder, "ifcfg-eth1"));
		net.bridgeFileSet(path(folder, "ifcfg-br0"));
		net.natFileBaseSet(path(folder, "ifcfg-"));
		net.networkFileSet(path(folder, "network"));
		net.dhcpFileSet(path(folder, "dhcpd.conf"));
		net.hwconfFileSet(path(folder, "hwconf"));
		net.dnsFileSet(path(folder, "resolv.conf"));
		net.snifferFileSet(path(folder, "sniffer.conf"));
		net.hostsFileSet(path(folder, "hosts"));
		net.readBaseline();
		String self = "java -cp " + System.getProperty("java.class.path") + " stubs.NetworkStub ";
		net.netexecGet().networkRestartCommandSet(self + "restart " + folder.getAbsolutePath());
		net.netexecGet().bashCommandSet(self + "iptables " + folder.getAbsolutePath());
		net.netexecGet().snifferRestartCommandSet(self + "log " + folder.getAbsolutePath() + " sniffer-restart");
		net.netexecGet().snifferStopCommandSet(self + "log " + folder.getAbsolutePath() + " sniffer-stop");
		net.netexecGet().dhcpStartCommandSet(self + "log " + folder.getAbsolutePath() + " dhcpd");
		net.netexecGet().ifconfigCommandSet(self + "log " + folder.getAbsolutePath() + " ifconfig");
		db.mkdirs();
		write(new File(db, "network.xml"), "<top>", "<new class=\"wc.utils.network.networkSystem\">", net.toXml() + "</new>", "</top>");
	}

	private static String path(File folder, String name) {
		return new File(folder, name).getAbsolutePath();
	}

	private static void write(File f, String... lines) throws IOException {
		List<String> all = new ArrayList<String>();
		for (String line : lines) all.add(line);
		Files.write(f.toPath(), all);
	}
}

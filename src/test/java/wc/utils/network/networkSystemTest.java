package wc.utils.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.XmlConfigReader2;
import unnamed.portForwardRule;
import wc.utils.utilProductPaths;

public class networkSystemTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private String file(String name, String text) throws Exception {
		File f = new File(temp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes());
		return f.getPath();
	}

	/** network.xml as networkSystem writes it is read back through XmlConfigReader2. */
	@Test
	public void networkXmlReadsBackThroughTheReflectiveReader() throws Exception {
		utilProductPaths.reset(temp.getRoot().getPath(), "cf");
		networkSystem net = new networkSystem();
		net.networkFileSet(file("network", "HOSTNAME=box\nGATEWAY=10.0.0.254\n"));
		net.wanFileSet(file("ifcfg-eth1", "DEVICE=eth1\nIPADDR=10.0.0.2\nNETMASK=255.255.255.0\n"));
		net.lanFileSet(file("ifcfg-eth0", "DEVICE=eth0\nIPADDR=192.168.1.2\nNETMASK=255.255.255.0\n"));
		net.bridgeFileSet(new File(temp.getRoot(), "ifcfg-br0").getPath());
		net.dnsFileSet(file("resolv.conf", "nameserver 10.0.0.53\n"));
		net.snifferFileSet(file("sniffer.conf", "FILTER=7\n"));
		net.readBaseline();
		net.iptablesGet().natSet(false);
		natConfiguration alias = new natConfiguration();
		alias.ipaddrSet("10.0.0.9");
		alias.descriptionSet("Web & mail");
		net.virtualSet(alias);

		final Object[] root = new Object[1];
		String xml = "<top><new class=\"wc.utils.network.networkSystem\">" + net.toXml() + "</new></top>";
		assertTrue(new XmlConfigReader2(new ByteArrayInputStream(xml.getBytes())) {
			@Override
			public void setRootObject(Object o) {
				root[0] = o;
			}
		}.parse2());

		networkSystem read = (networkSystem) root[0];
		assertEquals(net.lanFileGet(), read.lanFileGet());
		assertEquals("box", read.netGet().hostnameGet());
		assertEquals("192.168.1.2", read.lanGet().ipaddrGet());
		assertFalse(read.isBridged());
		assertFalse(read.iptablesGet().natGet());
		assertEquals("7", read.snifferGet().filterGet());
		assertEquals(net.snifferGet().pcapFilterGet(), read.snifferGet().pcapFilterGet());
		assertEquals("10.0.0.53", read.dnsGet().primaryGet());
		assertEquals("10.0.0.9", read.virtualGet().get(0).getIpaddr());
		assertEquals("Web & mail", read.virtualGet().get(0).getDescription());
	}

	/** The iptables refresh writes <db>/temp.ipt and runs it with the set shell (/bin/true here). */
	@Test
	public void iptablesRefreshWritesBypassAndForwardRules() throws Exception {
		utilProductPaths.reset(temp.getRoot().getPath(), "cf");
		new File(utilProductPaths.getDbDirectory()).mkdirs();
		file("wc/cf/db/bypass.cfg", "# hosts\n203.0.113.7\n127.0.0.1\n");
		ethernetDeviceConfiguration lan = new ethernetDeviceConfiguration();
		lan.ipaddrSet("192.168.1.2");
		ethernetDeviceConfiguration wan = new ethernetDeviceConfiguration();
		wan.ipaddrSet("10.0.0.2");
		networkExecuter exec = new networkExecuter();
		exec.bashCommandSet("/bin/true");
		exec.executeIptablesRefresh(new iptablesConfiguration(), lan, wan, null, new networkConfiguration(),
				Arrays.asList(new portForwardRule("web", 37, null, "192.168.1.5", "8080", "80")));

		String script = new String(Files.readAllBytes(new File(utilProductPaths.createDbPath("temp.ipt")).toPath()));
		assertTrue(script.contains("-p tcp -i eth0 --dst '203.0.113.7' --dport 80 -j ACCEPT"));
		assertFalse(script.contains("'127.0.0.1'"));
		assertTrue(script.contains("--destination '10.0.0.2' --dport '8080'  -j DNAT --to-destination '192.168.1.5':'80'"));
		assertFalse(script.contains("-p udp"));
	}

	/** A router setup on a 10.0.x.0/24 LAN writes that network's broadcast address. */
	@Test
	public void standardSetupDerivesTheBroadcastAddress() throws Exception {
		networkSystem net = new networkSystem();
		net.lanSet(new ethernetDeviceConfiguration());
		net.wanSet(new ethernetDeviceConfiguration());
		net.setupStandardNetwork("10.0.5.1", "255.255.255.0", "192.168.1.2", "255.255.255.128");
		assertEquals("10.0.5.255", net.lanGet().broadcastGet());
		assertEquals("192.168.1.127", net.wanGet().broadcastGet());
	}

	/** The sniffer file names the LAN's network by its leading octets. */
	@Test
	public void snifferFileNamesTheLanNetwork() throws Exception {
		utilProductPaths.reset(temp.getRoot().getPath(), "cf");
		ethernetDeviceConfiguration lan = new ethernetDeviceConfiguration();
		lan.ipaddrSet("10.0.5.1");
		lan.subnetSet("255.255.255.0");
		File out = new File(temp.getRoot(), "sniffer.conf");
		new snifferConfiguration().writeFile(out.getPath(), lan, "NOT_SET");
		String text = new String(Files.readAllBytes(out.toPath())).replace(System.lineSeparator(), "\n");
		assertTrue(text, text.contains("\nNETWORK=10.0.5.\n"));
		lan.ipaddrSet("172.16.4.1");
		lan.subnetSet("255.255.0.0");
		new snifferConfiguration().writeFile(out.getPath(), lan, "NOT_SET");
		text = new String(Files.readAllBytes(out.toPath())).replace(System.lineSeparator(), "\n");
		assertTrue(text, text.contains("\nNETWORK=172.16.\n"));
	}
}

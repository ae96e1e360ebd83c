package wc.utils.network;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ethernetDeviceConfigurationTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** What main does (its ifcfg-eth0 path is fixed), pointed at a temp dir. */
	@Test
	public void readsAnIfcfgFileAndWritesItBack() throws Exception {
		File in = temp.newFile("ifcfg-eth0");
		Files.write(in.toPath(), ("# eth0\nDEVICE=eth0\nBOOTPROTO=static\nIPADDR=10.1.2.3\n"
				+ "NETMASK=255.255.255.0\nGATEWAY=10.1.2.1\nUNKNOWN=x\n").getBytes());
		File out = new File(temp.getRoot(), "temp");
		ethernetDeviceConfiguration.parseFile(in.getPath()).writeFile(out.getPath());
		assertEquals("DEVICE=eth0\nBOOTPROTO=static\nIPADDR=10.1.2.3\nNETMASK=255.255.255.0\n"
				+ "ONBOOT=yes\nTYPE=Ethernet\nGATEWAY=10.1.2.1\n",
				new String(Files.readAllBytes(out.toPath())).replace(System.lineSeparator(), "\n"));
	}
}

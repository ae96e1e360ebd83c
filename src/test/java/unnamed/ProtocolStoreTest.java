package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.utils.ap.apProtocolData;
import wc.utils.policy.policyDataBlockProtocol;
import wc.utils.utilProductPaths;

public class ProtocolStoreTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void definitionsAreReadBackAndBlockAllBlocksEach() throws Exception {
		apProtocolData p2p = apProtocolData.parseProtocolData("p2p", "File Sharing", "1000", "B6881;T6882", "0,0x13426974;4,GET",
				"0,0x1603+5,0x02", "client.exe", "");
		apProtocolData dns = apProtocolData.parse("dns", "Network", "53", "53", "", "", "");
		utilProductPaths.reset(temp.getRoot().getPath(), "cf");
		new File(utilProductPaths.getDbDirectory()).mkdirs();
		Files.write(new File(utilProductPaths.createDbPath("protocols.xml")).toPath(), ("<top>\n<new class=\"wc.utils.ap.apProtocolData\">\n"
				+ p2p.toXml() + "</new>\n<new class=\"wc.utils.ap.apProtocolData\">\n" + dns.toXml() + "</new>\n</top>\n").getBytes());

		apProtocolData[] read = ProtocolStore.getInstance().getProtocols().toArray(new apProtocolData[0]);
		assertEquals(2, read.length);
		assertEquals(dns.portsGuiString(), read[0].portsGuiString());
		assertEquals(p2p.toXml(), read[1].toXml());
		assertEquals("0,0x13426974;4,GET", read[1].signaturesGuiString());
		assertEquals("0,0x1603+5,0x02", read[1].sequencesGuiString());

		policyDataBlockProtocol policy = new policyDataBlockProtocol();
		policy.setBlockAllValues();
		assertEquals(2, policy.fieldsGet().size());
	}
}

package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.PacketReaderStub;
import wc.cf.server.cfsCfgMaster;
import wc.cf.server.cfsTest;

public class PacketReaderListenerThreadTest {

	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	/** The proxy of a box in AP mode starts the packet readers, which fill the packet map. */
	@Test
	public void theListenerFillsThePacketMapFromThePacketReader() throws Exception {
		File db = new File(temp.getRoot(), "wc/cf/db");
		db.mkdirs();
		Files.write(new File(db, "cfs.cfg").toPath(), ("SAP_PROXY_PORT=" + cfsTest.freePort() + "\nAP_MODE=true\n").getBytes());
		cfsCfgMaster master = new ConfigMasterLoader(temp.getRoot().getPath(), "cfs.cfg");
		master.loadBaseline();
		master.loadConfig();
		ReportWriter.configMaster = master;
		PacketReaderStub reader = new PacketReaderStub(7991);
		new Thread(reader).start();
		try {
			new ProxyListenerThread(new ReportWriter()).initSapProxy();
			for (int i = 0; i < 300 && reader.getReaderCount() == 0; i++) {
				Thread.sleep(100);
			}
			reader.send("10.1.1.5,4242,127.0.0.1");
			reader.send("not a mapping");
			reader.send("10.1.1.6,80,127.0.0.1");
			for (int i = 0; i < 50 && PacketMap.getInstance().size() < 2; i++) {
				Thread.sleep(100);
			}
			assertEquals(2, PacketMap.getInstance().size());
			assertEquals("127.0.0.1", PacketMap.getInstance().getEntryData("10.1.1.5", 4242));
			assertEquals("localhost", PacketMap.getInstance().getDestinationHost("10.1.1.6", 80));
		} finally {
			reader.close();
		}
	}
}

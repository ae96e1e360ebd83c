package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import stubs.PacketReaderStub;

public class PacketReaderListenerThreadTest {

	@Test
	public void theListenerFillsThePacketMapFromThePacketReader() throws Exception {
		PacketReaderStub reader = new PacketReaderStub(7991);
		new Thread(reader).start();
		try {
			PacketReaderStarter.startPacketReaders();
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

package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import stubs.SnifferStub;

public class SnifferFifoTest {

	@Test
	public void commandsReachTheSnifferAndItsStatsComeBack() throws Exception {
		SnifferStub sniffer = new SnifferStub();
		Thread thread = new Thread(sniffer);
		thread.setDaemon(true);
		thread.start();
		try {
			SnifferFifo.powerOn(2);
			SnifferFifo.setRtmEnabled(true);
			SnifferFifo.reloadGai();
			assertEquals("4,1,1,2,0,0,1,0,0,0,0,0,0\n", SnifferFifo.readStats());
		} finally {
			sniffer.stop();
		}
		assertEquals("ERROR", SnifferFifo.readStats());
	}
}

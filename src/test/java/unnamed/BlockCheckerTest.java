package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.utils.list.listhackInterface;
import wc.utils.list.listhackInterfaceTest;
import wc.utils.policy.policyDataBlockProtocol;
import wc.utils.utilProductPaths;

public class BlockCheckerTest {

	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	/** The bit of this hour set in this half hour only (now), or in the other half (!now). */
	static String slot(boolean now) {
		Calendar c = Calendar.getInstance();
		long mask = 1L << (c.get(Calendar.HOUR_OF_DAY) + 1);
		boolean second = c.get(Calendar.MINUTE) > 29;
		return ((second != now) ? mask : 0) + "_" + ((second == now) ? mask : 0);
	}

	/** The lists (category 1 Gambling: casino.example, 2 News: news.example) and policies.xml. */
	@BeforeClass
	public static void install() throws Exception {
		Calendar c = Calendar.getInstance();
		if (c.get(Calendar.MINUTE) % 30 == 29 && c.get(Calendar.SECOND) > 50) {
			Thread.sleep(12000);
		}
		listhackInterfaceTest.install(temp.getRoot(), true);
		listhackInterface.getInstance().reload();
		assertTrue(listhackInterface.getInstance().startUp());
		Files.write(new File(utilProductPaths.createDbPath("policies.xml")).toPath(), ("<top>\n"
				+ "<new class=\"wc.utils.policy.policyDataBlock\"><set uid=\"Default\"/><method setField=\"1=" + slot(true) + "\"/>"
				+ "<add group=\"1\"/><set blockOrAllow=\"BLOCK\"/><add urls=\"*news.example/sports*\"/></new>\n"
				+ "<new class=\"wc.utils.policy.policyDataBlock\"><set uid=\"Evening\"/><method setField=\"1=" + slot(false) + "\"/>"
				+ "<add user=\"ann#\"/><set blockOrAllow=\"BLOCK\"/></new>\n"
				+ "<new class=\"wc.utils.policy.policyDataBlockContent\"><set uid=\"Default\"/><method setField=\"video/=1\"/>"
				+ "<method setField=\".exe=1\"/><add group=\"1\"/></new>\n"
				+ "<new class=\"wc.utils.policy.policyDataBlockProtocol\"><set uid=\"Default\"/><method setField=\"bittorrent=1\"/></new>\n"
				+ "</top>\n").getBytes());
	}

	@AfterClass
	public static void shutdown() {
		listhackInterfaceTest.shutdown();
	}

	@Test
	public void aPolicyBlocksACategoryInItsHalfHourAUrlPatternContentAndAProtocol() {
		BlockChecker blocker = new BlockChecker();
		assertArrayEquals(new Object[] { true, 1 }, blocker.checkUrl("127.0.0.1", "http://www.casino.example/play", "bob#"));
		assertArrayEquals(new Object[] { false, 1 }, blocker.checkUrl("127.0.0.1", "http://www.casino.example/play", "ann#"));
		assertArrayEquals(new Object[] { false, 2 }, blocker.checkUrl("127.0.0.1", "http://news.example/today", "bob#"));
		assertArrayEquals(new Object[] { true, 2 }, blocker.checkUrl("127.0.0.1", "http://news.example/sports/x", "bob#"));

		assertTrue(blocker.isContentTypeBlocked("127.0.0.1", "video/mp4", null, "bob#", 2));
		assertFalse(blocker.isContentTypeBlocked("127.0.0.1", "text/html; charset=utf-8", null, "bob#", 2));
		assertTrue(blocker.isExtensionBlocked("127.0.0.1", "/dl/setup.exe", "bob#", 2));
		assertFalse(blocker.isExtensionBlocked("127.0.0.1", "/dl/readme.txt", "bob#", 2));

		policyDataBlockProtocol protocols = (policyDataBlockProtocol) PolicyStore.getInstance().getPolicy("BLOCK_PROTOCOL", "Default");
		assertTrue(protocols.isProtocolBlocked("BitTorrent"));
		assertFalse(protocols.isProtocolBlocked("dns"));
	}
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mortbay.jetty.Server;

import wc.cf.server.cfsCfgMaster;
import wc.cf.server.cfsTest;
import wc.utils.array.arrayJettyUtilities;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
 * A primary (its own JVM, started by main below) and a secondary (this JVM), each with its own
 * installation root and web port on 127.0.0.1.
 */
public class ArrayMessagingTest {

	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	private static File primaryRoot;
	private static File secondaryRoot;
	private static Process primary;
	private static Server secondaryWeb;

	/** The primary: args root, port. */
	public static void main(String[] args) throws Exception {
		utilProductPaths.reset(args[0], "cf");
		logging.getInstance().startEventLog(utilProductPaths.getLogDirectory());
		startWeb(Integer.parseInt(args[1])).join();
	}

	private static Server startWeb(int port) throws Exception {
		Server server = new Server();
		org.mortbay.jetty.bio.SocketConnector connector = new org.mortbay.jetty.bio.SocketConnector();
		connector.setHost("127.0.0.1");
		connector.setPort(port);
		server.addConnector(connector);
		server.setHandler(new arrayJettyUtilities());
		server.start();
		return server;
	}

	private static File root(String name, String local, int primaryPort, int secondaryPort) throws Exception {
		File root = temp.newFolder(name);
		new File(root, "wc/cf/db").mkdirs();
		new File(root, "wc/cf/log").mkdirs();
		String member = "\t<new class=\"wc.utils.array.arrayData\">\n\t\t<set uniqueName=\"%s\"/>\n\t\t<set server=\"127.0.0.1\"/>\n"
				+ "\t\t<set port=\"%d\"/>\n\t\t<set primary=\"%s\"/>\n\t\t<set local=\"%s\"/>\n\t</new>\n";
		String xml = "<TOP>\n" + String.format(member, "prim", primaryPort, "true", "prim".equals(local))
				+ String.format(member, "sec", secondaryPort, "false", "sec".equals(local)) + "</TOP>\n";
		Files.write(new File(root, "wc/cf/db/arrays.xml").toPath(), xml.getBytes());
		return root;
	}

	@BeforeClass
	public static void startPrimary() throws Exception {
		int primaryPort = cfsTest.freePort();
		int secondaryPort = cfsTest.freePort();
		primaryRoot = root("primary", "prim", primaryPort, secondaryPort);
		secondaryRoot = root("secondary", "sec", primaryPort, secondaryPort);
		Files.write(new File(primaryRoot, "wc/cf/db/policies.xml").toPath(), "<TOP>policies</TOP>\n".getBytes());
		Files.write(new File(primaryRoot, "wc/cf/log/proxy.log").toPath(), "127.0.0.1 GET http://a/\n".getBytes());
		primary = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), ArrayMessagingTest.class.getName(), primaryRoot.getPath(),
				String.valueOf(primaryPort)).inheritIO().start();
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", primaryPort)) {
				break;
			} catch (Exception e) {
				Thread.sleep(200);
			}
		}
		Files.write(new File(secondaryRoot, "wc/cf/db/cfs.cfg").toPath(), "ARRAY_TRANSFER_LOGS=true\n".getBytes());
		cfsCfgMaster cfg = new cfsCfgMaster(secondaryRoot.getPath(), "cfs.cfg");
		cfg.loadBaseline();
		cfg.loadConfig();
		ReportWriter.configMaster = cfg;
		secondaryWeb = startWeb(secondaryPort);
	}

	@AfterClass
	public static void stopPrimary() throws Exception {
		if (primary != null)
			primary.destroy();
		if (secondaryWeb != null)
			secondaryWeb.stop();
	}

	@Test
	public void aCommandRunsOnThePrimaryAndAnswers() {
		List<Object> params = new ArrayList<Object>();
		params.add("a&b+<c>.xml");
		NamedCommunication comm = new NamedCommunication(
				XmlCommandBuilder.buildStaticXmlCommand("wc.utils.utilProductPaths", "createDbPath", params), Arrays.asList("path"));
		comm.expectKey("prim");
		new CommSender().send(comm, 1L);
		assertTrue(comm.getError("prim"), comm.isErrorFree());
		assertEquals(new File(primaryRoot, "wc/cf/db/a&b+<c>.xml").getPath(), comm.getResponse("prim").get("path"));
	}

	@Test
	public void aFailingCommandIsAnErrorOfItsKey() {
		NamedCommunication comm = new NamedCommunication(
				XmlCommandBuilder.buildStaticXmlCommand("wc.utils.utilProductPaths", "noSuchMethod", new ArrayList<Object>()), null);
		comm.addExpectedKeys(Arrays.asList("prim", "gone"));
		new CommSender().send(comm, 1L);
		assertTrue(comm.getError("prim").contains("500"));
		assertTrue(comm.getError("gone").contains("No array member"));
		assertEquals(null, comm.getResponse("prim"));
	}

	@Test
	public void filesAndLogsAreTransferredFromThePrimary() throws Exception {
		ArrayFileTransferJob job = new ArrayFileTransferJob("prim", cfsCfgMaster.instance);
		job.addRemoteFile(new String(RequestBuilder.fileGet("db/policies.xml").getBytes2()));
		job.addLogFile(new String(RequestBuilder.fileGet("log/proxy.log").getBytes2()));
		jobQueue.getInstance().enqueue(job, true);
		assertEquals(100, job.getPercent());
		assertEquals("<TOP>policies</TOP>\n", new String(Files.readAllBytes(new File(secondaryRoot, "wc/cf/db/policies.xml").toPath())));
		assertFalse(new File(secondaryRoot, "wc/cf/db/policies.xml.sec").exists());

		// a file the primary lacks (404) leaves the old one in place
		File kept = new File(secondaryRoot, "wc/cf/db/missing.xml");
		Files.write(kept.toPath(), "old".getBytes());
		ArrayFileTransferJob missing = new ArrayFileTransferJob("prim", cfsCfgMaster.instance);
		missing.addRemoteFile(new String(RequestBuilder.fileGet("db/missing.xml").getBytes2()));
		jobQueue.getInstance().enqueue(missing, true);
		assertEquals("old", cfsTest.read(kept));
		assertEquals("127.0.0.1 GET http://a/\n", new String(Files.readAllBytes(new File(secondaryRoot, "wc/cf/log/prim/log_proxy.log").toPath())));

		File copy = new File(temp.getRoot(), "proxy-copy.log");
		FileTransferTask task = new FileTransferTask("log/proxy.log", copy.getPath());
		task.expectKey("prim");
		new CommSender().send(task, 1L);
		assertTrue(task.isErrorFree());
		assertEquals("127.0.0.1 GET http://a/\n", new String(Files.readAllBytes(copy.toPath())));

		FileTransferTask outside = new FileTransferTask("../../../secondary/wc/cf/db/arrays.xml", copy.getPath() + "2");
		outside.expectKey("prim");
		new CommSender().send(outside, 1L);
		assertTrue(outside.getError("prim").contains("404"));
	}

	/** What the file holds once it holds the text (10 seconds at most). */
	private static String await(File file, String text) throws Exception {
		for (int i = 0; i < 50 && !cfsTest.read(file).contains(text); i++)
			Thread.sleep(200);
		return cfsTest.read(file);
	}

	/** The server started as the secondary (a copy of the sample with the array's members) tells the primary. */
	@Test
	public void aSecondaryTellsThePrimaryWhenItStarts() throws Exception {
		File root = temp.newFolder("started");
		cfsTest.copySample(root);
		Files.copy(new File(secondaryRoot, "wc/cf/db/arrays.xml").toPath(), new File(root, "wc/cf/db/arrays.xml").toPath());
		File cfg = new File(root, "wc/cf/db/cfs.cfg");
		Files.write(cfg.toPath(), cfsTest.read(cfg).replaceAll("(?m)^PORT_NUMBER=.*$", "PORT_NUMBER=" + cfsTest.freePort()).getBytes());
		Process server = cfsTest.start(root);
		try {
			String events = await(new File(primaryRoot, "wc/cf/log/eventlog.html"), "Array member (sec) restarted.");
			assertTrue(events, events.contains("Array member (sec) restarted."));
		} finally {
			server.destroy();
		}
	}

	/** Categories and a configuration saved on one member are sent on and land in the other's files. */
	@Test
	public void savedSettingsReachTheOtherMember() throws Exception {
		Files.write(new File(secondaryRoot, "wc/cf/db/catClass.cfg").toPath(), "changed\n".getBytes());
		new ArrayNotifier().sync(Arrays.asList("prim"));
		new ArrayNotifier().sendSafeSearch(Arrays.asList("prim"));
		assertEquals("changed\n", await(new File(primaryRoot, "wc/cf/db/catClass.cfg"), "changed"));
		String cfg = await(new File(primaryRoot, "wc/cf/db/cfs.cfg"), "ARRAY_TRANSFER_LOGS=true");
		assertTrue(cfg, cfg.contains("ARRAY_TRANSFER_LOGS=true"));
	}
}

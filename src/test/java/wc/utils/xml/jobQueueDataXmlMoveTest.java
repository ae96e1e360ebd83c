package wc.utils.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.cf.server.cfsCfgMaster;
import wc.utils.jobqueue.jobQueue;
import wc.utils.utilProductPaths;

public class jobQueueDataXmlMoveTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** On the array's primary (no licence needed there) the queued job moves the import-data folder under the destination. */
	@Test
	public void movesTheImportDataOnThePrimary() throws Exception {
		utilProductPaths.reset(temp.getRoot().getPath(), "cf");
		new File(utilProductPaths.createDbPath("")).mkdirs();
		Files.write(new File(utilProductPaths.createDbPath("arrays.xml")).toPath(), ("<top>\n\t<new class=\"wc.utils.array.arrayData\">\n"
				+ "\t\t<set uniqueName=\"one\"/>\n\t\t<set server=\"127.0.0.1\"/>\n\t\t<set port=\"8080\"/>\n"
				+ "\t\t<set primary=\"true\"/>\n\t\t<set local=\"true\"/>\n\t</new>\n</top>\n").getBytes());
		File src = temp.newFolder("data", "xml");
		new File(src, "sub").mkdir();
		Files.write(new File(src, "a.xml").toPath(), "<a/>".getBytes());
		Files.write(new File(src, "sub/b.xml").toPath(), "<b/>".getBytes());
		File dst = new File(temp.getRoot(), "moved");

		jobQueue.getInstance().enqueue(new jobQueueDataXmlMove("Move import data", cfsCfgMaster.current, src, dst, true), true);

		assertFalse(src.exists());
		assertEquals("<b/>", new String(Files.readAllBytes(new File(dst, "xml/sub/b.xml").toPath())));
		assertEquals("<a/>", new String(Files.readAllBytes(new File(dst, "xml/a.xml").toPath())));
	}
}

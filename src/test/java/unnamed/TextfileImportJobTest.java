package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.cf.server.cfsCfgMaster;
import wc.utils.gai.gaiImportTextfileData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.utilProductPaths;

public class TextfileImportJobTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * import.xml's onlyNewUsers keeps the IDs already in the tree (read from its files) as they
	 * are, and stays set; the tree is saved with the new IDs.
	 */
	@Test
	public void onlyNewUsersLeavesKnownIdsAlone() throws Exception {
		utilProductPaths.reset(temp.getRoot().getPath(), "cf");
		File importFile = new File(utilProductPaths.createDbPath("import.txt"));
		importFile.getParentFile().mkdirs();
		Files.write(importFile.toPath(), "jdoe|Sales|John Doe\nnewbie|Sales|New Bie\n".getBytes());
		File importXml = new File(utilProductPaths.createGaiPath("import.xml"));
		importXml.getParentFile().mkdirs();
		Files.write(importXml.toPath(), ("<TOP>\n\t<new class=\"wc.utils.gai.gaiImportTextfileData\">\n\t\t<set importFile=\"" + importFile
				+ "\"/>\n\t\t<set parent1TokenIndex=\"2\"/>\n\t\t<set fullnameTokenIndex=\"3\"/>\n\t\t<set onlyNewUsers=\"true\"/>\n\t</new>\n</TOP>\n").getBytes());
		// the tree of the last run: the sample's fields, jdoe under VIP
		Files.copy(new File("sample/wc/cf/db/gai/fields.cfg").toPath(), new File(utilProductPaths.createGaiPath("fields.cfg")).toPath());
		File tree0 = new File(utilProductPaths.createGaiPath("gai0.cfg"));
		Files.write(tree0.toPath(), ("jdoe|Old Name|0|" + TextUtil.getVipGroupId() + "|VIP||Default||||||\n").getBytes());

		TextfileImportJob job = new TextfileImportJob(null, new cfsCfgMaster(temp.getRoot().getPath(), "cfs.cfg"));
		jobQueue.getInstance().enqueue(job, true);

		assertTrue(job.isImportDone());
		EntrySet tree = DataManager.getInstance().getEntrySet();
		assertEquals("Old Name", tree.findId("jdoe").getFullName());
		assertEquals(TextUtil.getVipGroupId(), tree.findId("jdoe").getParentGroupId());
		assertEquals("Sales", tree.findId("newbie").getParentName());
		assertTrue(new String(Files.readAllBytes(tree0.toPath())).contains("newbie|New Bie|0|"));
		String saved = new String(Files.readAllBytes(importXml.toPath()));
		assertTrue(saved, saved.contains("<set onlyNewUsers=\"true\"/>"));
	}

	/** The saved import.xml reads back a text file path that holds an ampersand. */
	@Test
	public void theSavedImportFileIsReadBack() {
		gaiImportTextfileData data = new gaiImportTextfileData();
		data.importFileSet("/data/R&D/import.txt");
		final List<Object> read = new ArrayList<Object>();
		new XmlConfigReader2(new ByteArrayInputStream(("<TOP>\n" + data.toXml() + "</TOP>\n").getBytes())) {
			@Override
			public void setRootObject(Object o) {
				read.add(o);
			}
		}.parse2();
		assertEquals("/data/R&D/import.txt", ((gaiImportTextfileData) read.get(0)).importFileGet());
	}
}

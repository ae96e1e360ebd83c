package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import jakarta.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import wc.cf.server.cfsCfgMaster;
import wc.utils.ad.adManager;
import wc.utils.utilProductPaths;

public class TextFileImportThreadTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private static void write(String path, String text) throws Exception {
		new File(path).getParentFile().mkdirs();
		Files.write(new File(path).toPath(), text.getBytes());
	}

	@Test
	public void aChangedImportFileIsImportedSavedAndConfirmedByMail() throws Exception {
		GreenMail mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		mail.start();
		try {
			utilProductPaths.reset(temp.getRoot().getPath(), "cf");
			write(utilProductPaths.createDbPath("cfs.cfg"), "SMTP_SERVER=127.0.0.1\nSMTP_PORT=" + mail.getSmtp().getPort()
					+ "\nMAIL_FROM=gai@127.0.0.1\nMAIL_TO=admin@127.0.0.1\n");
			write(utilProductPaths.createDbPath("ldap.xml"), "<TOP><singleton class=\"wc.utils.ad.adManager\"><set emailAlways=\"true\"/></singleton></TOP>");
			String importFile = utilProductPaths.createDbPath("import.txt");
			write(importFile, "# id|group|full name\njdoe|Sales|John Doe\n\nasmith|Support|Ann Smith\nnogroup\n!Sales|sales@127.0.0.1|Europe\n");
			write(utilProductPaths.createGaiPath("import.xml"), "<TOP>\n\t<new class=\"wc.utils.gai.gaiImportTextfileData\">\n"
					+ "\t\t<set importFile=\"" + importFile + "\"/>\n\t\t<set userTokenIndex=\"1\"/>\n\t\t<set parent1TokenIndex=\"2\"/>\n"
					+ "\t\t<set fullnameTokenIndex=\"3\"/>\n\t\t<set delimiter=\"|\"/>\n\t\t<set lastModifiedTime=\"-1\"/>\n\t</new>\n</TOP>\n");
			cfsCfgMaster master = new ConfigMasterLoader(temp.getRoot().getPath(), "cfs.cfg");
			master.loadBaseline();
			master.loadConfig();
			adManager.getInstance().getConfiguration(master);

			// as cfs starts it
			Thread thread = new Thread(new TextFileImportThread(master), "Thread-1");
			thread.setDaemon(true);
			thread.start();

			assertTrue(mail.waitForIncomingEmail(20000, 1));
			MimeMessage confirmation = mail.getReceivedMessages()[0];
			assertTrue(confirmation.getSubject(), confirmation.getSubject().endsWith(" : GAI Import Confirmation"));
			assertEquals("Groups and IDs have been imported", GreenMailUtil.getBody(confirmation).trim());

			EntrySet tree = DataManager.getInstance().getEntrySet();
			ReportRequest sales = tree.findGroupByName("Sales");
			ReportRequest europe = tree.findGroupByName("Europe");
			assertEquals(europe.getUid(), sales.getParentGroupId());
			assertEquals(TextUtil.getEnterpriseGroupId(), europe.getParentGroupId());
			assertEquals("sales@127.0.0.1", sales.getFields().get("emailAddress"));
			assertEquals(sales.getUid(), tree.findId("jdoe").getParentGroupId());
			assertEquals("John Doe", tree.findId("jdoe").getFullName());
			assertEquals("Support", tree.findId("asmith").getParentName());
			assertEquals(TextUtil.getUngroupedGroupId(), tree.findId("nogroup").getParentGroupId());

			String saved = new String(Files.readAllBytes(new File(utilProductPaths.createGaiPath("import.xml")).toPath()));
			assertTrue(saved, saved.contains("<set lastModifiedTime=\"" + new File(importFile).lastModified() + "\"/>"));
			assertTrue(saved, saved.contains("<set delimiterDecode=\"%7C\"/>"));
			assertTrue(!GaiImportTextfileManager.getInstance().getCurrentData().isImportNeeded());
		} finally {
			mail.stop();
		}
	}
}

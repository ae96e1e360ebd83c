package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import jakarta.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import wc.cf.server.cfsCfgMaster;
import wc.utils.ad.adManager;
import wc.utils.ad.jobQueueDataAd;
import wc.utils.jobqueue.jobQueue;
import wc.utils.utilProductPaths;

public class LdapImportThreadTest {

	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	private static SlapdServer slapd;

	@BeforeClass
	public static void start() throws Exception {
		utilProductPaths.reset(temp.getRoot().getPath(), "cf");
		new File(utilProductPaths.getDbDirectory()).mkdirs();
		slapd = new SlapdServer(temp.newFolder("ldap"));
	}

	@AfterClass
	public static void stop() throws Exception {
		slapd.stop();
	}

	/** The configuration master of cfs.cfg with these settings, and ldap.xml with these settings and servers read. */
	private static cfsCfgMaster configure(String settings, String ldapSettings, String... servers) throws Exception {
		Files.write(new File(utilProductPaths.createDbPath("cfs.cfg")).toPath(), settings.getBytes());
		cfsCfgMaster master = new ConfigMasterLoader(temp.getRoot().getPath(), "cfs.cfg");
		master.loadBaseline();
		master.loadConfig();
		StringBuilder xml = new StringBuilder("<TOP>\n\t<singleton class=\"wc.utils.ad.adManager\">\n\t\t<set filter=\"(objectClass=user)\"/>\n");
		xml.append(ldapSettings).append("\t</singleton>\n");
		for (String server : servers) {
			xml.append("\t<new class=\"wc.utils.ad.adConfigurationData\">\n\t\t<set port=\"").append(slapd.port)
					.append("\"/>\n\t\t<set authenticationMethod=\"simple\"/>\n\t\t<set login=\"").append(SlapdServer.ADMIN)
					.append("\"/>\n\t\t<set password=\"").append(SlapdServer.PASSWORD).append("\"/>\n").append(server).append("\t</new>\n");
		}
		Files.write(new File(utilProductPaths.createDbPath("ldap.xml")).toPath(), xml.append("</TOP>\n").toString().getBytes());
		adManager.getInstance().getConfiguration(master);
		return master;
	}

	private static String groupOf(String id) {
		return TextUtil.getGroupPath(DataManager.getInstance().getEntrySet().findId(id).getParentGroupId());
	}

	/**
	 * At the scheduled hour the thread queues the import; it reads every server (one grouped by
	 * the selected OUs, one putting everybody into the ungrouped IDs) and mails the summary.
	 */
	@Test
	public void importsEveryServerAtTheScheduledHour() throws Exception {
		GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp"));
		mail.start();
		try {
			cfsCfgMaster master = configure("SMTP_SERVER=127.0.0.1\nSMTP_PORT=" + mail.getSmtp().getPort()
					+ "\nMAIL_FROM=cf@example.com\nMAIL_TO=admin@example.com\n",
					"\t\t<set schedTime=\"" + LogDateUtil.getHourNow() + "\"/>\n\t\t<set emailAlways=\"true\"/>\n",
					"\t\t<set serverName=\"127.0.0.1\"/>\n\t\t<set namingContext=\"" + SlapdServer.BASE + "\"/>\n\t\t<set groupingString=\"OU\"/>\n"
							+ "\t\t<add useGroups=\"Europe\\Sales\"/>\n\t\t<add useGroups=\"Europe\"/>\n",
					"\t\t<set serverName=\"localhost\"/>\n\t\t<set namingContext=\"ou=Lab," + SlapdServer.BASE + "\"/>\n");
			Thread thread = new Thread(new LdapImportThread(master), "Thread-1");
			thread.setDaemon(true);
			thread.start();

			assertTrue(mail.waitForIncomingEmail(30000, 1));
			MimeMessage message = mail.getReceivedMessages()[0];
			assertTrue(message.getSubject().endsWith(" : GAI Import Confirmation"));
			String body = GreenMailUtil.getBody(message);
			assertTrue(body, body.contains("127.0.0.1") && body.contains("localhost") && !body.contains("failed"));
			assertEquals("Europe - Sales", groupOf("ann"));
			assertEquals("Europe", groupOf("bob"));
			assertEquals(TextUtil.getUngroupedGroupName(), groupOf("carl"));
		} finally {
			mail.stop();
		}
	}

	/** The other groupings: by department, by company and by the directory groups a user is in. */
	@Test
	public void groupsByDepartmentCompanyAndPermissionGroup() throws Exception {
		String server = "\t\t<set serverName=\"127.0.0.1\"/>\n\t\t<set namingContext=\"" + SlapdServer.BASE + "\"/>\n";
		cfsCfgMaster master = configure("", "", server + "\t\t<set groupingString=\"Department\"/>\n");
		jobQueue.getInstance().enqueue(new jobQueueDataAd(null, master), true);
		assertEquals("Marketing", groupOf("ann"));
		assertEquals("Support", groupOf("bob"));

		master = configure("", "", server + "\t\t<set groupingString=\"Company\"/>\n\t\t<add useGroups=\"Acme\"/>\n");
		jobQueue.getInstance().enqueue(new jobQueueDataAd(null, master), true);
		assertEquals("Acme", groupOf("ann"));
		assertEquals("Acme", groupOf("bob"));

		master = configure("", "", server + "\t\t<set groupingString=\"Permission Group\"/>\n");
		jobQueue.getInstance().enqueue(new jobQueueDataAd(null, master), true);
		assertEquals("Staff - Buyers", groupOf("ann"));
		assertEquals("Staff", groupOf("bob"));
	}
}

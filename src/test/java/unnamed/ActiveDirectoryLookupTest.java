package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.naming.directory.SearchControls;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.utils.ad.adConfigurationData;
import wc.utils.ad.adManager;
import wc.utils.utilProductPaths;

public class ActiveDirectoryLookupTest {

	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	private static SlapdServer slapd;

	@BeforeClass
	public static void start() throws Exception {
		utilProductPaths.reset(temp.getRoot().getPath(), "cf");
		new File(utilProductPaths.getDbDirectory()).mkdirs();
		slapd = new SlapdServer(temp.newFolder("ldap"));
		adManager.getInstance().filterSet("(objectClass=user)");
	}

	@AfterClass
	public static void stop() throws Exception {
		slapd.stop();
	}

	private static adConfigurationData server(String password) {
		adConfigurationData data = new adConfigurationData();
		data.serverNameSet("127.0.0.1");
		data.portSet("" + slapd.port);
		data.authenticationMethodSet("simple");
		data.loginSet(SlapdServer.ADMIN);
		data.passwordSet(password);
		data.namingContextSet(SlapdServer.BASE);
		return data;
	}

	private static List<String> sorted(List<String> values) {
		List<String> copy = new ArrayList<String>(values);
		Collections.sort(copy);
		return copy;
	}

	/** The lists the settings page shows come from the directory. */
	@Test
	public void answersTheLookupsFromTheDirectory() {
		adConfigurationData data = server(SlapdServer.PASSWORD);
		assertEquals(3, ActiveDirectoryLookup.testConnection(data));
		assertEquals(1, ActiveDirectoryLookup.testConnection(server("wrong")));
		assertEquals(Arrays.asList(SlapdServer.BASE), ActiveDirectoryLookup.getNamingContexts(data));
		assertEquals(Arrays.asList("Europe", "Europe\\Sales", "Lab"), sorted(ActiveDirectoryLookup.getOuList(data)));
		assertEquals(Arrays.asList("Marketing", "Support"), sorted(ActiveDirectoryLookup.getDepartments(data)));
		assertEquals(Arrays.asList("Acme"), ActiveDirectoryLookup.getCompanies(data));
		assertEquals(Arrays.asList("Staff", "Staff\\Buyers"), sorted(ActiveDirectoryLookup.getGroupNames(data)));
		assertEquals("Buyers", ActiveDirectoryLookup.getGroupIdMap(data).get("1101"));
		assertEquals(1, ActiveDirectoryLookup.hasUsersInNamingContext(data, "ou=Lab," + SlapdServer.BASE));
		assertEquals(0, ActiveDirectoryLookup.hasUsersInNamingContext(data, "ou=Groups," + SlapdServer.BASE));
	}

	/**
	 * With the NetBIOS lookup on, each entry found carries the domain name of its naming context
	 * (here its first component: slapd has no Active Directory partitions).
	 */
	@Test
	public void netBiosLookupNamesTheDomain() throws Exception {
		Files.write(new File(utilProductPaths.createDbPath("cfs.cfg")).toPath(), "LDAP_NETBIOS_NAMES=true\n".getBytes());
		ConfigMasterLoader master = new ConfigMasterLoader(temp.getRoot().getPath(), "cfs.cfg");
		master.loadBaseline();
		master.loadConfig();
		final Map<String, List<String>> domains = new TreeMap<String, List<String>>();
		try {
			ActiveDirectoryLookup.search(server(SlapdServer.PASSWORD), SearchControls.SUBTREE_SCOPE, new String[] { "sAMAccountName" },
					"ou=Europe," + SlapdServer.BASE, "(objectClass=user)", new ImportSink() {
						public void add(Map<String, List<String>> data) {
							domains.put(data.get("sAMAccountName").get(0), data.get("domainName"));
						}
					});
		} finally {
			new ConfigMasterLoader(temp.getRoot().getPath(), "none.cfg");
		}
		assertEquals("{ann=[Europe], bob=[Europe]}", domains.toString());
	}
}

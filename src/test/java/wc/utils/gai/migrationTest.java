package wc.utils.gai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.GaiImportTextfileManager;
import unnamed.PolicyStore;
import wc.utils.policy.policyData;

public class migrationTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File db;

	private void write(String name, String text) throws Exception {
		File file = new File(db, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(db, name).toPath()));
	}

	@Test
	public void theOldFilesBecomeImportXmlGaiFilesAndPolicies() throws Exception {
		db = new File(temp.getRoot(), "wc/cf/db");
		new File(temp.getRoot(), "wc/cf/log").mkdirs();
		write("gai/fields.cfg", "<TOP>\n"
				+ "<new class=\"wc.utils.gai.gaiFieldData\"><set fieldName=\"name\"/><set fieldPosition=\"1\"/></new>\n"
				+ "<new class=\"wc.utils.gai.gaiFieldData\"><set fieldName=\"fullname\"/><set fieldPosition=\"2\"/></new>\n"
				+ "<new class=\"wc.utils.gai.gaiFieldData\"><set fieldName=\"uid\"/><set fieldPosition=\"3\"/></new>\n"
				+ "<new class=\"wc.utils.gai.gaiFieldData\"><set fieldName=\"parentUid\"/><set fieldPosition=\"4\"/></new>\n"
				+ "<new class=\"wc.utils.gai.gaiFieldData\"><set fieldName=\"filterUid\"/><set fieldPosition=\"5\"/></new>\n"
				+ "<new class=\"wc.utils.gai.gaiFieldData\"><set fieldName=\"saveDirectory\"/><set fieldPosition=\"6\"/>"
				+ "<set fieldDefault=\"Default\"/></new>\n</TOP>\n");
		// name|fullname|parent|isGroup|email|inheritance|profiles|maxIds
		write("gai.cfg", "# groups and IDs\nEnterprise||unique|1|boss@127.0.0.1|Unique|5=a,10,1+7=b,3,0|50\n"
				+ "Sales||Enterprise|1|sales@127.0.0.1|Unique|5=a,20,1|20\njdoe|John Doe|Sales|0||Sales||\n");
		write("gaif.cfg", "COUNT=2\nEnterprise||unique|1||Unique|3=0\nSales||Enterprise|1||Unique|3=1,4=0\njdoe|John Doe|Sales|0||Sales|3=1\n");
		write("OLD/saveReports.cfg", "Sales=/reports/sales\n");
		write("cfs.cfg", "GROUP_IMPORT_CFG=\"/data/users.txt\"\nDELIMITER=,\nSMTP_PORT=25\n");
		write("importformat.cfg", "# format\nID=1\nPARENT1=2\nFULL_NAME=3\n");
		write("accessAccounts.cfg", "admin,secret,Sales|Enterprise|nobody\n");
		write("sched/sched1", "ID=jdoe|All IDs\nGROUPS=Sales|Enterprise\n");

		migration.main(new String[] { temp.getRoot().getPath(), "cf" });

		String log = read("../log/migrate.txt");
		assertFalse(log, log.contains("ERROR"));
		// import.xml, as the text-file import reads it
		gaiImportTextfileData data = GaiImportTextfileManager.getInstance().getCurrentData();
		assertEquals("/data/users.txt", data.importFileGet());
		assertEquals(",", data.delimiterGet());
		assertEquals(3, data.fullnameTokenIndexGet());
		// groups get uids 1, 2 in file order, IDs 0; the save directory is inherited from the group
		String gai = read("gai/gai0.cfg");
		assertTrue(gai, gai.contains("Sales||2|1|Sales|/reports/sales\n"));
		assertTrue(gai, gai.contains("jdoe|John Doe|0|2|Sales|/reports/sales\n"));
		assertTrue(gai, gai.contains("Enterprise||1|0|Enterprise|Default\n"));
		// the policies are saved: Sales blocks category 3 and holds its group; jdoe follows its group
		String policies = read("policies.xml");
		policyData block = PolicyStore.getInstance().getPolicy("BLOCK", "Sales");
		assertTrue(block.groupsGet().contains(2L));
		assertTrue(block.fieldsGet().containsKey("3"));
		assertFalse(block.fieldsGet().containsKey("4"));
		assertTrue(policies, policies.contains("<set uid=\"Sales\"/>"));
		assertTrue(policies, policies.contains("<add group=\"2\"/>"));
		assertFalse(policies, policies.contains("<add user=\"jdoe\"/>"));
		assertTrue(policies, policies.contains("<method setField=\"maximumIds=50\"/>"));
		assertTrue(log, log.contains("BLOCK (2): Enterprise, Sales"));
		policyData threshold = PolicyStore.getInstance().getPolicy("THRESHOLD", "Enterprise");
		assertEquals("3", threshold.fieldsGet().get("7"));
		// old names in the account and schedule files become uids / names
		assertEquals("admin,secret,2|1\n", read("accessAccounts.cfg"));
		assertEquals("ID=jdoe\nGROUPS=1\n", read("sched/sched1"));
		assertTrue(new File(db, "OLD/gai.cfg").exists());
		assertTrue(new File(db, "OLD/importformat.cfg").exists());
		assertFalse(new File(db, "gaif.cfg").exists());
	}
}

package wc.jetty.jal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.DataManager;
import unnamed.ProtocolStore;
import unnamed.ReportWriter;
import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.utilProductPaths;

public class jalProtocolTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** J16: a protocol definition is saved and read back; a Block Protocol policy blocks it for the selected group and IDs, and reaches the sniffer's file. */
	@Test
	public void protocolDefinitionAndPolicyAreSaved() throws Exception {
		cfsCfgMaster cfg = new cfsCfgMaster(temp.getRoot().getPath(), "cfs.cfg");
		cfg.loadBaseline();
		cfg.loadConfig();
		ReportWriter.configMaster = cfg;
		array.getInstance().init(new ReportWriter());
		jalProtocol page = new jalProtocol("php1");

		HashMap<String, String> form = new HashMap<String, String>();
		form.put("protocol", "-1");
		form.put("name", "Chat");
		form.put("section", "Messaging");
		form.put("tcp", "5222\r\n5223");
		form.put("udp", "");
		form.put("signatures", "0,0x3C3F786D");
		form.put("programs", "chat.exe");
		page.setProtocolDefinition(form);

		JSONObject definition = new JSONObject(page.getProtocolDefinition("Chat"));
		assertEquals("Messaging", definition.getString("section"));
		assertEquals(2, definition.getJSONArray("tcp").length());
		assertEquals("0,0X3C3F786D", definition.getJSONArray("signatures").getString(0).toUpperCase());
		assertEquals("chat.exe", definition.getJSONArray("programs").getString(0));
		assertTrue(new String(Files.readAllBytes(new File(utilProductPaths.createDbPath("protocols.xml")).toPath())).contains("Chat"));

		form.clear();
		form.put("policy", "Create new");
		form.put("selected_policy", "No chat");
		form.put("users", "alice\nbob");
		form.put("selected_groups", "VIP_3");
		form.put("blockedProtocols", "Chat");
		page.setBlockProtocolsPolicy(form);
		assertEquals("TRUE", new JSONObject(page.getBlockProtocolData("No chat")).getJSONObject("Messaging").getString("Chat"));
		assertEquals("No chat", DataManager.getInstance().getEntrySet().getGroup(3).getFields().get("protocolUid"));
		String sniffer = new String(Files.readAllBytes(new File(utilProductPaths.createDbPath("blockprotocols.cfg")).toPath()));
		assertTrue(sniffer, sniffer.contains("POLICY=No chat\nGROUPS=3\nUSERS=alice,bob\nPROTOCOLS=Chat\n"));

		page.deleteProtocol("Chat");
		assertEquals(0, ProtocolStore.getInstance().getProtocols().size());
		assertFalse(new String(Files.readAllBytes(new File(utilProductPaths.createDbPath("protocols.xml")).toPath())).contains("Chat"));
	}
}

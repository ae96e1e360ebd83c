package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.ClassRule;
import org.junit.Test;

import wc.utils.database.dbCall;
import wc.utils.database.dbRecord;
import wc.utils.utilProductPaths;

public class DbManagerTest {

	@ClassRule
	public static QueriesJar temp = new QueriesJar();

	@Test
	public void storesAndFindsTheGroupIds() throws Exception {
		DbManager manager = DbManager.getInstance();
		String cfg = new String(Files.readAllBytes(new File(utilProductPaths.createDbPath("dbs.cfg")).toPath()));
		assertTrue(cfg, cfg.contains("type=\"derby\"") && cfg.contains("schema=\"Superview\""));
		assertTrue(manager.checkConnection());
		assertTrue(new File(utilProductPaths.createDbPath("Superview")).isDirectory());

		DatabaseConnection connection = manager.getDefaultConfig().getConnection();
		try {
			HashMap<Long, Long> stored = DbHelper.syncGroups(connection);
			assertEquals(3, stored.size());
			assertEquals(stored, DbHelper.syncGroups(connection));

			// VIP (3) hangs under Enterprise (1), whichever was inserted first
			dbCall query = new dbCall("queryGroupsFromHashcodes.sql");
			ArrayList<Long> hash = new ArrayList<Long>();
			hash.add(DbHelper.computeHash(TextUtil.getGroupPath(3L)));
			query.add(hash);
			ArrayList<dbRecord> rows = connection.query(query);
			assertEquals(1, rows.size());
			assertEquals(stored.get(1L), rows.get(0).getValue("PARENTID", 0L));
		} finally {
			connection.close();
		}
	}

	@Test
	public void aControlListRowLoadedTwiceIsUpdated() throws Exception {
		DatabaseConnection connection = DbManager.getInstance().getDefaultConfig().getConnection();
		try {
			String hash = HashCodec.getInstance().hash("www.example.com");
			for (String uid : new String[] {"12", "13"}) {
				dbCall insert = new dbCall("insertControlList.sql");
				insert.add(uid);
				insert.add(hash);
				dbCall update = new dbCall("updateControlList.sql");
				update.add(uid);
				update.add(hash);
				assertEquals(uid.equals("13"), connection.insertOrUpdate(insert, update).isUpdateGet());
			}
			dbCall query = new dbCall("queryHashcodesFromControlList.sql");
			query.add(hash);
			ArrayList<dbRecord> rows = connection.query(query);
			assertEquals(1, rows.size());
			assertEquals(Integer.valueOf(13), rows.get(0).getValue("CATEGORYINDEX", -1));
		} finally {
			connection.close();
		}
	}

	/** A config file without any database still reloads, and the default config is then none. */
	@Test
	public void reloadsAConfigFileWithoutDatabases() throws Exception {
		DbManager manager = DbManager.getInstance();
		File file = new File(manager.getConfigPath());
		byte[] saved = Files.readAllBytes(file.toPath());
		try {
			Files.write(file.toPath(), "<TOP></TOP>".getBytes());
			manager.reload();
			assertNull(manager.getDefaultConfig());
		} finally {
			Files.write(file.toPath(), saved);
			manager.reload();
		}
	}
}

package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.utils.database.dbRecord;
import wc.utils.jobqueue.jobQueue;
import wc.utils.utilProductPaths;

public class DataDeleteJobTest {

	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	/** Packs src/main/queries into <root>/queries.jar as the build does, then points the paths at root. */
	@BeforeClass
	public static void install() throws Exception {
		File root = temp.getRoot();
		System.setProperty("derby.stream.error.file", new File(root, "derby.log").getPath());
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "queries.jar")))) {
			for (File f : new File("src/main/queries/JavaDB").listFiles()) {
				zip.putNextEntry(new ZipEntry("queries/JavaDB/" + f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
		utilProductPaths.reset(root.getPath(), "cf");
	}

	@AfterClass
	public static void shutdown() {
		try {
			DriverManager.getConnection("jdbc:derby:;shutdown=true");
		} catch (SQLException e) {
			// XJ015: Derby shut down
		}
	}

	/** The queued job deletes the summary totals of the logs it is given and leaves the others. */
	@Test
	public void deletesTheTotalsOfTheGivenLogs() throws Exception {
		RecordWriter writer = new RecordWriter(10, true, false);
		for (String line : new String[] { "5,a", "5,b", "6,c" }) {
			writer.write(new ParsedRecord(line));
		}
		writer.close();
		DataRecord log = new DataRecord();
		log.filenameSet("/logs/access5.log");
		log.logUidSet("5");

		jobQueue.getInstance().enqueue(new DataDeleteJob("delete", 0, Collections.singleton(log)), true);

		DatabaseConnection connection = DbManager.getInstance().getDefaultConfig().getConnection();
		try {
			ArrayList<dbRecord> rows = connection.query("SELECT LOGID FROM SUMMARYTOTALS");
			assertEquals(1, rows.size());
			assertEquals(Long.valueOf(6L), rows.get(0).getValue("LOGID", 0L));
		} finally {
			connection.close();
		}
	}
}

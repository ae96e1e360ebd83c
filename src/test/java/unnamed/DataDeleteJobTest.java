package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.ClassRule;
import org.junit.Test;

import wc.utils.database.dbRecord;
import wc.utils.jobqueue.jobQueue;

public class DataDeleteJobTest {

	@ClassRule
	public static QueriesJar temp = new QueriesJar();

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

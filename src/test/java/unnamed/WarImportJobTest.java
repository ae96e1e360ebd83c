package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;

import org.junit.ClassRule;
import org.junit.Test;

import wc.utils.database.dbRecord;
import wc.utils.jobqueue.jobQueue;
import wc.utils.war.warFileHandler;

public class WarImportJobTest {

	@ClassRule
	public static QueriesJar temp = new QueriesJar();

	/** The queued job loads each /dashboard.txt line of the war as a summary-totals row. */
	@Test
	public void loadsTheDashboard() throws Exception {
		String war = new File(temp.getRoot(), "import.war").getPath();
		warFileHandler handler = new warFileHandler(war);
		try (OutputStream out = handler.openOutputStream("/dashboard.txt", true)) {
			out.write("5,a\n5,b\n6,c\n".getBytes());
		}
		handler.close();

		jobQueue.getInstance().enqueue(new WarImportJob(war), true);

		DatabaseConnection connection = DbManager.getInstance().getDefaultConfig().getConnection();
		try {
			ArrayList<dbRecord> rows = connection.query("SELECT LOGID FROM SUMMARYTOTALS ORDER BY LOGID");
			assertEquals(3, rows.size());
			assertEquals(Long.valueOf(6L), rows.get(2).getValue("LOGID", 0L));
		} finally {
			connection.close();
		}
	}
}

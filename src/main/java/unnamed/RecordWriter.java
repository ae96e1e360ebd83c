package unnamed;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import wc.utils.database.dbCall;

/**
 * Writes summary-totals rows into the default database in batches of flushAfter rows, each batch
 * in one transaction.
 */
public class RecordWriter {

	private final int flushAfter;
	private final boolean skipBadRows;
	private final List<ParsedRecord> pending = new ArrayList<ParsedRecord>();

	/**
	 * @param defaultDatabase rows go to the default database (the only target of this form)
	 * @param skipBadRows a row the database refuses is left out instead of failing the batch
	 */
	public RecordWriter(int flushAfter, boolean defaultDatabase, boolean skipBadRows) {
		this.flushAfter = flushAfter;
		this.skipBadRows = skipBadRows;
	}

	public void write(ParsedRecord record) throws SQLException {
		pending.add(record);
		if (pending.size() >= flushAfter) {
			flush();
		}
	}

	public void flush() throws SQLException {
		if (pending.isEmpty()) {
			return;
		}
		DatabaseConnection connection = DbManager.getInstance().getDefaultConfig().getConnection();
		try {
			connection.begin();
			for (ParsedRecord record : pending) {
				dbCall insert = new dbCall("insertSummaryTotals.sql");
				insert.add(record.getImportId());
				try {
					connection.update(insert);
				} catch (SQLException e) {
					if (!skipBadRows) {
						throw e;
					}
				}
			}
			connection.commit();
			pending.clear();
		} finally {
			connection.close();
		}
	}

	public void close() throws SQLException {
		flush();
	}
}

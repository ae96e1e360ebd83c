package unnamed;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import wc.utils.database.dbCall;
import wc.utils.war.warFileHandler;

/**
 * Writes summary-totals rows into the default database in batches of flushAfter rows, each batch
 * in one transaction; with a war handler set, each batch is also added to the war's
 * /dashboard.txt, from which WarImportJob can load it again.
 */
public class RecordWriter {

	private final int flushAfter;
	private final boolean skipBadRows;
	private final List<ParsedRecord> pending = new ArrayList<ParsedRecord>();
	private warFileHandler war = null;

	/**
	 * @param defaultDatabase rows go to the default database (the only target of this form)
	 * @param skipBadRows a row the database refuses is left out instead of failing the batch
	 */
	public RecordWriter(int flushAfter, boolean defaultDatabase, boolean skipBadRows) {
		this.flushAfter = flushAfter;
		this.skipBadRows = skipBadRows;
	}

	public void setWarHandler(warFileHandler handler) {
		this.war = handler;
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
			List<ParsedRecord> written = new ArrayList<ParsedRecord>();
			for (ParsedRecord record : pending) {
				dbCall insert = new dbCall("insertSummaryTotals.sql");
				for (Object value : record.toParams()) {
					insert.add(value);
				}
				try {
					connection.update(insert);
					written.add(record);
				} catch (SQLException e) {
					if (!skipBadRows) {
						throw e;
					}
				}
			}
			connection.commit();
			if (war != null) {
				RecordFile dashboard = new RecordFile();
				dashboard.setPath("/dashboard.txt");
				for (ParsedRecord record : written) {
					dashboard.append(record.toLine() + "\n");
				}
				if (dashboard.writeTo(war) == -1) {
					pending.clear();
					throw new SQLException("Could not write /dashboard.txt to the war archive");
				}
			}
			pending.clear();
		} finally {
			connection.close();
		}
	}

	public void close() throws SQLException {
		flush();
	}
}

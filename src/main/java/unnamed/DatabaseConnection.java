package unnamed;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;

import wc.utils.database.dbCall;
import wc.utils.database.dbRecord;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;

/**
 * A JDBC connection to the database of a {@link DbConfig}, running {@link dbCall} statements and
 * returning rows as {@link dbRecord}s (column names upper case). Opens on first use; a new Derby
 * database gets the schema's create and index statements.
 */
public class DatabaseConnection {
	private static final String connectionName = "databaseConnection";

	/** Tables that bulkLoad can fill. */
	public enum BulkTable { ControlList }

	private final DbConfig config;
	private Connection connection;

	public DatabaseConnection(DbConfig config) {
		this.config = config;
	}

	public void open() throws SQLException {
		if (connection == null || connection.isClosed()) {
			connection = DriverManager.getConnection(config.getUrl(), config.getUsername(), config.getPassword());
			SQLWarning warning = connection.getWarnings();
			// Derby warns 01J01 when create=true found an existing database
			if ("derby".equalsIgnoreCase(config.getType()) && (warning == null || !"01J01".equals(warning.getSQLState()))) {
				createSchema();
			}
		}
	}

	private void createSchema() throws SQLException {
		StatementCatalog catalog = DbManager.getInstance().getCatalog();
		ArrayList<String> names = new ArrayList<String>(catalog.getCreates());
		names.addAll(catalog.getIndexes());
		for (String name : names) {
			execute(new dbCall(name));
		}
		loggingEvent.system("created database schema (" + names.size() + " statements)");
	}

	public ArrayList<dbRecord> query(dbCall call) throws SQLException {
		open();
		try (PreparedStatement ps = call.prepare(connection)) {
			return toRecords(ps.executeQuery());
		}
	}

	public ArrayList<dbRecord> query(String sql) throws SQLException {
		open();
		try (Statement st = connection.createStatement()) {
			return toRecords(st.executeQuery(sql));
		}
	}

	public ArrayList<dbRecord> queryList(String sql) throws SQLException {
		return query(sql);
	}

	private static ArrayList<dbRecord> toRecords(ResultSet rs) throws SQLException {
		ArrayList<dbRecord> records = new ArrayList<dbRecord>();
		ResultSetMetaData md = rs.getMetaData();
		while (rs.next()) {
			dbRecord record = new dbRecord();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				record.setValue(md.getColumnLabel(i).toUpperCase(), rs.getObject(i));
			}
			records.add(record);
		}
		rs.close();
		return records;
	}

	public void execute(dbCall call) throws SQLException {
		open();
		try (PreparedStatement ps = call.prepare(connection)) {
			ps.execute();
		} catch (SQLException e) {
			// a statement that ignores errors fails without one
			if (!call.ignoreErrorsGet()) throw e;
		}
	}

	/** Runs the statement as written (the diagnostics console). */
	public void execute(String sql) throws SQLException {
		open();
		try (Statement st = connection.createStatement()) {
			st.execute(sql);
		}
	}

	/** @return the number of rows the statement as written changed. */
	public int executeUpdate(String sql) throws SQLException {
		open();
		try (Statement st = connection.createStatement()) {
			return st.executeUpdate(sql);
		}
	}

	/** @return the number of rows changed. */
	public int update(dbCall call) throws SQLException {
		open();
		try (PreparedStatement ps = call.prepare(connection)) {
			return ps.executeUpdate();
		} catch (SQLException e) {
			if (!call.ignoreErrorsGet()) throw e;
			return 0;
		}
	}

	public void run(dbCall call) throws SQLException {
		update(call);
	}

	/** @return a record holding the generated key, -1 if none. */
	public dbRecord insert(dbCall call) throws SQLException {
		open();
		dbRecord result = new dbRecord();
		try (PreparedStatement ps = call.prepare(connection, Statement.RETURN_GENERATED_KEYS)) {
			ps.executeUpdate();
			ResultSet keys = ps.getGeneratedKeys();
			if (keys.next()) {
				result.uniqueIdSet(keys.getLong(1));
			}
			keys.close();
		}
		return result;
	}

	/** Runs the update and, when it changed no row, the insert. */
	public dbRecord updateOrInsert(dbCall update, dbCall insert) throws SQLException {
		if (update(update) > 0) {
			dbRecord result = new dbRecord();
			result.isUpdateSet();
			return result;
		}
		return insert(insert);
	}

	/** Runs the insert and, when the row exists already (duplicate key), the update. */
	public dbRecord insertOrUpdate(dbCall insert, dbCall update) throws SQLException {
		try {
			return insert(insert);
		} catch (SQLIntegrityConstraintViolationException e) {
			update(update);
			dbRecord result = new dbRecord();
			result.isUpdateSet();
			return result;
		}
	}

	/** Bulk loads a file through the named statement; its parameters are the table name and the file. */
	public void bulkLoad(String key, String fileName, BulkTable table) throws SQLException {
		dbCall call = new dbCall(key);
		call.add(table.name().toUpperCase());
		call.add(fileName);
		execute(call);
	}

	/** @return the folder that files for bulk loading are copied to. */
	public File getFile() {
		return new File(config.getBulkinsertFolder());
	}

	public void begin() throws SQLException {
		open();
		connection.setAutoCommit(false);
	}

	public void commit() throws SQLException {
		connection.commit();
		connection.setAutoCommit(true);
	}

	/** Closes the connection; an open transaction is rolled back. */
	public void close() {
		if (connection != null) {
			try {
				if (!connection.getAutoCommit()) {
					connection.rollback();
				}
				connection.close();
			} catch (SQLException e) {
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perrStackTrace(connectionName, "close", e);
				}
			}
			connection = null;
		}
	}
}

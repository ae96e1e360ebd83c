package unnamed;

/**
 * The proxy log a proxy writes into a Microsoft SQL Server database (same default layout as
 * PostgresDbInterface); the queries can come from a named query file.
 */
public class SqlLogDatabase extends AbstractLogDatabase {
	private String currentQuery = null;

	public SqlLogDatabase(String host, String port, String db, String user, String pass, String type) {
		super("jdbc:sqlserver://" + host + ":" + ((port == null || port.isEmpty()) ? "1433" : port) + ";databaseName=" + db, user, pass, db);
	}

	/** Takes the queries of the properties file (keys days, size). */
	public void selectQuery(String file) {
		this.loadQueries(file);
		this.currentQuery = file;
	}

	/** The query file in use; null for the default queries. */
	public String getCurrentQuery() {
		return this.currentQuery;
	}
}

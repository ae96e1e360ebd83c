package unnamed;

/**
 * The proxy log in a PostgreSQL database (table proxylog, timestamp column logtime, unless a
 * query file says otherwise); chunks are named after the database.
 */
public class PostgresDbInterface extends AbstractLogDatabase {

	public PostgresDbInterface(String host, String port, String db, String user, String pass, String type) {
		super("jdbc:postgresql://" + host + ":" + ((port == null || port.isEmpty()) ? "5432" : port) + "/" + db, user, pass, db);
	}

	/** Takes the queries of the properties file (keys days, size). */
	public void selectQueryFile(String file) {
		this.loadQueries(file);
	}
}

package unnamed;

/**
 * A proxy log in any database with a JDBC driver here: the path is the JDBC URL, or else the
 * folder of an embedded Derby database named db.
 */
public class GenericDbInterface extends AbstractLogDatabase {

	public GenericDbInterface(String path, String port, String db, String user, String pass) {
		super(path.startsWith("jdbc:") ? path : "jdbc:derby:" + path + java.io.File.separator + db, user, pass, db);
	}
}

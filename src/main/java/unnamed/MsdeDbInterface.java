package unnamed;

/**
 * The proxy log in a local MSDE (SQL Server) instance, reached on the given port; chunks are
 * named msdeyyyyMMdd.log.
 */
public class MsdeDbInterface extends AbstractLogDatabase {

	public MsdeDbInterface(String host, String port, String user, String pass) {
		super("jdbc:sqlserver://" + host + ":" + port, user, pass, "msde");
	}
}

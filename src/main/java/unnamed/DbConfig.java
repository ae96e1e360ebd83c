package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import wc.utils.utilProductPaths;

/**
 * One database configuration of dbs.cfg (a <set .../> element): type ("derby", "mysql",
 * "sqlserver"), location/schema or server/port, and the login.
 */
public class DbConfig {
	private String alias;
	private String type;
	private String name;
	private String schema;
	private String databaseLocation;
	private String username;
	private String password;
	private String passwordDecrypt;
	private String server;
	private String port;
	private String bulkinsertFolder;
	private String useJtds;

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public void setDatabaseLocation(String databaseLocation) {
		this.databaseLocation = databaseLocation;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** "true" when the stored password is encrypted. */
	public void setPasswordDecrypt(String passwordDecrypt) {
		this.passwordDecrypt = passwordDecrypt;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setBulkinsertFolder(String bulkinsertFolder) {
		this.bulkinsertFolder = bulkinsertFolder;
	}

	public void setUseJtds(String useJtds) {
		this.useJtds = useJtds;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getDatabaseLocation() {
		return databaseLocation;
	}

	/** @return the Derby database directory: location, separator, schema. */
	public String getDatabasePath() {
		return databaseLocation + utilProductPaths.getFileSeparator() + schema;
	}

	/** @return the folder bulk load files are copied to: the bulk insert folder, else the location. */
	public String getBulkinsertFolder() {
		return (bulkinsertFolder == null || bulkinsertFolder.length() == 0) ? databaseLocation : bulkinsertFolder;
	}

	public String getUsername() {
		return username;
	}

	/** @return the plain password, decrypted when stored encrypted. */
	public String getPassword() {
		if (password != null && Boolean.parseBoolean(passwordDecrypt)) {
			return new String(CipherUtil.getDefaultInstance().decrypt(Base64.getDecoder().decode(password)), StandardCharsets.UTF_8);
		}
		return password;
	}

	/** @return the JDBC URL for the type. */
	public String getUrl() {
		if ("mysql".equalsIgnoreCase(type)) {
			return "jdbc:mysql://" + server + ":" + port + "/" + schema;
		} else if ("sqlserver".equalsIgnoreCase(type)) {
			return Boolean.parseBoolean(useJtds)
				? "jdbc:jtds:sqlserver://" + server + ":" + port + "/" + schema
				: "jdbc:sqlserver://" + server + ":" + port + ";databaseName=" + schema;
		}
		return "jdbc:derby:" + getDatabasePath() + ";create=true";
	}

	/** @return a new, not yet opened, connection to this database. */
	public DatabaseConnection getConnection() {
		return new DatabaseConnection(this);
	}

	/**
	 * @return the <set .../> element of this config, the password encrypted if asked.
	 */
	public String toXml(boolean encryptPassword) {
		String pw = getPassword();
		if (encryptPassword && pw != null) {
			pw = Base64.getEncoder().encodeToString(CipherUtil.getDefaultInstance().encrypt(pw.getBytes(StandardCharsets.UTF_8)));
		}
		StringBuffer sb = new StringBuffer("\t\t<set");
		attr(sb, "alias", alias);
		attr(sb, "type", type);
		attr(sb, "name", name);
		attr(sb, "schema", schema);
		attr(sb, "databaseLocation", databaseLocation);
		attr(sb, "username", username);
		attr(sb, "password", pw);
		attr(sb, "passwordDecrypt", "" + (encryptPassword && pw != null));
		attr(sb, "server", server);
		attr(sb, "port", port);
		attr(sb, "bulkinsertFolder", bulkinsertFolder);
		attr(sb, "useJtds", useJtds);
		return sb.append("/>").toString();
	}

	private static void attr(StringBuffer sb, String key, String value) {
		if (value != null) {
			sb.append(' ').append(key).append("=\"").append(value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")).append('"');
		}
	}

	@Override
	public String toString() {
		return "DbConfig(" + alias + ", " + type + ", " + name + ", " + getUrl() + ", " + username + ")";
	}
}

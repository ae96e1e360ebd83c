package unnamed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Runs the diagnostics console's SQL on a configured database and shows the result as an HTML table.
 */
public class QueryExecutor {

	private final DbConfig config;
	private Connection connection = null;

	private QueryExecutor(DbConfig config) {
		this.config = config;
	}

	/** The executor of the database configured under this name; null when there is none. */
	public static QueryExecutor getPool(String name) {
		DbConfig config = DbManager.getInstance().getConfig(name);
		return config == null ? null : new QueryExecutor(config);
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		if (connection == null) {
			connection = DriverManager.getConnection(config.getUrl(), config.getUsername(), config.getPassword());
		}
		try {
			return connection.createStatement().executeQuery(sql);
		} catch (SQLException e) {
			try {
				connection.close();
			} catch (SQLException closeFailure) {
				e.addSuppressed(closeFailure);
			}
			connection = null;
			throw e;
		}
	}

	/** The rows as an HTML table with a header of the column names; "" without a result. Closes the connection. */
	public String formatResults(ResultSet rs) throws SQLException {
		StringBuffer html = new StringBuffer();
		try {
			if (rs != null) {
				ResultSetMetaData md = rs.getMetaData();
				html.append("<TABLE BORDER=1 CELLSPACING=0 CELLPADDING=0><TR CLASS=body1>");
				for (int i = 1; i <= md.getColumnCount(); i++) {
					html.append("<TD><B>").append(StringUtil.escapeHtml(md.getColumnLabel(i))).append("</B></TD>");
				}
				html.append("</TR>");
				while (rs.next()) {
					html.append("<TR CLASS=body1>");
					for (int i = 1; i <= md.getColumnCount(); i++) {
						html.append("<TD>").append(StringUtil.escapeHtml(String.valueOf(rs.getObject(i)))).append("</TD>");
					}
					html.append("</TR>");
				}
				html.append("</TABLE>");
			}
		} finally {
			if (connection != null) {
				connection.close();
				connection = null;
			}
		}
		return html.toString();
	}
}

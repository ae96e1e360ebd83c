package unnamed;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import wc.utils.utilProductPaths;
import wc.utils.logging.logging;

/**
 * A proxy log kept in a database table, reached over JDBC, and listed as one chunk per day named
 * <label>yyyyMMdd.log. Two queries define the table: "days" gives each day with entries (a date
 * column), "size" counts the entries from the first to before the second timestamp parameter,
 * "rows" selects them (in log order) for the text export, with the columns time, client address,
 * user, method, URL, status and bytes, in that order, as the log parsers read them.
 */
public abstract class AbstractLogDatabase implements LogDataSource {
	private final static String CURRENT_CLASS_NAME = "AbstractLogDatabase";
	private final static String SUFFIX = ".log";

	protected final String url;
	protected final String username;
	protected final String password;
	protected final String label;
	protected String daysQuery = "SELECT DISTINCT CAST(logtime AS DATE) FROM proxylog ORDER BY 1";
	protected String sizeQuery = "SELECT COUNT(*) FROM proxylog WHERE logtime >= ? AND logtime < ?";
	protected String rowsQuery = "SELECT logtime, clientip, username, method, url, status, bytes FROM proxylog WHERE logtime >= ? AND logtime < ? ORDER BY logtime";
	/** Chunk name to the recorded start, stop ("yyyy-MM-dd HH:mm:ss", database time) and size. */
	protected final Map<String, String[]> chunkInfo = new ConcurrentHashMap<String, String[]>();

	protected AbstractLogDatabase(String url, String username, String password, String label) {
		this.url = url;
		this.username = username;
		this.password = password;
		this.label = (label == null) ? "" : label;
	}

	/**
	 * Takes the "days" and "size" queries of a properties file (a name relative to the db folder).
	 */
	protected void loadQueries(String file) {
		File f = new File(file);
		if (!f.isAbsolute()) {
			f = new File(utilProductPaths.createDbPath(file));
		}
		Properties queries = new Properties();
		try (InputStream in = new FileInputStream(f)) {
			queries.load(in);
			this.daysQuery = queries.getProperty("days", this.daysQuery);
			this.sizeQuery = queries.getProperty("size", this.sizeQuery);
			this.rowsQuery = queries.getProperty("rows", this.rowsQuery);
		} catch (Exception e) {
			if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, "loadQueries", "ERROR: (" + f + ") " + e);
		}
	}

	protected Connection connect() throws Exception {
		return DriverManager.getConnection(this.url, this.username, this.password);
	}

	private List<java.util.Date> days() {
		List<java.util.Date> days = new ArrayList<java.util.Date>();
		try (Connection con = this.connect(); PreparedStatement st = con.prepareStatement(this.daysQuery); ResultSet rs = st.executeQuery()) {
			while (rs.next()) {
				days.add(rs.getDate(1));
			}
		} catch (Exception e) {
			if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, "days", "ERROR: (" + this.url + ") " + e);
		}
		return days;
	}

	public boolean hasEntries() {
		return !this.days().isEmpty();
	}

	public long getSize(String chunk) {
		if (!chunk.startsWith(this.label) || !chunk.endsWith(SUFFIX)) {
			return -1;
		}
		try {
			LocalDate day = LocalDate.parse(chunk.substring(this.label.length(), chunk.length() - SUFFIX.length()), DateTimeFormatter.BASIC_ISO_DATE);
			try (Connection con = this.connect(); PreparedStatement st = con.prepareStatement(this.sizeQuery)) {
				st.setTimestamp(1, Timestamp.valueOf(day.atStartOfDay()));
				st.setTimestamp(2, Timestamp.valueOf(day.plusDays(1).atStartOfDay()));
				try (ResultSet rs = st.executeQuery()) {
					return rs.next() ? rs.getLong(1) : 0;
				}
			}
		} catch (Exception e) {
			if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, "getSize", "ERROR: (" + chunk + ") " + e);
			return -1;
		}
	}

	/**
	 * Writes the entries of the chunk (a day) to the text file at path after a "#Fields:" line of
	 * the column names, a line each: the column values in the query's order, tab-separated; false
	 * when they cannot be read or written.
	 */
	public boolean convertIsaLogToText(String chunk, String path) {
		if (!chunk.startsWith(this.label) || !chunk.endsWith(SUFFIX)) {
			return false;
		}
		try {
			LocalDate day = LocalDate.parse(chunk.substring(this.label.length(), chunk.length() - SUFFIX.length()), DateTimeFormatter.BASIC_ISO_DATE);
			try (Connection con = this.connect(); PreparedStatement st = con.prepareStatement(this.rowsQuery);
					java.io.Writer out = new java.io.OutputStreamWriter(new java.io.FileOutputStream(path), java.nio.charset.StandardCharsets.UTF_8)) {
				st.setTimestamp(1, Timestamp.valueOf(day.atStartOfDay()));
				st.setTimestamp(2, Timestamp.valueOf(day.plusDays(1).atStartOfDay()));
				try (ResultSet rs = st.executeQuery()) {
					int columns = rs.getMetaData().getColumnCount();
					StringBuilder names = new StringBuilder("#Fields:");
					for (int i = 1; i <= columns; i++) {
						names.append(i > 1 ? "\t" : " ").append(rs.getMetaData().getColumnLabel(i));
					}
					out.write(names.append('\n').toString());
					while (rs.next()) {
						StringBuilder line = new StringBuilder();
						for (int i = 1; i <= columns; i++) {
							line.append(i > 1 ? "\t" : "").append(rs.getString(i) == null ? "" : rs.getString(i));
						}
						out.write(line.append('\n').toString());
					}
				}
			}
			return true;
		} catch (Exception e) {
			if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, "convertIsaLogToText", "ERROR: (" + chunk + ") " + e);
			return false;
		}
	}

	public void addChunkInfo(String chunk, String start, String stop, int size) {
		this.chunkInfo.put(chunk, new String[] { start, stop, String.valueOf(size) });
	}

	/** The name of each day with entries, oldest first. */
	public List getDailyDbChunksAsFilenames(JobRunData job) {
		if (job != null) {
			job.setStatusMessage("Listing the days of " + this.url);
		}
		List<String> names = new ArrayList<String>();
		SimpleDateFormat name = new SimpleDateFormat("yyyyMMdd");
		for (java.util.Date day : this.days()) {
			names.add(this.label + name.format(day) + SUFFIX);
		}
		return names;
	}
}

package unnamed;

/**
 * One row of the dashboard summary totals, read from a line of a war's /dashboard.txt: the
 * comma-separated column values, the log (import) id first.
 */
public class ParsedRecord {

	private final long importId;

	public ParsedRecord(String line) {
		importId = NumberUtil.parseLong(-1L, StringUtil.getToken(line, ",", 1).trim());
	}

	public long getImportId() {
		return importId;
	}
}

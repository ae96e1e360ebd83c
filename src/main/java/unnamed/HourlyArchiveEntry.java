package unnamed;

/**
 * The XML gathered in memory for one archive file of an import (an address and login name of a
 * low-level file, or the high-level totals) until the next flush.
 */
public class HourlyArchiveEntry {
	private String address = "";
	private String label = "";
	private String archivePath = "";
	private final StringBuffer content = new StringBuffer();

	public String getAddress() {
		return address;
	}

	public void setAddress(String value) {
		address = value;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String value) {
		label = value;
	}

	public String getArchivePath() {
		return archivePath;
	}

	public void setArchivePath(String value) {
		archivePath = value;
	}

	public void append(StringBuffer text) {
		content.append(text);
	}

	public void append(String text) {
		content.append(text);
	}

	public StringBuffer getContent() {
		return content;
	}

	public long getLength() {
		return content.length();
	}
}

package unnamed;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import wc.cf.server.cfsCfgMaster;

/**
 * The URL lines a report keeps per ID (one file per ID, in the report settings' summaryMap, as
 * LogfileQuery.writeAuditData writes them): fields separated by StringUtil.fieldSeparator, numbered
 * from 1 for StringUtil.getField: ID, hits, category ("index" or "index/sub-category"), type prefix
 * and URL, HTTP status, time (millis), bytes, looked-up name; no block page field.
 */
public class UrlStore {

	public int getTimeIndex() {
		return 6;
	}

	public int getIdIndex() {
		return 1;
	}

	public int getCategoryIndex() {
		return 3;
	}

	public int getSiteIndex() {
		return 4;
	}

	public int getDomainIndex() {
		return 4;
	}

	public int getBlockPageIndex() {
		return 9;
	}

	public int getUrlIndex() {
		return 4;
	}

	public int getStatusIndex() {
		return 5;
	}

	public int getBytesIndex() {
		return 7;
	}

	public int getExtraIdIndex() {
		return 8;
	}

	/** The parts of the category field, split at "/". */
	public int getCategoryPartIndex() {
		return 1;
	}

	public int getSubCategoryPartIndex() {
		return 2;
	}

	/** The lines of the file; none when it can not be read. */
	public Vector loadUrls(String path) {
		Vector lines = new Vector();
		try (BufferedReader in = new BufferedReader(new FileReader(path))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				lines.addElement(line);
			}
		} catch (IOException e) {
			lines.clear();
		}
		return lines;
	}

	/** The ID's lines of the category (every category for -1). */
	public Vector getImportedUrls(String id, int categoryIndex) {
		Vector lines = new Vector();
		LogFile file = (LogFile) cfsCfgMaster.current.reportSettings.summaryMap.get(id);
		if (file != null) {
			for (Object line : loadUrls(file.getFileName())) {
				String category = StringUtil.getField(StringUtil.getField((String) line, StringUtil.fieldSeparator, getCategoryIndex()), "/", getCategoryPartIndex());
				if (categoryIndex == -1 || NumberUtil.parseInt(-1, category) == categoryIndex) {
					lines.addElement(line);
				}
			}
		}
		return lines;
	}
}

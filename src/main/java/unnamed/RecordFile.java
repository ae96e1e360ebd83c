package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import wc.utils.logging.logging;
import wc.utils.war.warFileHandler;

/**
 * The text to add to one file of an import war archive; writeTo appends it to what the archive
 * holds under that path.
 */
public class RecordFile {
	private String path = "";
	private String address = "";
	private String label = "";
	private final StringBuffer content = new StringBuffer();

	public String getPath() {
		return path;
	}

	public void setPath(String value) {
		path = value;
	}

	public void setAddress(String value) {
		address = value;
	}

	public void setLabel(String value) {
		label = value;
	}

	public void append(String text) {
		content.append(text);
	}

	public void append(StringBuffer text) {
		content.append(text);
	}

	/** the bytes added to the archive file, or -1 when it cannot be written */
	public long writeTo(warFileHandler war) {
		byte[] data = content.toString().getBytes(StandardCharsets.UTF_8);
		try {
			byte[] old = new byte[0];
			if (war.fileExists(path)) {
				try (InputStream in = war.openInputStream(path)) {
					old = in.readAllBytes();
				}
			}
			try (OutputStream out = war.openOutputStream(path, true)) {
				out.write(old);
				out.write(data);
			}
			return data.length;
		} catch (Exception e) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr("recordFile", "writeTo", "ERROR: " + path + " (" + address + "/" + label + ") " + e);
			}
			return -1;
		}
	}
}

package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Parser of a log kept as XML: one element per record, its values in attributes whose names
 * fieldNames gives.
 */
public class XmlDiskBuffer extends ContextBase {

	public final FieldNames fieldNames = new FieldNames();

	public XmlDiskBuffer(cfsCfgMaster cfg, int dateFormatIndex) {
		super(cfg, dateFormatIndex);
	}

	/** a date attribute: milliseconds, or a date in one of the known date formats; -1 when neither */
	@Override
	public long parseDate(String text) {
		long time = NumberUtil.parseLong(-1L, text);
		if (time < 0 && text != null) {
			LocalizedDateFormat format = LogDateUtil.findFormatFor(text);
			time = (format == null) ? -1L : LogDateUtil.parseDateMillis(format, text);
		}
		return time;
	}

	/** The element and attribute names of the log's records. */
	public static class FieldNames {
		public String recordTag = "record";

		public String hostAttribute() {
			return "host";
		}

		public String pathAttribute() {
			return "path";
		}

		public String userAttribute() {
			return "user";
		}

		public String ipAttribute() {
			return "ip";
		}

		public String dateAttribute() {
			return "date";
		}

		public String statusAttribute() {
			return "status";
		}

		public String bytesAttribute() {
			return "bytes";
		}

		public String protocolAttribute() {
			return "protocol";
		}
	}
}

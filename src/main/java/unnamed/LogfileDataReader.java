package unnamed;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.war.warFileHandler;

/**
 * Reads back from an import war the log it holds: the first import stamp of its /high.xml gives the
 * log's file, import id and the year and month of its first data.
 */
public class LogfileDataReader {

	private final String warFile;
	private ContextBase parser = null;
	private LogDataSource database = null;

	public LogfileDataReader(String warFile) {
		this.warFile = warFile;
	}

	/** the log source's parser, database and XML reader, given to the record read */
	public void configure(ContextBase parser, LogDataSource database, XmlDiskBuffer xmlEngine) {
		this.parser = xmlEngine != null ? xmlEngine : parser;
		this.database = database;
	}

	/** the record, null when the war is missing or holds no import stamp */
	public DataRecord read() {
		final DataRecord[] found = new DataRecord[1];
		if (!new File(warFile).isFile()) {
			return null;
		}
		try {
			warFileHandler war = new warFileHandler(new File(warFile), true);
			try (InputStream in = war.openInputStream("/high.xml")) {
				SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
					private String source = null;
					private long id = -1;

					@Override
					public void startElement(String uri, String localName, String qName, Attributes a) throws SAXException {
						if (qName.equals(cfsCfgMaster.tagNames.getGroupTag())) {
							source = a.getValue("src");
							id = NumberUtil.parseLong(-1, a.getValue("id"));
						} else if (source != null && qName.equals(cfsCfgMaster.tagNames.getDateTag())) {
							found[0] = new DataRecord(source, "", parser);
							found[0].setSource(parser, database);
							found[0].applyExtracted(id, NumberUtil.parseInt(-1, a.getValue("yy")), NumberUtil.parseInt(-1, a.getValue("mm")), 0L);
							throw new SAXException("OK");
						}
					}
				});
			} catch (SAXException e) {
				// "OK": stopped at the first stamp; the open root of a war file ends the parse too
			} finally {
				war.close();
			}
		} catch (Exception e) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr("LogfileDataReader", "read", "ERROR:" + warFile + ": " + e);
			}
		}
		return found[0];
	}
}

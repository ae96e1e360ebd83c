/*
 * Base SAX handler that tracks which mode a parse is in (idle, report or import), holds the writer
 * and import id used for import output, and carries progress fields that subclasses fill in while
 * reading elements. startDocument and endDocument only log the current file name. Subclasses
 * decide what to do with each element by calling isIdle, isReportState or isImportState, after one
 * of the enter methods has set the mode. The config and owner fields are static, so constructing
 * any instance or calling either setter replaces them for every instance.
 */
package unnamed;

import org.xml.sax.helpers.DefaultHandler;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class MasterContentHandler extends DefaultHandler {
  private final static String LOG_TAG = "masterContentHandler";
  private final static int STATE_IDLE = 0;
  private final static int STATE_REPORT = 1;
  private final static int STATE_IMPORT = 2;

  /**
   * Starts at -1, which matches none of the three state constants, so all three predicates return
   * false until an enter method runs.
   */
  private int parseState = -1;

  /**
   * Static even though the constructor and setters assign it through this; the last value written
   * is seen by every handler instance.
   */
  private static cfsCfgMaster cfg = null;
  private static QueryMaster owner = null;

  private String xmlFileName = null;
  public  int    elementCount   = -1;
  public  long   recordOffset   = -1;
  public  long   rejectedCount  = -1;
  public  String progressLabel  = null;
  public  String lastElementName = null;

  public RecordWriter writer = null;
  public long importId = -1;

  public MasterContentHandler(QueryMaster o) {
    this.owner = o;
    // Captures the object that QueryMaster.serverConfig refers to at construction time; if that
    // field later points at a new object, this handler keeps the old one until setCfg is called.
    this.cfg = QueryMaster.serverConfig;
  }

  @Override
  public void startDocument() {
    if (logging.getInstance().pmedReady()) {
      logging.getInstance().pmed(LOG_TAG, "startDocument",
              "Starting to read xml file(" + this.getXmlFileName() + ")");
    }
  }

  @Override
  public void endDocument() {
    if (logging.getInstance().pmedReady()) {
      logging.getInstance().pmed(LOG_TAG, "endDocument",
              "Completed reading xml file(" + this.getXmlFileName() + ")");
    }
  }

  public void resetState() {
  }

  @Override
  public void endElement(String uri, String name, String qName) {
    //report state checks are within the callbacks
  }

  public cfsCfgMaster getCfg() {
    return this.cfg;
  }

  public QueryMaster getOwner() {
    return this.owner;
  }

  public String getXmlFileName() {
    return this.xmlFileName;
  }

  public int getElementCount() {
    return this.elementCount;
  }

  public long getRecordOffset() {
    return this.recordOffset;
  }

  public long getRejectedCount() {
    return this.rejectedCount;
  }

  public String getProgressLabel() {
    return this.progressLabel;
  }

  public String getLastElementName() {
    return this.lastElementName;
  }

  public void setCfg(cfsCfgMaster c) {
    this.cfg = c;
  }

  public void setOwner(QueryMaster o) {
    this.owner = o;
  }

  public void setXmlFileName(String x) {
    this.xmlFileName = x;
  }

  public void setElementCount(int e) {
    this.elementCount = e;
  }

  public void setRecordOffset(long r) {
    this.recordOffset = r;
  }

  public void setRejectedCount(long r) {
    this.rejectedCount = r;
  }

  public void setProgressLabel(String p) {
    this.progressLabel = p;
  }

  public void setLastElementName(String l) {
    this.lastElementName = l;
  }

  public void enterIdle() {
    this.parseState = MasterContentHandler.STATE_IDLE;
  }

  public void enterReport() {
    this.parseState = MasterContentHandler.STATE_REPORT;
  }

  public void enterImport() {
    this.parseState = MasterContentHandler.STATE_IMPORT;
  }

  /**
   * The writer and the import id are set together because the subclass stamps this import id on
   * each record it writes through this writer.
   */
  public void setWriter(RecordWriter w, long impId) {
    this.writer = w;
    this.importId = impId;
  }

  public boolean isIdle() {
    return (this.parseState == MasterContentHandler.STATE_IDLE);
  }

  public boolean isReportState() {
    return (this.parseState == MasterContentHandler.STATE_REPORT);
  }

  public boolean isImportState() {
    return (this.parseState == MasterContentHandler.STATE_IMPORT);
  }
}

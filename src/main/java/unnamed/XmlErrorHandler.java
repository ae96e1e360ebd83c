/*
 * Logs SAX parse problems together with the file name set through setCurrentXmlFile. error and
 * warning each log the file name and the exception's stack trace at error level whenever that
 * level is ready. fatalError first compares the exception with a fixed list of message endings.
 * None of the callbacks throws, so the handler only reports and leaves the outcome of the parse to
 * the parser.
 */
package unnamed;

import java.util.ArrayList;

import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import wc.utils.logging.logging;

public class XmlErrorHandler extends DefaultHandler {
  private final static String LOG_TAG = "xmlErrorHandler";
  private String currentXmlFile = null;

  /**
   * Shared by all instances and filled once by the static block; entries are compared against the
   * end of the exception text, not against the whole text.
   */
  private final static ArrayList<String> IGNORED_MESSAGES = new ArrayList<String>();

  /**
   * The list is static, so these messages are added to the one shared list once, when the class is loaded.
   */
  static {
    IGNORED_MESSAGES.add("XML document structures must start and end within the same entity.");
    IGNORED_MESSAGES.add("an end tag is missing.");
  }

  public XmlErrorHandler() {
  }

  @Override
  public void error(SAXParseException e) {
    String method_name = "error";

    if (logging.getInstance().perrReady()) {
      logging.getInstance().perr(LOG_TAG, method_name, "ERROR:currentXmlFile(" + this.getCurrentXmlFile() + ")");
    }

    if (logging.getInstance().perrReady()) {
      logging.getInstance().perrStackTrace(LOG_TAG, method_name, e);
    }
  }

  @Override
  public void fatalError(SAXParseException e) {
    if (!this.isIgnorableError(e)) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(LOG_TAG, "fatalError", "ERROR:currentXmlFile(" + this.getCurrentXmlFile() + ")");
      }

      if (logging.getInstance().perrReady()) {
        logging.getInstance().perrStackTrace(LOG_TAG, "fatalError", e);
      }
    } else {
      // A fatal error that matches the list is treated as the end of input and logged at medium
      // level as a completed read rather than as an error.
      if (logging.getInstance().pmedReady()) {
        logging.getInstance().pmed(LOG_TAG, "fatalError",
                "Completed reading xml file(" + this.getCurrentXmlFile() + ")");
      }
    }
  }

  @Override
  public void warning(SAXParseException e) {
    String method_name = "warning";

    if (logging.getInstance().perrReady()) {
      logging.getInstance().perr(LOG_TAG, method_name, "ERROR:currentXmlFile(" + this.getCurrentXmlFile() + ")");
    }

    if (logging.getInstance().perrReady()) {
      logging.getInstance().perrStackTrace(LOG_TAG, method_name, e);
    }
  }

  public boolean isIgnorableError(SAXParseException e) {
    boolean ignore = false;

    for (int i = 0; i < IGNORED_MESSAGES.size(); i++) {
      // endsWith on toString lets a match succeed even though toString puts other text, such as
      // the exception class, before the message; the loop stops at the first entry that matches.
      if (e.toString().endsWith(IGNORED_MESSAGES.get(i))) {
        ignore = true;
        break;
      }
    }

    return ignore;
  }

  public String getCurrentXmlFile() {
    return this.currentXmlFile;
  }

  public void setCurrentXmlFile(String c) {
    this.currentXmlFile = c;
  }
}

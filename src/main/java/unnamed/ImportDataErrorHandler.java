/*
 * Logs SAX warnings, errors and fatal errors together with the XML file span taken from rangeStart
 * and rangeEnd. None of the methods throw, so parse problems only reach the log, and
 * DefaultHandler's default of throwing on fatal errors no longer applies. fatalError first asks
 * isIgnorableError whether the message ends with one of two known phrases. Those are taken as the
 * normal end of the file and logged as completed when a stopwatch is set.
 */
package unnamed;

import java.util.ArrayList;

import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import wc.utils.logging.logging;

public class ImportDataErrorHandler extends DefaultHandler
{
  private static final String SOURCE_NAME = "importDataErrorHandler";
  private static final long LOG_INTERVAL = 250L;
  private static long errorCount = 0L;
  private String rangeStart;
  private String rangeEnd;
  private Stopwatch currentReport;
  /**
   * Static, so all instances share it. Both messages are appended once when the class loads.
   */
  private static final ArrayList ignoredErrorMessages = new ArrayList();
  static
  {
    ignoredErrorMessages.add("XML document structures must start and end within the same entity.");
    ignoredErrorMessages.add("an end tag is missing.");
  }
  
  public ImportDataErrorHandler()
  {
    rangeStart = null;
    rangeEnd = null;
    currentReport = null;
  }

  public void error(SAXParseException exception)
  {
    String function = "error";
    if(logging.getInstance().perrReady())
      logging.getInstance().perr("importDataErrorHandler", function, "ERROR:currentXmlFile(" + getRangeStart() + "->" + getRangeEnd() + ")");
    if(logging.getInstance().perrReady())
      logging.getInstance().perrStackTrace("importDataErrorHandler", function, exception);
  }

  public void fatalError(SAXParseException exception)
  {
    // Known end-of-input messages skip the error log.
    if(!isIgnorableError(exception))
    {
      if(logging.getInstance().perrReady())
        logging.getInstance().perr("importDataErrorHandler", "fatalError", "ERROR:currentXmlFile(" + getRangeStart() + "->" + getRangeEnd() + ")");
      if(logging.getInstance().perrReady())
        logging.getInstance().perrStackTrace("importDataErrorHandler", "fatalError", exception);
    } else
    if(getCurrentReport() != null && logging.getInstance().pmedReady())
      logging.getInstance().pmed("importDataErrorHandler", "fatalError", "Completed reading xml file(" + getRangeStart() + "->" + getRangeEnd() + ") in " + currentReport.getElapsed());
  }

  public void warning(SAXParseException exception)
  {
    String function = "warning";
    if(logging.getInstance().perrReady())
      logging.getInstance().perr("importDataErrorHandler", function, "ERROR:currentXmlFile(" + getRangeStart() + "->" + getRangeEnd() + ")");
    if(logging.getInstance().perrReady())
      logging.getInstance().perrStackTrace("importDataErrorHandler", function, exception);
  }

  /**
   * Compares the end of exception.toString() with each stored phrase, case-sensitively, and stops
   * at the first match; text ending in "an end tag is missing." counts as ignorable.
   */
  public boolean isIgnorableError(SAXParseException exception)
  {
    boolean ret = false;
    if(ignoredErrorMessages.size() > 0)
    {
      for(int i = 0; i < ignoredErrorMessages.size(); i++)
      {
        String testError = exception.toString();
        String testMsg = (String)ignoredErrorMessages.get(i);
        if(testError.endsWith(testMsg))
        {
          ret = true;
          break;
        }
      }

    }
    return ret;
  }

  public String getRangeStart()
  {
    return rangeStart;
  }

  public String getRangeEnd()
  {
    return rangeEnd;
  }

  public Stopwatch getCurrentReport()
  {
    return currentReport;
  }

  public void setRangeStart(String rangeStart)
  {
    this.rangeStart = rangeStart;
  }

  public void setRangeEnd(String rangeEnd)
  {
    this.rangeEnd = rangeEnd;
  }

  public void setCurrentReport(Stopwatch currentReport)
  {
    this.currentReport = currentReport;
  }

  
}

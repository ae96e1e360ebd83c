package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilReportTypes;

/**
 * SAX handler that turns date, user, visit and hit elements into records on
 * config.report.currentRecord and feeds them to the report statistics. The section flags are set
 * on start tags only, and endElement leaves them unchanged, so once seen they stay set for the
 * rest of the document.
 */
public class ImportDataContentHandler extends DefaultHandler
{
  private static final String SOURCE_NAME = "importDataContentHandler";
  private static final String UNKNOWN_LABEL = "UNKNOWN";
  private static final long TIME_STEP = 0x14L;
  private static long elapsedTime = 0L;
  public int rangeState;
  public String rangeLabel;
  public Object reportTypeArgs[];
  private String rangeStart;
  private String rangeEnd;
  public boolean inGroup;
  public boolean recordAccepted;
  public boolean inTypeOne;
  public boolean inTypeTwo;
  public String year;
  public String month;
  public String day;
  public String hour;
  public String url;
  public String urlPrefix;
  public String pendingValue;
  public Double bytesValue;
  private LogDateUtil timeCalculator;
  private Stopwatch currentReport;
  private static cfsCfgMaster config = null;
  private static ReportWriter appState = null;
  private static QueryMaster reportContext = null;
  
  /**
   * The static config, appState and reportContext are overwritten from QueryMaster here, so every
   * instance shares whatever the latest constructor stored. The visit and hit counters are reset
   * to zero.
   */
  public ImportDataContentHandler(QueryMaster queryMaster)
  {
    rangeState = -1;
    rangeLabel = null;
    reportTypeArgs = new Object[1];
    rangeStart = null;
    rangeEnd = null;
    inGroup = false;
    recordAccepted = false;
    inTypeOne = false;
    inTypeTwo = false;
    year = null;
    month = null;
    day = null;
    hour = null;
    url = null;
    urlPrefix = null;
    pendingValue = null;
    bytesValue = null;
    timeCalculator = null;
    currentReport = null;
    reportContext = queryMaster;
    config = QueryMaster.serverConfig;
    appState = QueryMaster.highLevelRecord;
    timeCalculator = new LogDateUtil();
    reportContext.startTime = 0;
    reportContext.stopTime = 0;
  }

  /**
   * reportTypeArgs[0] is filled once here and passed on each in-range update in updateTimeRange.
   * When pmed logging is ready, setCurrentReport must have been called first, since getElapsed is
   * called on it.
   */
  public void startDocument()
  {
    reportTypeArgs[0] = utilReportTypes.getReportTypeInEnglish(config.report.getReportType());
    if(logging.getInstance().pmedReady())
      logging.getInstance().pmed("importDataContentHandler", "startDocument", "Starting to read xml file(" + getRangeStart() + "->" + getRangeEnd() + ") " + getCurrentReport().getElapsed());
  }

  public void endDocument()
  {
    if(logging.getInstance().pmedReady())
    {
      logging.getInstance().pmed("importDataContentHandler", "endDocument", "Completed reading xml file(" + getRangeStart() + "->" + getRangeEnd() + ") in " + getCurrentReport().getElapsed());
    }
  }

  public void startElement(String uri, String localName, String qName, Attributes attributes)
    throws SAXException
  {
	  int parseVal = 0;
	  String parseValueP = null;
   // While the job monitor reports a busy state, every element is skipped, including the visit and
   // hit counters.
   if(!appState.jobMonitor.isBusyState())
   {
      if(qName.equals(config.tagNames.getGroupTag()))
      {
        inGroup = true;
      } else
      if(qName.equals(config.tagNames.getVisitsSectionTag()))
      {
        inTypeOne = true;
      } else
      if(qName.equals(config.tagNames.getHitsSectionTag()))
      {
        inTypeTwo = true;
      } else
      if(qName.equals(config.tagNames.getDateTag()))
      {
        if(inGroup && (inTypeOne || inTypeTwo))
        {
          year = attributes.getValue("yy");
          month = attributes.getValue("mm");
          day = attributes.getValue("dd");
          hour = attributes.getValue("hh");
          config.report.currentRecord.clearDateTime();
          // This needs the year, month, day and hour fields set just above.
          long timestamp = computeTimestamp();
          updateTimeRange(timestamp);
        }
      } else
      if(qName.equals(config.tagNames.getUserTag()))
      {
        if(inGroup && (inTypeOne || inTypeTwo))
        {
          // The user starts out accepted and is cleared when the requestor is UNKNOWN, was
          // rejected before, or was not requested. Rejected requestors are kept in
          // rejectedRequestors, so later user elements skip the request checks.
          recordAccepted = true;
          config.report.currentRecord.clearUser();
          config.report.currentRecord.setIpAddress(attributes.getValue("ip"));
          config.report.currentRecord.setLoginName(attributes.getValue("l"));
          config.report.currentRecord.setRequestor(resolveRequestorName());
          if(config.report.currentRecord.getRequestor().equals("UNKNOWN"))
            recordAccepted = false;
          else
          if(!config.report.rejectedRequestors.contains(config.report.currentRecord.getRequestor()))
          {
            if(config.report.statistics.isRequested(config.report.currentRecord.getRequestor()) || TextUtil.isUserRequested(config.report.currentRecord.getRequestor(), config.report.requestedUsers, config.report.requestedGroups))
            {
              config.report.currentRecord.setGroupId("" + TextUtil.getGroupIdOrDefault(config.report.currentRecord.getRequestor()));
            } else
            {
              config.report.rejectedRequestors.add(config.report.currentRecord.getRequestor());
              recordAccepted = false;
            }
          } else
          {
            recordAccepted = false;
          }
        }
      } else
      if(qName.equals(config.tagNames.getVisitTag()))
      {
        // Counts every visit element, accepted or not, and drives logProgress.
        reportContext.startTime++;
        if(recordAccepted && inGroup && inTypeOne && rangeState == 0 && TimeframeFilters.getInstance().matchesTime(config.report.getTimeframe(), config.report.currentRecord.getDateTime()))
        {
          config.report.currentRecord.clearEntry();
          config.report.currentRecord.setUrl("");
          config.report.currentRecord.setResponseCode("200");
          String categoryValue = attributes.getValue("i");
          // "-1" marks no category, so it is set directly instead of being parsed.
          if(!categoryValue.equals("-1"))
            config.report.currentRecord.parseCategoryIndex(categoryValue);
          else
            config.report.currentRecord.setCategoryIndex(-1);
          if(config.report.statistics.isCategoryIncluded(config.report.currentRecord.getCategoryIndex()))
          {
            config.report.currentRecord.setCategoryName(listhackInterface.getInstance().getCategoryName(config.report.currentRecord.getCategoryIndex()));
            parseValueP = attributes.getValue("h");
            // Missing or unparsable h, v and d values fall back to the 0 passed as the default.
            parseVal = IntParser.parseIntOrDefault(0, parseValueP);
            config.report.currentRecord.setHits(parseVal);
            parseValueP = attributes.getValue("v");
            parseVal = IntParser.parseIntOrDefault(0, parseValueP);
            config.report.currentRecord.setVisits(parseVal);
            parseValueP = attributes.getValue("d");
            parseVal = IntParser.parseIntOrDefault(0, parseValueP);
            config.report.currentRecord.setDuration(parseVal);
            config.report.currentRecord.setBytesText(attributes.getValue("b"));
            bytesValue = new Double(IntParser.parseDoubleOrDefault(0.0D, config.report.currentRecord.getBytesText()));
            config.report.currentRecord.setTotalBytes(bytesValue.doubleValue());
            // Must run after the category index is set and before addRecord, so the record carries
            // its list marks.
            adjustRecordType();
            config.report.statistics.addRecord(config.report, config.report.currentRecord);
          }
          // slow the import down while the job monitor asks for it
          if(appState.jobMonitor.parent.isThrottled())
          {
            // 0x14 is 20. The same amount is added to elapsedTime, which is static and so
            // accumulates across all handlers.
            ProcessUtil.sleep(0x14L);
            elapsedTime += 0x14L;
          }
          logProgress(reportContext.startTime, "startElement");
        }
      } else
      if(qName.equals(config.tagNames.getHitTag()))
      {
        reportContext.stopTime++;
        if(recordAccepted && inGroup && inTypeTwo)
        {
          parseValueP = attributes.getValue("dt");
          // A hit carries its own dt timestamp, and updateTimeRange recomputes rangeState from it,
          // replacing the value left by the date element.
          long rangeCheck = IntParser.parseLongOrDefault(0L, parseValueP);
          updateTimeRange(rangeCheck);
          if(rangeState == 0 && TimeframeFilters.getInstance().matchesTime(config.report.getTimeframe(), config.report.currentRecord.getDateTime()))
          {
            config.report.currentRecord.clearEntry();
            config.report.currentRecord.parseCategoryIndex(attributes.getValue("i"));
            double doubleVal = IntParser.parseDoubleOrDefault(0.0D, attributes.getValue("b"));
            config.report.currentRecord.setBytes(doubleVal);
            config.report.currentRecord.setResponseCode(attributes.getValue("rc"));
            url = attributes.getValue("u");
            // The length check makes the two-character substring below possible.
            if(config.report.statistics.isCategoryIncluded(config.report.currentRecord.getCategoryIndex()) && url.length() > 2)
            {
              config.report.currentRecord.setCategoryName(listhackInterface.getInstance().getCategoryName(config.report.currentRecord.getCategoryIndex()));
              config.report.currentRecord.setSiteId(attributes.getValue("si"));
              // a two character prefix on the url carries the response status
              urlPrefix = url.substring(0, 2);
              // The match ignores case. D- sets 400, F- sets 500 and U- sets 987654321, and the
              // prefix is removed: "D-example.com/a" is stored as "example.com/a" with code 400.
              // Anything else keeps the whole url with 200 and a two-space prefix.
              if(urlPrefix.equalsIgnoreCase("D-"))
              {
                config.report.currentRecord.setResponseCode("400");
                config.report.currentRecord.setStatusPrefix("D-");
                url = url.substring(2, url.length());
              } else
              if(urlPrefix.equalsIgnoreCase("F-"))
              {
                config.report.currentRecord.setResponseCode("500");
                config.report.currentRecord.setStatusPrefix("F-");
                url = url.substring(2, url.length());
              } else
              if(urlPrefix.equalsIgnoreCase("U-"))
              {
                config.report.currentRecord.setResponseCode("987654321");
                config.report.currentRecord.setStatusPrefix("U-");
                url = url.substring(2, url.length());
              } else
              {
                config.report.currentRecord.setResponseCode("200");
                config.report.currentRecord.setStatusPrefix("  ");
              }
              config.report.currentRecord.setUrl(url);
              // A refused entry clears allEntriesAdded and adds one to each of the three rejection
              // counters.
              if(!config.report.statistics.addEntry(config.report.getCurrentEntry(), null, -1))
              {
                config.report.allEntriesAdded = false;
                config.report.statistics.rejectedCount++;
                config.report.statistics.rejectedHits++;
                config.report.statistics.rejectedEntries++;
              } else
                reportContext.isEnabled();
            }
            logProgress(reportContext.stopTime, "startElement");
          }
        }
      } else
      if(logging.getInstance().perrReady())
      {
        logging.getInstance().perr("importDataContentHandler", "startElement", "UNKNOWN XML Tag(" + qName + ")");
      }
    }
  }

  public void endElement(String uri, String localName, String qName)
  {
  }

  /**
   * Chooses login name, IP address, or login falling back to IP, depending on the requestor type.
   * An empty string counts as absent. "UNKNOWN" is returned when nothing applies, and startElement
   * treats that as a rejection.
   */
  public String resolveRequestorName()
  {
    String requestor = "UNKNOWN";
    if(config.isByLoginName(config.report.getRequestorType()))
    {
      if(!config.report.currentRecord.getLoginName().equals(""))
      {
        requestor = config.report.currentRecord.getLoginName();
      }
    } else
    if(config.isByIpAddress(config.report.getRequestorType()))
    {
      if(!config.report.currentRecord.getIpAddress().equals(""))
      {
        requestor = config.report.currentRecord.getIpAddress();
      }
    } else
    if(config.isByLoginOrIpAddress(config.report.getRequestorType()))
    {
      if(!config.report.currentRecord.getLoginName().equals(""))
      {
        requestor = config.report.currentRecord.getLoginName();
      } else
      if(!config.report.currentRecord.getIpAddress().equals(""))
      {
        requestor = config.report.currentRecord.getIpAddress();
      }
    }
    return requestor;
  }

  /**
   * Each date element also updates the job monitor's elapsed time as a side effect.
   */
  public long computeTimestamp()
  {
    long ret = 0L;
    ret = timeCalculator.buildTimestamp(year, month, day, hour);
    appState.jobMonitor.updateElapsedTime();
    return ret;
  }

  /**
   * The configured time offset is subtracted before the range check. Any rangeState not above 0
   * counts as inside and reports progress to the job monitor.
   */
  public void updateTimeRange(long timestamp)
  {
    config.report.currentRecord.setDateTime(timestamp - config.getTimeOffset());
    rangeState = QueryMaster.checkDateTime(config.report.currentRecord.getDateTime(), config.report.startDate, config.report.endDate);
    rangeLabel = "unknown";
    if(rangeState > 0)
    {
      if(rangeState == 1000)
        rangeLabel = "greater";
      else
      if(rangeState == 1000)
        rangeLabel = "outside";
    } else
    {
      rangeLabel = "inside";
      appState.jobMonitor.addReportEntry(config.report.requestor, config.report.getReportType(), config.report.getPercentCompleted(), 10, reportTypeArgs);
    }
  }

  /**
   * Logs on every profilerUpdateCount-th record, never at 0. With a count of 1000 it logs at 1000,
   * 2000 and so on. profilerUpdateCount must not be zero, or the modulo throws.
   */
  private void logProgress(long counter, String function)
  {
    if(logging.getInstance().pminReady() && counter > 0L && counter % QueryMaster.profilerUpdateCount == 0L)
    {
      logging.getInstance().pmin("importDataContentHandler", function, "(" + counter + ")");
      logging.getInstance().pmin("importDataContentHandler", function, "->Requestor(" + config.report.requestor + ")");
      logging.getInstance().pmin("importDataContentHandler", function, "->Current XML file(" + getRangeStart() + "->" + getRangeEnd() + ")");
      logging.getInstance().pmin("importDataContentHandler", function, "->IDs(" + config.report.idCount + ")," + "Visits:(" + config.report.statistics.getTotals().getVisits() + ")," + "Bytes:(" + (long) config.report.statistics.getTotals().getBytes() + ")");
      logging.getInstance().pmin("importDataContentHandler", function, "->Time to Create Report(" + config.report.timeToCreate + ")," + "Percent Completed(" + config.report.getPercentCompleted() + ")");
      logging.getInstance().pmin("importDataContentHandler", function, "->Total XML data records parsed(" + counter + ")");
      ProcessUtil.checkpoint();
    }
  }

  /**
   * The two checks are independent: an index can receive both a category mark and a list mark.
   * When it matches neither list id, an earlier listed flag is cleared.
   */
  public void adjustRecordType()
  {
    int tempIndex = config.report.currentRecord.getCategoryIndex();
    if(tempIndex == listhackInterface.getInstance().getUncategorizedId())
      config.report.currentRecord.markUncategorized();
    else
    if(tempIndex == listhackInterface.getInstance().getUnknownId())
      config.report.currentRecord.markUnknown();
    if(tempIndex == listhackInterface.getInstance().getAllowedListId())
      config.report.currentRecord.markAllowedList();
    else
    if(tempIndex == listhackInterface.getInstance().getBlockedListId())
      config.report.currentRecord.markBlockedList();
    else
    if(config.report.currentRecord.isListed())
      config.report.currentRecord.clearListed();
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

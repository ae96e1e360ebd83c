/*
 * Reads a report XML export through SAX and replays it into the report statistics held under
 * config.reportSettings. Group and section tags set flags. A date or hit tag sets the record time
 * and rangeState, and a user tag picks the requestor id and sets recordAccepted. Visit and hit
 * tags then fill the one shared record and pass it to processor.filterRecord, counting it on
 * reportContext when it passes, so they depend on the date and user tags that came before them.
 * setCurrentReport must be called before parsing when medium logging is on, since the document
 * callbacks call getElapsed on it.
 */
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
 * config.reportSettings.record and feeds them to the report statistics. The section flags are set
 * on start tags only, and endElement leaves them unchanged, so once seen they stay set for the
 * rest of the document.
 */
public class ImportDataContentHandler extends DefaultHandler
{
  private static final String SOURCE_NAME = "importDataContentHandler";
  private static final String UNKNOWN_LABEL = "UNKNOWN";
  /**
   * Pause length used when throttled; startElement writes the same 0x14 literal directly.
   */
  private static final long TIME_STEP = 0x14L;
  /**
   * Static, so the throttle pauses add up across every handler instance and every parse.
   */
  private static long elapsedTime = 0L;
  /**
   * -1 until the first updateTimeRange call, then the result of QueryMaster.checkDateTime; visits
   * and hits are only recorded while it is 0.
   */
  public int rangeState;
  /**
   * Set by updateTimeRange to inside for rangeState 0 or below, greater for 1000 and outside for
   * any other positive value.
   */
  public String rangeLabel;
  /**
   * One-element argument array, filled with the English report type name in startDocument and
   * passed to every addReportEntry call.
   */
  public Object reportTypeArgs[];
  /**
   * rangeStart and rangeEnd only appear in log messages, naming the span of the XML file being
   * read.
   */
  private String rangeStart;
  private String rangeEnd;
  public boolean inGroup;
  /**
   * Set by each user tag and kept until the next one; false keeps every later visit and hit out of
   * the statistics.
   */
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
  /**
   * Bytes of the last accepted visit, kept after startElement returns.
   */
  public Double bytesValue;
  private LogDateUtil timeCalculator;
  private Stopwatch currentReport;
  /**
   * Static and overwritten by every constructor, so all instances share the config, job state and
   * query context of the latest one.
   */
  private static cfsCfgMaster config = null;
  private static ReportWriter appState = null;
  private static QueryMaster reportContext = null;
  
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
    // startTime and stopTime serve as counts of visit and hit tags seen, which logProgress
    // reports.
    reportContext.startTime = 0;
    reportContext.stopTime = 0;
  }

  public void startDocument()
  {
    // Filled before any element arrives, so the addReportEntry calls in updateTimeRange get the
    // report type name.
    reportTypeArgs[0] = utilReportTypes.getReportTypeInEnglish(config.reportSettings.getReportType());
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
   // While the job monitor reports a busy state every element is dropped, group and section tags
   // included, so their flags are not set either.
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
        // Dates outside a group or before any section tag are ignored and leave the previous
        // record time in place.
        if(inGroup && (inTypeOne || inTypeTwo))
        {
          year = attributes.getValue("yy");
          month = attributes.getValue("mm");
          day = attributes.getValue("dd");
          hour = attributes.getValue("hh");
          // The time is cleared first; computeTimestamp then builds it from the yy, mm, dd and hh
          // attributes, and updateTimeRange stores it with the offset removed and rechecks the
          // range.
          config.reportSettings.record.setTime(0L);
          long timestamp = computeTimestamp();
          updateTimeRange(timestamp);
        }
      } else
      if(qName.equals(config.tagNames.getUserTag()))
      {
        if(inGroup && (inTypeOne || inTypeTwo))
        {
          // Accepted until one of the checks below rejects the id.
          recordAccepted = true;
          // ip and l are copied first because resolveRequestorName reads them back from the record
          // to pick the id.
          config.reportSettings.record.setUser("");
          config.reportSettings.record.setIp(attributes.getValue("ip"));
          config.reportSettings.record.setUser(attributes.getValue("l"));
          config.reportSettings.record.setId(resolveRequestorName());
          // Rejected when neither field yields an id for the configured id type.
          if(config.reportSettings.record.getId().equals("UNKNOWN"))
            recordAccepted = false;
          else
          if(!config.reportSettings.skippedIds.contains(config.reportSettings.record.getId()))
          {
            // An id is kept when the processor already has stats for it or TextUtil finds it among
            // the requested names; its group id is stored as text.
            if(config.reportSettings.processor.hasIdStats(config.reportSettings.record.getId()) || TextUtil.isUserRequested(config.reportSettings.record.getId(), config.reportSettings.pendingNames, config.reportSettings.skippedNames))
            {
              config.reportSettings.record.setGroup("" + TextUtil.getGroupIdOrDefault(config.reportSettings.record.getId()));
            } else
            {
              config.reportSettings.skippedIds.add(config.reportSettings.record.getId());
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
        // Counts every visit tag, accepted or not, for the progress log.
        reportContext.startTime++;
        // A visit uses the time from the last date tag. It only counts when the record was
        // accepted, the group and visits section are open, and that time passed both the range
        // check and the timeframe filter.
        if(recordAccepted && inGroup && inTypeOne && rangeState == 0 && TimeframeFilters.getInstance().matchesTime(config.reportSettings.getTimeframeFilter(), config.reportSettings.record.getTime()))
        {
          // clearEntry resets the per-entry fields; the url is blanked and the code set to 200
          // because visits carry neither.
          config.reportSettings.record.clearEntry();
          config.reportSettings.record.setUrl("");
          config.reportSettings.record.setResultCode("200");
          String categoryValue = attributes.getValue("i");
          // An i of -1 is stored as is; any other text goes through NumberUtil.parseInt with -1
          // passed along.
          if(!categoryValue.equals("-1"))
            config.reportSettings.record.setCategoryIndex(NumberUtil.parseInt(-1, categoryValue));
          else
            config.reportSettings.record.setCategoryIndex(-1);
          // Visits whose category index the processor does not know are neither filled nor
          // counted, but they still reach the throttle and progress steps.
          if(config.reportSettings.processor.hasCategoryIndex(config.reportSettings.record.getCategoryIndex()))
          {
            config.reportSettings.record.setCategoryName(listhackInterface.getInstance().getNameAt(config.reportSettings.record.getCategoryIndex()));
            // h, v and d become hits, visits and duration as ints, while b is kept both as text
            // and as a double.
            parseValueP = attributes.getValue("h");
            parseVal = NumberUtil.parseIntOrDefault(0, parseValueP);
            config.reportSettings.record.setHits(parseVal);
            parseValueP = attributes.getValue("v");
            parseVal = NumberUtil.parseIntOrDefault(0, parseValueP);
            config.reportSettings.record.setVisits(parseVal);
            parseValueP = attributes.getValue("d");
            parseVal = NumberUtil.parseIntOrDefault(0, parseValueP);
            config.reportSettings.record.setDuration(parseVal);
            config.reportSettings.record.setBytesText(attributes.getValue("b"));
            bytesValue = new Double(NumberUtil.parseDouble(0.0D, config.reportSettings.record.getBytesText()));
            config.reportSettings.record.setBytes(bytesValue.doubleValue());
            // adjustRecordType sets the category and list marks from the index before the filter
            // sees the record.
            adjustRecordType();
            // Only visits that pass filterRecord add to the context's record count.
            if(config.reportSettings.processor.filterRecord(config.reportSettings, config.reportSettings.record))
              reportContext.countRecord();
          }
          // slow the import down while the job monitor asks for it
          if(appState.jobMonitor.parent.isThrottled())
          {
            // Pauses for 0x14 per visit, the same value as TIME_STEP, and adds it to the static
            // elapsedTime.
            ThreadUtil.sleep(0x14L);
            elapsedTime += 0x14L;
          }
          logProgress(reportContext.startTime, "startElement");
        }
      } else
      if(qName.equals(config.tagNames.getHitTag()))
      {
        // Counts every hit tag, accepted or not, for the progress log.
        reportContext.stopTime++;
        if(recordAccepted && inGroup && inTypeTwo)
        {
          // Each hit carries its own dt time, which replaces the record time and updates
          // rangeState before the range check.
          parseValueP = attributes.getValue("dt");
          long rangeCheck = NumberUtil.parseLongOrDefault(0L, parseValueP);
          updateTimeRange(rangeCheck);
          if(rangeState == 0 && TimeframeFilters.getInstance().matchesTime(config.reportSettings.getTimeframeFilter(), config.reportSettings.record.getTime()))
          {
            config.reportSettings.record.clearEntry();
            config.reportSettings.record.setCategoryIndex(NumberUtil.parseInt(-1, attributes.getValue("i")));
            double doubleVal = NumberUtil.parseDouble(0.0D, attributes.getValue("b"));
            config.reportSettings.record.setBytes(doubleVal);
            // This rc value only stays when the url branch below is skipped, because every prefix
            // case there sets its own code.
            config.reportSettings.record.setResultCode(attributes.getValue("rc"));
            url = attributes.getValue("u");
            // Hits need a known category and a url longer than two characters, so the
            // two-character prefix cut below always has text to work on.
            if(config.reportSettings.processor.hasCategoryIndex(config.reportSettings.record.getCategoryIndex()) && url.length() > 2)
            {
              config.reportSettings.record.setCategoryName(listhackInterface.getInstance().getNameAt(config.reportSettings.record.getCategoryIndex()));
              config.reportSettings.record.setSiteId(attributes.getValue("si"));
              // a two character prefix on the url carries the response status
              urlPrefix = url.substring(0, 2);
              // Matching ignores case and strips the prefix: F-/index becomes url /index with code
              // 500 and prefix F-, while /index/a with no prefix keeps code 200 and a two-space
              // prefix.
              if(urlPrefix.equalsIgnoreCase("D-"))
              {
                config.reportSettings.record.setResultCode("400");
                config.reportSettings.record.setStatusPrefix("D-");
                url = url.substring(2, url.length());
              } else
              if(urlPrefix.equalsIgnoreCase("F-"))
              {
                config.reportSettings.record.setResultCode("500");
                config.reportSettings.record.setStatusPrefix("F-");
                url = url.substring(2, url.length());
              } else
              if(urlPrefix.equalsIgnoreCase("U-"))
              {
                // U- maps to the literal code 987654321 rather than to an HTTP status.
                config.reportSettings.record.setResultCode("987654321");
                config.reportSettings.record.setStatusPrefix("U-");
                url = url.substring(2, url.length());
              } else
              {
                config.reportSettings.record.setResultCode("200");
                config.reportSettings.record.setStatusPrefix("  ");
              }
              config.reportSettings.record.setUrl(url);
              // A rejected hit clears withinLimits and bumps the processor's unusedRecords,
              // unusedAddData and unusedLimit counters; an accepted one is counted on the context.
              if(!config.reportSettings.processor.filterRecord(config.reportSettings, config.reportSettings.record))
              {
                config.reportSettings.withinLimits = false;
                config.reportSettings.processor.unusedRecords++;
                config.reportSettings.processor.unusedAddData++;
                config.reportSettings.processor.unusedLimit++;
              } else
              {
                reportContext.countRecord();
                reportContext.isEnabled();
              }
            }
            // Runs for every hit that passed the range and timeframe checks, even when the
            // category or url check skipped it.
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

  /**
   * Nothing happens on end tags, so recordAccepted, the record fields and the flags carry over to
   * whatever tag follows.
   */
  public void endElement(String uri, String localName, String qName)
  {
  }

  /**
   * Picks the requestor id from the record's user or ip according to the configured id type, and
   * records which one was used: 0 for the login name, 1 for the ip. The login-and-ip type prefers
   * the user and falls back to the ip, so an empty user with a set ip gives the ip and id type 1.
   * If the chosen field is empty or the type matches none of the three, UNKNOWN is returned and
   * the record's id type is left alone.
   */
  public String resolveRequestorName()
  {
    String requestor = "UNKNOWN";
    if(config.isLoginNameType(config.reportSettings.getIdType()))
    {
      if(!config.reportSettings.record.getUser().equals(""))
      {
        requestor = config.reportSettings.record.getUser();
        config.reportSettings.record.setIdType(0);
      }
    } else
    if(config.isIpAddressType(config.reportSettings.getIdType()))
    {
      if(!config.reportSettings.record.getIp().equals(""))
      {
        requestor = config.reportSettings.record.getIp();
        config.reportSettings.record.setIdType(1);
      }
    } else
    if(config.isLoginAndIpType(config.reportSettings.getIdType()))
    {
      if(!config.reportSettings.record.getUser().equals(""))
      {
        requestor = config.reportSettings.record.getUser();
        config.reportSettings.record.setIdType(0);
      } else
      if(!config.reportSettings.record.getIp().equals(""))
      {
        requestor = config.reportSettings.record.getIp();
        config.reportSettings.record.setIdType(1);
      }
    }
    return requestor;
  }

  /**
   * Builds the time from the year, month, day and hour strings of the last date tag, and refreshes
   * the job monitor's elapsed time on each call.
   */
  public long computeTimestamp()
  {
    long ret = 0L;
    ret = timeCalculator.buildTimestamp(year, month, day, hour);
    appState.jobMonitor.updateElapsedTime();
    return ret;
  }

  /**
   * Subtracts the configured time offset, so a timestamp of 5000 with an offset of 1000 is stored
   * as 4000, and then checks it against startMillis and endMillis.
   */
  public void updateTimeRange(long timestamp)
  {
    config.reportSettings.record.setTime(timestamp - config.getTimeOffset());
    rangeState = QueryMaster.checkDateTime(config.reportSettings.record.getTime(), config.reportSettings.startMillis, config.reportSettings.endMillis);
    rangeLabel = "unknown";
    if(rangeState > 0)
    {
      if(rangeState == 1000)
        rangeLabel = "greater";
      else
        rangeLabel = "outside";
    } else
    {
      rangeLabel = "inside";
      // Every time with a check result of 0 or below posts a progress entry with the percent
      // complete, the fixed value 10 and the report type argument.
      appState.jobMonitor.addReportEntry(config.reportSettings.identityFullName, config.reportSettings.getReportType(), config.reportSettings.getPercentComplete(), 10, reportTypeArgs);
    }
  }

  /**
   * Writes a block of progress lines and asks for garbage collection only when the counter is
   * positive and a multiple of QueryMaster.profilerUpdateCount; with a setting of 500 that happens
   * at 500, 1000 and so on.
   */
  private void logProgress(long counter, String function)
  {
    if(logging.getInstance().pminReady() && counter > 0L && counter % QueryMaster.profilerUpdateCount == 0L)
    {
      logging.getInstance().pmin("importDataContentHandler", function, "(" + counter + ")");
      logging.getInstance().pmin("importDataContentHandler", function, "->Requestor(" + config.reportSettings.identityFullName + ")");
      logging.getInstance().pmin("importDataContentHandler", function, "->Current XML file(" + getRangeStart() + "->" + getRangeEnd() + ")");
      logging.getInstance().pmin("importDataContentHandler", function, "->IDs(" + config.reportSettings.idCount + ")," + "Visits:(" + config.reportSettings.processor.getOverallStats().getTotalVisits() + ")," + "Bytes:(" + (long) config.reportSettings.processor.getOverallStats().getTotalBytes() + ")");
      logging.getInstance().pmin("importDataContentHandler", function, "->Time to Create Report(" + config.reportSettings.elapsedTime + ")," + "Percent Completed(" + config.reportSettings.getPercentComplete() + ")");
      logging.getInstance().pmin("importDataContentHandler", function, "->Total XML data records parsed(" + counter + ")");
      MemoryHelper.collectGarbage();
    }
  }

  /**
   * The two checks are independent. The first marks an index as uncategorized or unknown, and the
   * second marks the allowed or blocked list, while any other index clears an existing listed
   * mark. An uncategorized index is therefore marked and also loses its listed mark.
   */
  public void adjustRecordType()
  {
    int tempIndex = config.reportSettings.record.getCategoryIndex();
    if(tempIndex == listhackInterface.getInstance().getUncategorizedId())
      config.reportSettings.record.markUncategorized();
    else
    if(tempIndex == listhackInterface.getInstance().getUnknownId())
      config.reportSettings.record.markUnknown();
    if(tempIndex == listhackInterface.getInstance().getAllowedListId())
      config.reportSettings.record.markAllowedList();
    else
    if(tempIndex == listhackInterface.getInstance().getBlockedListId())
      config.reportSettings.record.markBlockedList();
    else
    if(config.reportSettings.record.isListed())
      config.reportSettings.record.clearListed();
  }

  public String getRangeStart()
  {
    return rangeStart;
  }

  public String getRangeEnd()
  {
    return rangeEnd;
  }

  /**
   * Stopwatch read by startDocument and endDocument; set it through setCurrentReport before
   * parsing.
   */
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

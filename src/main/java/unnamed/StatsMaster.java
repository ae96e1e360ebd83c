package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.utilReportTypes;

/**
 * Base for report stats collectors. It keeps one GroupDataObject per record id in idStats, one per
 * group key in groupStats, and a single overall object. Subclasses decide in writeStats what each
 * record adds.
 */
public abstract class StatsMaster {
  private static final String             statsName               = "statsMaster";

  public static int                       noIndex                 = -1;

  public static boolean                   enabled                 = false;

  public int                              depth                   = 0;
  public String                           indent                  = "";

  public int                              pendingCount            = 0;

  public int                              idSuffix                = 0;

  public String                           currentKey              = "";

  // record counters, written out by dumpRecordsNotUsed
  public int                              recordsParsed           = -1;
  /**
   * These counters start at -1 and only reset() sets them to 0, so a -1 in the dump means reset
   * was never called.
   */
  public int                              totalRecords            = -1;
  public int                              unusedRecords           = -1;
  public int                              unusedHours             = -1;
  public int                              unusedHeader            = -1;
  public int                              unusedComment           = -1;
  public int                              unusedVerify            = -1;
  public int                              unusedVerifyLogfile     = -1;
  public int                              unusedParse             = -1;
  public int                              unusedParseUrl          = -1;
  public int                              unusedParseException    = -1;
  public int                              unusedParseId           = -1;
  public int                              unusedParseDomain       = -1;
  public int                              unusedId                = -1;
  public int                              unusedUrl               = -1;
  public int                              unusedProtocol          = -1;
  public int                              unusedAddData           = -1;
  public int                              unusedAddDataGroup      = -1;
  public int                              unusedAddDataId         = -1;
  public int                              unusedAddDataCatIndex   = -1;
  public int                              unusedAddDataInvalid    = -1;
  public int                              unusedAddDataTooManyUrls = -1;
  public int                              unusedAddDataResultCode = -1;
  public int                              unusedAddDataLocalhost  = -1;
  public int                              unusedLimit             = -1;
  public int                              unusedLimitLicense      = -1;
  public int                              unusedLimitWebSites     = -1;
  public int                              unusedLimitUrls         = -1;

  public ReportDataMap                    reportTable             = null;

  /**
   * This field is static, so every instance shares whichever set setCategoryIndices built last.
   */
  public static HashSet<Integer>          categoryIndices         = null;                               // match records only for these category indices (all indices if empty)

  public static cfsCfgMaster              config                  = null;


  private GroupDataObject                 overallStats            = null;

  private ReportDataMap                   groupStats              = null;
  public GroupDataObject                  currentStats            = null;

  private ReportDataMap                   idStats                 = null;
  public GroupDataObject                  recordStats             = null;

  public static GroupDataObject[]         emptyStats              = new GroupDataObject[0];
  public static int[]                     emptyIndices            = new int[0];

  public Integer                          zero                    = new Integer(0);

  public int                              count                   = 0;

  public ReportDataMap                    categoryMembers         = null;

  public Vector                           pendingValues           = null;


  /**
   * config must be set first, because the id table is sized from it. Each call replaces the
   * overall object and both tables, dropping any stats gathered so far.
   */
  public void initTables() {
    final String label = "setup";

    // create new empty global stats
    initOverallStats();

    // create new tables for the maps
    idStats = new ReportDataMap(config.getIdTableSize());
    groupStats = new ReportDataMap();
  }


  /**
   * The base version never rejects a record.
   */
  public boolean filterRecord(ReportSettings rs, LogRecord2 lr) {
    boolean reject = false;
    /*
     * expect inheiriting class to overload this method
     */
    return reject;
  }


  /**
   * groupKey "-1" is the same value prepareRecordStats gives an id that has no entry.
   */
  public void initOverallStats() {
    overallStats = new GroupDataObject();

    overallStats.setReported(false);
    overallStats.setIdBased(false);
    overallStats.setName(TextUtil.getEnterpriseGroupIdText());
    overallStats.setGroup("");
    overallStats.setId(TextUtil.getEnterpriseGroupIdText());
    overallStats.setIdCounter(0);
    overallStats.setGroupKey("-1");
  }


  /**
   * Requires initTables and a currentKey. The overall object is matched by its name, and any other
   * key finds or creates a group.
   */
  public void selectStats() {

    if(currentKey.equals(overallStats.getName())) {
      currentStats = overallStats;
    } else {
      // audit reports keep a separate group per id suffix
      String key;
      if(utilReportTypes.isCategoryAuditReport(config.reportSettings.getReportType())) {
        // For example, currentKey "sales" with idSuffix 2 is stored under "sales2", but the
        // group's name and id stay "sales".
        key = currentKey + idSuffix;
      } else {
        key = currentKey;
      }

      currentStats = (GroupDataObject)groupStats.get(key);

      if(currentStats == null) {
        // creating a new group based on key for name
        currentStats = new GroupDataObject();

        groupStats.put(key, currentStats);

        // New groups start as reported, unlike the overall and id objects, which start unreported.
        currentStats.setReported(true);
        currentStats.setIdBased(false);
        currentStats.setName(currentKey);
        currentStats.setGroup("");
        currentStats.setId(currentKey);
        currentStats.setIdCounter(0);
      }
    }
  }



  /**
   * Finds or creates the stats for the record's id. Only a new id increments rs.idCount, so
   * idCounter numbers ids in the order they are first seen. An id seen again keeps its object and
   * url set unchanged.
   */
  public void prepareRecordStats(ReportSettings rs) {
    // create record stats object
    recordStats = getIdStats(rs.record.getId());

    if(recordStats == null) {
      recordStats = new GroupDataObject();
      putIdStats(rs.record.getId(), recordStats);
      rs.idCount++;

      recordStats.setReported(false);
      recordStats.setIdBased(true);
      recordStats.setGroup(rs.record.getGroup());
      recordStats.setName(rs.record.getId());
      recordStats.setId(rs.record.getId());
      recordStats.setIdCounter(rs.idCount);

      // the groupKey comes from the entry for this id, if there is one
      ReportRequest rc = TextUtil.getEntryByKey(recordStats.getName());
      if(rc != null) {
        recordStats.setGroupKey("" + rc.getParentGroupId());
      } else {
        recordStats.setGroupKey("-1");
      }

      if(!rs.urlKeys.isEmpty()) {
        // process the url keys matching this id only
        for(String key : (HashSet<String>)rs.urlKeys) {
          if(TextUtil.isKeyMatch(key, recordStats.getName())) {
            recordStats.addUrl(key);
          }
        }
      }

      // add the ancestor keys of this id, except the last one
      String key;
      for(Iterator i = TextUtil.getAncestorIteratorForKey(recordStats.getName()); i.hasNext();) {
        key = (String)i.next();
        // The last key the iterator yields is skipped. With a single ancestor, nothing is added
        // here.
        if(i.hasNext()) {
          recordStats.addUrl(key);
        }
      }
    }
  }


  /**
   * Runs only when event delay is enabled. Keys are copied first, then each object's values are
   * changed. With lastSeen at 0, the next record for an id is compared against time 0.
   */
  public void resetIdStats() {
    if(config.isEventDelayEnabled()) {
      ArrayList<String> keys = new ArrayList<String>();

      // collect the keys first
      for(Enumeration<String> e = getIdKeys(); e.hasMoreElements();) {
        keys.add((String)e.nextElement());
      }

      // reset the lastSeen and the note
      GroupDataObject stats;
      for(String key : keys) {
        stats = getIdStats(key);

        // set the stats
        stats.setLastSeen(0L);
        stats.setNote("");

        idStats.getNullValue();
      }
    }
  }


  public boolean processRecord(ReportSettings rs) {
    boolean accepted = true;

    // create/select recordStats (not necessarily selectStats)
    prepareRecordStats(rs);

    // update timestamp control structures
    if(!config.isRecordCheckDisabled()) {
      // Both this step and the acceptsStats check read recordStats, so prepareRecordStats must run
      // before them.
      updateTimestamps(rs, rs.record);
    }

    // A rejected record clears withinLimits for the whole report config, adds one to each of the
    // four counters, and writes no stats at all.
    if(!config.isRecordCheckDisabled() && !acceptsStats(rs.withinLimits, recordStats, idSuffix)) {
      // set exceeded flag
      accepted = false;
      config.reportSettings.withinLimits = false;

      // update counters
      this.unusedAddData++;
      this.unusedAddDataTooManyUrls++;
      this.unusedLimit++;
      this.unusedLimitUrls++;
    } else {
      // only write for id if accepted
      writeStats(recordStats);
      onRecord(rs.record);
      noteLoginName(rs.record);

      // update each group
      for(Iterator i = recordStats.getUrlIterator(); i.hasNext();) {
        // selectStats reads currentKey, so it is overwritten for each url. After the loop it holds
        // the last url visited.
        currentKey = (String)i.next();

        // get the stats object for the current key
        selectStats();

        writeStats(currentStats);
        // For accepted records, currentStats is null once processRecord returns.
        currentStats = null;
      }
    }
    return accepted;
  }


  /**
   * Requires recordStats to already belong to this record.
   */
  public void updateTimestamps(ReportSettings rs, LogRecord2 lr) {
    if(config.isEventDelayEnabled()) {

      // Only records that are not denied, error, redirect or local are checked. The others only
      // update the stored note below.
      if((!lr.isDenied() && !lr.isError() && !lr.isRedirect() && !lr.isLocal())) {
        // check duration against the event delay
        if(lr.getTime() - recordStats.getLastSeen() <= config.getEventDelay() * 1000L) {
          lr.suppress();
          lr.setHits(0);
          lr.setVisits(0);
        } else {
          recordStats.setLastSeen(lr.getTime());
        }

        // check note field
        if(!lr.isSuppressed() && !lr.isNoteExempt() && lr.getNote().equals(recordStats.getNote())) {
          lr.suppress();
          lr.setHits(0);
          lr.setVisits(0);
        }

        // update lastSeen only for records that were not suppressed
        if(!lr.isSuppressed()) {
          recordStats.setLastSeen(lr.getTime());
        }
      }

      // The note is stored for every record while delay is enabled, including suppressed and
      // unchecked ones. The next comparison is therefore always against the latest note.
      recordStats.setNote(lr.getNote());
    }
  }


  public abstract void writeStats(GroupDataObject stats);


  public int getHourlyIndex(long ts) {
    final String label = "getHourlyTableIndex";
    int index = 0;

    index = LogDateUtil.getHourOfDay(ts);

    return index;
  }


  /**
   * Replaces the shared static set. Names are mapped to indices, and duplicate indices collapse.
   * An empty input gives an empty set, which hasCategoryIndex treats as allowing every index.
   */
  public void setCategoryIndices(Set<String> indNms) {
    final String label = "setCategoryIndices";

    categoryIndices = new HashSet<Integer>();
    for(String s : indNms) {
      categoryIndices.add(new Integer(listhackInterface.getInstance().getIndexByName(s)));
    }

    if(logging.getInstance().pminReady()) {
      logging.getInstance().pmin(statsName, label, "this report's categoryIndices(" + categoryIndices.toString() + ")");
    }
  }



  /**
   * Requires setCategoryIndices to have run first.
   */
  public boolean hasCategoryIndex(int index) {
    boolean allow = false;

    // no categories specified always true or categoryIndex valid
    if(categoryIndices.isEmpty() || categoryIndices.contains(new Integer(index))) {
      allow = true;
    }

    return allow;
  }



  public boolean isExternalUrl(String url) {
    // reports only get stats for non 127.0.0.1 urls
    boolean allow = true;

    // Only this exact prefix is excluded. A null url is allowed, and other forms of the loopback
    // address pass.
    if(url != null && url.startsWith("http://127.0.0.1/")) {
      allow = false;
    }
    return allow;
  }



  /**
   * The base version accepts everything. The idSuffix parameter hides the field of the same name.
   */
  public boolean acceptsStats(boolean valid, GroupDataObject stats, int idSuffix) {
    boolean b = true;
    return b;
  }



  public void reset() {
    resetCounters();
    depth = 0;
    // indent becomes two spaces here, while the field starts empty.
    indent = "  ";
    idSuffix = 0;
  }

  private void resetCounters() {
    recordsParsed = 0;
    totalRecords = 0;
    unusedRecords = 0;
    unusedHours = 0;
    unusedHeader = 0;
    unusedComment = 0;
    unusedVerify = 0;
    unusedVerifyLogfile = 0;
    unusedParse = 0;
    unusedParseUrl = 0;
    unusedParseException = 0;
    unusedParseId = 0;
    unusedParseDomain = 0;
    unusedId = 0;
    unusedUrl = 0;
    unusedProtocol = 0;
    unusedAddData = 0;
    unusedAddDataGroup = 0;
    unusedAddDataId = 0;
    unusedAddDataCatIndex = 0;
    unusedAddDataInvalid = 0;
    unusedAddDataTooManyUrls = 0;
    unusedAddDataResultCode = 0;
    unusedAddDataLocalhost = 0;
    unusedLimit = 0;
    unusedLimitLicense = 0;
    unusedLimitWebSites = 0;
    unusedLimitUrls = 0;
  }


  /**
   * Writes every counter, one per line. If writeFile returns false, the failure is only logged,
   * and only when error logging is ready.
   */
  public void dumpRecordsNotUsed() {
    final String label = "recordsNotUsedDump";

    // this file collects counts for # of records processed and summarized
    String fileName = utilProductPaths.createLogPath("recordsnotused.txt");

    StringBuffer sb = new StringBuffer();

    sb.append("total records(" + totalRecords + ")");
    sb.append("\n");

    sb.append("total records not used(" + unusedRecords + ")");
    sb.append("\n");

    sb.append("total records not used:reporting hours(" + unusedHours + ")");
    sb.append("\n");

    sb.append("total records not used:header(" + unusedHeader + ")");
    sb.append("\n");

    sb.append("total records not used:comment(" + unusedComment + ")");
    sb.append("\n");

    sb.append("total records not used:verify record(" + unusedVerify + ")");
    sb.append("\n");

    sb.append("total records not used:parse record(" + unusedParse + ")");
    sb.append("\n");
    sb.append("total records not used:parse record:\turl(" + unusedParseUrl + ")");
    sb.append("\n");
    sb.append("total records not used:parse record:\texception(" + unusedParseException + ")");
    sb.append("\n");
    sb.append("total records not used:parse record:\tid(" + unusedParseId + ")");
    sb.append("\n");
    sb.append("total records not used:parse record:\tdomain(" + unusedParseDomain + ")");
    sb.append("\n");

    sb.append("total records not used:id(" + unusedId + ")");
    sb.append("\n");
    sb.append("total records not used:url(" + unusedUrl + ")");
    sb.append("\n");
    sb.append("total records not used:protocol(" + unusedProtocol + ")");
    sb.append("\n");

    sb.append("total records not used:add data(" + unusedAddData + ")");
    sb.append("\n");

    sb.append("total records not used:add data:\tgroup(" + unusedAddDataGroup + ")");
    sb.append("\n");
    sb.append("total records not used:add data:\tid(" + unusedAddDataId + ")");
    sb.append("\n");
    sb.append("total records not used:add data:\tcat index(" + unusedAddDataCatIndex + ")");
    sb.append("\n");
    sb.append("total records not used:add data:\tinvalid data(" + unusedAddDataInvalid + ")");
    sb.append("\n");
    sb.append("total records not used:add data:\ttoo many urls(" + unusedAddDataTooManyUrls + ")");
    sb.append("\n");
    sb.append("total records not used:add data:\tresult code(" + unusedAddDataResultCode + ")");
    sb.append("\n");
    sb.append("total records not used:add data:\tlocalhost(" + unusedAddDataLocalhost + ")");
    sb.append("\n");

    sb.append("total records not used:limit reached:(" + unusedLimit + ")");
    sb.append("\n");
    sb.append("total records not used:limit reached:\tLicense(" + unusedLimitLicense + ")");
    sb.append("\n");
    sb.append("total records not used:limit reached:\tWeb Sites(" + unusedLimitWebSites + ")");
    sb.append("\n");
    sb.append("total records not used:limit reached:\tUrls(" + unusedLimitUrls + ")");
    sb.append("\n");

    if(!new FileUtil().writeFile(fileName, sb, true)) {
      if(logging.getInstance().perrReady()) {
        logging.getInstance().perr(statsName, label, "unable to save file(" + fileName + ")");
      }
    }
  }



  /*
   * accessor methods
   */
  public static boolean isEnabled() {
    return enabled;
  }


  public void onRecord(LogRecord2 lr) {
    // hook for subclasses
  }


  // The login names the accepted records carried, by the address they came from.
  private final Map<String, Vector<String>> loginNamesByIp = new HashMap<String, Vector<String>>();
  public Vector loginNames = new Vector();

  private void noteLoginName(LogRecord2 lr) {
    String user = lr.getUser();
    if (user != null && user.length() > 0 && !user.equals("-") && lr.getIp() != null) {
      Vector<String> names = loginNamesByIp.computeIfAbsent(lr.getIp(), ip -> new Vector<String>());
      if (!names.contains(user)) {
        names.add(user);
      }
    }
  }

  /**
   * The login names seen from the address, in the order first seen (empty when none).
   */
  public Vector findLoginNames(String ip) {
    Vector<String> names = loginNamesByIp.get(ip);
    return (names == null) ? new Vector<String>() : new Vector<String>(names);
  }

  /**
   * The address a login name was seen from; the id itself when it is no login name.
   */
  public String findAddress(String id) {
    for (Map.Entry<String, Vector<String>> e : loginNamesByIp.entrySet()) {
      if (e.getValue().contains(id)) {
        return e.getKey();
      }
    }
    return id;
  }


  /**
   * Returns an empty vector when categoryMembers is null. Without a wildcard, only an exact key
   * matches. Members from several matching keys are appended in enumeration order and duplicates
   * are kept.
   */
  public Vector getCategoryMembers(String category) {
    Vector<String> v = new Vector<String>();

    if(categoryMembers != null) {

      String key;
      String s;
      Vector value;
      int i;

      // keys and values are walked side by side, exact match first, then wildcard
      Enumeration keys = categoryMembers.keys();
      // This relies on keys() and elements() yielding entries in the same order.
      Enumeration values = categoryMembers.elements();

      while(keys.hasMoreElements()) {
        key = (String)keys.nextElement();
        value = (Vector)values.nextElement();

        if(key.equals(category)) {
          for(i = 0; i < value.size(); i++) {
            s = (String)value.elementAt(i);
            v.addElement(s);
          }
        } else if(TextUtil.isWildcardPattern(category) && TextUtil.isKeyMatch(category, key)) {
          for(i = 0; i < value.size(); i++) {
            s = (String)value.elementAt(i);
            v.addElement(s);
          }
        }
      }
    }

    return v;
  }



  public GroupDataObject getOverallStats() {
    return overallStats;
  }

  public ReportDataMap getIdStatsTable() {
    return idStats;
  }

  public GroupDataObject getIdStats(String key) {
    return (GroupDataObject)idStats.get(key);
  }

  public void putIdStats(String key, GroupDataObject value) {
    idStats.put(key, value);
  }

  public boolean hasIdStats(String key) {
    return idStats.containsKey(key);
  }

  public Enumeration getIdKeys() {
    return idStats.keys();
  }

  public Enumeration getIdValues() {
    return idStats.elements();
  }

  public Iterator getIdKeyIterator() {
    return idStats.keyIterator();
  }

  public Iterator getIdValueIterator() {
    return idStats.valueIterator();
  }

  public Iterator getIdEntryIterator() {
    return idStats.entryIterator();
  }

  public int getIdCount() {
    return idStats.size();
  }


  public ReportDataMap getGroupStatsTable() {
    return groupStats;
  }

  public void putGroupStats(String key, GroupDataObject value) {
    groupStats.put(key, value);
  }

  public GroupDataObject getGroupStats(String key) {
    return (GroupDataObject)groupStats.get(key);
  }

  public boolean hasGroupStats(String key) {
    return groupStats.containsKey(key);
  }

  public Enumeration getGroupKeys() {
    return groupStats.keys();
  }

  public Enumeration getGroupValues() {
    return groupStats.elements();
  }

  public Iterator getGroupKeyIterator() {
    return groupStats.keyIterator();
  }

  public Iterator getGroupValueIterator() {
    return groupStats.valueIterator();
  }

  public Iterator getGroupEntryIterator() {
    return groupStats.entryIterator();
  }

  public int getGroupCount() {
    return groupStats.size();
  }


  /**
   * The processor of a report type: the statsLogs class for raw logs, the statsXml class for
   * imported data; a type with one class uses it for both.
   */
  public static StatsMaster create(cfsCfgMaster cfg, int type) {
    boolean logs = !cfg.isImportedDataEnabled();
    if(utilReportTypes.isAcceptableReport(type)) {
      return logs ? new AcceptableLogsStats(cfg) : new StatsXmlAcceptableMaster(cfg);
    } else if(utilReportTypes.isUnacceptableReport(type)) {
      return new UnacceptableStats(cfg);
    } else if(utilReportTypes.isNeutralReport(type)) {
      return new NeutralStats(cfg);
    } else if(utilReportTypes.isCustomCategoriesReport(type)) {
      return logs ? new CustomCategoriesStats(cfg) : new CustomCategoryStats(cfg);
    } else if(utilReportTypes.isAllUserSummaryReport(type)) {
      return logs ? new AllUserSummaryStats(cfg) : new StatsXmlAllUserSummaryMaster(cfg);
    } else if(utilReportTypes.isCategoryAuditDetailReport(type)) {
      return logs ? new CategoryAuditDetailStats(cfg) : new StatsXmlCategoryAuditDetailMaster(cfg);
    } else if(utilReportTypes.isCategoryAuditSummaryReport(type)) {
      return logs ? new CategoryAuditSummaryStats(cfg) : new CategoryAuditSummaryStats2(cfg);
    } else if(utilReportTypes.isDeniedReport(type)) {
      return logs ? new DeniedStats(cfg) : new DeniedStats2(cfg);
    } else if(utilReportTypes.isDeniedDetailReport(type)) {
      return logs ? new DeniedDetailStats(cfg) : new DeniedDetailStats2(cfg);
    } else if(utilReportTypes.isLegalLiabilityReport(type)) {
      return logs ? new LegalLiabilityStats(cfg) : new LegalLiabilityStats2(cfg);
    } else if(utilReportTypes.isLegalLiabilityDetailReport(type)) {
      return new LegalLiabilityDetailStats(cfg);
    } else if(utilReportTypes.isNetworkInformationReport(type)) {
      return new NetworkInfoStats(cfg);
    } else if(utilReportTypes.isSiteAnalysisReport(type)) {
      return new SiteAnalysisStats(cfg);
    } else if(utilReportTypes.isSiteAnalysisBandwidthReport(type)) {
      return new SiteAnalysisBandwidthStats(cfg);
    } else if(utilReportTypes.isSiteAuditDetailReport(type)) {
      return new SiteAuditDetailStats(cfg);
    } else if(utilReportTypes.isTopNonCatWebSitesReport(type)) {
      return new TopNonCatWebSitesStats(cfg);
    } else if(utilReportTypes.isTopWebSitesReport(type)) {
      return new TopWebSitesStats(cfg);
    } else if(utilReportTypes.isTopBandwidthSitesReport(type)) {
      return new TopBandwidthSitesStats(cfg);
    } else if(utilReportTypes.isUserAuditDetailReport(type)) {
      return new UserAuditDetailStats(cfg);
    } else if(utilReportTypes.isUserAuditSummaryReport(type)) {
      return new UserAuditSummaryStats(cfg);
    }
    // Top Users and any other type: the generic record handler
    StatsMaster.config = cfg;
    StatsMaster sm = new StatsXmlRecordHandler();
    sm.initTables();
    sm.reset();
    return sm;
  }

}

/*
 * Builds an HTML report of top bandwidth sites from reportData.processor.reportTable.
 * buildReportText records the request in fields, optionally collects the summary data, and then
 * calls buildReportBuffers, which fills the header, body and appendix buffers. If the table is
 * empty it fills the no-data message instead. The concatenated result is then returned. The table
 * rows are copied into parallel arrays, sorted together and capped before being added to the
 * report lists. The job monitor's progress percent is raised a fixed amount at each stage.
 */
package unnamed;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProperties;

//--------------------------------------------------------------
public class TopWebSitesReport2 extends ReportBuilder
{
 // data members
 //--------------
 private static String reportName = "rbTopBandwidthSites";

 //**************************************************************************
 public TopWebSitesReport2(
                                 ReportSettings pJobInfo
                                ,cfsCfgMaster c)
 //**************************************************************************
 {
  // The constructor keeps references to the job settings and the configuration master, which later
  // methods read without null checks.
  reportData = pJobInfo;
  cfgMaster = c;
  tempGroupMap = new ReportDataMap();
  tempIdMap = new ReportDataMap();

  visibleIdCount = 0;
  // Sets the job's row count to 25.
  reportData.rowCount = 25;

  initReportStrings();

  sampleReport = false;
 }

 //********************************************************************
 @Override
 public String buildReportText(ReportWriter reportSession
                                 ,String pRptRequest
                                 ,String pIdIndex
                                 ,String pDataSource
                                 ,ReportRequest rptRequest
                               )
 //********************************************************************
 {
  StringBuffer outBuf = new StringBuffer();

  // Stores the session and the request keys in fields, because the buffer and section builders
  // read them instead of taking parameters.
  this.reportSession = reportSession;
  groupKey = pRptRequest;
  groupName = TextUtil.getGroupNameForKey
                                    (pRptRequest);
  idKey = pIdIndex;
  categoryKey    = pDataSource;

  // Must run after categoryKey is set, since the index is looked up by that key's name.
  clearCurrentIndex();

  // compute date values for reports
  currentGroupData = getGroupDataObject(groupKey, idKey);
  idDataMap = getIdDataObjects(groupKey, idKey);

  // initialize content specific to user request
  loadPolicies(rptRequest);

  // enterprise installs collect the summary data first
  if(cfgMaster.isImportedDataEnabled())
   createSummaryDataXml();

  // build the report if we can read in the data,
  // otherwise output the message buffer

  if(buildReportBuffers())
  {
   // Both branches store the current time in recordsWritten and derive elapsedTime from
   // recordsRead and that value before the request block is appended.
   reportData.recordsWritten = LogDateUtil.nowMillis();
   reportData.elapsedTime    = LogDateUtil.formatDuration
                         (reportData.recordsRead, reportData.recordsWritten);
   // The request block is appended to headerText after buildReportBuffers has already filled it,
   // so it comes after the title and footnote content.
   headerText.append(getReportRequestHtml());
   outBuf.append(headerText.toString());

   outBuf.append(getTableOfContents());
   outBuf.append(getReportHighlightsHtml());
   // The spare buffers and footerText hold the sites table and the appendix that
   // buildReportBuffers produced.
   outBuf.append(spareText1.toString());
   outBuf.append(spareText2.toString());
   outBuf.append(spareText3.toString());
   outBuf.append(footerText.toString());
  }
  else
  {
   reportData.recordsWritten = LogDateUtil.nowMillis();
   reportData.elapsedTime    = LogDateUtil.formatDuration
                         (reportData.recordsRead, reportData.recordsWritten);
   headerText.append(getReportRequestHtml());
   outBuf.append(headerText.toString());
   outBuf.append(noDataText.toString());
  }
  // The footnote, ending with the closing HTML, is appended in both the data and the no-data case.
  outBuf.append(footnoteText.toString());
  return(outBuf.toString());
 } // METHOD : buildReport

 //**************************************************
 public boolean createSummaryDataXml()
 //**************************************************
 {
  String METHOD = "createSummaryDataXml";
  boolean success =
                    true;
  // collectUrls is expected to fill reportTable. This method reports success only when the table
  // has at least one entry afterwards.
  collectUrls();
  if(logging.getInstance().pminReady())
   logging.getInstance().pmin(reportName, METHOD
                   ,"number of unique Web sites("
                   + reportData.processor.reportTable.size() + ")");

  if(reportData.processor.reportTable.size() <= 0)
   success =
             false;
  return(success);
 }

 //********************************* ***************************
 @Override
 public boolean buildReportBuffers()
 //********************************* ***************************
 {
  String METHOD    = "getBuffersOfInformation";
  Object []args   = new Object []{};

  boolean success = true;
  // The footnote is set and all buffers are reset before anything is appended, so repeated calls
  // do not accumulate old text.
  setFootnote();
  resetBuffers();
  resetSummaryBuckets();
  if(logging.getInstance().pminReady())
   logging.getInstance().pmin(reportName, METHOD
                   ,"current:Group,ID("
                   + groupName + "," + idKey + ")..."
                  );
  // provide the user with the values they selected
  headerText.append (getReportTypeTitle(reportData.getReportType()));
  headerText.append (getCustomerTextHtml());
  headerText.append (getEvalInfoHtml(cfgMaster.evaluationMode));
  headerText.append (footnoteSample);
  headerText.append (getFootnoteBuffer());

  // hasNoData also rebuilds noDataText, which buildReportText prints when this method returns
  // false.
  if(hasNoData())
  {
   success = false;
  }
  else
  {
   // The sites table and the appendix are built only when the table has data, so the progress
   // steps inside them run only in that case.
   reportSession.jobMonitor.setMessageIndex(13);
   spareText1.append (getTopWebSitesHtml());
   footerText.append (getAppendixHtml());
  } // else

  // append the terminating html
  footnoteText.append (ReportHelper.getFooter());
  return (success);
 } //


 //****************************************
 public String getTopWebSitesHtml()
 //****************************************
 {
  StringBuffer outBuf = new StringBuffer();

  reportSession.jobMonitor.updateElapsedTime();
  reportSession.jobMonitor.formatMessage(29
                                              , new Object[] {});
  // Raises progress by 32. Together with the 32 added by sortRows during the same call, building
  // the table adds 64 points.
  reportSession.jobMonitor.setProgressPercent
       (reportSession.jobMonitor.getProgressPercent()
        + 32);

  // obtain the entries in the table
  if(getTopWebSitesInformation())
  {
   outBuf.append(ReportHelper.buildSection(
                            ""
                           ,"rbTopWebSites"
                           ,ReportHelper.sectionStyle
                           ,utilProperties.getPropValue
                             ("propsGlobalStrings"
                             ,"global.topBandwidthSites"
                             ,"Top Bandwidth Sites"
                             )
                           ,ReportHelper.tableStyle
                           ,ReportHelper.headerStyle
                           ,ReportHelper.rowStyle
                           ,elementNames
                           ,elementValues
                           ,elementTotalPercents
                           ,false
                           ,""
                          ));
  }

  return(outBuf.toString());
 }

 //************************************
 public boolean getTopWebSitesInformation()
 //************************************
 {
  String METHOD = "getTopWebSitesInformation";
  boolean success =
                    true;

  // Clears the report lists so rows from an earlier call are not repeated.
  resetReportLists();
  if(logging.getInstance().pminReady())
   logging.getInstance().pmin(reportName, METHOD
                   ,"topWebSites size("
                   +reportData.processor.reportTable.size() + ")");
  int i = 0;
  int rowCount = 0;
  // allocate space for the row arrays
  rowLabels  = new String [reportData.processor.reportTable.size()];
  rowKeys    = new String [reportData.processor.reportTable.size()];
  rowPercents = new double[reportData.processor.reportTable.size()];

  // split it into parts and repackage
  Enumeration keysEnum   = reportData.processor.reportTable.keys();
  Enumeration valuesEnum = reportData.processor.reportTable.elements();
  new Vector();
  int topWebSite = -1;
  int topWebLabel = -1;
  i = 0;
  // Each table value is a Vector: element 0 is an Integer index into the listhackInterface names,
  // and element 1 is a Double percentage. Keys become the row labels.
  while(keysEnum.hasMoreElements() && valuesEnum.hasMoreElements())
  {
   rowLabels[i] = (String) keysEnum.nextElement();
   Vector rowKey = (Vector) valuesEnum.nextElement();
   // rowKeys receives the formatted category name looked up by that index, not the table key.
   rowKeys[i]   = formatCategoryLabelFromKey(
                  listhackInterface.getInstance()
                     .getNameAt(((Integer)rowKey.elementAt(0)).intValue()));
   rowPercents[i] = ((Double)rowKey.elementAt(1)).doubleValue();
   // i ends as the number of entries copied, at most the array length.
   i++;
  }

  // hold max of 1000 entries
  if(i < 1000)
   rowCount = i;
  else
   rowCount = 1000;

  // transfer values from the hash table, only if we have data
  if(rowCount > 0)
  {
   // Sorting happens before the copy, so the first rowCount rows follow SortableData's ordering
   // for sort order 2.
   sortRows(2);

   // The array length check keeps the loop inside the arrays even if rowCount were larger than
   // them.
   for(i = 0;i < rowCount && i < rowLabels.length;i++)
   {
    addName(rowLabels[i]);
    addValue(rowKeys[i]);
    addPercentValue(rowPercents[i]);
   } // for
  } // if

  return (success);
 } // METHOD : getTopWebSitesInformation

 //********************************************************************
 @Override
 public void sortRows(int pSortOrder)
 //********************************************************************
 {
  Stopwatch timer = new Stopwatch();
  reportSession.jobMonitor.updateElapsedTime();
  // Sorting reports its own progress step of 32 points.
  reportSession.jobMonitor
                .formatMessage(30, new Object[] {});
  reportSession.jobMonitor.setProgressPercent
                (reportSession.jobMonitor.getProgressPercent()
                          + 32);

  // copy into vector for sorting
  Vector v = new Vector(rowPercents.length);
  // Label, category and percentage of each row are wrapped together so they stay aligned while the
  // Vector is sorted.
  for(int i = 0;i < rowPercents.length;i++)
  {
   v.addElement(new SortableData(rowPercents[i], rowLabels[i], rowKeys[i], pSortOrder));
  }

  // sort hierachy of <value, string> objects
  Collections.sort (v);

  // start with new arrays with same capacity as prior container
  rowLabels  = new String [rowPercents.length];
  // New arrays of the same length are allocated before the sorted values are written back. The
  // length is read from rowPercents before and after its reallocation, and the size is the same in
  // both cases.
  rowPercents = new double [rowPercents.length];
  rowKeys = new String [rowPercents.length];

  // transfer sorted data back into arrays
  for(int i = 0;i < rowPercents.length;i++)
  {
   SortableData sd = (SortableData)v.get(i);
   rowLabels[i] =
                            sd.name;
   // Math.round turns each percentage into a whole number, so 12.6 is stored as 13.0 and 12.4 as
   // 12.0.
   rowPercents[i]  = Math.round(sd.doubleValue);
   rowKeys[i] =
                            sd.label;
  }
  // The log shows how many elements were sorted and the Stopwatch time measured from the start of
  // this method.
  if(logging.getInstance().pminReady())
   logging.getInstance().pmin(reportName, "sortData"
                   ,"Sorted "
                      + rowPercents.length
                      + " number of elements in "
                      + timer.elapsed());
 } // sortData

 //*****************************
 public String getAppendix()
 //*****************************
 {
  // Builds the appendix text only when getTopWebSitesCapNotice("") yields non-empty text; otherwise returns an
  // empty string. Adds 32 to the progress percent.
  Object []args = new Object[4];
  // With an empty prefix, the cap notice decides whether any appendix is produced. An empty notice
  // yields an empty string, although progress has still been advanced.
  StringBuffer customerText = getTopWebSitesCapNotice("");
  StringBuffer newBuf = new StringBuffer();

  reportSession.jobMonitor.updateElapsedTime();
  reportSession.jobMonitor.formatMessage(
                          25, new Object[] {});
  reportSession.jobMonitor.setProgressPercent
        (reportSession.jobMonitor.getProgressPercent()
                  + 32);

  // Fills the four template arguments: the hourly note, the cap notice, an empty third slot and a
  // link address.
  if( !customerText.toString().equals(""))
  {
   args[0] = hourlyNote;
   args[1] = customerText;
   args[2] = "";
   args[3] = "http://www.vendor.example/cgi-bin/page?redirect=1006";

   newBuf.append(utilProperties.getPropValue("rbTopWebSites", "appendix"
                                         , "ERROR", args));
  } // if
  return(newBuf.toString());
 } // method getAppendix

 //***************************************
 @Override
 public String getAppendixNotes()
 //***************************************
 {
  Object []args = new Object[3];
  StringBuffer outBuf = new StringBuffer();

  reportSession.jobMonitor.updateElapsedTime();
  reportSession.jobMonitor.formatMessage(
                              25, new Object[] {});
  reportSession.jobMonitor.setProgressPercent
            (reportSession.jobMonitor.getProgressPercent()
                       + 32);

  // Unlike getAppendix, this always formats the appendix. Its arguments are the hourly note, the
  // third appendix note label, and the cap notice prefixed with a list-item tag.
  args[0] = hourlyNote;
  args[1] = utilProperties.getPropValue("propsReportLabels", "appendix.note.3", "ERROR");
  args[2] = getTopWebSitesCapNotice("<li>");
  outBuf.append(utilProperties.getPropValue("rbTopWebSites", "appendix", "ERROR", args));
  return(outBuf.toString());
 }

 //*************************************
 @Override
 public boolean hasNoData()
 //*************************************
 {
  String METHOD = "noData";
  int idx =
            0;
  boolean noData = false;
  if(logging.getInstance().pminReady())
   logging.getInstance().pmin(reportName, METHOD
                   ,"this.jh.error("
                   + reportData.status + ")");

  // noDataText is replaced on every call, so only the current result's message is kept.
  noDataText = new StringBuffer();

  // see if there is no data condition
  if(reportData.processor.reportTable.size() <= 0)
  {
   // An empty or negative table size counts as no data and adds a formatted error block with the
   // web-sites-not-found text.
   noData = true;
   noDataText.append (ReportHelper.errorBlock
                                        (utilProperties.getPropValue
                                          ("propsReportLabels"
                                          ,"webSitesNotFound"
                                          ,"No Web Sites Found for This Time Period."
                                          )
                                         ));
  }

  return (noData);
 } // hasNoData

 //*******************************************************
 @Override
 public boolean deleteTempFile(String pFileName)
 //*******************************************************
 {
  String METHOD = "deleteTempFile";
  boolean success =
                    false;
  // This override really deletes the file and logs the outcome. It returns true only when
  // FileUtil.delete reports success.
  if(FileUtil.delete(pFileName) == false)
  {
   if(logging.getInstance().perrReady())
    logging.getInstance().perr(reportName, METHOD
                    ,"ERROR:Unable to remove the file("
                      + pFileName + ")");
  }
  else
  {
   success =
             true;
   if(logging.getInstance().pminReady())
    logging.getInstance().pmin(reportName, METHOD
                    ,"DELETED(" + pFileName + ")");
  }
  return(success);
 } // method

 //************************************
 @Override
 public String getTableOfContents()
 //************************************
 {
  reportSession.jobMonitor.updateElapsedTime();
  reportSession.jobMonitor.formatMessage(
                  17, new Object[] {});
  reportSession.jobMonitor.setProgressPercent
        (reportSession.jobMonitor.getProgressPercent() + 3);
  // Builds the contents block from four templates in the rbTableOfContents bundle: header, label,
  // data and footer.
  String toc =
              "";
  String formatHeader =
              utilProperties.getPropValue("rbTableOfContents", "header"
                            , "ERROR:rbTableOfContents:header");
  String formatIndex = utilProperties.getPropValue("rbTableOfContents"
                            , "label", "ERROR:rbTableOfContents:label");
  String formatRef = utilProperties.getPropValue("rbTableOfContents", "data"
                            , "ERROR:rbTableOfContents:data");
  String formatFooter = utilProperties.getPropValue("rbTableOfContents"
                            , "footer", "ERROR:rbTableOfContents:footer");
  // table entries
  Object []args = new Object[5];

  // By the time buildReportText calls this, spareText1 already holds the rendered sites table, so
  // clearing the lists here does not change the output.
  resetReportLists();

  // write table of contents header
  args[0] = utilProperties.getPropValue("propsReportLabels", "toc.header"
                                         , "ERROR");
  args[1] = utilProperties.getPropValue("propsReportLabels", "toc.label"
                                         , "ERROR");
  // One args array is reused for every format call: slots 0 and 1 feed the header, slot 2 the
  // index line, and slots 3 and 4 each entry.
  toc = utilProperties.format(formatHeader, args);

  args[2] = "Please Select";
  toc = toc +
              utilProperties.format(formatIndex, args);

  // single line format toc entry
  args[3] = "Top Web Sites";
  // The first entry uses the same text for both of its slots. The second entry overwrites them
  // with the hourly note.
  args[4] = "Top Web Sites";
  toc = toc +
              utilProperties.format(formatRef, args);

  // add entry for the product
  args[3] = hourlyNote;
  args[4] = hourlyNote;
  toc = toc +
              utilProperties.format(formatRef, args);

  // The footer template is appended as it is, without being formatted.
  toc = toc + formatFooter;
  return(toc);
 } // getTableOfContents

 //****************************
 @Override
 public String getName()
 //****************************
 {
  return(this.reportName);
 } // method
}

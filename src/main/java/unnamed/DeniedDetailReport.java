/*
 * Specializes the user audit detail report for denied visits by overriding how each visited URL is
 * written into the shared buffer, which header template arguments are used, and how the current
 * category index is tracked. resetBuffer has to run before a series of onUrlAdded calls, because
 * its pending flag is what stops the first entry from getting a separator. Temporary files passed
 * to this class are logged and left on disk.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProperties;

//***************************************************
public class DeniedDetailReport extends UserAuditDetailReport2
//***************************************************
{
 /**
  * Serves as the logging source name and as the value getName returns.
  */
 private static String reportName = "rbDeniedDetail";

 //*****************************************************************
 public DeniedDetailReport(
                             ReportSettings pJobInfo
                            ,cfsCfgMaster c
                            )
 //*****************************************************************
 {
  super(pJobInfo, c);
 }

 //*************************************
 @Override
 public void resetBuffer()
 //*************************************
 {
  String METHOD = "resetBuffer";
  // Marks the next onUrlAdded call as the first entry, so that entry is written without a leading
  // rule.
  resetPending = true;
  buffer = new StringBuffer();
 }

 //**************************************************
 @Override
 public void onUrlAdded(String pUrl)
 //**************************************************
 {
  if(resetPending)
  {
   resetPending = false;
  }
  else
  {
   // Every entry after the first is preceded by a horizontal rule, which separates the visits in
   // the buffer.
   buffer.append("<HR COLOR=navy SIZE=1px>");
  }
  String url = TextUtil.getEntryLabel(pUrl);

  // Text is written only when getEntryLabel returns something different from its input. When the
  // two match, the call adds at most the separator rule.
  if( !url.equals(pUrl))
  {
   buffer.append(url);
   buffer.append("<BR>");
  }
 } //onUrlAdded

 //*******************************************************
 @Override
 public boolean deleteTempFile(String pFileName)
 //*******************************************************
 {
  String METHOD = "deleteTempFile";
  if(logging.getInstance().pminReady())
   logging.getInstance().pmin(reportName, METHOD
                   ,"DO NOT DELETE YET(" + FileUtil.getDisplayPath(pFileName) + ")");
  // Reports success without deleting anything, so callers carry on as though the file had been
  // handled while it stays where it is.
  return(true);
 }

 //***************************************************
 // this is the header for the URLs
 @Override
 public String buildHeader(String pIdKey)
 //***************************************************
 {
  Object []args = new Object[4];

  args[0] = "Audit Detail of Denied Visits";
  args[1] = "";
  args[2] = "";
  args[3] = "SingleLine";
  // The layout argument depends on the stage: processing gives MultipleLine, finishing gives
  // TextOnly, and any other stage keeps SingleLine.
  if(reportData.isStageProcess())
   args[3] = "MultipleLine";
  else if(reportData.isStageFinish())
   args[3] = "TextOnly";
  return(utilProperties.getPropValue("rbDeniedDetail", "header"
                             , "ERROR_rbDeniedVisits:header", args));
 }

 //**************************************
 @Override
 public boolean isCurrentIndex
                                          (int pCompareIndex)
 //**************************************
 {
  boolean isFound =
                    false;
  if(pCompareIndex ==
                      currentIdIndex)
   isFound =
             true;
  return(isFound);
 }

 //*************************************
 @Override
 public void clearCurrentIndex()
 //*************************************
 {
  // Resets the current index to the list position of the current categoryKey name.
  setCurrentIndex(listhackInterface.getInstance().getIndexByName(categoryKey));
 } // method: clearSortOrder

 //*************************************
 @Override
 public void setCurrentIndex(int pInitialValue)
 //*************************************
 {
  this.currentIdIndex = pInitialValue;
 } // method: setSelection

 //****************************
 @Override
 public String getName()
 //****************************
 {
  return(this.reportName);
 } // method
}

/*
 * Specializes the user audit detail report for legal liability visits. It overrides URL buffering,
 * header arguments and current-index handling, and otherwise follows the same rules as the
 * denied-visit detail report. Calling resetBuffer arms a flag so that the next onUrlAdded writes
 * no separator. From then on each URL adds a rule, plus a label line when one exists.
 * deleteTempFile only logs, so temporary files survive the call.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProperties;

//***************************************************
public class LegalLiabilityDetailReport
                  extends UserAuditDetailReport2
//***************************************************
{
 /**
  * Serves as the logging source name and as the value getName returns.
  */
 private static String reportName = "rbLegalLiabilityDetail";

 //*****************************************************************
 public LegalLiabilityDetailReport (ReportSettings pJobInfo,cfsCfgMaster c)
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
  // Sets the flag that lets the first URL after a reset skip the separator, and starts an empty
  // buffer.
  resetPending = true;
  buffer = new StringBuffer();
 }

 //**************************************************
 @Override
 public void onUrlAdded (String pUrl)
 //**************************************************
 {
  if(resetPending)
  {
   resetPending = false;
  }
  else
  {
   // separate visits after the first one
   buffer.append("<HR COLOR=navy SIZE=1px>");
  }
  String url = TextUtil.getEntryLabel(pUrl);

  if( !url.equals(pUrl))
  {
   // The label line is added only when getEntryLabel changed the input. An unchanged URL
   // contributes nothing but the optional rule.
   buffer.append(url);
   buffer.append("<BR>");
  }
 } //onUrlAdded

 //*******************************************************
 @Override
 public boolean deleteTempFile (String pFileName)
 //*******************************************************
 {
  String METHOD = "deleteTempFile";
  if(logging.getInstance().pminReady())
   logging.getInstance().pmin(reportName, METHOD
                   ,"DO NOT DELETE YET(" + FileUtil.getDisplayPath(pFileName) + ")");
  // Always reports success, although no file is removed here.
  return (true);
 }

 //***************************************************
 // this is the header for the URLs
 @Override
 public String buildHeader (String pIdKey)
 //***************************************************
 {
  Object []args = new Object[4];

  args[0] = "Audit Detail of Legal Liability Visits";
  args[1] = "";
  args[2] = "";
  args[3] = "SingleLine";
  // Processing stages get MultipleLine, finishing stages get TextOnly, and every other stage keeps
  // the SingleLine default.
  if (reportData.isStageProcess())
   args[3] = "MultipleLine";
  else if(reportData.isStageFinish())
   args[3] = "TextOnly";
  // The header template is looked up under the rbDeniedDetail bundle and header key. Of the four
  // arguments, only args[0] carries the legal-liability title.
  return (utilProperties.getPropValue
                            ("rbDeniedDetail"
                            ,"header"
                            ,"ERROR_rbDeniedVisits:header"
                            ,args
                            ));
 }

 //**************************************
 @Override
 public boolean isCurrentIndex (int pCompareIndex)
 //**************************************
 {
  boolean isFound = false;
  if (pCompareIndex == currentIdIndex) isFound = true;
  return (isFound);
 }

 //*************************************
 @Override
 public void clearCurrentIndex ()
 //*************************************
 {
  // Moves the current index back to the position that listhackInterface reports for the
  // categoryKey name.
  setCurrentIndex (listhackInterface.getInstance().getIndexByName(categoryKey));
 } // method: clearSortOrder

 //*************************************
 @Override
 public void setCurrentIndex (int pInitialValue)
 //*************************************
 {
  currentIdIndex = pInitialValue;
 } // method: setSelection

 //****************************
 @Override
 public String getName()
 //****************************
 {
  return (reportName);
 } // method
}

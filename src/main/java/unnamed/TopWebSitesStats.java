package unnamed;

import java.util.Vector;

import wc.cf.server.cfsCfgMaster;

/**
 * Statistics handler for the top web sites report; counts the hits per site.
 */
public class TopWebSitesStats extends StatsXmlRecordHandler
{
  private static String topWebSitesKey = "statsXmlTopWebSites";

  public TopWebSitesStats(cfsCfgMaster cfcfgMaster)
  {
    super();
    config = cfcfgMaster;
    recordsParsed = 0;
    totalRecords = 0;
    unusedRecords = 0;
    initTables();
    reset();
    // Built after initTables() and reset(), so this table replaces any table they assigned.
    reportTable = new ReportDataMap(StatsMaster.config.getMaxWebSites());
  }

  /**
   * @param _logRecord
   *          LogRecord
   */
  @Override
  public void onRecord(LogRecord2 _logRecord)
  {

    String methodName = "updateSpecialDataObject";

    Integer iTotalWebSites = new Integer(0);
    Vector vectWebSitesAccessDetails = new Vector();
    Vector myKeys = new Vector();
    idSuffix = _logRecord.getIdType();

    String tmpString = "";
    String domainName = (String)_logRecord.getDomain();
    String webSiteName = (String)_logRecord.getDomain();
    //fetching prevalent protocol, to construct Internet Host's key
    if ( _logRecord.getUrl().startsWith("http://") ) {
      tmpString = "http://";

    } else if ( _logRecord.getUrl().startsWith("https://") ) {
      tmpString = "https://";

    } else if ( _logRecord.getUrl().startsWith("ssl://") ) {
      tmpString = "ssl://";

    } else if ( _logRecord.getUrl().startsWith("ftp://") ) {
      tmpString = "ftp://";

    } else {
      int hasMethod = _logRecord.getUrl().indexOf("://");
      if ( hasMethod > -1 && hasMethod < 6 ) {
          tmpString = _logRecord.getUrl().substring(0, hasMethod + 3);

      }
      else
        tmpString = "";

    }

    boolean useWWW = false;
    if ( _logRecord.getUrl().startsWith(tmpString + "www.") ) {

      webSiteName = "www." + webSiteName;
      useWWW = true;
    }

    String primaryKey = tmpString + domainName;
    String secondaryKey = tmpString + webSiteName;
    // The secondary key always carries the "www." prefix
    if ( !webSiteName.startsWith("www.") ) {
      secondaryKey = tmpString + "www." + webSiteName;
    }

    Vector vectTemp = (Vector) reportTable.get(primaryKey);
    Vector vectCheck = (Vector) reportTable.get(secondaryKey);

    if ( vectTemp == null && vectCheck == null ) {

      // If the entry is new and the table is full, the record is not counted

      if ( reportTable.size() >= StatsMaster.config.getMaxWebSites() ) {

        // Only unseen sites are dropped; hits on existing entries keep counting when the table is
        // full.
        StatsMaster.config.reportSettings.withinLimits = false;
        unusedRecords++;
        unusedLimit++;
        unusedLimitWebSites++;

        return;
      }

      /*
       * Create a new entry: ID suffix and Hits = 1
       */

      Vector vectWebSitesDetails = new Vector();
      vectWebSitesDetails.addElement(new Integer(idSuffix));
      vectWebSitesDetails.addElement(new Integer(1));

      if ( useWWW ) {
        reportTable.put(secondaryKey, vectWebSitesDetails);
      }
      else {
        reportTable.put(primaryKey, vectWebSitesDetails);
      }
    } else { // In case of being already recorded....
      // Increment the hits of the existing web site entry

      if ( vectTemp != null ) {
        vectCheck = vectTemp;
        secondaryKey = primaryKey;
      } // an entry under the primary key takes precedence

      Integer iCurrentSiteHits = (Integer) vectCheck.elementAt(1);// element 1 holds the hit count

      // A null count restarts at zero; elementAt(1) relies on the two-element layout created
      // above.
      if ( iCurrentSiteHits == null ) {
        iCurrentSiteHits = new Integer(0);
      }

      vectCheck.setElementAt(new Integer(iCurrentSiteHits.intValue() + 1), 1);

      // Put updated vector back into master hash-table
      Vector vectTested = (Vector) reportTable.put(secondaryKey, vectCheck); // use the key associated with vectCheck, whichever it is
    }
  }

}

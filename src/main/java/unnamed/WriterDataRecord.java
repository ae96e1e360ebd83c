/*
 * Formats one exported row. The setters fill ten fixed slots in the order login, ip, category
 * name, category class, visit or hit, date, domain, url, bytes and response code. render passes
 * them to utilProperties.format with the pattern given at construction, so placeholders {0} to {9}
 * pick those slots. toString uses the same slots with a labelled pattern, and slots never set stay
 * null.
 */
package unnamed;

import wc.utils.utilProperties;

public final class WriterDataRecord extends WriterDataMaster
{
  private static final String SOURCE_NAME = "queryImportDataExportWriterData";
  private final Object fields[];
  private final String DASH = "-";
  private static final int LN_INDEX = 0;
  private static final int IP_INDEX = 1;
  private static final int CAT_NAME_INDEX = 2;
  private static final int CAT_CLASS_INDEX = 3;
  private static final int VH_INDEX = 4;
  private static final int DT_INDEX = 5;
  private static final int DOMAIN_INDEX = 6;
  private static final int URL_INDEX = 7;
  private static final int BYTES_INDEX = 8;
  private static final int RC_INDEX = 9;
  private String pattern;

  public WriterDataRecord(String pattern)
  {
    fields = new Object[10];
    this.pattern = null;
    this.pattern = pattern;
  }

  public String render()
  {
    return utilProperties.format(pattern, fields);
  }

  public String toString()
  {
    return utilProperties.format("ln({0}),ip({1}),catName({2}),catClass({3}),vh({4}),dt({5}),domain({6}),url({7}),bytes({8}),rc({9})", fields);
  }

  public void setLoginName(String ln)
  {
    // An empty login name is stored as a dash.
    fields[0] = ln.equals("") ? "-" : ln;
  }

  public void setIp(String ip)
  {
    fields[1] = ip;
  }

  public void setCategoryName(String catName)
  {
    fields[2] = catName;
  }

  /**
   * 1 gives Acceptable, 2 Unacceptable, 0 Neutral, and any other value UNKNOWN.
   */
  public void setCategoryClass(int catClass)
  {
    fields[3] = "UNKNOWN";
    if(catClass == 1)
      fields[3] = "Acceptable";
    else
    if(catClass == 2)
      fields[3] = "Unacceptable";
    else
    if(catClass == 0)
      fields[3] = "Neutral";
  }

  public void setVisitHit(boolean visit)
  {
    if(visit)
      fields[4] = "Visit";
    else
      fields[4] = "Hit";
  }

  public void setDateTime(String dt)
  {
    fields[5] = dt;
  }

  public void setDomain(String domain)
  {
    fields[6] = domain;
  }

  public void setUrl(String url)
  {
    fields[7] = url;
  }

  public void setBytes(double bytes)
  {
    // Bytes are boxed as a Double so the formatter can place them.
    fields[8] = new Double(bytes);
  }

  public void setResponseCode(String rc)
  {
    fields[9] = rc;
  }

  public String getLoginName()
  {
    return fields[0].toString();
  }
}

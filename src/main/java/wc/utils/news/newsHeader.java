/*
 * Couples a newsData body with a news id and a 64-bit flag word, flagsPart1, that packs who and
 * what the item targets. Bits are numbered from the most significant end: 0 and 1 are admin and
 * operator accounts, 2 to 7 the six products, 8 and 9 version increasing and decreasing, 10 and 11
 * eval and full customers, 12 the HTML flag, 16 to 39 a 24-bit serial number, and four 6-bit
 * fields from bit 40 hold patch, maintenance, minor and major versions. Each named set, reset and
 * is method calls setValue or getValue with fixed offsets, and toLongString decodes the word into
 * one readable line. flagsPart2 is stored and returned but not read by the bit methods or toXml.
 */
package wc.utils.news;

import unnamed.NumberUtil;
import unnamed.LogDateUtil;

/**
 *  aka local news header
 */
public final class newsHeader {
  /*
   * ////////////////////////////////////////////////////////////////////////
   * static fields
   * ////////////////////////////////////////////////////////////////////////
   */

  private static final String CURRENT_CLASS_NAME = "newsHeader";

  /*
   * ////////////////////////////////////////////////////////////////////////
   * instance fields
   * ////////////////////////////////////////////////////////////////////////
   */

  private long flagsPart1;
  private long flagsPart2;
  private int newsId;
  private newsData body;

  /*
   * ////////////////////////////////////////////////////////////////////////
   * constructors
   * ////////////////////////////////////////////////////////////////////////
   */

  public newsHeader() {
    this(0, -1, null);
  }

  /**
   * flagsPart2 always starts at zero here; the default constructor leaves body null, and toXml and
   * toLongString both call into body, so a body must be set before either is used.
   */
  public newsHeader(long flagsPart1, int newsId, newsData body) {
    this.flagsPart1 = flagsPart1;
    this.flagsPart2 = 0;
    this.newsId = newsId;
    this.body = body;
  }

  /*
   * ////////////////////////////////////////////////////////////////////////
   * public methods
   * ////////////////////////////////////////////////////////////////////////
   */

  public String toXml() {
    // Wraps the body's two-tab fragment in a class element inside a new element, matching the
    // indentation that newsData.toXml uses.
    StringBuffer buffer = new StringBuffer();
    buffer.append(
        "<new class=\"wc.utils.news.newsHeader\">\n");
    buffer.append("\t<set flagsPart1=\"");
    buffer.append(flagsPart1);
    buffer.append("\"/>\n");
    buffer.append("\t<set newsId=\"");
    buffer.append(newsId);
    buffer.append("\"/>\n");
    buffer.append("\t<class body=\"wc.utils.news.newsData\">\n");
    buffer.append(body.toXml());
    buffer.append("\t</class>\n");
    buffer.append("</new>\n");
    return (buffer.toString());
  }

  // Bits are counted from the most significant bit of flagsPart1
  private long getValue(int start, int length) {
    // Shifting left by start drops the bits above the field, and the unsigned right shift by 64 -
    // length brings the field down to the low bits with zeros above it, so the result is never
    // negative. For the major version, start 58 and length 6, bits 58 to 63 move to the top and
    // come back as a value from 0 to 63.
    long  intRightMovedTo64 = (flagsPart1 << start);
    long  positiveConverted = ((intRightMovedTo64 >>> (64 - length)));
    return positiveConverted;
  }
  public void setValue(int start, int length, long value) {
    // headBits is a mask of ones outside the field and zeros inside it. For the serial number,
    // start 16 and length 24, it is sixteen high ones ORed with twenty-four low ones, clearing
    // bits 16 to 39. The start == 0 and start + length == 64 cases use 0 directly because Java
    // masks a long shift count of 64 to 0, which would give all ones and keep the old field bits.
    long headBits = ((start == 0 ? 0 : (0xffffffffffffffffL << (64 - start))) |
                 (start + length == 64 ? 0 : (0xffffffffffffffffL >>> (start + length))));
    // valueBits keeps only the low length bits of value, so a value too wide for its field is cut
    // rather than spilled into its neighbours: a patch version of 65 in 6 bits becomes 1. It is
    // then moved up by 64 - start - length into place.
    long valueBits = (value << (64 - length)) >>> (64 - length);
    flagsPart1 = (flagsPart1 & headBits) | (valueBits << (64 - start -
        length));
  }
  /**
   * Builds a line such as newid=5, date, critical, accounts=all, products=all, version=>4.2.1,
   * who=everyone, serials=all, msg type=text. Accounts and customers read all only when both bits
   * are set, otherwise the first set bit in the order tested, and nothing when neither is;
   * products list each set bit; with both direction bits set only > is shown; a serial of 0 reads
   * as all.
   */
  public String toLongString(){
    StringBuffer toRet=new StringBuffer();

    toRet.append("newid=");
    toRet.append(newsId);
    toRet.append(",");
    toRet.append(" ");

    toRet.append(LogDateUtil.formatDefaultLocale(body.dateTimeGet()));
    toRet.append(",");
    toRet.append(" ");

    if(bodyGet().isCritical()){
      toRet.append("critical,");
    }else{
      toRet.append("non-critical,");
    }
    toRet.append(" ");
    toRet.append("accounts=");
    if(isAllAccounts()){
      toRet.append("all,");
    }else{
      if(isAdminAccounts()){
        toRet.append("admin,");
      }else if(isOperatorAccounts()){
        toRet.append("operator,");
      }
    }
    toRet.append(" ");

    toRet.append("products=");
    if(isAllProducts()){
      toRet.append("all,");
    }else{
      if(isCyfinProducts()){
        toRet.append("cyfin,");
      }
      if(isCyBlockISAProducts()){
        toRet.append("cyBlock isa,");
      }
      if(isCyfinSAProducts()){
        toRet.append("cyfin proxy,");
      }
      if(isCyBlockSAProducts()){
        toRet.append("cyblock proxy,");
      }
      if(isCyfinAPProducts()){
        toRet.append("cyfin ap,");
      }
      if(isCyBlockAPProducts()){
        toRet.append("cyblock ap,");
      }
    }
    toRet.append(" ");


    toRet.append("version=");
    if(isAllVersions()){
      toRet.append("all,");
    }else{
      if(isVersionIncreasing()){
        toRet.append(">");
      }else if(isVersionDecreasing()){
        toRet.append("<");
      }
      toRet.append(getVersion());
      toRet.append(",");
    }
    toRet.append(" ");
    toRet.append("who=");
    if(isAllCustomers()){
      toRet.append("everyone,");
    }else if(isEvalCustomers()){
      toRet.append("trials only,");
    }else if(isFullCustomers()){
      toRet.append("customers only,");
    }
    toRet.append(" ");

    toRet.append("serials=");
    if(getSerialNumber()==0){
      toRet.append("all");
    }else{
      toRet.append("serial(");
      toRet.append(getSerialNumber());
      toRet.append(")");
      toRet.append(" only");
    }
    toRet.append(", ");
    toRet.append("msg type=");
    if(isHtmlMsg()){
      toRet.append("html");
    }else{
      toRet.append("text");
    }

    return toRet.toString();
  }
  public void flagsPart1Set(long flagsPart1) {
    this.flagsPart1 = flagsPart1;
  }
  public void flagsPart2Set(long flagsPart2) {
    this.flagsPart2 = flagsPart2;
  }



  public void newsIdSet(int newsId) {
    this.newsId = newsId;
  }

  public void bodySet(newsData body) {
    this.body = body;
  }

  /**
   * The text overloads parse through NumberUtil, passing -1L or -1. If a flag word of -1 results,
   * all 64 bits are set: every is method reads true and each version field reads 63.
   */
  public void flagsPart1Set(String flagsPart1) {
    this.flagsPart1 = NumberUtil.parseLong( -1L, flagsPart1);
  }
  public void flagsPart2Set(String flagsPart2) {
    this.flagsPart2 = NumberUtil.parseLong( -1L, flagsPart2);
  }

  public void newsIdSet(String newsId) {
    this.newsId = NumberUtil.parseInt( -1, newsId);
  }

  public long flagsPart1Get() {
    return (flagsPart1);
  }
  public long flagsPart2Get() {
    return (flagsPart2);
  }

  public int newsIdGet() {
    return (newsId);
  }

  public newsData bodyGet() {
    return (body);
  }






  public boolean isAdminAccounts() {
    return (getValue(0, 1) == 1L);
  }

  public boolean isOperatorAccounts() {
    return (getValue(1, 1) == 1L);
  }

  public boolean isAllAccounts() {
    return (isAdminAccounts() && isOperatorAccounts());
  }




  public boolean isCyfinProducts() {
    return (getValue(2, 1) == 1L);
  }

  public boolean isCyBlockISAProducts() {
    return (getValue(3, 1) == 1L);
  }

  public boolean isCyfinSAProducts() {
    return (getValue(4, 1) == 1L);
  }

  public boolean isCyBlockSAProducts() {
    return (getValue(5, 1) == 1L);
  }

  public boolean isCyfinAPProducts() {
    return (getValue(6, 1) == 1L);
  }

  public boolean isCyBlockAPProducts() {
    return (getValue(7, 1) == 1L);
  }

  public boolean isAllProducts() {
    return (isCyfinProducts() && isCyBlockISAProducts() &&
            isCyfinSAProducts() && isCyBlockSAProducts() && isCyfinAPProducts() &&
            isCyBlockAPProducts());
  }




  public boolean isVersionIncreasing() {
    return (getValue(8, 1) == 1L);
  }

  public boolean isVersionDecreasing() {
    return (getValue(9, 1) == 1L);
  }

  public boolean isAllVersions() {
    // Only the major field is checked, so a header with major 0 counts as all versions whatever
    // the minor, maintenance, patch or direction bits hold.
    return (getMajorVersion() == 0);
  }




  public boolean isEvalCustomers() {
    return (getValue(10, 1) == 1L);
  }

  public boolean isFullCustomers() {
    return (getValue(11, 1) == 1L);
  }

  public boolean isHtmlMsg() {
    return (getValue(12, 1) == 1L);
  }

  public boolean isAllCustomers() {
    return (isEvalCustomers() && isFullCustomers());
  }




  public long getSerialNumber() {
    return (getValue(16, 24));
  }



  public long getPatchVersion() {
    return (getValue(40, 6));
  }

  // Patch version 1 is shown as ".a", 2 as ".b" and so on
  public String getPatchVersionStr() {
    return ((getPatchVersion() == 0) ? "" : "." +
            Character.toString(
        (char)
        ('a' + ((char) getPatchVersion() - (char) 1))));
  }

  public long getMaintenanceVersion() {
    return (getValue(46, 6));
  }

  public long getMinorVersion() {
    return (getValue(52, 6));
  }

  public long getMajorVersion() {
    return (getValue(58, 6));
  }

  /**
   * Joins the three numeric fields with dots and appends the patch letter: major 4, minor 2,
   * maintenance 1 and patch 2 give 4.2.1.b.
   */
  public String getVersion() {
    return (getMajorVersion() + "." + getMinorVersion() +
            "." + getMaintenanceVersion() + getPatchVersionStr());
  }








  public void setAdminAccounts() {
    setValue(0, 1, 1L);
  }

  public void setOperatorAccounts() {
    setValue(1, 1, 1L);
  }

  /**
   * Setting or clearing one bit leaves the rest of flagsPart1 as it was, since setValue masks only
   * the field it writes; the all methods just call the single-bit ones in turn.
   */
  public void setAllAccounts() {
    setAdminAccounts();
    setOperatorAccounts();
  }




  public void setCyfinProducts() {
    setValue(2, 1, 1L);
  }

  public void setCyBlockISAProducts() {
    setValue(3, 1, 1L);
  }

  public void setCyfinSAProducts() {
    setValue(4, 1, 1L);
  }

  public void setCyBlockSAProducts() {
    setValue(5, 1, 1L);
  }

  public void setCyfinAPProducts() {
    setValue(6, 1, 1L);
  }

  public void setCyBlockAPProducts() {
    setValue(7, 1, 1L);
  }

  public void setAllProducts() {
    setCyfinProducts();
    setCyBlockISAProducts();
    setCyfinSAProducts();
    setCyBlockSAProducts();
    setCyfinAPProducts();
    setCyBlockAPProducts();
  }




  public void setVersionIncreasing() {
    setValue(8, 1, 1L);
  }

  public void setVersionDecreasing() {
    setValue(9, 1, 1L);
  }




  public void setEvalCustomers() {
    setValue(10, 1, 1L);
  }

  public void setFullCustomers() {
    setValue(11, 1, 1L);
  }

  public void setHtmlMsg() {
    setValue(12, 1, 1L);
  }

  public void setAllCustomers() {
    setEvalCustomers();
    setFullCustomers();
  }






  public void setSerialNumber(long serialNumber) {
    // Fills bits 16 to 39; only the low 24 bits of serialNumber are kept, so values up to 16777215
    // fit, and toLongString treats 0 as all serials.
    setValue(16, 24, serialNumber);
  }



  public void setPatchVersion(long value) {
    setValue(40, 6, value);
  }

  public void setMaintenanceVersion(long value) {
    setValue(46, 6, value);
  }

  public void setMinorVersion(long value) {
    setValue(52, 6, value);
  }

  public void setMajorVersion(long value) {
    setValue(58, 6, value);
  }






  public void resetAdminAccounts() {
    setValue(0, 1, 0L);
  }

  public void resetOperatorAccounts() {
    setValue(1, 1, 0L);
  }

  public void resetAllAccounts() {
    resetAdminAccounts();
    resetOperatorAccounts();
  }




  public void resetCyfinProducts() {
    setValue(2, 1, 0L);
  }

  public void resetCyBlockISAProducts() {
    setValue(3, 1, 0L);
  }

  public void resetCyfinSAProducts() {
    setValue(4, 1, 0L);
  }

  public void resetCyBlockSAProducts() {
    setValue(5, 1, 0L);
  }

  public void resetCyfinAPProducts() {
    setValue(6, 1, 0L);
  }

  public void resetCyBlockAPProducts() {
    setValue(7, 1, 0L);
  }

  public void resetAllProducts() {
    resetCyfinProducts();
    resetCyBlockISAProducts();
    resetCyfinSAProducts();
    resetCyBlockSAProducts();
    resetCyfinAPProducts();
    resetCyBlockAPProducts();
  }




  public void resetVersionIncreasing() {
    setValue(8, 1, 0L);
  }

  public void resetVersionDecreasing() {
    setValue(9, 1, 0L);
  }




  public void resetEvalCustomers() {
    setValue(10, 1, 0L);
  }

  public void resetFullCustomers() {
    setValue(11, 1, 0L);
  }

  public void resetHtmlMsg() {
    setValue(12, 1, 0L);
  }

  public void resetAllCustomers() {
    resetEvalCustomers();
    resetFullCustomers();
  }

  public Integer newsIdIntegerGet(){
    // Boxes newsId in a new Integer object on each call.
    return (new Integer(newsId));
  }

} /* End of newsHeader class */

/*
 * Records one viewing of a news item: its id, who viewed it, when, and by which channel, coded as
 * email, in-product or RSS. toXml writes a standalone new element naming this class with one set
 * child per field, while toString gives a readable line with the time formatted through
 * LogDateUtil and the channel code turned into a label. The text setters parse numbers through
 * NumberUtil.
 */
package wc.utils.news;

import unnamed.NumberUtil;
import unnamed.LogDateUtil;

/**
 *  aka local news viewed data
 */
public final class newsViewedData {
  /*
   * ////////////////////////////////////////////////////////////////////////
   * static fields
   * ////////////////////////////////////////////////////////////////////////
   */

  private static final String CURRENT_CLASS_NAME = "newsViewedData";

  /**
   * toString maps these codes to EMAIL, IN-PRODUCT and RSS; any other value, such as the -1 from
   * the default constructor, prints as UNKNOWN.
   */
  public static final int EMAIL_METHOD   = 0;
  public static final int PRODUCT_METHOD = 1;
  public static final int RSS_METHOD = 2;

  /*
   * ////////////////////////////////////////////////////////////////////////
   * instance fields
   * ////////////////////////////////////////////////////////////////////////
   */

  private int newsId;
  private String viewedBy;
  private long viewedTime;
  private int viewedMethod;

  /*
   * ////////////////////////////////////////////////////////////////////////
   * constructors
   * ////////////////////////////////////////////////////////////////////////
   */

  public newsViewedData() {
    // Every field starts at -1 or the text EMPTY, which marks an unset record.
    this(-1, "EMPTY", -1, -1);
  }

  public newsViewedData(int newsId, String viewedBy, long viewedTime,
                        int viewedMethod) {
    this.newsId = newsId;
    this.viewedBy = viewedBy;
    this.viewedTime = viewedTime;
    this.viewedMethod = viewedMethod;
  }

  /*
   * ////////////////////////////////////////////////////////////////////////
   * public methods
   * ////////////////////////////////////////////////////////////////////////
   */

  public String toXml() {
    // Values are appended as stored: viewedBy gets no escaping and viewedTime stays a raw number,
    // unlike toString, which formats it.
    StringBuffer buffer = new StringBuffer();
    buffer.append(
        "<new class=\"wc.utils.news.newsViewedData\">\n");
    buffer.append("\t<set newsId=\"");
    buffer.append(newsId);
    buffer.append("\"/>\n");
    buffer.append("\t<set viewedBy=\"");
    buffer.append(viewedBy);
    buffer.append("\"/>\n");
    buffer.append("\t<set viewedTime=\"");
    buffer.append(viewedTime);
    buffer.append("\"/>\n");
    buffer.append("\t<set viewedMethod=\"");
    buffer.append(viewedMethod);
    buffer.append("\"/>\n");
    buffer.append("</new>\n");
    return (buffer.toString());
  }

  @Override
  public String toString(){
    // For newsId 7, viewedBy admin and method 2 this yields
    // newsViewedData(newsId(7),viewedBy(admin),viewedTime(formatted time),viewedMethod(RSS)), with
    // no comma after the method part.
    StringBuffer toRet=new StringBuffer() ;
    toRet.append("newsViewedData(");
    toRet.append("newsId(");
    toRet.append(newsId);
    toRet.append("),");
    toRet.append("viewedBy(");
    toRet.append(viewedBy);
    toRet.append("),");
    toRet.append("viewedTime(");
    toRet.append(LogDateUtil.formatDefaultLocale(viewedTime));
    toRet.append("),");
    if(viewedMethod==PRODUCT_METHOD){
      toRet.append("viewedMethod(");
      toRet.append("IN-PRODUCT");
      toRet.append(")");
    }else if(viewedMethod==EMAIL_METHOD){
      toRet.append("viewedMethod(");
      toRet.append("EMAIL");
      toRet.append(")");
    }else if(viewedMethod==RSS_METHOD){
      toRet.append("viewedMethod(");
      toRet.append("RSS");
      toRet.append(")");
    }else{
      toRet.append("viewedMethod(");
      toRet.append("UNKNOWN");
      toRet.append(")");
    }
    toRet.append(")");
    return toRet.toString();
  }

  public void newsIdSet(int newsId) {
    this.newsId = newsId;
  }

  public void viewedBySet(String viewedBy) {
    this.viewedBy = viewedBy;
  }

  public void viewedTimeSet(long viewedTime) {
    this.viewedTime = viewedTime;
  }

  public void viewedMethodSet(int viewedMethod) {
    this.viewedMethod = viewedMethod;
  }

  /**
   * Text overloads parse through NumberUtil, passing -1 or -1L as its first argument.
   */
  public void newsIdSet(String newsId) {
    this.newsId = NumberUtil.parseInt( -1, newsId);
  }

  public void viewedTimeSet(String viewedTime) {
    this.viewedTime = NumberUtil.parseLong( -1L, viewedTime);
  }

  public void viewedMethodSet(String viewedMethod) {
    this.viewedMethod = NumberUtil.parseInt( -1, viewedMethod);
  }

  public int newsIdGet() {
    return (newsId);
  }

  public String viewedByGet() {
    return (viewedBy);
  }

  public long viewedTimeGet() {
    return (viewedTime);
  }

  public int viewedMethodGet() {
    return (viewedMethod);
  }

  /**
   * Boxes newsId in a new Integer object on each call.
   */
  public Integer newsIdIntegerGet() {
    return (new Integer(newsId));
  }

} /* End of newsViewedData class */

/*
 * Holds one news item, its time stamp, subject, priority and three message texts, and turns it
 * into either an XML fragment of set elements or a JSONObject. The XML fragment has no enclosing
 * element and is indented two tabs, because newsHeader.toXml places it inside its own class
 * element. The message setters turn null into an empty string, but the constructor stores what it
 * is given, so toXml depends on textMsg and msg being non-null.
 */
package wc.utils.news;

import org.json.JSONObject;

import unnamed.NumberUtil;
import unnamed.JsonEscaper;

/**
 *  aka local news
 */
public final class newsData {
  /*
   * ////////////////////////////////////////////////////////////////////////
   * static fields
   * ////////////////////////////////////////////////////////////////////////
   */

  private static final String CURRENT_CLASS_NAME = "newsData";

  /**
   * isCritical compares priority with 1, the value of CRITICAL_PRIORITY, so any other value,
   * including -1 from the string setter, reads as not critical.
   */
  public static final int NORMAL_PRIORITY = 0;
  public static final int CRITICAL_PRIORITY = 1;

  /*
   * ////////////////////////////////////////////////////////////////////////
   * instance fields
   * ////////////////////////////////////////////////////////////////////////
   */

  private long dateTime;
  private String subject;
  private int priority;
  private String msg;
  private String textMsg;
  private String htmlMsg;

  /*
   * ////////////////////////////////////////////////////////////////////////
   * constructors
   * ////////////////////////////////////////////////////////////////////////
   */

  public newsData() {
    // Marks an unset item with dateTime -1 and the text EMPTY; textMsg and htmlMsg start empty
    // rather than null, since toXml calls indexOf on textMsg.
    this(-1, "EMPTY", NORMAL_PRIORITY, "EMPTY", "", "");
  }

  public newsData(long dateTime, String subject, int priority, String msg,
                  String textMsg, String htmlMsg) {
    this.dateTime = dateTime;
    this.subject = subject;
    this.priority = priority;
    this.msg = msg;
    this.textMsg = textMsg;
    this.htmlMsg = htmlMsg;
  }

  /*
   * ////////////////////////////////////////////////////////////////////////
   * public methods
   * ////////////////////////////////////////////////////////////////////////
   */

  public String toXml() {
    // Each field becomes one set element whose attribute holds the value; dateTime and priority
    // are appended as digits and need no escaping.
    StringBuffer buffer = new StringBuffer();
    buffer.append("\t\t<set dateTime=\"");
    buffer.append(dateTime);
    buffer.append("\"/>\n");
    buffer.append("\t\t<set subject=\"");
    buffer.append(xmlEscape(subject));
    buffer.append("\"/>\n");
    buffer.append("\t\t<set priority=\"");
    buffer.append(priority);
    buffer.append("\"/>\n");
    // textMsg is escaped only when it holds &, <, >, a double quote or a single quote. Otherwise it
    // is inserted unchanged.
    if (textMsg.indexOf("<") == -1 && textMsg.indexOf(">") == -1 && textMsg.indexOf("&") == -1 &&
         textMsg.indexOf("\"") == -1 && textMsg.indexOf("'") == -1) {
      buffer.append("\t\t<set textMsg=\"");
      buffer.append(textMsg);
    }
    else {
      buffer.append("\t\t<set textMsg=\"");
      buffer.append(JsonEscaper.escape(textMsg));
    }
    buffer.append("\"/>\n");
    // htmlMsg and subject are always escaped for XML.
    buffer.append("\t\t<set htmlMsg=\"");
    buffer.append(xmlEscape(htmlMsg));
    buffer.append("\"/>\n");
    // Same test as for textMsg: a msg of Hello is inserted as is, while a<b goes through
    // JsonEscaper.escape.
    if (msg.indexOf("<") == -1 && msg.indexOf(">") == -1 && msg.indexOf("&") == -1 &&
         msg.indexOf("\"") == -1 && msg.indexOf("'") == -1) {
      buffer.append("\t\t<set msg=\"");
      buffer.append(msg);
    }
    else {
      buffer.append("\t\t<set msg=\"");
      buffer.append(JsonEscaper.escape(msg));
    }
    buffer.append("\"/>\n");
    return (buffer.toString());
  }

  /**
   * The time stamp is stored under the lower-case key datetime, unlike the XML attribute dateTime,
   * and isCritical adds a derived boolean. Any exception from put is caught and dropped, so the
   * object comes back with only the keys added before it.
   */
  public JSONObject toJSON(){
    JSONObject msgObj=new JSONObject();
    try{
      msgObj.put("datetime", dateTime);
      msgObj.put("subject", subject);
      msgObj.put("priority", priority);
      msgObj.put("msg", msg);
      msgObj.put("textMsg", textMsg);
      msgObj.put("htmlMsg", htmlMsg);
      msgObj.put("isCritical", isCritical());
    }
    catch(Exception e){

    }

    return msgObj;
  }
  public void dateTimeSet(long dateTime) {
    this.dateTime = dateTime;
  }

  public void subjectSet(String subject) {
    this.subject = subject;
  }

  public void prioritySet(int priority) {
    this.priority = priority;
  }

  /**
   * Null becomes an empty string so toXml's indexOf checks never meet null; the two setters below
   * do the same.
   */
  public void msgSet(String msg) {
    if (msg == null) {
      this.msg = "";
    }
    else {
      this.msg = msg;
    }
  }

  public void textMsgSet(String textMsg) {
    if (textMsg == null) {
      this.textMsg = "";
    }
    else {
      this.textMsg = textMsg;
    }
  }

  public void htmlMsgSet(String htmlMsg) {
    if (htmlMsg == null) {
      this.htmlMsg = "";
    }
    else {
      this.htmlMsg = htmlMsg;
    }
  }

  /**
   * Text overload: parses through NumberUtil, passing -1L as its first argument;
   * prioritySet(String) does the same with -1.
   */
  public void dateTimeSet(String dateTime) {
    this.dateTime = NumberUtil.parseLong( -1L, dateTime);
  }

  public void prioritySet(String priority) {
    this.priority = NumberUtil.parseInt( -1, priority);
  }

  public long dateTimeGet() {
    return (dateTime);
  }

  public String subjectGet() {
    return (subject);
  }

  public int priorityGet() {
    return (priority);
  }

  public String msgGet() {
    return (msg);
  }

  public String textMsgGet() {
    return (textMsg);
  }

  public String htmlMsgGet() {
    return (htmlMsg);
  }

  public boolean isCritical() {
    return (priority == 1);
  }

  /**
   * String.valueOf turns a null subject or htmlMsg into the four letters null before escaping, so
   * toXml writes that word instead of failing.
   */
  private static String xmlEscape(String s) {
    return JsonEscaper.escape(String.valueOf(s));
  }

} /* End of newsData class */

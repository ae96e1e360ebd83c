package unnamed;

import java.util.Calendar;

/**
 * Copyright text in plain, HTML comment and linked HTML forms.
 */
public class CopyrightText
{
 public static final String  companyUrl        = "http://www.vendor.example";

 /**
  * Returns plain text copyright.
  */
 public static String getCopyrightText()
 {
  return
        "Copyright "
          + getYearRange()
          + ", Example"
          + " Corp, All rights reserved.";
 }
 /**
  * Returns HTML commented copyright
  */
 public static String getHtmlCopyright()
 {
  // Wrapped in "<!" and ">" and ended with a newline so it can be embedded in page source.
  return
              "<! Copyright&copy "
                + getYearRange()
                + ", Example"
                + " Corp, 100 Main Street, Springfield, ST 00000 USA"
                + ", All rights reserved.>\n";
 }
 /**
  * Returns html copyright text with hyper link
  */
 public static String getLinkCopyright()
 {
  return
              "&copy Copyright "
                + getYearRange()
                + ", Example"
                + " Corp, All rights reserved. "
                + companyUrl;
 }
 /**
  * The range always starts at 1996 and ends with a value built from the current year at call time,
  * so the text changes each year.
  */
 private static String getYearRange(){
  String retVal = "1996-";

  Calendar rightNow = Calendar.getInstance();

  retVal += NumberUtil.pad("x",LogDateUtil.getYear(LogDateUtil.nowMillis()));

  return retVal;
 }
}

/*
 * Decides whether a URL is blocked. A set of wildcard URL patterns takes precedence; otherwise the
 * current time is checked against the category's stored pair of hour bitmasks. Each field maps a
 * category number string to a Long[2]: the first mask applies in minutes 0-29 and the second in
 * minutes 30-59, and hour h is bit h+1 (getMask). setField is overridden to parse
 * "category=first_second" into that pair, and convertObject writes it back the same way for toXml.
 * The preset methods rebuild the map from the category list supplied by listhackInterface.
 */
package wc.utils.policy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.Category;
import unnamed.LogDateUtil;
import unnamed.NumberUtil;
import unnamed.StringUtil;
import unnamed.UrlPattern;

import wc.utils.list.listhackInterface;

public class policyDataBlock  extends policyData {
  private static final String CURRENT_CLASS_NAME = "policyDataBlock";

  public static final String BLOCK = "BLOCK";
  public static final String ALLOW = "ALLOW";
  
  private final static long OLD_BLOCK_ALL_DAY = 562949953421310L;
  /**
   * Upper bound for a half-hour mask. setField replaces a first value above this, or a first value
   * of 1, with this value for both halves.
   */
  public final static long BLOCK_ALL_DAY = 33554430L;


  /**
   * Trimmed URL texts in insertion order, used for XML output; patterns holds the compiled forms
   * used for matching.
   */
  private final List<String> urls;
  private final Set<UrlPattern> patterns;
  /**
   * blockList is the case-insensitive test of blockOrAllow against BLOCK, and it is what a pattern
   * match returns. Both change only through blockOrAllowSet, and blockList starts false.
   */
  private String blockOrAllow;
  private boolean blockList;

  public policyDataBlock() {
    super(DEFAULT, BLOCK, "Block Policy");
    this.blockOrAllow = BLOCK;
    this.blockList = false;
    this.urls = new ArrayList<String>();
    this. patterns = new HashSet<UrlPattern>();
  }//policyDataBlock 


  /**
   * A URL matching any pattern returns blockList (true blocks matching URLs, false allows them)
   * without looking at the category. Only an unmatched URL falls through to the time check.
   */
  public boolean isCategoryBlocked(int category, String url)  {
    boolean rc = false;
    boolean inUrls = false;

    if (!this.patterns.isEmpty()) {
      //see if it matches any of the patterns
      String normalizedUrl = StringUtil.normalizeUrl(url);
      // Every pattern is tested with no early exit; since each match sets the same value, the
      // result equals stopping at the first match.
      for (Iterator i = this.patterns.iterator(); i.hasNext(); ) {
        UrlPattern lp = (UrlPattern)i.next();
        if (lp.matches(normalizedUrl)) {
          //yep
          inUrls = true;
          rc = this.blockList;
        }
      }//while looking at patterns
    }//if any patterns

    if (!inUrls) {
      // Values must be the Long[2] pairs stored by the overridden setField. A category with no
      // entry is never blocked by time.
      Long[] timeInformation = (Long[])fieldsGet().get(""+category);
      if (timeInformation != null) {
        // At 14:45 the minute is over 29, so the second mask is used, and getMask(14) = 1 << 15 =
        // 32768; the category is blocked only if that bit is set.
        long blockAllDay = timeInformation[(LogDateUtil.getMinuteNow() > 29) ?
                                           1 :
                                           0];
        long mask = getMask(LogDateUtil.getHourNow());
        rc = (blockAllDay & mask) == mask;
      } else {
        rc = false;
      }
    }

    return (rc);
  }//isCategoryBlocked

    @Override
    public Object convertObject(Object o) {
      // Inverse of setField: a pair [a, b] becomes "a_b".
      Long[] timeInformation = (Long[])o;
      return timeInformation[0] + "_" + timeInformation[1];
    }//convertObject

  /**
   * Returns the stored pair itself, so writing into it changes the policy. An unknown category
   * yields a fresh [0, 0] that is not stored.
   */
  public Long[] getCategoryBlockedInfo(int category)  {
    Long[] timeInformation = (Long[])fieldsGet().get(""+category);
    if (timeInformation == null) {
      timeInformation = new Long[2];
      timeInformation[0]=0L;
      timeInformation[1]=0L; 
    }
    return (timeInformation);
  }//getCategoryBlockedInfo

   public void setBlockedCategory(int category) {
     setField(category + "=" + BLOCK_ALL_DAY + "_" + BLOCK_ALL_DAY);
   }//setBlockedCategory


   /**
    * Ignored unless at least one half lies in 1..BLOCK_ALL_DAY; e.g. (7, 0, 0) changes nothing.
    * setField still applies its own rules afterwards, so a first half of 1 becomes a full-day
    * block.
    */
   public void setBlockedCategory(int category, long firstHalf, long secondHalf) {
     if (((firstHalf > 0) && (firstHalf <= BLOCK_ALL_DAY)) ||
         ((secondHalf > 0) && (secondHalf <= BLOCK_ALL_DAY))) {
       setField(category + "=" + firstHalf + "_" + secondHalf);
     }
   }//setBlockedCategory

  /**
   * Replaces all fields with full-day blocks on every category marked default-selected. Each
   * category is keyed by its index from listhackInterface.
   */
  @Override
  public void setDefaultValues() {
    this.fieldsReset();
    for (Iterator i = listhackInterface.getInstance().getCategorySet().iterator(); i.hasNext(); ) {
      Category category = (Category) i.next();
      if (category.isDefaultSelected()) {
        int categoryNumber = listhackInterface.getInstance().getIndex(category);
        setField(categoryNumber + "=" + BLOCK_ALL_DAY + "_" + BLOCK_ALL_DAY);
      }
    }
  }//setDefaultValues


  @Override
  public void setAllowAllValues() {
    this.fieldsReset();
  }//setAllowAllValues


  @Override
  public void setBlockAllValues() {
    this.fieldsReset();
    for (Iterator i = listhackInterface.getInstance().getCategorySet().iterator(); i.hasNext(); ) {
      int categoryNumber = listhackInterface.getInstance().getIndex((Category) i.next());
      setField(categoryNumber + "=" + BLOCK_ALL_DAY + "_" + BLOCK_ALL_DAY);
    }
  }//setBlockAllValues


  @Override
  public void setBlockLegalLiabilityValues() {
    this.fieldsReset();
    for (Iterator i = listhackInterface.getInstance().getCategorySet().iterator(); i.hasNext(); ) {
      Category category = (Category) i.next();
      if (category.isLegalLiability()) {
        int categoryNumber = listhackInterface.getInstance().getIndex(category);
        setField(categoryNumber + "=" + BLOCK_ALL_DAY + "_" + BLOCK_ALL_DAY);
      }
    }
  }//setBlockLegalLiabilityValues


  /**
   * Picks the same categories as setDefaultValues, but stores a fixed mask pair instead of
   * BLOCK_ALL_DAY.
   */
  @Override
  public void setBlockExceptLunchValues() {

    this.fieldsReset();
    for (Iterator i = listhackInterface.getInstance().getCategorySet().iterator(); i.hasNext(); ) {
      Category category = (Category) i.next();
      if (category.isDefaultSelected()) {
        int categoryNumber = listhackInterface.getInstance().getIndex(category);
        setField(categoryNumber + "=33546238_33546238");
      }
    }
  }//setBlockExceptLunchValues




  /**
   * Accepts "key=first_second", or "key=value" with one value used for both halves. For example,
   * "5=1" stores [BLOCK_ALL_DAY, BLOCK_ALL_DAY]. When both halves are 0 nothing is stored, and any
   * earlier entry for the key remains.
   */
  @Override
  public void setField(Object o) {
    String[] tokens = ((String)o).split("=", 2);
    long firstHalf;
    long secondHalf;
    
    //see if there are two values
    if (tokens[1].indexOf("_") > 0) {
      String[] times = tokens[1].split("_");
      firstHalf = NumberUtil.parseLongOrDefault(0, times[0]);
      secondHalf = NumberUtil.parseLongOrDefault(0, times[1]);
    } else {
      firstHalf = secondHalf = NumberUtil.parseLongOrDefault(0, tokens[1]);
    }

    Long[] returnTokens = new Long[2];

    if ((firstHalf == 1) ||
        (firstHalf > BLOCK_ALL_DAY)) {

      //an extraneous 1 is in there...blocked all day completly
      returnTokens[0] = BLOCK_ALL_DAY;
      returnTokens[1] = BLOCK_ALL_DAY;
      fields.put(tokens[0], returnTokens);

    } else if ((firstHalf > 0) || (secondHalf > 0)) {
      returnTokens[0] = firstHalf;
      returnTokens[1] = secondHalf;
      fields.put(tokens[0], returnTokens);
    }
  }//setField



  /**
   * The trimmed text is kept for XML output. The pattern is built from the trimmed value.
   */
  public void urlsAdd(String val) {
    if ((val != null) && (!val.trim().equals(""))) {
      val = val.trim();
      this.urls.add(val);

      //figure out what type of pattern to create
      UrlPattern p;

      // The length check sends a lone "*" to the ends-with branch with an empty string, because
      // substring(1, 0) would throw.
      if ((val.length() > 1) && val.startsWith("*") && val.endsWith("*")) {
        //contains
        p = new UrlPattern(StringUtil.normalizeUrl(val.substring(1, val.length() - 1)),
                        0);
      } else if (val.startsWith("*")) {
        //ends with
        p = new UrlPattern(StringUtil.normalizeUrl(val.substring(1)), 1);
      } else if (val.endsWith("*")) {
        //starts with
        p = new UrlPattern(StringUtil.normalizeUrl(val.substring(0, val.length() - 1)),
                        -1);
      } else {
        //exact match
        p = new UrlPattern(StringUtil.normalizeUrl(val), 2);
      }
      ((Set) patterns).add(p);
    }
  }//urlsAdd



  /**
   * Appends blockOrAllow and each stored URL text; the compiled patterns are not written.
   */
  @Override
  public String toXmlSpecific() {
    //policyDataBlock specific rules will be appended here
    StringBuffer policyXml = new StringBuffer();

    //blockOrAllow field
    policyXml.append("\t\t<set blockOrAllow=\"").
       append(StringUtil.escapeXmlAttribute(this.blockOrAllow)).
       append("\"/>\n");

    //urls
    String url;
    for (Iterator i = this.urls.iterator(); i.hasNext(); ) {
      url = (String)i.next();
      policyXml.append("\t\t<add urls=\"").
         append(StringUtil.escapeXmlAttribute(url)).
         append("\"/>\n");
    }//while looking at urls

    return policyXml.toString();
  }//toXmlSpecific


  /**
   * Sets the bit for one hour; e.g. position 3 ORs in 1 << 4 = 16.
   */
  private long setBlockedTime(int position, long startingTime) {
    long mask = getMask(position);
    return (startingTime | mask);
  }//setBlockedTime

  /**
   * (-1) ^ mask is the complement of mask, so the AND clears only that hour's bit.
   */
  private long setAllowedTime(int position, long startingTime) {
    long mask = getMask(position);
    return startingTime & ((-1) ^ mask);
  }//setAllowedTime

  /**
   * getMask never produces bit 0, since its lowest mask is 1 << 1.
   */
  private boolean isOldFormat(long time) {
    //the old format sets the lowest bit
    return ((time & 1) == 1);
  }//isOldFormat

  /**
   * Hour h maps to bit h + 1: getMask(0) = 2 and getMask(23) = 1 << 24 = 16777216.
   */
  private long getMask(int position) {
    return (1l << (position + 1));
  }//getMask

  /**
   * Any text other than BLOCK, in any case, makes URLs that match a pattern allowed.
   */
  public final void blockOrAllowSet(String blockOrAllow) {
    this.blockOrAllow = blockOrAllow;
    this.blockList = this.blockOrAllow.equalsIgnoreCase(BLOCK);
  }//blockOrAllowSet

  public final String blockOrAllowGet() {return this.blockOrAllow;}
  public final List<String> urlsGet() {return this.urls;}
  public final boolean isBlockList() {return this.blockList;}
}

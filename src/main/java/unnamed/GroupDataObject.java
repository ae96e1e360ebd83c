package unnamed;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import wc.utils.list.listhackInterface;

/**
 * Stats for the overall view, a group or a single id. It holds totals, abuse figures, three
 * per-key volume tables created on first use, the set of group keys an id contributes to, and
 * lastSeen and note for the event delay.
 */
public class GroupDataObject {
  private static final String   statsGroupOrIdName = "statsGroupOrId";


  private boolean               reported;

  private boolean               idBased;

  private int                   idCounter;

  // what to use as the key for the reportTable
  private String                groupKey;

  private String                name;
  private String                group;
  private String                id;

  // cache for processing
  private long                  lastSeen;
  private String                note;

  private CategoryData          totals;
  private CategoryData          abuse;


  // per-category, per-supplemental and per-hour volumes, created on first use
  private Hashtable<Integer,CategoryData> categoryVolumes;

  private Hashtable<Integer,CategoryData> supplementalVolumes;

  private Hashtable<Integer,CategoryData> hourlyVolumes;


  private HashSet               urls;


  public GroupDataObject() {
    setReported(false);

    setIdBased(false);

    // metadata
    setIdCounter(0);

    setGroupKey("");

    setName("");
    setGroup("");


    // ids are placed in this field
    setId("");

    setLastSeen(0L);
    setNote("");

    totals = new CategoryData();
    abuse = new CategoryData();

    urls = new HashSet();
  }



  /*
   * private CategoryData variable access methods
   */

  public CategoryData getCategoryVolume(Integer cat) {
    // Never returns null. A missing category gets a zero entry that is stored, so merely reading a
    // category raises getCategoryCount.
    CategoryData stats;
    // init before use
    if(categoryVolumes == null) {
      categoryVolumes = new Hashtable<Integer,CategoryData>();
    }

    // get stats
    if(!categoryVolumes.containsKey(cat)) {
      stats = new CategoryData();
      ((Hashtable)categoryVolumes).put(cat, stats);
    } else {
      stats = (CategoryData)((Hashtable)categoryVolumes).get(cat);
    }

    return stats;
  }

  /**
   * Same create-on-read behavior as getCategoryVolume, for supplemental keys.
   */
  public CategoryData getSupplementalVolume(Integer cat) {
    CategoryData stats;
    // init before use
    if(supplementalVolumes == null) {
      supplementalVolumes = new Hashtable<Integer,CategoryData>();
    }

    // get stats
    if(!supplementalVolumes.containsKey(cat)) {
      stats = new CategoryData();
      ((Hashtable)supplementalVolumes).put(cat, stats);
    } else {
      stats = (CategoryData)((Hashtable)supplementalVolumes).get(cat);
    }

    return stats;
  }



  /**
   * Keyed by hour index, with the same create-on-read behavior.
   */
  public CategoryData getHourlyVolume(Integer cat) {
    CategoryData stats;

    // init before use
    if(hourlyVolumes == null) {
      hourlyVolumes = new Hashtable<Integer,CategoryData>();
    }

    // get stats
    if(!hourlyVolumes.containsKey(cat)) {
      stats = new CategoryData();
      ((Hashtable)hourlyVolumes).put(cat, stats);
    } else {
      stats = (CategoryData)((Hashtable)hourlyVolumes).get(cat);
    }

    return stats;
  }



  /*
   * data manipulation methods
   */

  public void addTotals(int h, int v, double b, int d) {
    // Adds only to totals, never to abuse or the per-key tables.
    addTotalHits(h);
    addTotalVisits(v);
    addTotalBytes(b);
    addTotalDuration(d);
  }


  public void addCategoryVolume(int cat, int h, int v, double b, int d) {
    getCategoryVolume(new Integer(cat)).add(h, v, b, d);
  }

  public void addSupplementalVolume(int cat, int h, int v, double b, int d) {
    getSupplementalVolume(new Integer(cat)).add(h, v, b, d);
  }

  public void addHourlyVolume(int hour, int h, int v, double b, int d) {
    getHourlyVolume(new Integer(hour)).add(h, v, b, d);
  }


  /**
   * Adds copyFrom's figures for this category into addTo's category and totals, then returns addTo
   * itself. Reading copyFrom creates a zero entry there if the category was missing. This instance
   * changes only when it is addTo.
   */
  public GroupDataObject copyCategory(int category, GroupDataObject addTo, GroupDataObject copyFrom) {
    GroupDataObject out = addTo;

    // category volume
    out.addCategoryVolume(category, copyFrom.getCategoryHits(category), copyFrom.getCategoryVisits(category), copyFrom.getCategoryBytes(category), copyFrom.getCategoryDuration(category));

    // add totals as well
    out.addTotals(copyFrom.getCategoryHits(category), copyFrom.getCategoryVisits(category), copyFrom.getCategoryBytes(category), copyFrom.getCategoryDuration(category));

    // return group
    return out;
  }



  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("new[");

    sb.append(getGroup());
    sb.append("(");
    sb.append(getName());
    sb.append(")");
    sb.append("->");

    if(isIdBased()) {
      sb.append("id(");
      sb.append(getId());
      sb.append("),");

      sb.append("idCounter(");
      sb.append(getIdCounter());
      sb.append("),");
    } else {
      sb.append("group(");
      sb.append(getGroupKey());
      sb.append("),");
    }

    sb.append("cats[");
    sb.append(getCategoryCount());
    sb.append("],");

    sb.append("supp cats[");
    sb.append(getSupplementalCount());
    sb.append("],");

    sb.append("hours[");
    sb.append(getHourlyCount());
    sb.append("]--");

    sb.append("Other(");
    // Reading the Other visits creates that entry if missing, so the cats count printed above can
    // be one lower than the entries listed below.
    sb.append(StringUtil.formatPercent(getCategoryVisits(listhackInterface.getInstance().getOtherIndex()), getTotalVisits()));
    sb.append("),");

    // totals
    sb.append("totals(");
    sb.append(totals.toString());
    sb.append("),");

    // abuse
    sb.append("abuse(");
    sb.append(abuse.toString());
    sb.append("),");

    // categories
    if(getCategoryCount() <= 0) {
      sb.append("no category data,");
    } else {
      sb.append("cats:");

      for(Map.Entry<Integer,CategoryData> me : getCategoryEntries()) {
        sb.append(listhackInterface.getInstance().getNameAt(me.getKey().intValue()));
        sb.append("(");
        sb.append(me.getValue().toString());
        sb.append("),");
      }
    }

    if(getSupplementalCount() <= 0) {
      sb.append("no supplemental category data,");
    } else {
      sb.append("supp cats:");

      for(Map.Entry<Integer,CategoryData> me : getSupplementalEntries()) {
        int category = me.getKey().intValue();

        // Positive keys are category names, -1 is shown as filtered visits, and 0 or any other
        // negative key shows as unknown.
        if(category > 0) {
          sb.append(listhackInterface.getInstance().getNameAt(category));

        } else {
          if(category == -1) {
            sb.append("Filtered Visits");
          } else {
            sb.append("UNKNOWN");
          }
        }

        sb.append("(");
        sb.append(me.getValue().toString());
        sb.append("),");
      }
    }

    if(getHourlyCount() <= 0) {
      sb.append("no hourly data");
    } else {
      sb.append("hours:");

      for(Map.Entry<Integer,CategoryData> me : getHourlyEntries()) {
        sb.append(me.getKey().intValue());
        sb.append("(");
        sb.append(me.getValue().toString());
        sb.append("),");
      }
    }

    sb.append("]");

    return sb.toString();
  }


  /*
   * GETTER METHODS
   */
  public final String getName() {
    return name;
  }

  public final String getGroup() {
    return group;
  }

  public final int getIdCounter() {
    return idCounter;
  }

  public final boolean isReported() {
    return reported;
  }

  public final boolean isIdBased() {
    return idBased;
  }

  public final String getGroupKey() {
    return groupKey;
  }

  public final String getId() {
    return id;
  }

  public final long getLastSeen() {
    return lastSeen;
  }

  public final String getNote() {
    return note;
  }


  public final int getTotalHits() {
    return totals.getHits();
  }


  public final int getTotalVisits() {
    return totals.getVisits();
  }


  public final double getTotalBytes() {
    return totals.getBytes();
  }


  public final int getTotalDuration() {
    return totals.getDuration();
  }


  public final int getAbuseHits() {
    return abuse.getHits();
  }


  public final int getAbuseVisits() {
    return abuse.getVisits();
  }


  public final double getAbuseBytes() {
    return abuse.getBytes();
  }


  public final int getAbuseDuration() {
    return abuse.getDuration();
  }


  public final HashSet getUrls() {
    return urls;
  }


  public final Iterator getUrlIterator() {
    return urls.iterator();
  }


  /*
   * utility access methods
   */
  public final int getCategoryHits(int cat) {
    return getCategoryVolume(new Integer(cat)).getHits();
  }

  public final int getCategoryVisits(int cat) {
    return getCategoryVolume(new Integer(cat)).getVisits();
  }

  public final double getCategoryBytes(int cat) {
    return getCategoryVolume(new Integer(cat)).getBytes();
  }

  public final int getCategoryDuration(int cat) {
    return getCategoryVolume(new Integer(cat)).getDuration();
  }


  public final int getSupplementalHits(int cat) {
    return getSupplementalVolume(new Integer(cat)).getHits();
  }

  public final int getSupplementalVisits(int cat) {
    return getSupplementalVolume(new Integer(cat)).getVisits();
  }

  public final double getSupplementalBytes(int cat) {
    return getSupplementalVolume(new Integer(cat)).getBytes();
  }

  public final int getSupplementalDuration(int cat) {
    return getSupplementalVolume(new Integer(cat)).getDuration();
  }


  public final int getHourlyHits(int cat) {
    return getHourlyVolume(new Integer(cat)).getHits();
  }

  public final int getHourlyVisits(int cat) {
    return getHourlyVolume(new Integer(cat)).getVisits();
  }

  public final double getHourlyBytes(int cat) {
    return getHourlyVolume(new Integer(cat)).getBytes();
  }

  public final int getHourlyDuration(int cat) {
    return getHourlyVolume(new Integer(cat)).getDuration();
  }



  public final int getCategoryCount() {
    return categoryVolumes == null ? 0 : categoryVolumes.size();
  }

  public final int getSupplementalCount() {
    return supplementalVolumes == null ? 0 : supplementalVolumes.size();
  }

  public final int getHourlyCount() {
    return hourlyVolumes == null ? 0 : hourlyVolumes.size();
  }


  // an empty set is returned when the table was never created
  @SuppressWarnings("unchecked")
  public final Set<Map.Entry<Integer,CategoryData>> getCategoryEntries() {
    // When the table was never created, a fresh empty set is returned, and changes made to it are
    // not kept.
    return categoryVolumes == null ? new Hashtable<Integer,CategoryData>().entrySet() : (Set<Map.Entry<Integer,CategoryData>>)(Set)categoryVolumes.entrySet();
  }

  @SuppressWarnings("unchecked")
  public final Set<Map.Entry<Integer,CategoryData>> getSupplementalEntries() {
    return supplementalVolumes == null ? new Hashtable<Integer,CategoryData>().entrySet() : (Set<Map.Entry<Integer,CategoryData>>)(Set)supplementalVolumes.entrySet();
  }

  @SuppressWarnings("unchecked")
  public final Set<Map.Entry<Integer,CategoryData>> getHourlyEntries() {
    return hourlyVolumes == null ? new Hashtable<Integer,CategoryData>().entrySet() : (Set<Map.Entry<Integer,CategoryData>>)(Set)hourlyVolumes.entrySet();
  }



  /*
   * SETTER METHODS
   */
  public final void setName(String name) {
    this.name = name;
  }

  /**
   * This sets group, not groupKey, despite the parameter name.
   */
  public final void setGroup(String groupKey) {
    this.group = groupKey;
  }

  public final void setIdCounter(int counter) {
    this.idCounter = counter;
  }

  public final void setReported(boolean reported) {
    this.reported = reported;
  }

  public final void setIdBased(boolean idVar) {
    this.idBased = idVar;
  }

  public final void setGroupKey(String groupKey) {
    this.groupKey = groupKey;
  }

  public final void setId(String value) {
    this.id = value;
  }

  public final void setLastSeen(long ls) {
    this.lastSeen = ls;
  }

  public final void setNote(String s) {
    this.note = s;
  }

  public final void clearNote() {
    note = "";
  }


  public final void setTotalHits(int value) {
    totals.setHits(value);
  }

  public final void setTotalVisits(int value) {
    totals.setVisits(value);
  }

  public final void setTotalDuration(int value) {
    totals.setDuration(value);
  }

  public final void setAbuseHits(int value) {
    abuse.setHits(value);
  }

  public final void setAbuseVisits(int value) {
    abuse.setVisits(value);
  }

  public final void setAbuseDuration(int value) {
    abuse.setDuration(value);
  }

  public final void setTotalBytes(double value) {
    totals.setBytes(value);
  }

  public final void setAbuseBytes(double value) {
    abuse.setBytes(value);
  }


  public final void addTotalBytes(double delta) {
    totals.addBytes(delta);
  }

  public final void addAbuseBytes(double delta) {
    abuse.addBytes(delta);
  }

  public final void addTotalHits(int delta) {
    totals.addHits(delta);
  }

  public final void addTotalVisits(int delta) {
    totals.addVisits(delta);
  }

  public final void addTotalDuration(int delta) {
    totals.addDuration(delta);
  }

  public final void addAbuseHits(int delta) {
    abuse.addHits(delta);
  }

  public final void addAbuseVisits(int delta) {
    abuse.addVisits(delta);
  }

  public final void addAbuseDuration(int delta) {
    abuse.addDuration(delta);
  }

  public final void addUrl(String s) {
    urls.add(s);
  }


  public final boolean hasTotalHits() {
    return getTotalHits() > 0;
  }

  public final boolean hasTotalVisits() {
    return getTotalVisits() > 0;
  }

  public final boolean hasTotalBytes() {
    // Written this way, a NaN byte total counts as having bytes, while zero and negative totals do
    // not.
    return !(getTotalBytes() <= 0.0);
  }

  public final boolean hasTotalDuration() {
    return getTotalDuration() > 0;
  }


  // check the hashtable directly
  public final boolean hasCategory(int cat) {
    // Checks the table directly without creating an entry. The table only exists after the first
    // getCategoryVolume call.
    return categoryVolumes != null && categoryVolumes.containsKey(new Integer(cat));
  }

  public final boolean hasSupplemental(int cat) {
    return supplementalVolumes != null && supplementalVolumes.containsKey(new Integer(cat));
  }

  public final boolean hasHourly(int cat) {
    return hourlyVolumes != null && hourlyVolumes.containsKey(new Integer(cat));
  }


  // these create the entry when it is missing
  public final boolean hasCategoryVisits(int cat) {
    return getCategoryVolume(new Integer(cat)).hasVisits();
  }

  public final boolean hasCategoryHits(int cat) {
    return getCategoryVolume(new Integer(cat)).hasHits();
  }


  public final boolean hasSupplementalVisits(int cat) {
    return getSupplementalVolume(new Integer(cat)).hasVisits();
  }

  public final boolean hasSupplementalHits(int cat) {
    return getSupplementalVolume(new Integer(cat)).hasHits();
  }

}

package unnamed;

import wc.utils.logging.logging;
import wc.utils.timeframes.timeframesData;
import wc.utils.utilProductPaths;

/** Acts as a local singleton.
 */
public final class Timeframes {
  /** Log Tag. */
  private static final String logTag = "timeframes";

  /** File name of timeframes information. */
  private static final String fileName = "timeframes.xml";

  /** Singleton instance. */
  private static Timeframes instance = null;

  /** Path to the timeframes file. */
  private static String path = "";

  /** Store of the timeframes data. */
  private static TimeframesReader store;

  /** Get a singleton instance
   * of the Timeframes utility class.
   * @return Timeframes class.
   */
  public static Timeframes getInstance() {
    // Created lazily without locking. The path is the preferences directory, a file separator and
    // timeframes.xml.
    if (getInstanceValue() == null) {
      StringBuffer path = new StringBuffer();

      path.append(utilProductPaths.createDbPath("preferences"));
      path.append(utilProductPaths.getFileSeparator());
      path.append(fileName);

      // The instance is kept even if loading fails, so later store-backed calls reach a null store
      // until reset() forces a reload.
      setInstance(new Timeframes(path));
    }

    return getInstanceValue();
  }

  /** Constructor creates the store that Timeframes
   * maintains.
   * @param path path to Timeframes data
   */
  private Timeframes(final StringBuffer path) {
    try {
      setPath(path.toString());

      // Exceptions are logged, not rethrown.
      loadStore();
    } catch (Exception exception) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(logTag, "constructor",
          "ERROR: Unable to properly initialize timeframes");
      }

      if (logging.getInstance().perrReady()) {
        logging.getInstance().perrStackTrace(logTag, "constructor", exception);
      }
    }
  }

  /** Set up the store from the path. */
  private void loadStore() {
    // The store is static, shared by every instance.
    Timeframes.store = new TimeframesReader(getPath());
  }

  /** Retrieve the label for a specified timeframe.
   * @param value timeframe name
   * @return label for that name
   */
  public String getLabel(final String value) {
    String timeframe = value;

    // Only these three names are relabelled; any other name comes back unchanged. Matching is
    // case-sensitive, and a null value throws NullPointerException.
    if (value.equals("Daily")) {
      timeframe = "Yesterday";
    } else if (value.equals("Weekly")) {
      timeframe = "Last 7 Days";
    } else if (value.equals("Monthly")) {
      timeframe = "Last Month";
    }

    return timeframe;
  }

  /** Get the name of the selected current value.
   * @return name value
   */
  public String getValue() {
    return getStore().toProfile();
  }

  /** Get the string form of the store data.
   * @return store data as a string
   */
  @Override
  public String toString() {
    return getStore().toString();
  }

  /** Flush the current instance.
   */
  public void reset() {
    // Clears the static state, so the next getInstance() rebuilds the path and rereads the file.
    // Until then, store-backed calls on any instance throw NullPointerException.
    setInstance(null);
    setPath("");
    setStore(null);
  }

  /** Get the current instance.
   * @return singleton instance
   */
  private static Timeframes getInstanceValue() {
    return instance;
  }

  /** Get the path to the data.
   * @return path of data
   */
  private static String getPath() {
    return path;
  }

  /** Get the store structure.
   * @return store
   */
  public TimeframesReader getStore() {
    return store;
  }

  /** Set the instance.
   * @param value singleton instance
   */
  private static void setInstance(final Timeframes value) {
    instance = value;
  }

  /** Set the path to the data.
   * @param value path to data
   */
  private static void setPath(final String value) {
    path = value;
  }

  /** Set the store data structure.
   * @param value store structure
   */
  private void setStore(final TimeframesReader value) {
    store = value;
  }

  /** Retrieve timeframe data by name.
   * @param name name of timeframe
   * @return timeframe data object
   */
  public timeframesData getTimeframe(final String name) {
    return getStore().findByName(name);
  }
}

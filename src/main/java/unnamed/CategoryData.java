package unnamed;

/**
 * Four additive counters for one category, hour or total.
 */
public class CategoryData {
  private static final String statsName = "statsActivityVolume";

  public int                  hits      = -1;

  public int                  visits    = -1;

  public double               bytes     = -1;

  public int                  duration  = -1;

  /**
   * Sets every counter to 0, replacing the -1 field initializers.
   */
  public CategoryData() {
    set(0, 0, 0, 0);
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();

    sb.append("v");
    sb.append("=");
    sb.append(getVisits());
    sb.append("|");

    sb.append("h");
    sb.append("=");
    sb.append(getHits());
    sb.append("|");

    sb.append("b");
    sb.append("=");
    sb.append(getBytes());
    sb.append("|");

    sb.append("d");
    sb.append("=");
    sb.append(getDuration());

    return sb.toString();
  }


  /*
   * Accessor methods
   */
  public int getHits() {
    return hits;
  }

  public int getVisits() {
    return visits;
  }

  public double getBytes() {
    return bytes;
  }

  public int getDuration() {
    return duration;
  }


  public void set(int h, int v, double b, int d) {
    hits = h;
    visits = v;
    bytes = b;
    duration = d;
  }

  public void setHits(int h) {
    hits = h;
  }

  public void setVisits(int v) {
    visits = v;
  }

  public void setDuration(int d) {
    duration = d;
  }

  public void setBytes(double b) {
    bytes = b;
  }


  /**
   * The int sums wrap on overflow. Bytes are a double.
   */
  public void add(int h, int v, double b, int d) {
    hits = hits + h;
    visits = visits + v;
    bytes = bytes + b;
    duration = duration + d;
  }

  public void addHits(int h) {
    hits = hits + h;
  }

  public void addVisits(int v) {
    visits = visits + v;
  }

  public void addBytes(double b) {
    bytes = bytes + b;
  }

  public void addDuration(int d) {
    duration = duration + d;
  }


  public boolean hasHits() {
    return getHits() > 0;
  }

  public boolean hasVisits() {
    return getVisits() > 0;
  }

  public boolean hasDuration() {
    return getDuration() > 0;
  }

  /**
   * Only a strictly positive value counts.
   */
  public boolean hasBytes() {
    return getBytes() > 0 ? true : false;
  }


}

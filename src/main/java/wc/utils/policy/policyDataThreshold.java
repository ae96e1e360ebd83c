package wc.utils.policy;

import unnamed.Category;
import unnamed.NumberUtil;
import wc.utils.list.listhackInterface;

/**
 * Report policy: the visit threshold of each category (fields "category=threshold").
 */
public class policyDataThreshold extends policyData {

  public policyDataThreshold() {
    super(DEFAULT, "THRESHOLD", "Threshold Policy");
  }//policyDataThreshold

  public void setVisitThreshold(int category, String threshold) {
    addField(String.valueOf(category), threshold);
  }//setVisitThreshold

  /** The visits a day of the category above which a user's visits count as abuse; the category's default when unset. */
  public int getVisitThreshold(int category) {
    Category c = listhackInterface.getInstance().getCategoryMap().get(Integer.valueOf(category));
    return NumberUtil.parseInt(c == null ? 1 : c.getDefaultAbuse(), (String)fields.get(String.valueOf(category)));
  }//getVisitThreshold
}

package wc.utils.policy;

import unnamed.NumberUtil;

/**
 * Report policy: the most IDs a group's reports list (field "maximumIds").
 */
public class policyDataMaxIds extends policyData {

  public policyDataMaxIds() {
    super(DEFAULT, "MAX_IDS", "Maximum IDs Policy");
  }//policyDataMaxIds

  public void setMaximumIds(String maximumIds) {
    addField("maximumIds", maximumIds);
  }//setMaximumIds

  /** The most IDs a report lists; no limit when unset. */
  public int getMaximumIds() {
    return NumberUtil.parseInt(Integer.MAX_VALUE, (String)fields.get("maximumIds"));
  }//getMaximumIds
}

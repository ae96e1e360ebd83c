package wc.utils.policy;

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
}

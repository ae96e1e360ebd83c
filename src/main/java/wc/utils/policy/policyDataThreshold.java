package wc.utils.policy;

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
}

package wc.utils.policy;

/**
 * Report policy: the categories reports do not show (fields "category=0").
 */
public class policyDataDisplayCategories extends policyData {

  public policyDataDisplayCategories() {
    super(DEFAULT, "DISPLAY_CATEGORIES", "Display Categories Policy");
  }//policyDataDisplayCategories

  public void setCategoryDisplayOff(int category) {
    addField(String.valueOf(category), "0");
  }//setCategoryDisplayOff

  public boolean isCategoryDisplayOn(int category) {
    return !"0".equals(fields.get(String.valueOf(category)));
  }//isCategoryDisplayOn
}

/*
 * User-audit handler that adds only its own label field.
 */
package unnamed;

public class StatsXmlCategoryAuditMaster extends StatsXmlUserAuditMaster {
	
	private static String label = "statsXmlCategoryAuditMaster";
	

	
	
}

/*
 * Predicate deciding whether one job run record is selected; JobFilters builds implementations.
 */
package unnamed;

public interface JobFilter {
	public boolean matches(JobRunData data);


}

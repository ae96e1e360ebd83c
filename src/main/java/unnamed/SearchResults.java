/*
 * Collects matching jobs, each with an integer position, plus a flag set once the search is
 * finished. The flag and the map are independent: marking complete neither checks nor freezes the
 * map, and the getters hand out its live contents.
 */
package unnamed;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SearchResults {
	private static final String searchResultsName = "jobQueueDataSearchResults";
	
    private Map<JobRunData, Integer> results = new HashMap<JobRunData, Integer>();
    
    /**
     * Starts false and can only become true; nothing resets it.
     */
    private boolean complete = false;

    /**
     * Adding a job equal to one already held replaces its position, so size counts distinct jobs.
     */
    public final void addResult(final JobRunData job, final Integer position) {
        ((Map)this.results).put(job, position);
    }
    
    public final void markComplete() {
        this.complete = true;
    }
    
    public final Map<JobRunData, Integer> getResults() {
        return (Map<JobRunData, Integer>)(Map<?, ?>)this.results;
    }
    
    public final Collection<JobRunData> getKeys() {
        return (Collection<JobRunData>)(Collection<?>)this.results.keySet();
    }
    
    public final Collection<Integer> getValues() {
        return this.results.values();
    }
    
    public final boolean hasResults() {
        return !this.results.isEmpty();
    }
    
    public final int size() {
        return this.results.size();
    }
    
    public final boolean isComplete() {
        return this.complete;
    }
}

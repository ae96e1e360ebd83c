package unnamed;

import java.util.Set;

import wc.cf.server.cfsJobRequestData;

/**
 * Factory for JobFilter instances. Every filter returns false for null data.
 */
public final class JobFilters {
    private static final String factoryName = "jobQueueDataComparatorFactory";

    /**
     * Constructs a filter that matches on the job name of the given {@link JobRunData}.
     * 
     * @param value The name of the job to filter on.
     * 
     * @return A filter that matches on the job name of the given {@link JobRunData}.
     */
    public static JobFilter byName(final String value) {
        return new JobFilter() {
            @Override
            public boolean matches(final JobRunData data) {
                // A null value never matches, because equals(null) is false.
                return data != null && data.getName().equals(value);
            }
        };
    }
    
    /**
     * Constructs a filter that matches on the hashcode of the given {@link JobRunData}.
     * 
     * @param value The hashcode of the job to filter on.
     * 
     * @return A filter that matches on the hashcode of the given {@link JobRunData}.
     */
    public static JobFilter byHashCode(final int value) {
        return new JobFilter() {
            @Override
            public boolean matches(final JobRunData data) {
                // Distinct jobs with equal hash codes both match.
                return data != null && data.hashCode() == value;
            }
        };
    }
    
    /**
     * Constructs a filter that matches a {@link cfsJobRequestData} with the given date/time stamp.
     * 
     * @param value The date/time stamp to filter on.
     * 
     * @return A filter that matches on the date/time stamp of a {@link cfsJobRequestData}.
     */
    public static JobFilter byDateTimeStamp(final long value) {
        return new JobFilter() {
            @Override
            public boolean matches(final JobRunData data) {
                boolean isMatch = false;
                // Only cfsJobRequestData carries a date/time stamp; other job types never match.
                if(data != null && data instanceof cfsJobRequestData) {
                    cfsJobRequestData job = (cfsJobRequestData)data;
                    isMatch = job.dateTimeStampGet() == value;  
                }
                return isMatch;
            }
        };
    }
    
    /**
     * Constructs a filter that matches a logfile {@link cfsJobRequestData} whose log file 
     * name equals the given name.
     * 
     * @param value The log file name to filter on.
     * 
     * @return A filter that matches on the log file name of a {@link cfsJobRequestData}.
     */
    public static JobFilter byLogfileName(final String value) {
        return new JobFilter() {
            @Override
            public boolean matches(final JobRunData data) {
                boolean isMatch = false;
                if(data != null && data instanceof cfsJobRequestData) {
                    cfsJobRequestData job = (cfsJobRequestData)data;
                    // The job name must equal the logfile job name as well, so other jobs with the
                    // same file name never match.
                    isMatch = job.getName().equals(JobNames.logfileJobName()) && 
                    	      job.utilLogfileDataGet().getFileName().equals(value);  
                }
                return isMatch;
            }
        };
    }
    
    /**
     * Constructs a filter that matches a logfile {@link cfsJobRequestData} whose log file 
     * name is in the given set.  A matched name is removed from the set.
     * 
     * @param values The log file names to filter on.
     * 
     * @return A filter that matches on the log file name of a {@link cfsJobRequestData}.
     */
    public static JobFilter takeLogfileNames(final Set<String> values) {
        return new JobFilter() {
            @Override
            public boolean matches(final JobRunData data) {
                boolean isMatch = false;
                if(data != null && data instanceof cfsJobRequestData) {
                    cfsJobRequestData job = (cfsJobRequestData)data;
                    // The set is modified, so this filter holds state: each name matches at most
                    // one job, and once the set is empty nothing matches.
                    isMatch = job.getName().equals(JobNames.logfileJobName()) && 
                	          values.contains(job.utilLogfileDataGet().getFileName());
                    if(isMatch) {
                    	// The caller's set must allow remove(); reusing the same set across
                    	// searches gives different results.
                    	values.remove(job.utilLogfileDataGet().getFileName());
                    }
                }
                return isMatch;
            }
        };
    }
}

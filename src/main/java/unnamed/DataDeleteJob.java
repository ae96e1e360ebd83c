package unnamed;

import java.util.Collection;
import java.util.HashSet;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;


/**
 *
 * This job is used to delete data from the database
 * 
 */
public class DataDeleteJob extends JobRunData
{
    private final String logTag         = "jobQueueDataXmlDelete";
    /**
     * A set, so records that are equal are deleted only once; the order of deletion is not
     * defined.
     */
    private HashSet<DataRecord> pending      = new HashSet<DataRecord>();


    /**
     * Constructor
     *
     */
    public DataDeleteJob(String id,
                         int priority,
                         Collection<DataRecord> pending)
    {
        super(id, priority);

        /*
         * Set pending records
         */
        this.pending.addAll(pending);
    }


    /**
     * Remove the data of each pending record from the database
     */
    @Override
    public boolean performJob()
    {
        /*
         * Run
         */
        boolean success            = true;

        /*
         * Record step minder (START)
         */
        if(logging.getInstance().pminReady())    logging.getInstance().pmin    (logTag, "performJob", "BEGIN...");

        // Every element came in through the constructor as a DataRecord, which is what this cast
        // back relies on.
        for(DataRecord logRec : (HashSet<DataRecord>) (HashSet) pending)
        {
            /*
             * Record step minder (STEP)
             */
            if(logging.getInstance().pminReady())    
                logging.getInstance().pmin(logTag, "performJob", "Removing (" + logRec.getName() + ") data from database");

            /*
             * Delete all information from database 
             */
            long logUid = logRec.getLogUid();
            // Logged before the delete runs, so the entry is written even if the delete does not
            // complete.
            loggingEvent.system("log uid (" + logUid + ")->(" + logRec.getFileName() + "), database data removed");
            DbHelper.deleteSummaryTotals(logUid) ;
        }

        /*
         * Record step minder (END)
         */
        if(logging.getInstance().pminReady())    logging.getInstance().pmin    (logTag, "performJob", "END.");


        if(success)
        {
            setSuccess(true);
            setMessage("Successfully removed database data");
        }
        else
        {
            setSuccess(false);
            setMessage("Failed to remove database data");
        }

        return(success);
    } // End of performJob()
} // End of DataDeleteJob class


// End of DataDeleteJob.java

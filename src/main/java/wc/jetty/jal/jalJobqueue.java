package wc.jetty.jal;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JobTypes;
import unnamed.OwnerDefaults;
import unnamed.NumberUtil;
import unnamed.JobRunData;
import unnamed.MemoryStatus;
import unnamed.ArrayCommRelay;

import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.jobqueue.jobQueueCfg;
import wc.utils.logging.logging;

/**
 * This class is the jobqueue JAL extension.
 * 
 */
public final class jalJobqueue {
    /**
     * Source name passed to the logger by cfgSet and deleteFromJobqueue; getJobqueueData logs
     * under "jalJobqueue" instead.
     */
    private static final String CURRENT_CLASS_NAME = "jobQueue";
    private static final jobQueueCfg jobsCfg = jobQueueCfg.getInstance();
    
    /**
     * This is the configuration getter function.  It will return jobqueue configuration data based on the key.
     * 
     * @param key - the key that identifies which piece of configuration data is required.
     * @return If the key exists, the requested configuration data, else, null.
     */
    public static final Object cfgGet(String key) {
        // Only the five keys below are recognised; any other key returns null. The key must not be
        // null, since equals is called on it.
        Object returnObject = null;
        if(key.equals("notification_types")) {
            returnObject = jobQueueCfg.TYPES;
        } else if(key.equals("job_types")) {
            returnObject = jobQueueCfg.JOBTYPES;
        } else if(key.equals("current_notification_type")) {
            returnObject = jobsCfg.notificationTypeGet();
        } else if(key.equals("current_notification_delay")) { 
            returnObject = jobsCfg.notificationDelayGet();
        } else if(key.equals("current_notifiable_jobs")) {
            returnObject = jobsCfg.applicableJobTypesGet();
        }
        return returnObject;
    }
    
    /**
     * This is the configuration setter function.
     * 
     * @param data - the HashMap containing the new data.  The list of keys that must provide values are:
     *          1.   -    notification_type
     *          2.   -    notification_delay
     *          3.   -    applicable_type
     */
    public static final void cfgSet(HashMap<String, String> data) {
        // Each value is applied as soon as it parses. A bad or missing later value (parseInt
        // rejects null too) leaves the earlier setters applied in memory, but write() is skipped,
        // so nothing is persisted.
        try {
            jobsCfg.notificationTypeSet(Integer.parseInt(data.get("notification_type")));
            jobsCfg.notificationDelaySet(Integer.parseInt(data.get("notification_delay")));
            jobsCfg.applicableJobTypesSet(Integer.parseInt(data.get("applicable_type")));
            jobsCfg.write();
        } catch(NumberFormatException nfe) {
            if(logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(CURRENT_CLASS_NAME, "cfgSet", "Invalid value for jobqueue cfg (" + nfe.getMessage() + ")");
            }
        }
    }
    
    /**
     * This function will obtain the current job queue data, including that of any secondaries,
     * and return it as a JSON array string.
     *  
     * @return      A String representing the job data.
     */
    public static final String getJobqueueData() {
        JSONObject jobJson = null;
        JSONArray jobJsonArray = new JSONArray();
        JSONArray returnArray = new JSONArray();
        try {
            // Reading the queue can throw InterruptedException, which the handler below turns into
            // an ERROR object appended to returnArray.
            List getAllJobs = jobQueue.getInstance().getAllJobs();
            arrayData primary = array.getInstance().localGet();
            // An empty queue still yields one entry holding only the member name, so every member
            // is listed even with no jobs.
            if(getAllJobs.isEmpty()) {
                jobJson = new JSONObject();
                jobJson.put("member", primary.uniqueNameGet());
                jobJsonArray.put(jobJson);
            } else {
                for(int i=0; i<getAllJobs.size(); i++) {
                    jobJson = new JSONObject();
                    jobJson.put("member", primary.uniqueNameGet());
                    JobRunData jobData = (JobRunData) getAllJobs.get(i);
                    // Priorities 0, 1 and 2 map to High, Medium and Low. Any other value leaves
                    // "priority" out of the object.
                    switch(jobData.getPriority()) {
                        case 0:
                            jobJson.put("priority", "High");
                            break;
                        case 1:
                            jobJson.put("priority", "Medium");
                            break;
                        case 2:
                            jobJson.put("priority", "Low");
                            break;
                    }
                    // The index is the 1-based queue position: the head job gets 1.
                    jobJson.put("index", (i+1));
                    jobJson.put("type", jobData.getQueueName());
                    // While memory status is not ready, only the head job's description is
                    // replaced by the status message.
                    if(MemoryStatus.isReady()) {
                        jobJson.put("description", jobData.getDescription());
                    } else {
                        if(i == 0) {
                            jobJson.put("description", MemoryStatus.getMessage());    
                        } else {
                            jobJson.put("description", jobData.getDescription());
                        }
                    }
                    // Only the head job can show a real percentage. It too shows "Queued" when
                    // secondaries exist and its type's priority is 2. Every later job always shows
                    // "Queued".
                    if(i == 0) {
                        if(array.getInstance().hasSecondaries() && JobTypes.getPriority(jobData.getQueueName()) == 2) {
                            jobJson.put("percent", "Queued");
                        } else {
                            jobJson.put("percent", "" + jobData.getPercent());
                        }    
                    } else {
                        jobJson.put("percent", "Queued");
                    }
                    jobJson.put("owner", (jobData.getOwner() != null ? jobData.getOwner() : OwnerDefaults.getDefaultOwner()));
                    // The delete token is "<member>_<jobId>", the form deleteFromJobqueue splits
                    // on "_"; member "a1" with job 7 gives "a1_7". Running or non-removable jobs
                    // get an empty token.
                    if(!jobData.isRunning() && jobData.isRemovable()) {
                        jobJson.put("delete", primary.uniqueNameGet() + "_" + jobData.getJobId());
                    } else {
                        jobJson.put("delete", ""); // can't delete a running job
                    }
                    jobJsonArray.put(jobJson);
                }
            }
            
            // Check if I need to get data from my secondaries for this request.
            if(jalCommon.hasSecondaries()) {
                returnArray.put("primary");
                returnArray.put(jobJsonArray);
                ArrayCommRelay relay = new ArrayCommRelay();
                final Collection<String> arrayUnames = array.getInstance().arraysCommGet();
                final Map sendData = relay.fetchCommData(arrayUnames);
                JSONArray tmpArray = null;
                for(String arrayUname : arrayUnames) {
                    // A member with no reply gets a single {member, nodata:true} entry. A reply
                    // without "jobqueue" gets {member, baddata:true}. So each member always adds
                    // exactly one array.
                    if(sendData == null || sendData.get(arrayUname) == null) {
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("member", arrayUname);
                        jsonObj.put("nodata", true);
                        tmpArray = new JSONArray();
                        tmpArray.put(jsonObj);
                    } else {
                        Map<String,String> data = (Map<String, String>) sendData.get(arrayUname);
                        if(data.containsKey("jobqueue")) {
                            // The reply text must be a JSON array. Malformed text gives the
                            // member a {member, baddata:true} entry.
                            try {
                                tmpArray = new JSONArray(data.get("jobqueue"));
                            } catch(JSONException je) {
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("member", arrayUname);
                                jsonObj.put("baddata", true);
                                tmpArray = new JSONArray();
                                tmpArray.put(jsonObj);
                            }
                        } else {
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("member", arrayUname);
                            jsonObj.put("baddata", true);
                            tmpArray = new JSONArray();
                            tmpArray.put(jsonObj);
                        }
                    }
                    returnArray.put(tmpArray);
                }
            } else {
                // With no secondaries, a primary puts its jobs first and the "primary" marker
                // second, the reverse of the order above. A non-primary returns its bare job
                // array.
                if(jalCommon.isPrimary()) {
                    returnArray.put(jobJsonArray);
                    returnArray.put("primary");
                } else {
                    returnArray = jobJsonArray;
                }
            }
        } catch(InterruptedException ie) {
            // The error object is appended to whatever returnArray already contains.
            try {
                JSONObject errorObj = new JSONObject();
                errorObj.put("ERROR", "Unable to acquire thread safety lock");
                returnArray.put(errorObj);
            } catch(JSONException je) {
                if(logging.getInstance().perrReady()) {
                    logging.getInstance().perr("jalJobqueue", "getJobqueueData", "ERROR: Unable to acquire thread safety lock.");
                }
                if(logging.getInstance().perrReady()) {
                    logging.getInstance().perrStackTrace("jalJobqueue", "getJobqueueData", je);
                }
            }
        } catch(JSONException je) {
            if(logging.getInstance().perrReady()) {
                logging.getInstance().perr("jalJobqueue", "getJobqueueData", "ERROR: Unable to get job queue data.");
            }
            if(logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace("jalJobqueue", "getJobqueueData", je);
            }
        }
        // Always a JSON array string: "[]" when a JSONException struck before anything was added.
        return returnArray.toString();
    }
    
    /**
     * @return      The job queue's string form with a line break after each comma.
     */
    public static final String getJobqueueMetadata() {
        // Every comma gets a newline after it, including commas inside values.
        return jobQueue.getInstance().toString().replaceAll(",", ",\n");
    }
    
    /**
     * Releases the job queue lock.
     */
    public static final void releaseLock() {
        jobQueue.getInstance().releaseLock();
    }
    
    /**
     * This function will get the job Ids that the user listed in order to delete the jobs for it.
     * Jobs owned by this array are removed from the local job queue, the others are sent to their owner for delete.
     * 
     * @param hashMap - the HashMap was created with the following keys:
     *      1.  "jobid"     - the value of this key will be a list of job IDs.  They are comma separated.
     * @return true if no problems occurred, else false.
     */
    public static final boolean deleteFromJobqueue(HashMap<String, String> hashMap) throws JSONException {
        final String CURRENT_METHOD_NAME = "deleteJob";
        boolean deletedJobs = true; // true if no problems
        ArrayCommRelay relay = new ArrayCommRelay();
        // The "jobid" key must be present; split is called on its value directly.
        final String jobIds = hashMap.get("jobid");
        // An empty value splits into one empty entry, which fails parsing and makes the method
        // return false.
        String[] jobIdsSplit = jobIds.split(",");
        final int[] intJobIds = new int[jobIdsSplit.length];
        boolean found = false;
        String jobOwner = (jobIdsSplit[0].split("_"))[0]; // all job IDs of one request are expected to have the same owner
        int index = 0;
        for(String jobId : jobIdsSplit) {
            String[] parts = jobId.split("_");
            // -1 is the parse-failure sentinel, so an id of "-1" is rejected like text. "a1_12"
            // yields 12; "a1_x" and "a1" are rejected.
            if(parts.length > 1 && parts[1] != null && NumberUtil.parseIntOrDefault(-1,parts[1]) != -1) { // valid number
                intJobIds[index++] = NumberUtil.parseIntOrDefault(-1,parts[1]);
                found = true;
            } else {
                deletedJobs = false;
                if(logging.getInstance().perrReady()) {
                    logging.getInstance().perr(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "Could not delete job(" + jobId + ")! Recd invalid job Id format.");
                }
            }
        }
        // When no entry parsed, nothing is removed or forwarded, and the result is false, because
        // each bad entry already cleared deletedJobs.
        if(found) {
            arrayData primary = array.getInstance().localGet();
            // Local jobs are removed here. Others go to the member named before the first "_", and
            // the return value does not reflect the outcome of that forward.
            if(jobOwner.equals(primary.uniqueNameGet())) {
                if(logging.getInstance().pdebugReady()) {
                    logging.getInstance().pdebug("jalJobqueue", CURRENT_METHOD_NAME, "Job is mine(" + primary.uniqueNameGet() + ")! remove (" + jobIds + ")");
                }
                try {
                    jobQueue.getInstance().removeJobs(Arrays.copyOf(intJobIds, index));
                } catch(InterruptedException ie) {
                    // An interrupt while removing makes the whole request report false.
                    deletedJobs = false;
                    if(logging.getInstance().perrReady()) {
                        logging.getInstance().perr("jalJobqueue", CURRENT_METHOD_NAME, "ERROR: Unable to cancel jobs (" + jobIds + ")");
                    }
                    if(logging.getInstance().perrReady()) {
                        logging.getInstance().perrStackTrace("jalJobqueue", CURRENT_METHOD_NAME, ie);
                    }
                }
            } else {
                relay.sendDelete(jobOwner, Arrays.copyOf(intJobIds, index));
                if(logging.getInstance().pdebugReady()) {
                    logging.getInstance().pdebug("jalJobqueue", CURRENT_METHOD_NAME, "Job not meant for me(" + primary.uniqueNameGet() + "), sent to (" + jobOwner + ") for delete.");
                }
            }
        }
        return deletedJobs;
    }
    
    /**
     * This function will delete the jobs whose comma separated IDs are given.
     */
    public static final boolean deleteAll(String jobIds) throws JSONException {
        boolean result = false;
        HashMap<String,String> requestParams = new HashMap<String,String>();
        // Null or blank input returns false without touching the queue.
        if(jobIds != null && !jobIds.trim().equals("")) {
            requestParams.put("jobid", jobIds);
            result = deleteFromJobqueue(requestParams);   
        }
        return result;
    }

    /**
     * Builds a fixed two-job sample in the secondary shape: an outer array holding one member's
     * job array. Only the second job carries a "delete" token.
     */
    public static final String test() throws JSONException {
        JSONArray outer = new JSONArray();
        JSONArray middle = new JSONArray();
        JSONObject inner1 = new JSONObject();
        inner1.put("member", "member1");
        inner1.put("index", 1);
        inner1.put("type", "type1");
        inner1.put("description", "description1");
        inner1.put("percent", 50);
        inner1.put("owner", "owner1");
        middle.put(inner1);
        JSONObject inner2 = new JSONObject();
        inner2.put("member", "member1");
        inner2.put("index", 2);
        inner2.put("type", "type2");
        inner2.put("description", "description2");
        inner2.put("percent", "Queued2");
        inner2.put("owner", "owner2");
        inner2.put("delete", "delete2");
        middle.put(inner2);
        outer.put(middle);
        return outer.toString();
    }
        
}

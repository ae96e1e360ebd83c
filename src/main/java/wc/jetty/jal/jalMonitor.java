/*
 * Runs the real-time monitor for one session. updateMonitor builds a filter from request values
 * and, depending on "control", starts or restarts, pauses, resumes or removes the session's
 * monitor logger; only a start or restart stores the filter under "RTM" in the session. cfgGet
 * reads back the logger state and the stored filter settings, and getData reports the state along
 * with the pushed monitor data as JSON. The state is carried by the logger itself: no handlers
 * means stopped, level OFF means paused, and any other level means running.
 */
package wc.jetty.jal;

import com.caucho.quercus.env.ArrayValue;
import com.caucho.quercus.env.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.TextUtil;
import unnamed.NumberUtil;

import wc.jetty.jettySessionData;
import wc.jetty.jettySessionManager;
import wc.utils.logging.logging;
import wc.utils.logging.loggingRtmFilterData;

/**
 * The purpose of this class is to contain the logic behind the real time monitor of a session.
 * 
 */
public class jalMonitor {
    private static final String CURRENT_CLASS_NAME = "jalMonitor";
    
    /**
     * If the manager has no session for this id, a new session object is made under the same id,
     * so every later call still has a session id to key the logger on.
     */
    public jalMonitor(String sessionId) {
        this.sessionData = jettySessionManager.getInstance().getSession(sessionId);
        if(this.sessionData == null) {
            this.sessionData = new jettySessionData(sessionId);   
        }
    }
    
    /**
     * The field initializer runs before the constructor body, so this null never overwrites the
     * session that the constructor assigns.
     */
    private jettySessionData sessionData = null;
    
    public final Object cfgGet(String key) {
        Object returnVal = null;
        Logger rtmWeb = logging.getInstance().getRtmWeb(sessionData.sessionIDGet());
        loggingRtmFilterData data = (loggingRtmFilterData) sessionData.getObject("RTM");
        // Stopped means the logger has no handlers. Paused means handlers with level OFF. Running
        // means handlers with any other level. With no logger, it counts as stopped.
        if(key.equals("isRunning")) {
            returnVal = rtmWeb != null && rtmWeb.getHandlers().length > 0 && !(rtmWeb.getLevel() == Level.OFF);
        } else if(key.equals("isPaused")) {
            returnVal = rtmWeb != null && rtmWeb.getHandlers().length > 0 && rtmWeb.getLevel() == Level.OFF;
        } else if(key.equals("isStopped")) {
            returnVal = rtmWeb == null || rtmWeb.getHandlers().length == 0;
        } else if(key.equals("frequency")) {
            // The frequency and maxResults values come back as strings, and as null when no filter
            // has been stored yet.
            returnVal = (data != null ? ""+data.updateFrequencyGet() : null);
        } else if(key.equals("maxResults")) {
            returnVal = (data != null ? ""+data.maxResultsGet() : null);
        } else if(key.equals("users")) {
            returnVal = (data != null ? data.idsGet() : null);
        } else if(key.equals("groups")) {
            returnVal = (data != null ? data.groupsGet() : null);
        } else if(key.equals("groupNames")) {
            returnVal = (data != null ? data.groupNamesGet() : null);
        } else if(key.equals("categories")) {
            returnVal = (data != null ? data.categoriesIntGet() : null);
        }
        return returnVal;
    }
    
    // Returns true when the monitor was started, restarted or resumed.
    public boolean updateMonitor(HashMap<String,Object> requestMap) {
        final String CURRENT_METHOD_NAME = "updateMonitor";
        boolean result = false;
        List<Long> groupList = new ArrayList<Long>();
        // Group ids that do not parse as a long are dropped, because parseLongOrDefault returns -1
        // for them.
        Set<String> groupArray = jalGai.getGroupUids((String) requestMap.get("selected_groups"), (String) requestMap.get("groupIds"));
        Long l = null;
        for(String s : groupArray) {
            l = NumberUtil.parseLongOrDefault(-1L, s);
            if(l != -1L) {
                groupList.add(l);
            }
        }
        List<String> userList = new ArrayList<String>();
        final String jqueryEnabledUsers = (String) requestMap.get("users");
        String[] userList_et = null;
        if(jqueryEnabledUsers != null && !jqueryEnabledUsers.isEmpty()) {
            // Users arrive as one newline-separated string. Each line is trimmed, but a blank line
            // still adds an empty entry.
            userList_et = jqueryEnabledUsers.split("\n");
            for(String userListStr : userList_et) {
                userList.add(userListStr.trim());
            }
        }
        int filterMask = 0;
        // Bit 1 means filter by ids or groups. It is set if any user is given, if more than one
        // group is given, or if the enterprise group is absent. For example, groups [enterprise]
        // with no users leaves the bit clear, while an empty group list sets it because contains
        // is false.
        if(!userList.isEmpty() || groupList.size() > 1 || !groupList.contains(Long.valueOf(TextUtil.getEnterpriseGroupId()))) {
            filterMask += 1; // by ids or groups
        }
        if(logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "GROUPS (" + groupList + "), IDS (" + userList +")");
        }
        // Bit 2 means filter by category and is set whenever "allcategories" is missing, so the
        // mask ranges from 0 to 3.
        if(!requestMap.containsKey("allcategories")) {
            filterMask += 2; // by categories
        }
        List<String> categories = new ArrayList<String>();
            // Categories are read only when bit 2 is set. Only the values of the script-side array
            // are kept and its keys are ignored.
            if(filterMask == 2 || filterMask == 3) {
                Object obj = requestMap.get("selectedCategories");
                if(obj != null) {
                    ArrayValue category_et = (ArrayValue) obj;
                    Set<Map.Entry<Value, Value>> set = category_et.entrySet();
                    for(Iterator<Map.Entry<Value, Value>> i = set.iterator(); i.hasNext();) {
                        categories.add(i.next().getValue().toString()); 
                    }                
                }
            }
        final String maxresults = (String) requestMap.get("maxresults");
        final String frequency = (String) requestMap.get("frequency");
        loggingRtmFilterData data = new loggingRtmFilterData();
        data.filterMaskSet(filterMask);
        data.maxResultsSet(maxresults);
        data.updateFrequencySet(frequency);
        data.categoriesSet(categories);
        data.groupsSet(groupList);
        data.idsSet(userList);
        // A missing or unparsable "control" becomes 5 and takes the default branch, which removes
        // the monitor. Codes 2 and 3 remove and then re-add the logger so the new filter and
        // result cap take effect. Pausing returns false.
        switch(NumberUtil.parseIntOrDefault(5,(String) requestMap.get("control"))) {
            case 3:
            case 2:
                logging.getInstance().removeRtmWeb(sessionData.sessionIDGet());
                logging.getInstance().addRtmWeb(data, sessionData.sessionIDGet(), data.maxResultsGet());
                sessionData.putObject("RTM", data);
                result = true;
                break;
            case 1:
                logging.getInstance().pauseRtmWeb(sessionData.sessionIDGet());
                break;
            case 0:
                logging.getInstance().resumeRtmWeb(sessionData.sessionIDGet());
                result = true;
                break;
            default:
                logging.getInstance().removeRtmWeb(sessionData.sessionIDGet());
                break;
        }
        return result;
    }
        
   
    
    public String getData(String max) {
        String returnStr = "";
        try {
            JSONObject json = new JSONObject();
            Logger rtmWeb = logging.getInstance().getRtmWeb(sessionData.sessionIDGet());
            // This applies the same stopped, paused and running tests as cfgGet, so the two
            // methods report the same state.
            if(rtmWeb == null || rtmWeb.getHandlers().length == 0) {
                json.put("status", "stopped");
            } else if(rtmWeb.getLevel() == Level.OFF) { 
                json.put("status", "paused");
            } else { 
                json.put("status", "on");
            }
            json.put("data", logging.getInstance().pushRtmWeb(sessionData.sessionIDGet()).toString());
            returnStr = json.toString();
        } catch(JSONException je) {
            // On a JSON failure the reply is a fixed message carrying the exception text instead
            // of the normal status and data.
            returnStr = "{ 'msg' : 'ERROR: Unable to obtain monitor data. " + je.toString() + "' }";
        }
        return returnStr;
    }

}

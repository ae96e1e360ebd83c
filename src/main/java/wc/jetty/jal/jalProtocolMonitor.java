package wc.jetty.jal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.TextUtil;
import unnamed.NumberUtil;
import unnamed.NetworkManager;
import unnamed.ConfigDbReader;

import wc.jetty.jettySessionData;
import wc.jetty.jettySessionManager;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.logging.loggingRtmProtocolFilterData;

/**
 * Per-session control of the real-time protocol logger. State comes from the logger: with handlers
 * and a level other than OFF it is running, with handlers and level OFF it is paused, and with no
 * logger or no handlers it is stopped.
 */
public class jalProtocolMonitor {

  private static final String CURRENT_CLASS_NAME = "jalProtocolMonitor";

  private jettySessionData sessionData = null;

  /**
   * A session unknown to the manager gets a fresh jettySessionData, which is not handed to the
   * manager here.
   */
  public jalProtocolMonitor(String sessionID) {
    // fetch session data
    sessionData = jettySessionManager.getInstance().getSession(sessionID);
    if (sessionData == null) {
      sessionData = new jettySessionData(sessionID);
    }
  }

  /**
   * Unknown field names give null. Filter fields read the "protocolMonitor" object stored by a
   * start and are null before one; frequency and maxResults come back as strings. With no logger,
   * all three status flags are false.
   */
  public final Object cfgGet(String field) {

    // create output
    Object output = null;
    // get a copy of the logger
    Logger logger = logging.getInstance().getRtmProtocol(sessionData.sessionIDGet());
    // get a copy of the filter details
    loggingRtmProtocolFilterData data = (loggingRtmProtocolFilterData) sessionData.getObject("protocolMonitor");

    // is it running
    if (field.equals("isRunning")) {
      output = (logger != null && logger.getHandlers().length > 0 && logger.getLevel() != Level.OFF);
      // is it paused
    } else if (field.equals("isPaused")) {
      output = (logger != null && logger.getHandlers().length > 0 && logger.getLevel() == Level.OFF);
      // is it stopped
    } else if (field.equals("isStopped")) {
      output = (logger == null || logger.getHandlers().length == 0);
      // buffer frequency
    } else if (field.equals("frequency")) {
      // buffer data
      output = (data != null) ? ("" + data.updateFrequencyGet()) : null;
      // buffer max results
    } else if (field.equals("maxResults")) {
      // buffer data
      output = (data != null) ? ("" + data.maxResultsGet()) : null;
      // buffer users
    } else if (field.equals("users")) {
      // buffer data
      output = (data != null) ? data.idsGet() : null;
      // buffer groups
    } else if (field.equals("groups")) {
      // buffer data
      output = (data != null) ? data.groupsGet() : null;
      // buffer group names
    } else if (field.equals("groupNames")) {
      // buffer data
      output = (data != null) ? data.groupNamesGet() : null;
    } else if (field.equals("sniffer")) {
      // buffer sniffer config option
      output = ConfigDbReader.getValue("/etc/sniffer.conf", "FILTER");
    }

    // return the data
    return output;
  }

  /**
   * Returns true only for resume (0) and start (2 or 3). A missing or unparsable "control" becomes
   * 5, which stops the logger. Sniffer settings are applied and the sniffer restarted before the
   * switch, whatever the control value.
   */
  public boolean updateMonitor(HashMap<String, Object> fields) {
    // define method
    String method = "updateMonitor";

    // create container for results
    boolean output = false;

    // fetch string list passed
    String str = (String) fields.get("selected_groups");
    // create list
    List<Long> gList = new ArrayList<Long>();

    // scan through string
    for (String s : jalGai.getGroupUids(str, (String) fields.get("groupIds"))) {
      // convert string to a long
      Long l = NumberUtil.parseLong(-1L, s);
      // check not matching error
      if (l != -1) {
        // Group uids that do not parse fall back to -1 and are dropped.
        gList.add(l);
      }
    }

    // create user id list
    List<String> uList = new ArrayList<String>();

    // fetch user id list
    str = (String) fields.get("users");

    // check user id list is valid
    if (str != null && !str.isEmpty()) {
      // split string into seperate ids
      String[] tmp = str.split("\n");
      for (String tval : tmp) {
        // buffer into array
        uList.add(tval.trim());
      }
    }

    // is all traffic being monitored
    boolean showall = (uList.isEmpty() && gList.size() <= 1 && gList.contains(new Long(TextUtil.getEnterpriseGroupId())));

    // logger ready
    if (logging.getInstance().pdebugReady()) {
      // showall (mask 0) holds only with no ids and a group list of exactly the root group; e.g.
      // [root] gives 0, while [root, 7] or any id gives 1.
      logging.getInstance().pdebug(CURRENT_CLASS_NAME, method, "GROUPS (" + gList + "), IDS (" + uList + ")");
    }

    // fetch results
    String results = (String) fields.get("maxresults");
    // fetch frequency
    String frequency = (String) fields.get("frequency");
    // fetch sniffer data
    String sniffer = (String) fields.get("protocolSniffer");

    // buffer new filter data
    loggingRtmProtocolFilterData filterData = new loggingRtmProtocolFilterData();
    // apply showall flag
    filterData.filterMaskSet(showall ? 0 : 1);
    // apply max results
    filterData.maxResultsSet(results);
    // apply frequency
    filterData.updateFrequencySet(frequency);
    // apply group list
    filterData.groupsSet(gList);
    // apply user id list
    filterData.idsSet(uList);
    // buffer new sniffer data
    try {
      // A failure here is logged and raised as a system error event, and the requested control
      // still runs.
      NetworkManager.getInstance().getNetwork().snifferGet().filterSet(sniffer);
      NetworkManager.getInstance().getNetwork().netexecGet().executeSnifferRestart();
    } catch (Exception ex) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(CURRENT_CLASS_NAME, method,
                "ERROR:Protocol Monitor settings was not applied properly.");
      }

      if (logging.getInstance().perrReady()) {
        logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, method, ex);
      }
      loggingEvent.systemError("ERROR:Protocol Monitor settings was not applied properly.");
    }

    // apply requested operation
    switch (NumberUtil.parseInt(5, (String) fields.get("control"))) {
      case 0:
        // resume
        logging.getInstance().resumeRtmProtocol(sessionData.sessionIDGet());
        output = true;
        break;
      case 1:
        // pause
        logging.getInstance().pauseRtmProtocol(sessionData.sessionIDGet());
        break;
      case 2:
      case 3:
        // start from new
        // remove existing logger
        logging.getInstance().removeRtmProtocol(sessionData.sessionIDGet());
        // apply new logger
        logging.getInstance().addRtmProtocol(filterData, sessionData.sessionIDGet(), filterData.maxResultsGet());
        // buffer new data
        sessionData.putObject("protocolMonitor", filterData);
        // Only a start stores the new filter in the session; for other values filterData is
        // discarded.
        output = true;
        break;
      // 5 and any unknown value fall through to stop.
      case 5:
        // stop
      default:
        // remove existing logger
        logging.getInstance().removeRtmProtocol(sessionData.sessionIDGet());
        break;
    }

    // return flag
    return output;
  }

  /**
   * status is "paused", "on" or "stopped", and a null logger or one without handlers counts as
   * stopped. On a JSONException a single-quoted message object is returned instead.
   */
  public String getData(String lastEntry) {
    // create container for data
    String data = "";

    try {
      // create json object to hold data
      JSONObject obj = new JSONObject();
      // fetch existing logger
      Logger logger = logging.getInstance().getRtmProtocol(sessionData.sessionIDGet());
      // is logger running
      if (logger != null && logger.getHandlers().length != 0) {
        // is logger paused
        if (logger.getLevel() == Level.OFF) {
          obj.put("status", "paused");
        } else {
          obj.put("status", "on");
        }
      } else {
        obj.put("status", "stopped");
      }

      // add data
      obj.put("data", logging.getInstance().pushRtmProtocol(sessionData.sessionIDGet()).toString());
      // return the json string
      data = obj.toString();
    } catch (JSONException ex) {
      // buffer data
      data = "{ 'msg' : 'ERROR: Unable to obtain monitor data. " + ex.toString() + "' }";
    }

    // return the json data
    return data;
  }

}

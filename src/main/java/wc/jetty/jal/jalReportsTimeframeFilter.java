/*
 * Turns timeframe filter requests into JSON strings: reading a named filter's boolean grid, adding
 * a filter from a name plus seven day values, deleting a filter by name, and reporting the
 * configured year range. Lookups, saves and deletes go through the shared TimeframeFilters
 * singleton, and the year range comes from the configuration held by the array singleton. The get,
 * add and delete methods catch every exception and still return a JSON string.
 */
package wc.jetty.jal;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.TimeframeFilters;

import wc.utils.array.array;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.timeframeFilter.timeframeFilterData;

public class jalReportsTimeframeFilter
{
  private static final String CURRENT_CLASS_NAME = "jalReportsTimeframeFilter";
  public jalReportsTimeframeFilter()
  {
    super();
  }

  /**
   * Each grid entry becomes a key numbered by its position, so a grid of [true, false] gives
   * grid0=true and grid1=false; an unknown name or any exception gives "{}".
   */
  public String get(String timeframeFilterName)
  {
    JSONObject jsonObject = new JSONObject();

    try
    {
      timeframeFilterData timeframeFilterData = TimeframeFilters.getInstance().findByName(timeframeFilterName);
      int i = 0;
      if (timeframeFilterData != null)
      {
        for (Boolean b : (ArrayList<Boolean>) timeframeFilterData.getGrid())
        {
          // The post-increment uses the counter before raising it, so numbering starts at grid0.
          jsonObject.put("grid"+ i++, b);
        }
        jsonObject.put("deleteable", timeframeFilterData.isDeleteable());
      }
    }
    catch (Exception ignored) {
    }
    return jsonObject.toString();
  }
  
  /**
   * The name and all seven day keys, Sun to Sat, must be present; each missing key is echoed under
   * its own key (a missing Mon adds keyMon="Mon") and sets returnValue false, and nothing is saved
   * unless all eight are present.
   */
  public String add(HashMap<String, String> hmData)
  {
    JSONObject jsonObject = new JSONObject();
    boolean dataOK    = true;

    try
    {
      // putData stays true in every response, including failed ones, so callers tell success apart
      // only by returnValue.
      jsonObject.put("putData", true);
      jsonObject.put("returnValue", true);
      timeframeFilterData timeframeFilterData = new timeframeFilterData();
  
      if (hmData.get("name") == null)
      {
        jsonObject.put("returnValue", false);
        jsonObject.put("keyName", "name");
        dataOK = false;
      }
      if (hmData.get("Sun") == null)
      {
        jsonObject.put("returnValue", false);
        jsonObject.put("keySun", "Sun");
        dataOK = false;
    }
    if (hmData.get("Mon") == null)
    {
        jsonObject.put("returnValue", false);
        jsonObject.put("keyMon", "Mon");
        dataOK = false;
    }
    if (hmData.get("Tue") == null)
    {
        jsonObject.put("returnValue", false);
        jsonObject.put("keyTue", "Tue");
        dataOK = false;
      }
    if (hmData.get("Wed") == null)
    {
        jsonObject.put("returnValue", false);
        jsonObject.put("keyWed", "Wed");
        dataOK = false;
    }
    if (hmData.get("Thu") == null)
    {
        jsonObject.put("returnValue", false);
        jsonObject.put("keyThu", "Thu");
        dataOK = false;
    }
    if (hmData.get("Fri") == null)
    {
        jsonObject.put("returnValue", false);
        jsonObject.put("keyFri", "Fri");
        dataOK = false;
    }
    if (hmData.get("Sat") == null)
    {
        jsonObject.put("returnValue", false);
        jsonObject.put("keySat", "Sat");
        dataOK = false;
      }
      
      if (dataOK)
      {
        timeframeFilterData.nameSet(hmData.get("name"));
        // Each day is passed as one "Day=value" string, so a Sun entry of "x" is passed as
        // "Sun=x".
        timeframeFilterData.setField("Sun="+ hmData.get("Sun"));
        timeframeFilterData.setField("Mon="+ hmData.get("Mon"));
        timeframeFilterData.setField("Tue="+ hmData.get("Tue"));
        timeframeFilterData.setField("Wed="+ hmData.get("Wed"));
        timeframeFilterData.setField("Thu="+ hmData.get("Thu"));
        timeframeFilterData.setField("Fri="+ hmData.get("Fri"));
        timeframeFilterData.setField("Sat="+ hmData.get("Sat"));
        // A save that reports false leaves the other keys but turns returnValue false.
        if (!TimeframeFilters.getInstance().save(timeframeFilterData))
        {
          jsonObject.put("returnValue", false);
        }
      }
    }
    catch (Exception e) {
      jsonObject.put("returnValue", false);
    }
    return jsonObject.toString();
  }

  /**
   * Only the name is required; a fresh data object holding just that name is what
   * TimeframeFilters.delete receives.
   */
  public String delete(HashMap<String, String> hmData)
  {
    JSONObject jsonObject = new JSONObject();
    boolean dataOK    = true;

    try
    {
      jsonObject.put("putData", true);
      jsonObject.put("returnValue", true);

      if (hmData.get("name") == null)
      {
        jsonObject.put("returnValue", false);
        jsonObject.put("keyName", "name");
        dataOK = false;
      }
      else
      {
        timeframeFilterData timeframeFilterData = new timeframeFilterData();
        timeframeFilterData.nameSet(hmData.get("name"));
        if (!TimeframeFilters.getInstance().delete(timeframeFilterData))
        {
          jsonObject.put("returnValue", false);
        }
      }
    }
    catch (Exception e) {
      jsonObject.put("returnValue", false);
    }
    return jsonObject.toString();
  }

  /**
   * Returns the first start year and last stop year of the configured timeframe range with
   * error=false; on failure it returns error=true and the exception text in msg.
   */
  public String getTimeframeYears()
  {
    String     methodName  = "getTimeframeYears";
    JSONObject returnValue = new JSONObject();
    // Stays null only when building the error JSON also throws, so that path returns null.
    String     result      = null;

    try
    {
      returnValue.putOpt("yearFirst", array.getInstance().cfgGet().timeframeRangeGet().getFirstStartYear());
      returnValue.putOpt("yearLast",  array.getInstance().cfgGet().timeframeRangeGet().getLastStopYear());
      returnValue.putOpt("error", false);
      result = returnValue.toString();
    }
    catch (Exception ex)
    {
      try
      {
        returnValue = new JSONObject();
        returnValue.putOpt("error", true);
        returnValue.putOpt("msg", ex.toString());
        result = returnValue.toString();
      }
      catch (Exception exTimeoutException)
      {
        // The stack trace of the original exception is written only when perr logging reports
        // ready, while the system event is recorded in either case.
        if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, methodName, ex);
        loggingEvent.system(ex.toString());
      }
    }
    
    return result;
  }
}

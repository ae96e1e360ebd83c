package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import wc.cf.server.cfsCfgMaster;

/**
 * The system status of another array member, asked over the array messaging.
 */
public class RemoteStatusHelper {

	/** The member's status: "statusMessage", and "isWarning" or "isError" when it is not ready. */
	public Map<String, Object> getStatus(String memberUniqueName) {
		NamedCommunication comm = new NamedCommunication(XmlCommandBuilder.buildStaticXmlCommand(getClass().getName(),
				"localStatus", new ArrayList<Object>()), Arrays.asList("status"));
		comm.expectKey(memberUniqueName);
		new CommSender().send(comm, cfsCfgMaster.getStartStamp());
		Map<String, Object> status = new HashMap<String, Object>();
		Map<String, Object> answer = comm.getResponse(memberUniqueName);
		try {
			JSONObject json = new JSONObject(answer == null ? "{}" : String.valueOf(answer.get("status")));
			if (json.has("cfg_error") || answer == null) {
				status.put("isError", true);
				status.put("statusMessage", answer == null ? comm.getError(memberUniqueName) : json.getString("cfg_error"));
			} else if (json.has("cfg_warning")) {
				status.put("isWarning", true);
				status.put("statusMessage", json.getString("cfg_warning"));
			} else {
				status.put("statusMessage", json.optString("cfg_ok"));
			}
		} catch (Exception e) {
			status.put("isError", true);
			status.put("statusMessage", e.toString());
		}
		return status;
	}

	/** Run on the member: the first error, else the first warning, of its parts as jalHelp's status JSON. */
	public static String localStatus() throws Exception {
		String[] messages = { "", cfsCfgMaster.MSG_SYSTEM_ERROR, cfsCfgMaster.MSG_LICENSE, cfsCfgMaster.MSG_URL_LIST,
				cfsCfgMaster.MSG_PROXY_SERVICE, cfsCfgMaster.MSG_LOG_SOURCES, cfsCfgMaster.MSG_DATABASE };
		List<Integer> parts = cfsCfgMaster.instance.getConfigurationStatus();
		JSONObject json = new JSONObject();
		for (int level = 3; level >= 2 && json.length() == 0; level--) {
			for (int i = 1; i < parts.size() && json.length() == 0; i++) {
				if (parts.get(i).intValue() == level) {
					json.put(level == 3 ? "cfg_error" : "cfg_warning", messages[i]);
				}
			}
		}
		return json.length() == 0 ? json.put("cfg_ok", cfsCfgMaster.MSG_READY).toString() : json.toString();
	}
}

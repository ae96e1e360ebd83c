package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The message a chart shows instead of its data, as the chart's "errorMsg" JSON object.
 */
public class ErrorMessage
{
	private String message = "";

	public void setMessage(String msg)
	{
		this.message = msg;
	}

	public JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put("message", this.message);
		return json;
	}
}

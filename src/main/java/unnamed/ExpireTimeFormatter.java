package unnamed;

import java.text.DateFormat;
import java.util.Date;

/**
 * Shows an expiry time (milliseconds) as a time of day.
 */
public class ExpireTimeFormatter
{
	private long millis = 0L;

	public void valueSet(String value)
	{
		millis = NumberUtil.parseLong(0L, value);
	}

	public String formattedGet()
	{
		return DateFormat.getTimeInstance().format(new Date(millis));
	}
}

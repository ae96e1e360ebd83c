package unnamed;

import java.text.DateFormat;
import java.util.Date;

/**
 * Shows an expiry time (milliseconds) as a date and time.
 */
public class ExpireDateFormatter
{
	private long millis = 0L;

	public void valueSet(String value)
	{
		millis = NumberUtil.parseLong(0L, value);
	}

	public String formattedGet()
	{
		return DateFormat.getDateTimeInstance().format(new Date(millis));
	}
}

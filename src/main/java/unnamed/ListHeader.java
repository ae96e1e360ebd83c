package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;

/**
 * The header (header.bin) of one list in a list archive, a properties text:
 * date=yyyyMMdd, master=true|false (the full list of the month, which replaces the loaded
 * data), categories, props, extensions=true|false (the list carries Data/categories.xml,
 * Data/props, Data/extensions.xml). Lists are dated in GMT and ordered by date, then path.
 */
public class ListHeader implements Comparable<ListHeader>
{
	private static final TimeZone	ZONE	= TimeZone.getTimeZone("GMT");

	private long		millis;
	private boolean		master;
	private boolean		categories;
	private boolean		props;
	private boolean		extensions;
	private String		path	= "";

	public static ListHeader parseHeader(InputStream in) throws IOException
	{
		Properties p = new Properties();
		try
		{
			p.load(in);
		}
		finally
		{
			in.close();
		}
		ListHeader h = new ListHeader();
		try
		{
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
			f.setTimeZone(ZONE);
			f.setLenient(false);
			h.millis = f.parse(p.getProperty("date", "").trim()).getTime();
		}
		catch (ParseException e)
		{
			throw new IOException("list header without a valid date: " + p.getProperty("date"));
		}
		h.master = Boolean.parseBoolean(p.getProperty("master", "").trim());
		h.categories = Boolean.parseBoolean(p.getProperty("categories", "").trim());
		h.props = Boolean.parseBoolean(p.getProperty("props", "").trim());
		h.extensions = Boolean.parseBoolean(p.getProperty("extensions", "").trim());
		return h;
	}

	public static Calendar toCalendar(long millis)
	{
		Calendar c = Calendar.getInstance(ZONE);
		c.setTimeInMillis(millis);
		return c;
	}

	/**
	 * The day of the time, at midnight.
	 */
	public static Calendar toDate(long millis)
	{
		Calendar c = toCalendar(millis);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	public static String formatDate(Calendar c)
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setTimeZone(ZONE);
		return f.format(c.getTime());
	}

	public Calendar getDate()
	{
		return toDate(millis);
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public boolean isMaster()
	{
		return master;
	}

	public boolean isFull()
	{
		return master;
	}

	public boolean isCategoryList()
	{
		return categories;
	}

	public boolean isPropsList()
	{
		return props;
	}

	public boolean isExtensionsList()
	{
		return extensions;
	}

	@Override
	public int compareTo(ListHeader o)
	{
		int c = Long.compare(millis, o.millis);
		return c != 0 ? c : path.compareTo(o.path);
	}
}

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
 * Data/props, Data/extensions.xml), protocols, extraProtocols=true|false. Lists are dated in GMT
 * and ordered by date, then path.
 */
public class ListHeader implements Comparable<ListHeader>
{
	private static final TimeZone	ZONE	= TimeZone.getTimeZone("GMT");

	private long		millis;
	private boolean		master;
	private boolean		categories;
	private boolean		props;
	private boolean		extensions;
	private boolean		protocols;
	private boolean		extraProtocols;
	private String		path	= "";

	private ListHeader()
	{
	}

	/**
	 * A header for the list of the given time with the type flags; version, name and type are
	 * not kept.
	 */
	public ListHeader(long millis, int version, String name, int type, boolean master, boolean categories,
			boolean props, boolean extensions, boolean protocols, String path)
	{
		this.millis = millis;
		this.master = master;
		this.categories = categories;
		this.props = props;
		this.extensions = extensions;
		this.protocols = protocols;
		this.path = path;
	}

	public static ListHeader parse(InputStream in) throws IOException
	{
		return parseHeader(in);
	}

	public static ListHeader read(InputStream in) throws IOException
	{
		return parseHeader(in);
	}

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
		h.protocols = Boolean.parseBoolean(p.getProperty("protocols", "").trim());
		h.extraProtocols = Boolean.parseBoolean(p.getProperty("extraProtocols", "").trim());
		return h;
	}

	public static TimeZone getTimeZone()
	{
		return ZONE;
	}

	/**
	 * The day of the time as "yyyy MM dd".
	 */
	public static String formatListHeader(long millis)
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy MM dd");
		f.setTimeZone(ZONE);
		return f.format(new java.util.Date(millis));
	}

	/**
	 * The text trimmed, with each run of blanks made one space.
	 */
	public static String normalizeHeader(String text)
	{
		return text.trim().replaceAll("\\s+", " ");
	}

	/**
	 * The name of the daily list file of the day: list-yyyyMMdd.war.
	 */
	public static String toFileName(long millis)
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		f.setTimeZone(ZONE);
		return "list-" + f.format(new java.util.Date(millis)) + ".war";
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

	public long getMillis()
	{
		return millis;
	}

	public Calendar dateGet()
	{
		return getDate();
	}

	public String pathGet()
	{
		return path;
	}

	public void pathSet(String path)
	{
		this.path = path;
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

	public boolean isBase()
	{
		return master;
	}

	public boolean hasCategories()
	{
		return categories;
	}

	public boolean hasProps()
	{
		return props;
	}

	public boolean hasExtensions()
	{
		return extensions;
	}

	/** The list carries the protocol definitions (Data/protocols.xml). */
	public boolean hasProtocols()
	{
		return protocols;
	}

	/** The list carries further protocol definitions (Data/extraProtocols.xml). */
	public boolean hasExtraProtocols()
	{
		return extraProtocols;
	}

	@Override
	public int compareTo(ListHeader o)
	{
		int c = Long.compare(millis, o.millis);
		return c != 0 ? c : path.compareTo(o.path);
	}
}

package unnamed;

/**
 * A text pattern of a URL list: mode -1 starts with, 0 contains, 1 ends with, 2 exact. toString
 * gives the pattern as a regular expression (".*x.*", ".*x", "x.*" or "x", dots escaped).
 */
public class UrlPattern
{
	private final String	pattern;
	private final int		mode;

	public UrlPattern(String pattern, int mode)
	{
		this.pattern = pattern;
		this.mode = mode;
	}

	public boolean matches(String text)
	{
		if (text == null)
			return false;
		switch (mode)
		{
			case -1:
				return text.startsWith(pattern);
			case 0:
				return text.contains(pattern);
			case 1:
				return text.endsWith(pattern);
			default:
				return text.equals(pattern);
		}
	}

	@Override
	public boolean equals(Object o)
	{
		return (o instanceof UrlPattern) && ((UrlPattern) o).mode == mode && ((UrlPattern) o).pattern.equals(pattern);
	}

	@Override
	public int hashCode()
	{
		return pattern.hashCode() * 31 + mode;
	}

	@Override
	public String toString()
	{
		String regex = pattern.replace(".", "\\.");
		return (mode == 0 || mode == 1 ? ".*" : "") + regex + (mode == 0 || mode == -1 ? ".*" : "");
	}
}

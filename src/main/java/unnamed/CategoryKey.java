package unnamed;

/**
 * A URL broken up for category lookups. The URL is kept normalized (StringUtil.normalizeUrl: no
 * scheme, no "www.", lower case); the host is the list key of its domain and the hash is the
 * HashCodec hash of that host. A text of the form ".ext" is an extension-only key.
 */
public class CategoryKey
{
	private final String	raw;
	private final String	url;
	private final String	host;
	private final String	fullDomain;

	public CategoryKey(String url)
	{
		raw = (url == null) ? "" : url.trim().toLowerCase();
		this.url = StringUtil.normalizeUrl(raw);
		host = StringUtil.normalizeDomain(raw);
		String full = raw.indexOf("://") >= 0 ? raw.substring(raw.indexOf("://") + 3) : raw;
		fullDomain = StringUtil.getField(StringUtil.getField(full, "/", 1), ":", 1);
	}

	/**
	 * A key is normalized when it is made; nothing is left to do.
	 */
	public void normalize()
	{
	}

	public String getUrl()
	{
		return url;
	}

	/**
	 * The host without "www." and port, e.g. sub.example.com.
	 */
	public String getHost()
	{
		return host;
	}

	/**
	 * The host name as given, with "www." but without port.
	 */
	public String getDomain()
	{
		return fullDomain;
	}

	public String getFullDomain()
	{
		return fullDomain;
	}

	/**
	 * The URL without its query, e.g. sub.example.com/dir/page.html.
	 */
	public String getPath()
	{
		return StringUtil.getField(url, "?", 1);
	}

	public String getHash()
	{
		return HashCodec.getInstance().hash(host);
	}

	public boolean isBlank()
	{
		return raw.length() == 0;
	}

	public boolean isExtensionOnly()
	{
		return raw.startsWith(".") && raw.indexOf('.', 1) < 0 && raw.indexOf('/') < 0;
	}

	/**
	 * The text from the last dot of the path on, e.g. ".gif"; "" without one.
	 */
	public String getExtensionKey()
	{
		String path = getPath();
		int dot = path.lastIndexOf('.');
		boolean noPath = path.indexOf('/') < 0 && !isExtensionOnly();
		return (dot < 0 || noPath || path.indexOf('/', dot) >= 0) ? "" : path.substring(dot);
	}
}

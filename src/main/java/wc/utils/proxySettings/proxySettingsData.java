package wc.utils.proxySettings;

import java.util.ArrayList;
import java.util.List;

import unnamed.JsonEscaper;

/**
 * The proxies browsers are told to use (host:port, in order) and the URLs they reach directly.
 */
public class proxySettingsData
{
	private final List<String> proxys = new ArrayList<String>();
	private final List<String> bypassUrls = new ArrayList<String>();

	public void proxysReset() { proxys.clear(); }
	public void bypassUrlsReset() { bypassUrls.clear(); }
	public void proxyAdd(String proxy) { proxys.add(proxy); }
	public void bypassUrlAdd(String url) { bypassUrls.add(url); }
	public List<String> proxysGet() { return proxys; }
	public List<String> bypassUrlsGet() { return bypassUrls; }

	public String toXml()
	{
		StringBuffer xml = new StringBuffer("<new class=\"wc.utils.proxySettings.proxySettingsData\">\n");
		for (String proxy : proxys)
			xml.append("<add proxy=\"").append(JsonEscaper.escape(proxy)).append("\"/>\n");
		for (String url : bypassUrls)
			xml.append("<add bypassUrl=\"").append(JsonEscaper.escape(url)).append("\"/>\n");
		return xml.append("</new>\n").toString();
	}
}

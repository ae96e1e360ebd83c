package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import wc.utils.list.extensionData;

/**
 * Reads Data/extensions.xml of a list: each &lt;new class="wc.utils.list.extensionData"&gt; with
 * &lt;set extension=".exe" categoryUid="58" isSupplemental="true"/&gt;, kept by its extension.
 */
public class ExtensionsXmlParser extends XmlConfigReader2
{
	private final HashMap<String, extensionData> extensions = new HashMap<String, extensionData>();

	public ExtensionsXmlParser(InputStream extensionsXml)
	{
		super(extensionsXml);
	}

	public void parse() throws IOException
	{
		extensions.clear();
		if (!parse2())
		{
			throw new IOException("cannot read the extensions");
		}
	}

	@Override
	public void setRootObject(Object o)
	{
		if (o instanceof extensionData)
		{
			extensions.put(((extensionData) o).extensionGet().toLowerCase(), (extensionData) o);
		}
	}

	public HashMap<String, extensionData> getExtensions()
	{
		return extensions;
	}

	public HashMap<String, extensionData> extensionsGet()
	{
		return getExtensions();
	}
}

/*
 * Gathers configuration objects from an XML source given as a file name or stream; each root
 * object passed to setRootObject is kept if it is an adConfigurationData, and getConfigurations
 * returns the accumulated list.
 */
package unnamed;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import wc.utils.ad.adConfigurationData;

public final class AdReader extends XmlConfigReader2
{
	private static final String logTag = "adReader";
	private List<adConfigurationData> adConfigurations = new ArrayList<adConfigurationData>();
	
	public AdReader(String adXmlFileName)
	{
		super(adXmlFileName);
	}
	public AdReader(FileInputStream adXmlFileStream)
	{
		super(adXmlFileStream);
	}
	@Override
	public void setRootObject(Object rootObject)
	{
		// Root objects of any other type are silently dropped.
		if (rootObject instanceof adConfigurationData)
		{
			this.adConfigurations.add((adConfigurationData)rootObject);
		}
	}
	public List<adConfigurationData> getConfigurations()
	{
		// Returns the internal list itself, so changes made by callers affect this reader.
		return this.adConfigurations;
	}

}

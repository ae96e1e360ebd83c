package wc.utils.list;

import unnamed.SmartFilterPlugin;

/**
 * The version 4 third-party list plugin.
 */
public class smartfilterPluginV4 extends SmartFilterPlugin
{
	public smartfilterPluginV4()
	{
		super("v4");
	}
}

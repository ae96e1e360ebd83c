package wc.utils.list;

import unnamed.SmartFilterPlugin;

/**
 * The version 3 third-party list plugin.
 */
public class smartfilterPluginV3 extends SmartFilterPlugin
{
	public smartfilterPluginV3()
	{
		super("v3");
	}
}

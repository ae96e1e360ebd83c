package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The requests that change a member's array: the script calls the named change on
 * wc.utils.array.arrayJettyUtilities with the "server:port" of the asking box and its comm setting and option.
 */
public class CommRegistry
{
	public static HttpRequest create(String name, String hostPort, String setting, String option)
	{
		List<Object> params = new ArrayList<Object>();
		params.add(hostPort);
		params.add(setting);
		params.add(option);
		return CommandFactory.create(XmlCommandBuilder.buildStaticXmlCommand("wc.utils.array.arrayJettyUtilities", name, params));
	}
}

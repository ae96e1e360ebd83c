package unnamed;

import java.util.ArrayList;
import java.util.List;

import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.logging.logging;

/**
 * Tells the array's primary that this member has restarted.
 */
public class RestartNotifier
{
	public void send()
	{
		arrayData local = array.getInstance().localGet();
		arrayData primary = array.getInstance().primaryGet();
		if (local == null || primary == null)
		{
			if (logging.getInstance().perrReady())
				logging.getInstance().perr("RestartNotifier", "send", "ERROR: Not a member of an array with a primary (" + array.getInstance() + ")");
			return;
		}
		List<Object> params = new ArrayList<Object>();
		params.add(local.uniqueNameGet());
		NamedCommunication comm = new NamedCommunication(XmlCommandBuilder.buildStaticXmlCommand(
				"wc.utils.array.arrayJettyUtilities", "secondaryRestarted", params), null);
		comm.setDescription("Restarted: " + local.uniqueNameGet());
		comm.expectKey(primary.uniqueNameGet());
		comm.markClosing();
		new CommSender().send(comm);
	}
}

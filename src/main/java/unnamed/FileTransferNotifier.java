package unnamed;

import wc.utils.utilProductPaths;

/**
 * Tells the array's primary that a file (the war archive of an import) is ready on this
 * secondary, so that the primary fetches it (arrayJettyUtilities.transferFile).
 */
public class FileTransferNotifier
{
	public void notifyPrimary(String primaryName, String file)
	{
		ServerCommands commands = new ServerCommands();
		commands.files.add(utilProductPaths.getArrayFileTransferPathRemote(file));
		NamedCommunication comm = new NamedCommunication(commands.buildTransferFile(), null);
		comm.setDescription("Transfer: " + file);
		comm.expectKey(primaryName);
		comm.markClosing();
		new CommSender().send(comm);
	}
}

package unnamed;

import java.io.File;
import java.util.Collection;

import wc.utils.utilProductPaths;

/**
 * Pushes settings just saved on this server to the array's secondaries: the policy store and the
 * custom category lists as file transfers, the configuration as a putConfiguration command.
 */
public class ArrayNotifier
{
	/** The policy store (<db>/policies.xml). */
	public void sendTo(Collection<String> members)
	{
		sendFiles(members, "Policies", utilProductPaths.createDbPath("policies.xml"));
	}

	public void sendBlockCategories(Collection<String> members)
	{
		sendTo(members);
	}

	public void sendSafeSearch(Collection<String> members)
	{
		sendConfiguration(members, "Safe search");
	}

	public void sendBlockingMessage(Collection<String> members)
	{
		sendConfiguration(members, "Blocking message");
	}

	public void sendFilteringOptions(Collection<String> members)
	{
		sendConfiguration(members, "Filtering options");
	}

	public void syncProxySettings(Collection<String> members)
	{
		sendConfiguration(members, "Proxy settings");
	}

	public void syncProxyConfiguration(Collection<String> members)
	{
		sendConfiguration(members, "Proxy configuration");
	}

	/** The category classifications and the custom category files. */
	public void sync(Collection<String> members)
	{
		File[] lists = new File(utilProductPaths.createCustomCategoriesPath("")).listFiles();
		String[] files = new String[(lists == null) ? 1 : lists.length + 1];
		files[0] = utilProductPaths.createDbPath("catClass.cfg");
		for (int i = 1; i < files.length; i++)
			files[i] = lists[i - 1].getPath();
		sendFiles(members, "Categories", files);
	}

	private void sendFiles(Collection<String> members, String description, String... files)
	{
		ServerCommands commands = new ServerCommands();
		for (String file : files)
			commands.files.add(utilProductPaths.getArrayFileTransferPathRemote(file));
		send(members, description, commands.buildTransferFile());
	}

	private void sendConfiguration(Collection<String> members, String description)
	{
		send(members, description, new ServerCommands().buildPutConfiguration(3));
	}

	private void send(Collection<String> members, String description, String command)
	{
		NamedCommunication comm = new NamedCommunication(command, null);
		comm.setDescription(description);
		comm.addExpectedKeys(members);
		comm.markClosing();
		new CommSender().send(comm);
	}
}

package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import wc.utils.utilProductPaths;

/**
 * The exclude-URL list, one URL a line in <db>/excludeurls.txt.
 */
public class ExcludeUrlStore
{
	private static ArrayList<String> urls = new ArrayList<String>();

	/** Reads the list again; no file gives an empty list. */
	public static synchronized void load()
	{
		ArrayList<String> read = new ArrayList<String>();
		try
		{
			if (FileUtil.fileExists(getPath()))
				read.addAll(Files.readAllLines(Paths.get(getPath()), StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			ErrorLog.logError("ExcludeUrlStore", "load", e);
		}
		urls = read;
	}

	public static synchronized ArrayList<String> getAll()
	{
		return urls;
	}

	public static synchronized boolean save(ArrayList<String> list)
	{
		StringBuffer text = new StringBuffer();
		for (String url : list)
			text.append(url).append('\n');
		urls = list;
		return new FileUtil().writeFile(getPath(), text, true);
	}

	private static String getPath()
	{
		return utilProductPaths.createDbPath("excludeurls.txt");
	}
}

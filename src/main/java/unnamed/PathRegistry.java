package unnamed;

import java.util.Set;
import java.util.TreeSet;

/**
 * Records the list and category files the plugins have read.
 */
public class PathRegistry
{
	private static final Set<String> paths = new TreeSet<String>();

	public static synchronized void register(String path)
	{
		paths.add(path);
	}
}

package unnamed;

import java.util.ArrayList;
import java.util.List;

import wc.utils.array.arrayData;

/**
 * Fetches the requests of its RemoteFileWriters from one array member, one after the other.
 */
public class RemoteDataFetcher
{
	private final arrayData peer;

	private final List<RemoteFileWriter> writers = new ArrayList<RemoteFileWriter>();

	private volatile int done = 0;

	public RemoteDataFetcher(arrayData peer)
	{
		this.peer = peer;
	}

	public void addWriter(RemoteFileWriter writer)
	{
		writers.add(writer);
	}

	/** Returns when every request has been answered or has failed. */
	public void run()
	{
		for (RemoteFileWriter writer : writers)
		{
			writer.fetch(peer);
			done++;
		}
	}

	public int getPercent()
	{
		return writers.isEmpty() ? 0 : done * 100 / writers.size();
	}
}

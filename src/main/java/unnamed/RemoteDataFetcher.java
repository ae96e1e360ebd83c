package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wc.utils.array.arrayData;

/**
 * Fetches the requests of its RemoteFileWriters from one array member, one after the other; or
 * sends one request to several members and keeps each answer (its body as content).
 */
public class RemoteDataFetcher
{
	private final arrayData peer;

	private final List<RemoteFileWriter> writers = new ArrayList<RemoteFileWriter>();

	private volatile int done = 0;

	private final Set<OutputStream> failed = new HashSet<OutputStream>();

	private List<arrayData> peers = new ArrayList<arrayData>();

	private HttpHeader request;

	private final Map<arrayData, List<RemoteResponse>> responses = new LinkedHashMap<arrayData, List<RemoteResponse>>();

	public RemoteDataFetcher(arrayData peer)
	{
		this.peer = peer;
	}

	public RemoteDataFetcher(List<arrayData> peers, HttpHeader request)
	{
		this.peer = null;
		this.peers = peers;
		this.request = request;
	}

	/** Clears the answers of an earlier run. */
	public void prepare()
	{
		responses.clear();
	}

	/** The answers of the last run, by member. */
	public Map<arrayData, List<RemoteResponse>> getResponses()
	{
		return responses;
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
			if (writer.fetch(peer).isFailed())
				failed.add(writer.getOutputStream());
			done++;
		}
		for (arrayData member : peers)
		{
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			RemoteResponse answer = RemoteFileWriter.exchange(member, request.getBytes2(), body);
			answer.setContent(body.toByteArray());
			List<RemoteResponse> list = new ArrayList<RemoteResponse>();
			list.add(answer);
			responses.put(member, list);
		}
	}

	/** The writer of this stream got no file in the last run. */
	public boolean hasFailed(OutputStream out)
	{
		return failed.contains(out);
	}

	public int getPercent()
	{
		return writers.isEmpty() ? 0 : done * 100 / writers.size();
	}
}

package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import wc.utils.array.arrayData;

/**
 * One request to an array member whose answer's body goes into a stream (e.g. a file).
 */
public class RemoteFileWriter
{
	private static final int TIMEOUT_MILLIS = 60000;

	private final RemoteResponse request;

	private final OutputStream out;

	public RemoteFileWriter(RemoteResponse request, OutputStream out)
	{
		this.request = request;
		this.out = out;
	}

	/** The answer is failed unless it is a "200" one. */
	public RemoteResponse fetch(arrayData peer)
	{
		RemoteResponse answer = exchange(peer, request.getBytes2(), out);
		if (!"200".equals(answer.getStatusCode()))
			answer.markFailed();
		return answer;
	}

	public OutputStream getOutputStream()
	{
		return out;
	}

	/**
	 * Sends the request text to the member's web port and reads the answer; only the body of a
	 * "200" answer is written to out. The answer is failed when the member could not be reached.
	 */
	public static RemoteResponse exchange(arrayData peer, byte[] request, OutputStream out)
	{
		RemoteResponse answer = new RemoteResponse();
		try (Socket socket = new Socket())
		{
			socket.connect(new InetSocketAddress(peer.serverGet(), peer.portGet()), TIMEOUT_MILLIS);
			socket.setSoTimeout(TIMEOUT_MILLIS);
			socket.getOutputStream().write(request);
			socket.getOutputStream().flush();
			ConnectionReader in = new ConnectionReader(socket.getInputStream());
			answer = HttpMessageReader.readMessage(in, false);
			HttpMessageReader.readBody(in, "200".equals(answer.getStatusCode()) ? out : null, answer);
		}
		catch (IOException e)
		{
			answer.markFailed();
		}
		return answer;
	}
}

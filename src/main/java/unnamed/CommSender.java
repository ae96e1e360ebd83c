package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.logging.logging;

/**
 * Sends a Communication's request to each of its expected keys (array member unique names), each
 * on its own thread, and records the answer or error of each key in it.
 */
public class CommSender
{
	private static final long WAIT_MILLIS = 120000;

	/**
	 * Sends with the sender's stamp as the "Stamp" header and waits until every key is answered
	 * or the wait is over; then the keys still unanswered get the timeout error (comm.expire()).
	 */
	public void send(Communication comm, long stamp)
	{
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		for (Thread sender : send(comm, null, String.valueOf(stamp)))
		{
			try
			{
				sender.join(Math.max(1, end - System.currentTimeMillis()));
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				break;
			}
		}
		comm.expire();
	}

	/** Sends without waiting for the answers. */
	public void send(Communication comm)
	{
		send(comm, null, null);
	}

	/** Sends without waiting; the callback hears of each key when it is answered. */
	public void send(Communication comm, CommCallback callback)
	{
		send(comm, callback, null);
	}

	private List<Thread> send(final Communication comm, final CommCallback callback, String stamp)
	{
		List<Thread> senders = new ArrayList<Thread>();
		final HttpRequest request = comm.resolveTarget();
		if (stamp != null)
			request.setHeader("Stamp", stamp);
		if (comm.hasCredentials())
			request.setHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString(
					(comm.getAuthUser() + ":" + comm.getAuthSecret()).getBytes(StandardCharsets.UTF_8)));
		final byte[] text = request.getBytes2();
		for (final String key : new ArrayList<String>(comm.getExpectedKeys()))
		{
			Thread sender = new Thread("commSender-" + key)
			{
				@Override
				public void run()
				{
					String error = null;
					RemoteResponse answer = null;
					arrayData peer = array.getInstance().arrayDataGet(key);
					if (peer == null)
						error = "ERROR: No array member (" + key + ").";
					else
					{
						try (OutputStream out = comm.createOutputBuffer())
						{
							answer = RemoteFileWriter.exchange(peer, text, out);
							if (answer.isFailed())
								error = "ERROR: No answer from " + peer + ".";
							else if (!"200".equals(answer.getStatusCode()))
								error = "ERROR: " + peer + " answered (" + answer.getStatusLine() + ").";
							else if (out instanceof ByteArrayOutputStream)
								answer.setContent(((ByteArrayOutputStream) out).toByteArray());
						}
						catch (IOException e)
						{
							error = "ERROR: " + e;
						}
					}
					// NamedCommunication keeps its parsed results in a plain map: one key at a time
					synchronized (comm)
					{
						comm.recordResponse(key, error == null ? answer : null, error);
					}
					if (callback != null)
						callback.communicationComplete(key, comm, request, error == null ? answer : null, error);
					else if (error != null && logging.getInstance().perrReady())
						logging.getInstance().perr("CommSender", "send", error + " (" + comm.getDescription() + ")");
				}
			};
			sender.setDaemon(true);
			sender.start();
			senders.add(sender);
		}
		return senders;
	}
}

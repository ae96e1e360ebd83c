package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import wc.proxy.proxyThreads;
import wc.utils.logging.logging;

public abstract class ProxyConnection2 implements ProxyRunnable {

	private static final String logName = "proxyRunnable";

	private static final List<String> headerEnds = new ArrayList<String>();
	static {
		headerEnds.add("\n\n");
		headerEnds.add("\r\r\n\r\r\n");
		headerEnds.add("\r\n\r\n");
	}

	public static int bufferSize = 1024;
	public static int transferBufferSize = 2048;

	public ProxySelector selector;
	public ProxyConnection policy;

	public SocketChannel channel;
	public int ops;
	private int readiness;

	public HttpHeader message;

	public StringBuffer headerBuffer;
	public ByteBuffer readBuffer;
	public ByteBuffer writeBuffer;

	private long id;

	public ProxyConnection2 opposing;
	public BodyTransfer transfer;
	public ProxyData config;

	public String host = "-";

	public int readAttempts = 0;
	public int writeAttempts = 0;

	private long lastActivity;

	public boolean written;
	public boolean closing;
	public boolean reusable;

	public abstract HttpHeader createMessage();

	public abstract void handleNewHeader() throws Exception;

	public abstract void handleConnect() throws Exception;

	public abstract ProxyConnection2 createOpposing();

	public abstract void handleFinish() throws Exception;

	public abstract void finishRequest() throws Exception;

	public abstract void handleFailed() throws Exception;

	public abstract void handleInitiate() throws Exception;

	public abstract boolean hasPendingBody();

	public abstract void queueWrite(ByteBuffer buffer);

	/**
	 * Constructor.
	 * 
	 * Initializes all variables for this connection.
	 * */
	public ProxyConnection2(ProxySelector selector) {
		String methodName = "constructor";

		this.readiness = 0;// no status
		this.ops = 0;// no operations set yet

		this.selector = selector;// assign this connection to the selector

		this.written = false;
		this.closing = false;

		this.opposing = null;
		this.channel = null;
		this.transfer = null;
		this.message = null;

		this.headerBuffer = new StringBuffer();

		this.readBuffer = ByteBuffer.allocate(this.bufferSize);
		this.lastActivity = 0;

		this.reusable = true;// default is always true
	}

	@Override
	public abstract void setActive(boolean activeState);

	/**
	 * This method is executed by each thread when ready to do work.
	 * 
	 * Handles the connect, write or read operation that the selector reported as ready for this connection.
	 * */
	@Override
	public void run() {
		String methodName = "run";

		String connection = (this instanceof ServerConnection) ? "Site" : "Browser";

		touch();
		try
		{

			if (host.equals("-"))
			{
				if (!connection.equals("Site"))
					host = channel.socket().getInetAddress().getHostAddress();
				else
					host = opposing.getHost();
			}

			if (logging.getInstance().pproxyReady())
				logging.getInstance().pproxy(host, logName, methodName, "Starting (" + connection + ")");

			/*
			 * If there is a socket connection to make, lets do it.
			 */
			if ((ops & SelectionKey.OP_CONNECT) == SelectionKey.OP_CONNECT)
			{

				if (logging.getInstance().pproxyReady())
					logging.getInstance().pproxy(host, logName, methodName, "<Connectable>");

				// clear the state
				readiness = 0;

				handleConnect();
			}
			else if ((ops & SelectionKey.OP_WRITE) == SelectionKey.OP_WRITE)
			{

				if (logging.getInstance().pproxyReady())
					logging.getInstance().pproxy(host, logName, methodName, "<Writable>");

				// this side waits to read, so the writable socket is handed to the opposing connection
				if (isReadReady())
				{
					readiness = 0;// clear state
					if (logging.getInstance().pproxyReady())
						logging.getInstance().pproxy(host, logName, methodName,
								"Socket is writeable, but I am interested in reading. Opposing must be waiting for write (" + opposing.isWriteReady() + ")");

					opposing.setPort(SelectionKey.OP_WRITE);
					opposing.handleWrite();

					if ((ops & SelectionKey.OP_READ) == SelectionKey.OP_READ)
					{

						if (logging.getInstance().pproxyReady())
							logging.getInstance().pproxy(host, logName, methodName,
									"*********************** SECURE CONNECTION W/ 2 OPS READY!!!!!!");

						// let me do it myself
						handleRead();
					}
					else
					{
						// re-register this side for reading
						selector.registerChannel(this, channel, SelectionKey.OP_READ);
					}
				}
				else
				{
					// clear state
					readiness = 0;
					opposing.handleWrite();
				}
			}
			else if ((ops & SelectionKey.OP_READ) == SelectionKey.OP_READ)
			{

				if (logging.getInstance().pproxyReady())
					logging.getInstance().pproxy(host, logName, methodName, "<Readable>");

				// clear state
				readiness = 0;

				handleRead();
			}
			else
			{
				logging.getInstance().caterror(
								logName,
								methodName,
								"ERROR: SelectionKey has invalid ready state.(" + ops + "," + readiness + "). R/W/C (" + SelectionKey.OP_READ + "/"
										+ SelectionKey.OP_WRITE + "/" + SelectionKey.OP_CONNECT + ")");

				stop();
			}

		} 
		catch (Throwable w)
		{

			if (logging.getInstance().pproxyReady())
				logging.getInstance().perr(logName, methodName, "FATAL_ERROR: While processing connection type(" + connection + ")." + "(" + w.toString() + ")");

			if (logging.getInstance().pproxyReady())
				logging.getInstance().perrStackTrace(logName, methodName, w);

			stop();
		}

		if (logging.getInstance().pproxyReady())
			logging.getInstance().pproxy(host, logName, methodName, "Stopping (" + connection + ")");
	}

	/**
	 * Read reading from the socket channel, and determine if enough data is ready to have the header extracted. If header is extracted, then move on.
	 * */
	public void handleRead() throws Exception
	{
		String methodName = "handleRead:" + this.id;

		if (message == null) // reading header
		{

			boolean headerExtracted = false;
			int read;
			HttpResponseHeader temp;

			do
			{
				if (readAttempts <= selector.getSelectorCount() )
					read = channel.read(readBuffer);
				else
					read = -2;

				if (read < 0)
				{
					if (logging.getInstance().pproxyReady())
						logging.getInstance().pproxy(host, logName, methodName, "Read (" + read + "), need to close the socket channel.");

					stop();
					break;// exit
				}
				else if (read == 0)
				{
					if (logging.getInstance().pproxyReady())
						logging.getInstance().pproxy(host, logName, methodName, "Read 0, register for OP_READ");

					// go register to be notified again
					selector.registerChannel(this, channel, SelectionKey.OP_READ);
					readAttempts++;

					break;// break out for now
				}

				readAttempts = 0;// reset

				readBuffer.flip();

				headerExtracted = extractHttpHeader();
				
				// a 100 Continue response is dropped and the next header is read
				if ( headerExtracted && message instanceof HttpResponseHeader ) 
				{
					temp = (HttpResponseHeader )message;
					if ( temp.getStatusCode().equals("100") )
					{
						message = null;//reset it
						headerExtracted = false;
					}
				}
				
				
			} while (!headerExtracted);

			if (headerExtracted)
			{
				if (logging.getInstance().pproxyReady())
					logging.getInstance().pproxy(host, logName, methodName, "Enough data to extract header. Handle new header.");

				handleNewHeader();
			}
		}
		else
		{
			handleWrite();
		}
	}

	/**
	 * Go write everything available on the socket connection.
	 **/
	public void handleWrite() throws Exception
	{
		String methodName = "handleWrite:" + this.id;
		boolean bodyTransfered;

		if (transfer != null)
		{

			if ((bodyTransfered = transfer.transferBody()))
			{

				if (message.isFinished())
				{

					boolean secure = (transfer instanceof SecureTransfer);
					boolean client = (this instanceof ClientProxyHandler);

					if (logging.getInstance().pproxyReady())
						logging.getInstance().pproxy("-", logName, methodName, "DONE transferring body. Secure? " + secure + ". Browser?" + client);

					transfer.close();
					transfer = null;

					if (secure && client)
					{
						if (logging.getInstance().pproxyReady())
							logging.getInstance().pproxy("-", logName, methodName, "BROWSER closed secure connection. Finish now!");

						handleFinish();
					}
					else if (hasPendingBody() == false)
						finishRequest();
				}
			}

		}

		// do we now have some body of a requested response waiting for delivery?
		if (transfer == null)
		{

			/*
			 * This happens when the other side put some data in my outBuffer to be written. It could be a 403 response to the browser if a page is
			 * blocked, or it might be a successful response.
			 */
			if (opposing.writeBuffer != null)
			{
				writeBuffer = null;
				// go tell the other side to write it for me
				opposing.handleWrite();
			}
			else if (writeBuffer != null)
			{
				// expect to have a filled out ByteBuffer to write
				if (writeBuffer.position() != 0)
					writeBuffer.flip();

				if (writeToChannel(writeBuffer) > 0)
				{
					writeBuffer = null;
					handleFinish();// all done! Done!
				}
			}
		}
	}

	/**
	 * Extracts the header from the current readBuffer into message. Returns true once a complete header was found.
	 * */
	public boolean extractHttpHeader()
	{
		String methodName = "extractHttpHeader:" + this.id;
		String temp;
		boolean finished = false;

		int x,
		minEndFound,
		endPos = 0,
		start2 = headerBuffer.length();

		// if last readBuffer had leftover data (like start of next message)
		// we don't want to extract the next header. However, we need to
		// keep the last data in the readBuffer for the next extractHTTPHeader.

		if (readBuffer.hasRemaining())
		{

			headerBuffer.append(new String(readBuffer.array(), 0, readBuffer.limit()));

			// --- try ending by the index of the hashmap we create
			HashMap<Integer, String> h = new HashMap<Integer, String>(headerEnds.size() * 2);

			minEndFound = Integer.MAX_VALUE;
			for (String temp2 : headerEnds)
			{

				x = headerBuffer.indexOf(temp2);
				if (x != -1)
				{
					h.put(x, temp2);
					minEndFound = Math.min(minEndFound, x);
				}

			}

			if (minEndFound != Integer.MAX_VALUE)
			{
				endPos = minEndFound + h.get(minEndFound).length();// get the finished position
				finished = true;
			}

			if (finished)
			{

				if (endPos < headerBuffer.length())
				{
					int relPos = endPos - start2;

					headerBuffer.delete(endPos, headerBuffer.length());// get rid of everything at end->last byte of buffer

					readBuffer.position(relPos);// set the readBuffer to the begining of body(after header)
					readBuffer.compact();// compact the readBuffer to beginning of body-> end->buffer capacity
				}
				else
				{
					// if all of the data (even non header data) ends as the exact limit of this readBuffer. Simply clear it for reuse!
					readBuffer.clear();
				}

				message = createMessage();// create a new headerbuffer

				StringTokenizer st = new StringTokenizer(headerBuffer.toString(), "\n");
				while (st.hasMoreElements())
				{
					temp = StringUtil.toHeaderLine(st.nextToken());

					message.addHeaderLine(temp);
				}

				message.resetState();
				// clear output buffer for future use
				headerBuffer = new StringBuffer();
			}

			if (!finished)
				readBuffer.clear();// clear readBuffer for the next attempt at building the header.
		}

		return finished;
	}

	/**
	 * Write the contents of the ByteBuffer to the channel associated with this accepter.(either browser or site)
	 * 
	 * Returns the number of bytes written to the channel.
	 **/
	public int writeToChannel(ByteBuffer data) throws Exception
	{

		String methodName = "writeToChannel";
		int write = -1;
		int totalWrite = -1;
		int dataR = 0;

		totalWrite = 0;

		dataR = data.remaining();

		do
		{
			
			if ( writeAttempts > selector.getSelectorCount() )
			{
				throw new IOException("ERROR: too many sequential registers");
			}
			
			write = channel.write(data);

			if (write > 0)
			{
				this.written = true;// have written to the connection once.
				writeAttempts = 0;// reset attempts counter
				totalWrite += write;

				if (logging.getInstance().pproxyReady())
					logging.getInstance().pproxy(host, logName, methodName,
						"<" + getStartTime() + ": WROTE: (" + write + "/" + totalWrite + "/" + dataR + ")>");
			}
			else if (write == 0 && data.hasRemaining() == true)
			{
				if (logging.getInstance().pproxyReady())
					logging.getInstance().pproxy(host, logName, methodName,
						"<" + getStartTime() + ": WROTE: OP_WRITE (" + write + "/" + totalWrite + "/" + dataR + ")>");

				// go register to be notified again
				selector.registerChannel(this, channel, SelectionKey.OP_WRITE);
				writeAttempts++;

				data.compact();
				return 0;
			}
			else
			{
				if (logging.getInstance().pproxyReady())
					logging.getInstance().perr(logName, methodName, "ERROR:  WROTE (" + write + "/" + totalWrite + "/" + dataR + ") bytes. Should be exception.");

				// clear the buffer, nothing else will be written once write has started to return errors.
				data.clear();
				throw new IOException("ERROR: Wrote (" + write + ") bytes. (" + totalWrite + "/" + dataR + ")");
			}

		} while (data.hasRemaining() == true);

		// clear the buffer for future use.
		data.clear();

		return totalWrite;
	}

	/**
	 * Handles an error state. Does nothing here; subclasses can override it.
	 * */
	public void handleError() throws Exception
	{

	}

	/**
	 * Closes the connection. Does nothing here; subclasses override it.
	 **/
	@Override
	public void stop()
	{
	}

	/**
	 * Resets this connection for processing of the next message.
	 */
	public void reset()
	{
		this.readBuffer.clear();
		this.headerBuffer = new StringBuffer();

		readiness = 0;// no status
		ops = 0;// no operations set yet

		if (transfer != null)
			transfer.close();

		transfer = null;
		message = null;
		written = false;
		closing = false;
		reusable = true;
	}

	/**
	 * This method returns the proper HTTP message body handler depending on whether the message is chunked, multipart or sized by content length.
	 * 
	 */
	public BodyTransfer createBodyTransfer()
	{

		String methodName = "getContentHandler";

		BodyTransfer handler = null;

		if (message.isChunked())
		{ // what about multiple chunked encoding?
			if (logging.getInstance().pproxyReady())
				logging.getInstance().pproxy(host, logName, methodName, "TRANSFERING CHUNKED ENCODING");

			handler = new ChunkedContentHandler(host, transferBufferSize, message);
		}
		else if (message.isMultipart())
		{ // handle a multipart message

			if (logging.getInstance().pproxyReady())
				logging.getInstance().pproxy(host, logName, methodName, "TRANSFERING MULTIPART BODY");

			handler = new ContentLengthTransfer(host, transferBufferSize, message);
		}
		else
		{ // handle the last response body

			if (logging.getInstance().pproxyReady())
				logging.getInstance().pproxy(host, logName, methodName, "TRANSFERING CONTENT_LENGTH");

			handler = new ContentLengthTransfer(host, transferBufferSize, message);
		}

		// data is moved from this connection to the opposing one
		handler.attach(this, opposing, selector);

		return handler;
	}

	public void sendMessage(HttpHeader response) throws Exception
	{
		sendMessage(response, false);
	}

	public void sendMessage(HttpHeader response, boolean setForbidden) throws Exception
	{

		if (message != null)
		{
			// move any remaining header data to the transfer handler for
			// special processing

			if (message.hasBody())
			{
				
				if ( transfer == null )
				{
					transfer = createBodyTransfer();
		
					if (readBuffer.position() != 0)
						transfer.appendData(readBuffer); // we moved from the header to the body, but already have part of body
				}
				
				// make it ready to write out whatever the user gives it!
				transfer.attach(this, null, selector);
			}
			else
			// message has NO BODY
			{
				opposing.writeBuffer = null;

				message.markFinished(); // can reuse.

			}
		}

		if (logging.getInstance().pproxyReady())
			logging.getInstance().pproxy(host, logName, "sendMessage", "<FONT COLOR=\"black\">PROXY TO CLIENT:</FONT> (" + response.toHeaderString() + ")");

		queueWrite(ByteBuffer.wrap(response.getBytes2()));

		if (setForbidden)
			response.setFirstLine("HTTP/1.0 403 Forbidden");

		handleWrite();
	}

	// FINAL UTILITY METHODS IF DON'T NEED TO OVERRIDE IN DESCENDING CLASS

	/**
	 * Sets the state.
	 * */
	@Override
	public final void setState(int state)
	{
		this.readiness = state;
		touch();
	}

	/**
	 * Sets the current site.
	 **/
	public final void setHost(String host)
	{
		this.host = host;
	}

	@Override
	public final void setPort(int ops)
	{
		this.ops = ops;
	}

	@Override
	public final int getPort()
	{
		return ops;
	}

	@Override
	public final void setChannel(SocketChannel channel)
	{
		this.channel = channel;
	}

	public final void setId(long startTime)
	{
		this.id = startTime;
	}

	public final void touch()
	{
		lastActivity = System.currentTimeMillis();
	}

	public final void setOpposing(ProxyConnection2 opposing)
	{
		this.opposing = opposing;
	}

	public final void setConfig(ProxyData config)
	{
		this.config = config;
	}

	@Override
	public final void release()
	{
		written = true;
	}

	public final void markClosing()
	{
		closing = true;
	}

	public final static void setTransferBufferSize(int transferBufferSize1)
	{
		transferBufferSize = transferBufferSize1;
	}

	public final static void setBufferSize(int bufferSize1)
	{
		bufferSize = bufferSize1;
	}

	public final String getHost()
	{
		return host;
	}

	@Override
	public final ProxyData getProxyData()
	{
		return config;
	}

	@Override
	public final SocketChannel getChannel()
	{
		return channel;
	}

	@Override
	public final long getStartTime()
	{
		return id;
	}

	public final boolean isWriteReady()
	{
		return readiness == SelectionKey.OP_WRITE;
	}

	public final boolean isReadReady()
	{
		return readiness == SelectionKey.OP_READ;
	}

	@Override
	public final boolean checkTimeout(long expiration)
	{
		String methodName = "isExpired";
		boolean optional = false;

		if (lastActivity <= 0)
		{
			if (logging.getInstance().pproxyReady())
				logging.getInstance().pproxy("-", logName, methodName, "NOT YET USED:" + id);
		}
		else if (channel == null)
		{
			if (logging.getInstance().pproxyReady())
				logging.getInstance().pproxy("-", logName, methodName,
					"REMOVE:" + id + ":(" + LogDateUtil.formatDuration(lastActivity, System.currentTimeMillis()) + "): SOCKET NULL!");

			optional = true;
		}
		else if ((System.currentTimeMillis() - lastActivity) > expiration)
		{
			if (logging.getInstance().pproxyReady())
				logging.getInstance().pproxy("-", logName, methodName,
					"REMOVE:" + id + ":(" + LogDateUtil.formatDuration(lastActivity, System.currentTimeMillis()) + "): " + channel.toString());

			optional = true;
		}
		else if (logging.getInstance().pproxyReady())
			logging.getInstance().pproxy("-", logName, methodName,
				"KEEP:" + id + ":(" + LogDateUtil.formatDuration(lastActivity, System.currentTimeMillis()) + "): " + channel.toString());

		return optional;
	}

	@Override
	public final int getState()
	{
		return readiness;
	}

}

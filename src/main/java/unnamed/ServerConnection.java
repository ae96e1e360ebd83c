/*
 * Site-side half of a proxied exchange: it finishes the outgoing connect, reads the site's
 * response header through the base class, rewrites it and passes it and the body to the
 * browser-side opposing connection. The header arrives through createMessage during extraction,
 * and handleNewHeader then either builds a body transfer that carries the header text ahead of the
 * body, or queues the header bytes in the opposing write buffer. A blocked content type swaps in a
 * 403 page before anything reaches the browser. Stop, setActive and finishRequest are handed to
 * the opposing connection.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.util.HashSet;
import java.util.Set;

import wc.utils.logging.logging;

public final class ServerConnection extends ProxyConnection2
{
	private static final String logName = "proxyServer";

	/**
	 * Set by createMessage to the same object as message, so handleNewHeader can read the site's
	 * status code, Content-Type and Via from it even after message is replaced by a blocked
	 * response.
	 */
	private HttpResponseHeader response = null;

	/**
	 * Urls whose responses get a fresh 200 OK header instead of the site's header.
	 */
	public static Set<String> noHeaderUrls = new HashSet<String>();
	public static Set<String> specialSites = new HashSet<String>();
	static
	{
		specialSites.add("www.secretary.state.nc.us");
		specialSites.add("www.ncappellatecourts.org");
		specialSites.add("www.appellatecourt.state.nc.us");
		specialSites.add("oami.europa.eu");
	}

		public ServerConnection( ProxySelector selector )
		{
			super(selector);
		}
		
		/**
		 * Returns null and only logs; the browser side owns the pairing.
		 */
		@Override
		public ProxyConnection2 createOpposing()
		{
			if (logging.getInstance().pproxyReady())
				logging.getInstance().perr(logName,"createOpposingData","ERROR: Server should never create opposing!!!!!");
			 return null;	
		}

		@Override
		public void handleInitiate() throws Exception
		{
			if (logging.getInstance().pproxyReady())
				logging.getInstance().perr(logName,"handleInitiateProxy","ERROR: Server should never initiate proxying!!!!!");
		}
		
		/**
		 * When finishConnect is still false the channel is re-registered for OP_CONNECT. Once it
		 * is true, any transfer on the browser side is re-attached with this connection as its
		 * destination. An IOException is passed to the opposing connection's handleError.
		 */
		@Override
		public void handleConnect() throws Exception
		{
			try {
				if ( channel.finishConnect() )
				{
					
					//reinitiate transfers from the opposing transfer handler.
					if ( opposing.transfer != null )
						opposing.transfer.attach(opposing, this, selector);

					if (transfer != null)
					{
						
						if (logging.getInstance().pproxyReady())
							logging.getInstance().pproxy(host,logName,"handleConnect","<"+getStartTime()+": Connected. Handle Secure or FTP.>");
						
						// Reads from this site socket and writes to the browser side.
						transfer.attach(this, opposing, selector);//set destination to the browser side, and myself as a source
						if ( transfer instanceof SecureTransfer )
						{
							// Direct mode waits for the site to speak first; otherwise the browser
							// side is registered for reading.
							if( ProxyData.config.isDirectMode() )
								selector.registerChannel(this, channel, SelectionKey.OP_READ );
							else
								selector.registerChannel(opposing, opposing.channel, SelectionKey.OP_READ );
						}
						
						
						
						if ( ProxyData.config.isDirectMode() == true )
							opposing.handleWrite();
						else
							handleWrite();
					}
					else
					{
						if (logging.getInstance().pproxyReady())
							logging.getInstance().pproxy(host,logName,"handleConnect","<"+getStartTime()+": Connected. Handle Write.>");
						
						// With no transfer of its own, the browser side writes out the queued
						// request.
						opposing.handleWrite();//let the client finish this work up.
					}
				}
				else
				{
					if (logging.getInstance().pproxyReady())
						logging.getInstance().pproxy(host,logName,"handleConnect","<"+getStartTime()+": Still Connecting. Re-register OP_CONNECT>");
					
					
					selector.registerChannel(this, channel, SelectionKey.OP_CONNECT);
				}
			} catch (IOException e) {
				
				if (logging.getInstance().pproxyReady())
					logging.getInstance().perr(logName,"handleConnect","ERROR: Could not connect to site.("+e+")");

				if (logging.getInstance().pproxyReady())
					logging.getInstance().perrStackTrace(logName,"handleConnect",e);

				opposing.handleError();
			}
		}
		
		@Override
		public HttpHeader createMessage()
		{
			// The extraction step in the base class calls this once a full header is found, so
			// config must be set before the first read.
			response = new HttpResponseHeader();
			config.setSessionInfo(response);
			
			return response;
		}
		
		@Override
		public void finishRequest() throws Exception {
			opposing.handleFinish();//let them finish it up.
		}
		

		@Override
		public void handleNewHeader() throws Exception {

			if (logging.getInstance().pproxyReady())
				logging.getInstance().pproxy(host,logName,"handleNewHeader","SITE TO PROXY (" + message.toHeaderString() + ")");

			// --- build the header to be sent back to the client

			// 401 responses ask for session based proxy authentication
			if (response.getStatusCode().equals("401"))
			{
				// Replaces any Connection headers so the browser sees Proxy-Support and Keep-Alive
				// on 401 replies.
				message.removeHeader("Connection"); 
				message.removeHeader("Proxy-Connection");
				
				message.addHeaderAt("Connection","Proxy-Support",true);
				message.addHeaderAt("Proxy-Support", "Session-Based-Authentication",true);			
				message.addHeaderAt("Connection", "Keep-Alive",true);
			}

			String contentType = response.getHeader("Content-Type");
			String via = response.getHeader("Via");
			
			// Keep-alive from the site is passed on as proxy keep-alive; otherwise the browser is
			// told the proxy connection closes.
			if (message.isKeepAlive())
				message.addProxyKeepAlive();
			else
				message.setProxyConnectionClose();

			// Prepends this proxy's entry to any Via the site sent, keeping the site's chain after
			// a comma.
			message.setHeader("Via", (via != null) ? "1.1 NProxy, " + via : "1.1 NProxy");

		
			// The cast assumes the opposing message is an HttpRequest; responses to CONNECT
			// requests never get a body transfer here.
			if (message.hasBody() && !((HttpRequest)((ProxyConnection2)(opposing)).message).isConnectRequest())
			{
				transfer = createBodyTransfer();

				// The header text goes into the transfer first, so it reaches the browser ahead of
				// the body bytes.
				transfer.appendData(message.toHeaderString().getBytes());
				
				if (readBuffer.position() != 0)
					transfer.appendData(readBuffer);// we moved from the header to the body, but already have part of body

			} else {
				// Without a body the header bytes alone are queued for the browser, and the
				// message is marked finished so the connection can be reused.
				message.markFinished();// can reuse.
				opposing.writeBuffer = ByteBuffer.wrap( message.getBytes2() );// basically write the header bytes back to client.
				message.setHeader("Content-Length","0");//prep for block message
		    }

			// a blocked content type sends a 403 page to the browser instead
			if (selector.isUseMultipleSelectors() && config.isContentTypeBlocked(contentType,via) )
			{
				
				if (logging.getInstance().pproxyReady())
					logging.getInstance().pproxy(host,logName,"handleNewHeader","USER ("+config.getUserAddress()+") BLOCKED from going to ("+config.getDestinationHostname()+") by CONTENT-TYPE ("+contentType+") or via ("+via+").");
				
				// The blocked response reverses the count that the else branch would have added.
				ConnectionCounter.getInstance().decrement();
				
				//Create a blocked response!
				message = BlockChecker.createBlockedResponse(host, false, contentType,-2,null,null);
				
				// Attached with no destination, so the site body is read but not forwarded behind
				// the 403 page.
				if (transfer != null )
					transfer.attach(this, null, selector );
				
				//Write the message back to the client, body next in queue of course
				if (logging.getInstance().pproxyReady())
					logging.getInstance().pproxy(host,logName,"handleNewHeader","<FONT COLOR=\"black\">PROXY TO BROWSER:</FONT> ("+message.toHeaderString()+")");
				
				// Replaces whatever header was queued above, so the browser gets only the blocked
				// page.
				opposing.writeBuffer = ByteBuffer.wrap( message.getBytes2() );
				message.setFirstLine("HTTP/1.0 403 Forbidden");
			}
			else
			{
				ConnectionCounter.getInstance().increment();//allow this response to increment the counts
				message.setSequence(""+config.getBlockStatus());
				if (logging.getInstance().pproxyReady())
					logging.getInstance().pproxy(host,logName,"handleNewHeader","PROXY TO BROWSER ("+message.toHeaderString()+")");
			}
			
			if (logging.getInstance().pproxyReady())
				logging.getInstance().pproxy(host,logName,"handleNewHeader","Already connected. Go handle writing to the browser.");

			// With a transfer this moves the body; without one, a non-null opposing write buffer
			// makes the browser side write the queued bytes.
			handleWrite();
		}

		@Override
		public boolean hasPendingBody()
		{
			// The base handleWrite calls finishRequest only when this returns false, that is, when
			// no bytes are still queued for the browser.
			return opposing.writeBuffer != null;
		}
		
		@Override
		public void queueWrite(ByteBuffer buffer)
		{
			// Data for the browser is stored in the opposing buffer, because the browser side does
			// the writing.
			opposing.writeBuffer = buffer;
		}
		
		@Override
		public void handleFinish() throws Exception
		{
			
			if (logging.getInstance().pproxyReady())
				logging.getInstance().pproxy(host,logName,"handleFinish","Finished writing last piece of information. Go read response.");

			if ( message != null )
			{
			// A fresh transfer for the current message keeps reading from the site into the
			// browser side.
			transfer = new ContentLengthTransfer(host, transferBufferSize, message);
			transfer.attach(this, opposing, selector);//make serverconnection read in data to write to browserconnection
			}
			
			String url;
			if ( ((ProxyConnection2)opposing).message != null )
				url = ((HttpRequest)((ProxyConnection2)(opposing)).message).getUrl();
			else
				url = null;
			
			if ( logging.getInstance().pmedReady() )
				logging.getInstance().pmed(logName,"handleFinish","URL being responded to is ("+ ((url != null ) ? url : "NULL") + ")");

			if ( logging.getInstance().pmedReady() )
				logging.getInstance().pmed(logName,"handleFinish","Checking against ("+noHeaderUrls.toString()+")");
			
			// For listed URLs the site's header is dropped and a plain 200 OK with Connection
			// close goes in its place, with a new transfer built around it.
			if ( url != null && noHeaderUrls.contains(url) )
			{
				
				if ( logging.getInstance().pmedReady() )
					logging.getInstance().pmed(logName,"handleFinish", "JP Modification, no header on response.");
				
				message = new HttpResponseHeader();
				message.setFirstLine("HTTP/1.1 200 OK");
				message.setConnectionClose();
				
				transfer = new ContentLengthTransfer(host, transferBufferSize, message);
				transfer.attach(this, opposing, selector);
			}
			
			// A non-null message makes handleRead skip header parsing and go straight to
			// handleWrite; a null message starts reading a new header.
			handleRead();// keep reading from the site to get all the data for the browser.
		}

		@Override
		public void setActive(boolean activeState)
		{
			String methodName="handleClose";
			opposing.setActive(activeState);
		}
		
		@Override
		public void handleFailed() throws Exception
		{
			if (logging.getInstance().pproxyReady())
				logging.getInstance().pproxy(host,logName,"handleFailed","ERROR: Proxying request");

			// If the browser has already received bytes, the pair is stopped. A second failure
			// after a retry goes to handleError. Otherwise the first failure marks closing, resets
			// this side and asks the browser side to start proxying again.
			if ( opposing.written )
			{
				opposing.stop();
			}
			else if ( opposing.closing )
			{
				opposing.handleError();
			}
			else
			{ 
				opposing.closing = true;
				
				// reset this side and let the opposing connection initiate proxying again
				reset();
				opposing.handleInitiate();
			}
		}

		@Override
		public void stop()
		{
			String methodName="handleClose";
			// Closing is delegated, so stopping either side stops the pair through the browser
			// connection.
			opposing.stop();
		}


}

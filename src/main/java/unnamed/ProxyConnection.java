package unnamed;

import java.nio.channels.SocketChannel;

import wc.utils.logging.logging;

/**
 * This class is used to track proxy connections
 */
public class ProxyConnection {
    /**
     * Pairs a channel with the host and port it was opened for, so callers can select one by
     * destination with matches.
     */
    private static final String logSource = "proxySocketChannel";
    private SocketChannel channel;
    private String host;
    private int port;

    /**
     * Constructor
     */
    public ProxyConnection(SocketChannel channel, String host, int port) {
        this.channel = channel;
        this.host = host;
        this.port = port;
    }

    /**
     * Check if this proxy connection is to the given host and port
     *
     * @param newHost     New host to check
     * @param newPort     New port to check
     * @return Return true if the given host and port match this proxy
     */
    public boolean matches(String newHost, int newPort) {
        // This is an exact, case-sensitive string match, so a host name and its IP address, or
        // names differing only in case, do not match.
        boolean match = (host.equals(newHost) && (port == newPort));

        if (logging.getInstance().pproxyReady())
            logging.getInstance().pproxy("-", logSource, "equals",
                    "Need connection to (" + newHost + ":" + newPort + "), have connection (" + host + ":" + port + "). Match?" + match);

        return match;
    }

    /**
     * Get a human readable form of this proxy connection
     *
     * @return This proxy connection in a String form
     */
    @Override
    public final String toString() {
        StringBuffer buf = new StringBuffer();
        // No separator is placed between the port and the channel text.
        buf.append(host).append(":").append(port).append((channel != null ? channel.toString() : "null"));
        return buf.toString();
    }

    /**
     * Return the channel
     *
     * @return channel
     */
    public final SocketChannel getChannel() {
        return channel;
    }

    /**
     * Return the host
     *
     * @return host
     */
    public final String getHost() {
        return host;
    }

    /**
     * Return the port
     *
     * @return port
     */
    public final int getPort() {
        return port;
    }
}

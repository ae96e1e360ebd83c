package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;

import wc.utils.logging.logging;

/**
 * This class stores packet entries keyed by ip/port.
 */
public final class PacketMap {
    /**
     * The single instance is created on the first call to getInstance.
     */
    private static PacketMap instance = null;
    private final HashMap entries = new HashMap();
    private static final String mapName = "packetMap";

    public static PacketMap getInstance() {
        if (instance == null)
            instance = new PacketMap();

        return instance;
    }

    /**
     * Add a packet entry for the given client ip/port.
     *
     * @param clientAddress                      Address through which the client connected
     * @param clientPort               Port through which the client connected
     * @param responseData               Data to be transmitted to the client
     */
    public void addEntry(String clientAddress, int clientPort, String responseData) {
        entries.put(clientAddress + ":" + clientPort,
                new PacketEntry(responseData, System.currentTimeMillis()));
    }

    /**
     * Return all remaining data in the packet entry.
     *
     * @param dstAddress Destination address to get data for.
     * @param dstPort                 Destination port to get data for.
     * @return Return the remaining data for the destination
     */
    public String getEntryData(String dstAddress, int dstPort) {
        // An entry for this address and port must exist, because the result is used without a null
        // check.
        PacketEntry entry = (PacketEntry) entries.get(dstAddress + ":" + dstPort);
        return entry.getData();
    }

    /**
     * Return a host name reflecting the supplied destination.
     * @param dstAddress The domain name or IP to return a resolved host for
     * @param dstPort Which port was connected to.
     * @return The host name for the supplied IP/Name
     */
    public String getDestinationHost(String dstAddress, int dstPort) {
        String dstHost;
        PacketEntry entry = (PacketEntry) entries.get(dstAddress + ":" + dstPort);
        if( entry != null )
            try {
                // This resolves the address stored in the entry, not dstAddress. It returns null
                // when there is no entry or the lookup fails.
                dstHost = InetAddress.getByAddress( entry.getAddress()).getHostName();
            } catch( UnknownHostException uhe ) {
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(mapName, "getDestinationHost",
                            "Unable to Lookup Host");
                dstHost = null;
            }
        else
            dstHost = null;
        return dstHost;
    }

    /**
     * Return an iterator for the entries in this map
     *
     * @return An iterator for the entries in this map
     */
    public Iterator entryIterator() {
        // Keys are "address:port" strings and values are PacketEntry objects. The iterator runs
        // over the live map, so adding entries during iteration throws
        // ConcurrentModificationException.
        return entries.entrySet().iterator();
    }

    /**
     * Return the number of entries in this map
     *
     * @return The number of entries in the map
     */
    public int size() {
        return entries.size();
    }
}

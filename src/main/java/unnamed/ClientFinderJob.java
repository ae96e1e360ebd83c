/*
 * Probes each nearby address, as listed by the network manager, for a listening client on TCP port
 * 7996 and collects the ones whose reply contains one of three marker strings. performJob walks
 * the addresses in turn: it opens a short-lived socket, sends a fixed probe, reads one reply and
 * records matches in foundHosts keyed by address. currentHost, scanCount and finished are updated
 * while the scan runs, so a caller polling the getters can follow its progress.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import wc.utils.logging.logging;

public class ClientFinderJob extends JobRunData {

    /**
     * Maps address text to its resolved host name. The TreeMap keeps entries sorted by the address
     * string, a repeated address overwrites its earlier entry, and nothing clears the map between
     * runs.
     */
    private Map<String, String> foundHosts;
    private String currentHost = "";
    private boolean finished = false;
    private int ttl = 0;
    /**
     * Counts every address attempted, unreachable ones included. It is never reset, so it keeps
     * growing across runs.
     */
    private int scanCount = 0;

    public final String jobName = "jobQueueDataApClientFinder";

    /**
     * Construction
     */
    public ClientFinderJob() {
        super(JobNames.clientFinder(), 1);
        foundHosts = new TreeMap<String, String>();
        setDescription(JobNames.clientFinderDescription());
    }

    /**
     * Do the job of getting the data
     *
     * @return Return true if the operation was successful
     */
    @Override
    public boolean performJob() {
        byte[] write_buffer = "7996".getBytes();
        int bufferLen = 4096;
        byte[] read_buffer = new byte[bufferLen];
        ttl = 255;
        finished = false;

        Iterator ips = NetworkManager.getInstance().getAllIpsNear().iterator();
        String ip;
        while (ips.hasNext()) {
            ip = (String) ips.next();
            currentHost = ip;

            Socket channel = null;
            try {
                // Server connection
                InetSocketAddress proxySocketAddress = new InetSocketAddress(currentHost, 7996);
                channel = new Socket();
                channel.setTcpNoDelay(false);
                // The 200 ms connect timeout and this 200 ms read timeout limit how long one
                // silent host can hold up the scan. A timeout throws and lands in the catch below,
                // which skips that host.
                channel.setSoTimeout(200);
                channel.connect(proxySocketAddress, 200);
                OutputStream out = channel.getOutputStream();
                InputStream in = channel.getInputStream();

                out.write(write_buffer);
                out.flush();

                int read_count = 0;
                // Only one read is made, so if the reply arrives in several segments just the
                // first is checked. A return of -1 at end of stream fails the test below.
                read_count = in.read(read_buffer, 0, bufferLen);

                if (read_count > 0) {
                    String serverResponse = new String(read_buffer, 0, read_count);
                    if ((serverResponse.indexOf("netstatp") >= 0) || (serverResponse.indexOf("CYBLOC") >= 0) || (serverResponse.indexOf("cyblockclient") >= 0)) {
                        if (logging.getInstance().pdebugReady()) {
                            logging.getInstance().pdebug(jobName, "performJob", "received (" + serverResponse + ") from (" + currentHost + ")");
                        }
                        // Does a reverse lookup of the address. If it cannot be resolved,
                        // getHostName returns the address text itself.
                        foundHosts.put(currentHost, InetAddress.getByName(currentHost).getHostName());
                    } else {
                        if (logging.getInstance().perrReady()) {
                            logging.getInstance().perr(jobName, "performJob", "ERROR:received (" + serverResponse + ") from (" + currentHost + ")");
                        }
                    }
                }
                channel.close();
            } catch (Exception e) {
                // Unreachable or silent hosts are skipped
            } finally {
                if (channel != null) {
                    try {
                        channel.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            // Counted whether the probe matched, answered with something else or failed.
            scanCount++;
        }
        finished = true;
        // The job reports success however many hosts answered or failed.
        setSuccessful(true);
        setStatusMessage("Successfully completed search for CyBlock Client applications");
        return true;
    }

    public final String getCurrentHost() {
        return currentHost;
    }

    public final Map<String, String> getFoundHosts() {
        return foundHosts;
    }

    @Override
    public final boolean isFinished() {
        return finished;
    }

    public final int getTtl() {
        return ttl;
    }

    public final int getScanCount() {
        return scanCount;
    }
}

package wc.utils.network;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;

import unnamed.ConfigException;
import unnamed.JsonEscaper;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
 * This is a wrapper class for sniffer configuration file. This object sould be
 * populated from wolverineConfiguration object at runtime and it should also
 * has capability to populate itself from file.
 */
public final class snifferConfiguration {
    /*
     * ////////////////////////////////////////////////////////////////////////
     * static fields
     * ////////////////////////////////////////////////////////////////////////
     */

    private static final String CURRENT_CLASS_NAME = "snifferConfiguration";

    /**
     * Default protocol file name, turned into a full path under the product database directory by
     * utilProductPaths.createDbPath.
     */
    private static final String PROTOCOL_DEFAULT = "protocols.data";

    private static final String PCAP_FILTER_DEFAULT = "(tcp or udp) and ( (ip[2:2] - ((ip[0]&amp;0x0f)&lt;&lt;2) - (tcp[12]&gt;&gt;2)) &gt;= 1 ) "
        + "and not ( host 127.0.0.1 or host %s ) and not ( dst net %s mask 255.255.255.0 ) "
        + "and not ( udp port 53 or tcp port 80 or udp port 123 or udp port 137 or udp port 138 or "
        + "udp port 139 or udp port 1900 or tcp port 7980 or tcp port 7996 or tcp port 8080 )";

    /*
     * ////////////////////////////////////////////////////////////////////////
     * instance fields
     * ////////////////////////////////////////////////////////////////////////
     */

    private String protocol = utilProductPaths.createDbPath(PROTOCOL_DEFAULT);
    /**
     * FILTER_DEFAULT is a static constant, so it is already set when this instance initializer
     * runs, even though it is declared further down.
     */
    private String filter = FILTER_DEFAULT;
    /**
     * The pcap filter is held in decoded form, and toXml re-escapes it on output.
     */
    private String pcapFilter = JsonEscaper.decode(PCAP_FILTER_DEFAULT);

    private static final String PROTOCOL_KEY = "PROTOCOL";
    private static final String NETWORK_KEY = "NETWORK";
    private static final String ADDR_KEY = "ADDR";
    private static final String LOGGERDIR_KEY = "LOGGERDIR";
    private static final String FILTER_KEY = "FILTER";
    private static final String RTMON_KEY = "RTMON";
    private static final String PCAP_FILTER_KEY = "PCAP_FILTER";

    private static final String FILTER_DEFAULT = "1";

    /*
     * ////////////////////////////////////////////////////////////////////////
     * public methods
     * ////////////////////////////////////////////////////////////////////////
     */

    /**
     * Use this method to parse an existing snifferConfiguration file
     * @param filename String
     * @return the parsed configuration, or null if the file does not exist
     * @throws ConfigException
     */
    public static snifferConfiguration parseFile(String filename) throws ConfigException {
        // Every key missing from the file keeps the default set by the field initializers.
        snifferConfiguration mine = new snifferConfiguration();
        try {
            File f = new File(filename);
            if (f.exists()) {
                FileInputStream fis = new FileInputStream(f);
                try {
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader br = new BufferedReader(isr);
                String str = null;
                while ((str = br.readLine()) != null) {
                    // Only lines whose first character is '#' count as comments. Leading blanks
                    // and trailing '#' text are not stripped.
                    if (str.startsWith("#")) {
                        // skip comments
                    } else {
                        // The line is split at the first '=' only, so a value may itself contain
                        // '='. Lines without '=' are ignored.
                        int eqPos = str.indexOf("=");
                        if (eqPos > -1) {
                            String token = str.substring(0, eqPos);
                            String value = str.substring(eqPos + 1);
                            // Keys are matched exactly, including case and spacing. NETWORK, ADDR,
                            // LOGGERDIR and RTMON, which writeFile emits, are not read back.
                            if (token.equals(PROTOCOL_KEY)) {
                                mine.protocol = value;
                            } else if (token.equals(FILTER_KEY)) {
                                mine.filter = value;
                                if (mine.filter == null) {
                                    mine.filter = FILTER_DEFAULT;
                                }
                            } else if (token.equals(PCAP_FILTER_KEY)) {
                                mine.pcapFilter = value;
                            }
                        }
                    }
                }
                br.close();
                } finally {
                    fis.close();
                }
            } else {
                // A missing file yields null rather than a default configuration, so callers must
                // check for it.
                mine = null;
            }
        } catch (IOException x1) {
            // Only the message of the I/O failure is carried into the ConfigException.
            throw new ConfigException(x1.getMessage());
        }
        return (mine);
    }

    /**
     * Use this method to re-create sniffer configuration file only used during
     * runtime enviroment.
     * @param filename String The location to write the configuration file
     * @throws ConfigException
     */
    public void writeFile(String filename, ethernetDeviceConfiguration des,
                          String loggerDirectory)
        throws ConfigException {
        // The readiness check avoids building the log message when this level is off.
        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(CURRENT_CLASS_NAME, "writeFile",
                                       "Setting loggerLocation (" +
                                       loggerDirectory + ")");
        }
        try {
            // Resolve the logger location to an ip address
            String server = "NOT_SET";
            if (loggerDirectory != null && !loggerDirectory.equals("") &&
                !loggerDirectory.equals("NOT_SET")) {
                try {
                    // Accepts a host name or a literal address and writes the numeric form, so the
                    // sniffer does not have to resolve names itself.
                    server = InetAddress.getByName(loggerDirectory).
                        getHostAddress();
                }
                catch (Exception x1) {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(CURRENT_CLASS_NAME, "writeFile",
                                                   "ERROR:" + x1.toString());
                    }
                }
            }
            if (server != null && !server.equals("")) {
                File f = new File(filename);
                // Any existing file at this path is overwritten.
                FileOutputStream fos = new FileOutputStream(f);
                // With autoflush on, each println is flushed as it is written.
                PrintWriter pw = new PrintWriter(fos, true);
                try {
                // The pcap filter is never written to this file. Only the keys below are.
                if (protocol != null) {
                    pw.println(PROTOCOL_KEY + "=" + protocol);
                }
                pw.println(NETWORK_KEY + "=" +
                           des.networkGet().replaceFirst("(\\.0)+$", "") + ".");
                pw.println(ADDR_KEY + "=" + des.ipaddrGet());
                pw.println(LOGGERDIR_KEY + "=" + server);
                pw.println(FILTER_KEY + "=" + filter);
                // RTMON mirrors whether the logging RTM protocol is active when the file is
                // written.
                if (logging.getInstance().hasRtmProtocolActive()) {
                    pw.println(RTMON_KEY + "=1");
                }
                else {
                    pw.println(RTMON_KEY + "=0");
                }
                } finally {
                    pw.close();
                }
                if (pw.checkError()) {
                    throw new ConfigException("Error writing " + filename);
                }
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(CURRENT_CLASS_NAME, "writeFile",
                                               "sniffer configuration re-created");
                }
            }
            else {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(CURRENT_CLASS_NAME, "writeFile",
                                               "ERROR: unable to get the ip address for loggerLocation(" +
                                               loggerDirectory + ")");
                }
            }
        }
        catch (IOException x) {
            throw new ConfigException(x.getMessage());
        }
    }

    /**
     * Use this method to return xml representation of this object
     * @return String
     */
    public String toXml() {
        StringBuffer buffer = new StringBuffer();
        // With a null protocol, nothing at all is emitted, filter and pcapFilter included.
        if (protocol != null) {
            buffer.append("\t\t\t<set protocol=\"").append(protocol).append(
                "\"/>\n");
            buffer.append("\t\t\t<set filter=\"").append(filter).append("\"/>\n");
            // Only pcapFilter is escaped. Protocol and filter are inserted as they are.
            buffer.append("\t\t\t<set pcapFilter=\"").append(JsonEscaper.escape(
                    pcapFilter)).
                append("\"/>\n");
        }
        return (buffer.toString());
    }

    /**
     * Use this method to get the protocol field
     * @return String
     */
    public String protocolGet() {
        return (protocol);
    }

    /**
     * Use this method to get the filter field
     * @return String
     */
    public String filterGet() {
        return (filter);
    }

    /**
     * Use this method to get the pcap filter field
     * @return String
     */
    public String pcapFilterGet() {
        return (pcapFilter);
    }

    public String filterDefaultGet() {
        return (FILTER_DEFAULT);
    }

    /**
     * Use this method to set the protocol field
     * @param protocol String
     */
    public void protocolSet(String protocol) {
        this.protocol = protocol;
    }

    /**
     * Use this method to set the filter field.
     * @param filter String
     */
    public void filterSet(String filter) {
        // "100" is mapped to the default "1". A null filter throws here.
        this.filter = (filter.equals("100")) ? FILTER_DEFAULT : filter;
    }

    /**
     * Use this method to set the pcap filter field
     * @param pcapFilter String
     */
    public void pcapFilterSet(String pcapFilter) {
        // Stored decoded, like the default, so toXml can escape it on output.
        this.pcapFilter = JsonEscaper.decode(pcapFilter);
    }

} /* End of snifferConfiguration class */

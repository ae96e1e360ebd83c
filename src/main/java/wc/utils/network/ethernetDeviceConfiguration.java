/*
 * Reads, writes and renders as XML a KEY=value network device file, and derives the network
 * address from the IP address and netmask. parseFile fills the fields directly from the file,
 * writeFile writes back the fields that are set, and toXml reports the same fields as set
 * elements. Fields start with defaults, so keys missing from a parsed file still appear when it is
 * written out. ipaddrSet and subnetSet recompute network every time, so a value given to
 * networkSet survives only if it is set after both of them.
 */
package wc.utils.network;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import unnamed.ConfigException;
import unnamed.JsonEscaper;
import unnamed.NumberUtil;

import wc.utils.logging.logging;

/**
 * This is a class that represents the data stored
 * in the ifcfg-eth* config files
 */
public final class ethernetDeviceConfiguration {
    /**
     * Passed as the class label to the debug logger in gatewaySet.
     */
    private final static String CURRENT_CLASS_NAME = "ethernetDeviceConfiguration";
    //Standard setting values
    public final static String STATIC_BOOTPROTO = "static";
    public final static String ETHERNET_TYPE = "Ethernet";
    public final static String BRIDGE_TYPE = "Bridge";
    /**
     * A null value means DYNAMIC is left out of both writeFile and toXml until a value is set.
     */
    public final static String NULL_DYNAMIC = null;
    public final static String DHCP_DYNAMIC = "dhcp";
    private final static String DEVICE_KEY = "DEVICE";
    private final static String BOOTPROTO_KEY = "BOOTPROTO";
    private final static String BROADCAST_KEY = "BROADCAST";
    private final static String IPADDR_KEY = "IPADDR";
    private final static String NETMASK_KEY = "NETMASK";
    private final static String NETWORK_KEY = "NETWORK";
    private final static String ONBOOT_KEY = "ONBOOT";
    private final static String TYPE_KEY = "TYPE";
    private final static String DYNAMIC_KEY = "DYNAMIC";
    private final static String HWADDR_KEY = "HWADDR";
    private final static String GATEWAY_KEY = "GATEWAY";
    private final static String BRIDGE_KEY = "BRIDGE";
    private final static String IPV6INIT_KEY = "IPV6INIT";
    //"String" types are used to better support undefined values
    private String device = "";
    private String bootproto = null;
    private String broadcast = null;
    private String ipaddr = null;
    private String subnet = null;
    private String network = null;
    /**
     * Default used when the parsed file has no ONBOOT key; writeFile then still writes ONBOOT=yes.
     */
    private String onboot = "yes";
    private String type = ETHERNET_TYPE;
    private String dynamic = NULL_DYNAMIC;
    private String hwaddr = null;
    private String gateway = null;
    private String bridge = null;
    /**
     * Although this defaults to "no", writeFile writes IPV6INIT only when bridge is set, while
     * toXml always includes it.
     */
    private String ipv6init = "no";

    /**
     * This function parses config files that look like the following
     * <pre>
     * DEVICE=Private
     * BOOTPROTO=static
     * NETMASK=255.255.255.0
     * ONBOOT=yes
     * TYPE=Ethernet
     * GATEWAY=10.10.0.1
     *
     * or
     *
     * DEVICE=eth0
     * BOOTPROTO=dhcp
     * ONBOOT=yes
     * TYPE=Ethernet
     *
     * or
     *
     *DEVICE=br0
     *TYPE=Bridge
     *IPV6INIT=no
     * </pre>
     *
     * @param filename The file to parse
     * @return A <code>ethernetDeviceConfiguration</code> object based on the contents of the @param filename, or null if the file does not exist
     * @throws ConfigException Raised if any errors occure while parsing the file
     */
    public static ethernetDeviceConfiguration parseFile(String filename) throws ConfigException {
        // Starting from a default instance keeps the field defaults for every key the file does
        // not mention.
        ethernetDeviceConfiguration returnValue = new ethernetDeviceConfiguration();
        try {
            File ethernetDeviceFile = new File(filename);
            //Make sure this file exists
            if (ethernetDeviceFile.exists()) {
                FileInputStream fis = new FileInputStream(ethernetDeviceFile);
                try {
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader br = new BufferedReader(isr);
                String temp = "";
                while ((temp = br.readLine()) != null) {
                    //Ignore comment line
                    if (!temp.startsWith("#")) {
                        // The line is split at the first '=', so a value may itself contain '='.
                        // Lines with no '=' are skipped. Keys and values are not trimmed or
                        // unquoted, so " DEVICE=eth0" is ignored and DEVICE="eth0" keeps its
                        // quotes. When a key repeats, the last value wins.
                        int indexOfEquals = temp.indexOf("=");
                        if (indexOfEquals > -1) {
                            String key = temp.substring(0, indexOfEquals);
                            String value = temp.substring((indexOfEquals + 1));
                            //Look for DEVICE
                            if (key.equals(DEVICE_KEY)) {
                                // Fields are assigned directly rather than through the setters, so
                                // generateNetwork is not run and network comes only from a NETWORK
                                // line.
                                returnValue.device = value;
                            }
                            //Look for BOOTPROTO
                            else if (key.equals(BOOTPROTO_KEY)) {
                                returnValue.bootproto = value;
                            }
                            //Look for BROADCAST
                            else if (key.equals(BROADCAST_KEY)) {
                                returnValue.broadcast = value;
                            }
                            //Look for IPADDR
                            else if (key.equals(IPADDR_KEY)) {
                                returnValue.ipaddr = value;
                            }
                            //Look for NETMASK
                            else if (key.equals(NETMASK_KEY)) {
                                returnValue.subnet = value;
                            }
                            //Look for NETWORK
                            else if (key.equals(NETWORK_KEY)) {
                                returnValue.network = value;
                            }
                            //Look for ONBOOT
                            else if (key.equals(ONBOOT_KEY)) {
                                returnValue.onboot = value;
                            }
                            //Look for TYPE
                            else if (key.equals(TYPE_KEY)) {
                                returnValue.type = value;
                            }
                            //Look for DYNAMIC
                            else if (key.equals(DYNAMIC_KEY)) {
                                returnValue.dynamic = value;
                            }
                            //Look for HWADDR
                            else if (key.equals(HWADDR_KEY)) {
                                returnValue.hwaddr = value;
                            }
                            //Look for GATEWAY
                            else if (key.equals(GATEWAY_KEY)) {
                                returnValue.gateway = value;
                            }
                            //Look for BRIDGE
                            else if (key.equals(BRIDGE_KEY)) {
                                returnValue.bridge = value;
                            }
                            //Look for IPV6INIT
                            else if (key.equals(IPV6INIT_KEY)) {
                                returnValue.ipv6init = value;
                            }
                        }
                    }
                }
                br.close();
                } finally {
                    fis.close();
                }
            } else {
                returnValue = null;
            }
        } catch (IOException e) {
            // Only the IOException message is kept in the ConfigException.
            throw new ConfigException(e.getMessage());
        }
        return (returnValue);
    }

    /**
     * This function writes the data contained inside of this object back to the
     * filesystem so that it can be loaded by the network init scripts.
     *
     * @param filename The file that will recieve the output from the device configuration data inside of this object
     * @throws ConfigException Encapsulates the IOException that could be thrown by this method
     */
    public void writeFile(String filename) throws ConfigException {
        try {
            File outputFile = new File(filename);
            // Opening the stream creates the file, or empties it if it already exists, before
            // anything is written.
            FileOutputStream fos = new FileOutputStream(outputFile);
            // Autoflush flushes the stream after each println call.
            PrintWriter fout = new PrintWriter(fos, true);
            if (device != null) {
                fout.println(DEVICE_KEY + "=" + device);
            }
            if (bootproto != null) {
                fout.println(BOOTPROTO_KEY + "=" + bootproto);
            }
            if (broadcast != null) {
                fout.println(BROADCAST_KEY + "=" + broadcast);
            }
            if (ipaddr != null) {
                fout.println(IPADDR_KEY + "=" + ipaddr);
            }
            if (subnet != null) {
                fout.println(NETMASK_KEY + "=" + subnet);
            }
            if (network != null) {
                fout.println(NETWORK_KEY + "=" + network);
            }
            if (onboot != null) {
                fout.println(ONBOOT_KEY + "=" + onboot);
            }
            if (type != null) {
                fout.println(TYPE_KEY + "=" + type);
            }
            if (dynamic != null) {
                fout.println(DYNAMIC_KEY + "=" + dynamic);
            }
            if (hwaddr != null) {
                fout.println(HWADDR_KEY + "=" + hwaddr);
            }
            if ((gateway != null) && STATIC_BOOTPROTO.equals(bootproto)) {
                fout.println(GATEWAY_KEY + "=" + gateway);
            }
            if (bridge != null) {
                fout.println(BRIDGE_KEY + "=" + bridge);
            }
            // IPV6INIT is written only for devices with a BRIDGE value.
            if ((bridge != null) && (ipv6init != null)) {
                fout.println(IPV6INIT_KEY + "=" + ipv6init);
            }
            // PrintWriter does not throw IOException on writes; checkError flushes the stream and
            // reports whether any earlier write failed. The result is read before close.
            boolean writeFailed = fout.checkError();
            fout.close();
            if (writeFailed) {
                throw new ConfigException("Error writing " + filename);
            }
        } catch (IOException io) {
            throw new ConfigException(io.getMessage());
        }
    }

    /**
     * Writes one tab-indented set element for each non-null field, with the value passed through
     * JsonEscaper. Unlike writeFile, gateway and ipv6init are included whatever bootproto and
     * bridge hold. A fresh instance therefore yields device, onboot, type and ipv6init elements.
     */
    public String toXml() {
        StringBuffer returnData = new StringBuffer();
        if (device != null) {
            returnData.append("\t\t\t<set device=\"").append(JsonEscaper.escape(device)).append("\"/>\n");
        }
        if (bootproto != null) {
            returnData.append("\t\t\t<set bootproto=\"").append(JsonEscaper.escape(bootproto)).append("\"/>\n");
        }
        if (broadcast != null) {
            returnData.append("\t\t\t<set broadcast=\"").append(JsonEscaper.escape(broadcast)).append("\"/>\n");
        }
        if (ipaddr != null) {
            returnData.append("\t\t\t<set ipaddr=\"").append(JsonEscaper.escape(ipaddr)).append("\"/>\n");
        }
        if (subnet != null) {
            returnData.append("\t\t\t<set subnet=\"").append(JsonEscaper.escape(subnet)).append("\"/>\n");
        }
        if (network != null) {
            returnData.append("\t\t\t<set network=\"").append(JsonEscaper.escape(network)).append("\"/>\n");
        }
        if (onboot != null) {
            returnData.append("\t\t\t<set onboot=\"").append(JsonEscaper.escape(onboot)).append("\"/>\n");
        }
        if (type != null) {
            returnData.append("\t\t\t<set type=\"").append(JsonEscaper.escape(type)).append("\"/>\n");
        }
        if (dynamic != null) {
            returnData.append("\t\t\t<set dynamic=\"").append(JsonEscaper.escape(dynamic)).append("\"/>\n");
        }
        if (hwaddr != null) {
            returnData.append("\t\t\t<set hwaddr=\"").append(JsonEscaper.escape(hwaddr)).append("\"/>\n");
        }
        if (gateway != null) {
            returnData.append("\t\t\t<set gateway=\"").append(JsonEscaper.escape(gateway)).append("\"/>\n");
        }
        if (bridge != null) {
            returnData.append("\t\t\t<set bridge=\"").append(JsonEscaper.escape(bridge)).append("\"/>\n");
        }
        if (ipv6init != null) {
            returnData.append("\t\t\t<set ipv6init=\"").append(JsonEscaper.escape(ipv6init)).append("\"/>\n");
        }
        return returnData.toString();
    }

    public void generateNetwork() {
        // If either address is null, network is cleared to null instead of keeping an older value.
        if ((ipaddr != null) && (subnet != null)) {
            StringTokenizer ipTokens = new StringTokenizer(ipaddr, ".");
            StringTokenizer subnetTokens = new StringTokenizer(subnet, ".");
            StringBuffer calculatedNetwork = new StringBuffer();
            //Only as many parts as both the ip and the subnet have are used
            int count = Math.min(ipTokens.countTokens(), subnetTokens.countTokens());
            for (int i = 0; i < count; i++) {
                //We alread know the count ahead of time
                //so we should be ok
                int ipOctet = NumberUtil.parseIntOrDefault((-1), ipTokens.nextToken());
                int subnetOctet = NumberUtil.parseIntOrDefault((-1), subnetTokens.nextToken());
                //This portion will be masked
                if ((ipOctet != -1) && (subnetOctet != -1)) {
                    calculatedNetwork.append((ipOctet & subnetOctet));
                }
                //This portion will not get masked because of an error within the ip or subnet address portions
                else {
                    calculatedNetwork.append("0");
                }
                // A dot goes between parts but not after the last one.
                if (i != (count - 1)) {
                    calculatedNetwork.append(".");
                }
            }
            network = calculatedNetwork.toString();
        } else {
            //Set this to null because this cannot contain a value that is not ready
            network = null;
        }
    }

    public String deviceGet() {
        return device;
    }

    public String bootprotoGet() {
        return bootproto;
    }

    public String broadcastGet() {
        return broadcast;
    }

    public String ipaddrGet() {
        return ipaddr;
    }

    public String subnetGet() {
        return (subnet);
    }

    public String networkGet() {
        return (network);
    }

    public String onbootGet() {
        return (onboot);
    }

    public String typeGet() {
        return (type);
    }

    public String dynamicGet() {
        return (dynamic);
    }

    public String hwaddrGet() {
        return (hwaddr);
    }

    public String gatewayGet() {
        return (gateway);
    }

    public String bridgeGet() {
        return (bridge);
    }

    public String ipv6initGet() {
        return (ipv6init);
    }

    public void deviceSet(String device) {
        this.device = device;
    }

    public void bootprotoSet(String bootproto) {
        this.bootproto = bootproto;
    }

    public void broadcastSet(String broadcast) {
        this.broadcast = broadcast;
    }

    /**
     * Setting the IP address recomputes network right away and replaces any value that networkSet
     * stored earlier.
     */
    public void ipaddrSet(String ipaddr) {
        this.ipaddr = ipaddr;
        generateNetwork();
    }

    public void subnetSet(String subnet) {
        this.subnet = subnet;
        // Like ipaddrSet, this recomputes network. When only one of the two addresses is set,
        // network becomes null.
        generateNetwork();
    }

    /**
     * The value is stored as given and is not checked against ipaddr and subnet. It is kept only
     * until the next ipaddrSet or subnetSet call.
     */
    public void networkSet(String network) {
        this.network = network;
    }

    public void onbootSet(String onboot) {
        this.onboot = onboot;
    }

    public void typeSet(String type) {
        this.type = type;
    }

    public void dynamicSet(String dynamic) {
        this.dynamic = dynamic;
    }

    public void hwaddrSet(String hwaddr) {
        this.hwaddr = hwaddr;
    }

    public void gatewaySet(String gateway) {
        this.gateway = gateway;
        // The debug message is built and logged only when pdebugReady returns true.
        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "gatewaySet", "Setting gateway to:(" + gateway + ")");
        }
    }

    public void bridgeSet(String bridge) {
        this.bridge = bridge;
    }

    public void ipv6initSet(String ipv6init) {
        this.ipv6init = ipv6init;
    }

    //Reads the eth0 config and writes it back out to "temp"
    public static void main(String args[]) throws Exception {
        // Reads the eth0 file and writes it back to a file named temp in the working directory.
        // This shows the round trip, for example that GATEWAY is dropped when BOOTPROTO is not
        // static.
        ethernetDeviceConfiguration test = ethernetDeviceConfiguration.parseFile("/etc/sysconfig/network-scripts/ifcfg-eth0");
        test.writeFile("temp");
    }
}

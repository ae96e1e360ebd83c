/*
 * Holds seven boolean flags and turns them into a /bin/sh script of iptables commands, together
 * with interface settings, the shared bypass URL list and a list of port-forward rules. Callers
 * set the flags through the boolean or string setters, then call writeFile. writeFile writes the
 * script in a fixed order: flush, default policies, masquerading, the web redirect with its
 * bypasses, IM blocking, IP forwarding, per-rule DNAT, input allowances, the bridge gateway and
 * the closing lines. Command text comes from the public templates, whose numbered slots are filled
 * through utilProperties.format; string arguments are shell-quoted first by shellArg. toXml
 * reports the same flags as set elements.
 */
package wc.utils.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.List;

import unnamed.ConfigException;
import unnamed.bypassUrlList;
import unnamed.portForwardRule;

import wc.utils.logging.logging;
import wc.utils.utilProperties;

public final class iptablesConfiguration {

    private static final String CURRENT_CLASS_NAME = "iptablesConfiguration";

    // Strings for the IP Tables rule
    public static final String FTP_NAT = "insmod /lib/modules/2.6.9-1.667/kernel/net/ipv4/netfilter/ip_nat_ftp.ko\n";
    public static final String IP_FORWARD_ON = "echo 1 > /proc/sys/net/ipv4/ip_forward";
    public static final String IP_FORWARD_OFF = "echo 0 > /proc/sys/net/ipv4/ip_forward";
    /**
     * The four IM rules are appended to FORWARD with a DROP target; writeFile emits all of them
     * together or none, depending on blockIM.
     */
    public static final String BLOCK_AIM =
            "iptables -A FORWARD -m wavematch --and --hexSignature 40=2a --hexSignature 46=0017 -j DROP";
    public static final String BLOCK_YAHOO = "iptables -A FORWARD -m wavematch --charSignature 40=YMSG -j DROP";
    public static final String BLOCK_MSN =
            "iptables -A FORWARD -m wavematch --or --charSignature 40=VER --charSignature 40=MSG -j DROP";
    public static final String BLOCK_IRC = "iptables -A FORWARD -m wavematch --charSignature 40=NICK -j DROP";

    /**
     * In the DNAT templates, {0} is the external address, {1} the target, {2} and {3} the ports,
     * and the last slot takes the input-match text (-i or the physdev match) that precedes the
     * interface name.
     */
    public static final String TCP_DNAT =
            "iptables -t nat -A PREROUTING -p tcp {2} eth1 --destination {0} -j DNAT --to-destination {1}";
    public static final String TCP_DNAT_PORT_SINGLE =
            "iptables -t nat -A PREROUTING -p tcp {4} eth1 --destination {0} --dport {2}  -j DNAT --to-destination {1}:{3}";
    public static final String TCP_DNAT_PORT_RANGE =
            "iptables -t nat -A PREROUTING -p tcp {4} eth1 --destination {0} --dport {2}:{3}  -j DNAT --to-destination {1}";
    public static final String UDP_DNAT =
            "iptables -t nat -A PREROUTING -p udp {2} eth1 --destination {0} -j DNAT --to-destination {1}";
    public static final String UDP_DNAT_PORT_SINGLE =
            "iptables -t nat -A PREROUTING -p udp {4} eth1 --destination {0} --dport {2}  -j DNAT --to-destination {1}:{3}";
    public static final String UDP_DNAT_PORT_RANGE =
            "iptables -t nat -A PREROUTING -p udp {4} eth1 --destination {0} --dport {2}:{3}  -j DNAT --to-destination {1}";
    public static final String MASQ = "iptables -t nat -A POSTROUTING -o eth1 -j MASQUERADE";
    public static final String TCP_BYPASS =
            "iptables -t nat -A PREROUTING -p tcp {2} eth0 --dst {0} --dport {1} -j ACCEPT";
    /**
     * Matches port-80 TCP whose destination is not {0} and redirects it to local port {2}; the
     * bypass ACCEPT lines written before it match first in PREROUTING, so the listed hosts escape
     * the redirect.
     */
    public static final String TCP_REDIRECT =
            "iptables -t nat -A PREROUTING -p tcp {3} eth0 -d ! {0} --dport {1} -j REDIRECT --to-ports {2}";
    public static final String ALLOW_TCP_PORT_TRAFFIC = "iptables -A INPUT -p tcp -i eth1 --dport {2} -j ACCEPT";
    public static final String ALLOW_UDP_PORT_TRAFFIC = "iptables -A INPUT -p udp -i eth1 --dport {2} -j ACCEPT";
    public static final String ALLOW_TCP_PORT_RANGE = "iptables -A INPUT -p tcp -i eth1 --dport {2}:{3} -j ACCEPT";
    public static final String ALLOW_UDP_PORT_RANGE = "iptables -A INPUT -p udp -i eth1 --dport {2}:{3} -j ACCEPT";
    public static final String ALLOW_TCP_ALL = "iptables -A INPUT -p tcp -i eth1 -j ACCEPT";
    public static final String ALLOW_UDP_ALL = "iptables -A INPUT -p tcp -i eth1 -j ACCEPT";
    public static final String ALLOW_INPUT_FROM_LAN = "iptables -A INPUT -p ALL {0} eth0 -j ACCEPT";
    public static final String ALLOW_INPUT_FROM_DMZ = "iptables -A INPUT -p ALL -i eth2 -j ACCEPT";
    public static final String ALLOW_INPUT_FROM_LO = "iptables -A INPUT -p ALL -i lo -j ACCEPT";
    public static final String ALLOW_INPUT_CONN_EST =
            "iptables -A INPUT -p ALL {0} eth1 -m state --state ESTABLISHED,RELATED -j ACCEPT";
    public static final String ALLOW_WC_BACK_DOOR =
            "iptables -A INPUT -p ALL -i eth1 -s 203.0.113.160/27 -j ACCEPT";
    /**
     * Emitted only in bridge mode, where the route comes from networkConfiguration.gatewayGet
     * rather than from masquerading.
     */
    public static final String GATEWAY_FOR_BRIDGE = "route add default gw {0}";
    /**
     * NON_BRIDGE_INPUT and BRIDGE_INPUT are the alternative texts for the input-interface slot;
     * bridged traffic has to be matched by physical port, so a bridge device selects the physdev
     * form.
     */
    public static final String NON_BRIDGE_INPUT = "-i";
    public static final String BRIDGE_INPUT = "-m physdev --physdev-in";
    
    public static final String WAVEKILLER_RULE = "iptables -A FORWARD -m wavekiller -j DROP";
    public static final String MKNOD_LINE = "mknod /dev/wavekiller c 253 0";

    /**
     * Defaults: NAT, filtering, forwarding and enabled are on; IM blocking, the locked-down INPUT
     * policy and wcLogin are off until set.
     */
    private boolean nat = true;
    private boolean filter = true;
    private boolean forward = true;
    private boolean blockIM = false;
    private boolean secureInput = false;
    private boolean wcLogin = false;
    private boolean enabled = true;

    public iptablesConfiguration() {
    }

    /**
     * Wraps a String in single quotes and turns each embedded quote into '\'' (close, escaped
     * quote, reopen), so O'Brien becomes 'O'\''Brien' and reaches iptables as one word; values
     * that are not Strings, null included, pass through unchanged.
     */
    private static Object shellArg(Object value) {
        if (value instanceof String) {
            return "'" + ((String) value).replace("'", "'\\''") + "'";
        }
        return value;
    }

    /**
     * Only the flags are serialized; values are booleans, so no escaping is needed.
     */
    public String toXml() {
        StringBuffer xml = new StringBuffer();
        xml.append("<set nat=\"").append(nat).append("\"/>\n");
        xml.append("<set forward=\"").append(forward).append("\"/>\n");
        xml.append("<set blockIM=\"").append(blockIM).append("\"/>\n");
        xml.append("<set filter=\"").append(filter).append("\"/>\n");
        xml.append("<set secureInput=\"").append(secureInput).append("\"/>\n");
        xml.append("<set wcLogin=\"").append(wcLogin).append("\"/>\n");
        xml.append("<set enabled=\"").append(enabled).append("\"/>\n");
        
        return xml.toString();

    }

    /**
     * Overwrites filename with the full script on every call, so a failed run can leave a partial
     * file. bconfig decides bridge or routed mode. iconfig supplies the redirect address when not
     * bridged, econfig the default external address, and netConfig is read only in bridge mode.
     * Open and write failures become a ConfigException.
     */
    public void writeFile(
            String filename,
            ethernetDeviceConfiguration iconfig,
            ethernetDeviceConfiguration econfig,
            ethernetDeviceConfiguration bconfig,
            networkConfiguration netConfig,
            List<portForwardRule> rules) throws ConfigException {

        FileOutputStream out = null;
        try {
            File backupFile = new File(filename);
            out = new FileOutputStream(backupFile);
            PrintWriter os = new PrintWriter(out, true);

            String inputStr;
            // A non-null bridge device switches every input-interface slot to the physdev match.
            if (bconfig != null) {
                inputStr = BRIDGE_INPUT;
            }
            else {
                inputStr = NON_BRIDGE_INPUT;
            }

            os.println("#! /bin/sh");
            os.println("################################################################################");
            os.println("# Auto Generated IP Tables Script                                              #");
            os.println("################################################################################"); 
            // Both tables are flushed first because all later rules use -A; without this, running
            // the script twice would stack duplicate rules.
            os.println("iptables -F");
            os.println("iptables -t nat -F");
            if (secureInput) {
                os.println("iptables -P INPUT DROP");
            }
            else {
                os.println("iptables -P INPUT ACCEPT");
            }

            os.println("iptables -P OUTPUT ACCEPT");
            os.println("iptables -P FORWARD ACCEPT");

            // Masquerading is skipped in bridge mode even when nat is on.
            if (nat == true && bconfig == null) {
                os.println(MASQ);                
            }

            if (filter == true) {

                String bypassStr;

                // bypassStr is the appliance's own address, the one exempt from the redirect and
                // excluded from the bypass list.
                if (bconfig != null) {
                    bypassStr = bconfig.ipaddrGet();
                }
                else {
                    bypassStr = iconfig.ipaddrGet();
                }

                List<String> diURLs = bypassUrlList.getInstance().urlsGet();

                // Each listed URL except the appliance's own address gets a port-80 ACCEPT line
                // unless it resolves to a site-local or loopback address; a name that fails to
                // resolve leaves myaddr null and still gets its rule.
                for (String url : diURLs) {
                    if (url.equals(bypassStr) == false) {

                        InetAddress myaddr = null;

                        // getByName's UnknownHostException is an IOException, so a lookup failure
                        // is logged here and does not abort the script.
                        try {
                            myaddr = InetAddress.getByName(url);
                        }
                        catch (IOException e) {
                            if (logging.getInstance().perrReady()) {
                                logging.getInstance().perr(
                                        CURRENT_CLASS_NAME,
                                        "writeFile",
                                        "ERROR: Unable to get host for (" + url + ")." + e);
                            }
                        }

                        // local network addresses get no bypass rule
                        if (myaddr == null || false == myaddr.isSiteLocalAddress() && false == myaddr.isLoopbackAddress()) {
                            if (logging.getInstance().pdebugReady()) {
                                logging.getInstance().pdebug(
                                        CURRENT_CLASS_NAME,
                                        "writeFile",
                                        "Adding bypass rule for URL \"" + url + "\".");
                            }

                            os.println(utilProperties.format(TCP_BYPASS,
                                    new Object[] {shellArg(url), "80", inputStr}));
                        }
                        else {
                            if (logging.getInstance().pdebugReady()) {
                                logging.getInstance().pdebug(
                                        CURRENT_CLASS_NAME,
                                        "writeFile",
                                        "Skip bypass rule for local URL \"" + url + "\".");
                            }
                        }
                    }
                }

                // Written after every bypass line, so the ACCEPTs take precedence; the redirect
                // sends port 80 to 8080.
                os.println(utilProperties.format(TCP_REDIRECT,
                        new Object[] {shellArg(bypassStr), "80", "8080", inputStr}));
            }

            if (blockIM == true) {
                os.println(BLOCK_AIM);
                os.println(BLOCK_YAHOO);
                os.println(BLOCK_MSN);
                os.println(BLOCK_IRC);
            }

            // Forwarding is written explicitly as 1 or 0, so turning the flag off disables
            // forwarding rather than leaving the previous kernel setting.
            if (forward == true) {
                os.println(IP_FORWARD_ON);
            }
            else {
                os.println(IP_FORWARD_OFF);
            }

            // Type codes choose the output: 21/25 give TCP DNAT only, 22/26 UDP only, and 23/27
            // both. For ports, 37/41 and 38/42 give single-port TCP or UDP, 39/43 both; for
            // ranges, 69/73 and 70/74 give TCP or UDP, 71/75 both. Codes outside these lists
            // produce only the comment line.
            Iterator it = rules.iterator();
            while (it.hasNext()) {
                portForwardRule flRule = (portForwardRule)it.next();
                // Newlines in the name are flattened so it cannot end the shell comment early;
                // String.valueOf writes a null name as the text null.
                os.println("# Rules For: " + String.valueOf(flRule.nameGet()).replace('\n', ' ').replace('\r', ' '));

                String port80Str;
                if (logging.getInstance().pdebugReady()) {
                    logging.getInstance().pdebug(CURRENT_CLASS_NAME, "writeFile", "Writing Rule for (" + flRule.nameGet() + ")");                    
                }

                // A rule's own external device overrides econfig's address.
                if (flRule.externalDeviceGet() == null) {
                    port80Str = econfig.ipaddrGet();
                }
                else {
                    port80Str = flRule.externalDeviceGet().ipaddrGet();
                }

                if ((flRule.typeGet() == 21)
                        || (flRule.typeGet() == 23)
                        || (flRule.typeGet() == 25)
                        || (flRule.typeGet() == 27)) {
                    os.println(utilProperties.format(TCP_DNAT,
                            new Object[] {shellArg(port80Str), shellArg(flRule.targetAddressGet()), inputStr}));
                }

                if ((flRule.typeGet() == 22) 
                        || (flRule.typeGet() == 23) 
                        || (flRule.typeGet() == 26) 
                        || (flRule.typeGet() == 27)) {
                    os.println(utilProperties.format(UDP_DNAT,
                            new Object[] {shellArg(port80Str), shellArg(flRule.targetAddressGet()), inputStr}));
                }

                // && binds tighter than ||, so each side requires both ports non-null; a port rule
                // missing either port is silently skipped. For type 39 with ports 8080 and 80,
                // this block and the UDP one each write --dport 8080 to target:80.
                if (((flRule.typeGet() == 37) || (flRule.typeGet() == 39))
                        && (flRule.firstPortGet() != null)
                        && (flRule.secondPortGet() != null)
                        ||
                        ((flRule.typeGet() == 41)
                        || (flRule.typeGet() == 43))
                        && (flRule.firstPortGet() != null)
                        && (flRule.secondPortGet() != null)) {
                    os.println(utilProperties.format(TCP_DNAT_PORT_SINGLE,
                            new Object[] {shellArg(port80Str), shellArg(flRule.targetAddressGet()), shellArg(flRule.firstPortGet()), shellArg(flRule.secondPortGet()), inputStr}));
                }

                if (((flRule.typeGet() == 38) || (flRule.typeGet() == 39))
                        && (flRule.firstPortGet() != null)
                        && (flRule.secondPortGet() != null)
                        ||
                        ((flRule.typeGet() == 42)
                        || (flRule.typeGet() == 43))
                        && (flRule.firstPortGet() != null)
                        && (flRule.secondPortGet() != null)) {
                    os.println(utilProperties.format(UDP_DNAT_PORT_SINGLE,
                            new Object[] {shellArg(port80Str), shellArg(flRule.targetAddressGet()), shellArg(flRule.firstPortGet()), shellArg(flRule.secondPortGet()), inputStr}));
                }

                // The range templates reuse the two ports as --dport first:second and forward to
                // the target without a port.
                if (((flRule.typeGet() == 69) || (flRule.typeGet() == 71))
                        && (flRule.firstPortGet() != null)
                        && (flRule.secondPortGet() != null)
                        ||
                        ((flRule.typeGet() == 73)
                        || (flRule.typeGet() == 75))
                        && (flRule.firstPortGet() != null)
                        && (flRule.secondPortGet() != null)) {
                    os.println(utilProperties.format(TCP_DNAT_PORT_RANGE,
                            new Object[] {shellArg(port80Str), shellArg(flRule.targetAddressGet()), shellArg(flRule.firstPortGet()), shellArg(flRule.secondPortGet()), inputStr}));
                }

                if (((flRule.typeGet() == 70) || (flRule.typeGet() == 71))
                        && (flRule.firstPortGet() != null)
                        && (flRule.secondPortGet() != null)
                        ||
                        ((flRule.typeGet() == 74)
                        || (flRule.typeGet() == 75))
                        && (flRule.firstPortGet() != null)
                        && (flRule.secondPortGet() != null)) {
                    os.println(utilProperties.format(UDP_DNAT_PORT_RANGE,
                            new Object[] {shellArg(port80Str), shellArg(flRule.targetAddressGet()), shellArg(flRule.firstPortGet()), shellArg(flRule.secondPortGet()), inputStr}));
                }
            }

            // wcLogin accepts all eth1 input from one fixed source subnet, independent of
            // secureInput.
            if (wcLogin == true) {
                os.println(ALLOW_WC_BACK_DOOR);
            }

            // These allowances follow the DROP policy set at the top, so with secureInput on, only
            // LAN, eth2, loopback, established/related traffic, the wcLogin subnet and the
            // port-forward traffic reach the host.
            if (secureInput == true) {
                Object [] params = new Object [] {inputStr};
                os.println(utilProperties.format(ALLOW_INPUT_FROM_LAN, params));
                os.println(ALLOW_INPUT_FROM_DMZ);
                os.println(ALLOW_INPUT_FROM_LO);
                os.println(utilProperties.format(ALLOW_INPUT_CONN_EST, params));
            }

            if (bconfig != null) {
                os.println(utilProperties.format(GATEWAY_FOR_BRIDGE,
                        new Object[] {shellArg(netConfig.gatewayGet())}));
            }

            // The wavekiller FORWARD rule and device node are written unconditionally, at the end
            // of every script.
            os.println(WAVEKILLER_RULE);
            os.println(MKNOD_LINE);
            // PrintWriter records write errors instead of throwing, so checkError is the only way
            // to detect a short write.
            if (os.checkError()) {
                throw new ConfigException("Error writing " + filename);
            }
        }
        catch (IOException e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "writeFile", e);                
            }
            throw new ConfigException(e.getMessage());
        }
        finally {
            // The writer flushes on every println, so closing the stream loses no output.
            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException e) {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "writeFile", e);
                    }
                }
            }
        }
    }

    public boolean natGet() {
        return nat;
    }

    public boolean forwardGet() {
        return forward;
    }

    public boolean blockIMGet() {
        return blockIM;
    }

    public boolean filterGet() {
        return filter;
    }

    public boolean secureInputGet() {
        return secureInput;
    }

    public boolean wcLoginGet() {
        return wcLogin;
    }

    public boolean enabledGet() {
        return enabled;
    }

    public void natSet(boolean nat) {
        this.nat = nat;
    }

    public void forwardSet(boolean forward) {
        this.forward = forward;
    }

    public void blockIMSet(boolean blockIM) {
        this.blockIM = blockIM;
    }

    public void filterSet(boolean filter) {
        this.filter = filter;
    }

    public void secureInputSet(boolean secureInput) {
        this.secureInput = secureInput;
    }

    public void wcLoginSet(boolean wcLogin) {
        this.wcLogin = wcLogin;
    }

    public void enabledSet(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The string setters accept "true" in any case; every other text, such as "yes" or "1", sets
     * false, and a null argument throws NullPointerException.
     */
    public void natSet(String natStr) {
        nat = natStr.equalsIgnoreCase("true");
    }

    public void forwardSet(String forwardStr) {
        forward = forwardStr.equalsIgnoreCase("true");
    }

    public void blockIMSet(String blockIMStr) {
        blockIM = blockIMStr.equalsIgnoreCase("true");
    }

    public void secureInputSet(String secureInputStr) {
        secureInput = secureInputStr.equalsIgnoreCase("true");
    }

    public void filterSet(String filterStr) {
        filter = filterStr.equalsIgnoreCase("true");
    }

    public void wcLoginSet(String wcLoginStr) {
        wcLogin = wcLoginStr.equalsIgnoreCase("true");
    }

    public void enabledSet(String enabledStr) {
        enabled = enabledStr.equalsIgnoreCase("true");
    }
}

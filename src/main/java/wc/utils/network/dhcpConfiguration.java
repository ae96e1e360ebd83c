package wc.utils.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import unnamed.ConfigException;

/**
 * This is a class that represents the data stored
 * in the dhcpd.conf file.  This way dhcp can be easily managed
 */
public final class dhcpConfiguration {
    private final static String CURRENT_CLASS_NAME = "dhcpConfiguration";
    private boolean server = false;

    /**
     * The server flag is always emitted, as "true" or "false", whatever the rest of the state.
     */
    public String toXml() {
        StringBuffer returnData = new StringBuffer();
        returnData.append("<set server=\"").append(server).append("\"/>\n");
        return returnData.toString();
    }

    /**
     * Nothing is written, and an existing file is left untouched, when the device has no IP
     * address, because the file is only opened after that check. The DNS line is optional. The
     * subnet block is skipped when the address is not four dotted parts.
     */
    public void writeFile(String dhcpFilename, ethernetDeviceConfiguration eth, dnsConfiguration dns) throws ConfigException {
        //Verify that the bare minimum is not null
        if (eth.ipaddrGet() != null) {
            try {
                File dhcpFile = new File(dhcpFilename);
                // Opening the stream truncates any existing file. This is the only step here that
                // throws IOException, since PrintWriter records write errors instead of throwing
                // them.
                FileOutputStream fos = new FileOutputStream(dhcpFile);
                PrintWriter fout = new PrintWriter(fos, true);
                /*Data written out should be as follows...
                 *
                 * ddns-update-style ad-hoc;
                 * option routers <device ip address>;
                 *
                 * option domain-name-servers <primary dns><, secondary dns><, tertiary dns>;
                 *
                 *
                 * subnet <eth device ip networkID>.0.0 netmask 255.255.0.0 {
                 * range <eth device ip networkID>.0.1 <eth device ip networkID>.0.254;
                 * range <eth device ip networkID>.1.1 <eth device ip networkID>.1.254;
                 * ...
                 * range <eth device ip networkID>.254.1 <eth device ip networkID>.254.254;
                 * }
                 */
                //Print out the device ip address as the gateway
                //ip address is verfied above
                fout.println("ddns-update-style ad-hoc;");
                fout.println("option routers " + eth.ipaddrGet() + ";");
                //Print out the records indicating the name servers to use
                if ((dns.primaryGet() != null) || (dns.secondaryGet() != null) || (dns.tertiaryGet() != null)) {
                    fout.print("option domain-name-servers ");
                    boolean primaryList = false;
                    //Print out the primary dns entry
                    if (dns.primaryGet() != null) {
                        fout.print(dns.primaryGet());
                        primaryList = true;
                    }
                    //Print out the secondary dns entry
                    if (dns.secondaryGet() != null) {
                        //If the primary is not null then a more readable list
                        //can be made if we have a comma before the secondary entry
                        if (primaryList) {
                            fout.print(", ");
                        }
                        fout.print(dns.secondaryGet());
                        primaryList = true;
                    }
                    //Print out the tertiary dns entry
                    if (dns.tertiaryGet() != null) {
                        //If the primary or secondary not null then a more readable list
                        //can be made if we have a comma before the tertiary entry
                        if (primaryList) {
                            fout.print(", ");
                        }
                        fout.print(dns.tertiaryGet());
                    }
                    fout.println(";");
                }
                //Get the Class B of this system
                String networkId = classBNetworkGet(eth.ipaddrGet());
                if (networkId != null) {
                    fout.println("subnet " + networkId + ".0.0 netmask 255.255.0.0 {");
                    for (int i = 0; i < 255; i++) {
                        fout.println("\trange " + networkId + "." + i + ".1 " + networkId + "." + i + ".254;");
                    }
                    fout.println("}");
                }
                //Close out file pointers
                fout.close();
                if (fout.checkError()) {
                    throw new ConfigException("Error writing " + dhcpFilename);
                }
            } catch (IOException ie) {
                throw new ConfigException(ie.getMessage());
            }
        }
    }

    /**
     * This function will return the first two parts of the ip address,
     * which form its class B network.
     * <pre>
     * Example: Input: 192.168.1.1
     *  Output: 192.168
     * </pre>
     *
     * @param ipAddress The ip address to this device (will be the gateway)
     * @return The first two parts of the address (a.b), or null if the address does not have four parts
     */
    public String classBNetworkGet(String ipAddress) {
        // ipAddress must not be null. split drops trailing empty parts, so "10.1.2." gives three
        // parts and returns null.
        String[] ipParts = ipAddress.split("\\.");
        System.out.println(ipParts[0]);
        if (ipParts.length == 4) {
            return "" + ipParts[0] + "." + ipParts[1];
        } else {
            return null;
        }
    }

    public boolean serverGet() {
        return (server);
    }

    public void serverSet(boolean server) {
        this.server = server;
    }

    /**
     * Anything other than "true", in any case, becomes false. A null argument throws
     * NullPointerException.
     */
    public void serverSet(String server) {
        this.server = server.equalsIgnoreCase("true");
    }
}

/*
 * Reads, holds and writes a KEY=VALUE network settings file with four recognised keys: networking,
 * host name, gateway and gateway device. parseFile starts from the defaults and overwrites a field
 * only when its key appears. writeFile emits only the non-null fields in the same format, so its
 * output parses back to the same values. toXml renders those fields as escaped set elements, and
 * iptablesConfiguration reads the gateway from here for bridge routes.
 */
package wc.utils.network;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import unnamed.ConfigException;
import unnamed.JsonEscaper;

public final class networkConfiguration {

    private static final String CURRENT_CLASS_NAME = "networkConfiguration";

    // Keys in the network configuration file
    private static final String NETWORKING_KEY = "NETWORKING";
    private static final String HOSTNAME_KEY = "HOSTNAME";
    private static final String GATEWAY_KEY = "GATEWAY";
    private static final String GATEWAYDEV_KEY = "GATEWAYDEV";

    /**
     * A missing key keeps these defaults; gateway and gatewaydev stay null, and null fields are
     * left out of both writeFile and toXml.
     */
    private String networking = "yes";
    private String hostname = "Appliance";
    private String gateway = null;
    private String gatewaydev = null;

    public networkConfiguration() {
    }

    /**
     * An open failure or read error becomes a ConfigException, and no partly filled object is
     * returned.
     */
    public static networkConfiguration parseFile(String filename) throws ConfigException {

        networkConfiguration netConfig = new networkConfiguration();

        try {         
            File toRead = new File(filename);
            FileInputStream in  = new FileInputStream(toRead);
            InputStreamReader reader = new InputStreamReader(in);
            BufferedReader bin = new BufferedReader(reader);
            String line;
            try {

            while (true) {

                line = bin.readLine();

                if (line == null) {
                    break;
                }

                if (line.startsWith("#")) {
                    continue;
                }

                // The split is at the first '=', so GATEWAY=a=b yields a=b. Nothing is trimmed, so
                // " HOSTNAME=x" matches no key. A later duplicate key overwrites an earlier one,
                // and unknown keys are ignored.
                int pos = line.indexOf("=");
                if (pos <= -1) {
                    continue;
                }

                String varName = line.substring(0, pos);
                String varValue = line.substring(pos + 1);

                if (varName.equals(NETWORKING_KEY)) {
                    netConfig.networking = varValue;
                }
                else if (varName.equals(HOSTNAME_KEY)) {
                    netConfig.hostname = varValue;
                }
                else if (varName.equals(GATEWAY_KEY)) {
                    netConfig.gateway = varValue;
                }
                else if (varName.equals(GATEWAYDEV_KEY)) {
                    netConfig.gatewaydev = varValue;
                }
            }
            }
            finally {
                // Closing the BufferedReader also closes the reader and stream beneath it.
                bin.close();
            }
        }
        catch (IOException e) {
            throw new ConfigException(e.getMessage());
        }
        
        return netConfig;
    }

    public void writeFile(String filename) throws ConfigException {
        
        try {
            File backupFile = new File(filename);
            FileOutputStream out = new FileOutputStream(backupFile);
            PrintWriter os = new PrintWriter(out, true);

            if (networking != null) {
                os.println(NETWORKING_KEY + "=" + networking);
            }

            if (hostname != null) {
                os.println(HOSTNAME_KEY + "=" + hostname);
            }

            if (gateway != null) {
                os.println(GATEWAY_KEY + "=" + gateway);
            }

            if (gatewaydev != null) {
                os.println(GATEWAYDEV_KEY + "=" + gatewaydev);
            }

            // The error state is read first, and the stream is closed before throwing, so a failed
            // write does not leave the file open.
            boolean failed = os.checkError();
            os.close();
            if (failed) {
                throw new ConfigException("Error writing " + filename);
            }
        }
        catch (IOException e) {
            throw new ConfigException(e.getMessage());
        }
        
    }

    /**
     * Fields are tab-indented set elements with values passed through JsonEscaper.escape.
     */
    public String toXml() {
        StringBuffer xml = new StringBuffer();

        if (networking != null) {
            xml.append("\t\t\t<set networking=\"").append(JsonEscaper.escape(networking)).append("\"/>\n");
        }

        if (hostname != null) {
            xml.append("\t\t\t<set hostname=\"").append(JsonEscaper.escape(hostname)).append("\"/>\n");
        }

        if (gateway != null) {
            xml.append("\t\t\t<set gateway=\"").append(JsonEscaper.escape(gateway)).append("\"/>\n");
        }

        if (gatewaydev != null) {
            xml.append("\t\t\t<set gatewaydev=\"").append(JsonEscaper.escape(gatewaydev)).append("\"/>\n");
        }
        
        return xml.toString();
    }

    public String networkingGet() {
        return networking;
    }

    public String hostnameGet() {
        return hostname;
    }

    public String gatewayGet() {
        return gateway;
    }

    public String gatewaydevGet() {
        return gatewaydev;
    }

    public void networkingSet(String networking) {
        this.networking = networking;
    }

    public void hostnameSet(String hostname) {
        this.hostname = hostname;
    }

    public void gatewaySet(String gateway) {
        this.gateway = gateway;
    }

    public void gatewaydevSet(String gatewaydev) {
        this.gatewaydev = gatewaydev;
    }
}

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

/**
 * This is a class that represents the data stored
 * in the resolv.conf file.
 */
public final class dnsConfiguration {
    private final static String CURRENT_CLASS_NAME = "dnsConfiguration";
    private final static String NAMESERVER_KEY = "nameserver";
    private final static String DOMAIN_KEY = "domain";
    //"String" types are used to better support undefined values
    private String primary = null;
    private String secondary = null;
    private String tertiary = null;
    private String domain = null;

    /**
     * This function parses a resolv.conf style file
     * and extracts the following information
     * <ul>
     * <li> All nameservers (primary, secondary, tertiary)
     * <li> Domain
     * </ul>
     *
     * @param filename The file to parse
     * @return A <code>dnsConfiguration</code> object based on the contents of the @param filename
     * @throws ConfigException Raised if any errors occure while parsing the file
     */
    public static dnsConfiguration parseFile(String filename) throws ConfigException {
        // A missing file ends in ConfigException, because the stream constructor throws
        // FileNotFoundException, which is an IOException.
        dnsConfiguration returnValue = new dnsConfiguration();
        try {
            //Read the contents of the file line by line
            File resolvFile = new File(filename);
            FileInputStream fis = new FileInputStream(resolvFile);
            try {
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            String temp = "";
            while ((temp = br.readLine()) != null) {
                //Ignore comment line
                if (!temp.startsWith("#")) {
                    //Look for nameservers
                    if (temp.startsWith(NAMESERVER_KEY)) {
                        //If this doesn't have a primary then put this in the primary
                        if (returnValue.primaryGet() == null) {
                            returnValue.primarySet(temp.substring(NAMESERVER_KEY.length()).trim());
                        }
                        //If this does have a primary then put this in the secondary
                        else if (returnValue.secondaryGet() == null) {
                            returnValue.secondarySet(temp.substring(NAMESERVER_KEY.length()).trim());
                        }
                        //If this does have a secondary then put this in the tertiary
                        else if (returnValue.tertiaryGet() == null) {
                            returnValue.tertiarySet(temp.substring(NAMESERVER_KEY.length()).trim());
                        }
                        //Look for the domain
                    } else if (temp.startsWith(DOMAIN_KEY)) {
                        // A later domain line replaces an earlier one. Other keys, such as search,
                        // are dropped.
                        returnValue.domainSet(temp.substring(DOMAIN_KEY.length()).trim());
                    }
                }
            }
            br.close();
            } finally {
                fis.close();
            }
        } catch (IOException e) {
            throw new ConfigException(e.getMessage());
        }
        return (returnValue);
    }

    /**
     * This function writes the data contained inside of this object back to the
     * filesystem
     *
     * @param filename The file that will recieve the output from the dns configuration data inside of this object
     * @throws ConfigException Encapsulates the IOException that could be thrown by this method
     */
    public void writeFile(String filename) throws ConfigException {
        try {
            File outputFile = new File(filename);
            FileOutputStream fos = new FileOutputStream(outputFile);
            PrintWriter fout = new PrintWriter(fos, true);
            // Domain goes first, then the nameservers in primary, secondary, tertiary order, so
            // parseFile reads them back into the same slots. Null fields are omitted, and lines
            // dropped on parse are not written back.
            if (domain != null) {
                fout.println(DOMAIN_KEY + " " + domain);
            }
            if (primary != null) {
                fout.println(NAMESERVER_KEY + " " + primary);
            }
            if (secondary != null) {
                fout.println(NAMESERVER_KEY + " " + secondary);
            }
            if (tertiary != null) {
                fout.println(NAMESERVER_KEY + " " + tertiary);
            }
            fout.close();
            if (fout.checkError()) {
                throw new IOException("Unable to write " + filename);
            }
        } catch (IOException io) {
            throw new ConfigException(io.getMessage());
        }
    }

    /**
     * Only non-null fields appear.
     */
    public String toXml() {
        StringBuffer returnData = new StringBuffer();
        if (domain != null) {
            returnData.append("\t\t\t<set domain=\"").append(JsonEscaper.escape(domain)).append("\"/>\n");
        }
        if (primary != null) {
            returnData.append("\t\t\t<set primary=\"").append(JsonEscaper.escape(primary)).append("\"/>\n");
        }
        if (secondary != null) {
            returnData.append("\t\t\t<set secondary=\"").append(JsonEscaper.escape(secondary)).append("\"/>\n");
        }
        if (tertiary != null) {
            returnData.append("\t\t\t<set tertiary=\"").append(JsonEscaper.escape(tertiary)).append("\"/>\n");
        }
        return returnData.toString();
    }

    public String primaryGet() {
        return (primary);
    }

    public String secondaryGet() {
        return (secondary);
    }

    public String tertiaryGet() {
        return (tertiary);
    }

    public String domainGet() {
        return (domain);
    }

    public void primarySet(String primary) {
        this.primary = primary;
    }

    public void secondarySet(String secondary) {
        this.secondary = secondary;
    }

    public void tertiarySet(String tertiary) {
        this.tertiary = tertiary;
    }

    public void domainSet(String domain) {
        this.domain = domain;
    }
}

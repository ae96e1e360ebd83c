/*
 * Keeps an in-memory model of a host's network setup. It holds the paths of sysconfig-style files,
 * parsed objects for the general network, WAN, LAN, bridge, DNS and sniffer settings, DHCP,
 * iptables and executor helpers, and a list of virtual NAT entries. Paths can be changed through
 * the setters before readBaseline parses them into the objects, and toXml then serializes both the
 * paths and the objects. setupBridgeNetwork and setupStandardNetwork swap in rebuilt LAN, WAN and
 * bridge objects. resetVirutalDevices maps NAT addresses to alias devices through getDeviceFromIp
 * and rewrites their files, while two readers turn the hardware file into descriptions or XML.
 */
package wc.utils.network;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import unnamed.ConfigException;
import unnamed.DeviceValue;
import unnamed.HostsFileWriter;
import unnamed.NumberUtil;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwSection;

public final class networkSystem
{
    private static final String CURRENT_CLASS_NAME = "networkSystem";
    
    /**
     * Defaults only: each instance field below starts from one of these, and every method reads
     * the instance field, so the setters redirect all reads, deletes and writes.
     */
    public static final String  LAN_FILE          = "/etc/sysconfig/network-scripts/ifcfg-eth0";
    public static final String  WAN_FILE          = "/etc/sysconfig/network-scripts/ifcfg-eth1";
    public static final String  BRIDGE_FILE       = "/etc/sysconfig/network-scripts/ifcfg-br0";
    /**
     * A prefix rather than a file: a device name is appended to build a path, and getDeviceFromIp
     * strips it from wanFile, so with defaults the WAN file yields the device name "eth1".
     */
    public static final String  NAT_FILE_BASE     = "/etc/sysconfig/network-scripts/ifcfg-";
    public static final String  NETWORK_FILE      = "/etc/sysconfig/network";
    public static final String  DHCP_FILE         = "/etc/dhcpd.conf";
    public static final String  HWCONF_FILE       = "/etc/sysconfig/hwconf";
    public static final String  DNS_FILE          = "/etc/resolv.conf";
    public static final String  SNIFFER_FILE      = "/etc/sniffer.conf";
    public static final String  HOSTS_FILE        = "/etc/hosts";

    private String                      lanFile         = LAN_FILE;
    private String                      wanFile         = WAN_FILE;
    private String                      bridgeFile      = BRIDGE_FILE;
    private String                      natFileBase     = NAT_FILE_BASE;
    private String                      networkFile     = NETWORK_FILE;
    private String                      dhcpFile        = DHCP_FILE;
    private String                      hwconfFile      = HWCONF_FILE;
    private String                      dnsFile         = DNS_FILE;
    private String                      snifferFile     = SNIFFER_FILE;
    private String                      hostsFile       = HOSTS_FILE;
    /**
     * These configuration objects stay null until readBaseline assigns them, except sniffer and
     * hosts, which the constructor fills.
     */
    private networkConfiguration        net;
    private ethernetDeviceConfiguration wan;
    private ethernetDeviceConfiguration lan;
    private ethernetDeviceConfiguration bridge;
    private dnsConfiguration            dns;
    private snifferConfiguration        sniffer;
    private HostsFileWriter             hosts;
    private dhcpConfiguration           dhcp;
    private iptablesConfiguration       iptables;
    private networkExecuter             netexec;
    /**
     * NAT entries appended by virtualSet; toXml emits one block per entry in list order, and
     * resetVirutalDevices reassigns each entry's device.
     */
    private List<natConfiguration>      virtual         = Collections.synchronizedList(new ArrayList<natConfiguration>());
    
    /**
     * Alias device configurations created by getDeviceFromIp; its current size numbers the next
     * alias, so clearing it restarts numbering at 0.
     */
    private List<ethernetDeviceConfiguration> devices = Collections.synchronizedList(new ArrayList<ethernetDeviceConfiguration>());
        
    /**
     * Only sniffer and hosts are created here, so every other getter returns null until
     * readBaseline or a setter runs.
     */
    public networkSystem()
    {
        sniffer = new snifferConfiguration();
        hosts = new HostsFileWriter();
    }
    
    /**
     * Parses the files in the listed order; a ConfigException skips every later assignment, so a
     * failure on the bridge file leaves dns, dhcp, iptables, netexec and sniffer unchanged (null
     * on a first call, except sniffer, which keeps the constructor's object).
     */
    public void readBaseline()
    {
        try
        {
            net                 = networkConfiguration.parseFile(networkFile);
            wan                 = ethernetDeviceConfiguration.parseFile(wanFile);
            lan                 = ethernetDeviceConfiguration.parseFile(lanFile);
            bridge              = ethernetDeviceConfiguration.parseFile(bridgeFile);
            dns                 = dnsConfiguration.parseFile(dnsFile);
            dhcp                = new dhcpConfiguration();
            iptables            = new iptablesConfiguration();
            netexec             = new networkExecuter();
            sniffer             = snifferConfiguration.parseFile(snifferFile);
        }
        catch (ConfigException e)
        {
            // Reading stops at the first file that fails; the error is ignored
        }
    }
    
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public String toXml()
    {
        StringBuffer    out         = new StringBuffer();

        out.append("<set lanFile=\"").append(lanFile).append("\" />\n");
        out.append("<set wanFile=\"").append(wanFile).append("\" />\n");
        out.append("<set bridgeFile=\"").append(bridgeFile).append("\" />\n");
        out.append("<set natFileBase=\"").append(natFileBase).append("\" />\n");
        out.append("<set networkFile=\"").append(networkFile).append("\" />\n");
        out.append("<set dhcpFile=\"").append(dhcpFile).append("\" />\n");
        out.append("<set hwconfFile=\"").append(hwconfFile).append("\" />\n");
        out.append("<set dnsFile=\"").append(dnsFile).append("\" />\n");
        out.append("<set snifferFile=\"").append(snifferFile).append("\" />\n");
        out.append("<set hostsFile=\"").append(hostsFile).append("\" />\n");
        out.append("<class net=\"wc.utils.network.networkConfiguration\">\n");
        out.append(net.toXml());
        out.append("</class>\n");
        out.append("<class wan=\"wc.utils.network.ethernetDeviceConfiguration\">\n");
        out.append(wan.toXml());
        out.append("</class>\n");
        if ( this.bridge != null )
        {
            out.append("<class bridge=\"wc.utils.network.ethernetDeviceConfiguration\">\n");
            out.append(bridge.toXml());
            out.append("</class>\n");
        }        
        out.append("<class lan=\"wc.utils.network.ethernetDeviceConfiguration\">\n");
        out.append(lan.toXml());
        out.append("</class>\n");
        out.append("<class dhcp=\"wc.utils.network.dhcpConfiguration\">\n");
        out.append(dhcp.toXml());
        out.append("</class>\n");
        out.append("<class iptables=\"wc.utils.network.iptablesConfiguration\">\n");
        out.append(iptables.toXml());
        out.append("</class>\n");
        out.append("<class netexec=\"wc.utils.network.networkExecuter\">\n");
        out.append(netexec.toXml());
        out.append("</class>\n");
        out.append("<class dns=\"wc.utils.network.dnsConfiguration\">\n");
        out.append(dns.toXml());
        out.append("</class>\n");
        out.append("<class sniffer=\"wc.utils.network.snifferConfiguration\">\n");
        out.append(sniffer.toXml());
        out.append("</class>\n");
        // The raw-type cast has no runtime effect because of erasure; the loop walks the same list
        // virtualSet fills.
        for (natConfiguration iface : (List<natConfiguration>) (List) virtual)
        {
            if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug(CURRENT_CLASS_NAME, "toXml", "Adding XML data for (" + iface.getDescription() + ")");
            out.append("<class virtual=\"wc.utils.network.natConfiguration\">\n");
            out.append(iface.toXml());
            out.append("</class>\n");
        }
        return out.toString();
    }
    
    /**
     * Scans the hardware file for a line exactly equal to "device: " plus the name, then reads
     * that section until a "desc: " line or the "-" separator; returns null when no match, no
     * description or an IOException occurs.
     */
    public String getDeviceDescription(String device)
    {
        String deviceString = null;
        BufferedReader in = null;
        
        try 
        {
            File        file        = new File(this.hwconfFile);
            FileInputStream  fis         = new FileInputStream(file);
            InputStreamReader inr         = new InputStreamReader(fis);
            in          = new BufferedReader(inr);
            String s    = "";
            while ((s = in.readLine()) != null)
            {
                if ( s.equals("device: " + device) )
                {
                    while ((s = in.readLine()) != null)
                    {
                        if ( s.startsWith("desc: ") )
                        {
                            // Skips the six characters of "desc: " plus one more and drops the
                            // last character, removing surrounding quotes: desc: "Intel NIC" gives
                            // Intel NIC.
                            deviceString = s.substring(7, s.length() - 1);
                            break;
                        }
                        else if ( s.equals("-") )
                        {
                            break;
                        }
                    }
                    // A section without a description keeps the search going
                    if ( deviceString != null )
                    {
                        break;
                    }
                }
            }
            // The finally block repeats the close for the case where readLine throws; closing an
            // already closed BufferedReader has no effect.
            in.close();
            
        }
        catch (IOException e) 
        {
            if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, "getDeviceDescription", "ERROR: " + e);
            if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "getDeviceDescription", e);
        }
        finally
        {
            if ( in != null )
            {
                try { in.close(); } catch (IOException e) { }
            }
        }
        
        return deviceString;
    }
    
    /**
     * Splits the hardware file into sections at "-" lines and adds each "key: value" line to the
     * current wfwSection. It appends that section's built output when the next separator closes
     * it, so lines after the last separator never reach the result. It returns what was gathered,
     * empty on an immediate IOException.
     */
    public String deviceListing()
    {
        StringBuffer xmlData = new StringBuffer();
        BufferedReader fileIn = null;
        
        try 
        {
            File                fsIn    = new File(this.hwconfFile);
            FileInputStream     fisIn   = new FileInputStream(fsIn);
            InputStreamReader   inrIn   = new InputStreamReader(fisIn);
            fileIn  = new BufferedReader(inrIn);
            String              currentLine;
            int                 lineCounter = 0;
            wfwSection          section     = new wfwSection();
            DeviceValue         dv          = new  DeviceValue();
            
            section.set("");
            while ((currentLine = fileIn.readLine()) != null) 
            {
                lineCounter++;
                // A "-" on the first line is not treated as a separator, so no empty section is
                // built before the first record; having no colon, that line is then ignored.
                if ( currentLine.equals("-") && lineCounter > 1 )
                {
                    xmlData.append(section.build());
                    section.set("");
                }
                else
                {
                    // The split is at the first colon only, so "desc: a:b" gives key "desc" and
                    // value "a:b"; lines without a colon are dropped.
                    int colonIndex = currentLine.indexOf(":");
                    if ( colonIndex > -1 )
                    {
                        dv.set(currentLine.substring(colonIndex + 1).trim());
                        section.add("TOP", currentLine.substring(0, colonIndex).trim(), "TOP", dv.get());
                    }
                }
            }
            fileIn.close();
        } 
        catch (IOException e) 
        {
            if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, "deviceListing", "ERROR: " + e);
            if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "deviceListing", e);
        }
        finally
        {
            if ( fileIn != null )
            {
                try { fileIn.close(); } catch (IOException e) { }
            }
        }
        
        return xmlData.toString();
    }
    
    /**
     * The base file is the bridge file when bridged, otherwise the WAN file; its alias files live
     * in the same directory and share its name as a prefix.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void resetVirutalDevices()
    {
        File vfs; 
        if (this.isBridged()) 
        {
            vfs = new File(bridgeFile);
        }
        else
        {
            vfs = new File(wanFile);
        }
        
        File[] fileList = vfs.getParentFile().listFiles();
        for (int i = 0; i < fileList.length; i++)
        {
            // Deletes files whose name starts with the base name but is not the base itself; with
            // ifcfg-eth1 as base, ifcfg-eth1:0 and ifcfg-eth1:1 go and ifcfg-eth1 stays.
            if ( fileList[i].getName().startsWith(vfs.getName()) && !fileList[i].getName().equals(vfs.getName()) )
            {
                fileList[i].delete();
            }
        }
        
        // Clearing before the remapping makes getDeviceFromIp number aliases from 0 again; entries
        // sharing an address reuse the alias created for the first one.
        devices.clear();
        for (natConfiguration virt : (List<natConfiguration>) (List) virtual)
        {
            virt.setDevice(getDeviceFromIp(virt.getIpaddr()));
        }
        
        // Writes one file per alias that remapping created, named natFileBase plus the alias
        // device; a failed write is logged and the loop continues.
        for (ethernetDeviceConfiguration dev : devices)
        {
            try
            {
                dev.writeFile(natFileBase + dev.deviceGet());
            }
            catch (ConfigException e)
            {
                if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, "resetVirutalDevices", "Unable to Write Virtual Device Configuration");
            }
        }
    }

    /**
     * Returns lan or wan when the address matches theirs, then any existing alias with that
     * address, otherwise a new alias registered in devices; a null address returns null without
     * touching the list. lan and wan must already be set.
     */
    public ethernetDeviceConfiguration getDeviceFromIp(String ipaddr)
    {
        ethernetDeviceConfiguration dev = null;
        
        if ( ipaddr != null )
        {
            if ( ipaddr.equals(lan.ipaddrGet()) )
            {
                dev = lan;
            }
            else if ( ipaddr.equals(wan.ipaddrGet()) )
            {
                dev = wan;
            }
            else
            {
                for (ethernetDeviceConfiguration d : devices)
                {
                    if ( d.ipaddrGet().equals(ipaddr) )
                    {
                        dev = d;
                        break;
                    }
                }
            }
            if ( dev == null )
            {
                // Takes the WAN device name as the tail of wanFile after the prefix, then appends
                // the alias index: with defaults and two aliases already present the new device is
                // "eth1:2".
                String device = wanFile.substring(natFileBase.length());
                device += ":" + devices.size();
                dev = new ethernetDeviceConfiguration();
                dev.ipaddrSet(ipaddr);
                dev.deviceSet(device);
                devices.add(dev);
            }
        }
        
        return dev;
    }

    /**
     * Builds three new configurations and assigns them only at the end, so the reads of this.lan,
     * this.wan and this.bridge above see the old objects. The local bridge variable shadows the
     * field.
     */
    public void setupBridgeNetwork(String lanIp, String subnet)
    {
        ethernetDeviceConfiguration bridge = new ethernetDeviceConfiguration();
        if (this.bridge != null )
        {
            // Keeps the existing bridge device name when one is loaded, otherwise uses "br0".
            bridge.deviceSet(this.bridge.deviceGet());
        }
        else
        {
            bridge.deviceSet("br0");
        }
        // The bridge carries the LAN address and mask; broadcast and network stay null here,
        // unlike setupStandardNetwork, which computes them.
        bridge.bootprotoSet("static");
        bridge.broadcastSet(null);
        bridge.ipaddrSet(lanIp);
        bridge.subnetSet(subnet);
        bridge.networkSet(null);
        bridge.onbootSet("yes");
        bridge.typeSet("Bridge");
        bridge.dynamicSet(ethernetDeviceConfiguration.NULL_DYNAMIC);
        bridge.hwaddrSet(null);
        bridge.gatewaySet(null);
        bridge.bridgeSet(null);
        bridge.ipv6initSet(null);
        
        // LAN and WAN keep their device names and hardware addresses but lose all addressing and
        // point at the bridge by its device name.
        ethernetDeviceConfiguration ilan = new ethernetDeviceConfiguration();
        ilan.deviceSet(this.lan.deviceGet());
        ilan.bootprotoSet(null);
        ilan.broadcastSet(null);
        ilan.ipaddrSet(null);
        ilan.subnetSet(null);
        ilan.networkSet(null);
        ilan.onbootSet("yes");
        ilan.typeSet("Ethernet");
        ilan.dynamicSet(ethernetDeviceConfiguration.NULL_DYNAMIC);
        ilan.hwaddrSet(this.lan.hwaddrGet());
        ilan.gatewaySet(null);
        ilan.bridgeSet(bridge.deviceGet());
        ilan.ipv6initSet("no");
        
        ethernetDeviceConfiguration iwan = new ethernetDeviceConfiguration();
        iwan.deviceSet(this.wan.deviceGet());
        iwan.bootprotoSet(null);
        iwan.broadcastSet(null);
        iwan.ipaddrSet(null);
        iwan.subnetSet(null);
        iwan.networkSet(null);
        iwan.onbootSet("yes");
        iwan.typeSet("Ethernet");
        iwan.dynamicSet(ethernetDeviceConfiguration.NULL_DYNAMIC);
        iwan.hwaddrSet(this.wan.hwaddrGet());
        iwan.gatewaySet(null);
        iwan.bridgeSet(bridge.deviceGet());
        iwan.ipv6initSet("no");

        this.lan = ilan;
        this.wan = iwan;
        // From here isBridged returns true, so resetVirutalDevices works beside the bridge file.
        this.bridge = bridge;
    }
    
    /**
     * Gives both ports static addresses with broadcast and network derived from address and mask;
     * nulling the bridge makes isBridged false but deletes no bridge file.
     */
    public void setupStandardNetwork(String lanIp, String lanSubnet, String wanIp, String wanSubnet)
    {
        ethernetDeviceConfiguration ilan = new ethernetDeviceConfiguration();
        ilan.deviceSet(this.lan.deviceGet());
        ilan.bootprotoSet("static");
        ilan.broadcastSet(getBroadcast(lanIp, lanSubnet));
        ilan.ipaddrSet(lanIp);
        ilan.subnetSet(lanSubnet);
        ilan.networkSet(getNetwork(lanIp, lanSubnet));
        ilan.onbootSet("yes");
        ilan.typeSet("Ethernet");
        ilan.dynamicSet(ethernetDeviceConfiguration.NULL_DYNAMIC);
        ilan.hwaddrSet(this.lan.hwaddrGet());
        ilan.gatewaySet(null);
        ilan.bridgeSet(null);
        ilan.ipv6initSet(null);
        
        ethernetDeviceConfiguration iwan = new ethernetDeviceConfiguration();
        iwan.deviceSet(this.wan.deviceGet());
        iwan.bootprotoSet("static");
        iwan.broadcastSet(getBroadcast(wanIp, wanSubnet));
        iwan.ipaddrSet(wanIp);
        iwan.subnetSet(wanSubnet);
        iwan.networkSet(getNetwork(wanIp, wanSubnet));
        iwan.onbootSet("yes");
        iwan.typeSet("Ethernet");
        iwan.dynamicSet(ethernetDeviceConfiguration.NULL_DYNAMIC);
        iwan.hwaddrSet(this.wan.hwaddrGet());
        iwan.gatewaySet(null);
        iwan.bridgeSet(null);
        iwan.ipv6initSet(null);

        this.lan = ilan;
        this.wan = iwan;
        this.bridge = null;
    }
    
    public String getNetwork(String address, String mask)
    {
        StringBuffer network = new StringBuffer();
        
        StringTokenizer addressTokens = new StringTokenizer(address, ".");
        StringTokenizer maskTokens = new StringTokenizer(mask, ".");
        
        if ( addressTokens.countTokens() == 4 && maskTokens.countTokens() == 4 )
        {
            while ( addressTokens.hasMoreTokens() && maskTokens.hasMoreTokens() )
            {
                String a = addressTokens.nextToken();
                String b = maskTokens.nextToken();
              
                network.append(NumberUtil.parseInt(0, a) & NumberUtil.parseInt(255, b));
                if ( addressTokens.hasMoreTokens() && maskTokens.hasMoreTokens() )
                {
                    network.append(".");
                }
            }
        }

        return (network.toString());
    }
    
    public String getBroadcast(String address, String mask)
    {
        StringBuffer broadcast = new StringBuffer();
        
        StringTokenizer addressTokens = new StringTokenizer(address, ".");
        StringTokenizer maskTokens = new StringTokenizer(mask, ".");
        
        if ( addressTokens.countTokens() == 4 && maskTokens.countTokens() == 4 )
        {
            while ( addressTokens.hasMoreTokens() && maskTokens.hasMoreTokens() )
            {
                String a = addressTokens.nextToken();
                String b = maskTokens.nextToken();
              
                // The "& 255" keeps only the low eight bits of the inverted int: for mask octet 0
                // it gives 255 and for 255 it gives 0, so that address octet is unchanged.
                int network = NumberUtil.parseInt(0, a) | (~NumberUtil.parseInt(255, b) & 255);
                broadcast.append(network);
                if ( addressTokens.hasMoreTokens() && maskTokens.hasMoreTokens() )
                {
                    broadcast.append(".");
                }
            }
        }

        return (broadcast.toString());
    }
    
    public String lanFileGet()
    {
        return this.lanFile;
    }
    
    public String wanFileGet()
    {
        return this.wanFile;
    }
    
    public String bridgeFileGet()
    {
        return this.bridgeFile;
    }
    
    public String networkFileGet()
    {
        return this.networkFile;
    }
    
    public String dhcpFileGet()
    {
        return this.dhcpFile;
    }
    
    public String hwconfFileGet()
    {
        return this.hwconfFile;
    }
    
    public String dnsFileGet()
    {
        return this.dnsFile;
    }
    
    public String snifferFileGet()
    {
        return this.snifferFile;
    }
    
    public String hostsFileGet()
    {
        return this.hostsFile;
    }
    
    public String natFileBaseGet()
    {
        return this.natFileBase;
    }
    
    public networkConfiguration netGet()
    {
        return this.net;
    }
    
    public ethernetDeviceConfiguration wanGet()
    {
        return this.wan;
    }
    
    public ethernetDeviceConfiguration bridgeGet()
    {
        return this.bridge;
    }
    
    public ethernetDeviceConfiguration lanGet()
    {
        return this.lan;
    }
    
    public dnsConfiguration dnsGet()
    {
        return this.dns;
    }
    
    public snifferConfiguration snifferGet()
    {
        return this.sniffer;
    }
    
    public HostsFileWriter hostsGet()
    {
        return this.hosts;
    }
    
    public dhcpConfiguration dhcpGet()
    {
        return this.dhcp;
    }
    
    public iptablesConfiguration iptablesGet()
    {
        return this.iptables;
    }
    
    /**
     * Returns the same list object held in the field, so changes through it are seen by toXml and
     * resetVirutalDevices.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public List<natConfiguration> virtualGet()
    {
        return (List<natConfiguration>) (List) this.virtual;
    }
    
    public networkExecuter netexecGet()
    {
        return this.netexec;
    }
    
    /**
     * True whenever a bridge object is held, whether readBaseline, setupBridgeNetwork or bridgeSet
     * assigned it; setupStandardNetwork clears it.
     */
    public boolean isBridged()
    {
        return this.bridge != null;
    }
    
	/**
	 * Path setters change only the stored path; objects already loaded are not reparsed until
	 * readBaseline runs again.
	 */
	public void lanFileSet(String lanFile)
	{
		this.lanFile = lanFile;
	}
	
	public void wanFileSet(String wanFile)
	{
		this.wanFile = wanFile;
	}
	
	public void bridgeFileSet(String bridgeFile)
	{
		this.bridgeFile = bridgeFile;
	}
	
	public void networkFileSet(String networkFile)
	{
		this.networkFile = networkFile;
	}
	
	public void hwconfFileSet(String hwconfFile)
	{
		this.hwconfFile = hwconfFile;
	}
	
	public void dhcpFileSet(String dhcpFile)
	{
		this.dhcpFile = dhcpFile;
	}
	
	public void dnsFileSet(String dnsFile)
	{
		this.dnsFile = dnsFile;
	}
	
	public void snifferFileSet(String snifferFile)
	{
		this.snifferFile = snifferFile;
	}
	
	public void hostsFileSet(String hostsFile)
	{
		this.hostsFile = hostsFile;
	}
	
	public void natFileBaseSet(String natFileBase)
	{
		this.natFileBase = natFileBase;
	}
	
	/**
	 * Object setters replace the held object without reading or writing any file.
	 */
	public void netSet(networkConfiguration net)
	{
		this.net = net;
	}
	
	public void wanSet(ethernetDeviceConfiguration wan)
	{
		this.wan = wan;
	}
	
	public void bridgeSet(ethernetDeviceConfiguration bridge)
	{
		this.bridge = bridge;
	}
	
	public void lanSet(ethernetDeviceConfiguration lan)
	{
		this.lan = lan;
	}
	
	public void dnsSet(dnsConfiguration dns)
	{
		this.dns = dns;
	}
	
	public void snifferSet(snifferConfiguration sniffer)
	{
		this.sniffer = sniffer;
	}
	
	public void hostsSet(HostsFileWriter hosts)
	{
		this.hosts = hosts;
	}
	
	public void dhcpSet(dhcpConfiguration dhcp)
	{
		this.dhcp = dhcp;
	}
	
	public void iptablesSet(iptablesConfiguration iptables)
	{
		this.iptables = iptables;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void virtualSet(natConfiguration virtual)
	{
		((List) this.virtual).add(virtual);
	}
	
	public void netexecSet(networkExecuter netexec)
	{
		this.netexec = netexec;
	}
}

/*
 * Runs service, DHCP, firewall, power and interface-query commands for the host, using command
 * strings kept per instance that start as the public constants and can be replaced through the
 * setters. Most execute methods build a command line, hand it to a fresh CommandRunner, and log
 * the outcome: when execute returns false, the command and its output are logged at error level
 * and nothing is thrown; otherwise the output is logged at debug level. The iptables refresh first
 * has the iptables configuration write a script to a file, then runs that file with the configured
 * shell. retrieveCurrentNetworkInformation runs ifconfig through Runtime.exec instead and parses
 * its output into the given device configuration. toXml serializes the six configurable strings.
 */
package wc.utils.network;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import unnamed.CommandRunner;
import unnamed.ConfigException;
import unnamed.portForwardRule;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;

public final class networkExecuter
{
	//properties
	private static final String CURRENT_CLASS_NAME = "networkExecuter";
	//constants
	public static final String NETWORK_RESTART_COMMAND = "service network restart";	
	public static final String SNIFFER_RESTART_COMMAND = "service sniffer restart";	
	public static final String SNIFFER_STOP_COMMAND = "service sniffer stop";	
	/**
	 * A script path rather than a full command: executeDHCPStart and executeDHCPStop append "
	 * start" or " stop" to the configured value.
	 */
	public static final String DHCP_START_COMMAND = "/etc/rc.d/init.d/dhcpd";
	public static final String BASH_COMMAND = "/bin/sh";
	/**
	 * Has no instance field or setter, so shutdown and restart always use this path, with init
	 * runlevel 0 to halt and 6 to reboot.
	 */
	public static final String INIT_COMMAND = "/sbin/init";
	public static final String IFCONFIG_COMMAND = "/sbin/ifconfig";
	//variables
	private String networkRestartCommand = NETWORK_RESTART_COMMAND;
	private String snifferRestartCommand = SNIFFER_RESTART_COMMAND;
	private String snifferStopCommand = SNIFFER_STOP_COMMAND;
	private String dhcpStartCommand = DHCP_START_COMMAND;
	private String bashCommand = BASH_COMMAND;
	private String ifconfigCommand = IFCONFIG_COMMAND;

	/**
	 * Writes one set element per configurable command, in field order, each ending in a newline;
	 * with the defaults the fifth line is <set bashCommand="/bin/sh" />. INIT_COMMAND is not
	 * written because it has no field.
	 */
	public String toXml()
	{
		StringBuffer result = new StringBuffer();
		result.append ( "<set networkRestartCommand=\"" ).append ( networkRestartCommand ).append ( "\" />" ).append ( "\n" );
		result.append ( "<set snifferRestartCommand=\"" ).append ( snifferRestartCommand ).append ( "\" />" ).append ( "\n" );
		result.append ( "<set snifferStopCommand=\"" ).append ( snifferStopCommand ).append ( "\" />" ).append ( "\n" );
		result.append ( "<set dhcpStartCommand=\"" ).append ( dhcpStartCommand ).append ( "\" />" ).append ( "\n" );
		result.append ( "<set bashCommand=\"" ).append ( bashCommand ).append ( "\" />" ).append ( "\n" );
		result.append ( "<set ifconfigCommand=\"" ).append ( ifconfigCommand ).append ( "\" />" ).append ( "\n" );
		return result.toString();
	}

	public void executeNetworkRestart() throws ConfigException
	{
		CommandRunner commandRunner = new CommandRunner();
		boolean commandResult = commandRunner.execute ( networkRestartCommand );
		// A false result is only logged here. The runner's output is still read so the log shows
		// what the command printed.
		if ( commandResult == false )
		{
			if ( logging.getInstance().perrReady() )
				logging.getInstance().perr ( CURRENT_CLASS_NAME, "executeNetworkRestart", "ERROR: " + networkRestartCommand );
			if ( logging.getInstance().perrReady() )
				logging.getInstance().perr ( CURRENT_CLASS_NAME, "executeNetworkRestart", "ERROR result:\n" + 
														  commandRunner.getOutput() );
		}
		else
		{
			if ( logging.getInstance().pdebugReady() )
				logging.getInstance().pdebug ( CURRENT_CLASS_NAME, "executeNetworkRestart", "result:\n" + 
													   commandRunner.getOutput() );
		}
	}

	public void executeSnifferRestart() throws ConfigException
	{
		CommandRunner commandRunner = new CommandRunner();
		boolean commandResult = commandRunner.execute ( snifferRestartCommand );
		if ( commandResult == false )
		{
			if ( logging.getInstance().perrReady() )
				logging.getInstance().perr ( CURRENT_CLASS_NAME, "executeSnifferRestart", "ERROR: " + snifferRestartCommand );
			if ( logging.getInstance().perrReady() )
				logging.getInstance().perr ( CURRENT_CLASS_NAME, "executeSnifferRestart", "ERROR result:\n" + 
														  commandRunner.getOutput() );
		}
		else
		{
			if ( logging.getInstance().pdebugReady() )
				logging.getInstance().pdebug ( CURRENT_CLASS_NAME, "executeSnifferRestart", "result:\n" + 
													   commandRunner.getOutput() );
			// The system event is recorded only on success, so a failed restart leaves just the
			// error log entries.
			loggingEvent.system ( "protocol manager was restarted" );
		}
	}

	public void executeSnifferStop() throws ConfigException
	{
		CommandRunner commandRunner = new CommandRunner();
		boolean commandResult = commandRunner.execute ( snifferStopCommand );
		if ( commandResult == false )
		{
			if ( logging.getInstance().perrReady() )
				logging.getInstance().perr ( CURRENT_CLASS_NAME, "executeSnifferStop", "ERROR: " + snifferStopCommand );
			if ( logging.getInstance().perrReady() )
				logging.getInstance().perr ( CURRENT_CLASS_NAME, "executeSnifferStop", "ERROR result:\n" + 
														  commandRunner.getOutput() );
		}
		else
		{
			if ( logging.getInstance().pdebugReady() )
				logging.getInstance().pdebug ( CURRENT_CLASS_NAME, "executeSnifferStop", "result:\n" + 
													   commandRunner.getOutput() );
			// As with the restart, the stop event is recorded only when the runner reports
			// success.
			loggingEvent.system ( "sniffer was stopped" );
		}
	}

	public void executeDHCPStart() throws ConfigException
	{
		// With the default path this runs "/etc/rc.d/init.d/dhcpd start".
		String fullCommand = dhcpStartCommand + " start";
		CommandRunner commandRunner = new CommandRunner();
		boolean commandResult = commandRunner.execute ( fullCommand );
		if ( commandResult == false )
		{
			if ( logging.getInstance().perrReady() )
				logging.getInstance().perr ( CURRENT_CLASS_NAME, "executeDHCPStart", "ERROR: " + fullCommand );
			if ( logging.getInstance().perrReady() )
				logging.getInstance().perr ( CURRENT_CLASS_NAME, "executeDHCPStart", "ERROR result:\n" + 
														  commandRunner.getOutput() );
		}
		else
		{
			if ( logging.getInstance().pdebugReady() )
				logging.getInstance().pdebug ( CURRENT_CLASS_NAME, "executeDHCPStart", "result:\n" + 
													   commandRunner.getOutput() );
		}
	}

	public void executeDHCPStop() throws ConfigException
	{
		// Stop uses the same configured script as start, with the argument changed, e.g.
		// "/etc/rc.d/init.d/dhcpd stop".
		String fullCommand = dhcpStartCommand + " stop";
		CommandRunner commandRunner = new CommandRunner();
		boolean commandResult = commandRunner.execute ( fullCommand );
		if ( commandResult == false )
		{
			if ( logging.getInstance().perrReady() )
				logging.getInstance().perr ( CURRENT_CLASS_NAME, "executeDHCPStop", "ERROR: " + fullCommand );
			if ( logging.getInstance().perrReady() )
				logging.getInstance().perr ( CURRENT_CLASS_NAME, "executeDHCPStop", "ERROR result:\n" + 
														  commandRunner.getOutput() );
		}
		else
		{
			if ( logging.getInstance().pdebugReady() )
				logging.getInstance().pdebug ( CURRENT_CLASS_NAME, "executeDHCPStop", "result:\n" + 
													   commandRunner.getOutput() );
		}
	}

	/**
	 * The three device configurations, the network configuration and the custom forwarding rules
	 * are passed straight to iptablesConfig.writeFile. This method only adds the file location and
	 * the shell invocation.
	 */
	public void executeIptablesRefresh( iptablesConfiguration iptablesConfig, 
															ethernetDeviceConfiguration eth1Conf,
															ethernetDeviceConfiguration eth2Conf,		
															ethernetDeviceConfiguration eth3Conf,
															networkConfiguration networkConf,
															List<portForwardRule> customRules ) throws ConfigException	
	{
		// The script name is the same on every call, so each refresh reuses one path under the
		// product's database directory.
		File tempFile = new File( utilProductPaths.createDbPath ( "temp.ipt" ) );
		// The script must be written before the shell runs, because the shell executes whatever
		// this file holds at that moment.
		iptablesConfig.writeFile ( tempFile.getAbsolutePath(), eth1Conf, eth2Conf, eth3Conf, networkConf, customRules );
		// This local variable shadows the field of the same name. It is built through the getter,
		// giving for example "/bin/sh /abs/db/temp.ipt".
		String bashCommand = bashCommandGet() + " " + tempFile.getAbsolutePath();
		CommandRunner commandRunner = new CommandRunner();
		boolean commandResult = commandRunner.execute ( bashCommand );
		if ( commandResult == false )
		{
			if ( logging.getInstance().perrReady() )
				logging.getInstance().perr ( CURRENT_CLASS_NAME, "executeIptablesRefresh", "ERROR: " + bashCommand );
			if ( logging.getInstance().perrReady() )
				logging.getInstance().perr ( CURRENT_CLASS_NAME, "executeIptablesRefresh", "ERROR result:\n" + 
														  commandRunner.getOutput() );
		}
		else
		{
			if ( logging.getInstance().pdebugReady() )
				logging.getInstance().pdebug ( CURRENT_CLASS_NAME, "executeIptablesRefresh", "result:\n" + 
													   commandRunner.getOutput() );
		}
	}

	public void executeSystemShutdown() throws ConfigException	
	{
		// Runlevel 0 of init; with the constant this runs "/sbin/init 0".
		String bashCommand = INIT_COMMAND + " 0";
		CommandRunner commandRunner = new CommandRunner();
		boolean commandResult = commandRunner.execute ( bashCommand );
		if ( commandResult == false )
		{
			if ( logging.getInstance().perrReady() )
				logging.getInstance().perr ( CURRENT_CLASS_NAME, "executeSystemShutdown", "ERROR: " + bashCommand );
			if ( logging.getInstance().perrReady() )
				logging.getInstance().perr ( CURRENT_CLASS_NAME, "executeSystemShutdown", "ERROR result:\n" + 
														  commandRunner.getOutput() );
		}
		else
		{
			if ( logging.getInstance().pdebugReady() )
				logging.getInstance().pdebug ( CURRENT_CLASS_NAME, "executeSystemShutdown", "result:\n" + 
													   commandRunner.getOutput() );
		}		
	}

	public void executeSystemRestart() throws ConfigException	
	{
		// Runlevel 6 of init; with the constant this runs "/sbin/init 6".
		String bashCommand = INIT_COMMAND + " 6";
		CommandRunner commandRunner = new CommandRunner();
		boolean commandResult = commandRunner.execute ( bashCommand );
		if ( commandResult == false )
		{
			if ( logging.getInstance().perrReady() )
				logging.getInstance().perr ( CURRENT_CLASS_NAME, "executeSystemRestart", "ERROR: " + bashCommand );
			if ( logging.getInstance().perrReady() )
				logging.getInstance().perr ( CURRENT_CLASS_NAME, "executeSystemRestart", "ERROR result:\n" + 
														  commandRunner.getOutput() );
		}
		else
		{
			if ( logging.getInstance().pdebugReady() )
				logging.getInstance().pdebug ( CURRENT_CLASS_NAME, "executeSystemRestart", "result:\n" + 
													   commandRunner.getOutput() );
		}		
	}

	/**
	 * Reads the device's current address, broadcast and netmask from ifconfig's standard output
	 * and stores them on ethXConf. Only lines carrying all three markers are used; if several
	 * match, the last one wins, and if none match, ethXConf is left unchanged. An IOException is
	 * rethrown as ConfigException naming the device, and the process is released in every case.
	 */
	public void retrieveCurrentNetworkInformation( ethernetDeviceConfiguration ethXConf ) throws ConfigException
	{
		String systemCommand = ifconfigCommandGet() + " " + ethXConf.deviceGet();

		Process           p    = null;
		try
		{
			// Runtime.exec(String) splits the command on whitespace and runs it without a shell,
			// so the configured ifconfig value must be a plain program path with arguments.
			p    = Runtime.getRuntime().exec( systemCommand );
			InputStreamReader isr  = new InputStreamReader( p.getInputStream() );
			BufferedReader    br   = new BufferedReader( isr );
			String    line   = null;
			StringBuffer buffer = new StringBuffer();
			while ( ( line = br.readLine()) != null ) 
			{
				buffer.append ( line );
				line = line.trim();
				// Lines such as "inet6 addr: ..." also start with "inet". They lack "Bcast:" and
				// are dropped by the marker check below.
				if ( !line.startsWith ( "inet" ) )
					continue;

				// expects the "inet addr:... Bcast:... Mask:..." line of ifconfig
				int startInet = line.indexOf ( "inet addr:" );
				int startBroadcast = line.indexOf ( "Bcast:" );
				int startMask = line.indexOf ( "Mask:" );

				if ( startInet == -1 || startBroadcast == -1 || startMask == -1 )
					continue;

				String ipaddress = line.substring( startInet + 10, startBroadcast );
				ipaddress = ipaddress.trim();

				String broadcast = line.substring( startBroadcast + 6, startMask );
				broadcast = broadcast.trim();

				String subnet = line.substring( startMask + 5 );
				subnet = subnet.trim();

				ethXConf.ipaddrSet ( ipaddress );
				ethXConf.broadcastSet ( broadcast );
				ethXConf.subnetSet ( subnet );
			}
	      // The reader is closed only when the loop finishes normally. The finally block below
	      // closes the process streams either way.
	      br.close();
		}
		catch ( IOException exc )
		{
			throw new ConfigException( "Unable to obtain current ipaddress for (" + ethXConf.deviceGet() + ")->" + exc.getMessage() );
		}
		finally
		{
			// p is still null when exec itself threw, so there is no process to release.
			if ( p != null )
				closeProcess ( p );
		}
	}

	/**
	 * Each stream is closed in its own try so a failure on one still lets the others close. The
	 * process is then destroyed.
	 */
	private static void closeProcess( Process p )
	{
		try { p.getOutputStream().close(); } catch ( IOException exc ) { }
		try { p.getInputStream().close(); } catch ( IOException exc ) { }
		try { p.getErrorStream().close(); } catch ( IOException exc ) { }
		p.destroy();
	}

	/**
	 * The getters return the current values, which are the constants unless a setter replaced
	 * them.
	 */
	public String networkRestartCommandGet()
	{
		return networkRestartCommand;	
	}
	public String dhcpStartCommandGet()
	{
		return dhcpStartCommand;	
	}
	public String bashCommandGet()
	{
		return bashCommand;	
	}
	public String ifconfigCommandGet()
	{
		return ifconfigCommand;	
	}	
	public String snifferRestartCommandGet()
	{
		return snifferRestartCommand;	
	}
	public String snifferStopCommandGet()
	{
		return snifferStopCommand;	
	}

	/**
	 * Setters store the value as given. It is used on the next matching execute call and in the
	 * next toXml output.
	 */
	public void networkRestartCommandSet(String value)
	{
		networkRestartCommand = value;	
	}
	public void dhcpStartCommandSet(String value)
	{
		dhcpStartCommand = value;	
	}
	public void bashCommandSet(String value)
	{
		bashCommand = value;	
	}
	public void ifconfigCommandSet(String value)
	{
		ifconfigCommand = value;	
	}
	public void snifferRestartCommandSet(String value)
	{
		snifferRestartCommand = value;	
	}
	public void snifferStopCommandSet(String value)
	{
		snifferStopCommand = value;	
	}

}

package unnamed;

import wc.utils.network.ethernetDeviceConfiguration;

/**
 * One port forwarding rule of the iptables script: a type code, the target address and the
 * ports, optionally matched on its own external device.
 */
public class portForwardRule {

	private String name;
	private int type;
	private ethernetDeviceConfiguration externalDevice;
	private String targetAddress;
	private String firstPort;
	private String secondPort;

	public portForwardRule(String name, int type, ethernetDeviceConfiguration externalDevice,
			String targetAddress, String firstPort, String secondPort) {
		this.name = name;
		this.type = type;
		this.externalDevice = externalDevice;
		this.targetAddress = targetAddress;
		this.firstPort = firstPort;
		this.secondPort = secondPort;
	}

	public String nameGet() {
		return name;
	}

	public int typeGet() {
		return type;
	}

	public ethernetDeviceConfiguration externalDeviceGet() {
		return externalDevice;
	}

	public String targetAddressGet() {
		return targetAddress;
	}

	public String firstPortGet() {
		return firstPort;
	}

	public String secondPortGet() {
		return secondPort;
	}
}

package wc.utils.network;

import unnamed.JsonEscaper;

/**
 * A virtual (alias) interface address of the appliance, bound to the device that carries it.
 */
public final class natConfiguration {

	private String ipaddr = null;
	private String description = null;
	private ethernetDeviceConfiguration device = null;

	public String toXml() {
		StringBuffer returnData = new StringBuffer();
		if (ipaddr != null) {
			returnData.append("\t\t\t<set ipaddr=\"").append(ipaddr).append("\"/>\n");
		}
		if (description != null) {
			returnData.append("\t\t\t<set description=\"").append(JsonEscaper.escape(description)).append("\"/>\n");
		}
		return returnData.toString();
	}

	public String getIpaddr() {
		return ipaddr;
	}

	public String getDescription() {
		return description;
	}

	public void ipaddrSet(String ipaddr) {
		this.ipaddr = ipaddr;
	}

	public void descriptionSet(String description) {
		this.description = description;
	}

	public void setDevice(ethernetDeviceConfiguration device) {
		this.device = device;
	}
}

package unnamed;

/**
 * What the packet reader reported for one client ip/port: the destination IP and when it came.
 */
public final class PacketEntry {

	private final String data;
	private final long time;

	public PacketEntry(String data, long time) {
		this.data = data;
		this.time = time;
	}

	public String getData() {
		return data;
	}

	public long getTime() {
		return time;
	}

	/** The destination IP of the data as 4 bytes ("10.0.0.5" gives 10, 0, 0, 5). */
	public byte[] getAddress() {
		byte[] address = new byte[4];
		for (int i = 0; i < 4; i++) {
			address[i] = (byte) NumberUtil.parseInt(0, StringUtil.getField(data.trim(), ".", i + 1));
		}
		return address;
	}
}

package unnamed;

/**
 * NTLM type 1 (negotiate) message: the client's flags, domain and workstation (OEM strings).
 */
public class NtlmType1Message extends NtlmMessage {

	private String domain = "";
	private String workstation = "";

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setWorkstation(String workstation) {
		this.workstation = workstation;
	}

	@Override
	protected void decode(byte[] data) {
		flags.setValue(data.length >= 16 ? readInt(data, 12, 4) : 0);
		if (data.length >= 32) {
			domain = NtlmCodec.bytesToString(data, readInt(data, 20, 4), readInt(data, 16, 2));
			workstation = NtlmCodec.bytesToString(data, readInt(data, 28, 4), readInt(data, 24, 2));
		}
	}

	@Override
	public String encode() {
		return assemble(1, new byte[32], 12, new int[] { 16, 24 },
				new byte[][] { NtlmCodec.toAsciiBytes(domain == null ? "" : domain),
						NtlmCodec.toAsciiBytes(workstation == null ? "" : workstation) });
	}
}

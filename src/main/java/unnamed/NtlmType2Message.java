package unnamed;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;

/**
 * NTLM type 2 (challenge) message: the server's random 8 byte challenge, its target name and
 * the target information (NetBIOS and DNS names of domain and server), strings in Unicode.
 */
public class NtlmType2Message extends NtlmMessage {

	private static final SecureRandom random = new SecureRandom();

	private byte[] challenge = new byte[8];
	private String targetName = "";
	private String domainName = "";
	private String serverName = "";
	private String dnsDomainName = "";
	private String dnsServerName = "";

	public NtlmType2Message() {
		random.nextBytes(challenge);
		// Unicode, request target, NTLM, always sign, target type domain, target info
		flags.setValue(0x818205);
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setDnsDomainName(String dnsDomainName) {
		this.dnsDomainName = dnsDomainName;
	}

	public void setDnsServerName(String dnsServerName) {
		this.dnsServerName = dnsServerName;
	}

	public byte[] getChallenge() {
		return challenge;
	}

	@Override
	protected void decode(byte[] data) {
		flags.setValue(readInt(data, 20, 4));
		targetName = readString(data, 12);
		challenge = NtlmCodec.copyRange(data, 24, 8);
	}

	@Override
	public String encode() {
		// target information: (type, length, value) pairs ending with type 0
		ByteArrayOutputStream info = new ByteArrayOutputStream();
		String[] names = { domainName, serverName, dnsDomainName, dnsServerName };
		int[] types = { 2, 1, 4, 3 };
		for (int i = 0; i < names.length; i++) {
			byte[] value = toBytes(names[i]);
			info.writeBytes(NtlmCodec.intToLittleEndianBytes(types[i], 2));
			info.writeBytes(NtlmCodec.intToLittleEndianBytes(value.length, 2));
			info.writeBytes(value);
		}
		info.writeBytes(new byte[4]);
		byte[] head = new byte[48];
		System.arraycopy(challenge, 0, head, 24, 8);
		return assemble(2, head, 20, new int[] { 12, 40 }, new byte[][] { toBytes(targetName), info.toByteArray() });
	}
}

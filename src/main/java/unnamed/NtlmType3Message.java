package unnamed;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * NTLM type 3 (authenticate) message: the client's domain, user and workstation and its
 * responses to the server's challenge, made from the password (NTLM, or NTLM2 session response
 * when the flags ask for extended session security).
 */
public class NtlmType3Message extends NtlmMessage {

	private static final int EXTENDED_SESSION_SECURITY = 0x80000;

	private String domain = "";
	private String user = "";
	private String workstation = "";
	private String password = "";
	private byte[] challenge = new byte[8];

	/** null when the message names no domain. */
	public String getDomain() {
		return domain.equals("") ? null : domain;
	}

	public String getUser() {
		return user;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setWorkstation(String workstation) {
		this.workstation = workstation;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setChallenge(byte[] challenge) {
		this.challenge = challenge;
	}

	@Override
	protected void decode(byte[] data) {
		// messages whose payload starts before offset 64 carry no flags: OEM strings
		flags.setValue(readInt(data, 32, 4) >= 64 ? readInt(data, 60, 4) : 0);
		domain = readString(data, 28);
		user = readString(data, 36);
		workstation = readString(data, 44);
	}

	@Override
	public String encode() {
		byte[] lm;
		byte[] nt;
		try {
			byte[] hash = md4(NtlmCodec.toUnicodeBytes(password == null ? "" : password));
			if ((flags.getValue() & EXTENDED_SESSION_SECURITY) != 0) {
				byte[] client = new byte[8];
				new SecureRandom().nextBytes(client);
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(challenge);
				nt = desl(hash, NtlmCodec.copyRange(md5.digest(client), 0, 8));
				lm = new byte[24];
				System.arraycopy(client, 0, lm, 0, 8);
			} else {
				nt = desl(hash, challenge);
				lm = nt;
			}
		} catch (Exception e) {
			throw new IllegalStateException("NTLM response: " + e, e);
		}
		return assemble(3, new byte[64], 60, new int[] { 12, 20, 28, 36, 44, 52 },
				new byte[][] { lm, nt, toBytes(domain), toBytes(user), toBytes(workstation), new byte[0] });
	}

	/** The 16 byte key, padded to 21, as three DES keys each encrypting data. */
	private static byte[] desl(byte[] key16, byte[] data) throws Exception {
		byte[] key = new byte[21];
		System.arraycopy(key16, 0, key, 0, 16);
		byte[] out = new byte[24];
		for (int k = 0; k < 3; k++) {
			long bits = 0;
			for (int i = 0; i < 7; i++) {
				bits = (bits << 8) | (key[k * 7 + i] & 0xff);
			}
			byte[] des = new byte[8];
			for (int i = 0; i < 8; i++) {
				des[i] = (byte) (((bits >>> (49 - 7 * i)) & 0x7f) << 1);
			}
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(des, "DES"));
			System.arraycopy(cipher.doFinal(data, 0, 8), 0, out, k * 8, 8);
		}
		return out;
	}

	private static final int[][] ORDER = { { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 },
			{ 0, 4, 8, 12, 1, 5, 9, 13, 2, 6, 10, 14, 3, 7, 11, 15 },
			{ 0, 8, 4, 12, 2, 10, 6, 14, 1, 9, 5, 13, 3, 11, 7, 15 } };

	private static final int[][] SHIFT = { { 3, 7, 11, 19 }, { 3, 5, 9, 13 }, { 3, 9, 11, 15 } };

	/** MD4 (RFC 1320), the NT password hash; the JDK does not offer it. */
	static byte[] md4(byte[] in) {
		int[] x = new int[(((in.length + 8) >>> 6) + 1) * 16];
		for (int i = 0; i < in.length; i++) {
			x[i >>> 2] |= (in[i] & 0xff) << ((i & 3) * 8);
		}
		x[in.length >>> 2] |= 0x80 << ((in.length & 3) * 8);
		x[x.length - 2] = in.length * 8;
		int[] h = { 0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476 };
		for (int blk = 0; blk < x.length; blk += 16) {
			int a = h[0], b = h[1], c = h[2], d = h[3];
			for (int r = 0; r < 3; r++) {
				for (int i = 0; i < 16; i++) {
					int f = (r == 0) ? (b & c) | (~b & d) : (r == 1) ? (b & c) | (b & d) | (c & d) : b ^ c ^ d;
					int t = Integer.rotateLeft(a + f + x[blk + ORDER[r][i]] + (r == 0 ? 0 : r == 1 ? 0x5a827999 : 0x6ed9eba1),
							SHIFT[r][i & 3]);
					a = d;
					d = c;
					c = b;
					b = t;
				}
			}
			h[0] += a;
			h[1] += b;
			h[2] += c;
			h[3] += d;
		}
		byte[] out = new byte[16];
		for (int i = 0; i < 16; i++) {
			out[i] = (byte) (h[i >>> 2] >>> ((i & 3) * 8));
		}
		return out;
	}
}

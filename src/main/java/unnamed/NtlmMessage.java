package unnamed;

import java.util.Arrays;
import java.util.Base64;

/**
 * An NTLM authentication message (NTLMSSP) as carried in Base64 by the (Proxy-)Authorization
 * headers: type 1 negotiate, type 2 challenge, type 3 authenticate.
 */
public abstract class NtlmMessage {

	/** Strings are Unicode (UTF-16LE) rather than OEM. */
	public static final int UNICODE = 0x1;

	private static final byte[] SIGNATURE = NtlmCodec.toAsciiBytes("NTLMSSP\0");

	/** The message flags. */
	public static final class Flags {
		private int value;

		public int getValue() {
			return value;
		}

		public void setValue(int value) {
			this.value = value;
		}
	}

	protected final Flags flags = new Flags();

	public Flags getFlags() {
		return flags;
	}

	/**
	 * Decodes a Base64 message; null when it is no NTLM message of type 1, 2 or 3.
	 */
	public static NtlmMessage parse(String base64) {
		try {
			byte[] data = Base64.getDecoder().decode(base64.trim());
			if (!Arrays.equals(NtlmCodec.copyRange(data, 0, 8), SIGNATURE)) {
				return null;
			}
			int type = readInt(data, 8, 4);
			NtlmMessage message = (type == 1) ? new NtlmType1Message()
					: (type == 2) ? new NtlmType2Message() : (type == 3) ? new NtlmType3Message() : null;
			if (message != null) {
				message.decode(data);
			}
			return message;
		} catch (RuntimeException e) {
			// not Base64, or shorter than its fields say
			return null;
		}
	}

	/** Reads the fields of the message from its bytes. */
	protected abstract void decode(byte[] data);

	/** The message in Base64. */
	public abstract String encode();

	protected static int readInt(byte[] data, int offset, int length) {
		return NtlmCodec.fromLittleEndian(NtlmCodec.copyRange(data, offset, length));
	}

	/** The string a security buffer (length, room, offset) at pos points to. */
	protected String readString(byte[] data, int pos) {
		int length = readInt(data, pos, 2);
		int offset = readInt(data, pos + 4, 4);
		return ((flags.getValue() & UNICODE) != 0) ? NtlmCodec.bytesToUnicode(data, offset, length)
				: NtlmCodec.bytesToString(data, offset, length);
	}

	/** The string as the flags say: Unicode or OEM; null gives no bytes. */
	protected byte[] toBytes(String s) {
		String text = (s == null) ? "" : s;
		return ((flags.getValue() & UNICODE) != 0) ? NtlmCodec.toUnicodeBytes(text) : NtlmCodec.toAsciiBytes(text);
	}

	/**
	 * Builds a message: the fixed part of headerLength bytes with the signature, type and flags
	 * (at flagsPos), fixed fields put in by the caller, and one security buffer at each of
	 * bufferPos pointing to its payload, appended in order.
	 */
	protected String assemble(int type, byte[] head, int flagsPos, int[] bufferPos, byte[][] payloads) {
		int total = head.length;
		for (byte[] p : payloads) {
			total += p.length;
		}
		byte[] out = Arrays.copyOf(head, total);
		System.arraycopy(SIGNATURE, 0, out, 0, 8);
		System.arraycopy(NtlmCodec.intToLittleEndianBytes(type, 4), 0, out, 8, 4);
		System.arraycopy(NtlmCodec.intToLittleEndianBytes(flags.getValue(), 4), 0, out, flagsPos, 4);
		int offset = head.length;
		for (int i = 0; i < payloads.length; i++) {
			byte[] len = NtlmCodec.intToLittleEndianBytes(payloads[i].length, 2);
			System.arraycopy(len, 0, out, bufferPos[i], 2);
			System.arraycopy(len, 0, out, bufferPos[i] + 2, 2);
			System.arraycopy(NtlmCodec.intToLittleEndianBytes(offset, 4), 0, out, bufferPos[i] + 4, 4);
			System.arraycopy(payloads[i], 0, out, offset, payloads[i].length);
			offset += payloads[i].length;
		}
		return Base64.getEncoder().encodeToString(out);
	}
}

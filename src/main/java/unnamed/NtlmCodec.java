package unnamed;

/**
 * NTLM Function Library
 * 
 */
public final class NtlmCodec {

	private static final String SOURCE_NAME = "ntlmFunctions";

	private static final char[] HexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };


	/**
	 * Copies 'length' bytes from 'src', beginning at 'srcStart'.
	 * 
	 * @param src
	 * @param srcStart
	 * @param length
	 * @return
	 */
	public static byte[] copyRange(byte[] src, int srcStart, int length) {
		byte[] ret = new byte[length];
		System.arraycopy(src, srcStart, ret, 0, length);
		return ret;
	}

	/**
	 * Copies 'src' from 'srcStart' to the end of the array.
	 * 
	 * @param src
	 * @param srcStart
	 * @return
	 */
	public static byte[] copyTail(byte[] src, int srcStart) {
		byte[] ret = new byte[src.length - srcStart];
		System.arraycopy(src, srcStart, ret, 0, src.length - srcStart);
		return ret;
	}

	/**
	 * Given 'src', beginning with 'srcStart' for 'length' bytes, returns a
	 * String containing that portion of 'src'.
	 * 
	 * @param src
	 * @param srcStart
	 * @param length
	 * @return
	 */
	public static String bytesToString(byte[] src, int srcStart, int length) {
		return new String(copyRange(src, srcStart, length));
	}

	/**
	 * Decodes a number from Little-Endian format.
	 * 
	 * @param src
	 * @return
	 */
	public static int fromLittleEndian(byte[] src) {
		int ret = 0;

		for (int i = src.length - 1; i > -1; i--) {
			ret = (ret << 8) + (((src[i] & 0xf0) >>> 4) * 16) + (src[i] & 0xf);
		}

		return ret;
	}

	/**
	 * Decodes a number from Big-Endian format.
	 * 
	 * @param src
	 * @return
	 */
	public static int fromBigEndian(byte[] src) {
		int ret = 0;
		for (int i = 0; i < src.length; i++) {
			ret = (ret << 8) + (((src[i] & 0xf0) >>> 4) * 16) + (src[i] & 0xf);
		}

		return ret;
	}

	/**
	 * Given Little-Endian Unicode in 'src' beginning with 'srcStart' for
	 * 'length' bytes, returns a String.
	 * 
	 * @param src
	 * @param srcStart
	 * @param length
	 * @return
	 */
	public static String bytesToUnicode(byte[] src, int srcStart, int length) {
		StringBuffer sb = new StringBuffer();

		for (int i = srcStart; i < srcStart + length; i += 2) {
			sb.append((char) fromLittleEndian(copyRange(src, i, 2)));
		}

		return sb.toString();
	}

	/**
	 * Converts 'src' to a hex String prefixed by '0x'.
	 * 
	 * @param src
	 * @return
	 */
	public static String toHexString(byte[] src) {
		StringBuffer sb = new StringBuffer();

		//
		// Since we'll put the results in a String,
		// prefix with '0x' to simplify the round-trip process.
		//
		sb.append("0x");

		for (int i = 0; i < src.length; i++) {
			sb.append(HexDigits[(src[i] & 0xf0) >>> 4]);
			sb.append(HexDigits[(src[i] & 0xf)]);
		}

		return sb.toString();
	}

	/**
	 * Converts a hex String to a byte array.
	 * 
	 * This method is *intended* to reverse the 'toHexString(byte[])' method.
	 * Therefore, this assumes the hex-String is prefixed by '0x'.
	 * 
	 * @param src
	 * @return
	 */
	public static byte[] hexToBytes(String src) {

		String hex = src.substring(2);// strip 0x prefix
		byte[] ret = new byte[hex.length() / 2];

		for (int i = 0; i < (hex.length() / 2); i++) {

			char nh = hex.charAt(i * 2);
			char nl = hex.charAt((i * 2) + 1);

			for (int c = 0; c < NtlmCodec.HexDigits.length; c++) {
				if (nh == NtlmCodec.HexDigits[c]) {
					ret[i] = (byte) (c << 4);
					break;
				}
			}

			for (int c = 0; c < NtlmCodec.HexDigits.length; c++) {
				if (nl == NtlmCodec.HexDigits[c]) {
					ret[i] += c;
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * Given an ASCII String, returns it as only its bytes.
	 * 
	 * @param s
	 * @return
	 */
	public static byte[] toAsciiBytes(String s) {
		return s.getBytes();
	}

	/**
	 * Given an ASCII String, returns it in Little-Endian Unicode.
	 * 
	 * @param s
	 * @return
	 */
	public static byte[] toUnicodeBytes(String s) {
		byte[] ret = new byte[s.length() * 2];

		for (int i = 0; i < s.length(); i++) {
			// in Java, chars are stored in a Unicode 16-bit format

			char ch = s.charAt(i);

			ret[2 * i + 1] = (byte) ((ch & 0xff00) >>> 8); // high order bits
			// 8-15
			ret[2 * i] = (byte) (ch & 0xff); // low order bits 0-7
		}

		return ret;
	}

	/**
	 * Converts an 'int' to a little-endian array of bytes.
	 * 
	 * @param i
	 * @param length
	 *            The length of the resulting array.
	 * @return
	 */
	public static byte[] intToLittleEndianBytes(int i, int length) {
		byte[] ret = new byte[length];
		int n = i;

		for (; length > 0; length--) {
			ret[ret.length - length] = (byte) (n & 0xff);
			n = n >>> 8;
		}

		return ret;
	}

	/**
	 * Converts an 'int' to a big-endian array of bytes.
	 * 
	 * @param i
	 * @param length
	 *            The length of the resulting array.
	 * @return
	 */
	public static byte[] intToBigEndianBytes(int i, int length) {
		byte[] ret = new byte[length];
		int n = i;

		for (int end = length; end > 0; end--) {
			ret[end - 1] = (byte) (n & 0xff);
			n = n >>> 8;
		}

		return ret;
	}

}

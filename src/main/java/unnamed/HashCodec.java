package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes URLs and domains to the 32 hex digit MD5 form used by the control lists.
 */
public class HashCodec {
	private static final HashCodec instance = new HashCodec();

	public static HashCodec getInstance() {
		return instance;
	}

	/**
	 * @return the MD5 of the UTF-8 text as 32 lower case hex digits.
	 */
	public String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Same digest as {@link #hash(String)}. */
	public String encode(String text) {
		return hash(text);
	}
}

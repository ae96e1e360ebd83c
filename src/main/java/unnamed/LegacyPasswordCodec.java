package unnamed;

/**
 * The password field of the legacy comma-separated accounts file. Its encoding is not in this
 * code, so no password is decoded: an account of that file cannot be loaded.
 */
public final class LegacyPasswordCodec {

	public static String decodePassword(String encoded) {
		throw new UnsupportedOperationException("The password encoding of the legacy accounts file is not known");
	}
}

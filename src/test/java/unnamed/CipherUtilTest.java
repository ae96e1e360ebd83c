package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CipherUtilTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** A missing key file is created, and data encrypted with the key decrypts again. */
	@Test
	public void createsTheKeyFileAndRoundTrips() {
		File keyFile = new File(temp.getRoot(), CipherUtil.KEY_FILE_NAME);
		CipherUtil cipher = CipherUtil.getInstance(keyFile.getPath());
		assertTrue(keyFile.length() > 0);
		byte[] secret = "password".getBytes();
		byte[] sealed = cipher.encrypt(secret);
		assertFalse(Arrays.equals(secret, sealed));
		assertArrayEquals(secret, cipher.decrypt(sealed));
	}

	/** Each key file gets its own key, also when another key file was asked for first. */
	@Test
	public void eachKeyFileGetsItsOwnKey() {
		File first = new File(temp.getRoot(), "first.cfg");
		File second = new File(temp.getRoot(), "second.cfg");
		byte[] sealed = CipherUtil.getInstance(first.getPath()).encrypt("password".getBytes());
		CipherUtil.getInstance(second.getPath());
		assertTrue(second.length() > 0);
		assertArrayEquals("password".getBytes(), CipherUtil.getInstance(first.getPath()).decrypt(sealed));
	}
}

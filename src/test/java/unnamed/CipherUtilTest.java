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
}

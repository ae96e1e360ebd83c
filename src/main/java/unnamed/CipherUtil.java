/*
 * Holds a DES key read from, or first created in, a key file and uses it to encrypt and decrypt
 * byte arrays. Two cached instances exist: one for the product database path and one for the most
 * recently requested file name. The constructor either deserializes a Key from the file or
 * generates a key and serializes it there. If any step fails, keyReady stays false and both cipher
 * methods return their input unchanged after logging an error.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;

/**
 * CipherUtil reads/writes/creates a DES key from a file on the system.
 * 
 * This is a singleton utility.
 */
public final class CipherUtil {

	private static final String LOG_SOURCE = "utilCipher";

	public static final String KEY_FILE_NAME = "wcuck.cfg";

	private static final String ALGORITHM = "DES";

	/**
	 * Built once from the product database path and kept even if loading its key failed.
	 */
	private static CipherUtil defaultInstance = null;
	/**
	 * Holds only the last file name requested through getInstance, so alternating between two
	 * names rebuilds the instance, and re-reads or recreates its key file, on every switch.
	 */
	private static CipherUtil instance = null;

	private boolean keyReady = false;
	private Cipher cipher = null;
	private Key key = null;
	private String keyFileName = null;

	public static CipherUtil getDefaultInstance() {
		if( defaultInstance == null ) {
			defaultInstance = new CipherUtil( utilProductPaths.createDbPath( KEY_FILE_NAME ) );
		}
		
		return defaultInstance;
	}
	
	public static CipherUtil getInstance( String filename ) {
		// Null-safe name comparison: with the instance built for "a.cfg", a request for "a.cfg"
		// reuses it, while "b.cfg" replaces it. A null name matches only an instance built with a
		// null name.
		if( instance == null || ( filename == null ? instance.keyFileName != null : !filename.equals( instance.keyFileName ) ) ) {
			instance = new CipherUtil( filename );
		}

		return instance;
	}

	private CipherUtil( String keyFileName ) {
		this.keyFileName = keyFileName;

		if (logging.getInstance().pminReady())  {
			logging.getInstance().pmin(LOG_SOURCE, "<init>", "Generating utilCipher instance");
		}

		Stopwatch sw = new Stopwatch();

		try {
			// A bare algorithm name leaves mode and padding to the provider's default for DES.
			cipher = Cipher.getInstance(ALGORITHM);

			File keyFile = new File(keyFileName);

			if (keyFile.exists()) {

				//
				// LOAD A KEY FROM THE FILE SYSTEM
				//
				if (logging.getInstance().pminReady())  {
					logging.getInstance().pmin(LOG_SOURCE, "<init>", "Cipher Key File Found.");
				}

				FileInputStream fin = new FileInputStream(keyFile);
				try {
					ObjectInputStream oin = new ObjectInputStream(fin);
					// The cast accepts any serialized object that implements Key; a file holding
					// anything else throws here and lands in the catch below.
					key = (Key) oin.readObject();
					oin.close();
				} finally {
					fin.close();
				}
				// Set only after the whole read succeeds, so a truncated or unreadable file leaves
				// the instance without a usable key.
				keyReady = true;

			} else {

				//
				// GENERATE A KEY
				//
				if (logging.getInstance().pminReady())  {
					logging.getInstance().pmin(LOG_SOURCE, "<init>", "Cipher Key File NOT Found, creating a new key");
				}

				KeyGenerator kg = KeyGenerator.getInstance(ALGORITHM);
				key = kg.generateKey();

				//
				// WRITE THIS KEY TO DISK
				//
				if (logging.getInstance().pminReady())  {
					logging.getInstance().pmin(LOG_SOURCE, "<init>", "Writing Cipher Key File.");
				}

				// If this write fails, the freshly generated key stays in memory but keyReady
				// remains false, so it is never used.
				FileOutputStream fout = new FileOutputStream(keyFile);
				try {
					ObjectOutputStream oout = new ObjectOutputStream(fout);
					oout.writeObject(key);
					oout.close();
				} finally {
					fout.close();
				}
				keyReady = true;

			}

		} catch (Exception e) {

			// Failures are logged and reported but not rethrown; callers still receive a
			// constructed instance.
			if (logging.getInstance().perrReady())  {
				logging.getInstance().perr(LOG_SOURCE, "<init>", "ERROR: Unable to properly initialize utilCipher");
			}

			if (logging.getInstance().perrReady())  {
				logging.getInstance().perr(LOG_SOURCE, "<init>", e.toString());
			}

			if (logging.getInstance().perrReady())  {
				logging.getInstance().perrStackTrace(LOG_SOURCE, "<init>", e);
			}

			loggingEvent.systemError("unable to initialize cipher key:" + e.toString());
		}

		if (logging.getInstance().pminReady())  {
			logging.getInstance().pmin(LOG_SOURCE, "<init>", "Loaded Cipher Key in -> (" + sw.elapsedTime() + ")");
		}

	}

	/**
	 * Never throws for cipher errors: with no key, or when the cipher fails, it returns the same
	 * array it was given, so the result can be plaintext.
	 */
	public byte[] encrypt(byte[] in) {
		byte[] out = null;

		if (!keyReady) {
			if (logging.getInstance().perrReady())  {
				logging.getInstance().perr(LOG_SOURCE, "encrypt", "Could not encrypt data due to not having a cipher key");
			}

			loggingEvent.systemError("Could not encrypt data due to not having a cipher key");
			out = in;
			
		} else {
			try {

				// The shared Cipher is re-initialized on every call, which resets any state left
				// by a previous encrypt or decrypt.
				cipher.init(Cipher.ENCRYPT_MODE, key);
				out = cipher.doFinal(in);

			} catch (Exception exc) {

				if (logging.getInstance().perrReady())  {
					logging.getInstance().perr(LOG_SOURCE, "encrypt", "ERROR: Could not encrypt data!");
				}

				if (logging.getInstance().perrReady())  {
					logging.getInstance().perr(LOG_SOURCE, "encrypt", exc.toString());
				}

				if (logging.getInstance().perrReady())  {
					logging.getInstance().perrStackTrace(LOG_SOURCE, "encrypt", exc);
				}

				loggingEvent.systemError("Could not encrypt data:" + exc.toString());
				out = in;
			}

		}
		return out;
	}

	/**
	 * Mirrors encrypt. Input made with another key, or with a length the cipher rejects, fails in
	 * doFinal and comes back unchanged.
	 */
	public byte[] decrypt(byte[] in) {
		byte[] out = null;

		if (!keyReady) {			
			if (logging.getInstance().perrReady())  {
				logging.getInstance().perr(LOG_SOURCE, "decrypt", "Could not decrypt data due to not having a cipher key");
			}

			loggingEvent.systemError("Could not decrypt data due to not having a cipher key");
			out = in;
			
		} else {
			try {

				cipher.init(Cipher.DECRYPT_MODE, key);
				out = cipher.doFinal(in);

			} catch (Exception exc) {

				if (logging.getInstance().perrReady())  {
					logging.getInstance().perr(LOG_SOURCE, "decrypt", "ERROR: Could not decrypt data!");
				}

				if (logging.getInstance().perrReady())  {
					logging.getInstance().perr(LOG_SOURCE, "decrypt", exc.toString());
				}

				if (logging.getInstance().perrReady())  {
					logging.getInstance().perrStackTrace(LOG_SOURCE, "decrypt", exc);
				}

				loggingEvent.systemError("Could not decrypt data:" + exc.toString());
				out = in;
				
			}
		}
		return out;
	}
}

package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import wc.utils.logging.logging;

/**
 * Reads resources packed in jar/zip files, and the main attributes of a manifest file.
 */
public class JarResources {
	private static final String jarResourcesName = "jarResources";

	/** Main attributes of the loaded manifest. */
	private Manifest manifest = new Manifest();

	/**
	 * Loads the manifest file; on error the values stay empty.
	 */
	public void load(String manifestPath) {
		try (InputStream in = new FileInputStream(manifestPath)) {
			manifest = new Manifest(in);
		} catch (IOException e) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(jarResourcesName, "load", "ERROR: Reading (" + manifestPath + ")." + e);
			}
		}
	}

	/**
	 * @return the main attribute of the loaded manifest, or null.
	 */
	public String getValue(String key) {
		return manifest.getMainAttributes().getValue(key);
	}

	/**
	 * Reads every file entry of a zip, keyed by entry name. A missing or bad file gives what was read.
	 */
	public static Map<String,byte[]> readEntries(String zipPath) {
		Map<String,byte[]> entries = new HashMap<String,byte[]>();
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
			byte[] buffer = new byte[8192];
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				for (int n = zip.read(buffer); n > 0; n = zip.read(buffer)) {
					data.write(buffer, 0, n);
				}
				entries.put(entry.getName(), data.toByteArray());
			}
		} catch (IOException e) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(jarResourcesName, "readEntries", "ERROR: Reading (" + zipPath + ")." + e);
			}
		}
		return entries;
	}
}

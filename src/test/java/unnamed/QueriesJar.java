package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.rules.TemporaryFolder;

import wc.utils.utilProductPaths;

/**
 * Test installations: the SQL statements packed into <root>/queries.jar as the build packs them. As a
 * class rule, a temp folder so installed with the paths pointed at it, and Derby shut down after.
 */
public class QueriesJar extends TemporaryFolder {

	@Override
	protected void before() throws Throwable {
		super.before();
		pack(getRoot());
		utilProductPaths.reset(getRoot().getPath(), "cf");
	}

	@Override
	protected void after() {
		shutdownDerby();
		super.after();
	}

	public static void pack(File root) throws Exception {
		System.setProperty("derby.stream.error.file", new File(root, "derby.log").getPath());
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "queries.jar")))) {
			for (File f : new File("src/main/queries/JavaDB").listFiles()) {
				zip.putNextEntry(new ZipEntry("queries/JavaDB/" + f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
	}

	/** Shuts the embedded Derby engine down, so the next test class starts it anew. */
	public static void shutdownDerby() {
		try {
			DriverManager.getConnection("jdbc:derby:;shutdown=true");
		} catch (SQLException e) {
			// XJ015: Derby shut down
		}
	}
}

package wc.cf.server;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class cfsVersionTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** main reads build/classes/META-INF/MANIFEST.MF of its working directory, so it runs in a child JVM. */
	@Test
	public void mainPrintsValuesOfTheManifest() throws Exception {
		// the three keys main reads, in their order (version, build number, release date)
		Matcher m = Pattern.compile("getValue\\(\"([^\"]+)\"\\)").matcher(new String(Files.readAllBytes(
				new File("src/main/java/wc/cf/server/cfsVersion.java").toPath()), StandardCharsets.UTF_8));
		StringBuilder mf = new StringBuilder("Manifest-Version: 1.0\n");
		for (String value : new String[] { "10.1.0", "345", "Dec 05, 2009 13:14:15" }) {
			m.find();
			mf.append(m.group(1)).append(": ").append(value).append("\n");
		}
		File dir = new File(temp.getRoot(), "build/classes/META-INF");
		dir.mkdirs();
		Files.write(new File(dir, "MANIFEST.MF").toPath(), mf.toString().getBytes(StandardCharsets.UTF_8));

		assertEquals("10.1", run("get_version_long"));
		assertEquals("101", run("get_version"));
		assertEquals("345", run("build_number"));
		assertEquals(String.valueOf(new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.ENGLISH)
				.parse("Dec 05, 2009 13:14:15").getTime()), run("get_release_date"));
	}

	private String run(String arg) throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), "wc.cf.server.cfsVersion", arg)
				.directory(temp.getRoot()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		assertEquals(0, p.waitFor());
		return out;
	}
}

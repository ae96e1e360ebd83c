package wc.utils.war;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.WarFileTool;

public class warFileHandlerTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * WarFileTool c, c0, m, l, t, e and x through main: a copied entry replaces the older one, a file
	 * of several chained entries reads back whole, and the archive tests clean.
	 */
	@Test
	public void createMergeListTestAndExtract() throws Exception {
		File src = temp.newFolder("src");
		new File(src, "Lists/d1").mkdirs();
		byte[] big = new byte[200000];
		new Random(7).nextBytes(big);
		Files.write(new File(src, "Lists/d1/header.bin").toPath(), "date=20240601\n".getBytes());
		Files.write(new File(src, "Lists/d1/big.bin").toPath(), big);
		Files.write(new File(src, "top.txt").toPath(), "old".getBytes());
		String a = new File(temp.getRoot(), "a.war").getPath();
		String b = new File(temp.getRoot(), "b.war").getPath();
		WarFileTool.main(new String[] { "c", a, src.getPath() });
		Files.write(new File(src, "top.txt").toPath(), "new text".getBytes());
		WarFileTool.main(new String[] { "c0", b, src.getPath() });
		WarFileTool.main(new String[] { "m", b, a });

		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			WarFileTool.main(new String[] { "l", a, "d1" });
			WarFileTool.main(new String[] { "t", a });
			WarFileTool.main(new String[] { "e", a });
		} finally {
			System.setOut(stdout);
		}
		String out = printed.toString();
		assertTrue(out, out.startsWith("/Lists/d1/big.bin\n/Lists/d1/header.bin\n\n"));
		assertTrue(out, out.contains("3 entries, " + (big.length + 14 + 8) + " bytes"));
		assertTrue(out, out.contains("/Lists/d1/big.bin OK") && out.endsWith("3 entries, 0 errors\n"));

		warFileHandler war = new warFileHandler(new File(a), true);
		assertArrayEquals(new String[] { "d1" }, war.listDirs(" /Lists/ "));
		assertArrayEquals(new String[] { "top.txt" }, war.listFiles("/"));
		assertEquals("new text", new String(war.openInputStream("/top.txt").readAllBytes()));
		war.close();

		// x extracts into the working directory, so it runs as its own process there
		File dest = temp.newFolder("x");
		Process x = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "unnamed.WarFileTool", "x", new File(a).getAbsolutePath())
				.directory(dest).inheritIO().start();
		assertEquals(0, x.waitFor());
		assertArrayEquals(big, Files.readAllBytes(new File(dest, "Lists/d1/big.bin").toPath()));
		assertEquals("new text", new String(Files.readAllBytes(new File(dest, "top.txt").toPath())));
	}

	/** cF stores the files under the start directory that no --avoid pattern and some --keep pattern match. */
	@Test
	public void filteredCreate() throws Exception {
		File src = temp.newFolder("src");
		new File(src, "Lists/d1").mkdirs();
		for (String name : new String[] { "Lists/d1/header.bin", "Lists/d1/list.tmp", "top.txt", "skip.txt" }) {
			Files.write(new File(src, name).toPath(), name.getBytes());
		}
		String a = new File(temp.getRoot(), "f.war").getPath();
		WarFileTool.main(new String[] { "cF", "--filename", a, "--startdir", src.getPath(), "--avoid", "*.tmp", "--keep",
				"Lists", "--keep", "top." });

		warFileHandler war = new warFileHandler(new File(a), true);
		assertArrayEquals(new String[] { "top.txt" }, war.listFiles("/"));
		assertArrayEquals(new String[] { "header.bin" }, war.listFiles("/Lists/d1"));
		assertEquals("Lists/d1/header.bin", new String(war.openInputStream("/Lists/d1/header.bin").readAllBytes()));
		war.close();
	}

	/** cF as its usage line gives it: the archive and the folder as the two arguments after the command */
	@Test
	public void filteredCreateWithPlainArguments() throws Exception {
		File src = temp.newFolder("src");
		Files.write(new File(src, "top.txt").toPath(), "top".getBytes());
		String a = new File(temp.getRoot(), "p.war").getPath();
		WarFileTool.main(new String[] { "cF", a, src.getPath() });

		warFileHandler war = new warFileHandler(new File(a), true);
		assertArrayEquals(new String[] { "top.txt" }, war.listFiles("/"));
		war.close();
	}
}

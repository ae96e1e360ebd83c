package wc.utils.war;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.WarFileTool;

public class warFileHandlerTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** WarFileTool c then m: entries are appended in place, a copied entry replaces the older one, and the file stays a valid zip. */
	@Test
	public void createAndMergeGiveAValidZip() throws Exception {
		File src = temp.newFolder("src");
		new File(src, "Lists/d1").mkdirs();
		Files.write(new File(src, "Lists/d1/header.bin").toPath(), "date=20240601\n".getBytes());
		Files.write(new File(src, "top.txt").toPath(), "old".getBytes());
		String a = new File(temp.getRoot(), "a.war").getPath();
		String b = new File(temp.getRoot(), "b.war").getPath();
		WarFileTool.main(new String[] { "c", a, src.getPath() });
		Files.write(new File(src, "top.txt").toPath(), "new text".getBytes());
		WarFileTool.main(new String[] { "c0", b, src.getPath() });
		WarFileTool.main(new String[] { "m", b, a });

		try (ZipFile zip = new ZipFile(a)) {
			assertEquals(2, zip.size());
			assertEquals("new text", new String(zip.getInputStream(zip.getEntry("top.txt")).readAllBytes()));
		}
		warFileHandler war = new warFileHandler(new File(a), true);
		assertArrayEquals(new String[] { "d1" }, war.listDirs(" /Lists/ "));
		assertArrayEquals(new String[] { "top.txt" }, war.listFiles("/"));
		war.close();
	}
}

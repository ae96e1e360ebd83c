package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GzipBufferReaderTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** A file of two gzip members: the size counts both, the tail ends with the second. */
	@Test
	public void tailAndSizeSpanAllMembers() throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 3000; i++) {
			text.append(String.format("line %05d\n", i));
		}
		String all = text.toString();
		File gz = temp.newFile("log.gz");
		try (FileOutputStream out = new FileOutputStream(gz)) {
			for (String part : new String[] { all.substring(0, 10000), all.substring(10000) }) {
				GZIPOutputStream member = new GZIPOutputStream(out);
				member.write(part.getBytes());
				member.finish();
			}
		}
		assertTrue(GzipBufferReader.isFileGzip(gz.getPath()));
		assertEquals(all.length(), new GzipBufferReader().findUncompressedSize(gz.getPath()));
		String tail = new GzipBufferReader().findLastBuffer(gz.getPath()).toString();
		assertTrue(tail.length() > 4096 && tail.length() <= 5 * 4096);
		assertTrue(all.endsWith(tail));
	}
}

package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into one zip archive, each under its file name.
 */
public class ZipArchiver {

	private String outputPath = null;
	private final ArrayList<String> files = new ArrayList<String>();

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	public void addFiles(ArrayList<String> paths) {
		files.addAll(paths);
	}

	/** Writes the archive. */
	public void create() throws IOException {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(outputPath))) {
			for (String path : files) {
				File file = new File(path);
				zip.putNextEntry(new ZipEntry(file.getName()));
				Files.copy(file.toPath(), zip);
				zip.closeEntry();
			}
		}
	}
}

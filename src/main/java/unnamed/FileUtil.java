package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import wc.utils.utilProductPaths;

/**
 * File helpers: static operations on paths, and reading/writing of LogFile streams
 * (the last failure of an instance is kept for getErrorMessage).
 */
public class FileUtil {

	private String errorMessage = "";

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	public static boolean fileExists(String path) {
		return new File(path).isFile();
	}

	public static boolean delete(String path) {
		return new File(path).delete();
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	/** True for an existing file on this machine's file system (not a URL or a UNC share). */
	public static boolean isLocalFile(String path) {
		return path != null && !path.startsWith("\\\\") && !path.contains("://") && new File(path).isFile();
	}

	/** The path as one file name: separators and ':' become '_'. */
	public static String escapeName(String path) {
		return path.replaceAll("[/\\\\:]", "_");
	}

	/** Renames the file, replacing the target; false when it cannot be moved. */
	public static boolean moveFile(String from, String to) {
		try {
			Files.move(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean copyFile(String from, String to) {
		try {
			Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Moves the file aside (name + ".old") so it is not read again.
	 */
	public static void retireFile(String path) {
		File old = new File(path + ".old");
		old.delete();
		new File(path).renameTo(old);
	}

	/**
	 * Creates the directory if missing; true when the file exists in it.
	 */
	public static boolean ensureFile(String directory, String name) {
		new File(directory).mkdirs();
		return exists(utilProductPaths.createPath(directory, name));
	}

	public static String locateFile(String name, String directory) {
		return utilProductPaths.createPath(directory, name);
	}

	public static boolean isReadable(String path) {
		return new File(path).canRead();
	}

	/** True for a path naming a war archive (".war"). */
	public static boolean isWarFile(String path) {
		return path != null && path.toLowerCase().endsWith(".war");
	}

	/**
	 * The part of a path or URL after its last '/'.
	 */
	public static String lastSegment(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public boolean open(LogFile lf) {
		return openStream(lf, "r");
	}

	public boolean openForInput(LogFile lf) {
		return openStream(lf, "r");
	}

	/**
	 * Opens for writing, at the end when append, else emptied.
	 */
	public boolean openFile(LogFile lf, boolean append) {
		if (!openStream(lf, "rw")) {
			return false;
		}
		try {
			if (append) {
				lf.getStream().seek(lf.getStream().length());
			} else {
				lf.getStream().setLength(0);
			}
			return true;
		} catch (IOException e) {
			errorMessage = "ERROR:unable to open (" + lf.getFileName() + ") " + e.toString();
			close(lf);
			return false;
		}
	}

	private boolean openStream(LogFile lf, String mode) {
		try {
			lf.setStream(new RandomAccessFile(lf.getFileName(), mode));
			return true;
		} catch (IOException e) {
			errorMessage = "ERROR:unable to open (" + lf.getFileName() + ") " + e.toString();
			return false;
		}
	}

	/**
	 * The next line, or null at the end of the file or on error.
	 */
	public String readLine(LogFile lf) {
		try {
			return lf.getStream().readLine();
		} catch (IOException e) {
			errorMessage = "ERROR:unable to read (" + lf.getFileName() + ") " + e.toString();
			return null;
		}
	}

	/**
	 * Writes the text as a line.
	 */
	public boolean writeText(String text, LogFile lf) {
		return write(text + "\n", lf);
	}

	public void appendText(String text, LogFile lf) {
		write(text, lf);
	}

	private boolean write(String text, LogFile lf) {
		try {
			lf.getStream().write(text.getBytes());
			return true;
		} catch (IOException e) {
			errorMessage = "ERROR:unable to write (" + lf.getFileName() + ") " + e.toString();
			return false;
		}
	}

	public void close(LogFile lf) {
		try {
			if (lf.getStream() != null) {
				lf.getStream().close();
			}
		} catch (IOException e) {
			errorMessage = "ERROR:unable to close (" + lf.getFileName() + ") " + e.toString();
		}
		lf.setStream(null);
	}

	public boolean writeText(String path, String text, boolean replace) {
		return writeFile(path, text, replace);
	}

	public boolean putFile(String path, String text, boolean replace) {
		return writeFile(path, text, replace);
	}

	/**
	 * Writes the text to the file, replacing its content when replace, else appending;
	 * the directory is created if missing.
	 */
	public boolean writeFile(String path, CharSequence text, boolean replace) {
		FileOutputStream out = null;
		try {
			File parent = new File(path).getAbsoluteFile().getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			out = new FileOutputStream(path, !replace);
			out.write(text.toString().getBytes());
			return true;
		} catch (IOException e) {
			errorMessage = "ERROR:unable to write (" + path + ") " + e.toString();
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				errorMessage = "ERROR:unable to close (" + path + ") " + e.toString();
			}
		}
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}

package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import wc.cf.server.cfsCfgMaster;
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

	/** The path as shown to the user: absolute, with this system's separators. */
	public static String displayPath(String path) {
		return new File(path).getAbsolutePath();
	}

	public static boolean directoryExists(String path) {
		return new File(path).isDirectory();
	}

	/** The canonical form of the path, or null when it cannot be had. */
	public static String canonicalPath(String path) {
		try {
			return new File(path).getCanonicalPath();
		} catch (IOException e) {
			return null;
		}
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

	/** True for text that is set: not null and not empty. */
	public static boolean hasText(String text) {
		return text != null && text.length() > 0;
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

	/** The name a file is written under before it replaces the file. */
	public static String toTempName(String path) {
		return path + ".tmp";
	}

	/** Deletes the folder with everything in it; true when it is gone. */
	public static boolean deleteDirectory(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDirectory(f.getPath());
				} else {
					f.delete();
				}
			}
		}
		return dir.delete() || !dir.exists();
	}

	public static long fileSize(String path) {
		return new File(path).length();
	}

	/** The folder of the path ("" for none). */
	public static String getParent(String path) {
		String parent = new File(path).getParent();
		return (parent == null) ? "" : parent;
	}

	/** Makes the folder and those above it; true when it exists. */
	public static boolean makeDirs(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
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

	/** The path as log lines show it: with '/' separators ("" for none). */
	public static String getDisplayPath(String path) {
		return path == null ? "" : path.replace('\\', '/');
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

	/** Writes the text to the file name in the directory (a full path name stands for itself). */
	public boolean save(String directory, String name, String text, boolean replace) {
		return writeFile(new File(name).isAbsolute() ? name : new File(directory, name).getPath(), text, replace);
	}

	public boolean putFile(String path, String text, boolean replace) {
		return writeFile(path, text, replace);
	}

	/** The whole text of the file, or "" when it cannot be read. */
	public String readFile(String path) {
		try {
			return new String(java.nio.file.Files.readAllBytes(new File(path).toPath()));
		} catch (IOException e) {
			return "";
		}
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

	/**
	 * Writes <root>/jetty/etc/jetty.xml: a connector on the host (127.0.0.1 when not enabled)
	 * and the web port, the array command handler, and a context with sessions that serves
	 * the pages of the interface folder, PHP through Quercus.
	 */
	public static boolean createJettyConfig(int enabled, String host, String folder) {
		String sep = utilProductPaths.getFileSeparator();
		String xml = "<?xml version=\"1.0\"?>\n"
				+ "<!DOCTYPE Configure PUBLIC \"-//Mort Bay Consulting//DTD Configure//EN\" \"http://jetty.mortbay.org/configure.dtd\">\n"
				+ "<Configure id=\"Server\" class=\"org.mortbay.jetty.Server\">\n"
				+ "  <Call name=\"addConnector\"><Arg>\n"
				+ "    <New class=\"org.mortbay.jetty.nio.SelectChannelConnector\">\n"
				+ "      <Set name=\"host\">" + xmlText(enabled == 1 && host != null && host.length() > 0 ? host : "127.0.0.1") + "</Set>\n"
				+ "      <Set name=\"port\">" + cfsCfgMaster.current.getPhpPort() + "</Set>\n"
				+ "    </New></Arg></Call>\n"
				+ "  <Set name=\"handler\"><New class=\"org.mortbay.jetty.handler.HandlerList\"><Set name=\"handlers\">\n"
				+ "    <Array type=\"org.mortbay.jetty.Handler\">\n"
				+ "      <Item><New class=\"wc.utils.array.arrayJettyUtilities\"/></Item>\n"
				+ "      <Item><New id=\"ui\" class=\"org.mortbay.jetty.servlet.Context\">\n"
				+ "        <Arg type=\"int\">1</Arg>\n"
				+ "        <Set name=\"displayName\">" + xmlText(folder) + "</Set>\n"
				+ "        <Set name=\"contextPath\">/</Set>\n"
				+ "        <Set name=\"resourceBase\">" + xmlText(utilProductPaths.createJettyInterfacePath("")) + "</Set>\n"
				+ "        <Set name=\"welcomeFiles\"><Array type=\"String\"><Item>index.php</Item><Item>index.html</Item></Array></Set>\n"
				+ "        <Call name=\"addServlet\"><Arg>com.caucho.quercus.servlet.QuercusServlet</Arg><Arg>*.php</Arg></Call>\n"
				+ "        <Call name=\"addServlet\"><Arg>org.mortbay.jetty.servlet.DefaultServlet</Arg><Arg>/</Arg></Call>\n"
				+ "      </New></Item>\n"
				+ "    </Array></Set></New></Set>\n"
				+ "</Configure>\n";
		return new FileUtil().writeFile(utilProductPaths.createRootPath("jetty" + sep + "etc" + sep + "jetty.xml"), xml, true);
	}

	private static String xmlText(String text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Moves the open file to the byte position.
	 */
	public boolean seek(LogFile lf, long position) {
		try {
			lf.getStream().seek(Math.max(0, position));
			return true;
		} catch (IOException e) {
			errorMessage = "ERROR:unable to seek (" + lf.getFileName() + ") " + e.toString();
			return false;
		}
	}

	/**
	 * A path beside the given one that no file has yet (its name with a number added), its folder made.
	 */
	public static String createTempPath(String path) {
		File file = new File(path);
		file.getAbsoluteFile().getParentFile().mkdirs();
		for (int i = 1; file.exists(); i++) {
			file = new File(path + "." + i);
		}
		return file.getPath();
	}

	/** Stored encoded text; its scheme is not part of this code (as with the activation key), so it reads as a failed decode. */
	public String decode(String text) {
		return "ERROR:not decoded";
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}

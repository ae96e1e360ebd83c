/*
 * Command-line tool that builds, lists, tests, extracts and merges WAR archives through
 * warFileHandler. main picks one mode from the letters in args[0], then calls recursive helpers:
 * addFiles or addFilteredFiles walk a directory tree into an archive, extractDirectory and
 * extractFile write entries to disk, and copyEntries copies one archive into another. The static
 * compressEnabled and verbose flags are set by main and read by the helpers that write or copy
 * entries, so they must be set before those helpers run. Data is copied in 4096-byte chunks until
 * read returns -1.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.war.warFileHandler;

final public class WarFileTool {
	// by default compress any entries added to war file
	private static boolean compressEnabled = true;

	// by default don't be verbose
	private static boolean verbose = false;

	public static void main(String args[]) throws Exception {
		// Modes are tested by substring in this order, and the first match wins: "cF" runs the
		// filtered create before the plain "c" test, and "tx" lists rather than extracts. The
		// letters 0 and v can go with any mode, so "cv0" creates verbosely without compression.
		if (args.length >= 1) {
			String command = args[0];
			if (command.indexOf("0")!=-1) {
				compressEnabled = false;
			}
			if (command.indexOf("v")!=-1) {
				verbose = true;
			}
			if (command.indexOf("cF")!=-1) {
				// Only the count is checked here. The archive name and directory are taken from
				// args[1] and args[2] unless --filename or --startdir gives them.
				if (args.length >= 3) {
					String warFileName = args[1];
					String rootDir = args[2];

					List avoidList = new ArrayList();
					List keepList  = new ArrayList();

					int i = 1;
					// Scanning starts at args[1], so the positional name and directory are
					// examined as options too; --filename and --startdir override them, and
					// --compress turns compression back on after a 0 flag.
					for (;i < args.length; i++) {
						// --filename
						if (args[i].equals("--filename")) {
							if ((i + 1) < args.length) {
								warFileName = args[++i];
								if (verbose) {
									System.out.println("filename(" + warFileName + ")");
								}
							}
						}

						// --startdir
						if (args[i].equals("--startdir")) {
							if ((i + 1) < args.length) {
								rootDir = args[++i];
								if (verbose) {
									System.out.println("startdir(" + rootDir + ")");
								}
							}
						} /* --compress */
						else if (args[i].equals("--compress")) {
							compressEnabled = true;
							if (verbose) {
								System.out.println("compressing...");
							}
						} /* --verbose */
						else if (args[i].equals("--verbose")) {
							verbose = true;
						}
						/* --avoid [xxx] */
						else if (args[i].equals("--avoid")) {
							if ((i + 1) < args.length) {
								i++;
								// A leading * is dropped, so "*.class" becomes the suffix pattern
								// ".class".
								if (args[i].startsWith("*")) {
									avoidList.add(args[i].substring(1,args[i].length()));
								} else {
									avoidList.add(args[i]);
								}
							}
						}
						/* --keep [xxx] */
						else if (args[i].equals("--keep")) {
							if ((i + 1) < args.length) {
								i++;
								if (args[i].startsWith("*")) {
									keepList.add(args[i].substring(1,args[i].length()));
								} else {
									keepList.add(args[i]);
								}
							}
						}
					}

					if (verbose) {
						System.out.println("avoid list" + avoidList.toString());
						System.out.println("keep list" + keepList.toString());
					}

					File warFile = new File(warFileName);
					// Any file already at this path is deleted before the handler opens it;
					// delete's result is ignored, so a missing file causes no error.
					warFile.delete();
					warFileHandler handler = new warFileHandler(warFileName);
					// rootDir is both the prefix to strip and the starting path, so entry names
					// are relative to it and begin with "/".
					addFilteredFiles(rootDir, rootDir, new File(rootDir), handler, avoidList, keepList);
					handler.close();

				} else {
					System.err.println("Usage: warFileTest cF WARFile rootdir [--verbose] [--compress] [--avoid pattern+] [--keep pattern+]");
				}
			} else /* creates a war file */
			if(command.indexOf("c")!=-1) {
				if (args.length >= 3) {
					String warFileName = args[1];
					String rootDir = args[2];
					File warFile = new File(warFileName);
					if (warFile.exists()) {
						warFile.delete();
					}
					warFileHandler handler = new warFileHandler(warFileName);
					// The optional args[3] limits added files to names ending with it, such as
					// ".jsp".
					addFiles("", new File(rootDir), handler, warFileName, (args.length >= 4 ? args[3] : null) );
					handler.close();
				} else {
					System.err.println("Usage: warFileTest c <WAR File> <root dir>");
				}
			} else /* tocs a war file */
			if(command.indexOf("t")!=-1) {
				if (args.length >= 2) {
					String warFileName = args[1];
					warFileHandler handler = new warFileHandler(warFileName);
					System.out.println(handler.dumpListing());
				} else {
					System.err.println("Usage: warFileTest t <WAR File>");
				}
			} else /* list a war file */
			if(command.indexOf("l")!=-1) {
				if (args.length >= 2) {
					String warFileName = args[1];
					// A missing filter is passed to dumpFileListing as null.
					String fileFilter = null;
					if (args.length >= 3) {
						fileFilter = args[2];
					}
					warFileHandler handler = new warFileHandler(warFileName);
					System.out.println(handler.dumpFileListing(fileFilter));
				} else {
					System.err.println("Usage: warFileTest t <WAR File>");
				}
			} else /* copies the contents of one war file onto another */
			if(command.indexOf("m")!=-1) {
				if (args.length >= 3) {
					String sourceWarFileName = args[1];
					String destWarFileName = args[2];
					warFileHandler source = new warFileHandler(sourceWarFileName);
					warFileHandler dest = new warFileHandler(destWarFileName);
					copyEntries("", source, dest);
					dest.close();
					source.close();
				} else {
					System.err.println("Usage: warFileTest m <WAR File Source> <WAR File Destination>");
				}
			} else /* tests a war file */
			if(command.indexOf("e")!=-1) {
				if (args.length >= 2) {
					String warFileName = args[1];
					warFileHandler warFile = new warFileHandler(warFileName);
					warFile.integrityTest();
				} else {
					System.err.println("Usage: warFileTest t <WAR File>");
				}
			} else /* extracts a war file into the current directory */
			if(command.indexOf("x")!=-1) {
				if (args.length >= 2) {
					String warFileName = args[1];
					warFileHandler warFile = new warFileHandler(warFileName);
					// Extracts into the current directory, and every target path is checked by
					// resolveInside.
					extractDirectory("", ".", warFile);
				} else {
					System.err.println("Usage: warFileTest x <WAR File>");
				}
			} else /* displays some help */
			if(command.indexOf("h")!=-1) {
				System.err.println("Create War File");
				System.err.println("Usage: warFileTest c <WAR File> <root dir>");
				System.err.println("List Contents of War File");
				System.err.println("Usage: warFileTest t <WAR File>");
				System.err.println("Extract Contents of War File to current Directory");
				System.err.println("Usage: warFileTest x <WAR File>");
				System.err.println("Test Contiguity of War File");
				System.err.println("Usage: warFileTest e <WAR File>");
			}
		} else {
			System.err.println("Create War File");
			System.err.println("Usage: warFileTest c <WAR File> <root dir>");
			System.err.println("List Contents of War File");
			System.err.println("Usage: warFileTest t <WAR File>");
			System.err.println("Extract Contents of War File to current Directory");
			System.err.println("Usage: warFileTest x <WAR File>");
			System.err.println("Test Contiguity of War File");
			System.err.println("Usage: warFileTest e <WAR File>");
		}
	}

	private static final String toolName = "warFileTest";

	/**
	 * Recursively adds every regular file under dirFile as entry path + "/" + name, so starting
	 * with path "" turns root/sub/a.txt into "/sub/a.txt". A file is skipped when its bare name
	 * equals WARFileName, or when extension is non-null and the name does not end with it. A
	 * dirFile that is not a directory adds nothing.
	 */
	public static void addFiles(String path, File dirFile, warFileHandler handler, String WARFileName, String extension) throws Exception {
		if (dirFile.isDirectory()) {
			File[] children = dirFile.listFiles();
			int i = 0;
			for (; i < children.length; i++) {
				if (children[i].isDirectory()) {
					if (verbose) {
						System.out.println("Creating Directory -> " + path + "/" + children[i].getName());
					}
					addFiles(path + "/" + children[i].getName(), children[i], handler, WARFileName, extension);
				} else {
					// never grab the WARFile itself!
					if (children[i].getName().equals(WARFileName)) {
						continue;
					}
					if (extension != null && !children[i].getName().endsWith(extension)) {
						continue;
					}

					if (verbose) {
						System.out.print("Adding File -> " + path + "/" + children[i].getName() + " ");
					}

					// Each entry is opened with the current compressEnabled setting.
					OutputStream out = handler.openOutputStream(path + "/" + children[i].getName(), compressEnabled);
					FileInputStream in = new FileInputStream(children[i]);
					byte[] buffer = new byte[4096];
					int howMany = 0;
					while (true) {
						if (verbose) {
							System.out.print('.');
						}
						howMany = in.read(buffer, 0, buffer.length);
						if (howMany == -1) {
							if (verbose) {
								System.out.println(" Done!");
							}
							break;
						}
						out.write(buffer, 0, howMany);
					}
					in.close();
					out.close();
				}
			}
		}
	}

	/**
	 * Recursively adds files that pass the avoid list and then the keep list, naming each entry by
	 * its path with origPath cut from the front. In both lists, a pattern starting with "."
	 * matches the end of the file name, one ending with "." matches its start, and any other
	 * pattern matches anywhere in path + "/" + name. For example, avoid ".class" skips Foo.class,
	 * and keep "img" admits web/img/logo.png.
	 */
	public static void addFilteredFiles(final String origPath, final String path, File dirFile, final warFileHandler handler, final List<String> avoidList, final List<String> keepList) throws Exception {
		if (dirFile.isDirectory()) {
			File[] children = dirFile.listFiles();
			for (int i = 0; i < children.length; i++) {
				if (children[i].isDirectory()) {
					addFilteredFiles(origPath, path + "/" + children[i].getName(), children[i], handler, avoidList, keepList);
				} else {
					boolean store = true;

					// avoid list
					find_avoid: {
						// A null or empty avoid list leaves store true; otherwise the first
						// matching pattern rejects the file.
						if (avoidList != null && !avoidList.isEmpty()) {
							store = true;
							Iterator it = avoidList.iterator();
							while (it.hasNext()) {
								String s = (String)it.next();

								if (s.startsWith(".") && children[i].getName().endsWith(s)) {
									store = false;
									break find_avoid;
								}
		
								if (s.endsWith(".") && children[i].getName().startsWith(s)) {
									store = false;
									break find_avoid;
								}
		
								// Patterns with a leading or trailing dot are tested only against
								// the file name, never as substrings of the path.
								if (s.startsWith(".") || s.endsWith(".")) {
									continue;
								}
	
								int whichWay = (path + "/" + children[i].getName()).indexOf(s);
								if (whichWay > -1) {
									store = false;
									break find_avoid;
								}
							}
						}
					}

					// keep list
					find_keep: {
						// The keep list is checked only for files that passed the avoid list; a
						// non-empty keep list then rejects every file that matches none of its
						// patterns.
						if (store && keepList != null && !keepList.isEmpty()) {
							store = false;
							Iterator it = keepList.iterator();
							while (it.hasNext()) {
								String s = (String)it.next();

								if (s.startsWith(".") && children[i].getName().endsWith(s)) {
									store = true;
									break find_keep;
								}
		
								if (s.endsWith(".") && children[i].getName().startsWith(s)) {
									store = true;
									break find_keep;
								}
		
								if (s.startsWith(".") || s.endsWith(".")) {
									continue;
								}
	
								int whichWay = (path + "/" + children[i].getName()).indexOf(s);
								if (whichWay > -1) {
									store = true;
									break find_keep;
								}
							}
						}
					}
	
					if ( store ) {
						String entryName = path + "/" + children[i].getName();
						// With origPath "web", "web/a/b.txt" becomes "/a/b.txt".
						entryName = entryName.substring(origPath.length(),entryName.length());

						if (verbose) {
							System.out.println("Adding File(" + entryName + ")");
						}
	
						OutputStream out = handler.openOutputStream(entryName, compressEnabled);
						FileInputStream in = new FileInputStream(children[i]);
						byte[] buffer = new byte[4096];
						int howMany = 0;
						while (true) {
							howMany = in.read(buffer, 0, buffer.length);
							if (howMany == -1) {
								break;
							}
							out.write(buffer, 0, howMany);
						}
						in.close();
						out.close();
					}
				}
			}
		}
	}

	/**
	 * Writes the file entries at handlerRoot into root first, then creates each subdirectory and
	 * recurses into it, so a directory exists before its files are written. The archive root is
	 * listed as "/", but entry paths are built as handlerRoot + "/" + name, which gives "/name" at
	 * the top level.
	 */
	public static void extractDirectory(String handlerRoot, String root, warFileHandler handler) throws Exception {
		Iterator iter = java.util.Arrays.asList(handler.listFiles((handlerRoot.equals("") ? "/" : handlerRoot))).iterator();
		while (iter.hasNext()) {
			String name = (String)iter.next();
			File f = new File(root + "/" + name);
			extractFile(handlerRoot, name, root, handler);
		}

		iter = java.util.Arrays.asList(handler.listDirs((handlerRoot.equals("") ? "/" : handlerRoot))).iterator();
		while (iter.hasNext()) {
			String name = (String)iter.next();
			// The directory is created only after resolveInside accepts it; mkdir's result is not
			// checked, so an existing directory is reused.
			File f = resolveInside(root, name);
			f.mkdir();
			extractDirectory(handlerRoot + "/" + name, root + utilProductPaths.getFileSeparator() + name, handler);
		}
		return;
	}

	public static void extractFile(String handlerRoot, String filename, String root, warFileHandler handler) throws Exception {
		// The target is resolved before any stream is opened, so a rejected name throws
		// IOException without creating a file.
		File f = resolveInside(root, filename);
		InputStream in = handler.openInputStream(handlerRoot + "/" + filename);
		FileOutputStream out = new FileOutputStream(f);
		if (verbose) {
			System.out.print("Extracting File -> " + handlerRoot + "/" + filename + " ");
		}
		byte[] buffer = new byte[4096];
		int howMany = 0;
		while (true) {
			if (verbose) {
				System.out.print('.');
			}
			howMany = in.read(buffer, 0, buffer.length);
			if (howMany == -1) {
				if (verbose) {
					System.out.println(" Done!");
				}
				break;
			}
			out.write(buffer, 0, howMany);
		}
		out.close();
		in.close();
	}

	/**
	 * Returns the canonical path of root/name, and throws IOException when that path falls outside
	 * root's canonical path or equals root itself. For example, with root "out", "../x" resolves
	 * beside out and is rejected, and "." resolves to out itself and is also rejected.
	 */
	private static File resolveInside(String root, String name) throws IOException {
		File base = new File(root).getCanonicalFile();
		File target = new File(root + utilProductPaths.getFileSeparator() + name).getCanonicalFile();
		if (!target.toPath().startsWith(base.toPath()) || target.equals(base)) {
			throw new IOException("Entry outside extraction directory: " + name);
		}
		return target;
	}

	/**
	 * Copies every file entry under handlerRoot from source to dest under the same name, then
	 * recurses into each subdirectory, so starting at "" copies the whole tree. Entries are
	 * written with the current compressEnabled setting.
	 */
	public static void copyEntries(String handlerRoot, warFileHandler source, warFileHandler dest) throws Exception {
		// files
		Iterator it = java.util.Arrays.asList(source.listFiles((handlerRoot.equals("") ? "/" : handlerRoot))).iterator();
		while (it.hasNext()) {
			String name = (String)it.next();
			InputStream in = source.openInputStream(handlerRoot + "/" + name);
			OutputStream out = dest.openOutputStream(handlerRoot + "/" + name, compressEnabled);
			if (verbose) {
				System.out.print("File -> " + handlerRoot + "/" + name + " ");
			}
			byte[] buffer = new byte[4096];
			int howMany = 0;
			while (true) {
				if (verbose) {
					System.out.print('.');
				}
				howMany = in.read(buffer, 0, buffer.length);
				if (howMany == -1) {
					if (verbose) {
						System.out.println(" Done!");
					}
					break;
				}
				out.write(buffer, 0, howMany);
			}
			out.close();
			in.close();
		}

		// dirs
		it = java.util.Arrays.asList(source.listDirs((handlerRoot.equals("") ? "/" : handlerRoot))).iterator();
		while (it.hasNext()) {
			String name = (String)it.next();
			copyEntries(handlerRoot + "/" + name, source, dest);
		}
	}

	/**
	 * Points utilProductPaths at a fixed product root, registers an HTML profiler output and calls
	 * setProfilerMinimum, then logs a start message when pminReady reports that this logging is
	 * enabled.
	 */
	public static void setupProfiling() {
		final String methodName = "setupProfiling";

		utilProductPaths.reset("/examplecorp/source/products", "war");

		// startup profiler
		logging.getInstance().addProfiler("./utils/war/warProfile.html");
		logging.getInstance().setProfilerMinimum();
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(toolName, 
									   methodName, 
									   "Profiling is started. ");
		}

	}

}

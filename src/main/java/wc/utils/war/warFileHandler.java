package wc.utils.war;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.InflaterInputStream;

import unnamed.WarFileInputStream;
import unnamed.WarFileReader;

/**
 * A "war" archive: the bytes "WAR1", then records appended one after another. File data is held in
 * chained data entries (see WarFileReader; up to 64 KB each); once a file is written, a name
 * record follows: 'N', name length (int), the name (UTF-8, an absolute path stored without the
 * leading "/"), 1 if the data is deflated else 0 (byte), size, stored size and offset of the first
 * data entry (longs). The last name record of a name wins; directories are the name prefixes.
 */
public class warFileHandler
{
	private static final byte[]	MAGIC	= { 'W', 'A', 'R', '1' };
	private static final int	CHUNK	= 65536;

	private final File					file;
	private final boolean				readOnly;
	private final Map<String, long[]>	entries	= new LinkedHashMap<String, long[]>();
	private RandomAccessFile			writer;

	/**
	 * Opens the archive, creating an empty one if the file does not exist.
	 */
	public warFileHandler(String path) throws IOException
	{
		this(new File(path), false);
	}

	public warFileHandler(File file, boolean readOnly) throws IOException
	{
		this.file = file;
		this.readOnly = readOnly;
		if (!readOnly && file.length() == 0)
		{
			writer().write(MAGIC);
		}
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try
		{
			scan(raf);
		}
		finally
		{
			raf.close();
		}
	}

	public String getFilename()
	{
		return file.getPath();
	}

	public synchronized void close() throws IOException
	{
		if (writer != null)
			writer.close();
		writer = null;
	}

	public boolean fileExists(String path)
	{
		return entries.containsKey(entryName(path));
	}

	public InputStream openInputStream(String path) throws IOException
	{
		long[] e = entries.get(entryName(path));
		if (e == null)
			throw new FileNotFoundException(path + " in " + file);
		final RandomAccessFile raf = new RandomAccessFile(file, "r");
		InputStream in = new FilterInputStream(new WarFileInputStream(raf, e[3]))
		{
			@Override
			public int read(byte[] b, int off, int len) throws IOException
			{
				int n = super.read(b, off, len);
				if (n < 0)
					close();
				return n;
			}

			@Override
			public void close() throws IOException
			{
				super.close();
				raf.close();
			}
		};
		return e[0] == 1 ? new InflaterInputStream(in) : in;
	}

	public OutputStream openOutputStream(String path, boolean compress) throws IOException
	{
		if (readOnly)
			throw new IOException(file + " is opened read only");
		return new EntryOutputStream(entryName(path), compress);
	}

	/**
	 * Names of the directories directly under the path, sorted.
	 */
	public String[] listDirs(String path)
	{
		return list(path, true);
	}

	/**
	 * Names of the files directly under the path, sorted.
	 */
	public String[] listFiles(String path)
	{
		return list(path, false);
	}

	/**
	 * One line per entry: size, stored size and name.
	 */
	public String dumpListing()
	{
		StringBuffer sb = new StringBuffer();
		long total = 0;
		for (Map.Entry<String, long[]> e : entries.entrySet())
		{
			sb.append(String.format("%10d %10d /%s%n", e.getValue()[1], e.getValue()[2], e.getKey()));
			total += e.getValue()[1];
		}
		sb.append(entries.size()).append(" entries, ").append(total).append(" bytes");
		return sb.toString();
	}

	/**
	 * The entry names holding the filter text (all names for null), one a line.
	 */
	public String dumpFileListing(String filter)
	{
		StringBuffer sb = new StringBuffer();
		for (String n : entries.keySet())
		{
			String name = "/" + n;
			if (filter == null || name.contains(filter))
				sb.append(name).append("\n");
		}
		return sb.toString();
	}

	/**
	 * Follows every entry's chain, checking each part's CRC and the sizes, printing one line per
	 * entry and a summary.
	 */
	public void integrityTest() throws IOException
	{
		int errors = 0;
		byte[] buf = new byte[8192];
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try
		{
			for (Map.Entry<String, long[]> e : entries.entrySet())
			{
				boolean ok;
				try
				{
					long stored = 0;
					long size = 0;
					for (long at = e.getValue()[3]; at > 0 && stored <= raf.length();)
					{
						raf.seek(at);
						int length = WarFileReader.readEntryLength(raf);
						byte[] data = new byte[length];
						WarFileReader.readBytes(raf, data, 0, length);
						CRC32 crc = new CRC32();
						crc.update(data);
						if (raf.readLong() != crc.getValue())
							throw new IOException("CRC");
						stored += length;
						at = WarFileReader.readEntryOffset(raf);
					}
					InputStream in = openInputStream(e.getKey());
					for (int n; (n = in.read(buf)) != -1;)
						size += n;
					in.close();
					ok = stored == e.getValue()[2] && size == e.getValue()[1];
				}
				catch (IOException | RuntimeException x)
				{
					ok = false;
				}
				System.out.println("/" + e.getKey() + (ok ? " OK" : " ERROR"));
				errors += ok ? 0 : 1;
			}
		}
		finally
		{
			raf.close();
		}
		System.out.println(entries.size() + " entries, " + errors + " errors");
	}

	/**
	 * Reads the name records; a record cut off at the end of the file (a write that never
	 * finished) ends the archive.
	 */
	private void scan(RandomAccessFile raf) throws IOException
	{
		byte[] magic = new byte[MAGIC.length];
		long length = raf.length();
		if (length < MAGIC.length || raf.read(magic) != MAGIC.length || !java.util.Arrays.equals(magic, MAGIC))
			throw new IOException(file + " is not a war file");
		for (long at = MAGIC.length; at + 5 <= length;)
		{
			raf.seek(at);
			byte tag = raf.readByte();
			int n = raf.readInt();
			if (tag == 'D' && n >= 0)
			{
				at += 5L + n + 16;
			}
			else if (tag == 'N' && n >= 0 && at + 5 + n + 25 <= length)
			{
				byte[] name = new byte[n];
				raf.readFully(name);
				long[] e = { raf.readByte(), raf.readLong(), raf.readLong(), raf.readLong() };
				String key = new String(name, StandardCharsets.UTF_8);
				entries.remove(key);
				entries.put(key, e);
				at += 5L + n + 25;
			}
			else if (tag == 'N')
			{
				break;
			}
			else
			{
				throw new IOException(file + " is corrupt at " + at);
			}
		}
	}

	private RandomAccessFile writer() throws IOException
	{
		if (writer == null)
			writer = new RandomAccessFile(file, "rw");
		return writer;
	}

	/**
	 * Appends a data entry and links the entry before it (whose next-offset field is at
	 * previousLink, 0 for none) to it; returns its offset.
	 */
	private synchronized long appendChunk(byte[] data, int length, long previousLink) throws IOException
	{
		RandomAccessFile raf = writer();
		long at = raf.length();
		CRC32 crc = new CRC32();
		crc.update(data, 0, length);
		raf.seek(at);
		raf.write(ByteBuffer.allocate(length + 21).put((byte) 'D').putInt(length).put(data, 0, length)
				.putLong(crc.getValue()).putLong(0).array());
		if (previousLink > 0)
		{
			raf.seek(previousLink);
			raf.writeLong(at);
		}
		return at;
	}

	private synchronized void appendName(String key, long[] e) throws IOException
	{
		RandomAccessFile raf = writer();
		byte[] name = key.getBytes(StandardCharsets.UTF_8);
		raf.seek(raf.length());
		raf.write(ByteBuffer.allocate(name.length + 30).put((byte) 'N').putInt(name.length).put(name)
				.put((byte) e[0]).putLong(e[1]).putLong(e[2]).putLong(e[3]).array());
		entries.remove(key);
		entries.put(key, e);
	}

	private String[] list(String path, boolean dirs)
	{
		String prefix = entryName(path);
		if (prefix.length() > 0)
			prefix += "/";
		TreeSet<String> names = new TreeSet<String>();
		for (String n : entries.keySet())
		{
			if (n.startsWith(prefix) && n.length() > prefix.length())
			{
				String rest = n.substring(prefix.length());
				int slash = rest.indexOf('/');
				if (dirs && slash > 0)
					names.add(rest.substring(0, slash));
				else if (!dirs && slash < 0)
					names.add(rest);
			}
		}
		return names.toArray(new String[names.size()]);
	}

	private static String entryName(String path)
	{
		String n = path.trim().replace('\\', '/');
		while (n.startsWith("/"))
			n = n.substring(1);
		while (n.endsWith("/"))
			n = n.substring(0, n.length() - 1);
		return n;
	}

	/**
	 * Writes the data in chained entries as it comes; on close the name record makes the file
	 * part of the archive, replacing an older one of the same name.
	 */
	private final class EntryOutputStream extends OutputStream
	{
		private final String	name;
		private final Deflater	deflater;
		private final byte[]	chunk	= new byte[CHUNK];
		private final byte[]	buf		= new byte[8192];
		private int				used	= 0;
		private long			size	= 0;
		private long			stored	= 0;
		private long			first	= 0;
		private long			link	= 0;
		private boolean			closed	= false;

		EntryOutputStream(String name, boolean compress)
		{
			this.name = name;
			deflater = compress ? new Deflater() : null;
		}

		@Override
		public void write(int b) throws IOException
		{
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException
		{
			size += len;
			if (deflater == null)
			{
				store(b, off, len);
				return;
			}
			deflater.setInput(b, off, len);
			while (!deflater.needsInput())
				store(buf, 0, deflater.deflate(buf));
		}

		private void store(byte[] b, int off, int len) throws IOException
		{
			stored += len;
			while (len > 0)
			{
				int n = Math.min(len, CHUNK - used);
				System.arraycopy(b, off, chunk, used, n);
				used += n;
				off += n;
				len -= n;
				if (used == CHUNK)
					flushChunk();
			}
		}

		private void flushChunk() throws IOException
		{
			long at = appendChunk(chunk, used, link);
			if (first == 0)
				first = at;
			link = at + 5 + used + 8;
			used = 0;
		}

		@Override
		public void close() throws IOException
		{
			if (closed)
				return;
			closed = true;
			if (deflater != null)
			{
				deflater.finish();
				while (!deflater.finished())
					store(buf, 0, deflater.deflate(buf));
				deflater.end();
			}
			if (used > 0 || first == 0)
				flushChunk();
			appendName(name, new long[] { deflater != null ? 1 : 0, size, stored, first });
		}
	}
}

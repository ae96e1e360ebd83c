package wc.utils.war;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A "war" archive: a zip file whose entries are named like absolute paths ("/Lists/d/header.bin",
 * stored without the leading "/"); directories are the name prefixes. An entry written through
 * openOutputStream is appended to the file when its stream closes, replacing an entry of the same
 * name.
 */
public class warFileHandler
{
	private final File		file;
	private final boolean	readOnly;
	private ZipFile			zip;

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
		if (!file.exists() && !readOnly)
		{
			FileOutputStream out = new FileOutputStream(file);
			out.write(endRecord(0, 0, 0));
			out.close();
		}
		zip = new ZipFile(file);
	}

	public String getFilename()
	{
		return file.getPath();
	}

	public void close() throws IOException
	{
		zip.close();
	}

	public boolean fileExists(String path)
	{
		ZipEntry e = zip.getEntry(entryName(path));
		return e != null && !e.isDirectory();
	}

	public InputStream openInputStream(String path) throws IOException
	{
		ZipEntry e = zip.getEntry(entryName(path));
		if (e == null || e.isDirectory())
			throw new FileNotFoundException(path + " in " + file);
		return zip.getInputStream(e);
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
		int count = 0;
		for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements();)
		{
			ZipEntry e = en.nextElement();
			sb.append(String.format("%10d %10d /%s%n", e.getSize(), e.getCompressedSize(), e.getName()));
			total += e.getSize();
			count++;
		}
		sb.append(count).append(" entries, ").append(total).append(" bytes");
		return sb.toString();
	}

	/**
	 * The entry names holding the filter text (all names for null), one a line.
	 */
	public String dumpFileListing(String filter)
	{
		StringBuffer sb = new StringBuffer();
		for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements();)
		{
			String name = "/" + en.nextElement().getName();
			if (filter == null || name.contains(filter))
				sb.append(name).append("\n");
		}
		return sb.toString();
	}

	/**
	 * Reads every entry and checks its CRC, printing one line per entry and a summary.
	 */
	public void integrityTest() throws IOException
	{
		int errors = 0;
		int count = 0;
		byte[] buf = new byte[8192];
		for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements();)
		{
			ZipEntry e = en.nextElement();
			CRC32 crc = new CRC32();
			InputStream in = zip.getInputStream(e);
			for (int n; (n = in.read(buf)) != -1;)
				crc.update(buf, 0, n);
			in.close();
			boolean ok = crc.getValue() == e.getCrc();
			System.out.println("/" + e.getName() + (ok ? " OK" : " CRC ERROR"));
			errors += ok ? 0 : 1;
			count++;
		}
		System.out.println(count + " entries, " + errors + " errors");
	}

	private String[] list(String path, boolean dirs)
	{
		String prefix = entryName(path);
		if (prefix.length() > 0)
			prefix += "/";
		TreeSet<String> names = new TreeSet<String>();
		for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements();)
		{
			String n = en.nextElement().getName();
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

	private static ByteBuffer le(int size)
	{
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static byte[] endRecord(int count, int cdSize, long cdOffset)
	{
		return le(22).putInt(0x06054b50).putInt(0).putShort((short) count).putShort((short) count).putInt(cdSize)
				.putInt((int) cdOffset).putShort((short) 0).array();
	}

	/**
	 * Writes one entry over the central directory, then writes the directory back (without an
	 * older entry of the same name) with the new entry added.
	 */
	private final class EntryOutputStream extends OutputStream
	{
		private final RandomAccessFile	raf;
		private final byte[]			name;
		private final byte[]			centralDir;
		private final long				start;
		private final Deflater			deflater;
		private final CRC32				crc		= new CRC32();
		private final byte[]			buf		= new byte[8192];
		private final int				dosTime;
		private long					size	= 0;
		private boolean					closed	= false;

		EntryOutputStream(String entry, boolean compress) throws IOException
		{
			name = entry.getBytes(StandardCharsets.UTF_8);
			deflater = compress ? new Deflater(Deflater.DEFAULT_COMPRESSION, true) : null;
			Calendar c = Calendar.getInstance();
			dosTime = ((c.get(Calendar.YEAR) - 1980) << 25) | ((c.get(Calendar.MONTH) + 1) << 21)
					| (c.get(Calendar.DAY_OF_MONTH) << 16) | (c.get(Calendar.HOUR_OF_DAY) << 11)
					| (c.get(Calendar.MINUTE) << 5) | (c.get(Calendar.SECOND) / 2);
			raf = new RandomAccessFile(file, "rw");
			int tail = (int) Math.min(raf.length(), 65557);
			byte[] end = new byte[tail];
			raf.seek(raf.length() - tail);
			raf.readFully(end);
			int p = tail - 22;
			while (p >= 0 && !(end[p] == 0x50 && end[p + 1] == 0x4b && end[p + 2] == 5 && end[p + 3] == 6))
				p--;
			if (p < 0)
			{
				raf.close();
				throw new IOException(file + " is not a war file");
			}
			ByteBuffer eocd = ByteBuffer.wrap(end).order(ByteOrder.LITTLE_ENDIAN);
			centralDir = new byte[eocd.getInt(p + 12)];
			start = eocd.getInt(p + 16) & 0xffffffffL;
			raf.seek(start);
			raf.readFully(centralDir);
			raf.seek(start);
			raf.write(header(0x04034b50, 30).putLong(0).putInt(0).putShort((short) name.length).array());
			raf.write(name);
		}

		private ByteBuffer header(int signature, int length)
		{
			ByteBuffer b = le(length).putInt(signature);
			if (signature == 0x02014b50)
				b.putShort((short) 20);
			b.putShort((short) 20).putShort((short) 0x0800).putShort((short) (deflater != null ? 8 : 0)).putInt(dosTime);
			return b;
		}

		@Override
		public void write(int b) throws IOException
		{
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException
		{
			crc.update(b, off, len);
			size += len;
			if (deflater == null)
			{
				raf.write(b, off, len);
				return;
			}
			deflater.setInput(b, off, len);
			while (!deflater.needsInput())
				raf.write(buf, 0, deflater.deflate(buf));
		}

		@Override
		public void close() throws IOException
		{
			if (closed)
				return;
			closed = true;
			try
			{
				if (deflater != null)
				{
					deflater.finish();
					while (!deflater.finished())
						raf.write(buf, 0, deflater.deflate(buf));
					deflater.end();
				}
				long end = raf.getFilePointer();
				long stored = end - start - 30 - name.length;
				raf.seek(start + 14);
				raf.write(le(12).putInt((int) crc.getValue()).putInt((int) stored).putInt((int) size).array());
				raf.seek(end);
				int count = 0;
				int cdSize = 0;
				ByteBuffer r = ByteBuffer.wrap(centralDir).order(ByteOrder.LITTLE_ENDIAN);
				String entry = new String(name, StandardCharsets.UTF_8);
				for (int p = 0; p < centralDir.length;)
				{
					int n = r.getShort(p + 28) & 0xffff;
					int length = 46 + n + (r.getShort(p + 30) & 0xffff) + (r.getShort(p + 32) & 0xffff);
					if (!new String(centralDir, p + 46, n, StandardCharsets.UTF_8).equals(entry))
					{
						raf.write(centralDir, p, length);
						count++;
						cdSize += length;
					}
					p += length;
				}
				ByteBuffer record = header(0x02014b50, 46).putInt((int) crc.getValue()).putInt((int) stored).putInt((int) size)
						.putShort((short) name.length).putShort((short) 0).putShort((short) 0).putShort((short) 0)
						.putShort((short) 0).putInt(0).putInt((int) start);
				raf.write(record.array());
				raf.write(name);
				raf.write(endRecord(count + 1, cdSize + 46 + name.length, end));
				raf.setLength(raf.getFilePointer());
			}
			finally
			{
				raf.close();
			}
			zip.close();
			zip = new ZipFile(file);
		}
	}
}

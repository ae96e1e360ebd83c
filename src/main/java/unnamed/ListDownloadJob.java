package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Base64;

import wc.utils.list.listhackInterface;
import wc.utils.war.warFileHandler;

/**
 * Downloads one daily list file for the list updater into the pending file "<list>.NEW", over
 * HTTP (method 1, direct or through a proxy) or FTP (method 2, passive or active). A pending file
 * already there takes the new lists in. finish() merges the pending files into the live lists and
 * reloads them; applyResults() adds the state of the loaded lists to the status.
 */
public class ListDownloadJob {

	private final JobRunData job;
	private final int method;
	private String[] params;
	private boolean valid = false;
	private boolean pending = false;
	private String status = "";
	private String errorMessage = "";

	public ListDownloadJob(JobRunData job, int method) {
		this.job = job;
		this.method = method;
	}

	/**
	 * Takes the parameters as AutoListThread.downloadList lays them out and downloads the file.
	 */
	public void setParams(String[] params) {
		this.params = params;
		String source = (method == 1) ? params[1] : "ftp://" + params[1] + params[7];
		File part = new File(params[8] + ".part");
		try {
			if (job != null) {
				job.setMessage("Downloading " + source);
			}
			long size = (method == 1) ? getHttp(part) : getFtp(part);
			mergeInto(part, new File(params[8]));
			status = params[0] + " download of " + source + " (" + size + " bytes)";
			valid = true;
		} catch (Exception e) {
			errorMessage = source + ": " + e.getMessage();
			status = errorMessage;
			valid = false;
		} finally {
			part.delete();
		}
	}

	private long getHttp(File part) throws IOException {
		Proxy proxy = Proxy.NO_PROXY;
		if (params[2].equals("PROXY")) {
			proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(params[5], NumberUtil.parseInt(8080, params[7])));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(params[1]).openConnection(proxy);
		if (params[3] != null && params[3].length() > 0) {
			c.setRequestProperty("Authorization", basic(params[3], params[4]));
			if (proxy != Proxy.NO_PROXY) {
				c.setRequestProperty("Proxy-Authorization", basic(params[3], params[6]));
			}
		}
		c.setConnectTimeout(60000);
		c.setReadTimeout(60000);
		try {
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + c.getResponseCode() + " " + c.getResponseMessage());
			}
			return copy(c.getInputStream(), part);
		} finally {
			c.disconnect();
		}
	}

	private static String basic(String user, String password) {
		return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes());
	}

	/**
	 * RETR of the file, tried up to the retry count.
	 */
	private long getFtp(File part) throws IOException {
		int tries = Math.max(1, NumberUtil.parseInt(1, params[5]));
		IOException last = null;
		for (int i = 0; i < tries; i++) {
			try (Socket control = new Socket()) {
				int timeout = NumberUtil.parseInt(60, params[4]) * 1000;
				control.connect(new InetSocketAddress(params[1], NumberUtil.parseInt(21, params[3])), timeout);
				control.setSoTimeout(timeout);
				BufferedReader in = new BufferedReader(new InputStreamReader(control.getInputStream(), "ISO-8859-1"));
				Writer out = new OutputStreamWriter(control.getOutputStream(), "ISO-8859-1");
				ftp(in, out, null, "2");
				String user = (params[2] == null || params[2].equals("")) ? "anonymous" : params[2];
				if (ftp(in, out, "USER " + user, "23").startsWith("3")) {
					ftp(in, out, "PASS ", "2");
				}
				ftp(in, out, "TYPE I", "2");
				Socket data;
				if (params[6].equals("PASSIVE")) {
					String reply = ftp(in, out, "PASV", "2");
					String[] n = reply.substring(reply.indexOf('(') + 1, reply.indexOf(')')).split(",");
					data = new Socket();
					try {
						data.connect(new InetSocketAddress(n[0] + "." + n[1] + "." + n[2] + "." + n[3],
								Integer.parseInt(n[4].trim()) * 256 + Integer.parseInt(n[5].trim())), timeout);
						ftp(in, out, "RETR " + params[7], "1");
					} catch (IOException e) {
						data.close();
						throw e;
					}
				} else {
					try (ServerSocket listener = new ServerSocket(0, 1, control.getLocalAddress())) {
						listener.setSoTimeout(timeout);
						byte[] a = control.getLocalAddress().getAddress();
						ftp(in, out, "PORT " + (a[0] & 255) + "," + (a[1] & 255) + "," + (a[2] & 255) + "," + (a[3] & 255)
								+ "," + (listener.getLocalPort() / 256) + "," + (listener.getLocalPort() % 256), "2");
						ftp(in, out, "RETR " + params[7], "1");
						data = listener.accept();
					}
				}
				data.setSoTimeout(timeout);
				long size;
				try {
					size = copy(data.getInputStream(), part);
				} finally {
					data.close();
				}
				ftp(in, out, null, "2");
				ftp(in, out, "QUIT", "2");
				return size;
			} catch (IOException e) {
				last = e;
			}
		}
		throw last;
	}

	/**
	 * Sends a command (none when null) and returns the final reply, which must start with one of
	 * the expected digits.
	 */
	private static String ftp(BufferedReader in, Writer out, String command, String expected) throws IOException {
		if (command != null) {
			out.write(command + "\r\n");
			out.flush();
		}
		String reply = in.readLine();
		if (reply != null && reply.length() > 3 && reply.charAt(3) == '-') {
			String code = reply.substring(0, 3) + " ";
			while (reply != null && !reply.startsWith(code)) {
				reply = in.readLine();
			}
		}
		if (reply == null || expected.indexOf(reply.charAt(0)) < 0) {
			throw new IOException("FTP " + command + ": " + reply);
		}
		return reply;
	}

	private static long copy(InputStream in, File to) throws IOException {
		long size = 0;
		try (OutputStream out = new FileOutputStream(to)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1; size += n) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return size;
	}

	/**
	 * The download must be a list archive; it becomes the pending file or is added to it.
	 */
	private static void mergeInto(File part, File pendingFile) throws Exception {
		warFileHandler src = new warFileHandler(part, true);
		try {
			if (src.listDirs("/Lists").length == 0) {
				throw new IOException("not a list archive");
			}
			if (pendingFile.exists()) {
				warFileHandler dst = new warFileHandler(pendingFile.getPath());
				try {
					WarFileTool.copyEntries("", src, dst);
				} finally {
					dst.close();
				}
				return;
			}
		} finally {
			src.close();
		}
		if (!part.renameTo(pendingFile)) {
			throw new IOException("cannot write " + pendingFile);
		}
	}

	public boolean isValid() {
		return valid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/** Whether a downloaded file waits to be loaded. */
	public void setPending(boolean pending) {
		this.pending = pending;
	}

	/**
	 * Merges the pending list files into the live lists and reloads the lists.
	 */
	public void finish() {
		if (pending && !listhackInterface.getInstance().loadPendingListFiles()) {
			errorMessage = "the downloaded lists did not load: " + listhackInterface.getInstance().getStatusMessage();
		}
		pending = false;
	}

	/**
	 * Adds the state of the loaded lists to the status.
	 */
	public void applyResults() {
		status = status + "\n\t" + listhackInterface.getInstance().getStatusMessage();
		if (job != null) {
			job.setMessage(status);
		}
	}
}

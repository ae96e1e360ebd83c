package unnamed;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import wc.utils.logging.loggingEvent;

/**
 * Uploads the profiler archive to the upload server with an HTTP PUT under a name of its own, so
 * the address where it will be found is known before the upload runs.
 */
public class ProfilerUploader implements Runnable {

	private final String uploadServer;
	private String filePath = null;
	private final String name = "profiler-" + System.currentTimeMillis() + "-" + Long.toHexString(Double.doubleToLongBits(Math.random())) + ".zip";

	public ProfilerUploader(String uploadServer) {
		this.uploadServer = uploadServer;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/** The address of the uploaded archive. */
	public String getUrl() {
		return uploadServer + (uploadServer.endsWith("/") ? "" : "/") + name;
	}

	public void run() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(getUrl()).openConnection();
			conn.setRequestMethod("PUT");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/zip");
			try (OutputStream out = conn.getOutputStream()) {
				Files.copy(Paths.get(filePath), out);
			}
			int code = conn.getResponseCode();
			conn.disconnect();
			if (code / 100 != 2) {
				loggingEvent.systemError("Profiler upload to " + getUrl() + " failed: HTTP " + code);
			}
		} catch (Exception e) {
			loggingEvent.systemError("Profiler upload to " + getUrl() + " failed: " + e);
		}
	}
}

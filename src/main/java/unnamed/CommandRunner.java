package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import wc.utils.logging.logging;

/**
 * Runs an operating system command (split on blanks, no shell), waits for it and keeps its
 * output (stdout and stderr together).
 */
public class CommandRunner {

	private static final String LOG_TAG = "utilCommandRunner";

	private String output = "";

	/**
	 * @return true when the command ran and exited with 0.
	 */
	public boolean execute(String command) {
		boolean result = false;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			Process p = new ProcessBuilder(command.trim().split("\\s+")).redirectErrorStream(true).start();
			InputStream in = p.getInputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			result = p.waitFor() == 0;
			output = out.toString();
		}
		catch (Exception e) {
			output = out.toString() + e;
			if (logging.getInstance().perrReady()) logging.getInstance().perr(LOG_TAG, "execute", "ERROR: (" + command + ") " + e);
		}
		return result;
	}

	public void run(String command) {
		execute(command);
	}

	public String getOutput() {
		return output;
	}
}

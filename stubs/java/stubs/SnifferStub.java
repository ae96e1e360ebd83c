// Stand-in for the sniffer daemon: makes the two named pipes SnifferFifo talks through and answers its commands.
package stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.SnifferFifo;

/**
 * Reads the commands written to the command pipe: "pOn<level>", "pOff", "rtmOn", "rtmOff",
 * "reloadGai", and "stats", answered on the reply pipe with the line
 * "commands,rtm,active,level,blocked1,blocked2,reloads,known1,known2,ids1,ids2,analyzed1,analyzed2"
 * (no packets pass here, so the packet counters stay 0).
 */
public class SnifferStub implements Runnable {

	private static final Pattern COMMAND = Pattern.compile("pOn\\d+|pOff|rtmOn|rtmOff|reloadGai|stats");

	private final String toSniffer;
	private final String fromSniffer;
	private volatile boolean stopped = false;
	private int commands = 0;
	private int reloads = 0;
	private int level = 0;
	private boolean active = false;
	private boolean rtm = false;

	/** Uses the pipe paths SnifferFifo uses. */
	public SnifferStub() throws Exception {
		this(pipePath("TO_SNIFFER_PIPE_PATH"), pipePath("FROM_SNIFFER_PIPE_PATH"));
	}

	public SnifferStub(String toSniffer, String fromSniffer) throws Exception {
		this.toSniffer = toSniffer;
		this.fromSniffer = fromSniffer;
		mkfifo(toSniffer);
		mkfifo(fromSniffer);
	}

	private static String pipePath(String name) throws Exception {
		Field f = SnifferFifo.class.getDeclaredField(name);
		f.setAccessible(true);
		return (String) f.get(null);
	}

	private static void mkfifo(String path) throws Exception {
		new File(path).delete();
		if (new ProcessBuilder("mkfifo", path).inheritIO().start().waitFor() != 0) {
			throw new IllegalStateException("mkfifo " + path + " failed");
		}
	}

	public synchronized int getReloads() {
		return reloads;
	}

	public synchronized boolean isActive() {
		return active;
	}

	@Override
	public void run() {
		// The command pipe stays open for reading and writing, as a daemon keeps it: a command is
		// never written into a pipe that has just lost its reader.
		try (RandomAccessFile in = new RandomAccessFile(toSniffer, "rw")) {
			byte[] buffer = new byte[256];
			while (!stopped) {
				int read = in.read(buffer);
				Matcher commands = COMMAND.matcher(new String(buffer, 0, Math.max(read, 0)));
				while (!stopped && commands.find()) {
					handle(commands.group());
				}
			}
		}
		catch (Exception e) {
			if (!stopped) {
				System.err.println("sniffer stub: " + e);
			}
		}
	}

	private void handle(String command) throws Exception {
		String reply = null;
		synchronized (this) {
			commands++;
			if (command.startsWith("pOn")) {
				active = true;
				level = Integer.parseInt(command.substring(3));
			} else if (command.equals("pOff")) {
				active = false;
			} else if (command.equals("rtmOn") || command.equals("rtmOff")) {
				rtm = command.equals("rtmOn");
			} else if (command.equals("reloadGai")) {
				reloads++;
			} else if (command.equals("stats")) {
				reply = commands + "," + (rtm ? 1 : 0) + "," + (active ? 1 : 0) + "," + level + ",0,0," + reloads + ",0,0,0,0,0,0\n";
			}
		}
		if (reply != null) {
			try (OutputStream out = new FileOutputStream(fromSniffer)) {
				out.write(reply.getBytes());
			}
		}
	}

	/** Stops after the command being waited for; the pipes are removed. */
	public void stop() {
		stopped = true;
		try (RandomAccessFile wake = new RandomAccessFile(toSniffer, "rw")) {
			// wakes the reader waiting on the pipe
			wake.write('\n');
		}
		catch (Exception e) {
			// nothing waits
		}
		new File(toSniffer).delete();
		new File(fromSniffer).delete();
	}

	public static void main(String[] args) throws Exception {
		SnifferStub stub = (args.length == 2) ? new SnifferStub(args[0], args[1]) : new SnifferStub();
		System.out.println("sniffer stand-in: commands on " + stub.toSniffer + ", replies on " + stub.fromSniffer);
		Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
		stub.run();
	}
}

package unnamed;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.cf.server.cfsCfgMaster;

public class LogfileTimePeriodReaderTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** A proxy log of count hits by ann, one a minute from first. */
	private File proxyLog(long first, int count) throws Exception {
		ProxyLogFormatter f = new ProxyLogFormatter(true, false);
		StringBuilder text = new StringBuilder(f.getHead(null));
		for (int i = 0; i < count; i++) {
			LogRecord lr = new LogRecord(Level.INFO, "proxyClient::logHit");
			lr.setParameters(new Object[] { "10.0.0.1", "ann", first + i * 60000L, 0, "GET", "http://a.example.com/" + i,
					"HTTP/1.1", "200", "10", "text/html", "0", false, "Mozilla/5.0" });
			text.append(f.format(lr));
		}
		File log = new File(temp.getRoot(), "proxy20091205.txt");
		Files.write(log.toPath(), text.toString().getBytes());
		return log;
	}

	/** a log too large to read whole: the last time is read from its end */
	@Test
	public void readsFirstAndLastTimeOfALargeProxyLog() throws Exception {
		cfsCfgMaster cfg = new cfsCfgMaster(temp.getRoot().getPath(), "cfs.cfg");
		cfg.loadBaseline();
		long first = 1260000000000L;
		File log = proxyLog(first, 200);
		DataRecord record = new DataRecord(log.getPath(), "proxy", new TextFileLogParser(cfg, 0));

		long[] times = new LogfileTimePeriodReader(cfg, new ReportSettings(cfg)).getLogfileTimePeriod(record);

		assertArrayEquals(new long[] { first, first + 199 * 60000L, log.length() }, times);
	}

	/** a reader that gave up on a file of another format still reads the next, healthy log */
	@Test
	public void readsAHealthyLogAfterRejectingAnother() throws Exception {
		cfsCfgMaster cfg = new cfsCfgMaster(temp.getRoot().getPath(), "cfs.cfg");
		cfg.loadBaseline();
		File other = new File(temp.getRoot(), "notes.txt");
		Files.write(other.toPath(), "title\none\ntwo\nthree\nfour\nfive\nsix\n".getBytes());
		long first = 1260000000000L;
		File log = proxyLog(first, 3);
		LogfileTimePeriodReader reader = new LogfileTimePeriodReader(cfg, new ReportSettings(cfg));

		assertArrayEquals(new long[] { 0, 0, 0 }, reader.getLogfileTimePeriod(new DataRecord(other.getPath(), "proxy", new TextFileLogParser(cfg, 0))));
		long[] times = reader.getLogfileTimePeriod(new DataRecord(log.getPath(), "proxy", new TextFileLogParser(cfg, 0)));

		assertArrayEquals(new long[] { first, first + 2 * 60000L, log.length() }, times);
	}
}

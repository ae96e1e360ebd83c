package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wc.cf.server.cfsCfgMaster;
import wc.cf.server.cfsJobRequestData;
import wc.utils.utilProductPaths;
import wc.utils.utilReportTypes;
import wc.utils.jobqueue.jobQueue;

/**
 * The export request (type 8, as ReportRequestWorker runs it behind the licence check): the
 * imported data of the timeframe to <location>/<name>.xml and .csv.
 */
public class ImportDataExporterTest {

	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void exportsTheImportedDataAsXmlAndCsv() throws Exception {
		File root = temp.getRoot();
		final cfsCfgMaster cfg = new cfsCfgMaster(root.getPath(), "cfs.cfg");
		cfg.loadBaseline();
		new File(utilProductPaths.getDbDirectory()).mkdirs();
		Files.write(new File(utilProductPaths.createDbPath("cfs.cfg")).toPath(), "IMPORTED_DATA=true\nDATABASE_ENABLED=false\n".getBytes());
		cfg.loadConfig();
		// the sample log, imported into the sample installation's war
		File logs = temp.newFolder("logs");
		Files.copy(new File("sample/wc/cf/db/samplereports/logs/W320000101.log").toPath(), new File(logs, "data").toPath());
		Files.write(new File(utilProductPaths.createDbPath("logfilesManager.xml")).toPath(), ("<TOP>\n\t<new class=\"wc.utils.xml.xmlLogfiles\">\n"
				+ "\t\t<set typeOfProxy=\"IIS\" />\n\t\t<set path=\"" + logs.getPath() + "\" />\n\t\t<set prefix=\"data\" />\n"
				+ "\t\t<set uid=\"src1\" />\n\t</new>\n</TOP>\n").getBytes(StandardCharsets.UTF_8));
		cfg.xmgr.getXmlLogfiles("src1").updateLogfilesInformation(null);
		DataRecord log = cfg.xmgr.getXmlLogfiles("src1").getSortedUtilLogfileDataIterator().get(0);
		new WarFileLoadJob(cfg, new ArrayList<DataRecord>(Collections.singletonList(log)), false).performJob();
		cfg.xmgr.setImportedTimes(log, 0L, log.getStartTime(), log.getStopTime(), LogDateUtil.nowMillis());
		File war = new File(log.getWarFile());
		war.getParentFile().mkdirs();
		Files.copy(new File("sample/wc/cf/db/samplereports/xml/data.war").toPath(), war.toPath());

		ReportWriter.configMaster = cfg;
		final ReportWriter writer = new ReportWriter();
		final File location = new File(root, "exports");
		for (final String format : new String[] { "XML", "CSV" }) {
			jobQueue.getInstance().enqueue(new JobRunData("export", 0) {
				@Override
				public boolean performJob() {
					cfsJobRequestData request = new cfsJobRequestData("export", 0, writer, cfg, 8);
					ReportWriter.workerHandler = new ReportRequestWorker(request, writer, 8, cfg);
					ReportSettings rs = new ReportSettings(cfg);
					ReportWriter.jobMonitor.reset(rs);
					rs.setModeAdvanced();
					rs.startMillis = 946684800000L;
					rs.endMillis = 946771200000L;
					rs.setExportPath(location.getPath());
					rs.setExportName("run1");
					rs.setExportFormat(format);
					rs.createProcessor(utilReportTypes.getSiteAnalysisIndex());
					rs.processor.setCategoryIndices(rs.excludedKeys);
					cfg.reportQuery = new ImportDataExporter(cfg);
					return cfg.reportQuery.getHighLevelData2(writer) && ReportWriter.workerHandler.exportCreateData();
				}
			}, true);
		}
		// the rows are written by the writer's own thread
		String xml = "";
		String csv = "";
		for (int i = 0; i < 100 && !(xml.endsWith("</web>") && csv.split("\n").length > 1); i++) {
			Thread.sleep(100);
			xml = read(new File(location, "run1.xml"));
			csv = read(new File(location, "run1.csv"));
		}
		assertTrue(xml, xml.startsWith("<web>") && xml.endsWith("</web>") && xml.contains("<d><l>"));
		assertTrue(csv, csv.startsWith("login name,ip,category") && csv.split("\n").length > 1);
	}

	private static String read(File f) throws Exception {
		return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim() : "";
	}
}

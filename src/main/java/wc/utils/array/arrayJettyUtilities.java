package wc.utils.array;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.jetty.Request;
import org.mortbay.jetty.handler.AbstractHandler;

import unnamed.ArrayFileTransferJob;
import unnamed.JsonParser;
import unnamed.RequestBuilder;
import wc.cf.server.cfsCfgMaster;
import wc.utils.jobqueue.jobQueue;
import wc.utils.utilProductPaths;
import wc.utils.utilShutdown;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;

/**
 * The array side of the web server: runs the command scripts other members post to
 * RequestBuilder.COMMAND_PATH and serves the product folder's files at RequestBuilder.FILE_PATH;
 * arrayConvert reads such an answer back.
 */
public class arrayJettyUtilities extends AbstractHandler {

	private static final String componentName = "arrayJettyUtilities";

	@Override
	public void handle(String target, HttpServletRequest request, HttpServletResponse response, int dispatch)
			throws IOException {
		if (RequestBuilder.COMMAND_PATH.equals(target)) {
			String script = request.getParameter("command");
			try {
				JsonParser parser = new JsonParser(new StringReader(script == null ? "" : script));
				parser.parse();
				byte[] answer = parser.getResult().getBytes(StandardCharsets.UTF_8);
				response.setContentType("text/xml; charset=UTF-8");
				response.setContentLength(answer.length);
				response.getOutputStream().write(answer);
			}
			catch (Exception e) {
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(componentName, "handle", "ERROR: script from " + request.getRemoteAddr() + " failed: " + e);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(e));
			}
		}
		else if (RequestBuilder.FILE_PATH.equals(target)) {
			File file = new File(utilProductPaths.getArrayFileTransferPathLocal(
					utilProductPaths.getArrayFileTransferPathRemote(String.valueOf(request.getParameter("path")))));
			String inside = new File(utilProductPaths.getProductDirectory()).getCanonicalPath() + File.separator;
			if (!file.isFile() || !file.getCanonicalPath().startsWith(inside)) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
			}
			else {
				response.setContentType("application/octet-stream");
				response.setContentLength((int) file.length());
				Files.copy(file.toPath(), response.getOutputStream());
			}
		}
		else {
			return;
		}
		((Request) request).setHandled(true);
	}

	/** The values of a command answer (see JsonParser.getResult), or an empty list if it does not parse. */
	public static List<?> arrayConvert(String content) {
		try {
			JsonParser parser = new JsonParser(new StringReader(content.replace("%2B", "+").replace("%26", "&")));
			parser.parse();
			return parser.getResults();
		}
		catch (Exception e) {
			return new ArrayList<Object>();
		}
	}

	/** Run on a member that another member (uniqueName) tells of its changed files: queues their transfer from it. */
	public static void transferFile(Set<String> files, String uniqueName, cfsCfgMaster master, int option) {
		ArrayFileTransferJob job = new ArrayFileTransferJob(uniqueName, master);
		for (String file : files)
			job.addRemoteFile(new String(RequestBuilder.fileGet(file).getBytes2()));
		jobQueue.getInstance().enqueue(job, false);
	}

	/** As transferFile, for log files (taken only when this box transfers logs). */
	public static void transferLog(Set<String> files, String uniqueName, cfsCfgMaster master) {
		ArrayFileTransferJob job = new ArrayFileTransferJob(uniqueName, master);
		for (String file : files)
			job.addLogFile(new String(RequestBuilder.fileGet(file).getBytes2()));
		jobQueue.getInstance().enqueue(job, false);
	}

	public static void restartService() {
		utilShutdown.restartService(cfsCfgMaster.service);
	}

	/** Run on the primary when a member tells it has restarted; true if it is a member. */
	public static boolean secondaryRestarted(String uniqueName) {
		boolean known = array.getInstance().arrayDataGet(uniqueName) != null;
		if (known)
			loggingEvent.system("Array member (" + uniqueName + ") restarted.");
		else
			loggingEvent.systemError("ERROR: Restart notice from unknown array member (" + uniqueName + ").");
		return known;
	}
}

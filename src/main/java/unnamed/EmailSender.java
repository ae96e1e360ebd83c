package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

import wc.utils.logging.logging;

/**
 * Sends a plain text mail through an SMTP server (AUTH LOGIN when a user is given).
 */
public class EmailSender {

	private static final String LOG_TAG = "utilEmailSender";

	/** The address an account gets until one is entered. */
	public static final String defaultEmail = "nobody@localhost";

	/** The mail server setting when none is configured. */
	public static final String SERVER_NONE = "";

	/** The mail server state when sending is switched off. */
	public static final String SERVER_DISABLED = "disabled";

	private int port;

	private BufferedReader in;

	private Writer out;

	/**
	 * @param smtpPort port of the mail server, 25 when not a number.
	 */
	public EmailSender(String smtpPort) {
		port = NumberUtil.parseInt(25, smtpPort);
	}

	public EmailSender(int smtpPort) {
		port = smtpPort;
	}

	/** Starts an address that could not be resolved (the text after it says why). */
	public static final String ADDRESS_ERROR_PREFIX = "ERROR:";

	/** The opening of a mail that reports a failure. */
	public static final StringBuffer DEFAULT_HEADER = new StringBuffer("This is an automatically generated message.");

	/** The file sendWithAttachment attaches. */
	public static String ATTACHMENT_PATH = null;

	/** The body the caller builds up. */
	public StringBuffer body = new StringBuffer();

	/** The replies of the mail server to the last send, or the error that ended it. */
	public StringBuffer log = new StringBuffer();

	/** The same replies as log. */
	public final StringBuffer result = log;

	/**
	 * @param to recipients, separated by ',' or ';'
	 * @param cc further recipients ("" for none)
	 * @param user SMTP user, null for no authentication
	 * @return true when the server accepted the mail.
	 */
	public boolean send(String server, String from, String to, String subject, String cc,
			String body, String user, String password) {
		log.setLength(0);
		try (Socket socket = new Socket(server, port)) {
			socket.setSoTimeout(60000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			command(null, 220);
			command("EHLO localhost", 250);
			if (user != null) {
				command("AUTH LOGIN", 334);
				command(Base64.getEncoder().encodeToString(user.getBytes("UTF-8")), 334);
				command(Base64.getEncoder().encodeToString(String.valueOf(password).getBytes("UTF-8")), 235);
			}
			command("MAIL FROM:<" + from + ">", 250);
			for (String rcpt : (to + "," + cc).split("[,;]")) {
				if (rcpt.trim().length() > 0) {
					command("RCPT TO:<" + rcpt.trim() + ">", 250);
				}
			}
			command("DATA", 354);
			StringBuffer mail = new StringBuffer();
			mail.append("From: ").append(from).append("\r\n");
			mail.append("To: ").append(to).append("\r\n");
			if (cc != null && cc.trim().length() > 0) {
				mail.append("Cc: ").append(cc).append("\r\n");
			}
			mail.append("Subject: ").append(subject).append("\r\n");
			mail.append("Date: ").append(new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(new Date())).append("\r\n");
			mail.append("MIME-Version: 1.0\r\n");
			if (body.startsWith(MULTIPART)) {
				mail.append("Content-Type: multipart/mixed; boundary=\"" + BOUNDARY + "\"\r\n\r\n");
				body = body.substring(MULTIPART.length());
			} else {
				mail.append("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
			}
			for (String line : body.split("\r?\n", -1)) {
				mail.append(line.startsWith(".") ? "." : "").append(line).append("\r\n");
			}
			mail.append(".");
			command(mail.toString(), 250);
			command("QUIT", 221);
			return true;
		}
		catch (Exception e) {
			log.append(e);
			if (logging.getInstance().perrReady()) logging.getInstance().perr(LOG_TAG, "send", "ERROR: mail to (" + to + ") via (" + server + ":" + port + ") " + e);
			return false;
		}
	}

	private static final String MULTIPART = "\u0000multipart\n";
	private static final String BOUNDARY = "=_report_attachment";

	/** Sends the text with the file attached (as an HTML or text part, by its name). */
	public boolean sendWithAttachment(String server, String from, String to, String subject, String text,
			String attachmentPath, String user, String password) {
		String content;
		try {
			content = new String(java.nio.file.Files.readAllBytes(new java.io.File(attachmentPath).toPath()), "UTF-8");
		} catch (IOException e) {
			log.setLength(0);
			log.append(e);
			return false;
		}
		String name = new java.io.File(attachmentPath).getName();
		String type = name.toLowerCase().endsWith(".html") || name.toLowerCase().endsWith(".htm") ? "text/html" : "text/plain";
		String mime = MULTIPART + "--" + BOUNDARY + "\nContent-Type: text/plain; charset=UTF-8\n\n" + text + "\n--" + BOUNDARY
				+ "\nContent-Type: " + type + "; charset=UTF-8\nContent-Disposition: attachment; filename=\"" + name + "\"\n\n"
				+ content + "\n--" + BOUNDARY + "--";
		return send(server, from, to, subject, "", mime, user, password);
	}

	/**
	 * Sends a line (none when null) and reads the reply, which must carry the expected code.
	 */
	private void command(String line, int expected) throws IOException {
		if (line != null) {
			out.write(line + "\r\n");
			out.flush();
		}
		String reply;
		do {
			reply = in.readLine();
			if (reply == null) {
				throw new IOException("connection closed");
			}
			log.append(reply).append(' ');
		} while (reply.length() > 3 && reply.charAt(3) == '-');
		if (!reply.startsWith(String.valueOf(expected))) {
			throw new IOException(reply);
		}
	}
}

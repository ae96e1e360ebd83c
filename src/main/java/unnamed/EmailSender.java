package unnamed;

import java.util.Date;
import java.util.Properties;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import wc.utils.logging.logging;

/**
 * Sends a plain text mail through an SMTP server (Jakarta Mail; authenticated when a user is given).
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

	/** The error that ended the last send; empty after a sent mail. */
	public StringBuffer log = new StringBuffer();

	/** The same text as log. */
	public final StringBuffer result = log;

	/**
	 * @param to recipients, separated by ',' or ';'
	 * @param cc further recipients ("" for none)
	 * @param user SMTP user, null for no authentication
	 * @return true when the server accepted the mail.
	 */
	public boolean send(String server, String from, String to, String subject, String cc,
			String body, String user, String password) {
		return send(server, from, to, subject, cc, (Object) body, user, password);
	}

	/** Sends the text with the file attached (as an HTML or text part, by its name). */
	public boolean sendWithAttachment(String server, String from, String to, String subject, String text,
			String attachmentPath, String user, String password) {
		MimeMultipart parts = new MimeMultipart();
		try {
			MimeBodyPart part = new MimeBodyPart();
			part.setText(text, "UTF-8");
			parts.addBodyPart(part);
			String name = attachmentPath.toLowerCase();
			part = new MimeBodyPart();
			part.attachFile(attachmentPath, (name.endsWith(".html") || name.endsWith(".htm") ? "text/html" : "text/plain") + "; charset=UTF-8", null);
			parts.addBodyPart(part);
		} catch (Exception e) {
			log.setLength(0);
			log.append(e);
			return false;
		}
		return send(server, from, to, subject, "", parts, user, password);
	}

	/** Sends the text (a String) or the parts (a Multipart). */
	private boolean send(String server, String from, String to, String subject, String cc,
			Object content, String user, String password) {
		log.setLength(0);
		try {
			Properties props = new Properties();
			props.put("mail.smtp.host", server);
			props.put("mail.smtp.port", String.valueOf(port));
			props.put("mail.smtp.auth", String.valueOf(user != null));
			props.put("mail.smtp.timeout", "60000");
			MimeMessage mail = new MimeMessage(Session.getInstance(props));
			mail.setFrom(new InternetAddress(from));
			mail.setRecipients(Message.RecipientType.TO, to.replace(';', ','));
			if (cc != null) {
				mail.setRecipients(Message.RecipientType.CC, cc.replace(';', ','));
			}
			mail.setSubject(subject, "UTF-8");
			mail.setSentDate(new Date());
			if (content instanceof Multipart) {
				mail.setContent((Multipart) content);
			} else {
				mail.setText((String) content, "UTF-8");
			}
			Transport.send(mail, user, password);
			return true;
		}
		catch (MessagingException e) {
			log.append(e);
			if (logging.getInstance().perrReady()) logging.getInstance().perr(LOG_TAG, "send", "ERROR: mail to (" + to + ") via (" + server + ":" + port + ") " + e);
			return false;
		}
	}
}

package unnamed;

import java.text.MessageFormat;

import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.policy.policyData;
import wc.utils.policy.policyDataBlock;
import wc.utils.policy.policyDataBlockContent;

/**
 * Decides with the user's policies (PolicyStore) whether a request is blocked, and builds the
 * proxy's own answers: the deny page (403), plain pages and the 407 login requests.
 */
public class BlockChecker {

	private static final String logTag = "blockChecker";

	/**
	 * {blocked, category index}: the category of the URL and the user's BLOCK policy for it now.
	 */
	public Object[] checkUrl(String clientIp, String url, String user) {
		int category = listhackInterface.getInstance().getIndexFor(url);
		policyData policy = PolicyStore.getInstance().getPolicyForUser("BLOCK", user);
		boolean blocked = (policy instanceof policyDataBlock) && ((policyDataBlock) policy).isCategoryBlocked(category, url);
		if (logging.getInstance().pproxyReady()) {
			logging.getInstance().pproxy(clientIp, logTag, "checkUrl", "(" + user + ") (" + url + ") category (" + category + ") policy (" + (policy == null ? null : policy.uidGet()) + ") blocked (" + blocked + ")");
		}
		return new Object[] { Boolean.valueOf(blocked), Integer.valueOf(category) };
	}

	public boolean isExtensionBlocked(String clientIp, String ext, String user, Integer catIndex) {
		policyDataBlockContent policy = contentPolicy(user);
		return (policy != null) && policy.isExtensionBlocked(ext, catIndex);
	}

	/**
	 * The content type, or an answer that came through another proxy (secondary: its Via header)
	 * when the policy blocks anonymous proxies.
	 */
	public boolean isContentTypeBlocked(String clientIp, String primary, String secondary, String user, Integer catIndex) {
		policyDataBlockContent policy = contentPolicy(user);
		return (policy != null) && (policy.isContentTypeBlocked(primary, catIndex) || policy.isAnonymousProxyBlocked(secondary));
	}

	/** The group of the user ID, for the deny page. */
	public Object lookupUser(String user) {
		return TextUtil.getGroupNameOfKey(user);
	}

	private policyDataBlockContent contentPolicy(String user) {
		policyData policy = PolicyStore.getInstance().getPolicyForUser("BLOCK_CONTENT", user);
		return (policy instanceof policyDataBlockContent) ? (policyDataBlockContent) policy : null;
	}

	/**
	 * A page with the status (e.g. "404 Not Found"). version is the request's protocol
	 * ("HTTP/1.1"); null answers HTTP/1.0 and closes the connection.
	 */
	public static HttpHeader createSimpleResponse(String status, String html, String version) {
		HttpResponseHeader response = new HttpResponseHeader();
		response.setFirstLine((version == null ? "HTTP/1.0" : version) + " " + status);
		if (version == null) {
			response.setConnectionClose();
			response.setProxyConnectionClose();
		} else {
			response.addProxyKeepAliveFor(version);
		}
		if (html != null) {
			response.addHeader("Content-Type", "text/html");
			response.setContent(html.getBytes());
		} else {
			response.setHeader("Content-Length", "0");
		}
		return response;
	}

	/** As createSimpleResponse, the body made by MessageFormat from the pattern and args. */
	public static HttpHeader createMessageResponse(String statusLine, String pattern, Object[] args, String version) {
		return createSimpleResponse(statusLine.substring(statusLine.indexOf(' ') + 1), MessageFormat.format(pattern, args), version);
	}

	/**
	 * The deny page. auditFields are {user, url, reason, policy, user lookup}; code is the
	 * category index, -1 a blocked extension, -2 a blocked content type (target). A CONNECT gets
	 * a bare 403.
	 */
	public static HttpHeader createBlockedResponse(String connId, boolean isConnect, String target, int code, Object[] auditFields, String version) {
		String html = null;
		if (!isConnect) {
			if (auditFields == null) {
				html = "<HTML><HEAD><TITLE>Blocked Content</TITLE></HEAD><BODY>Access denied.<br>Reason: <b>"
						+ JsonEscaper.escape((code == -2 ? "content type " : "") + target) + "</b> is blocked.</BODY></HTML>";
			} else {
				Object[] fields = new Object[5];
				for (int i = 0; i < fields.length; i++) {
					fields[i] = JsonEscaper.escape(i < auditFields.length ? String.valueOf(auditFields[i]) : "");
				}
				html = MessageFormat.format("<HTML><HEAD><TITLE>Blocked Site</TITLE></HEAD><BODY>"
						+ "<b>{0}</b> was denied access to <b>{1}</b>.<br>Reason: <b>{2}</b> content.<br>"
						+ "Policy: {3}<br>Group: {4}</BODY></HTML>", fields);
			}
		}
		if (logging.getInstance().pproxyReady()) {
			logging.getInstance().pproxy(connId, logTag, "createBlockedResponse", "BLOCKED (" + target + ") code (" + code + ")");
		}
		HttpHeader response = createSimpleResponse("403 Forbidden", html, version);
		response.setSequence("" + (500000 + code));
		return response;
	}

	/** 407 asking for NTLM or Basic proxy credentials. */
	public static HttpHeader createAuthRequiredResponse(String version, String requestInfo, String realm, boolean keepAlive) {
		HttpHeader response = createAuthResponse(version, requestInfo, keepAlive);
		response.addHeader("Proxy-Authenticate", "NTLM");
		response.addHeader("Proxy-Authenticate", "Basic realm=\"" + realm + "\"");
		return response;
	}

	/** 407 carrying the NTLM type-2 challenge (base64). */
	public static HttpHeader createNtlmChallengeResponse(String version, String requestInfo, String type2, boolean keepAlive) {
		HttpHeader response = createAuthResponse(version, requestInfo, keepAlive);
		response.addHeader("Proxy-Authenticate", "NTLM " + type2);
		return response;
	}

	private static HttpHeader createAuthResponse(String version, String requestInfo, boolean keepAlive) {
		return createSimpleResponse("407 Proxy Authentication Required",
				"<HTML><HEAD><TITLE>Proxy Authentication Required</TITLE></HEAD><BODY>Proxy authentication is required for <b>"
						+ JsonEscaper.escape(String.valueOf(requestInfo)) + "</b>.</BODY></HTML>", keepAlive ? version : null);
	}
}

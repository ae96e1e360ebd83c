package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import wc.cf.server.cfsCfgMaster;

/**
 * A policy page's form: the posted policy fields, the session that posted them, the limits of
 * the configuration, and the page styles. cfgMaster is the configuration of the last form made.
 */
public class PolicyForm {

	public static final cfsCfgMaster.Settings settings = cfsCfgMaster.settings;

	public static cfsCfgMaster cfgMaster = null;

	public PolicyData policy = new PolicyData();

	public cfsCfgMaster config = cfsCfgMaster.current;

	public WebPaths paths = new WebPaths();

	public Context context;

	/** A form of the posted parameters ("a=1&b=2", null when nothing was posted) of the session. */
	public PolicyForm(String parameters, SessionData session) {
		context = new Context(parameters, session);
		cfgMaster = config;
		if (parameters != null) {
			for (String pair : parameters.split("&")) {
				String[] field = pair.split("=", 2);
				try {
					policy.setParameter(URLDecoder.decode(field[0], "UTF-8"), field.length < 2 ? "" : URLDecoder.decode(field[1], "UTF-8"));
				}
				catch (UnsupportedEncodingException | IllegalArgumentException e) {
					policy.setParameter(field[0], field.length < 2 ? "" : field[1]);
				}
			}
		}
	}

	public String pageTitle() {
		return config.getProductName();
	}

	/** The style sheet of the pages. */
	public String pageStyle() {
		return "/css/style.css";
	}

	public String buttonStyle() {
		return "buttonM";
	}

	/** Forgets the posted fields. */
	public void release() {
		policy = new PolicyData();
	}

	/** The request and session the form came with. */
	public static class Context {
		private final Request request;
		private final SessionData session;

		Context(String parameters, SessionData session) {
			this.request = new Request(parameters);
			this.session = session;
		}

		public Request request() {
			return request;
		}

		public SessionData session() {
			return session;
		}
	}

	public static class Request {
		private final String parameters;

		Request(String parameters) {
			this.parameters = parameters;
		}

		public String parameters() {
			return parameters;
		}
	}
}

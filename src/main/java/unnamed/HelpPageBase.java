package unnamed;

import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;
import wc.utils.wfw.wfwLinkNewWindow;
import wc.utils.wfw.wfwPage;
import wc.utils.wfw.wfwSection;

/**
 * Base of the old HTML help pages: the form the page answers and the widgets it builds with.
 */
public abstract class HelpPageBase {

	protected PolicyForm policyForm;
	protected wfwPage page;
	protected wfwBody body;
	protected wfwForm form;
	protected wfwSection section;
	protected wfwHidden hidden;
	protected TextValue textValue;
	protected StatusLabel statusLabel;
	protected DataTable dataTable;
	protected MessageText messageText;
	protected ListField listField;
	protected wfwLinkNewWindow linkNewWindow;
	/** The property bundle of the page's screen texts: its class name. */
	protected String screenGroup = getClass().getSimpleName();

	/** Registers count empty screen texts from index first under the page's group. */
	public void registerScreenList(ScreenRegistry registry, int count, int first) {
		registry.groupSet(screenGroup);
		for (int i = first; i < first + count; i++) {
			registry.textSet(i, "");
		}
	}

	/** Adds the page header (server and user) to the body. */
	public void addHeader() {
		SessionData session = policyForm.context.session();
		body.add("<P CLASS=\"header1\">" + policyForm.config.getHostName()
				+ (session == null || session.getSessionInfo() == null ? "" : " - " + session.getSessionInfo().usernameGet()) + "</P>\n");
	}

	/** Takes the posted data; the pages that read a form override it. */
	public void putData() {
	}

	public abstract String buildPage();

	public abstract boolean isAvailable();

	public void release() {
		policyForm.release();
	}

	public byte[] getContentBytes() throws Exception {
		return buildPage().getBytes();
	}
}

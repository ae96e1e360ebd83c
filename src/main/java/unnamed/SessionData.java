package unnamed;

/**
 * The session of a browser connection (BrowserThreadData); its members come with the web
 * administration that uses them.
 */
public class SessionData {
}

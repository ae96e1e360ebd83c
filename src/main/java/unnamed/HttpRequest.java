package unnamed;

import java.util.List;

/**
 * HTTP request header as the proxy receives it: "METHOD target VERSION" and the header records.
 * The target is an absolute URL, "host:port" for CONNECT, or only a path when the browser does
 * not know it talks to a proxy (passthrough: the host is set later from the Host header).
 */
public class HttpRequest extends HttpHeader {

    private String url = "";

    private String scheme = "http";

    private String host = null;

    private int port = 80;

    private String path = "/";

    private boolean passthrough = false;

    /** the request line names only the path, as a site expects it */
    private boolean forSite = false;

    public HttpRequest() {
        reset();
    }

    /**
     * Sets the request line and takes the host, port and path from its target.
     */
    @Override
    public boolean setFirstLine(String value) {
        boolean valid = super.setFirstLine(value);
        url = (statusCode == null) ? "" : statusCode;
        int sep = url.indexOf("://");
        passthrough = false;
        if (isConnect()) {
            scheme = "https";
            path = "";
            setHostPort(url, 443);
        } else if (sep > 0) {
            scheme = url.substring(0, sep).toLowerCase();
            int slash = url.indexOf('/', sep + 3);
            path = (slash < 0) ? "/" : url.substring(slash);
            String authority = (slash < 0) ? url.substring(sep + 3) : url.substring(sep + 3, slash);
            setHostPort(authority.substring(authority.indexOf('@') + 1),
                    scheme.equals("https") ? 443 : scheme.equals("ftp") ? 21 : 80);
        } else {
            passthrough = true;
            path = url;
        }
        return valid;
    }

    /** "host" or "host:port"; a missing or unreadable port gives dfltPort. */
    private void setHostPort(String value, int dfltPort) {
        int colon = (value == null) ? -1 : value.lastIndexOf(':');
        if (value != null && colon > value.lastIndexOf(']')) {
            host = value.substring(0, colon);
            port = NumberUtil.parseInt(dfltPort, value.substring(colon + 1));
        } else {
            host = value;
            port = dfltPort;
        }
    }

    public String getMethod() {
        return protocol;
    }

    /** The target of the request line: the full URL once the host is known. */
    public String getUrl() {
        return url;
    }

    /** The version of the request line, e.g. "HTTP/1.1". */
    @Override
    public String getVersion() {
        return (reason != null) ? reason : HTTP_10;
    }

    @Override
    public String getProtocol() {
        return getVersion();
    }

    public String getHost() {
        return host;
    }

    /** Sets the host (a Host header value, "host" or "host:port"). */
    public void setHost(String value) {
        setHostPort(value, port);
    }

    /** Makes the URL absolute with the host set by setHost. */
    public void refreshUrl() {
        url = buildUrl(host);
    }

    public int getPort() {
        return port;
    }

    public String getTargetHost() {
        return host;
    }

    public int getTargetPort() {
        return port;
    }

    public boolean isConnect() {
        return "CONNECT".equalsIgnoreCase(protocol);
    }

    public boolean isConnectRequest() {
        return isConnect();
    }

    public boolean isTunnel() {
        return isConnect();
    }

    public boolean isFtp() {
        return !isConnect() && scheme.equals("ftp");
    }

    /** The request line named no host: the browser sent it as to a site, not to a proxy. */
    public boolean isPassthrough() {
        return passthrough;
    }

    /** A tunnel always gets a new server connection. */
    public boolean getConnectOptions() {
        return isConnect();
    }

    /** A request has a body only when it gives a length or is chunked. */
    @Override
    public boolean hasBody() {
        return getContentLength() > 0 || isChunked();
    }

    public List<String> getHeaderValues(String name) {
        return getHeaders(name);
    }

    /** The request line, for the pages that answer it. */
    public String getRequestInfo() {
        return getMethod() + SPACE + url + SPACE + getVersion();
    }

    public String getRequestTarget() {
        return url;
    }

    public String getRequestUrl() {
        return url;
    }

    /** The URL of this request on the given host, e.g. "http://host:8080/a/b?c". */
    public String buildUrl(String hostName) {
        int dfltPort = scheme.equals("https") ? 443 : scheme.equals("ftp") ? 21 : 80;
        return scheme + "://" + hostName + (port != dfltPort ? ":" + port : "")
                + (path.startsWith("/") ? path : "/" + path);
    }

    /** The path of the URL without its query, e.g. "/dl/setup.exe". */
    public String getExtension() {
        return StringUtil.getField(path, "?", 1);
    }

    /** Drops the headers meant for this proxy (Proxy-Connection, Proxy-Authorization). */
    public void prepare() {
        removeProxyHeaders();
    }

    /** The request goes to an upstream proxy: the request line keeps the full URL. */
    public void prepareForProxy() {
        forSite = false;
        rebuildHeader();
    }

    /**
     * The request goes to the site: the request line names only the path, the Host header is
     * there and no proxy credentials go along.
     */
    public void prepareForSite() {
        forSite = true;
        removeHeader("Proxy-Authorization");
        if (getHeader("Host") == null && host != null) {
            addHeader("Host", host + (port != 80 ? ":" + port : ""));
        }
        rebuildHeader();
    }

    /** Writes the request line's target again, for the site or for a proxy, after changes. */
    public void rebuildHeader() {
        statusCode = (forSite && !isConnect()) ? path : url;
    }

    @Override
    public String toHeaderString() {
        return buildHeaderString(getFirstLine());
    }

    /** The header text with the full URL in the request line, as a proxy expects it. */
    public String toProxyString() {
        return buildHeaderString(getMethod() + SPACE + url + SPACE + getVersion());
    }

    public byte[] toBytes() {
        return getBytes2();
    }
}

package unnamed;

/**
 * HTTP response header.
 */
public class HttpResponseHeader extends HttpHeader {

    private static final String responseName = "httpHeaderResponse";

    public HttpResponseHeader() {
        // Creates the header list. Without it, the first header line would fail on a null list.
        reset();
    }

    @Override
    public String getProtocol() {

        return protocol;
    }

    @Override
    public void appendContent(String string) {
        // Continuation lines that arrive before any header record are appended to the reason
        // phrase.
        reason += string;
    }

    /*
     * Answer whether this Response should not have a body.
     * 
     * The 1xx, 204 No Content and 304 Not Modified responses must not include a
     * message-body.
     * 
     * @return boolean
     */
    @Override
    public boolean hasNoBody() {
        boolean hasNoBody = false;

        if (statusCode != null) {
            // Any status starting with "1" counts as 1xx. A null status code means a body is
            // allowed.
            hasNoBody = (statusCode.startsWith("1") | statusCode.equals("204") | statusCode
                    .equals("304"));
        }

        return hasNoBody;
    }

    @Override
    public void useHttp11() {
        protocol = "HTTP/1.1";
    }

    @Override
    public void useHttp10() {
        protocol = "HTTP/1.0";
    }

    @Override
    public String toHeaderString() {

        // Writes the real status line instead of the base class placeholder.
        return buildHeaderString(getFirstLine());
    }

    public String getStatusCode() {

        return statusCode;
    }

    public String getReason() {
        return reason;
    }

    /**
     * The detail written to the proxy log: the sequence (block status code) of this response.
     */
    public String getLogDetail() {
        return getSequence();
    }
}

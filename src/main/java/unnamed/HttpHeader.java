package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import wc.utils.logging.logging;

/**
 * HTTP header: first line, header records and optional content.
 */
public class HttpHeader {

    /** logging name **/
    private static final String logName = "httpHeader";

    /** space String */
    public static final String SPACE = " ";

    /** Http1.1 protocol String */
    public static final String HTTP_11 = "HTTP/1.1";

    /** Http1.0 protocol String */
    public static final String HTTP_10 = "HTTP/1.0";

    /**
     * Public and mutable. removeProxyHeaders compares names ignoring case, so an entry removes
     * a header whose name matches it in any case.
     */
    public static final List<String> PROXY_HEADERS = new ArrayList<String>();

    static {
        PROXY_HEADERS.add("Proxy-Connection");
        PROXY_HEADERS.add("Proxy-Authorization");
    }

    /** collection of header lines[ header objects ... ] */
    public List<HeaderField> headers = null;

    /** Header first line. Protocol */
    public String protocol = null;

    /** Header first line. Code (request, status) */
    public String statusCode = null;

    /** Header first line. Reason */
    public String reason = null;

    /** The bytes for the content of this Header, or null */
    public byte[] content = null;

    /** marker used by communication to know we've read this **/
    public boolean finished = false;

    /** Sequence identifier for this header */
    private String sequence = "000";

    /**
     * Installs a new list rather than clearing the old one, so a list already handed out by
     * getHeaderRecords keeps its records. The sequence is not reset. Until this runs, headers is
     * null and every method that walks it throws NullPointerException.
     */
    public void reset() {
        headers = new ArrayList<HeaderField>();
        protocol = null;
        statusCode = null;
        reason = null;
        content = null;
        finished = false;
    }

    /**
     * @param line
     *            java.lang.String
     */
    public void addHeaderLine(String line) {
        // add an HTTP line
        addHeaderLineAt(line, false);
    }

    /**
     * Add an HTTP line. The first line sets protocol, status and reason;
     * indented lines continue the last header record.
     */
    public void addHeaderLineAt(String line, boolean isAtFront) {

        String operation = "addHeaderRecord";

        // The message is only built when psap logging is on.
        if (logging.getInstance().psapReady())
            logging.getInstance().psap(logName, operation,
                    "Adding header record (" + line + ")");

        // Null and empty lines are ignored, so the blank line that ends a header adds nothing.
        if (line != null && !line.equals("")) {
            // The first non-empty line after a reset becomes the status line, whatever its
            // content.
            if (protocol == null) {
                // first line
                setFirstLine(line);
            } else {
                // A line starting with a space or tab continues the previous record.
                if (line.startsWith(SPACE) || line.startsWith("\t")) {
                    // With no record to continue, the line goes to appendContent, which does
                    // nothing in this class.
                    if (headers.isEmpty()) {
                        // part of content
                        appendContent(line);
                    } else {
                        HeaderField lastHeaderRecord = (HeaderField) ((List) headers).get(headers
                                .size() - 1);
                        if (lastHeaderRecord != null)
                            lastHeaderRecord.appendValue(line);
                    }
                } else {
                    // Splits at the first colon, so "Host: a:80" gives name "Host" and value
                    // "a:80". A line with no colon is dropped.
                    int sep_inx = line.indexOf(":");

                    if (sep_inx != -1 && sep_inx < line.length()) {
                        String name = line.substring(0, sep_inx).trim();
                        String value = line.substring(sep_inx + 1).trim();

                        HeaderField record = new HeaderField(name, value);

                        // Front insertion puts the record ahead of existing ones, including ones
                        // with the same name.
                        if (isAtFront)
                            ((List) headers).add(0, record);
                        else
                            ((List) headers).add(record);
                    }
                }
            }
        }
    }

    /**
     * Set the provided name/value pair to the header object list.
     * 
     * @param name
     *            String
     * @param value
     *            String
     */
    public void addHeader(String name, String value) {

        // add an HTTP line
        addHeaderAt(name, value, false);
    }

    /**
     * Set the provided name/value pair to the header object list.
     * 
     * @param name
     *            java.lang.String
     * @param value
     *            java.lang.String
     * @param isAtFront
     *            boolean
     */
    public void addHeaderAt(String name, String value, boolean isAtFront) {

        String operation = "addHeaderRecord";

        // A null name or value is ignored. An existing header of the same name is kept, so
        // duplicates can build up.
        if (name != null && value != null) {
            HeaderField record = new HeaderField(name.trim(), value.trim());

            if (isAtFront)
                ((List) headers).add(0, record);
            else
                ((List) headers).add(record);
        }
    }

    /**
     * Instead of replacing the old value in the given header, this will add the
     * new value to the old value. For example, the "if-none-match" as follows:
     * 
     * <p>
     * "if-none-match: 278787-90909" "if-none-match: 935900-ad0037" "
     * if-modified-since: today"
     * 
     * Calling appendHeader("if-none-match", "0000-ff0000") would result in
     * 
     * <p>
     * "if-none-match: 278787-90909, 0000-ff0000" "if-none-match:
     * 935900-ad0037" " if-modified-since: today"
     * 
     * @param name
     *            java.lang.String
     * @param value
     *            java.lang.String
     */
    public void appendHeader(String name, String value) {

        if (name != null && value != null) {
            boolean is_already_appended = false;

            // Names match case-insensitively. Only the first match gets the value; later
            // duplicates are left alone.
            for (HeaderField record : (List<HeaderField>) (List) headers) {
                if (record.name.equalsIgnoreCase(name)) {
                    record.value = record.value + ", " + value;

                    is_already_appended = true;
                    break;
                }
            }

            // if you got here then there was no match
            if (!is_already_appended)
                addHeader(name, value);
        }
    }

    /**
     * Remove all headers with the given key, or leave the headers alone if the
     * given key was not found.
     * 
     * @param name
     *            java.lang.String
     */
    public void removeHeader(String name) {

        if (name != null) {
            // Removes through the iterator so every match can be dropped during the walk without a
            // ConcurrentModificationException.
            Iterator<HeaderField> header_set = ((List<HeaderField>) (List) headers).iterator();

            while (header_set.hasNext()) {
                if (header_set.next().name.equalsIgnoreCase(name)) {
                    header_set.remove();
                }
            }
        }
    }

    /**
     * Answer the value of the first header with the given key.
     * 
     * @param key
     *            java.lang.String
     * @return java.lang.String
     */
    public String getHeader(String key) {

        String header = null;
        if (key != null) {
            Iterator<HeaderField> header_set = ((List<HeaderField>) (List) headers).iterator();

            while (header_set.hasNext()) {
                HeaderField record = header_set.next();

                if (record.name.equalsIgnoreCase(key)) {
                    header = new String(record.value);
                    break;
                }
            }
        }

        // a missing User-Agent is reported as "None"
        if (key != null && key.equalsIgnoreCase("User-Agent") && header == null) {
            header = "None";
        }

        return header;
    }

    /**
     * Return a List of header values which corresponds to the given name key.
     * 
     * @param key
     *            String
     * @return List of values
     */
    public List<String> getHeaders(String key) {

        // Never null; with no match or a null key the list is empty.
        List<String> headerList = new ArrayList<String>();

        if (key != null) {
            for (HeaderField record : (List<HeaderField>) (List) headers) {
                if (record.name.equalsIgnoreCase(key)) {
                    headerList.add(new String(record.value));
                }
            }
        }

        return headerList;
    }

    /**
     * If a header with the given key exists, then the value will be set the
     * given value. Otherwise, a new header will be added by the given key and
     * value.
     * 
     * @param name
     *            java.lang.String
     * @param value
     *            java.lang.String
     */
    public void setHeader(String name, String value) {

        if (name != null && value != null) {
            boolean is_set = false;

            // Replaces only the first case-insensitive match; later headers with the same name
            // stay.
            for (HeaderField record : (List<HeaderField>) (List) headers) {
                if (record.name.equalsIgnoreCase(name)) {
                    record.value = value;

                    is_set = true;
                    break;
                }
            }

            // if you got here then there was no match
            if (!is_set)
                addHeader(name, value);
        }
    }

    /**
     * When parsing the first line, and trying to parse the code and status, we
     * need to be sure there is at least a space, because if there is no space,
     * we'll treat the whole line as the protocol.
     * 
     * @return boolean
     */
    public boolean setFirstLine(String value) {

        boolean isLineValid = false;

        if (value != null) {
            // "HTTP/1.1 404 Not Found" gives protocol "HTTP/1.1", status "404" and reason "Not
            // Found". "HTTP/1.1 200" gives reason null. A line with no space sets only the
            // protocol and leaves status and reason as they were.
            int first_space_inx = value.indexOf((int) ' ');

            if (first_space_inx < 0) {
                setProtocol(value);
            } else {
                setProtocol(value.substring(0, first_space_inx));

                int second_space_inx = value.indexOf((int) ' ',
                        first_space_inx + 1);

                if (second_space_inx > 0) {
                    setStatusCode(value.substring(first_space_inx + 1,
                            second_space_inx));
                    setReason(value.substring(second_space_inx + 1));
                } else {
                    setStatusCode(value.substring(first_space_inx + 1));
                    setReason(null);
                }
            }

            // Any non-null line counts as valid, even one without spaces.
            isLineValid = true;

        } else {
            if (logging.getInstance().perrReady())
                logging
                        .getInstance()
                        .perr(logName, "setFirstHeaderLine",
                                "ERROR: Received empty first header line");

            // A non-null protocol ensures later lines are parsed as header records rather than as
            // another first line.
            protocol = "ERROR";
            statusCode = "ERROR";
            reason = "ERROR";

        }

        return isLineValid;
    }

    /**
     * Answer the String for the first line of the header.
     *
     * @return String
     */
    public String getFirstLine() {

        StringBuffer buff = new StringBuffer();

        // StringBuffer writes a null protocol or status code as the text "null"; only a null
        // reason is left out.
        buff.append(protocol);
        buff.append(SPACE);
        buff.append(statusCode); // Response: 200

        if (reason != null) {
            buff.append(SPACE);
            buff.append(reason); // Response: OK
        }

        return buff.toString();
    }

    /**
     * @param p
     *            java.lang.String
     */
    private void setProtocol(String p) {
        protocol = (p != null ? p.trim() : p);
    }

    /**
     * @param s
     *            java.lang.String
     */
    private void setStatusCode(String s) {
        statusCode = (s != null ? s.trim() : s);
    }

    /**
     * @param r
     *            java.lang.String
     */
    private void setReason(String r) {
        reason = (r != null ? r.trim() : r);
    }

    /**
     * Template method for sub classes to reset their specific state.
     */

    public void resetState() {
        // do nothing
    }

    /**
     * Answer the protocol of this header.
     */
    public String getProtocol() {
        // The base class always answers HTTP/1.1 whatever the protocol field holds, so isHttp11 is
        // true and isHttp10 false here.
        return HTTP_11;
    }

    /**
     * @return java.lang.String
     */
    public String getVersion() {
        // "HTTP/1.1" gives "1.1". With no slash, or a slash at index 0, the default "1.0" is kept.
        // A trailing slash gives "".
        String version = "1.0";
        String protocolName = getProtocol();

        if (protocolName != null) {
            int slash_inx = protocolName.indexOf("/");

            if (slash_inx > 0 && slash_inx < protocolName.length())
                version = protocolName.substring(slash_inx + 1);
        }

        return version;
    }

    /**
     * Answer whether this is an HTTP 1.1 Header
     * 
     * @return boolean
     */
    public boolean isHttp11() {
        // A subclass whose getProtocol returns null makes this throw NullPointerException.
        return getProtocol().equals(HTTP_11);
    }

    /**
     * Answer whether this is a HTTP 1.0 Header
     * 
     * @return boolean
     */
    public boolean isHttp10() {
        return getProtocol().equals(HTTP_10);
    }

    /**
     * Overridden by the response header to append to the reason.
     */
    public void appendContent(String string) {
        // do Nothing
    }

    /*
     * Subclasses over ride this to determine if they generate a body or not.
     * 
     * @return boolean
     */
    public boolean hasNoBody() {
        // the base class does not rule out a body
        return false;
    }

    /*
     * A cgi type Response is an unbounded body.
     * 
     * A body may exist but it will be unbounded without any content-length,
     * transfer encoding or content type. It is simply closed with the socket.
     * 
     * @return boolean
     */
    public boolean isUnboundedBody() {
        // We do not set bounded, therefore, it is false
        return false;
    }

    /**
     * Answer whether the receiver has body content.
     * 
     * @return boolean
     */
    public boolean hasBody() {

        boolean hasBody = false;

        // A body is assumed if Content-Type is present, Content-Length is above 0, or the encoding
        // is chunked. It is also assumed if none of those headers exist and the body is not
        // unbounded. So "Content-Length: 0" with no Content-Type and no chunked encoding means no
        // body.
        if (!hasNoBody()) {
            String contentLen = getHeader("Content-Length");
            String contentType = getHeader("Content-Type");
            String transferEnc = getHeader("Transfer-Encoding");

            hasBody |= (contentType != null);
            // A missing Content-Length counts as -1, so it never signals a body on its own.
            hasBody |= (contentLen != null ? NumberUtil.parseInt(-1, contentLen)
                    : -1) > 0;
            hasBody |= (transferEnc != null && transferEnc
                    .equalsIgnoreCase("chunked"));
            hasBody |= (!isUnboundedBody() && contentLen == null
                    && contentType == null && transferEnc == null);

        }

        if (logging.getInstance().psapReady())
            logging.getInstance().psap(logName, "hasBody",
                    "hasBody?(" + hasBody + ")");

        return hasBody;
    }

    /**
     * @param b
     *            byte[]
     */
    public void setContent(byte[] b) {
        // A null array throws NullPointerException here, before the null branch of the overload is
        // reached.
        setContent(b, b.length);
    }

    /**
     * Set the header BODY and its Content-Length; a null BODY sets the
     * Content-Length to 0.
     * 
     * @param bytes
     *            byte[]
     * @param numberOfBytes
     *            int
     */
    public void setContent(byte[] bytes, int numberOfBytes) {

        if (bytes != null) {
            // Copies only the first numberOfBytes bytes. A count larger than the array throws
            // IndexOutOfBoundsException.
            content = new byte[numberOfBytes];

            System.arraycopy(bytes, 0, content, 0, numberOfBytes);

            if (logging.getInstance().psapReady())
                logging.getInstance().psap(
                        logName,
                        "setContent",
                        "OLD content length ("
                                + getHeader("Content-Length")
                                + ") NEW content length (" + content.length
                                + ")");

            // Content-Length always follows the stored copy, replacing the first existing value.
            setHeader("Content-Length", "" + content.length);

        } else { // a body is NOT to be included with this header
            if (logging.getInstance().perrReady())
                logging
                        .getInstance()
                        .perr(
                                logName,
                                "setContent",
                                "CAUTION: OLD content length ("
                                        + getHeader("Content-Length")
                                        + " is being set to NO Content ");

            content = null;
            setHeader("Content-Length", "0");
        }
    }

    /**
     * Over ride this message to handle bytes.
     * 
     * @return byte[]
     */
    public byte[] getContent() {
        return content;
    }

    /**
     * Answer the receiver's content as a String.
     * 
     * @return String
     */
    public String getContentString() {
        String contentString = null;

        if (getContent() != null && getContent().length != 0) {
            // Decoded with the platform default charset.
            contentString = new String(getContent());
        } else {
            contentString = "";
        }

        return contentString;
    }

    /**
     * Add the new bytes to the old bytes
     * 
     * @param bytes
     *            byte[]
     * @param amount
     *            int
     */
    public void appendBytes(byte[] bytes, int amount) {

        if (bytes != null) {
            if (content != null) {
                // Only the first amount bytes of bytes are used. Ten stored bytes plus amount 5
                // give 15 bytes and Content-Length "15".
                byte[] newContent = new byte[content.length + amount];

                System.arraycopy(content, 0, newContent, 0, content.length);
                System.arraycopy(bytes, 0, newContent, content.length, amount);

                // setContent also updates the Content-Length header
                setContent(newContent, newContent.length);

            } else
                setContent(bytes, amount);
        }
    }

    /**
     * Remove the Proxy headers from the headers
     */
    public void removeProxyHeaders() {

        Iterator<HeaderField> iter = ((List<HeaderField>) (List) headers).iterator();

        while (iter.hasNext()) {
            HeaderField field = iter.next();

            // Names are compared ignoring case, so "proxy-connection" in lower case is removed too.
            for (String proxyHeader : PROXY_HEADERS) {
                if (proxyHeader.equalsIgnoreCase(field.name)) {
                    iter.remove();
                    break;
                }
            }
        }
    }

    /**
     * add Header for "Keep-Alive" for the given version of the receiver
     */
    public void addKeepAlive() {

        // Appends another Connection record even if one exists. No record is added for HTTP/1.1,
        // where keep-alive is the default.
        if (isHttp10())
            addHeaderLine("Connection: Keep-Alive");
    }

    /**
     * Set Connection to "Keep-Alive" if the Connection is NOT HTTP1.1
     * 
     * @param protocol
     *            String
     */
    public void addKeepAliveFor(String protocol) {

        // Connection is NOT HTTP1.1?
        if (isHttp10() || !protocol.equals(HTTP_11))
            addHeaderLine("Connection: Keep-Alive");
    }

    /**
     * set Connection to "Close"
     */
    public void setConnectionClose() {
        setHeader("Connection", "close");
    }

    /**
     * add Header for "Proxy-connection: Keep-Alive" for the given version of
     * the receiver
     */
    public void addProxyKeepAlive() {

        if (isHttp10())
            addHeaderLine("Proxy-Connection: Keep-Alive");
    }

    /**
     * Set Proxy-Connection to "Keep-Alive" if the Connection is NOT HTTP1.1
     * 
     * @param protocol
     *            String
     */
    public void addProxyKeepAliveFor(String protocol) {

        // Connection is NOT HTTP1.1?
        if (isHttp10() || !protocol.equals(HTTP_11))
            addHeaderLine("Proxy-Connection: Keep-Alive");
    }

    /**
     * set Proxy-Connection to "Close"
     */
    public void setProxyConnectionClose() {
        setHeader("Proxy-Connection", "close");
    }

    /**
     * Overridden by subclasses to use HTTP/1.1.
     */
    public void useHttp11() {
        // Base class does nothing
    }

    /**
     * Overridden by subclasses to use HTTP/1.0.
     */
    public void useHttp10() {
        // Base class does nothing
    }

    /**
     * Check the "Connection" and "Proxy-Connection" headers to decide whether
     * the connection is kept alive.
     * 
     * @return boolean
     */
    public boolean isKeepAlive() {

        boolean keepConnectionAlive = false;

        // 1.1 - Connection is Keep-Alive unless closed
        // 1.0 - Connection closed unless Keep-Alive

        String connectionValue = getHeader("Connection");
        String proxyConnectionValue = getHeader("Proxy-Connection");

        // Both headers are searched for "close" as a case-insensitive substring, so "Close" or
        // "keep-alive, close" both end the connection.
        if (isHttp11()) {
            if ((connectionValue != null && connectionValue.toLowerCase()
                    .contains("close"))
                    || (proxyConnectionValue != null && proxyConnectionValue
                            .toLowerCase().contains("close")))
                keepConnectionAlive = false;
            else
                keepConnectionAlive = true;

        } else {// HTTP 1.0
            // For 1.0, either header being present without "close" is enough to keep the
            // connection.
            if ((connectionValue != null && !connectionValue.toLowerCase()
                    .contains("close"))
                    || (proxyConnectionValue != null && !proxyConnectionValue
                            .toLowerCase().contains("close")))
                keepConnectionAlive = true;

            // have keep alive support by proxy
            else if ((connectionValue != null && connectionValue.toLowerCase()
                    .contains("proxy-support"))
                    || (proxyConnectionValue != null && proxyConnectionValue
                            .toLowerCase().contains("proxy-support")))
                keepConnectionAlive = true;
            else
                keepConnectionAlive = false;
        }

        return keepConnectionAlive;
    }

    /**
     * Answer the Timeout given by the receiver's Keep-Alive header.
     * 
     * @param defaultKeepAliveTimeout
     *            int
     * @return int
     */
    public int getKeepAliveTimeout(int defaultKeepAliveTimeout) {

        // A returned default is never multiplied, so it must already be in milliseconds. A read
        // timeout is in seconds: a token read as 5 gives 5000.
        int keepAliveTimeout = defaultKeepAliveTimeout;
        String headerValue = getHeader("Keep-Alive");

        if (headerValue != null) {
            StringTokenizer keepAliveValue = new StringTokenizer(headerValue,
                    ",");

            // Stops at the first token whose value differs from the default. A token equal to the
            // default cannot be told apart from an unreadable one.
            while (keepAliveValue.hasMoreTokens()
                    && keepAliveTimeout == defaultKeepAliveTimeout) {
                String token = keepAliveValue.nextToken().trim();
                int eq_inx = token.indexOf('=');
                if (eq_inx < 0 || token.substring(0, eq_inx).trim().equalsIgnoreCase("timeout"))
                    keepAliveTimeout = NumberUtil.parseInt(defaultKeepAliveTimeout,
                            token.substring(eq_inx + 1).trim());
            }
        }

        // We need to respond in msecs
        if (keepAliveTimeout != defaultKeepAliveTimeout)
            keepAliveTimeout *= 1000;

        return keepAliveTimeout;
    }

    /**
     * Remove the cookies starting with the given text from the Cookie header.
     * 
     * @param cookie_name_and_value
     *            java.lang.String
     */
    public void removeCookie(String cookie_name_and_value) {

        String cookie_value = getHeader("Cookie");

        if (cookie_value != null) {
            if (logging.getInstance().pdebugReady())
                logging.getInstance().pdebug(logName, "removeFromCookie",
                        "Previous Cookie Value(" + cookie_value + ")");

            // Tokens split on both "," and ";" and match by prefix. They are rejoined with ";" and
            // no space, so removing "b=" from "a=1; b=2; c=3" leaves "a=1;c=3". Only the first
            // Cookie header is read or rewritten.
            StringTokenizer tknzr = new StringTokenizer(cookie_value, ",;");
            StringBuffer buff = new StringBuffer();
            boolean firstPass = true;

            while (tknzr.hasMoreTokens()) {
                String curToken = tknzr.nextToken().trim();

                if (!curToken.startsWith(cookie_name_and_value)) {
                    if (!firstPass)
                        buff.append(";");

                    buff.append(curToken);

                    firstPass = false;
                }
            }

            if (logging.getInstance().pdebugReady())
                logging.getInstance().pdebug(logName, "removeFromCookie",
                        "New Cookie Value(" + buff.toString() + ")");

            if (buff.length() != 0) {
                setHeader("Cookie", buff.toString());
            } else {
                // Drops the header, rather than leaving it empty, when every cookie was removed.
                removeHeader("Cookie");
            }
        }
    }

    /**
     * Answer the value of the last cookie starting with the given name.
     * 
     * @param cookieName
     *            java.lang.String
     * @return java.lang.String
     */
    public String getCookie(String cookieName) {
        String cookieValue = null;
        String cookieString = getHeader("Cookie");

        if (cookieString != null) {
            if (logging.getInstance().pdebugReady())
                logging.getInstance().pdebug(logName, "getFromCookie",
                        "Cookie Value(" + cookieString + ")");

            StringTokenizer tknzr = new StringTokenizer(cookieString, ",;");

            while (tknzr.hasMoreTokens()) {
                String curToken = tknzr.nextToken().trim();

                // Prefix match, so a name also matches longer cookie names that start with it. The
                // last match wins.
                if (curToken.startsWith(cookieName)) {
                    // parse on the "="
                    cookieValue = StringUtil.splitLimit(curToken, "=", 2);

                }
            }

            if (logging.getInstance().pdebugReady())
                logging.getInstance().pdebug(logName, "getFromCookie",
                        "Cookie Value(" + cookieValue + ")");
        }

        return cookieValue;
    }

    /**
     * @return java.lang.String
     */
    public String toHeaderString() {

        // The base class has no real first line, so a placeholder is written.
        return buildHeaderString("- - -");
    }

    /**
     * @return the header text as it is sent: first line, header records and the blank line
     */
    public String getHeaderText() {
        return toHeaderString();
    }

    /**
     * The header is the whole message: no body follows, so it is finished.
     */
    public void completeHeader() {
        markFinished();
    }

    /**
     * @param firstLine
     *            String
     * @return The String representation of this header minus any content.
     */
    public String buildHeaderString(String firstLine) {
        StringBuffer buff = new StringBuffer();

        buff.append(firstLine);
        buff.append("\r\n");

        // only the last cookie line is written, after the other headers
        String next_inst_cookie_value_line = null;

        // dump the header objects
        for (HeaderField record : (List<HeaderField>) (List) headers) {
            // Compared case-insensitively. Each cookie record replaces the previous one.
            if (record.name.equalsIgnoreCase("cookie")) {
                next_inst_cookie_value_line = record.toLine();

                continue;
            } else {
                buff.append(record.toLine());
                buff.append("\r\n");
            }
        }

        // add the cookie
        if (next_inst_cookie_value_line != null) {
            buff.append(next_inst_cookie_value_line);
            buff.append("\r\n");
        }
        // end the header with an empty line to signify the end of the Header
        buff.append("\r\n");

        return buff.toString();
    }

    /**
     * Answer the header followed by any content, as bytes.
     * 
     * @return byte[]
     */

    public byte[] getBytes2() {

        // Header text is encoded with the platform default charset; the content bytes are appended
        // unchanged.
        byte[] headerString = toHeaderString().getBytes();
        byte[] allBytes;

        // Empty content is treated like no content.
        if (content != null && (content.length != 0)) {

            // 1. allocate space
            allBytes = new byte[headerString.length + content.length];

            // 1. load headerString
            System.arraycopy(headerString, 0, allBytes, 0, headerString.length);

            // 2. append content (binary or otherwise)
            System.arraycopy(content, 0, allBytes, headerString.length,
                    content.length);

        } else {
            // then return only headerString
            allBytes = headerString;
        }

        return allBytes;
    }

    /**
     * @return a debug representation of the receiver
     */

    public String toDebugString() {

        StringBuffer buff = new StringBuffer();

        buff.append(getFirstLine());
        buff.append("\n");

        buff.append("(");
        buff.append(headers.size());
        buff.append(") HTTP Header Objects:");

        // dump the header objects
        for (HeaderField record : (List<HeaderField>) (List) headers) {
            buff.append("\n");
            buff.append(record.toLine());
        }

        buff.append("\nHeader Content: (");
        buff.append(new String(getContentString()));
        buff.append(")");

        return buff.toString();
    }

    /**
     * Return the HeaderField items of the receiver.
     * @return List
     */
    public final List<HeaderField> getHeaderRecords() {
        // Returns the live list, so changes made through it change this header.
        return (List<HeaderField>) (List) headers;
    }

    /**
     * Set the sequence, padded with "0" to 6 characters.
     * @param value String
     */
    public void setSequence(String value) {
        // The initial "000" is three characters; only values set here go through the padding.
        sequence = StringUtil.padString(value, "0", 6, "__RIGHT");
    }

    /**
     * Return the sequence of this header
     * @return String
     */
    public String getSequence() {
        return sequence;
    }

    /**
     * mark the receiver as finished
     */
    public final void markFinished() {
        finished = true;
    }

    /**
     * returns the finished status
     * @return boolean
     */
    public final boolean isFinished() {
        return finished;
    }

    /**
     * Retrieves the content length from the header.
     * @return int
     */
    public final int getContentLength() {
        return NumberUtil.parseInt(-1, getHeader("Content-Length"));
    }

    /**
     * Answer whether this uses multipart.
     * @return boolean
     */
    public final boolean isMultipart() {
        String transfer_modifier = getHeader("Transfer-Encoding");
        // The multipart test is a case-sensitive prefix match, unlike the case-insensitive chunked
        // test below.
        return (transfer_modifier != null ? transfer_modifier
                .startsWith("multipart") : false);
    }

    /**
     * Answer whether the receiver is chunked.
     * @return boolean
     */
    public final boolean isChunked() {
        String transfer_modifier = getHeader("Transfer-Encoding");
        return (transfer_modifier != null ? transfer_modifier
                .equalsIgnoreCase("chunked") : false);
    }

}

/*
 * Builds the header block of an HTTP response from line templates that are read once from the
 * properties file and kept in static fields shared by every instance. Each instance keeps its own
 * on/off flags, result code, server name, length and cookie buffer. A caller picks a preset such
 * as setHtml, setStylesheet or setImage, may add cookies or a size, and then calls build for a
 * delimited text block or buildSapHttpHeader for a RemoteResponse. Each build* helper copies or
 * fills one template, putting its value in the args slot that matches the template's placeholder
 * number. Both builders rewrite some flags while they run, so the preset's values do not all
 * survive a build.
 */
package wc.utils.wfw;

import unnamed.StringUtil;
import unnamed.NumberUtil;
import unnamed.LogDateUtil;
import unnamed.RemoteResponse;

import wc.utils.utilProperties;

/**
 * Sets up the HTTP header protocol from the properties file and writes it out
 */

public class wfwHttpHeaders extends wfwComponent {
  private static final String CURRENT_CLASS_NAME = "wfwHttpHeaders";

  // cache and cookie flags
  public static final boolean CACHE = false;
  public static final boolean NO_CACHE = true;
  public static final boolean NO_COOKIES = false;
  /**
   * The matching values for the setcookie argument: COOKIES turns cookie output on and starts an
   * empty cookie buffer.
   */
  public static final boolean COOKIES = true;

  /**
   * Integer type codes; content type selection in this class goes through the boolean
   * contentType*On flags instead.
   */
  public static final int CONTENT_TYPE_NONE = 0;
  public static final int CONTENT_TYPE_TEXT = 1;
  public static final int CONTENT_TYPE_GIF = 2;

  // Header templates, filled in once by htmlSetup()
  public static StringBuffer delimiter = null;
  /**
   * Placeholder numbering across the response templates: {0} result code, {1} server name, {2}
   * etag value, {3} content length; each builder fills only its own slot of a four-slot array.
   */
  public static StringBuffer protocol = null;
  public static StringBuffer server = null;
  public static StringBuffer connectionClose = null;
  public static StringBuffer etag = null;
  public static StringBuffer acceptRanges = null;
  public static StringBuffer contentTypeHtml = null;
  public static StringBuffer contentTypeText = null;
  public static StringBuffer contentTypeXml = null;
  public static StringBuffer contentTypeStylesheet = null;
  public static StringBuffer contentTypeJavascript = null;
  public static StringBuffer contentTypePac = null;
  public static StringBuffer contentTypeBinary = null;
  public static StringBuffer contentTypeGif = null;
  public static StringBuffer contentLength = null;
  public static StringBuffer nocache = null;

  /**
   * Cookie templates use their own numbering: {0} cookie name, {1} value, and for the hard cookie
   * {2} the expiry date.
   */
  public static StringBuffer setHardCookie = null;
  public static StringBuffer setMemoryCookie = null;
  public static StringBuffer setRemoveCookie = null;
  /**
   * Held by each instance. setHtml replaces it with a new buffer when
   * setcookie is true, and so does the first add*Cookie call while setcookieOn is false.
   * getCookies needs it to be non-null.
   */
  public StringBuffer allcookies = null;

  // Dynamic Variables specific to this instance
  public int resultCode = -1;
  public String serverName = null;
  /**
   * Each *On flag decides whether build writes the matching line; the presets below set all of
   * them together.
   */
  public boolean protocolOn = false;
  public boolean serverOn = false;
  public boolean connectionCloseOn = false;
  /**
   * Master switch for the content type line; which type is written depends on the contentType*On
   * flags below.
   */
  public boolean contentTypeOn = false;
  public boolean etagOn = false;
  public boolean acceptRangesOn = false;
  /**
   * Read by getContentType and buildContentType in this order: html, text, xml, css, javascript,
   * pac, binary, gif; only the first true flag counts, so presets that change type must clear the
   * html flag.
   */
  public boolean contentTypeHtmlOn = false;
  public boolean contentTypeTextOn = false;
  public boolean contentTypeXmlOn = false;
  public boolean contentTypeStylesheetOn = false;
  public boolean contentTypeJavascriptOn = false;
  public boolean contentTypePacOn = false;
  public boolean contentTypeBinaryOn = false;
  public boolean contentTypeGifOn = false;
  public boolean nocacheOn = false;
  /**
   * When true, build appends the cookie buffer as-is; every path in this class that sets it to
   * true also creates allcookies.
   */
  public boolean setcookieOn = false;
  /**
   * Static, so one etag value is shared by every instance; setEtagValue fills it only while it is
   * still null.
   */
  public static String etagValue = null;

  /**
   * A negative value means no Content-Length line; zero is still written.
   */
  public long contentLengthValue = -1;

  /**
   * Starts with every line switched off and a 200 result code, so a header built before any preset
   * holds only the final delimiter.
   */
  public wfwHttpHeaders() {
    resultCode = 200;
    serverName = "Example Systems";
    protocolOn = false;
    serverOn = false;
    connectionCloseOn = false;
    etagOn = false;
    contentTypeOn = false;
    contentTypeHtmlOn = false;
    contentTypeTextOn = false;
    contentTypeXmlOn = false;
    acceptRangesOn = false;
    contentTypeStylesheetOn = false;
    contentTypeJavascriptOn = false;
    contentTypePacOn = false;
    contentTypeBinaryOn = false;
    contentTypeGifOn = false;
    nocacheOn = false;
    setcookieOn = false;
    contentLengthValue = -1;

    // wfwComponent stuff
    init();
    // Loads the shared templates on the first construction; later constructions find them non-null
    // and change nothing.
    htmlSetup();
  } // wfwHttpHeaders

  /**
   * Fills each static template that is still null from its property key, falling back to the
   * default text given; a template once set is never reloaded, so property changes after the first
   * instance have no effect here.
   */
  public void htmlSetup() {
    String methodName = "htmlSetup";
    // The class lock keeps two first constructions from racing on the shared fields; each
    // check-and-set runs inside it.
    synchronized (wfwHttpHeaders.class) {
      if (delimiter == null) {
        delimiter = new StringBuffer(utilProperties.getPropValue(wfwComponent.propFileGet(),
            "webserver.page.delimiter", "\r\n"));

      }
      if (protocol == null) {
        protocol = new StringBuffer(utilProperties.getPropValue(wfwComponent.propFileGet(),
            "webserver.page.protocol", "HTTP/1.1 {0} OK"));
      }
      if (server == null) {
        server = new StringBuffer(utilProperties.getPropValue(wfwComponent.propFileGet(),
            "webserver.page.server", "Server: {1}"));
      }
      if (connectionClose == null) {
        connectionClose = new StringBuffer(utilProperties.getPropValue(wfwComponent.propFileGet(),
            "webserver.page.connection.close", "Connection: close"));
      }
      if (etag == null) {
        etag = new StringBuffer(utilProperties.getPropValue(wfwComponent.propFileGet(), "webserver.page.etag",
            "Etag: {2}"));
      }
      if (acceptRanges == null) {
        acceptRanges = new StringBuffer(utilProperties.getPropValue(wfwComponent.propFileGet(),
            "webserver.page.acceptranges", "Accept-Ranges: bytes"));
      }
      if (contentTypeHtml == null) {
        contentTypeHtml = new StringBuffer(utilProperties.getPropValue(wfwComponent.propFileGet(),
            "webserver.page.contenttype.html", "Content-Type: text/html"));
      }
      if (contentTypeText == null) {
        contentTypeText = new StringBuffer(utilProperties.getPropValue(wfwComponent.propFileGet(),
            "webserver.page.contenttype.text", "Content-Type: text/plain"));
      }
      if (contentTypeXml == null) {
        contentTypeXml = new StringBuffer(utilProperties.getPropValue(wfwComponent.propFileGet(),
            "webserver.page.contenttype.xml", "Content-Type: text/xml"));
      }
      if (contentTypeStylesheet == null) {
        contentTypeStylesheet = new StringBuffer(utilProperties.getPropValue(wfwComponent.propFileGet(),
            "webserver.page.contenttype.css", "Content-Type: text/css"));
      }
      if (contentTypeJavascript == null) {
        contentTypeJavascript = new StringBuffer(utilProperties.getPropValue(wfwComponent.propFileGet(),
            "webserver.page.contenttype.javascript", "Content-Type: application/x-javascript"));
      }
      if (contentTypePac == null) {
        contentTypePac = new StringBuffer(utilProperties.getPropValue(wfwComponent.propFileGet(),
            "webserver.page.contenttype.proxyautoconfig", "Content-Type: application/x-ns-proxy-autoconfig"));
      }
      if (contentTypeBinary == null) {
        contentTypeBinary = new StringBuffer(utilProperties.getPropValue(wfwComponent.propFileGet(),
            "webserver.page.contenttype.octetstream", "Content-Type: application/octet-stream"));
      }
      if (contentTypeGif == null) {
        contentTypeGif = new StringBuffer(utilProperties.getPropValue(wfwComponent.propFileGet(),
            "webserver.page.contenttype.gif", "Content-Type: image/gif"));
      }
      if (contentLength == null) {
        contentLength = new StringBuffer(utilProperties.getPropValue(wfwComponent.propFileGet(),
            "webserver.page.contentlength", "Content-Length: {3}"));
      }
      if (nocache == null) {
        nocache = new StringBuffer(utilProperties.getPropValue(wfwComponent.propFileGet(),
            "webserver.page.nocache", "Pragma: no-cache"));
      }
      if (setHardCookie == null) {
        setHardCookie = new StringBuffer(utilProperties.getPropValue(wfwComponent.propFileGet(),
            "webserver.page.setcookie.hard", "Set-Cookie: {0}={1}; path=/; expires={2};"));
      }
      if (setMemoryCookie == null) {
        setMemoryCookie = new StringBuffer(utilProperties.getPropValue(wfwComponent.propFileGet(),
            "webserver.page.setcookie.memory", "Set-Cookie: {0}={1}; "));
      }
      if (setRemoveCookie == null) {
        setRemoveCookie = new StringBuffer(utilProperties.getPropValue(wfwComponent.propFileGet(),
            "webserver.page.setcookie.remove", "Set-Cookie: {0}={1}; "));
      }
    }
  } // htmlSetup

  /**
   * Joins the enabled lines, each followed by a delimiter, in a fixed order: status, server, etag,
   * connection close, content type, accept ranges, length, no-cache, cookies, then a bare
   * delimiter. For example, after setHtml(200, name, true, false) the block holds status, server,
   * connection close, html type and no-cache lines, with no length line because the length stays
   * -1.
   */
  public String build() {
    String methodName = "build";
    StringBuffer fullHeader = new StringBuffer();

    if (protocolOn) {
      fullHeader.append(buildProtocol().toString());
      fullHeader.append(buildDelimiter().toString());
    }

    if (serverOn) {
      fullHeader.append(buildServer().toString());
      fullHeader.append(buildDelimiter().toString());
    }

    // An etag line changes the instance's flags for the rest of this call and afterwards:
    // connection close is forced on, and no-cache and cookies are dropped. This is why setImage,
    // which has connection close off, still gets that line here.
    if (etagOn) {
      fullHeader.append(buildEtag().toString());
      fullHeader.append(buildDelimiter().toString());

      connectionCloseOn = true;
      nocacheOn = false;
      setcookieOn = false;
    } // if

    // A 304 result forces an html content type with a zero length and no accept-ranges line,
    // whatever preset was chosen; because the length becomes 0, not -1, a "Content-Length" line
    // with 0 is written.
    if (resultCode == 304) // some special output for NOT MODIFIED pages
    {
      contentTypeOn = true;
      acceptRangesOn = false;
      contentTypeHtmlOn = true;
      contentTypeTextOn = false;
      contentTypeXmlOn = false;
      contentTypeStylesheetOn = false;
      contentTypeJavascriptOn = false;
      contentTypePacOn = false;
      contentTypeBinaryOn = false;
      contentTypeGifOn = false;
      contentLengthValue = 0;
    }

    if (connectionCloseOn) {
      fullHeader.append(buildConnectionClose().toString());
      fullHeader.append(buildDelimiter().toString());
    }

    if (contentTypeOn) {

      fullHeader.append(buildContentType());
      fullHeader.append(buildDelimiter().toString());
    }

    if (acceptRangesOn) {
      fullHeader.append(buildAcceptRanges());
      fullHeader.append(buildDelimiter().toString());
    }

    // Uses the value rather than a flag, so -1 from setHtml skips the line until setHtmlSize
    // supplies a size.
    if (contentLengthValue >= 0) {
      fullHeader.append(buildContentLength().toString());
      fullHeader.append(buildDelimiter().toString());
    }

    if (nocacheOn) {
      fullHeader.append(buildNocache().toString());
      fullHeader.append(buildDelimiter().toString());
    }

    // No delimiter is added here because each add*Cookie call already put one after its cookie
    // line.
    if (setcookieOn) {
      fullHeader.append(getCookies());
    }

    // This extra delimiter yields the empty line after the last header line.
    fullHeader.append(buildDelimiter().toString()); // to signal that the header
                                                    // is done
                                                    // and the content follows

    return fullHeader.toString();
  } // build
  


    /**
     * Produces the same headers as build but as a RemoteResponse: the status goes in as the first
     * line, the rest as separate header lines, with no delimiters and no cookie lines.
     */
    public RemoteResponse  buildSapHttpHeader() {
        RemoteResponse res=new RemoteResponse ();

    if (protocolOn) {
      res.setFirstLine(buildProtocol().toString());
    }

    if (serverOn) {
      res.addHeaderLine(buildServer().toString());
    }

    // Unlike build, an etag here turns connection close off, so setStylesheet, setJavascript,
    // setFlash and setImage results carry no connection-close line through this path.
    if (etagOn) {
      res.addHeaderLine(buildEtag().toString());
      connectionCloseOn = false;
      nocacheOn = false;
      setcookieOn = false;
    } // if

    // Same 304 override as in build: html type, no accept ranges, length 0.
    if (resultCode == 304) { // some special output for NOT MODIFIED pages
      contentTypeOn = true;
      acceptRangesOn = false;
      contentTypeHtmlOn = true;
      contentTypeTextOn = false;
      contentTypeXmlOn = false;
      contentTypeStylesheetOn = false;
      contentTypeJavascriptOn = false;
      contentTypePacOn = false;
      contentTypeBinaryOn = false;
      contentTypeGifOn = false;
      contentLengthValue = 0;
    }

    if (connectionCloseOn) {
      res.addHeaderLine(buildConnectionClose().toString());
    }

    if (contentTypeOn) {
      res.addHeaderLine(buildContentType().toString());
    }

    if (acceptRangesOn) {
      res.addHeaderLine(buildAcceptRanges().toString());
    }

    if (contentLengthValue >= 0) {
      res.addHeaderLine(buildContentLength().toString());
    }

    if (nocacheOn) {
      res.addHeaderLine(buildNocache().toString());
    }

    return (res);
  } // buildSapHttpHeader

  /**
   * Returns an empty buffer when the template is not loaded, so callers can append the result
   * without a null check.
   */
  public StringBuffer buildProtocol() {
    String methodName = "buildProtocol";
    StringBuffer buf = new StringBuffer();

    if (protocol != null) {
      // slots match the template placeholders {0}..{3}
      Object[] args = new Object[4];
      // Slot 0 matches the {0} in the protocol template; "200" is the fallback passed to
      // NumberUtil.
      args[0] = NumberUtil.toStringOr("200", resultCode);

      buf.append(utilProperties.format(protocol.toString(), args));
    } // if

    return buf;
  } // buildProtocol

  public StringBuffer buildServer() {
    String methodName = "buildServer";
    StringBuffer buf = new StringBuffer();

    if (server != null) {
      Object[] args = new Object[4];
      // Only slot 1 is set, matching the {1} in the server template; the other slots stay null.
      args[1] = serverName;

      buf.append(utilProperties.format(server.toString(), args));
    } // if

    return buf;
  } // buildServer

  public StringBuffer buildConnectionClose() {
    String methodName = "buildConnectionClose";
    StringBuffer buf = new StringBuffer();

    if (connectionClose != null) {
      buf.append(connectionClose.toString());
    } // if

    return buf;
  } // buildConnectionClose

  public StringBuffer buildEtag() {
    String methodName = "buildEtag";
    StringBuffer buf = new StringBuffer();

    if (etag != null) {
      Object[] args = new Object[4];
      // Reads the static etagValue, so every instance writes the same tag; slot 2 matches {2}.
      args[2] = etagValue;

      buf.append(utilProperties.format(etag.toString(), args));
    } // if

    return buf;
  } // buildEtag

  // the contentType variable is output in the HTML stream as
  // 'Content-Type: text/something-type;'
  public String getContentType() {
    // Works from the same flag priority as buildContentType and returns only part of the header
    // line: it takes field 1 of the line split on newline, then field 2 of that split on space.
    // With no type flag set, the lookup runs on the literal UNKNOWN.
    String fullType = "UNKNOWN";
    String contenttype = "UNKNOWN";

    if (contentTypeHtmlOn) {
      contenttype = buildContentTypeHtml().toString();
    } else if (contentTypeTextOn) {
      contenttype = buildContentTypeText().toString();
    } else if (contentTypeXmlOn) {
      contenttype = buildContentTypeXml().toString();
    } else if (contentTypeStylesheetOn) {
      contenttype = buildContentTypeStylesheet().toString();
    } else if (contentTypeJavascriptOn) {
      contenttype = buildContentTypeJavascript().toString();
    } else if (contentTypePacOn) {
      contenttype = buildContentTypePac().toString();
    }
    else if (contentTypeBinaryOn) {

      contenttype = buildContentTypeBinary().toString();
    } else if (contentTypeGifOn) {
      contenttype = buildContentTypeGif().toString();
    }

    fullType = StringUtil.field(StringUtil.field(contenttype, "\n", 1), " ", 2);

    return fullType;
  } // getContentType

  // the contentType variable is output in the HTML stream as
  // 'Content-Type: text/something-type;'
  public StringBuffer buildContentType() {
    // Returns an empty buffer when no type flag is set; build still adds a delimiter after it if
    // contentTypeOn is true.
    StringBuffer buf = new StringBuffer();

    if (contentTypeHtmlOn) {
      buf.append(buildContentTypeHtml().toString());
    } else if (contentTypeTextOn) {
      buf.append(buildContentTypeText().toString());
    } else if (contentTypeXmlOn) {
      buf.append(buildContentTypeXml().toString());
    } else if (contentTypeStylesheetOn) {
      buf.append(buildContentTypeStylesheet().toString());
    } else if (contentTypeJavascriptOn) {
      buf.append(buildContentTypeJavascript().toString());
    } else if (contentTypePacOn) {
      buf.append(buildContentTypePac().toString());
    } else if (contentTypeBinaryOn) {
      buf.append(buildContentTypeBinary().toString());
    } else if (contentTypeGifOn) {
      buf.append(buildContentTypeGif().toString());
    }

    return buf;
  } // buildContentType
  
    /**
     * Like the other fixed-line builders that follow, it returns a fresh copy of a shared
     * template, so a caller may change the result without touching the static field.
     */
    public StringBuffer buildAcceptRanges() {
    StringBuffer buf = new StringBuffer();

    if (acceptRanges != null) {
      buf.append(acceptRanges.toString());
    } // if

    return buf;
  } // buildAcceptRanges
  
    /**
     * Returns an empty buffer if htmlSetup has not filled the template.
     */
    public StringBuffer buildContentTypeHtml() {
    StringBuffer buf = new StringBuffer();

    if (contentTypeHtml != null) {
      buf.append(contentTypeHtml.toString());
    } // if

    return buf;
  } // buildContentTypeHtml

  public StringBuffer buildContentTypeText() {
    StringBuffer buf = new StringBuffer();

    if (contentTypeText != null) {
      buf.append(contentTypeText.toString());
    } // if

    return buf;
  } // buildContentTypeText

  public StringBuffer buildContentTypeXml() {
    StringBuffer buf = new StringBuffer();

    if (contentTypeXml != null) {
      buf.append(contentTypeXml.toString());
    } // if

    return buf;
  } // buildContentTypeXml

  public StringBuffer buildContentTypeStylesheet() {
    String methodName = "buildContentTypeStylesheet";
    StringBuffer buf = new StringBuffer();

    if (contentTypeStylesheet != null) {
      buf.append(contentTypeStylesheet.toString());
    } // if

    return buf;
  } // buildContentTypeStylesheet

  public StringBuffer buildContentTypeJavascript() {
    StringBuffer buf = new StringBuffer();

    if (contentTypeJavascript != null) {
      buf.append(contentTypeJavascript.toString());
    } // if

    return buf;
  } // buildContentTypeJavascript

  public StringBuffer buildContentTypePac() {
    StringBuffer buf = new StringBuffer();

    if (contentTypePac != null) {
      buf.append(contentTypePac.toString());
    } // if

    return buf;
  } // buildContentTypePac

  public StringBuffer buildContentTypeBinary() {
    StringBuffer buf = new StringBuffer();

    if (contentTypeBinary != null) {
      buf.append(contentTypeBinary.toString());
    } // if

    return buf;
  } // buildContentTypeBinary

  public StringBuffer buildContentTypeGif() {
    String methodName = "buildContentTypeGif";
    StringBuffer buf = new StringBuffer();

    if (contentTypeGif != null) {
      buf.append(contentTypeGif.toString());
    } // if

    return buf;
  } // buildContentTypeGif

  /**
   * Reads contentLengthValue as a long, so setBinary and setFlash sizes above the int range pass
   * through unchanged.
   */
  public StringBuffer buildContentLength() {
    String methodName = "buildContentLength";
    StringBuffer buf = new StringBuffer();

    if (contentLength != null) {
      Object[] args = new Object[4];
      // Slot 3 matches {3}; "0" is the fallback passed to NumberUtil.
      args[3] = NumberUtil.toStringOr("0", contentLengthValue);

      buf.append(utilProperties.format(contentLength.toString(), args));
    } // if

    return buf;
  } // buildContentLength

  public StringBuffer buildNocache() {
    String methodName = "buildNocache";
    StringBuffer buf = new StringBuffer();

    if (nocache != null) {
      buf.append(nocache.toString());
    } // if

    return buf;
  } // buildNocache

  // Hard cookies have an expiry date and thus get saved to the disk
  // cache
  public StringBuffer buildSetHardCookie(String param, String value) {
    // Builds one Set-Cookie line with an expiry date from LogDateUtil, unlike the memory and
    // remove variants, which take only a name and value.
    String methodName = "buildSetHardCookie";
    StringBuffer buf = new StringBuffer();

    if (setHardCookie != null) {
      // Order follows the cookie template: name, value, expiry.
      Object[] args = { param, value, LogDateUtil.formatHttpExpiryDate() };

      buf.append(utilProperties.format(setHardCookie.toString(), args));
      args = new Object[0];
    } // if

    return buf;
  } // buildSetHardCookie
  
    // memory cookies are all destroyed when browser quits
  public StringBuffer buildSetMemoryCookie(String param, String value) {
    String methodName = "buildSetMemoryCookie";
    StringBuffer buf = new StringBuffer();

    if (setMemoryCookie != null) {
      // Two slots only, matching {0} and {1} in the memory cookie template.
      Object[] args = { param, value };
      buf.append(utilProperties.format(setMemoryCookie.toString(), args));
      args = new Object[0];
    } // if

    return buf;
  } // buildSetMemoryCookie
  
  public StringBuffer buildRemoveCookie(String param, String value) {
    String methodName = "buildRemoveCookie";
    StringBuffer buf = new StringBuffer();

    // Uses the same two-slot layout as the memory cookie; only the template text read from the
    // properties file differs.
    if (setRemoveCookie != null) {
      Object[] args = { param, value };
      buf.append(utilProperties.format(setRemoveCookie.toString(), args));
      args = new Object[0];
    } // if

    return buf;
  } // buildRemoveCookie
  

  /**
   * Called once per header line, so a different delimiter in the properties file changes every
   * line ending and the closing empty line.
   */
  public StringBuffer buildDelimiter() {
    String methodName = "buildDelimiter";
    StringBuffer buf = new StringBuffer();

    if (delimiter != null) {
      buf.append(delimiter.toString());
    } // if

    return buf;
  } // buildDelimiter

  /**
   * Cookie lines are held until build runs and only written if setcookieOn is still true then; a
   * later preset such as setStylesheet turns it off, and an etag in build does the same.
   */
  public void addHardCookie(String unique, String userdata) {
    // The first cookie starts a new buffer. Later ones append to it, each followed by a
    // delimiter.
    if (!setcookieOn) {
      setcookieOn = true;
      allcookies = new StringBuffer();
    }

    // Each entry carries its own delimiter so that getCookies can be dropped straight into the
    // header.
    allcookies.append(buildSetHardCookie(unique, userdata).toString());
    allcookies.append(buildDelimiter().toString());
  } // addHardCookie
 
    public void addMemoryCookie(String unique, String userdata) {
    if (!setcookieOn) {
      setcookieOn = true;
      allcookies = new StringBuffer();
    }

    allcookies.append(buildSetMemoryCookie(unique, userdata).toString());
    allcookies.append(buildDelimiter().toString());
  } // addMemoryCookie
  
      /**
       * Writes one fixed cookie named loginData whose value joins userdata and servlet with a bar,
       * for example userdata "abc" and servlet "main" give "Set-Cookie: loginData=abc|main;
       * path=/". It neither creates allcookies nor sets setcookieOn, so a setHtml call with
       * setcookie true or another add*Cookie call must come first for the line to be kept and
       * written.
       */
      public void addAllCookies(String unique, String userdata,String logonid,String servlet) {
    String SECloginStyle="Set-Cookie: ";              
    String cookies=unique+"="+userdata;               
    String cookies1=logonid+"="+servlet;              
    String cookies3="; ";
    
    StringBuffer cookies2=new StringBuffer();
    cookies2.append(SECloginStyle);
    cookies2.append("loginData=");
    cookies2.append(userdata);
    cookies2.append("|");
    cookies2.append(servlet);

    cookies2.append("; path=/");
    
    
    // Appended with its own delimiter, like the other cookie methods.
    allcookies.append(cookies2.toString());
    allcookies.append(buildDelimiter().toString());
  } // addAllCookies
  
        /**
         * Same buffer handling as addHardCookie; the first cookie call starts the buffer and turns
         * cookie output on.
         */
        public void addRemoveCookie(String unique, String userdata) {
    if (!setcookieOn) {
      setcookieOn = true;
      allcookies = new StringBuffer();
    }

    allcookies.append(buildRemoveCookie(unique, userdata).toString());
    allcookies.append(buildDelimiter().toString());
  } // addRemoveCookie
  

  /**
   * Returns the collected lines with their delimiters, or an empty string if cookies were turned
   * on but none added.
   */
  public String getCookies() {
    return allcookies.toString();
  }

  /**
   * Sets the default HTML mode of the HTTP header
   */
  public void setHtml(String serverName, boolean nocache, boolean setcookie) {
    // Shorthand for the full setHtml with a 200 result code.
    int resultCode = 200;

    setHtml(resultCode, serverName, nocache, setcookie);
  } // setHtml

  /**
   * Resets every flag to the html preset: status, server, connection close and an html content
   * type, with no etag, no accept ranges and no length. The caller's nocache and setcookie choices
   * are applied last.
   */
  public void setHtml(int resultCode, String serverName, boolean nocache, boolean setcookie) {
    this.protocolOn = true;
    this.serverOn = true;
    this.connectionCloseOn = true;
    this.etagOn = false;
    this.contentTypeOn = true;
    this.acceptRangesOn = false;
    this.contentTypeHtmlOn = true;
    this.contentTypeTextOn = false;
    this.contentTypeXmlOn = false;
    this.contentTypeStylesheetOn = false;
    this.contentTypeJavascriptOn = false;
    this.contentTypePacOn = false;
    this.contentTypeBinaryOn = false;
    this.contentTypeGifOn = false;
    this.contentLengthValue = -1;
    this.resultCode = resultCode;
    this.serverName = serverName;
    this.nocacheOn = nocache;
    this.setcookieOn = setcookie;
    // allcookies is only reset when cookies are on. Cookies added before a call with setcookie
    // false stay in the buffer but are not written.
    if (this.setcookieOn) {
      allcookies = new StringBuffer();
    }
  }

  // Lets just set the defaults for text and xml
  public void setText(int result, String servername, boolean nocache, boolean setcookie) {
    // Starts from the html preset and swaps only the type flag; the html flag must be cleared
    // because it wins the priority check.
    setHtml(result, servername, nocache, setcookie);
    this.contentTypeHtmlOn = false;
    this.contentTypeTextOn = true;
  }

   public void setXml(int result, String servername, boolean nocache, boolean setcookie) {
    // Same pattern as setText, ending with only the xml type flag set.
    setHtml(result, servername, nocache, setcookie);
    this.contentTypeHtmlOn = false;
    this.contentTypeTextOn = false;
    this.contentTypeXmlOn = true;
  }
  
  /**
   * The int size widens to long; a negative size removes the length line again.
   */
  public void setHtmlSize(int x) {
    this.contentLengthValue = x;
  }

  /**
   * Only the first non-null tag sticks for the whole class; later calls are ignored, and a null
   * argument leaves the slot open for the next call.
   */
  public static void setEtagValue(String tag) {
    if (etagValue == null) {
      etagValue = tag;
    }
  }

  /**
   * Stylesheet preset: etag, accept ranges and an explicit length, with cookies and no-cache off.
   * The etag only appears with a value after setEtagValue has been called.
   */
  public void setStylesheet(int result, String servername, int x) {
    // has an ETAG

    this.protocolOn = true;
    this.serverOn = true;
    this.connectionCloseOn = true;
    this.etagOn = true;
    this.contentTypeOn = true;
    this.acceptRangesOn = true;
    this.contentTypeHtmlOn = false;
    this.contentTypeTextOn = false;
    this.contentTypeXmlOn = false;
    this.contentTypeStylesheetOn = true;
    this.contentTypeJavascriptOn = false;
    this.contentTypePacOn = false;
    this.contentTypeBinaryOn = false;
    this.contentTypeGifOn = false;
    this.setcookieOn = false;
    this.nocacheOn = false;
    this.resultCode = result;
    this.serverName = servername;
    this.contentLengthValue = x;
  }

  /**
   * Same flag set as setStylesheet but with the javascript type.
   */
  public void setJavascript(int result, String servername, int x) {
    String methodName = "setJavascript";

    this.protocolOn = true;
    this.serverOn = true;
    this.connectionCloseOn = true;
    this.etagOn = true;
    this.contentTypeOn = true;
    this.acceptRangesOn = true;
    this.contentTypeHtmlOn = false;
    this.contentTypeTextOn = false;
    this.contentTypeXmlOn = false;
    this.contentTypeStylesheetOn = false;
    this.contentTypeJavascriptOn = true;
    this.contentTypePacOn = false;
    this.contentTypeBinaryOn = false;
    this.contentTypeGifOn = false;
    this.setcookieOn = false;
    this.nocacheOn = false;
    this.resultCode = result;
    this.serverName = servername;
    this.contentLengthValue = x;
  }

  public void setPac(int result, String servername, int x) {
    this.protocolOn = true;
    this.serverOn = true;
    this.connectionCloseOn = false;
    this.etagOn = false;
    this.contentTypeOn = true;
    this.acceptRangesOn = true;
    this.contentTypeHtmlOn = false;
    this.contentTypeTextOn = false;
    this.contentTypeXmlOn = false;
    this.contentTypeStylesheetOn = false;
    this.contentTypeJavascriptOn = false;
    this.contentTypePacOn = true;
    this.contentTypeBinaryOn = false;
    this.contentTypeGifOn = false;
    this.setcookieOn = false;
    this.nocacheOn = true;
    this.resultCode = result;
    this.serverName = servername;
    this.contentLengthValue = x;
  }

  // BINARY does NOT HAVE etag
  public void setBinary(int result, String servername, long x) {

    // Binary preset: connection close, accept ranges and no-cache, with a long length for large
    // bodies.
    this.protocolOn = true;
    this.serverOn = true;
    this.connectionCloseOn = true;
    this.etagOn = false;
    this.contentTypeOn = true;
    this.acceptRangesOn = true;
    this.contentTypeHtmlOn = false;
    this.contentTypeTextOn = false;
    this.contentTypeXmlOn = false;
    this.contentTypeStylesheetOn = false;
    this.contentTypeJavascriptOn = false;
    this.contentTypePacOn = false;
    this.contentTypeBinaryOn = true;
    this.contentTypeGifOn = false;
    this.setcookieOn = false;
    this.nocacheOn = true;
    this.resultCode = result;
    this.serverName = servername;
    this.contentLengthValue = x;
  }

  /**
   * Uses the binary type like setBinary but with an etag, so build drops no-cache and keeps
   * connection close.
   */
  public void setFlash(int result, String servername, long x) {

    this.protocolOn = true;
    this.serverOn = true;
    this.connectionCloseOn = true;
    this.etagOn = true;
    this.contentTypeOn = true;
    this.acceptRangesOn = true;
    this.contentTypeHtmlOn = false;
    this.contentTypeTextOn = false;
    this.contentTypeXmlOn = false;
    this.contentTypeStylesheetOn = false;
    this.contentTypeJavascriptOn = false;
    this.contentTypePacOn = false;
    this.contentTypeBinaryOn = true;
    this.contentTypeGifOn = false;
    this.setcookieOn = false;
    this.nocacheOn = false;
    this.resultCode = result;
    this.serverName = servername;
    this.contentLengthValue = x;
  }

  /**
   * GIF preset with an etag; connection close starts off, but build turns it on because of the
   * etag, while buildSapHttpHeader leaves it off.
   */
  public void setImage(int result, String servername, int x) {
    String methodName = "setImage";

    this.protocolOn = true;
    this.serverOn = true;
    this.connectionCloseOn = false;
    this.etagOn = true;
    this.contentTypeOn = true;
    this.acceptRangesOn = true;
    this.contentTypeHtmlOn = false;
    this.contentTypeTextOn = false;
    this.contentTypeXmlOn = false;
    this.contentTypeStylesheetOn = false;
    this.contentTypeJavascriptOn = false;
    this.contentTypePacOn = false;
    this.contentTypeBinaryOn = false;
    this.contentTypeGifOn = true;
    this.setcookieOn = false;
    this.nocacheOn = false;
    this.resultCode = result;
    this.serverName = servername;
    this.contentLengthValue = x;
  }

} // wfwHttpHeaders

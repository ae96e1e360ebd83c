/*
 * Runs the client side of each proxied connection, paired with a ServerConnection (opposing) that
 * shares one ProxyData config. When a request header arrives, handleNewHeader refuses requests
 * that loop back to the proxy, runs proxy login (Basic or NTLM, with a bypass list and an optional
 * per-address user cache) and the category block check, then hands off to handleInitiate.
 * handleInitiate shapes the request for a CONNECT tunnel, FTP or plain HTTP, forces safe search on
 * some search hosts, reuses or opens the server channel through the connection manager, and starts
 * I/O. handleFinish logs the hit, then tears the pair down or resets it for the next request on
 * the same socket.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import wc.cf.server.cfsCfgMaster;
import wc.proxy.proxyBypassAuthentication;
import wc.proxy.proxyConfiguration;
import wc.proxy.proxyThreads;
import wc.utils.ad.adManager;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
 * The handler and its opposing side point at each other and share config; every reply this class
 * makes is placed in opposing.message and written back to the client with sendMessage.
 */
public final class ClientProxyHandler extends ProxyConnection2 {

    private static final String componentName = "proxyClient";

    /**
     * Shared by all handlers; the rules are added once in the static block and applied to Cookie
     * and Set-Cookie values on the .live.com and .bing.com branches of handleInitiate.
     */
    private static final PatternRewriter rewriter = new PatternRewriter();

    /**
     * Replaced by createMessage for every new header, then read by handleNewHeader,
     * handleInitiate, the login helpers and logHit for that request.
     */
    private HttpRequest request = null;
    /**
     * Static and pre-incremented in the constructor, so handlers are numbered 1, 2, 3 in the order
     * they are built.
     */
    private static long connectionSeq = 0;

    /**
     * Set only by sendAuthChallenge to the challenged request's Host and User-Agent. The next
     * request that passes handleNewHeader clears the concerned bypass entry for these saved values
     * rather than its own, then nulls them. setActive also nulls them.
     */
    private String authHost = null;
    private String authUserAgent = null;

    /**
     * Static settings read by every handler. filterLevel decides whether a failed Basic login is
     * let through with a marked name or answered with a blocked page. loginNameEnabled turns login
     * and name logging on. userCacheEnabled gates every userCache get and put.
     */
    public static proxyConfiguration.FilterLevel filterLevel = proxyConfiguration.FilterLevel.Moderate;
    public static boolean loginNameEnabled = true;
    public static boolean userCacheEnabled = false;
    /**
     * Keyed by client address and holding the getMappedPath value of a finished login, so later
     * passthrough or bypassed requests from the same address keep that name instead of 'direct' or
     * 'bypassed'.
     */
    public static UserCache userCache = new UserCache();

    static {
        // Cookie rules that force the ADLT setting to STRICT
        rewriter.addRule("/(.*)ADLT=(DEMOTE|OFF)(.*)/$1ADLT=STRICT$3/i");
        // This pattern matches only a value with no ADLT anywhere (each character is checked by
        // the (?!ADLT) lookahead), keeps the whole value as $1 and appends a pair forcing STRICT.
        // For example, 'A=1' would become 'A=1; SRCHHPGUSR=NEWWND=0&ADLT=STRICT'. The first rule
        // instead turns 'ADLT=OFF' or 'ADLT=DEMOTE' into 'ADLT=STRICT'.
        rewriter.addRule("/(^(?:(?!ADLT).)*$)/$1; SRCHHPGUSR=NEWWND=0&ADLT=STRICT/i");
        // Runs once, when the class is first loaded, so one observer is registered before any
        // handler is built.
        proxyConfiguration.getInstance().addObserver(new ProxyConfigObserver());
    }

    /**
     * The opposing side is created before config exists, so the shared ProxyData is made
     * afterwards and pushed into opposing explicitly; both sides must hold the same object.
     */
    public ClientProxyHandler(ProxySelector selector) {
        super(selector);
        this.setId(++connectionSeq);
        opposing = this.createOpposing();
        config = new ProxyData();
        opposing.setConfig(config);
    }

    @Override
    public ProxyConnection2 createOpposing() {
        // The server side copies this handler's host and takes this handler's start time as its
        // id, not a connectionSeq number.
        ProxyConnection2 newopp = new ServerConnection(selector);
        newopp.setHost(this.getHost());
        newopp.setOpposing(this);
        newopp.setId(this.getStartTime());
        return newopp;
    }

    @Override
    public void handleConnect() {
        // Only logs, and only when proxy logging is ready; no state changes on this side.
        if (logging.getInstance().pproxyReady()) {
            logging.getInstance().perr(ClientProxyHandler.componentName, "handleConnect",
                    "ERROR: Connect should never be called for client connection. Do nothing.");
        }
    }

    @Override
    public HttpHeader createMessage() {
        // A fresh request object per header, also stored in config so the block check and the
        // server side see the same request.
        request = new HttpRequest();
        config.setPacket(request);
        return request;
    }

    @Override
    public void finishRequest() throws Exception {
        // Once the client request is fully read, control passes to the server side's handleRead to
        // collect the response.
        opposing.handleRead();
    }

    @Override
    public void handleNewHeader() throws Exception {
        // The client socket is stored in config on every header, before the loop check and the
        // address getters below are used.
        config.setSocket(this.channel.socket());
        if (logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleNewRequest",
                    "CLIENT TO PROXY (" + request.getHeaderText() + ")");
        }
        // A request whose destination is the proxy itself gets a 404 page and is never forwarded;
        // nothing else in this method runs.
        if (config.isDestinationProxy()) {
            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleNewRequest",
                        "USER (" + config.getUserAddress() + ") IP (" + config.getClientAddress() + ") TRYING TO INFINITE LOOP!");
            }
            ((ProxyConnection2) opposing).message = BlockChecker.createSimpleResponse("404 Server Not Found",
                    "<HTML><BODY>Could not connect to server</BODY></HTML>", null);
            this.sendMessage(((ProxyConnection2) opposing).message);
        } else {
            // authhandled becomes true once a reply (challenge or blocked page) has already been
            // sent. nameData becomes true when the request needs no login.
            boolean authhandled = false;
            boolean nameData = false;
            // retryCount 3 marks a login already finished on this connection, so later requests
            // skip the whole block; it is also skipped when login names are off.
            if (config.retryCount != 3 && ClientProxyHandler.loginNameEnabled) {
                String domain = StringUtil.extractDomain(request.getUrl());
                // Passthrough requests skip login. They take the cached name for this client
                // address when the cache is on, otherwise the fixed name 'direct'.
                if (request.isPassthrough()) {
                    if (logging.getInstance().pproxyReady()) {
                        logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleNewRequest",
                                "Allowing bypass of authentication because of passthrough");
                    }
                    nameData = true;
                    String username = ClientProxyHandler.userCacheEnabled ? (String) userCache.get(config.getClientAddress()) : null;
                    if (username != null) {
                        config.setPath(null, username);
                    } else {
                        config.setPath(null, "direct");
                    }
                } else {
                    // The bypass list is checked with host, extracted domain and User-Agent. A
                    // match that has no name yet gets the cached name or 'bypassed'; a match that
                    // already has a name keeps it.
                    nameData = proxyBypassAuthentication.getInstance().check(request.getHost(), domain,
                            request.getHeader("User-Agent"));
                    if (nameData && config.getMappedPath() == null) {
                        String username = ClientProxyHandler.userCacheEnabled ? (String) userCache.get(config.getClientAddress()) : null;
                        if (username != null) {
                            config.setPath(null, username);
                        } else {
                            config.setPath(null, "bypassed");
                        }
                        if (logging.getInstance().pproxyReady()) {
                            logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleNewRequest",
                                    "Using cached username ? (" + (username == null ? "No" : "Yes -> " + username) + ")");
                        }
                    }
                }
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleNewRequest",
                            "Bypassing authentication for(" + request.getUrl() + ") w/ domain (" + domain + ") -> (" + nameData + ")");
                }
                // Only requests that are neither bypassed nor aimed at the proxy's own interface
                // are logged in. The name is cleared first so a name left from an earlier request
                // cannot satisfy the getMappedPath check below.
                if (!nameData && !config.isDestinationInterface()) {
                    config.setPath(null, null);
                    authhandled = authenticate3();
                }
            }
            // After a finished login, the name is stored in the cache unless it ends in '#' (a
            // failed Basic login under Moderate) or '$'. A failing put is only logged and the
            // request continues.
            if (ClientProxyHandler.userCacheEnabled && config.retryCount == 3 && !config.getMappedPath().endsWith("#") && !config.getMappedPath().endsWith("$")) {
                try {
                    userCache.put(config.getClientAddress(), config.getMappedPath());
                } catch (Throwable e) {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(ClientProxyHandler.componentName, "handleNewRequest",
                                "ERROR: Unable to add username(" + config.getClientAddress() + "," + config.getMappedPath() + ") to cache.(" + e + ")");
                    }
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perrStackTrace(ClientProxyHandler.componentName, "handleNewRequest", e);
                    }
                }
            }
            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleNewRequest",
                        "Auth Status = (" + config.retryCount + "), bypassed (" + nameData + "), login name enabled (" + ClientProxyHandler.loginNameEnabled + ")");
            }
            // Forwarding goes on only if no reply was sent and the request has a name, login names
            // are off, it targets the proxy's interface, or it was bypassed. Otherwise the method
            // ends here.
            if (!authhandled && (config.getMappedPath() != null
                    || !ClientProxyHandler.loginNameEnabled || config.isDestinationInterface() || nameData)) {
                // Clears the concerned bypass entry for the pending challenge's host and agent
                // when present, otherwise for this request's host and agent.
                if (authHost != null) {
                    proxyBypassAuthentication.getInstance().concernedClear(authHost, authUserAgent);
                    authHost = null;
                    authUserAgent = null;
                } else {
                    proxyBypassAuthentication.getInstance().concernedClear(request.getHost(), request.getHeader("User-Agent"));
                }
                Object[] result;
                // result is {Boolean blocked, Integer category index}. With a single selector no
                // check runs and the request is allowed with index -1.
                if (selector.isUseMultipleSelectors()) {
                    result = config.checkBlocked();
                } else {
                    result = new Object[] {Boolean.valueOf(false), Integer.valueOf(-1)};
                }
                if (((Boolean) result[0]).booleanValue()) {
                    if (logging.getInstance().pproxyReady()) {
                        logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleNewRequest",
                                "USER (" + config.getUserAddress() + ") BLOCKED from going to (" +
                                        config.getDestinationHostname() + ") by CAT INDEX (" + ((Integer) result[1]).intValue() + ")");
                    }
                    // Blocked requests are counted, then answered with a block page that carries
                    // the category index and audit fields. The HTTP version is passed only for
                    // keep-alive requests and null otherwise; sendMessage gets an extra true flag
                    // only here.
                    ConnectionCounter.getInstance().countBlocked();
                    ((ProxyConnection2) opposing).message = BlockChecker.createBlockedResponse(host, request.isConnect(),
                            request.getRequestTarget(), ((Integer) result[1]).intValue(), config.getAuditFields(),
                            this.message.isKeepAlive() ? this.message.getVersion() : null);
                    this.sendMessage(((ProxyConnection2) opposing).message, true);
                } else {
                    if (logging.getInstance().pproxyReady()) {
                        logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleNewRequest",
                                "USER (" + config.getUserAddress() + ") ALLOWED to (" +
                                        config.getDestinationHostname() + ") by CAT INDEX (" + ((Integer) result[1]).intValue() + ")");
                    }
                    // Allowed requests continue straight into handleInitiate on this same call.
                    this.handleInitiate();
                }

            }
        }
    }

    /**
     * Builds what goes upstream in one of three shapes (CONNECT tunnel, FTP, or plain HTTP), then
     * settles the server channel: it keeps the kept-alive one in policy if it is still usable, or
     * asks the connection manager for a new one. Then it starts I/O. Upstream-proxy mode changes
     * both the bytes sent (toProxyString) and the host connected to.
     */
    @Override
    public void handleInitiate() throws Exception {
        request.prepare();
        // ProxyData.authHeader is static, so when set, the same Proxy-Authorization value is added
        // to every forwarded request.
        String auth = ProxyData.authHeader;
        if (auth != null) {
            request.addHeader("Proxy-Authorization", auth);
        }
        if (request.isConnect()) {
            request.completeHeader();
            // A CONNECT gets two SecureTransfer objects, one per direction, and a synthetic '200
            // Connection Established' header as the server side's message.
            transfer = new SecureTransfer(this.host, ProxyConnection2.transferBufferSize, this.message);
            transfer.attach(this, opposing, selector);
            ((ProxyConnection2) opposing).message = new HttpResponseHeader();
            ((ProxyConnection2) opposing).message.setFirstLine("HTTP/1.1 200 Connection Established");
            ((ProxyConnection2) opposing).message.addHeader("Via", "1.1 NProxy");
            ((ProxyConnection2) opposing).message.completeHeader();
            opposing.transfer = new SecureTransfer(this.host, ProxyConnection2.transferBufferSize,
                    ((ProxyConnection2) opposing).message);
            opposing.transfer.attach(opposing, this, selector);
            // With an upstream proxy, the CONNECT itself goes to that proxy through this side's
            // transfer. Without one, the 200 header is written back to the browser through the
            // opposing transfer before any server channel exists.
            if (ProxyData.config.useUpstreamProxy()) {
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleInitiateProxy",
                            "PROXY TO UP-STREAM PROXY (" + request.getHeaderText() + ")");
                }
                transfer.write(ByteBuffer.wrap(request.toProxyString().getBytes()));
            } else {
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleInitiateProxy",
                            "PROXY TO BROWSER (" + ((ProxyConnection2) opposing).message.getHeaderText() + ")");
                }
                opposing.transfer.write(ByteBuffer.wrap(((ProxyConnection2) opposing).message.getHeaderText().getBytes()));
            }
        } else if (request.isFtp()) {
            request.completeHeader();
            // For FTP the server side's createMessage runs first. In upstream mode that message is
            // then replaced by a synthetic 200 header, and the proxy-form request is staged in
            // opposing.writeBuffer.
            opposing.createMessage();
            if (ProxyData.config.useUpstreamProxy()) {
                ((ProxyConnection2) opposing).message = new HttpResponseHeader();
                ((ProxyConnection2) opposing).message.setFirstLine("HTTP/1.1 200 FTP Connection");
                ((ProxyConnection2) opposing).message.addHeader("Via", "1.1 NProxy");
                ((ProxyConnection2) opposing).message.completeHeader();
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleInitiateProxy",
                            "PROXY TO UP-STREAM PROXY (" + request.toProxyString() + ")");
                }
                opposing.writeBuffer = ByteBuffer.wrap(request.toProxyString().getBytes());
            } else {
                // Direct FTP hands the request to an FtpRelay, which becomes the server side's
                // transfer and is given the empty response header to fill.
                FtpRelay ftp = new FtpRelay(this.host, ProxyConnection2.transferBufferSize, request);
                ((ProxyConnection2) opposing).message = new HttpResponseHeader();
                ftp.setResponse(((ProxyConnection2) opposing).message);
                opposing.transfer = ftp;
            }
        } else {
            if (ProxyData.config.useUpstreamProxy()) {
                // The request line is shaped for an upstream proxy or for the site before any safe
                // search change, so later rewrites build on that form.
                request.prepareForProxy();
            } else {
                request.prepareForSite();
            }
            if (ProxyData.config.isSafeSearchEnabled() && request.getUrl().indexOf("?") != -1) {
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleInitiateProxy",
                            "Checking for safe search sites...domain(" + config.getDestinationHostname() + "), url(" + request.getUrl() + ")");
                }
                if (config.getDestinationHostname().indexOf(".google.com") != -1 && request.getUrl().indexOf("&safe=strict") == -1) {
                    request.setFirstLine(request.getMethod() + " " + request.getUrl() + "&safe=strict " + request.getVersion());
                    if (logging.getInstance().pproxyReady()) {
                        logging.getInstance().pproxy(host, ClientProxyHandler.componentName, "handleInitiateProxy",
                                "Applying google safe search (" + request.getUrl() + ")");
                    }
                } else if (config.getDestinationHostname().indexOf(".yahoo.com") != -1 && !config.getDestinationHostname().startsWith("attach.mail") && request.getUrl().indexOf("&vm=r") == -1) {
                    // Hosts starting with attach.mail are left alone, and URLs already holding
                    // &vm=r skip this branch. An existing &vm=p is swapped for &vm=r; otherwise
                    // &vm=r is appended to the URL.
                    if (request.getUrl().indexOf("&vm=p") != -1) {
                        request.setFirstLine(request.getMethod() + " " + request.getUrl().replace("&vm=p", "&vm=r") + " "
                                + request.getVersion());
                        if (logging.getInstance().pproxyReady()) {
                            logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleInitiateProxy",
                                    "Replacing yahoo safe search(" + request.getUrl() + ")");
                        }
                    } else {
                        request.setFirstLine(request.getMethod() + " " + request.getUrl() + "&vm=r " + request.getVersion());
                        if (logging.getInstance().pproxyReady()) {
                            logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleInitiateProxy",
                                    "Applying yahoo safe search (" + request.getUrl() + ")");
                        }
                    }
                } else if (config.getDestinationHostname().indexOf(".live.com") != -1) {
                    if (logging.getInstance().pproxyReady()) {
                        logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleInitiateProxy",
                                "Applying live safe search (" + request.getHeaderText() + ")");
                    }
                    // Rewrite the cookie headers through the ADLT rules
                    List names = new ArrayList();
                    // Each header's values are rewritten first, then every copy is removed and the
                    // new values are added back in order. This keeps the number and order of
                    // Cookie and Set-Cookie headers.
                    names.add("Set-Cookie");
                    names.add("Cookie");
                    for (Iterator<String> i = names.iterator(); i.hasNext();) {
                        String name = i.next();
                        List values = new ArrayList();
                        for (Iterator<String> j = request.getHeaderValues(name).iterator(); j.hasNext();) {
                            String value = j.next();
                            values.add(ClientProxyHandler.rewriter.apply(value));
                        }
                        request.removeHeader(name);
                        for (Iterator<String> j = values.iterator(); j.hasNext();) {
                            request.addHeader(name, j.next());
                        }
                    }
                    if (logging.getInstance().pproxyReady()) {
                        logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleInitiateProxy",
                                "Applying live safe search...DONE! (" + request.getHeaderText() + ")");
                    }
                } else if (config.getDestinationHostname().indexOf(".bing.com") != -1) {
                    if (logging.getInstance().pproxyReady()) {
                        logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleInitiateProxy",
                                "Applying bing safe search (" + request.getHeaderText() + ")");
                    }
                    // Rewrite the cookie headers through the ADLT rules
                    List names = new ArrayList();
                    // Same cookie rewrite as the .live.com branch, repeated for .bing.com hosts.
                    names.add("Set-Cookie");
                    names.add("Cookie");
                    for (Iterator<String> i = names.iterator(); i.hasNext();) {
                        String name = i.next();
                        List values = new ArrayList();
                        for (Iterator<String> j = request.getHeaderValues(name).iterator(); j.hasNext();) {
                            String value = j.next();
                            values.add(ClientProxyHandler.rewriter.apply(value));
                        }
                        request.removeHeader(name);
                        for (Iterator<String> j = values.iterator(); j.hasNext();) {
                            request.addHeader(name, j.next());
                        }
                    }
                    if (logging.getInstance().pproxyReady()) {
                        logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleInitiateProxy",
                                "Applying bing safe search...DONE! (" + request.getHeaderText() + ")");
                    }
                }
            }
            // A request without a body is rebuilt and staged whole in opposing.writeBuffer. A
            // request with a body goes through a body transfer: header bytes first, then any body
            // bytes already read.
            if (!request.hasBody()) {
                request.rebuildHeader();
                if (ProxyData.config.useUpstreamProxy()) {
                    opposing.writeBuffer = ByteBuffer.wrap(request.toProxyString().getBytes());
                } else {
                    opposing.writeBuffer = ByteBuffer.wrap(request.toBytes());
                }
            } else {
                transfer = this.createBodyTransfer();
                if (ProxyData.config.useUpstreamProxy()) {
                    transfer.writeBytes(request.toProxyString().getBytes());
                } else {
                    transfer.writeBytes(request.getHeaderText().getBytes());
                }
                // A non-zero readBuffer position means part of the body arrived along with the
                // header. It is passed on here, or those bytes would never reach the server.
                if (readBuffer.position() != 0) {
                    transfer.write(readBuffer);
                }
            }
        }
        if (this.policy != null) {
            // Test whether the kept-alive server connection is still usable
            int read = -1;
            try {
                read = ((ProxyConnection2) opposing).channel.read(opposing.readBuffer);
            } catch (Throwable t) {
            }
            // Unexpected data is logged with the client, user and URL, then discarded. Since read
            // is not 0, the channel is replaced below.
            if (read > 0) {
                opposing.readBuffer.flip();
                logging.getInstance().caterror(ClientProxyHandler.componentName, "handleInitiateProxy",
                        "ERROR: Read (" + read + ") while testing if connection is alive. (" +
                                (new String(opposing.readBuffer.array(), 0, opposing.readBuffer.limit())) + ")");
                logging.getInstance().caterror(ClientProxyHandler.componentName, "handleInitiateProxy",
                        "ERROR: Connection from(" + config.getClientAddress() + ")" +
                                " user(" + (config.getLocalPath() != null ? config.getLocalPath() : "N/A") + ") to (" +
                                this.policy.toString() + "), URL (" + config.label + ")");
                opposing.readBuffer.clear();
            }
            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleInitiateProxy",
                        "Old connection (" + this.policy.toString() + ") has read (" + read + ")");
            }
            // Any non-zero read, or a kept channel to a different host or port (say kept to a:80
            // while the request wants a:443), closes that channel and clears policy so a new one
            // is opened below.
            if (read != 0 || !this.policy.matches(request.getTargetHost(), request.getTargetPort())) {
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleInitiateProxy",
                            "closing previous keep-alive connection to (" + this.policy.toString() + ") and opening a new one to(" + request.getTargetHost() + ":" + request.getTargetPort() + ")");
                }
                proxyThreads.getInstance().connectionManagerGet().closeConnection(((ProxyConnection2) opposing).channel);
                ((ProxyConnection2) opposing).channel = null;
                this.policy = null;
            }
        }
        if (this.policy == null) {
            // Upstream mode always connects to the configured upstream proxy host and port;
            // otherwise it connects to the request's target. A null policy here leads to
            // handleError.
            if (ProxyData.config.useUpstreamProxy()) {
                this.policy = proxyThreads.getInstance().connectionManagerGet().getConnection(this, ProxyData.config.getUpstreamProxyHost(),
                        ProxyData.config.getUpstreamProxyPort(), request.getConnectOptions());
            } else {
                this.policy = proxyThreads.getInstance().connectionManagerGet().getConnection(this, request.getTargetHost(),
                        request.getTargetPort(), request.getConnectOptions());
            }
        }
        if (this.policy != null) {
            ((ProxyConnection2) opposing).channel = this.policy.getChannel();
            if (ProxyData.config.useUpstreamProxy()) {
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleInitiateProxy",
                            "PROXY TO UP-STREAM PROXY (" + request.toProxyString() + ")");
                }
            } else if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleInitiateProxy",
                        "PROXY TO SITE (" + request.getHeaderText() + ")");
            }
            if (((ProxyConnection2) opposing).channel.isConnectionPending()) {
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleInitiateProxy",
                            "Wait for  connection to (" + request.getTargetHost() + ") at port (" + request.getTargetPort() + ") w/ OP_CONNECT.");
                }
                // While the connect is still pending, the server side is registered for OP_CONNECT
                // (value 8) and the rest of the start-up is left to the selector.
                selector.registerChannel(opposing, ((ProxyConnection2) opposing).channel, 8);
            } else {
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleInitiateProxy",
                            "Connected to (" + request.getTargetHost() + ") at port (" + request.getTargetPort() + ").");
                }
                // Transfers are attached to the now-usable channel pair when they exist. CONNECT
                // transfers were attached above and are attached again here.
                if (opposing.transfer != null) {
                    opposing.transfer.attach(opposing, this, selector);
                }
                if (transfer != null) {
                    transfer.attach(this, opposing, selector);
                }
                // FTP via upstream writes the staged request from this side, while direct FTP lets
                // the relay read. CONNECT via upstream registers the server side for reads and
                // writes from this side, while directly this side is registered for reads and the
                // server side writes. Plain HTTP writes from this side.
                if (request.isFtp()) {
                    if (ProxyData.config.useUpstreamProxy()) {
                        this.handleWrite();
                    } else {
                        opposing.handleRead();
                    }
                } else if (request.isConnect()) {
                    if (ProxyData.config.useUpstreamProxy()) {
                        selector.registerChannel(opposing, ((ProxyConnection2) opposing).channel, SelectionKey.OP_READ);
                        this.handleWrite();
                    } else {
                        selector.registerChannel(this, this.channel, SelectionKey.OP_READ);
                        opposing.handleWrite();
                    }
                } else {
                    this.handleWrite();
                }
            }
        } else {
            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleInitiateProxy",
                        "ERROR: Could not connect to site.");
            }
            // Reached when no channel could be obtained; handleError sends a 404 page naming the
            // URL.
            this.handleError();
        }
    }

    /**
     * Called after the last response bytes are written. It logs the hit, then either closes
     * everything or recycles the pair for the next request on the same client socket, depending on
     * whether the response is keep-alive.
     */
    @Override
    public void handleFinish() throws Exception {
        if (logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleFinish",
                    "Finished writing last piece of information. Log and wrap up request.");
        }
        this.logHit(request, (HttpResponseHeader) ((ProxyConnection2) opposing).message);
        if (!((ProxyConnection2) opposing).message.isKeepAlive()) {
            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleFinish",
                        "This request was not keep-alive, so close socket channel.(" + request.getMethod() + " " + request.getUrl() + ")");
            }
            // Non-keep-alive responses close both channels through stop.
            this.stop();
        } else {
            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleFinish",
                        "This request was keep-alive, so clear header info and register for new read." +
                                "(" + request.getMethod() + " " + request.getUrl() + "): " + this.channel);
            }
            // A set blocked flag drops only the server channel and keeps the client open. The flag
            // is reset so the next request starts unflagged.
            if (config.blocked) {
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleFinish",
                            "Closing site europa.eu");
                }
                config.blocked = false;
                this.closeServer(true);
            }
            // Both sides are reset before the server channel is handed to the manager and policy
            // is dropped. handleRead then waits for the next header on this client socket.
            this.reset();
            opposing.reset();
            // The idle server connection is watched by the manager until the next request takes it back
            proxyThreads.getInstance().connectionManagerGet().storeConnection(this, this.policy);
            this.policy = null;
            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(host, ClientProxyHandler.componentName, "handleFinish",
                        "Register for new request");
            }
            this.handleRead();
        }
    }

    @Override
    public void stop() {
        // Stopping means a full teardown through setActive(true), which closes both channels.
        this.setActive(true);
    }

    /**
     * Closes only the server channel through the connection manager and forgets policy; the client
     * socket stays open. The stop flag is passed to the selector for the server session.
     */
    public void closeServer(boolean stop) {
        final String methodName = "handleCloseServer";
        if (logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, methodName, "Close server ONLY!");
        }
        if (((ProxyConnection2) opposing).channel != null) {
            selector.setSessionActive(opposing, stop);
            proxyThreads.getInstance().connectionManagerGet().closeConnection(((ProxyConnection2) opposing).channel);
            ((ProxyConnection2) opposing).channel = null;
        }
        this.policy = null;
    }

    /**
     * Closes the server channel through the manager, then this client channel, ignoring any error
     * from the close. It then resets both sides and clears the saved challenge host and agent.
     */
    @Override
    public void setActive(boolean stop) {
        if (logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleClose",
                    "Client is closing, so close server as well.");
        }
        if (((ProxyConnection2) opposing).channel != null) {
            selector.setSessionActive(opposing, stop);
            proxyThreads.getInstance().connectionManagerGet().closeConnection(((ProxyConnection2) opposing).channel);
            ((ProxyConnection2) opposing).channel = null;
        }
        this.policy = null;
        try {
            if (this.channel != null) {
                selector.setSessionActive(this, stop);
                this.channel.close();
            }
        } catch (Throwable t) {
        }
        // Nulled even when close threw, so later calls skip the client channel.
        this.channel = null;
        opposing.reset();
        this.reset();
        if (authHost != null) {
            authHost = null;
            authUserAgent = null;
        }
    }

    @Override
    public void handleFailed() throws Exception {
        if (logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleFailed",
                    "ERROR: Proxying request");
        }
        // Any proxying failure ends the whole connection pair.
        this.stop();
    }

    /**
     * Picks the scheme from the word before the first space of Proxy-Authorization and returns
     * true when a reply has already been sent. 'NTLM <token>' goes to handleNtlmAuth and 'Basic
     * <credentials>' to handleBasicAuth. A header with no space gives an empty type and the
     * NOT_SUPPORTED page. No header at all gets a fresh challenge.
     */
    private boolean authenticate3() throws Exception {
        boolean authHandled = false;
        int status = 0;
        String auth = request.getHeader("Proxy-Authorization");
        if (auth != null) {
            int spaceindex = auth.indexOf(' ');
            String type = "";
            if (spaceindex != -1) {
                type = auth.substring(0, spaceindex);
            }
            if (type.equalsIgnoreCase("ntlm")) {
                authHandled = this.handleNtlmAuth(auth);
            } else if (type.equalsIgnoreCase("basic")) {
                authHandled = this.handleBasicAuth(auth);
            } else {
                this.sendBlockedPage("NOT_SUPPORTED: " + type);
                authHandled = true;
            }
        } else {
            this.sendAuthChallenge();
            authHandled = true;
        }
        return authHandled;
    }

    /**
     * Saves the request's Host and User-Agent so handleNewHeader can clear them later, then sends
     * the auth-required reply with the configured realm and keep-alive setting, and sets
     * retryCount to 1.
     */
    private void sendAuthChallenge() throws Exception {
        if (logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "sendInitialAuthenticationRequest",
                    "Received Initial Request(" + config.getClientAddress() + "), Sending Request For Authentication");
        }
        authHost = request.getHost();
        authUserAgent = request.getHeader("User-Agent");
        ((ProxyConnection2) opposing).message = BlockChecker.createAuthRequiredResponse(request.getVersion(), request.getRequestInfo(),
                ProxyData.config.getAuthRealm(), request.isKeepAlive());
        if (logging.getInstance().pproxyReady()) {
            logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "sendInitialAuthenticationRequest",
                    "Authentication status (" + config.retryCount + ")");
        }
        config.retryCount = 1;
        this.sendMessage(((ProxyConnection2) opposing).message);
    }

    /**
     * Decodes the credentials after the first space and splits them at the first colon, so a
     * password may contain colons: 'user:pa:ss' gives 'user' and 'pa:ss'. With no colon, user and
     * password stay null and are passed to the authenticator as null.
     */
    private boolean handleBasicAuth(String auth) throws Exception {
        boolean authHandled = false;
        int spaceindex = auth.indexOf(' ');
        String type = "";
        if (spaceindex != -1 && auth.length() > spaceindex) {
            String encoded = auth.substring(spaceindex + 1, auth.length());
            String decoded = Base64Decoder.decode(encoded);
            int colonIndex = decoded.indexOf(':');
            String usr = null;
            String pwd = null;
            if (colonIndex != -1 && decoded.length() > colonIndex) {
                usr = decoded.substring(0, colonIndex);
                pwd = decoded.substring(colonIndex + 1, decoded.length());
            }
            // The stopwatch only times the authenticate call for the log line.
            Stopwatch stopwatch = new Stopwatch();
            boolean success = adManager.getInstance().authenticate(usr, pwd);
            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleBasicAuthentication",
                        "authenticated = " + success + ", took " + stopwatch.elapsed() + ".");
            }
            if (!success) {
                // On failure at Moderate level, the request goes through with the name marked by a
                // trailing '#' (e.g. 'bob#') and retryCount 3, and handleNewHeader keeps such
                // names out of the cache. Other levels send the blocked page and report the
                // request as handled.
                if (ClientProxyHandler.filterLevel == proxyConfiguration.FilterLevel.Moderate) {
                    // For basic authentication, we will not send back a login
                    // prompt.
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(ClientProxyHandler.componentName, "handleBasicAuthentication",
                                "Unauthenticated username adding # to (" + usr + ")");
                    }
                    config.setPath(null, usr + "#");
                    config.retryCount = 3;
                } else {
                    this.sendBlockedPage(usr);
                    authHandled = true;
                }
            } else {
                // Success stores the user name and sets retryCount 3, so later requests on this
                // connection skip login.
                config.setPath(null, usr);
                config.retryCount = 3;
            }
        } else {
            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleBasicAuthentication",
                        "went into else in handleBasic");
            }
            this.sendAuthChallenge();
        }
        return authHandled;
    }

    /**
     * Handles NTLM in three steps. A type-1 message gets a type-2 challenge built from the
     * configured domain and server names, with retryCount 2. A type-3 message supplies domain and
     * user. Any other message restarts with a fresh challenge.
     */
    private boolean handleNtlmAuth(String auth) throws Exception {
        boolean authHandled = false;
        // substring(5) drops the five characters 'NTLM ' before parsing; authenticate3 calls this
        // only when the scheme word equals ntlm, ignoring case.
        NtlmMessage ask = NtlmMessage.parse(auth.substring(5));
        if (ask instanceof NtlmType1Message) {
            NtlmType2Message challenge = new NtlmType2Message();
            challenge.setTargetName(ProxyData.config.getNtlmDomain());
            challenge.setDomainName(ProxyData.config.getNtlmDomain());
            challenge.setServerName(ProxyData.config.getNtlmServer());
            challenge.setDnsDomainName(ProxyData.config.getNtlmDnsDomain());
            challenge.setDnsServerName(ProxyData.config.getNtlmDnsServer());
            ((ProxyConnection2) opposing).message = BlockChecker.createNtlmChallengeResponse(request.getVersion(), request.getRequestInfo(),
                    challenge.encode(), request.isKeepAlive());
            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleNtmlAuthentication",
                        "Authentication status (" + config.retryCount + ")");
            }
            config.retryCount = 2;
            this.sendMessage(((ProxyConnection2) opposing).message);
            authHandled = true;
        } else if (ask instanceof NtlmType3Message) {
            NtlmType3Message response = (NtlmType3Message) ask;
            config.setPath(response.getDomain(), response.getUser());
            // If setPath leaves no mapped name, 'bypassed' is used and retryCount is left as it
            // was. Otherwise the login is marked finished with 3.
            if (config.getMappedPath() == null) {
                config.setPath(null, "bypassed");
            } else {
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(this.host, ClientProxyHandler.componentName, "handleNtmlAuthentication",
                            "Found Login from authStatus 3: (" + config.getMappedPath() + ")");
                }
                config.retryCount = 3;
            }
        } else {
            if (logging.getInstance().pproxyReady()) {
                logging.getInstance().perr(ClientProxyHandler.componentName, "handleNtmlAuthentication",
                        "ERROR: Unknown message type!");
            }
            this.sendAuthChallenge();
            authHandled = true;
        }
        return authHandled;
    }

    public void sendBlockedPage(String username) throws Exception {
        // The page template's {0}, {1} and {2} are filled with user name, URL and reason. The
        // sequence is 500000 plus the config's block status, so a status of 3 gives '500003'.
        Object[] parameters = new Object[] { username, request.getUrl(),
                "HTTP 403 Forbidden" };
        ((ProxyConnection2) opposing).message = BlockChecker.createMessageResponse(
                "HTTP/1.0 403 Forbidden",
                "<HTML><HEAD><TITLE>Blocked Site</TITLE></HEAD><BODY>"
                        + "CyBlock denied <b>{0}</b> access to <b>{1}</b>" + "." + "<br>"
                        + "Reason: <b>{2}</b> content." + "</BODY></HTML>", parameters,
                this.message.isKeepAlive() ? this.message.getVersion() : null);
        ((ProxyConnection2) opposing).message.setSequence("" + (500000 + config.getBlockStatus()));
        this.sendMessage(((ProxyConnection2) opposing).message);
    }

    @Override
    public void handleError() throws Exception {
        // Uses the same 404 template and sequence numbering as sendBlockedPage, with the URL as
        // {0}.
        Object[] parameters = new Object[] { request.getUrl() };
        ((ProxyConnection2) opposing).message = BlockChecker.createMessageResponse("HTTP/1.0 404 Not Found",
                "<HTML><HEAD><TITLE>Acme Proxy: Not Found</TITLE></HEAD>"
                        + "<BODY><H1>Not Found</H1><BR>ERROR: Could not connect to {0}.</BODY></HTML>",
                parameters, this.message.isKeepAlive() ? this.message.getVersion() : null);
        ((ProxyConnection2) opposing).message.setSequence("" + (500000 + config.getBlockStatus()));
        // For CONNECT, both tunnel transfers are closed and cleared before the page is sent, so no
        // tunnel stays attached to the pair.
        if (request.isConnect()) {
            opposing.transfer.close();
            transfer.close();
            opposing.transfer = null;
            transfer = null;
        }
        this.sendMessage(((ProxyConnection2) opposing).message);
    }

    private void logHit(HttpRequest request, HttpResponseHeader response) {
        String status = response.getStatusCode();
        // A 407 reply skips user registration and is kept out of the proxy log below.
        boolean do407 = status.equals("407");
        if (!do407) {
            this.registerUser();
        }
        // Add the authentication failure entry
        if (status.equals("401")) {
            // A 401 from the site puts the site's domain on the concerned bypass list with reason
            // SITE_AUTHENTICATION, unless the domain already passes the bypass check.
            String site = StringUtil.extractDomain(request.getHost());
            if (!proxyBypassAuthentication.getInstance().check(site, site, "")) {
                proxyBypassAuthentication.getInstance().concernedAdd(site, null, ProxyBypassEntry.BypassReason.SITE_AUTHENTICATION);
            }
        }
        // The URL is kept in config.label, where handleInitiate's stale-connection error log reads
        // it.
        config.label = request.getUrl();
        // Entries are written only while the selector runs and, when RTM-only logging is set, only
        // if an RTM web view is active.
        if (selector.isRunning() && (!ProxyData.config.isRtmOnlyLogging() || logging.getInstance().hasRtmWebActive())) {
            String name = null;
            if (ClientProxyHandler.loginNameEnabled && config.getLocalPath() != null) {
                name = config.getLocalPath();
            } else {
                name = "-";
            }
            // The logged size is the response Content-Length plus any request Content-Length, with
            // 0L passed to NumberUtil.toLong as the default; for example, 1200 and 300 give 1500.
            Long cl = NumberUtil.toLong(0L, response.getHeader("Content-Length"));
            String rcl = request.getHeader("Content-Length");
            if (rcl != null) {
                if (logging.getInstance().psapReady()) {
                    logging.getInstance().psap(ClientProxyHandler.componentName, "logHit",
                            "Request has POST content: " + rcl);
                }
                cl = Long.valueOf(cl.longValue() + NumberUtil.toLong(0L, rcl).longValue());
            }
            if (cl.longValue() > 0) {
                // Bytes are credited to the login name when names are on and known, otherwise to
                // the client address.
                ConnectionCounter.getInstance().addBytes((loginNameEnabled && config.getLocalPath() != null
                        ? config.getLocalPath() : config.getClientAddress()), cl.longValue());
            }
            // The LogRecord carries the parameters; its creation time supplies the time field.
            LogRecord record = new LogRecord(Level.INFO, "proxyClient::logHit");
            Object[] parameters = new Object[] {
                    config.getClientAddress(),
                    name,
                    record.getMillis(),
                    config.getBlockStatus(),
                    request.getMethod(),
                    request.getUrl(),
                    request.getVersion(),
                    status,
                    "" + cl,
                    response.getHeader("Content-Type"),
                    response.getLogDetail(),
                    config.isDestinationInterface(),
                    request.getHeader("User-Agent")
            };
            record.setParameters(parameters);
            if (!do407) {
                logging.getInstance().addProxyLog(record);
                logging.getInstance().addRtmWebLog(record);
            } else {
                // A 407 reply reaches only the RTM web log, and only at min level, with '(407)'
                // appended to the name parameter.
                if (logging.getInstance().pminReady()) {
                    parameters[1] = parameters[1] + "(407)";
                    logging.getInstance().addRtmWebLog(record);
                }
            }
            // The summary line is built only when psap logging is ready and printed only if proxy
            // logging is also ready. It contains address, name, quoted request line, status, size,
            // type and quoted agent.
            if (logging.getInstance().psapReady()) {
                StringBuffer sapLog = new StringBuffer();
                sapLog.append(config.getClientAddress());
                sapLog.append(" ");
                sapLog.append(name);
                sapLog.append(" ");
                sapLog.append("\"");
                sapLog.append(request.getMethod());
                sapLog.append(" ");
                sapLog.append(request.getUrl());
                sapLog.append(" ");
                sapLog.append(request.getVersion());
                sapLog.append("\"");
                sapLog.append(" ");
                sapLog.append(response.getStatusCode());
                sapLog.append(" ");
                sapLog.append(cl);
                sapLog.append(" ");
                sapLog.append(response.getHeader("Content-Type"));
                sapLog.append(" ");
                sapLog.append("\"");
                sapLog.append(request.getHeader("User-Agent"));
                sapLog.append("\"");
                if (logging.getInstance().pproxyReady()) {
                    logging.getInstance().pproxy(host, ClientProxyHandler.componentName, "logHit", sapLog.toString());
                }
            }
        }
    }

    /**
     * Uses the normalised login name when names are on and known, otherwise the client address.
     * Any name without an entry gets a new one under the ungrouped group, with uid 0 and fullname
     * '-'.
     */
    private void registerUser() {
        String username = null;
        if (ClientProxyHandler.loginNameEnabled && config.getLocalPath() != null) {
            username = cfsCfgMaster.normalizeUserName(config.getLocalPath());
        } else {
            username = config.getClientAddress();
        }
        if (!TextUtil.hasEntryKey(username)) {
            FieldMap usrEntry = new FieldMap();
            usrEntry.put("name", username);
            usrEntry.put("uid", "0");
            usrEntry.put("parentName", TextUtil.getUngroupedGroupName());
            usrEntry.put("parentUid", "" + TextUtil.getUngroupedGroupId());
            usrEntry.put("fullname", "-");
            FieldWriter writer = new FieldWriter(usrEntry);
            writer.write();
            // Writing a new entry also queues the protocol block list job when protocol blocking
            // is on, but only if that job is not already queued.
            if (cfsCfgMaster.settings.isProtocolBlockingEnabled() &&
                    !jobQueue.getInstance().isJobEnqueued(BlockProtocolJobs.getJobName())) {
                CacheJob job = new CacheJob(BlockProtocolJobs.getProtocolList(),
                        utilProductPaths.createDbPath("blockprotocols.cfg"));
                jobQueue.getInstance().enqueue(job, true);
            }
        }
    }

    @Override
    public boolean hasPendingBody() {
        // True while queueWrite's buffer is set. queueWrite replaces any earlier buffer rather
        // than adding to it.
        return writeBuffer != null;
    }

    @Override
    public void queueWrite(ByteBuffer buffer) {
        this.writeBuffer = buffer;
    }

}

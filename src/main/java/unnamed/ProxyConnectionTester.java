/*
 * Runs on its own thread to fetch one URL through an HTTP proxy and save the response to a file,
 * recording the outcome in a TransferStatus that callers read through getStatus. run first sends a
 * plain GET. If the proxy answers with a status outside 2xx and 3xx, it retries with Basic or NTLM
 * credentials, and adds a second NTLM round when the proxy returns a challenge. Redirects are
 * followed in a loop, and the socket is reopened whenever the proxy does not keep the connection
 * alive. The final headers and body are written to savePath, and status is marked complete at the
 * end of every run.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import wc.utils.logging.logging;

/**
 * This class can be used to test connectivity to a remote host through a proxy
 * server, and it provides rich feedback of any problems.
 */
public final class ProxyConnectionTester extends Thread {
    private static final String logSource = "proxiedConnectionProxyTestThread";
    private String proxyHost;
    private int proxyPort;
    private String proxyUsername;
    private String proxyPassword;
    private String proxyDomain;
    private String remoteHost;
    private String remotePath;
    private String savePath;
    /**
     * Shared with callers through getStatus. run marks it succeeded or failed and then complete,
     * so success should be read only once it is complete.
     */
    private TransferStatus status;

    /**
     * Only stores and logs the settings. No connection is made until start() runs run on the new
     * thread.
     */
    public ProxyConnectionTester(String proxyHost, int proxyPort,
                                 String remoteHost, String remotePath, String savePath, String proxyUsername,
                                 String proxyPassword, String proxyDomain) {

        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.remoteHost = remoteHost;
        this.remotePath = remotePath;
        status = new TransferStatus();
        this.savePath = savePath;
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
        this.proxyDomain = proxyDomain;

        if (logging.getInstance().pdebugReady())
            logging.getInstance().pdebug(logSource, logSource, "ProxyHost(" + this.proxyHost + ")");

        if (logging.getInstance().pdebugReady())
            logging.getInstance().pdebug(logSource, logSource, "ProxyPort(" + this.proxyPort + ")");

        if (logging.getInstance().pdebugReady())
            logging.getInstance().pdebug(logSource, logSource, "ProxyRemoteHost(" + this.remoteHost + ")");

        if (logging.getInstance().pdebugReady())
            logging.getInstance().pdebug(logSource, logSource, "ProxyPath(" + this.remotePath + ")");

        if (logging.getInstance().pdebugReady())
            logging.getInstance().pdebug(logSource, logSource, "ProxySavePath(" + this.savePath + ")");

        if (logging.getInstance().pdebugReady())
            logging.getInstance().pdebug(logSource, logSource, "ProxyUsername(" + this.proxyUsername + ")");

        // A placeholder is logged in place of the password value.
        if (logging.getInstance().pdebugReady())
            logging.getInstance().pdebug(logSource, logSource, "ProxyPassword(" + "HIDDEN" + ")");

        if (logging.getInstance().pdebugReady())
            logging.getInstance().pdebug(logSource, logSource, "ProxyDomain(" + this.proxyDomain + ")");
    }

    @Override
    public void run() {
        Socket remoteSocket = null;

        try {
            RemoteResponse clientFirstRequest = new RemoteResponse();
            // Holds the last URL requested, so that a relative Location header can be resolved
            // against it.
            String currentUrl = "http://" + remoteHost + remotePath;
            clientFirstRequest.setFirstLine("GET http://" + remoteHost + remotePath + " HTTP/1.1");
            clientFirstRequest.addHeader("Host", remoteHost);
            clientFirstRequest.addHeader("Connection", "Keep-Alive");
            // Content-Length 0 declares that the GET has no body.
            clientFirstRequest.addHeader("Content-Length", "0");

            RemoteResponse serverResponse = new RemoteResponse();

            if (logging.getInstance().pdebugReady())
                logging.getInstance().pdebug(logSource, "run", "TOP of OUTER");
            // This socket can be replaced several times below; the finally block closes whichever
            // one is current at the end.
            remoteSocket = new Socket(proxyHost, proxyPort);
            SocketConnection diTcp = new SocketConnection(remoteSocket);

            ConnectionReader in = diTcp.getReader();
            ConnectionWriter out = diTcp.getWriter();

            // Each pass sends clientFirstRequest and handles any authentication. It then either
            // follows a redirect and loops with an updated first request, or breaks out with the
            // final response.
            do {
                if (logging.getInstance().pdebugReady())
                    logging.getInstance().pdebug(logSource, "run", clientFirstRequest.toRequestText());

                // The request text is rendered twice, once for the bytes and once for their
                // length, so both come from the same headers.
                out.writeBytes(clientFirstRequest.toRequestText().getBytes(), clientFirstRequest.toRequestText().getBytes().length);
                out.flush();

                // The body is read separately by readBody further on. Every path below reads it
                // before another request goes out on this connection.
                serverResponse = HttpMessageReader.readMessage(in, false);

                if (logging.getInstance().psapReady())
                    logging.getInstance().psap(logSource, "run", "<FONT COLOR=\"black\">SERVER TO PROXY:</FONT> (" + serverResponse.getStatusLine() + ")");

                // If the request was rejected (e.g. 407), setup new request to auth properly.
                if (!serverResponse.isFailed() &&
                        !serverResponse.getStatusCode().startsWith("2") &&
                        !serverResponse.getStatusCode().startsWith("3")) {

                    // Drains the rejection body so that the next request on a kept-alive
                    // connection starts at a message boundary.
                    HttpMessageReader.readBody(in, null, serverResponse);

                    if (logging.getInstance().pdebugReady())
                        logging.getInstance().pdebug(logSource, "run", serverResponse.getHeaderText());

                    RemoteResponse clientSecondRequest;
                    // Handle authentication.
                    NtlmType1Message type1 = new NtlmType1Message();
                    type1.setDomain(proxyDomain);
                    type1.setWorkstation("Default");
                    type1.getFlags().setValue(557575);

                    // Send initial hello(client secondary)
                    clientSecondRequest = new RemoteResponse();
                    clientSecondRequest.setFirstLine("GET http://" + remoteHost + remotePath + " HTTP/1.1");
                    clientSecondRequest.addHeader("Host", remoteHost);

                    // Setup repeat logic to allow handling of basic and NTLM.
                    List authenticationTypes = serverResponse.getHeaders("Proxy-Authenticate");
                    String authenticationType = "";
                    String authenticationTypePlusRealm = "";

                    if (logging.getInstance().pmedReady())
                        logging.getInstance().pmed(logSource, "run", "number of authenticationTypes: " + authenticationTypes.size());
                    // Takes the first offered scheme that is handled. Basic wins over NTLM only if
                    // it is listed first. If neither is offered, the second request goes out with
                    // no Proxy-Authorization header.
                    for (Iterator ii = authenticationTypes.iterator(); ii.hasNext(); ) {
                        authenticationTypePlusRealm = (String) ii.next();
                        if (logging.getInstance().pmedReady())
                            logging.getInstance().pmed(logSource, "run", "authenticationTypePlusRealm: " + authenticationTypePlusRealm);

                        // The scheme is the word before the first space. For example, 'Basic
                        // realm="x"' gives 'Basic', and a bare 'NTLM' stays as it is.
                        if (authenticationTypePlusRealm.contains(" "))
                            authenticationType = authenticationTypePlusRealm.substring(0, authenticationTypePlusRealm.indexOf(' '));
                        else
                            authenticationType = authenticationTypePlusRealm;

                        if (logging.getInstance().pmedReady())
                            logging.getInstance().pmed(logSource, "run", "authenticationType: (" + authenticationType + ")");

                        if (authenticationType.equals("Basic")) {
                            String userpass = proxyUsername + ":" + proxyPassword;
                            // Basic sends username:password encoded into a single header value.
                            clientSecondRequest.addHeader("Proxy-Authorization", "Basic " + Base64Decoder.encode(userpass));
                            break;
                        } else if (authenticationType.equals("NTLM")) {
                            // NTLM starts with the Type 1 message built above. The proxy's
                            // challenge is handled in the nested branch below.
                            clientSecondRequest.addHeader("Proxy-Authorization", "NTLM " + type1.encode());
                            break;
                        }
                    }

                    clientSecondRequest.addHeader("Connection", "Keep-Alive");
                    clientSecondRequest.addHeader("Content-Length", "0");

                    // If the proxy did not keep the connection alive, the old socket is closed and
                    // a new socket, reader and writer replace it before sending again.
                    if (!serverResponse.isKeepAlive()) {
                        if (logging.getInstance().pdebugReady())
                            logging.getInstance().pdebug(logSource, "run", "Server sent connection close. Open new connection to send more data");
                        remoteSocket.close();
                        remoteSocket = new Socket(proxyHost, proxyPort);
                        diTcp = new SocketConnection(remoteSocket);

                        in = diTcp.getReader();
                        out = diTcp.getWriter();
                    }
                    if (logging.getInstance().pdebugReady())
                        logging.getInstance().pdebug(logSource, "run", clientSecondRequest.toRequestText());

                    out.writeBytes(clientSecondRequest.toRequestText().getBytes(), clientSecondRequest.toRequestText().getBytes().length);
                    out.flush();

                    // This response replaces the rejected one and decides whether the NTLM
                    // challenge round follows.
                    serverResponse = HttpMessageReader.readMessage(in, false);

                    if (logging.getInstance().psapReady())
                        logging.getInstance().psap(logSource, "run", "<FONT COLOR=\"black\">SERVER TO PROXY:</FONT> (" + serverResponse.getStatusLine() + ")");

                    // A second rejection is taken as the NTLM challenge step.
                    if (!serverResponse.isFailed() &&
                            !serverResponse.getStatusCode().startsWith("2") &&
                            !serverResponse.getStatusCode().startsWith("3")) {

                        if (logging.getInstance().pdebugReady())
                            logging.getInstance().pdebug(logSource, "run", "in second if");

                        HttpMessageReader.readBody(in, null, serverResponse);
                        if (logging.getInstance().pdebugReady())
                            logging.getInstance().pdebug(logSource, "run", serverResponse.getHeaderText());

                        RemoteResponse clientThirdRequest;
                        // substring(5) drops the five-character 'NTLM ' prefix to leave the
                        // encoded Type 2 message. Any other header form, for example a repeated
                        // Basic rejection, fails here or in the cast below and ends in the generic
                        // catch as a failed transfer.
                        String ouch = serverResponse.getHeader("Proxy-Authenticate").substring(5);

                        NtlmType2Message type2 = (NtlmType2Message) NtlmMessage.parse(ouch);

                        NtlmType3Message type3 = new NtlmType3Message();
                        type3.setDomain(proxyDomain);
                        type3.setWorkstation("Default");
                        type3.setUser(proxyUsername);
                        type3.getFlags().setValue(557573);
                        // The Type 3 message answers the challenge taken from the Type 2 message,
                        // using the configured user, domain and password.
                        type3.setChallenge(type2.getChallenge());
                        type3.setPassword(proxyPassword);

                        // Send finial hello(client third)
                        clientThirdRequest = new RemoteResponse();
                        clientThirdRequest.setFirstLine("GET http://" + remoteHost + remotePath + " HTTP/1.1");
                        clientThirdRequest.addHeader("Host", remoteHost);
                        clientThirdRequest.addHeader("Proxy-Authorization", "NTLM " + type3.encode());
                        clientThirdRequest.addHeader("Connection", "Keep-Alive");
                        clientThirdRequest.addHeader("Content-Length", "0");

                        // Same reconnect rule as before the second request.
                        if (!serverResponse.isKeepAlive()) {
                            if (logging.getInstance().pdebugReady())
                                logging.getInstance().pdebug(logSource, "run", "Server sent connection close. Open new connection to send more data");
                            remoteSocket.close();
                            remoteSocket = new Socket(proxyHost, proxyPort);
                            diTcp = new SocketConnection(remoteSocket);

                            in = diTcp.getReader();
                            out = diTcp.getWriter();
                        }
                        if (logging.getInstance().pdebugReady())
                            logging.getInstance().pdebug(logSource, "run", clientThirdRequest.toRequestText());

                        out.writeBytes(clientThirdRequest.toRequestText().getBytes(), clientThirdRequest.toRequestText().getBytes().length);
                        out.flush();

                        // Whatever comes back now, success or not, goes on to the redirect check
                        // and then decides the final outcome.
                        serverResponse = HttpMessageReader.readMessage(in, false);

                        if (logging.getInstance().psapReady())
                            logging.getInstance().psap(logSource, "run", "<FONT COLOR=\"black\">SERVER TO PROXY:</FONT> (" + serverResponse.getStatusLine() + ")");
                    }
                }

                // We have a serverResponse.  check if it is a redirect.
                if (!serverResponse.isFailed() &&
                        serverResponse.getStatusCode().startsWith("3")) {
                    // Drains the redirect body before the follow-up request reuses or replaces the
                    // connection.
                    HttpMessageReader.readBody(in, null, serverResponse);

                    if (!serverResponse.isKeepAlive()) {
                        if (logging.getInstance().pdebugReady())
                            logging.getInstance().pdebug(logSource, "run", "Server sent connection close. Open new connection to send more data");
                        remoteSocket.close();
                        remoteSocket = new Socket(proxyHost, proxyPort);
                        diTcp = new SocketConnection(remoteSocket);

                        in = diTcp.getReader();
                        out = diTcp.getWriter();
                    }

                    // The Location header value becomes the next request target.
                    String loc = serverResponse.getHeader("Location");

                    // A relative Location is resolved against the URL that was requested.
                    try {
                        loc = new URL(new URL(currentUrl), loc).toString();
                        currentUrl = loc;
                    } catch (MalformedURLException e) {
                        // Left as sent; reported below.
                    }

                    if (logging.getInstance().pdebugReady())
                        logging.getInstance().pdebug(logSource, "run", "Redirecting to (" + loc + ")");

                    // setup new clientfirst line
                    clientFirstRequest.setFirstLine("GET " + loc + " HTTP/1.1");
                    clientFirstRequest.removeHeader("Host");

                    try {
                        URL url = new URL(loc);
                        clientFirstRequest.setHeader("Host", url.getHost() +
                                (url.getPort() != -1 ? ":" + url.getPort() : ""));
                    } catch (MalformedURLException e) {
                        if (logging.getInstance().perrReady())
                            logging.getInstance().perr(logSource, "run", "ERROR: Redirecting to bad URL(" + loc + ")");
                    }
                } else
                    break;
            } while (true);

            // The outcome depends only on isFailed. A fully read 4xx or 5xx response still takes
            // the else branch and is saved with its headers.
            if (serverResponse.isFailed()) {
                HttpMessageReader.readBody(in, null, serverResponse);
                status.markFailed();

            } else {
                File local = new File(savePath);
                FileOutputStream localout = null;

                // Creates or overwrites the file at savePath.
                localout = new FileOutputStream(local);

                try {
                    // The saved file starts with the response header text, followed by the body
                    // bytes.
                    localout.write(serverResponse.getHeaderText().getBytes());
                    localout.flush();

                    HttpMessageReader.readBody(in, localout, serverResponse);

                    // Success is marked before the final flush and close. An exception from either
                    // of those lands in the IOException catch, which then marks the transfer
                    // failed.
                    status.markSucceeded();

                    localout.flush();
                } finally {
                    localout.close();
                }

                if (logging.getInstance().pdebugReady())
                    logging.getInstance().pdebug(logSource, "run", "File Size -> " + local.length());
            }
        } catch (IOException e) {
            // Socket open failures, stream errors and file errors all end here.
            if (logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(logSource, "run", e);

            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, "run", "ERROR: Unable to download file. (" + e + ")");

            status.markFailed();

        } catch (Exception e) {
            // Any other failure, such as an NTLM parse or cast error, is handled the same way as
            // an IOException.
            if (logging.getInstance().perrReady())
                logging.getInstance().perrStackTrace(logSource, "run", e);

            if (logging.getInstance().perrReady())
                logging.getInstance().perr(logSource, "run", "ERROR: Unable to download file. (" + e + ")");

            status.markFailed();

        } finally {
            // Closes the socket in use at the end, which may be a reopened one, on every path.
            if (remoteSocket != null)
                try {
                    remoteSocket.close();
                } catch (Exception e) {
                    ;
                }
        }
        // Both catches together cover every exception, so this line is reached on every path. A
        // caller polling status can treat complete as the end of run.
        status.markComplete();

    }

    /**
     * Returns the live status object that the running thread updates, not a copy.
     */
    public TransferStatus getStatus() {
        return status;
    }
}

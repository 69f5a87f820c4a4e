/*
 * Builds and starts a JDK HttpsServer whose TLS comes from a GMSSLContext server instance. Each
 * Context binds a path to an expected HTTP method and a Handler. A request with another method
 * gets 405; any other request is read fully into a GMHttpsRequest and passed to the handler, and
 * the handler's response is written back. Requests run on a cached thread pool, and
 * startHttpsServer returns once the server has started.
 */
package com.ralvalor.pki.gmssl.https;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;
import com.ralvalor.pki.gmssl.GMSSLContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GMHttpsServer {

    private static Logger logger = LoggerFactory.getLogger(GMHttpsServer.class.getName());

    /**
     * onRequest must return a response with a non-null body, since its length is sent as the
     * content length; onRequestError is called only for method mismatches.
     */
    public interface Handler {
        GMHttpsResponse onRequest(GMHttpsRequest httpsRequest);

        void onRequestError(String msg);
    }

    public static class Context {
        /**
         * Passed to createContext, which matches it as a prefix of the request path.
         */
        private String path;
        private GMHttpsMethod method;
        private Handler handler;

        public Context(String pref, GMHttpsMethod method, Handler handler) {
            this.path = pref;
            this.method = method;
            this.handler = handler;
        }
    }

    /**
     * 构造并启动 https server
     * 
     * @throws GMHttpsException
     */
    public static void startHttpsServer(KeyStore serverStore, char[] password, KeyStore trustStore,
                                        final boolean needClientAuth, Context[] contexts, String ip, int port, String protocol) throws GMHttpsException {
        GMSSLContext gmsslContext = null;
        try {
            gmsslContext = GMSSLContext.getServerInstance(serverStore, password, trustStore, protocol);
        } catch (GMSSLContext.GMSSLException e) {
            throw new GMHttpsException("get server instance exception", e);
        }

        HttpsServer server = null;
        try {
            // A backlog of 0 lets the system pick its default queue length.
            server = HttpsServer.create(new InetSocketAddress(ip, port), 0);
        } catch (IOException e) {
            throw new GMHttpsException("create https server exception", e);
        }

        // configure runs for each incoming connection. It starts from the context's default
        // parameters and requires a client certificate only when needClientAuth is true.
        server.setHttpsConfigurator(new HttpsConfigurator(gmsslContext.getSslContext()) {
            public void configure(HttpsParameters httpParameters) {
                SSLContext sslContext = getSSLContext();
                SSLParameters defaultSSLParameters = sslContext.getDefaultSSLParameters();
                defaultSSLParameters.setNeedClientAuth(needClientAuth);
                httpParameters.setSSLParameters(defaultSSLParameters);
            }
        });

        for (Context context : contexts) {
            server.createContext(context.path, new HttpHandler() {
                public void handle(HttpExchange httpExchange) throws IOException {
                    HttpsExchange httpsExchange = (HttpsExchange) httpExchange;
                    httpsExchange.getSSLSession();

                    // The string form of the expected method must equal the request method
                    // exactly; for example, a POST to a GET context is rejected.
                    if (!httpsExchange.getRequestMethod().equals(context.method.toString())) {
                        context.handler.onRequestError(httpsExchange.getRequestURI() + " method want: " + context.method
                                + ", but request is: " + httpsExchange.getRequestMethod());
                        // A length of 0 selects chunked encoding; closing at once ends the
                        // response with an empty body.
                        httpsExchange.sendResponseHeaders(405, 0);
                        httpsExchange.close();
                        return;
                    }

                    // The whole request body is read before the handler runs, so even a GET hands
                    // over whatever body was sent.
                    byte[] bytes = GMHttpsUtils.readBytes(httpsExchange.getRequestBody());
                    // The URI is the one sent in the request line, normally path plus query, not a
                    // full https URL.
                    GMHttpsRequest request = new GMHttpsRequest(null, httpsExchange.getRequestURI().toString(),
                            httpsExchange.getRequestMethod(), bytes);
                    GMHttpsResponse response = context.handler.onRequest(request);
                    httpExchange.getResponseHeaders().set("Content-Type", "text/html");
                    // The handler's status code is sent unchanged, and the exact body length is
                    // declared up front, so exactly that many bytes must follow.
                    httpExchange.sendResponseHeaders(response.getCode(), response.getBody().length);
                    GMHttpsUtils.writeBytes(httpsExchange.getResponseBody(), response.getBody());
                }
            });
        }

        // The cached pool creates a new thread whenever none is idle, so concurrent requests are
        // not queued behind each other.
        server.setExecutor(Executors.newCachedThreadPool());
        logger.info("Starting server on port " + port + "...");
        // start runs the server in the background and returns immediately.
        server.start();
        logger.info("Server started successfully!");
    }
}

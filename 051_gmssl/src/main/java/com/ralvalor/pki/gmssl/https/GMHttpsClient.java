/*
 * Sends HTTPS requests using a socket factory taken from a GMSSLContext client instance, which
 * either constructor builds. Every public request method goes through getHttpsURLConnection, which
 * opens the connection, applies the factory and the timeouts, and for POST writes the body before
 * any response is read. request then reads the status and, only on 200, the body, and disconnects
 * in a finally block. The async variants open and send on the caller's thread but read the
 * response on a new thread and report through Listener. The socket factory is the only instance
 * state and is shared by all calls.
 */
package com.ralvalor.pki.gmssl.https;

import com.ralvalor.pki.gmssl.GMSSLContext;
import com.ralvalor.pki.gmssl.http.bean.GMSSLProtocol;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GMHttpsClient {

    /**
     * Set once by a constructor and applied to every connection this client opens.
     */
    private SSLSocketFactory socketFactory;
    private static Logger logger = LoggerFactory.getLogger(GMHttpsClient.class.getName());

    /**
     * 构造 http client
     * 
     * @param protocol
     *            GMSSL 协议类型
     *
     * @throws GMHttpsException
     */
    public GMHttpsClient(String protocol) throws GMHttpsException {
        try {
            // The client instance for the named protocol supplies the factory; a GMSSLException is
            // wrapped so that callers only ever handle GMHttpsException.
            socketFactory = GMSSLContext.getClientInstance(protocol).getSocketFactory();
        } catch (GMSSLContext.GMSSLException e) {
            throw new GMHttpsException("get client instance exception", e);
        }
    }

    /**
     * 构造 http client
     * 
     * @param keyStore
     *            客户端 keystore
     * @param password
     *            客户端私钥解密密码
     * @param trustStore
     *            客户端信任的证书所在的 keystore
     */
    public GMHttpsClient(KeyStore keyStore, char[] password, KeyStore trustStore) throws GMHttpsException {
        try {
            // This constructor fixes the protocol to GMSSLv1.1; the keystore and password supply
            // the client's own key, and the trust store holds the accepted server certificates.
            socketFactory = GMSSLContext.getClientInstance(keyStore, password, trustStore, GMSSLProtocol.GMSSLv11.getValue())
                    .getSocketFactory();
        } catch (GMSSLContext.GMSSLException e) {
            throw new GMHttpsException("get client instance exception", e);
        }
    }


    /**
     * Returns a connection whose request is already sent for POST, so the caller only reads the
     * response. GET connects explicitly; a method that is neither GET nor POST does neither, and
     * the later getResponseCode opens the connection lazily. No request method is set, so for POST
     * it is getOutputStream with output enabled that switches the default GET to POST.
     * IOExceptions from URL parsing, opening or writing are wrapped.
     */
    private HttpsURLConnection getHttpsURLConnection(String uri, GMHttpsMethod method, byte[] data) throws GMHttpsException {
        HttpsURLConnection httpsURLConnection = null;
        try {
            URL url = new URL(uri);
            httpsURLConnection = (HttpsURLConnection) url.openConnection();
            // 设置连接参数变量
            httpsURLConnection.setRequestProperty("Content-type", "text/plain");
            // Must be set before connect or getOutputStream, because the TLS handshake happens
            // when the connection is first opened.
            httpsURLConnection.setSSLSocketFactory(socketFactory);
            httpsURLConnection.setDoInput(true);
            // 10000 ms, that is ten seconds, for connecting and separately for each blocking read.
            httpsURLConnection.setConnectTimeout(10000);
            httpsURLConnection.setReadTimeout(10000);
            if (GMHttpsMethod.GET.equals(method)) {
                httpsURLConnection.connect();
            }
            if (GMHttpsMethod.POST.equals(method)) {
                // Output has to be enabled before getOutputStream, otherwise that call throws.
                httpsURLConnection.setDoOutput(true);
                GMHttpsUtils.writeBytes(httpsURLConnection.getOutputStream(), data);
            }
            return httpsURLConnection;
        } catch (IOException e) {
            throw new GMHttpsException("get client instance exception", e);
        }
    }

    /**
     * 发送 https 请求。
     * 
     * @param request
     *            request
     * @return response
     * @throws GMHttpsException
     */
    public GMHttpsResponse request(GMHttpsRequest request) throws GMHttpsException {
        // The request's toString is logged at info level, so whatever it includes ends up in the
        // log.
        logger.info(request.toString());
        HttpsURLConnection httpsURLConnection = getHttpsURLConnection(request.getUri(), request.getMethod(), request.getBody());
        try {
            byte[] bytes = null;
            // Blocks until the status line arrives, connecting first if that has not happened yet.
            int responseCode = httpsURLConnection.getResponseCode();
            // Only an exact 200 reads a body; any other code, for example 201 or 404, gives a
            // response with a null body.
            if (responseCode == 200) {
                // 读数据
                InputStream inputStream = httpsURLConnection.getInputStream();
                bytes = GMHttpsUtils.readBytes(inputStream);
            }
            return new GMHttpsResponse(responseCode, bytes);
        } catch (IOException e) {
            throw new GMHttpsException("GMHttpsClient request exception", e);
        } finally {
            // Runs on success and on IOException alike, releasing the connection.
            httpsURLConnection.disconnect();
        }
    }

    /**
     * 发送 https get 请求。
     * 
     * @param uri
     *            uri
     * @return response
     * @throws GMHttpsException
     */
    public GMHttpsResponse get(String uri) throws GMHttpsException {
        return request(new GMHttpsRequest(null, uri, GMHttpsMethod.GET, null));
    }

    /**
     * 发送 https post 请求。
     * 
     * @param uri
     *            uri
     * @return response
     * @throws GMHttpsException
     */
    public GMHttpsResponse post(String uri, byte[] body) throws GMHttpsException {
        return request(new GMHttpsRequest(null, uri, GMHttpsMethod.POST, body));
    }

    /**
     * 发送 https post 请求。
     * 
     * @param uri
     *            uri
     * @return response
     * @throws GMHttpsException
     */
    public GMHttpsResponse post(String uri, String body) throws GMHttpsException {
        // getBytes uses the platform default charset; a null body throws NullPointerException
        // before any request is made.
        return request(new GMHttpsRequest(null, uri, GMHttpsMethod.POST, body.getBytes()));
    }

    /**
     * Both callbacks run on the worker thread that asyncRequest starts, not on the caller's
     * thread.
     */
    public interface Listener {
        void onResponse(GMHttpsResponse response);

        void onResponseError(String msg);
    }

    /**
     * 异步发送 https 请求。
     * 
     * @param request
     *            request
     * @param listener
     *            listener
     * @throws GMHttpsException
     */
    public void asyncRequest(GMHttpsRequest request, Listener listener) throws GMHttpsException {
        // Opening and, for POST, writing the body happen synchronously here, so those failures are
        // thrown to the caller instead of reaching the listener.
        final HttpsURLConnection httpsURLConnection = getHttpsURLConnection(request.getUri(), request.getMethod(), request.getBody());
        // One new, unpooled thread per call; only reading the response and dispatching the
        // callback happen on it.
        new Thread(() -> {
            try {
                int responseCode = httpsURLConnection.getResponseCode();
                if (responseCode == 200) {
                    // 读数据
                    InputStream inputStream = httpsURLConnection.getInputStream();
                    byte[] bytes = GMHttpsUtils.readBytes(inputStream);
                    // The second getResponseCode returns the status that was already read.
                    listener.onResponse(new GMHttpsResponse(httpsURLConnection.getResponseCode(), bytes));
                } else {
                    // For non-200 codes only the code is reported; the response body is never
                    // read.
                    listener.onResponseError("response code: " + responseCode);
                }
            } catch (IOException e) {
                // Only IOException is caught, so an exception thrown from a listener callback ends
                // the thread once the finally block has disconnected.
                listener.onResponseError("read response error: " + e.toString());
            } finally {
                httpsURLConnection.disconnect();
            }
        }).start();
    }

    /**
     * 异步发起 https get 请求。
     * 
     * @param url
     *            https url
     * @param listener
     *            listener
     * @throws GMHttpsException
     *             exception
     */
    public void asyncGet(String url, Listener listener) throws GMHttpsException {
        asyncRequest(new GMHttpsRequest(null, url, GMHttpsMethod.GET, null), listener);
    }

    /**
     * 异步发起 https post 请求。
     * 
     * @param url
     *            https url
     * @param body
     *            request body
     * @param listener
     *            listener
     * @throws GMHttpsException
     *             exception
     */
    public void asyncPost(String url, String body, Listener listener) throws GMHttpsException {
        // Same default-charset encoding and null-body NullPointerException as the synchronous
        // String post.
        asyncRequest(new GMHttpsRequest(null, url, GMHttpsMethod.POST, body.getBytes()), listener);
    }

    /**
     * 异步发起 https post 请求。
     * 
     * @param url
     *            https url
     * @param body
     *            request body
     * @param listener
     *            listener
     * @throws GMHttpsException
     *             exception
     */
    public void asyncPost(String url, byte[] body, Listener listener) throws GMHttpsException {
        asyncRequest(new GMHttpsRequest(null, url, GMHttpsMethod.POST, body), listener);
    }
}

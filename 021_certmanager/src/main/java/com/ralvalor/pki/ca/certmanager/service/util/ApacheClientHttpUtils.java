/*
 * Sends one HTTP or HTTPS request to a remote service and wraps the status code and body in a
 * Result, or sets a connection-failure error if anything throws. sendApacheClientRequest forwards
 * to exeHttpsRequest, which gets a pooled client from getClient, builds a POST with the raw body
 * or a GET with query parameters, and executes it. getClient caches clients in a static map keyed
 * by scheme, signature algorithm name and CA certificate set. It builds the TLS context through
 * createIgnoreVerifySSL on first use. All cache access goes through the synchronized getClient.
 */
package com.ralvalor.pki.ca.certmanager.service.util;

import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.gmssl.GMSSLContext;
import com.ralvalor.pki.gmssl.keystore.utils.GMSSLKeyStoreUtils;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName ApacheClientHttpUtils
 *
 */
public class ApacheClientHttpUtils {

    protected static final transient Logger logger = LoggerFactory
            .getLogger(ApacheClientHttpUtils.class);

    /**
     * Reassigned on every getClient call to the client just fetched or built, so it holds
     * whichever client was requested last, not one per key.
     */
    public static volatile CloseableHttpClient client = null;
    /**
     * A plain HashMap, read and written only inside the synchronized getClient; this class adds
     * entries and never removes them.
     */
    private static final Map<String, CloseableHttpClient> clients = new HashMap<String, CloseableHttpClient>();
    private static HttpContext localContext = new BasicHttpContext();
    private static HttpClientContext context = HttpClientContext.adapt(localContext);

    /**
     * Only reorders the arguments for exeHttpsRequest: caCerts moves to the last position and
     * protectionAlgName becomes its signAlgName.
     */
    public static Result sendApacheClientRequest(byte[] reqBody, Map<String, String> paramsMap,
                                                            String url, String contentType, X509Certificate[] caCerts, String protectionAlgName,boolean isHttps,String requestMethod) {
        Result result = exeHttpsRequest(url, reqBody, paramsMap, contentType,
                protectionAlgName,isHttps,requestMethod,caCerts);
        return result;

    }

    private static  Result exeHttpsRequest(String url, byte[] message,
                                                     Map<String, String> paramsMap, String contentType, String signAlgName,boolean isHttps,String requestMethod,X509Certificate[] caCerts) {
        Result result = new Result();

        CloseableHttpResponse response = null;
        try {
            CloseableHttpClient httpClient = getClient(isHttps,signAlgName,caCerts);
            URIBuilder uri = null;
            if(isHttps){
                uri = new URIBuilder("https://"+url);
            }else{
                uri = new URIBuilder("http://"+url);
            }
            HttpUriRequest httpRequest = null;
            ByteArrayEntity bodyEntity = null;
            // Waits up to 6 seconds for a pooled connection and 6 seconds to connect, and allows
            // 20 seconds of socket inactivity while reading.
            RequestConfig requestConfig = RequestConfig.custom().setConnectionRequestTimeout(6000)
                    .setSocketTimeout(20000)
                    .setConnectTimeout(6000)
                    .build();

            // The method name is matched ignoring case. POST sends message as the body and ignores
            // paramsMap; GET sends no body and uses only paramsMap. Any other method leaves
            // httpRequest null, so its next use throws and the catch turns that into the
            // connection-failure error.
            if ("post".equalsIgnoreCase(requestMethod)) {
                HttpPost httpPost = new HttpPost(uri.build());
                bodyEntity = new ByteArrayEntity(message);

                httpPost.setEntity(bodyEntity);
                httpPost.setConfig(requestConfig);
                httpRequest = httpPost;
            } else if ("get".equalsIgnoreCase(requestMethod)) {
                if (null != paramsMap && paramsMap.size() != 0) {
                    List<NameValuePair> list = new LinkedList<NameValuePair>();
                    for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                        BasicNameValuePair param = new BasicNameValuePair(entry.getKey(),
                                entry.getValue());
                        list.add(param);
                    }
                    uri.setParameters(list);
                }
                HttpGet get = new HttpGet(uri.build());
                get.setConfig(requestConfig);
                httpRequest = get;
            }
            if (StringUtils.isNotBlank(contentType)) {
                httpRequest.setHeader("Content-type", contentType);
            }
            response = httpClient.execute(httpRequest);
            int statusCode = response.getStatusLine().getStatusCode();
            logger.info("========== 执行调用远程状态码【" + statusCode + "】");
            HttpEntity entity = response.getEntity();
            // With no entity the Result gets neither info nor an error, so callers may see a
            // Result without info even when the call succeeded; the status code is then only
            // logged.
            if (entity != null) {
                result.setInfo(new HttpResponse(statusCode,EntityUtils.toByteArray(entity)));
            }
            // Consuming the entity lets the connection return to the pool; the finally block also
            // closes the response for paths where an exception skips this line.
            EntityUtils.consume(entity);
            response.close();
        } catch (Exception ex) {
            logger.error("========= apache-client ====== ",ex);
            result.setError(ErrorEnum.XDJA_KM_CONNECTION_FAIL);
        } finally {
            if (response != null) {
                try {
                    response.close();
                } catch (Exception e) {
                    logger.error("========= apache-client ====== ",e);
                }
            }
        }
        return result;
    }

    /**
     * Returns null when signAlgName is blank. SM3withSM2, matched ignoring case, selects protocol
     * GMSSLv1.1, and any other name selects TLSv1.2. With CA certificates the context trusts only
     * those and is returned at once. Without them it is re-initialised below with a trust manager
     * whose checks accept every server chain.
     */
    private static SSLContext createIgnoreVerifySSL(String signAlgName, X509Certificate[] caCerts) throws Exception {
        SSLContext sc = null;
        logger.info("=============================signAlgName===================="+signAlgName);
        if (StringUtils.isBlank(signAlgName)) {
            return sc;
        }else{
            // 给定 CA 证书时只信任这些 CA 证书
            KeyStore trustStore = null;
            if (caCerts != null && caCerts.length > 0) {
                trustStore = GMSSLKeyStoreUtils.generateGMSSLTrustStoreWithJKS(Arrays.asList(caCerts));
            }
            if ("SM3withSM2".equalsIgnoreCase(signAlgName)){
                
                sc = GMSSLContext.getClientInstance(null, null, trustStore, "GMSSLv1.1").getSslContext();
            }else {
                sc = GMSSLContext.getClientInstance(null, null, trustStore, "TLSv1.2").getSslContext();
            }
            if (trustStore != null) {
                return sc;
            }
        }

        // 未给定 CA 证书时不校验证书的信任策略
        X509TrustManager trustManager = new X509TrustManager() {

            @Override
            public void checkClientTrusted(X509Certificate[] paramArrayOfX509Certificate,
                                           String paramString) throws CertificateException {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] paramArrayOfX509Certificate,
                                           String paramString) throws CertificateException {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        };

        // Re-initialising replaces the trust setup from GMSSLContext; the null key managers and
        // random source let SSLContext fall back to its defaults.
        sc.init(null, new TrustManager[] { trustManager }, null);
        return sc;
    }

    /**
     * Key examples: plain HTTP maps to "http"; HTTPS with SM3withSM2 and no CA certificates maps
     * to "https:SM3withSM2"; with certificates, ":" plus Arrays.hashCode of the array is appended.
     * The name is used as given, so names differing only in case get separate clients, even though
     * the protocol choice ignores case.
     */
    private static synchronized CloseableHttpClient getClient(boolean isHttps,String signAlgName,X509Certificate[] caCerts) {
        Registry<ConnectionSocketFactory> socketFactoryRegistry = null;
        // 给定 CA 证书的客户端按证书分别缓存，不与不校验证书的客户端混用
        String clientKey = isHttps ? "https:" + signAlgName
                + (caCerts != null && caCerts.length > 0 ? ":" + Arrays.hashCode(caCerts) : "") : "http";
        client = clients.get(clientKey);
        if (client == null) {
            if (isHttps){
                SSLContext sslcontext = null;
                try {
                    // If creating the context throws, the error is only logged, and the client is
                    // still built and cached with a null context.
                    sslcontext = createIgnoreVerifySSL(signAlgName, caCerts);
                } catch (Exception e) {
                    logger.error("=====================",e);
                }
                // Each client registers only the scheme its key was built from, which matches the
                // scheme exeHttpsRequest prepends from the same isHttps flag. Host names are not
                // checked against the server certificate.
                socketFactoryRegistry = RegistryBuilder
                        .<ConnectionSocketFactory> create()
                        .register("https",
                                new SSLConnectionSocketFactory(sslcontext,
                                        SSLConnectionSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER)).build();
            }else {
                socketFactoryRegistry = RegistryBuilder
                        .<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.INSTANCE)
                        .build();
            }

            PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager(
                    socketFactoryRegistry);
            connManager.setMaxTotal(500);
            connManager.setDefaultMaxPerRoute(500);

            // Reads the timeout value of a Keep-Alive response header as seconds, e.g. "timeout=5"
            // gives 5000 ms; a missing header or an unparseable value falls back to 30000 ms.
            ConnectionKeepAliveStrategy myStrategy = new ConnectionKeepAliveStrategy() {
                @Override
                public long getKeepAliveDuration(org.apache.http.HttpResponse response,
                                                 HttpContext context) {
                    HeaderElementIterator it = new BasicHeaderElementIterator(response
                            .headerIterator(HTTP.CONN_KEEP_ALIVE));

                    while (it.hasNext()) {
                        HeaderElement he = it.nextElement();
                        String param = he.getName();
                        String value = he.getValue();
                        if (value != null && param.equalsIgnoreCase("timeout")) {
                            try {
                                return Long.parseLong(value) * 1000;
                            } catch (NumberFormatException e) {
                            }
                        }
                    }
                    return 30 * 1000;
                }

            };
            client = HttpClients.custom().setKeepAliveStrategy(myStrategy)
                    .setConnectionManager(connManager).build();
            // Stored for later calls with the same key.
            clients.put(clientKey, client);
        }

        return client;
    }

}

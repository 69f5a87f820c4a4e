/*
 * Sends HTTP or HTTPS requests through a single shared Apache HttpClient whose TLS setup (GM SSL,
 * GM SSL with hardware, or TLS 1.2) comes from the signature algorithm name, the HSM flag and an
 * optional key store configuration. Both public overloads route into exeHttpsRequest, which first
 * calls getClient so the shared client and requestConfig exist before the request is built.
 * getClient is synchronized and rebuilds the client, pool and timeouts only when the settings key
 * differs from the one last used. createVerifySSL builds the SSLContext, and getKeyStore loads key
 * stores by trying JKS, BKS and PKCS12 in turn.
 */
package com.ralvalor.pki.apache.client.utils;

import com.ralvalor.pki.apache.client.core.ApacheHttpException;
import com.ralvalor.pki.apache.client.core.ClientKeyStoreConfig;
import com.ralvalor.pki.apache.client.core.KeyStroeConvertException;
import com.ralvalor.pki.gmssl.GMSSLContext;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.http.bean.GMSSLProtocol;

import java.io.File;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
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
import org.apache.http.protocol.HttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Apache实现GM SSL单双向请求工具类
 */
public class ApacheClientHttpUtils {
    protected static final transient Logger logger = LoggerFactory.getLogger(ApacheClientHttpUtils.class);

    /**
     * Shared by every caller and replaced by getClient whenever the settings key changes, so a
     * caller holding an older reference keeps using the previous instance.
     */
    public static CloseableHttpClient client = null;
    // client 所对应的协议、算法及密钥库配置，请求的不同时重建 client
    private static String clientKey = null;

    //本地上下文客户端
    private static HttpContext localContext = new BasicHttpContext();
    private static HttpClientContext context = HttpClientContext.adapt(localContext);
    /**
     * Assigned only inside getClient when the client is rebuilt; the values are the same every
     * time, so a rebuild never changes them.
     */
    private static RequestConfig requestConfig = null;

    /**
     *
     * @param reqBody         请求接口附带参数
     * @param paramsMap        请求接口的采用parms方式附带参数
     * @param headerMap       请求自定义请求头
     * @param url              请求地址
     * @param contentType      请求头中数据的类型，主要针对post请求
     * @param protectionAlgName 请求头算法
     * @param isHttps          是否是https请求
     * @param requestMethod    网络请求方式
     */
    public static CloseableHttpResponse sendApacheClientRequest(byte[] reqBody, Map<String, String> paramsMap, Map<String, String> headerMap
            , String url, String contentType, String protectionAlgName, boolean isHttps, String requestMethod, ClientKeyStoreConfig clientKeyStoreConfig) throws ApacheHttpException {
        // Passes isUseHsm as false, so an SM3withSM2 request here uses the software GM SSL
        // protocol.
        CloseableHttpResponse clientResponse = exeHttpsRequest(url, reqBody, paramsMap, headerMap, contentType, protectionAlgName, isHttps, requestMethod, false, clientKeyStoreConfig);
        return clientResponse;
    }

    /**
     * 区分是否使用国密硬件
     * @param reqBody         请求接口附带参数
     * @param paramsMap        请求接口的采用parms方式附带参数
     * @param headerMap       请求自定义请求头
     * @param url              请求地址
     * @param contentType      请求头中数据的类型，主要针对post请求
     * @param protectionAlgName 请求头算法
     * @param isHttps          是否是https请求
     * @param requestMethod    网络请求方式
     * @param isUseHsm         是否使用国密硬件
     */
    public static CloseableHttpResponse sendApacheClientRequest(byte[] reqBody, Map<String, String> paramsMap, Map<String, String> headerMap
            , String url, String contentType, String protectionAlgName, boolean isHttps, String requestMethod,
            boolean isUseHsm, ClientKeyStoreConfig clientKeyStoreConfig) throws ApacheHttpException {
        CloseableHttpResponse clientResponse = exeHttpsRequest(url, reqBody, paramsMap, headerMap, contentType, protectionAlgName, isHttps, requestMethod, isUseHsm, clientKeyStoreConfig);
        return clientResponse;
    }

    /**
     * Returns the open response; the caller must close it so that its pooled connection can be
     * reused.
     */
    public static CloseableHttpResponse exeHttpsRequest(String url, byte[] message, Map<String, String> paramsMap, Map<String, String> headerMap, String contentType, String signAlgName, boolean isHttps, String requestMethod,
           boolean isUseHsm,  ClientKeyStoreConfig clientKeyStoreConfig) throws ApacheHttpException {
        // Must run before the request objects below are built, because they read the static
        // requestConfig, which getClient assigns on the first build.
        CloseableHttpClient client = getClient(isHttps, signAlgName, isUseHsm, clientKeyStoreConfig);
        CloseableHttpResponse response = null;
        try {
            URIBuilder uri = null;
            if (isHttps) {
                uri = new URIBuilder("https://" + url);
            } else {
                uri = new URIBuilder("http://" + url);
            }
            logger.info("当前请求的url==========================" + uri.toString());

            HttpUriRequest httpRequest =null;
            ByteArrayEntity bodyEntity = null;
            // Method names match case-insensitively. POST sends message as the body and ignores
            // paramsMap, while the other methods move paramsMap into the query string.
            if ("post".equalsIgnoreCase(requestMethod)){
                httpRequest =new HttpPost(uri.build());
                // 参数
                bodyEntity = new ByteArrayEntity(message);
                ((HttpPost) httpRequest).setEntity(bodyEntity);
                ((HttpPost) httpRequest).setConfig(requestConfig);
            } else {
                // Each entry becomes one query parameter. setParameters replaces any query already
                // in url, so parameters written into url itself are lost when paramsMap is
                // non-empty.
                if (null != paramsMap && paramsMap.size() != 0) { // 表示有参数
                    List<NameValuePair> list = new LinkedList<NameValuePair>();
                    for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                        BasicNameValuePair param = new BasicNameValuePair(entry.getKey(), entry.getValue());
                        list.add(param);
                    }
                    uri.setParameters(list);
                }
                // GET and DELETE carry no body, while PUT, like POST, wraps message as the body
                // and also takes the query parameters added above.
                if ("get".equalsIgnoreCase(requestMethod)){
                    httpRequest =new HttpGet(uri.build());
                    ((HttpGet) httpRequest).setConfig(requestConfig);
                }else if ("put".equalsIgnoreCase(requestMethod)){
                    // The PUT body comes from message; any body bytes given for GET or DELETE are
                    // not sent.
                    httpRequest =new HttpPut(uri.build());
                    // 参数
                    bodyEntity = new ByteArrayEntity(message);
                    ((HttpPut) httpRequest).setEntity(bodyEntity);
                    ((HttpPut) httpRequest).setConfig(requestConfig);
                }else if ("delete".equalsIgnoreCase(requestMethod)){
                    httpRequest =new HttpDelete(uri.build());
                    ((HttpDelete) httpRequest).setConfig(requestConfig);
                }

            }
            // httpRequest is still null when requestMethod matched none of the four names, so no
            // headers are set in that case.
            if (null != httpRequest){
                if (StringUtils.isNotBlank(contentType)){
                    httpRequest.setHeader("content-type",contentType);
                }
                // 设置时间戳
                httpRequest.setHeader("timestamp",String.valueOf(System.currentTimeMillis()));
                // headerMap is applied after content-type and the timestamp header. Because
                // setHeader replaces a header of the same name, a "timestamp" or "content-type"
                // entry in the map wins over the values set above.
                if (null != headerMap && !headerMap.isEmpty()) {
                    for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                        httpRequest.setHeader(entry.getKey(), entry.getValue());
                    }
                }
            }
            response = client.execute(httpRequest);
        } catch (Exception e) {
            logger.error("apache发送client请求异常:", e);
            // Every failure, from URI syntax to I/O during execute, reaches the caller only as
            // this message; the cause is logged and not passed on.
            throw new ApacheHttpException("apache发送client请求异常");
        }
        return response;
    }

    /**
     * algName follows the signature algorithm: SM3withSM2 with isUseHsm gives the HSM GM SSL
     * protocol, SM3withSM2 without it gives GM SSL 1.1, and any other name, including null, gives
     * TLS 1.2.
     */
    private static SSLContext createVerifySSL(String signAlgName, boolean isUseHsm, ClientKeyStoreConfig clientKeyStoreConfig) throws ApacheHttpException {
        SSLContext sslcontext = null;
        String algName = null;
        if ("SM3withSM2".equalsIgnoreCase(signAlgName)) {
            if (isUseHsm) {
                algName =  GMSSLProtocol.GMSSLSDFYUNHSMv11.getValue();
            } else {
                algName = GMSSLProtocol.GMSSLv11.getValue();
            }
        } else {
            algName = GMSSLProtocol.TLSV12.getValue();
        }
        KeyStore clientKeyStore = null;
        KeyStore trustKeyStore = null;
        try {
            // With no configuration, algName and isUseHsm are not used; the protocol comes from
            // the fixed "GMSSLv1.1" or "TLSv1.2" strings, and the context is initialised with only
            // the custom trust manager and no client key.
            if (clientKeyStoreConfig == null) {
                // 国密算法SM3withSM2
                if ("SM3withSM2".equalsIgnoreCase(signAlgName)) {
                    sslcontext = GMSSLContext.getClientInstance("GMSSLv1.1").getSslContext();
                } else {
                    sslcontext = GMSSLContext.getClientInstance("TLSv1.2").getSslContext();
                }
                X509TrustManager trustManager = new X509TrustManager() {

                    @Override
                    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                        if (x509Certificates == null
                                || x509Certificates.length < 1
                                || s == null
                                || s.length() < 1)
                            throw new IllegalArgumentException();
                        String subject = x509Certificates[0].getSubjectX500Principal().getName();
                        logger.info("Auto-trusted server certificate chain for: " + subject);
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                };
                sslcontext.init(null, new TrustManager[]{trustManager}, null);
                return sslcontext;
            } else {
                //判断信任密钥文件信息
                if (StringUtils.isNotBlank(clientKeyStoreConfig.getTrustKeyStorePath()) && StringUtils.isNotBlank(clientKeyStoreConfig.getTrustKeyStorePwd())) {
                    // The trust store loads only when path and password are both non-blank and the
                    // file exists; otherwise trustKeyStore stays null when passed to GMSSLContext.
                    File trustFile = new File(clientKeyStoreConfig.getTrustKeyStorePath());
                    if (trustFile.exists()) {
                        try {
                            trustKeyStore = getKeyStore(clientKeyStoreConfig.getTrustKeyStorePath(), clientKeyStoreConfig.getTrustKeyStorePwd().toCharArray());
                        } catch (Exception e) {
                            logger.error("ApacheClientHttpUtils.getKeyStore==========", e);
                            throw new KeyStroeConvertException("keyStore转换失败！");
                        }
                    }
                }
                // A blank client path or password means one-way TLS: the key store and its
                // password are both passed as null.
                if (StringUtils.isAnyBlank(clientKeyStoreConfig.getClientKeyStorePath(), clientKeyStoreConfig.getClientKeyStorePwd())) {
                    sslcontext = GMSSLContext.getClientInstance(clientKeyStore, null, trustKeyStore, algName).getSslContext();
                } else {
                    // If the file is missing, clientKeyStore stays null but the password is still
                    // passed on below.
                    File clientFile = new File(clientKeyStoreConfig.getClientKeyStorePath());
                    //客户端证书存在判断
                    if (clientFile.exists()) {
                        try {
                            clientKeyStore = getKeyStore(clientKeyStoreConfig.getClientKeyStorePath(), clientKeyStoreConfig.getClientKeyStorePwd().toCharArray());
                        } catch (Exception e) {
                            logger.error("ApacheClientHttpUtils.getKeyStore==========", e);
                            throw new KeyStroeConvertException("keyStore转换失败！");
                        }
                    }
                    sslcontext = GMSSLContext.getClientInstance(clientKeyStore, clientKeyStoreConfig.getClientKeyStorePwd().toCharArray(), trustKeyStore, algName).getSslContext();
                }
            }
        } catch (Exception e) {
            // Any exception raised while building the context, including a key store load failure,
            // is logged and surfaces as this ApacheHttpException.
            logger.error("ApacheClientHttpUtils.createVerifySSL==========", e);
            throw new ApacheHttpException("构造SSLContext异常");
        }
        return sslcontext;
    }

    /**
     * The synchronized modifier keeps the key check and rebuild atomic, so concurrent callers
     * never see client and clientKey from different builds.
     */
    public static synchronized CloseableHttpClient getClient(boolean isHttps, String signAlgName, boolean isUseHsm, ClientKeyStoreConfig clientKeyStoreConfig) throws ApacheHttpException {
        // 利用连接池管理http连接,httpclient
        //请求初始化配置
        Registry<ConnectionSocketFactory> socketFactoryRegistry = null;
        // The key captures everything that shapes the TLS setup. Every plain HTTP request shares
        // "http", and HTTPS with SM3withSM2, no HSM and no config gives "https:SM3withSM2:false".
        // The four config fields are appended only when a configuration is given.
        String key = isHttps ? "https:" + signAlgName + ":" + isUseHsm + (clientKeyStoreConfig == null ? "" : ":" + clientKeyStoreConfig.getTrustKeyStorePath()
                + ":" + clientKeyStoreConfig.getTrustKeyStorePwd() + ":" + clientKeyStoreConfig.getClientKeyStorePath() + ":" + clientKeyStoreConfig.getClientKeyStorePwd()) : "http";
        // Switching between two settings rebuilds the client on every switch, since only one key
        // and one client are kept.
        if (client == null || !key.equals(clientKey)) {
            if (isHttps) {
                SSLContext sslcontext = null;
                sslcontext = createVerifySSL(signAlgName, isUseHsm, clientKeyStoreConfig);
                // Only the scheme matching isHttps is registered, so a client built for HTTPS has
                // no socket factory for plain HTTP, and the reverse also holds.
                socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create().register("https",
                        new SSLConnectionSocketFactory(sslcontext, SSLConnectionSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER)).build();
            } else {
                socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.INSTANCE).build();
            }
            // The total limit and the per-route limit are both 500, so a single host can use the
            // whole pool.
            PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
            //连接池最大并发连接数
            connManager.setMaxTotal(500);
            //单路由的最大并发连接数
            connManager.setDefaultMaxPerRoute(500);
            // 设置保持连接时间
            ConnectionKeepAliveStrategy myStrategy = new ConnectionKeepAliveStrategy() {
                // Reads the server's Keep-Alive header and returns milliseconds. For example,
                // "timeout=5" returns 5000.
                public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
                    // Honor 'keep-alive' header
                    HeaderElementIterator it = new BasicHeaderElementIterator(
                            response.headerIterator("Keep-Alive"));
                    while (it.hasNext()) {
                        HeaderElement he = it.nextElement();
                        String param = he.getName();
                        String value = he.getValue();
                        if (value != null && "timeout".equalsIgnoreCase(param)) {
                            try {
                                // A non-numeric timeout is ignored and the loop goes on to the
                                // next element, ending at the default if no element parses.
                                return Long.parseLong(value) * 1000;
                            } catch (NumberFormatException ignore) {
                            }
                        }
                    }
                    // Used when the header is absent or has no usable timeout: 30000 ms before an
                    // idle pooled connection is dropped.
                    long defaultKeepAlive = 30 * 1000;
                    return defaultKeepAlive;
                }

            };
            client = HttpClients.custom()
                    .setKeepAliveStrategy(myStrategy)
                    .setConnectionManager(connManager)
                    .build();
            // Timeouts in milliseconds: 6000 to lease a connection from the pool, 6000 to connect,
            // and 20000 of socket inactivity while reading.
            requestConfig = RequestConfig.custom().setConnectionRequestTimeout(6000).setSocketTimeout(20000).setConnectTimeout(6000).build();
            // Stored last, after the client and config are ready, so the next call with the same
            // settings reuses them.
            clientKey = key;
        }
        return client;
    }

    /**
     * 获取密钥库
     *
     * @param filePath 证书位置
     * @param pw       证书密码
     * @throws Exception
     */
    private static KeyStore getKeyStore(String filePath, char[] pw) throws Exception {
        // The formats are tried in a fixed order: JKS with the default provider, then BKS and
        // PKCS12 through the "BC" provider. Only the PKCS12 failure propagates to the caller.
        try {
            InputStream in = GMSSLX509Utils.readInputStreamFromPath(filePath);
            KeyStore keyStore = KeyStore.getInstance("JKS");
            keyStore.load(in, pw);
            return keyStore;
        } catch (Exception e) {
            // The stream is opened again because the failed load may already have consumed part of
            // the previous one.
            try {
                InputStream in = GMSSLX509Utils.readInputStreamFromPath(filePath);
                KeyStore keyStore = KeyStore.getInstance("BKS", "BC");
                keyStore.load(in, pw);
                return keyStore;
            } catch (Exception e1) {
                // This is the last attempt: any exception here, such as a wrong password or an
                // unknown format, leaves the method.
                InputStream in = GMSSLX509Utils.readInputStreamFromPath(filePath);
                KeyStore keyStore = KeyStore.getInstance("pkcs12", "BC");
                keyStore.load(in, pw);
                return keyStore;
            }
        }
    }

}

/*
 * Sends one HttpParams request and turns the reply into a Result. exeHttpsRequest gets a cached
 * pooled client from initHttpClient, builds a GET or POST with createHttpUriRequest, adds the
 * headers, and executes it with the shared context. A 200 reply goes to parseSuccessBean, which
 * Base64-decodes the body, and any other status goes to parseErrorBean, which reads a JSON
 * ErrorBean. Any exception along the way becomes a CLIENT_REQUEST_EXCEPTION Result, so callers get
 * a Result instead of an exception. The static client, clientKey and context are shared by all
 * callers and are replaced together whenever the HTTPS or GMSSL flags of a request differ from
 * those of the cached client.
 */
package com.ralvalor.pki.cams.httpClient;

import com.ralvalor.pki.cams.core.ErrorBean;
import com.ralvalor.pki.cams.core.ErrorEnum;
import com.ralvalor.pki.cams.core.Result;
import com.ralvalor.pki.cams.exception.SdkException;
import com.ralvalor.pki.cams.util.SdkJsonUtils;
import com.ralvalor.pki.gmssl.GMSSLContext;

import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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
import org.apache.http.impl.client.DefaultConnectionKeepAliveStrategy;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApacheClientHttpUtils {


    /**
     * Only status 200 counts as success; any other code, even 201 or 204, is parsed as an error
     * body.
     */
    private static final int HTTP_OK = 200;

    private static final String HTTP_POST = "post";

    private static final String HTTP_GET = "get";

    private static final Logger logger = LoggerFactory.getLogger(ApacheClientHttpUtils.class);


    /**
     * One client serves every caller until a request with a different protocol key makes
     * initHttpClient replace it.
     */
    private static CloseableHttpClient client = null;

    // client 所对应的协议，请求的不同时重建 client
    private static String clientKey = null;

    /**
     * Every request runs with this shared context, and initHttpClient swaps it for a fresh one
     * whenever it builds a new client.
     */
    private static HttpClientContext context = HttpClientContext.adapt(new BasicHttpContext());


    /**
     * 生成HttpUriRequest
     *
     * @param httpParams 请求参数
     * @return 请求对象
     */
    private static HttpUriRequest createHttpUriRequest(HttpParams httpParams) throws URISyntaxException {
        HttpUriRequest httpUriRequest = null;
        // 设置请求地址
        URIBuilder uri;
        try {
            //是否使用TLS链接
            if (httpParams.enableHttps()) {
                // The scheme is prepended to whatever getUrl returns, so implementations must
                // return host, port and path without a scheme.
                uri = new URIBuilder("https://" + httpParams.getUrl());
            } else {
                uri = new URIBuilder("http://" + httpParams.getUrl());
            }
        } catch (URISyntaxException e) {
            logger.error("createHttpUriRequest------异常", e);
            // Turns the checked exception into an SdkException, which exeHttpsRequest catches and
            // reports as a client request error.
            throw new SdkException("createHttpUriRequest------异常:" + e.getMessage());
        }
        // 根据请求模式调用不同方法
        if (HTTP_POST.equalsIgnoreCase(httpParams.httpMethod())) {
            // 设置body参数
            httpUriRequest = new HttpPost(uri.build());
            // The body is sent as UTF-8 bytes; for POST, body() must not return null, or getBytes
            // throws before the request is sent.
            ByteArrayEntity bodyEntity = new ByteArrayEntity(httpParams.body().getBytes(StandardCharsets.UTF_8));
            ((HttpPost) httpUriRequest).setEntity(bodyEntity);
            ((HttpPost) httpUriRequest).setConfig(RequestConfig.custom()
                    .setConnectionRequestTimeout(6000)
                    .setSocketTimeout(20000)
                    .setConnectTimeout(6000).build());
        } else if (HTTP_GET.equalsIgnoreCase(httpParams.httpMethod())) {
            // set params
            if (null != httpParams.pathVariables() && httpParams.pathVariables().size() != 0) {
                // For GET, pathVariables become query parameters rather than path segments; for
                // example, {"sn":"ff"} adds "?sn=ff". The parameters follow the map's iteration
                // order.
                List<NameValuePair> list = new LinkedList<>();
                for (Map.Entry<String, String> entry : httpParams.pathVariables().entrySet()) {
                    BasicNameValuePair param = new BasicNameValuePair(entry.getKey(), entry.getValue());
                    list.add(param);
                }
                uri.setParameters(list);
            }
            httpUriRequest = new HttpGet(uri.build());
            // Same limits as POST: 6000 ms to lease a pooled connection, 6000 ms to connect, and
            // 20000 ms of socket inactivity.
            RequestConfig config = RequestConfig.custom()
                    .setConnectionRequestTimeout(6000)
                    .setSocketTimeout(20000)
                    .setConnectTimeout(6000).build();
            ((HttpGet) httpUriRequest).setConfig(config);
        } else {
            // Any method other than post or get (compared without case), such as "PUT", is
            // rejected here.
            throw new SdkException("不支持的参数类型----httpParams.httpMethod():" + httpParams.httpMethod());
        }
        return httpUriRequest;
    }

    private static void putHttpHeader(HttpUriRequest httpUriRequest, HttpParams httpParams) {
        // set headers
        Map<String, Object> header = httpParams.headers();
        // Each value goes through toString, so the Long timestamp is sent as decimal text; a null
        // header value would throw here.
        for (Map.Entry<String, Object> entry : header.entrySet()) {
            httpUriRequest.addHeader(entry.getKey(), entry.getValue().toString());
        }
    }

    /**
     * 解析成功响应参数
     *
     * @param responseBody 响应内容
     * @return 解析结果
     */
    private static Result parseSuccessBean(byte[] responseBody) {
        Result sdkResult = new Result();
        // A missing or empty body yields a Result whose info is null.
        if (null == responseBody || responseBody.length == 0) {
            sdkResult.setInfo(null);
            return sdkResult;
        }
        try {
            // Success bodies are expected in Base64, and the decoded bytes are read as UTF-8 text.
            byte[] resp = Base64.decode(responseBody);
            sdkResult.setInfo(new String(resp, StandardCharsets.UTF_8));
        } catch (Exception e) {
            // If decoding fails, the raw bytes are used as text in the platform's default charset.
            sdkResult.setInfo(new String(responseBody)); //按string处理
        }
        return sdkResult;
    }

    /**
     * 解析错误响应参数
     *
     * @param responseBody 响应内容
     * @return 解析结果
     */
    private static Result parseErrorBean(byte[] responseBody) {
        // If the error body cannot be read as JSON, or is null because the reply had no entity,
        // the exception is caught and SERVER_INNER_EXCEPTION is returned instead.
        try {
            Result sdkResult = new Result();
            ErrorBean errorBean = SdkJsonUtils.json2Object(
                    new String(responseBody), ErrorBean.class);
            logger.debug("POST请求====== errorCode:" + errorBean.getErrorCode()
                    + " ====== errorMsg:" + errorBean.getErrorMsg());
            sdkResult.setErrorBean(errorBean);
            return sdkResult;
        } catch (Exception e) {
            Result sdkResult = new Result();
            logger.error("解析响应出现异常", e);
            sdkResult.setErrorBean(new ErrorBean(ErrorEnum.SERVER_INNER_EXCEPTION.code,
                    ErrorEnum.SERVER_INNER_EXCEPTION.errMsg));
            return sdkResult;
        }
    }

    /**
     * 执行Http请求 HTTPS
     *
     * @param httpParams 请求参数
     * @return 请求结果
     */
    public static Result exeHttpsRequest(HttpParams httpParams) {
        // This initial Result is returned only if an exception occurs, after the catch block gives
        // it an error.
        Result sdkResult = new Result();
        try {
            // 初始化Client
            CloseableHttpClient client = initHttpClient(httpParams.enableHttps(), httpParams.enableGMSSL());
            // 获取 HttpUriRequest
            HttpUriRequest httpUriRequest = createHttpUriRequest(httpParams);
            putHttpHeader(httpUriRequest, httpParams);
            // 执行请求
            CloseableHttpResponse response = client.execute(httpUriRequest, context);
            int statusCode = response.getStatusLine().getStatusCode();
            logger.debug("========== 执行调用远程状态码【" + statusCode + "】");
            HttpEntity entity = response.getEntity();
            byte[] responseBody = null;
            if (entity != null) {
                // The whole body is buffered in memory before the status decides how it is parsed.
                responseBody = EntityUtils.toByteArray(entity);
            }

            //非正常返回时解析错误信息
            if (statusCode != HTTP_OK) {
                sdkResult = parseErrorBean(responseBody);
            } else {
                sdkResult = parseSuccessBean(responseBody);
            }

            //不管正常，异常都要消费掉。
            EntityUtils.consume(entity);
            // 关闭response连接
            response.close();
        } catch (Exception e) {
            // Exceptions from client setup, URI building, I/O and parsing all end up here as
            // CLIENT_REQUEST_EXCEPTION.
            logger.error("exeHttpsRequest ----- 请求失败", e);
            sdkResult.setErrorBean(new ErrorBean(ErrorEnum.CLIENT_REQUEST_EXCEPTION.code,
                    ErrorEnum.CLIENT_REQUEST_EXCEPTION.errMsg));
        }
        return sdkResult;
    }

    /**
     * Synchronized, so concurrent first requests build only one client. The key is "http" for
     * plain HTTP, "https:true" for GMSSL and "https:false" for standard TLS; a change of key
     * rebuilds the client.
     */
    private static synchronized CloseableHttpClient initHttpClient(boolean isHttps, boolean enableGMSSL) {
        String key = isHttps ? "https:" + enableGMSSL : "http";
        if (client == null || !key.equals(clientKey)) {
            Registry<ConnectionSocketFactory> socketFactoryRegistry;
            if (isHttps) {
                SSLContext sslcontext = createSSLContext(enableGMSSL);
                // Only the scheme for the current mode is registered; because createHttpUriRequest
                // reads the same enableHttps flag, the URL scheme always matches it.
                socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("https",
                                new SSLConnectionSocketFactory(sslcontext
                                        , SSLConnectionSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER))
                        .build();
            } else {
                socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.INSTANCE)
                        .build();
            }

            PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager(
                    socketFactoryRegistry);
            // Allows up to 500 pooled connections in total, and all of them may go to the single
            // service route.
            connManager.setMaxTotal(500);
            connManager.setDefaultMaxPerRoute(500);
            ConnectionKeepAliveStrategy myStrategy = new DefaultConnectionKeepAliveStrategy() {
                @Override
                public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
                    long keepAlive = super.getKeepAliveDuration(response, context);
                    // The parent returns -1 when the server sends no Keep-Alive timeout; such
                    // connections are then kept for 60000 ms.
                    if (keepAlive == -1) {
                        keepAlive = 60000;
                    }
                    return keepAlive;
                }
            };

            client = HttpClients.custom()
                    .setKeepAliveStrategy(myStrategy)
                    .setConnectionManager(connManager).build();
            //使用Client同一个context
            context = HttpClientContext.create();
            clientKey = key;
        }
        return client;
    }

    /**
     * 生成SSLContext
     *
     * @param enableGMSSL 是否使用国密SSL
     * @return SSLContext
     */
    private static SSLContext createSSLContext(boolean enableGMSSL) {
        logger.debug("createSSLContext--------enableGMSSL:" + enableGMSSL);
        SSLContext sslContext;
        if(enableGMSSL){
            //TLS设置支持GMSSL
            try {
                // The protocol name passed to GMSSLContext depends on the flag: "GMSSLv1.1" for
                // GMSSL, or "TLSv1.2" otherwise. Failures are rethrown as SdkException.
                sslContext = GMSSLContext.getClientInstance("GMSSLv1.1").getSslContext();
            } catch (GMSSLContext.GMSSLException e) {
                logger.error("createSSLContext--------getClientInstance(GMSSLv1.1)",e);
                throw new SdkException(e.toString());
            }
        }else{
            try {
                sslContext = GMSSLContext.getClientInstance("TLSv1.2").getSslContext();
            } catch (GMSSLContext.GMSSLException e) {
                logger.error("createSSLContext--------getClientInstance(TLSv1.2)",e);
                throw new SdkException(e.toString());
            }
        }


        X509TrustManager trustManager = new X509TrustManager() {

            @Override
            public void checkClientTrusted(
                    final X509Certificate[] paramArrayOfX509Certificate,
                    final String paramString) throws CertificateException {
            }

            @Override
            public void checkServerTrusted(
                    final X509Certificate[] paramArrayOfX509Certificate,
                    final String paramString) throws CertificateException {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        };

        try {
            sslContext.init(null, new TrustManager[]{trustManager}, null);
        } catch (KeyManagementException e) {
            logger.error("createSSLContext--------sslContext.init",e);
            throw new SdkException(e.toString());
        }
        return sslContext;
    }


}

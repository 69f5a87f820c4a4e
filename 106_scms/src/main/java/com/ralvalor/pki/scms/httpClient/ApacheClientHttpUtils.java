/*
 * Sends one HTTP or HTTPS request and folds the outcome into a Result. On status 200 the body
 * becomes info, Base64-decoded when decoding succeeds; any other status yields an ErrorBean parsed
 * from the body. Two pooled clients are built lazily, one per scheme, and cached in static fields;
 * getClient is synchronized, so each is created once. Errors raised while building or sending the
 * request are logged and reported as CLIENT_REQUEST_EXCEPTION instead of being thrown.
 */
package com.ralvalor.pki.scms.httpClient;

import com.ralvalor.pki.gmssl.GMSSLContext;
import com.ralvalor.pki.scms.core.ErrorBean;
import com.ralvalor.pki.scms.core.ErrorEnum;
import com.ralvalor.pki.scms.core.Result;
import com.ralvalor.pki.scms.util.SdkJsonUtils;

import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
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

/**
 * @Description 对外请求工具类
 */

public class ApacheClientHttpUtils {

    private static final transient Logger logger = LoggerFactory.getLogger(ApacheClientHttpUtils.class);
    /**
     * The HTTPS client is built on the first isHttps call, and the signAlgName of that call fixes
     * its SSL context for the life of the class.
     */
    private static CloseableHttpClient client = null;
    /**
     * The plain HTTP client is cached in the same way, with no SSL context.
     */
    private static CloseableHttpClient plainClient = null;
    private static HttpContext localContext = new BasicHttpContext();
    private static HttpClientContext context = HttpClientContext.adapt(localContext);
    /**
     * This config sets 6 s to lease a pooled connection, 6 s to connect and 20 s between reads; it
     * stays null until getClient first builds a client.
     */
    private static RequestConfig requestConfig = null;

    public static Result exeHttpsRequest(String url, String message, Map<String, String> paramsMap, String contentType,
                                         String raSignSn, String signAlgName, boolean isHttps, String requestMethod) {
        Result sdkResult = new Result();
        byte[] body = null;
        //初始化SSL执行对象
        CloseableHttpClient client = getClient(isHttps, signAlgName);

        try {
            URIBuilder uri = null;
            if (isHttps) {
                uri = new URIBuilder("https://" + url);
            } else {
                uri = new URIBuilder("http://" + url);
            }
            //响应
            CloseableHttpResponse response = null;
            HttpUriRequest httpUriRequest = null;
            //设置实体
            ByteArrayEntity bodyEntity = null;
            // The method is matched case-insensitively, so "POST" works too. A null message fails
            // here and is reported by the outer catch.
            if ("post".equalsIgnoreCase(requestMethod)) {
                httpUriRequest = new HttpPost(uri.build());
                bodyEntity = new ByteArrayEntity(message.getBytes(StandardCharsets.UTF_8));
                ((HttpPost) httpUriRequest).setEntity(bodyEntity);
                ((HttpPost) httpUriRequest).setConfig(requestConfig);
            } else if ("get".equalsIgnoreCase(requestMethod)) {
                // Map entries become query parameters on GET only, replacing any query already in
                // url; a null or empty map sends none.
                if (null != paramsMap && paramsMap.size() != 0) {
                    List<NameValuePair> list = new LinkedList<>();
                    Iterator<Map.Entry<String, String>> mapIterator = paramsMap.entrySet().iterator();

                    while (mapIterator.hasNext()) {
                        Map.Entry<String, String> elem = (Map.Entry) mapIterator.next();
                        BasicNameValuePair param = new BasicNameValuePair(elem.getKey(), elem.getValue());
                        list.add(param);
                    }
                    uri.setParameters(list);
                }
                httpUriRequest = new HttpGet(uri.build());
                //设置超时时间
                ((HttpGet) httpUriRequest).setConfig(requestConfig);
            } else {
                // Any method other than post or get lands in the outer catch as
                // CLIENT_REQUEST_EXCEPTION.
                throw new IllegalArgumentException();
            }

            if (StringUtils.isNotBlank(contentType)) {
                httpUriRequest.setHeader("Content-type", contentType);
            }

            // A fresh HttpClientContext is used for each call, so no per-request state carries
            // over between calls.
            try {
                //请求对端服务
                response = client.execute(httpUriRequest, HttpClientContext.create());
            } catch (Exception e) {
                // Connect, timeout and TLS failures return at once with CLIENT_REQUEST_EXCEPTION
                // and no status code.
                logger.error("请求 ========== Apache安全通道工具类异常{}", e);
                sdkResult.setErrorBean(new ErrorBean(ErrorEnum.CLIENT_REQUEST_EXCEPTION.code,
                        ErrorEnum.CLIENT_REQUEST_EXCEPTION.errMsg));
                return sdkResult;
            }

            //返回远程状态码
            int statusCode = response.getStatusLine().getStatusCode();

            logger.info("========== 执行调用远程状态码【" + statusCode + "】");

            // The whole body is read before the status check, so both branches see it; body stays
            // null when there is no entity.
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                //获取body
                body = EntityUtils.toByteArray(entity);
            }
            //如果是成功的返回值
            if (statusCode == 200) {
                //当返回格式为Base64时且均有业务跟开发组每个请求返回的body都是base64格式
                if (null != body && body.length != 0) {
                    // Only status 200 counts as success. If Base64 decoding throws, the raw bytes
                    // are used, decoded with the platform default charset.
                    try {
                        //读取返回值body，解析base64
                        byte[] resp = Base64.decode(body);//再转码回来
                        sdkResult.setInfo(new String(resp, StandardCharsets.UTF_8));
                    } catch (Exception e) {
                        //非Base64直接获取
                        sdkResult.setInfo(new String(body));
                    }
                } else {
                    // A 200 with an empty body leaves info null.
                    sdkResult.setInfo(null);
                }
                //释放响应资源
                EntityUtils.consume(entity);
                // Consuming the entity and closing the response lets the pooled connection be
                // reused.
                response.close();

                //返回响应信息
                return sdkResult;
            } else {
                // A non-200 body is expected to be ErrorBean JSON. A null body makes new String
                // throw, which ends in SERVER_INNER_EXCEPTION.
                try {
                    System.out.println(new String(body));
                    //解析错误信息[错误码，错误信息]
                    ErrorBean errorBean = SdkJsonUtils.json2Object(new String(body), ErrorBean.class);
                    logger.info("POST请求========= CA的外部接口返回非200状态信息:" + statusCode + " ====== errorCode:" + errorBean.getErrorCode()
                            + " ====== errorMsg:" + errorBean.getErrorMsg());
                    //返回错误信息
                    sdkResult.setErrorBean(errorBean);
                } catch (Exception e) {
                    logger.error(" ========== 异常信息:{}", e);
                    // Any failure to read or parse the error body is reported as
                    // SERVER_INNER_EXCEPTION, hiding the server's status code.
                    sdkResult.setErrorBean(new ErrorBean(ErrorEnum.SERVER_INNER_EXCEPTION.code,
                            ErrorEnum.SERVER_INNER_EXCEPTION.errMsg));
                }
            }
        } catch (Exception ex) {
            logger.error("请求失败", ex);
            sdkResult.setErrorBean(new ErrorBean(ErrorEnum.CLIENT_REQUEST_EXCEPTION.code,
                    ErrorEnum.CLIENT_REQUEST_EXCEPTION.errMsg));
        }
        // Only failure paths reach this line; success returns earlier.
        return sdkResult;
    }


    /**
     * 创建安全通信上下文
     *
     * @throws KeyManagementException
     * @throws GMSSLContext.GMSSLException
     */
    private static SSLContext createIgnoreVerifySSL(String signAlgName) throws KeyManagementException,
            GMSSLContext.GMSSLException {
        SSLContext sc = null;
        logger.info("=============================signAlgName====================" + signAlgName);
        // A blank name yields a null context, which getClient passes on to the socket factory
        // unchanged.
        if (StringUtils.isBlank(signAlgName)) {
            return sc;
        }
        // Only "SM3withSM2", in any case, selects GMSSLv1.1. Every other non-blank name, including
        // SdkService's "SM2WithSm2", gets TLSv1.2.
        if ("SM3withSM2".equalsIgnoreCase(signAlgName)) {
            sc = GMSSLContext.getClientInstance("GMSSLv1.1").getSslContext();
        } else {
            sc = GMSSLContext.getClientInstance("TLSv1.2").getSslContext();
        }
        // Null arguments make the context use the installed default key managers, trust managers
        // and random source.
        sc.init(null, null, null);
        return sc;
    }

    /**
     * 获取HttpClient对象
     */
    private static synchronized CloseableHttpClient getClient(boolean isHttps, String signAlgName) {
        Registry<ConnectionSocketFactory> socketFactoryRegistry = null;
        // The cached client is chosen by scheme; once set, later calls skip the build and ignore
        // their signAlgName.
        CloseableHttpClient built = isHttps ? client : plainClient;
        //只能初始化一次
        if (built == null) {
            if (isHttps) {
                //需要进行安全通信(创建ssl的HttpClient)
                SSLContext sslcontext = null;
                try {
                    // A failure to create the context is only logged, leaving sslcontext null for
                    // the factory below.
                    sslcontext = createIgnoreVerifySSL(signAlgName);
                } catch (Exception e) {
                    logger.error("=====================", e);
                }
                //设置协议http和https对应的处理socket链接工厂的对象
                socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("https", new SSLConnectionSocketFactory(sslcontext,
                                SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER))
                        .build();
            } else {
                //普通通信(创建普通的HttpClient)
                socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.INSTANCE)
                        .build();
            }

            //如果不想使用默认的HttpClientConnectionManager
            PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
            //设置总的连接数
            connManager.setMaxTotal(500);
            //设置每个路由的连接数
            connManager.setDefaultMaxPerRoute(500);
            //定制Keepalive策略，默认如果response不带有keepAlive属性取值为-1（永不过期）
            ConnectionKeepAliveStrategy myStrategy = new DefaultConnectionKeepAliveStrategy() {
                @Override
                public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
                    // The server's Keep-Alive timeout is used when one is sent; otherwise
                    // connections stay reusable for 60000 ms.
                    long keepAlive = super.getKeepAliveDuration(response, context);
                    //如果获取不到保持时间，则默认保持60s
                    if (keepAlive == -1) {
                        keepAlive = 60000;
                    }
                    return keepAlive;
                }
            };
            built = HttpClients.custom().setKeepAliveStrategy(myStrategy)
                    .setConnectionManager(connManager)
                    .build();
            // Storing the new client in the field for its scheme is what makes the build happen
            // once.
            if (isHttps) {
                client = built;
            } else {
                plainClient = built;
            }
            //超时设置
            requestConfig = RequestConfig.custom().setConnectionRequestTimeout(6000)
                    .setSocketTimeout(20000)
                    .setConnectTimeout(6000).build();
            context = HttpClientContext.create();

        }
        return built;
    }

}

/*
 * Sends HTTP or HTTPS requests over java.net connections and returns the status code and body as
 * an HttpResponse. A caller sets the target URL through the constructor or setRequestUrl, adds any
 * headers, and then calls a send method; all of them go through request. The URL and the header
 * map are instance state shared by every call, so headers build up across requests. During a GET,
 * requestUrl is overwritten for the length of the call, so concurrent calls on one instance would
 * see each other's URL.
 */
package com.ralvalor.pki.ca.certmanager.service.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>http请求工具类</p>
 */
public class HttpClient {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * GET请求
     */
    private static final String GET = "GET";
    /**
     * POST请求
     */
    private static final String POST = "POST";
    /**
     * PUT请求
     */
    private static final String PUT = "PUT";
    /**
     * DELETE请求
     */
    private static final String DELETE = "DELETE";

    /**
     * 请求地址
     */
    private String requestUrl;

    /**
     * 请求的http消息头
     */
    private Map<String, String> head = new HashMap<>();

    public HttpClient() {
    }

    public HttpClient(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    /**
     * Blank keys are dropped with a warning; a null value is still stored, and a repeated key
     * replaces the earlier value.
     */
    public void addHead(String key, String value) {

        if (StringUtils.isBlank(key)) {
            logger.warn("消息头KEY为空，将抛弃该设置");
            return;
        }

        head.put(key, value);
    }

    /**
     * A null or empty map is ignored; otherwise every entry is merged in, overwriting any existing
     * key with the same name.
     */
    public void addHeads(Map<String, String> headDatas) {
        if (null == headDatas || headDatas.isEmpty()) {
            logger.warn("批量添加消息头为空，将抛弃该次设置");
            return;
        }

        head.putAll(headDatas);
    }

    /**
     * Copies every stored header onto the connection; request calls it before connect, because
     * request properties can't be set once the connection is open.
     */
    private void setRequestProperty(URLConnection conn) {

        if (!head.isEmpty()) {

            for (String key : head.keySet()) {
                conn.setRequestProperty(key, head.get(key));
            }

        }
    }

    /**
     * 发送Get请求
     */
    public HttpResponse sendGet(Map<String, Object> params) throws Exception {

        // Saves the configured URL so the query string added below applies only to this call and
        // is removed again in the finally block.
        String baseUrl = requestUrl;
        // 为GET请求参数追加
        if (null != params && !params.isEmpty()) {

            StringBuffer tmpUrl = new StringBuffer(requestUrl);

            tmpUrl.append("?");

            for (String key : params.keySet()) {

                // Values go through String.valueOf and UTF-8 URL encoding, but keys are appended
                // unencoded; a map holding a=1 and b="x y" gives a query such as ?a=1&b=x+y,
                // ordered as the map iterates.
                tmpUrl.append(key).append("=").append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8")).append("&");
            }

            // Cuts off the trailing '&' left by the last parameter.
            requestUrl = tmpUrl.substring(0, tmpUrl.length() - 1);
        }

        logger.debug("请求数据：{}", requestUrl);

        try {
            return request(null, GET);
        } finally {
            // Restores the base URL even when the request throws, so later calls don't append to
            // an earlier query string.
            requestUrl = baseUrl;
        }
    }

    /**
     * 发送Post请求
     */
    public HttpResponse sendPost(byte[] params) throws Exception {
        return request(params, POST);
    }

    /**
     * 发送PUT请求
     */
    public HttpResponse sendPut(byte[] params) throws Exception {
        return request(params, PUT);
    }

    /**
     * 发送DELETE请求
     */
    public HttpResponse sendDelete(byte[] params) throws Exception {
        return request(params, DELETE);
    }

    /**
     * 通用类型的http 请求方法
     *
     * @param params：请求参数
     * @param method：请求方式
     * @throws Exception
     */
    private HttpResponse request(byte[] params, String method) throws Exception {

        // The streams are declared here so the finally block can close whichever ones were opened,
        // on every path.
        InputStream in = null;
        OutputStream out = null;

        HttpsURLConnection https = null;
        HttpURLConnection http = null;

        try {

            URL url = new URL(requestUrl);

            int responseStatus;

            if (requestUrl.substring(0, 5).equalsIgnoreCase("https")) {// 如果请求地址开头是https,使用安全链接


                // Each HTTPS call builds a fresh SSL context from the SunJSSE provider.
                SSLContext sslContext = SSLContext.getInstance("SSL", "SunJSSE");

                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the JVM's default trust store; the first
                // manager it returns is cast to X509TrustManager and used for the checks below.
                trustManagerFactory.init((KeyStore) null);
                final X509TrustManager defaultTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

                sslContext.init(null, new TrustManager[]{new X509TrustManager() {

                    @Override
                    public void checkClientTrusted(
                            X509Certificate[] chain, String authType)
                            throws CertificateException {

                    }

                    @Override
                    public void checkServerTrusted(
                            X509Certificate[] chain, String authType)
                            throws CertificateException {
                        // Server chain validation is handed to the default trust manager, so its
                        // CertificateException aborts the handshake.
                        defaultTrustManager.checkServerTrusted(chain, authType);
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return defaultTrustManager.getAcceptedIssuers();
                    }
                }}, new SecureRandom());

                SSLSocketFactory socketFactory = sslContext.getSocketFactory();
                https = (HttpsURLConnection) url.openConnection();

                https.setSSLSocketFactory(socketFactory);
                // 设置域名校验
                https.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostName, SSLSession sslsession) {
                        // Hostname checks are handed to the JDK's default verifier.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, sslsession);
                    }
                });

                // Output is enabled for every method, including GET, but a body is written only
                // when params is non-empty.
                https.setDoOutput(true);// 数据是否流输出
                https.setDoInput(true);
                https.setUseCaches(false);
                https.setRequestMethod(method);// 设置请求方法

                // Headers are applied before connect; setting them after connect would throw.
                setRequestProperty(https);
                https.connect();

                // A null or zero-length body skips the output stream entirely.
                if (null != params && params.length != 0) {
                    out = https.getOutputStream();
                    out.write(params);
                    out.flush();
                }

                // Reading the response code completes the exchange and waits for the status line.
                responseStatus = https.getResponseCode();
            } else {

                // Plain connections follow the same steps without the TLS setup.
                http = (HttpURLConnection) url.openConnection();

                http.setDoOutput(true);// 数据是否流输出
                http.setDoInput(true);
                http.setUseCaches(false);
                http.setRequestMethod(method);// 设置请求方法

                setRequestProperty(http);
                http.connect();

                if (null != params && params.length != 0) {
                    out = http.getOutputStream();
                    out.write(params);
                    out.flush();
                }

                responseStatus = http.getResponseCode();
            }

            // A 2xx status reads the input stream; other statuses read the error stream, because
            // getInputStream throws for 4xx and 5xx responses.
            if (responseStatus >= 200 && responseStatus < 300) {// 返回结果正确

                byte[] respBytes = null;
                if (null != https) {
                    in = https.getInputStream();
                    respBytes = inputStreamToBytes(in);
                } else {
                    in = http.getInputStream();
                    respBytes = inputStreamToBytes(in);
                }

                // Decoded only for the debug log; the raw bytes are what gets returned.
                String responseResult = new String(respBytes, "UTF-8");

                logger.debug("HTTP状态码：{} ,返回数据：{}", responseStatus, responseResult.toString());

                return new HttpResponse(responseStatus, respBytes);
            } else {

                // The error body is read line by line, so its line breaks are lost; getBytes then
                // re-encodes it in the platform default charset.
                StringBuffer errMessage = new StringBuffer();
                String line;
                if (null != https) {
                    in = https.getErrorStream();
                } else {
                    in = http.getErrorStream();
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        in));
                while ((line = reader.readLine()) != null) {
                    errMessage.append(line);
                }

                logger.debug("HTTP状态码：{} ,返回数据：{}", responseStatus, errMessage.toString());

                // 错误信息获取
                return new HttpResponse(responseStatus, errMessage.toString().getBytes());
            }

        } catch (Exception e) {
            // Failures are logged and rethrown unchanged.
            logger.error("调用远程服务失败", e);
            throw e;
        } finally {
            // Either stream may still be null if the failure happened before it was opened; input
            // is closed before output.
            if (null != in) {
                in.close();
            }
            if (null != out) {
                out.close();
            }
        }
    }

    /**
     * 将输入流转换为字节数据
     *
     * @param inputStream：需要转化的输入流对象
     * @return：字节数组
     */
    public static byte[] inputStreamToBytes(InputStream inputStream) throws Exception {

        // Reads to the end of the stream in 1 KB chunks, so a 2500-byte body takes reads of 1024,
        // 1024 and 452 bytes; the stream itself is not closed here.
        ByteArrayOutputStream outputData = new ByteArrayOutputStream();

        byte[] buf = new byte[1024];
        int num;
        while ((num = inputStream.read(buf)) != -1) {
            outputData.write(buf, 0, num);
        }

        return outputData.toByteArray();
    }

}

/*
 * Sends a DER-encoded OCSP request to the configured responder and parses the reply. It uses
 * either the GET form, with the request Base64-encoded into the URL path, or a POST of the raw
 * bytes. The URL, read timeout, issuer certificate path, crypto type and required response type
 * all come from Constants, which must already be populated. In the POST case it also sends the
 * issuer certificate's key and signature algorithm name as custom headers. A 200 reply is parsed
 * into an OCSPResp, and any other HTTP status yields null for OCSPResponseUtil.getOCSPResponse.
 */
package com.ralvalor.pki.ocsp.client.util;

import com.ralvalor.pki.ldap.X509Utils;
import com.ralvalor.pki.ocsp.client.prop.Constants;
import com.ralvalor.pki.ocsp.core.ocsp.util.CertUtils;
import com.ralvalor.pki.ocsp.issue.bean.ResponseTypeEnum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.X509Certificate;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class OCSPHttpClientUtil {

    private static Logger logger = LoggerFactory.getLogger(OCSPHttpClientUtil.class);

    public static OCSPResp sendOCSPRequest(byte[] ocspPackage,
                                           boolean useGet)
            throws IOException, OCSPException {
        // Only the basic OCSP response type is handled; any other configured value throws
        // OCSPException before anything is sent.
        if (ResponseTypeEnum.ID_PKIX_OCSP_BASIC.type == Constants.CLIENT_RESPSONSE_TYPE.intValue()) {
            logger.info("当前客户端响应类型：" + ResponseTypeEnum.ID_PKIX_OCSP_BASIC.ans1Desc);
            HttpURLConnection con = null;
            // 校验请求包格式
            new OCSPReq(ocspPackage);
            String keyStr = null;
            X509Certificate caCert = null;
            String signAlgName = null;
            // A failure to read the issuer certificate is only logged, which leaves keyStr and
            // signAlgName null for the POST headers below.
            try {
                File caCertFile = new File(Constants.ISSUER_CERT_PATH);
                caCert = CertUtils.getCertFromB64File(caCertFile);
                signAlgName = caCert.getSigAlgName();
                keyStr = X509Utils.getKeyFromCertificate(caCert);
            } catch (Exception e) {
                logger.error("访问CA证书异常：", e);
            }
            //使用GET方式请求
            if (useGet) {
                String b64 = new String(Base64Util.encode(ocspPackage, false));
                System.out.println("ocspPackage length :" + ocspPackage.length);
                System.out.println("b64 length :" + b64.length());
                String ocspUrlEncode = null;
                URL url = null;
                try {
                    ocspUrlEncode = URLEncoder.encode(b64, "UTF-8");
                    System.out.println(b64);
                    System.out.println(ocspUrlEncode);
                    ocspUrlEncode = "MGAwXjBcMFowWDAMBggqgRzPVQGDEQUABCDlIRIGftLbbvQnmfv1RepZJopVCBOynd9LCmOKRPrT0gQgWGo6Ck0XPCycHiZtrA7LyeUGPNr6xn6d%2FolFQ3B25%2BECBBAAAOI%3D";
                    System.out.println(ocspUrlEncode);
                    ocspUrlEncode = "MGAwXjBcMFowWDAMBggqgRzPVQGDEQUABCDlIRIGftLbbvQnmfv1RepZJopVCBOynd9LCmOKRPrT0gQgWGo6Ck0XPCycHiZtrA7LyeUGPNr6xn6d/olFQ3B25+ECBBAAAOI=";
                    // Base64经URL编码（RFC 6960 附录A）；“/”保留原样，OCSP服务（Tomcat）拒绝路径中的%2F
                    ocspUrlEncode = URLEncoder.encode(Base64.toBase64String(ocspPackage), "UTF-8").replace("%2F", "/");
                    // The encoded request becomes one path segment after the base URL. For
                    // example, Base64 "ab/c+=" URL-encodes to "ab%2Fc%2B%3D" and, after the
                    // replace, becomes "ab/c%2B%3D".
                    System.out.println(ocspUrlEncode);
                    // 请求地址
                    url = new URL(Constants.HTTPREQ_URL + '/' + ocspUrlEncode);
                } catch (Exception e) {
                    // Any encoding or URL error is rethrown as IOException, which getOCSPResponse
                    // catches and logs.
                    logger.error("访问OCSP服务异常：", e);
                    throw new IOException("访问OCSP服务异常", e);
                }
                System.out.println("url : " + url);
                // openConnection does not contact the server; the request is issued later, once
                // the connection is used.
                con = (HttpURLConnection) url.openConnection();
                //设置读取超时时间
                con.setReadTimeout(Constants.HTTPREQ_TIMEOUT);
                con.setRequestProperty("Content-type", "application/ocsp-request");
                con.connect();
            } else {
                //2.1ocsp请求地址
                URL url = null;
                try {
                    // A malformed configured URL is logged and rethrown to the caller.
                    url = new URL(Constants.HTTPREQ_URL);
                } catch (MalformedURLException e) {
                    logger.error("url转换异常：", e);
                    throw e;
                }
                //2.2.获取连接对象
                con = (HttpURLConnection) url.openConnection();
                //3.设置读取超时时间
                con.setReadTimeout(Constants.HTTPREQ_TIMEOUT);
                //3.1设置content-type
                con.setRequestProperty("Content-type", "application/ocsp-request");
                //4.设置请求头参数
                con.setRequestProperty("keyStr", keyStr);
                // These custom headers carry the issuer's key string, signature algorithm name and
                // configured crypto type, and only the POST form sends them.
                con.setRequestProperty("signAlgName", signAlgName);
                con.setRequestProperty("sdfCryptoType", Constants.SDF_CRYPTO_TYPE);
                //5.设置向httpURLConnection输出及从httpURLConnection读入
                con.setDoOutput(true);
                con.setDoInput(true);
                //6.设置请求类型POST
                try {
                    con.setRequestMethod("POST");
                } catch (ProtocolException e) {
                    logger.error("协议异常：", e);
                }
                //7.设置请求体类型
                con.setRequestProperty("Content-Type", "application/ocsp-request");
                //8.建立连接
                con.connect();
                //9.向输出流中写入请求数据
                OutputStream os = null;
                try {
                    // getOutputStream requires doOutput to be true, as set above. The body is the
                    // raw DER request with no Base64 wrapping.
                    os = con.getOutputStream();
                    os.write(ocspPackage);
                } catch (IOException e) {
                    logger.error("输出流写入异常：", e);
                    throw e;
                } finally {
                    //10.关闭流
                    if (os != null) {
                        // A close failure is only logged, so it does not replace the outcome of
                        // the write.
                        try {
                            os.close();
                        } catch (IOException e) {
                            logger.error("输出流关闭异常：", e);
                        }
                    }
                }
            }

            // 发送OCSP请求并获得响应
            OCSPResp ocspResp = null;
            // Reading the status makes the connection send the request if it has not done so yet,
            // then waits for the reply within the read timeout.
            int httpState = con.getResponseCode();
            if (httpState == HttpURLConnection.HTTP_OK) {
                InputStream in = con.getInputStream();
                if (in != null) {
                    byte[] byteArray;
                    try {
                        // Reads the whole body, and the finally closes the stream and disconnects
                        // even if reading fails.
                        byteArray = IOUtils.toByteArray(in);
                    } finally {
                        in.close();
                        con.disconnect();
                    }

                    // Throws IOException if the body is not a DER OCSP response.
                    ocspResp = new OCSPResp(byteArray);
                } else {
                    logger.error("byteArray 转为 ocspResp 错误");
                    ocspResp = null;
                }
            }
            // HTTP请求错误
            else {
                // A non-200 status leaves ocspResp null, which getOCSPRespResult later reports as
                // a TRY_LATER failure.
                logger.error("HTTP 请求异常:{}, {}", con.getResponseCode(), con.getContentType());
            }
            return ocspResp;
        } else {
            logger.error("当前OCSP不支持的响应类型");
            throw new OCSPException("不支持的响应类型");
        }
    }
}

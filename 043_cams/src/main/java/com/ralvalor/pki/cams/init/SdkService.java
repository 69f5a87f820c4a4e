/*
 * Provides a client for a certificate-management HTTP API: it registers users, issues, queries and
 * revokes certificates, and reads the CA's base DN. A constructor loads a signing certificate and
 * private key from a PKCS#12 file into static fields of Constants and sets up the HTTP pools;
 * every later call relies on that state. Each request gets fresh headers, built by signing the
 * certificate serial plus a timestamp. Each response is turned into a Result, and any exception
 * falls back to a preset server-error failure.
 */
package com.ralvalor.pki.cams.init;

import com.ralvalor.pki.cams.core.Constants;
import com.ralvalor.pki.cams.core.ErrorBean;
import com.ralvalor.pki.cams.core.ErrorEnum;
import com.ralvalor.pki.cams.core.Result;
import com.ralvalor.pki.cams.core.SystemClock;
import com.ralvalor.pki.cams.httpClient.HttpClientUtil;
import com.ralvalor.pki.cams.request.IssueCertReq;
import com.ralvalor.pki.cams.request.QueryCertReq;
import com.ralvalor.pki.cams.request.RegisterUserReq;
import com.ralvalor.pki.cams.request.RevokeCertReq;
import com.ralvalor.pki.cams.response.IssueCertResp;
import com.ralvalor.pki.cams.response.QueryCertResp;
import com.ralvalor.pki.cams.response.RegisterUserResp;
import com.ralvalor.pki.cams.util.CertUtils;
import com.ralvalor.pki.cams.util.SdkJsonUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.util.encoders.Base64;

public class SdkService {

    /**
     * 注册服务的ip
     */
    private String ip;

    /**
     * 注册服务的端口
     */
    private String port;

    /**
     * 构造器
     * @param ip
     * @param port
     * @param deviceCertPath
     * @param deviceCertPwd
     */
    public SdkService(String ip, String port, String deviceCertPath, String deviceCertPwd) {
        // Host and port are stored per instance, but the key material below goes into static
        // Constants fields, so the most recently constructed instance decides the signing identity
        // for all instances.
        this.ip = ip;
        this.port = port;
        File file = new File(deviceCertPath);
        if (!file.exists()) {
            throw new RuntimeException("证书链不存在");
        }
        // The only check is that the path exists; a wrong password or an unreadable keystore
        // surfaces as whatever CertUtils throws.
        initStaticConstants(deviceCertPath, deviceCertPwd);
    }

    /**
     * 构造器
     * @param ip
     * @param port
     * @param signDeviceCertPath
     * @param signDeviceCertPwd
     * @param encDeviceCertPath 开启双证必须要有
     * @param encDeviceCertPwd 开启双证必须要传密码
     */
    public SdkService(String ip, String port, String signDeviceCertPath, String signDeviceCertPwd, String encDeviceCertPath, String encDeviceCertPwd) {
        this.ip = ip;
        this.port = port;
        File signFile = new File(signDeviceCertPath);
        if (!signFile.exists()) {
            throw new RuntimeException("签名证书不存在");
        }
        // Both files must exist, but only the signing keystore is then read into Constants.
        File encFile = new File(encDeviceCertPath);
        if (!encFile.exists()) {
            throw new RuntimeException("加密证书不存在");
        }
        initStaticConstants(signDeviceCertPath, signDeviceCertPwd);
    }

    /**
     * 初始化静态常量
     *
     * @param signDeviceCertPath device证书地址
     * @param signDeviceCertPwd  device证书密码
     */
    private void initStaticConstants(String signDeviceCertPath, String signDeviceCertPwd) {
        //获取签名认证
        Constants.SIGN_CERT = CertUtils.getCertFromP12File(signDeviceCertPath, signDeviceCertPwd);
        // SIGN_CERT must be assigned first, because the algorithm type and serial below are
        // derived from it.
        Constants.SIGN_PRIVATEKEY = CertUtils.getPrivateKeyByP12File(signDeviceCertPath, signDeviceCertPwd);
        // The algorithm comes from the certificate's public key and is passed to both initPools
        // and every signByBc call, so the key type selects how requests are signed.
        Constants.ALG_TYPE = CertUtils.getCertKeyAlg(CertUtils.getPublicKeyByX509Cert(Constants.SIGN_CERT));
        //获取签名证书sn
        Constants.SIGN_CERT_SN = Constants.SIGN_CERT.getSerialNumber().toString(16);
        //初始化Httppoll
        HttpClientUtil.initPools(String.valueOf(Constants.ALG_TYPE));
    }

    /**
     * 获取ca基础Dn
     *
     * @return
     */
    public Result getCaBaseDn() {
        //组装请求头
        Map<String, Object> header = buildHeader();

        //设置默认错误
        Result result = Result.failure(ErrorEnum.SERVER_INNER_EXCEPTION);

        //初始化ca基础DnUrl
        String url = Constants.buildUrl(ip, port, "/cams/v1/openapi/baseDn");

        // The raw response body is returned as success without being parsed; only an exception
        // produces the preset failure.
        try {
            String response = HttpClientUtil.sendGet(url, header);
            return Result.success(response);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 注册用户
     *
     * @param registerUserReq 注册用户
     * @return 返回注册结果
     */
    public Result registerUser(RegisterUserReq registerUserReq) {
        Map<String, Object> header = buildHeader();
        String url = Constants.buildUrl(ip, port, "/cams/v1/openapi/user");
        String requestBody = SdkJsonUtils.object2Json(registerUserReq);

        Result result = Result.failure(ErrorEnum.SERVER_INNER_EXCEPTION);
        try {
            // Any exception from sending, parsing or reading the parsed object is caught below and
            // leaves the preset SERVER_INNER_EXCEPTION failure in place.
            String response = HttpClientUtil.sendPost(url, header, requestBody, "application/json;charset=UTF-8");
            RegisterUserResp req = SdkJsonUtils.json2Object(response, RegisterUserResp.class);
            // A non-empty doubleCode is what marks success; any other body is read as an
            // ErrorBean.
            if (StringUtils.isNotEmpty(req.getDoubleCode())) {
                result = Result.success(req);
            } else {
                result = buildErrorResult(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 颁发证书
     *
     * @param issueCertReq 颁发证书
     * @return
     */
    public Result issueCert(IssueCertReq issueCertReq) {
        Map<String, Object> header = buildHeader();
        String url = Constants.buildUrl(ip, port, "/cams/v1/openapi/cert");
        String requestBody = SdkJsonUtils.object2Json(issueCertReq);

        Result result = Result.failure(ErrorEnum.SERVER_INNER_EXCEPTION);
        try {
            String response = HttpClientUtil.sendPost(url, header, requestBody, "application/json;charset=UTF-8");
            IssueCertResp resp = SdkJsonUtils.json2Object(response, IssueCertResp.class);
            // Success is judged only by a non-empty signCert in the parsed response.
            if (StringUtils.isNotEmpty(resp.getSignCert())) {
                result = Result.success(resp);
            } else {
                result = buildErrorResult(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询证书
     *
     * @param queryCertReq 查询证书
     * @return
     */
    public Result queryCert(QueryCertReq queryCertReq) {
        Map<String, Object> header = buildHeader();
        String requestBody = SdkJsonUtils.object2Json(queryCertReq);
        String url = Constants.buildUrl(ip, port, "/cams/v1/openapi/cert/query");

        Result result = Result.failure(ErrorEnum.SERVER_INNER_EXCEPTION);
        try {
            String response = HttpClientUtil.sendPost(url, header, requestBody, "application/json;charset=UTF-8");
            QueryCertResp queryCertResp = SdkJsonUtils.json2Object(response, QueryCertResp.class);
            // A non-null status marks success, whatever that status value is.
            if (null != queryCertResp.getStatus()) {
                result = Result.success(queryCertResp);
            } else {
                result = buildErrorResult(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 吊销证书
     *
     * @param revokeCertReq 吊销证书
     * @return
     */
    public Result revokeCert(RevokeCertReq revokeCertReq) {
        Map<String, Object> header = buildHeader();
        String url = Constants.buildUrl(ip, port, "/cams/v1/openapi/cert/revoke");
        String requestBody = SdkJsonUtils.object2Json(revokeCertReq);

        Result result = Result.failure(ErrorEnum.SERVER_INNER_EXCEPTION);
        try {
            String response = HttpClientUtil.sendPost(url, header, requestBody, "application/json;charset=UTF-8");
            // Revocation expects an empty body on success, so any non-empty body is treated as an
            // error payload.
            if (StringUtils.isEmpty(response)) {
                result = Result.success();
            } else {
                result = buildErrorResult(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 组装失败返回结果
     *
     * @param response
     * @return
     */
    private Result buildErrorResult(String response) {
        // The body is assumed to be error JSON; if it fails to parse, the exception reaches the
        // caller's catch and the preset failure is kept.
        ErrorBean errorBean = SdkJsonUtils.json2Object(response, ErrorBean.class);
        return Result.failure(errorBean);
    }

    /**
     * 组装待签名数据
     *
     * @param sn
     * @param timestamp
     * @return
     */
    private String convertSignData(String sn, Long timestamp) {
        // The signed text is Base64 of "sn:timestamp", with sn as a hex serial; for example,
        // serial "ff" and timestamp 42 give "ff:42", which encodes to "ZmY6NDI=".
        return Base64.toBase64String((sn + ":" + timestamp).getBytes());
    }

    /**
     * 组装请求头
     *
     * @return
     */
    private Map<String, Object> buildHeader() {
        // A new map and timestamp are made for each call, so every request carries its own
        // signature over the current time.
        Map<String, Object> header = new HashMap<>();
        //时间戳
        Long timestamp = SystemClock.millisClock().now();
        header.put("Content-Type", "application/json");
        //sn证书
        header.put("sn", Constants.SIGN_CERT_SN);
        header.put("timestamp", timestamp);
        //签名原文
        String signData = convertSignData(Constants.SIGN_CERT_SN, timestamp);
        header.put("signData", signData);
        //签名数据
        header.put("sign", CertUtils.signByBc(Constants.SIGN_PRIVATEKEY, signData, Constants.ALG_TYPE));
        return header;
    }

    /**
     * 静态获取请求头
     *
     * @return
     */
    private static Map<String, Object> buildStaticHeader() {
        // This builds the same header set as buildHeader but without an instance, so it depends
        // only on the static Constants state.
        Map<String, Object> header = new HashMap<>();
        //获取当前时间戳
        Long timestamp = SystemClock.millisClock().now();
        header.put("Content-Type", "application/json");
        header.put("sn", Constants.SIGN_CERT_SN);
        header.put("timestamp", timestamp);

        // The Base64 encoding of convertSignData is repeated inline here because that method is an
        // instance method.
        String signData = Base64.toBase64String((Constants.SIGN_CERT_SN + ":" + timestamp).getBytes());
        header.put("signData", signData);
        header.put("sign", CertUtils.signByBc(Constants.SIGN_PRIVATEKEY, signData, Constants.ALG_TYPE));
        return header;
    }
}

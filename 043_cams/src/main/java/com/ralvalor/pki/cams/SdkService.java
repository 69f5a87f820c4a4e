/*
 * Wraps the remote certificate service for callers: each constructor first checks that the PKCS#12
 * file exists, builds one ConfigureBean and then has initPkcs12 load the client certificate,
 * private key, key algorithm and hex serial into it. Every public operation builds an HttpParams
 * object from that shared bean and the caller's request, and sends it through
 * ApacheClientHttpUtils.exeHttpsRequest. initPkcs12 must finish before any request object is
 * built, because the header signing in DefaultHttpParams reads the serial, key and algorithm type
 * from the bean. On success, registerUser, issueCert and queryCert replace the string info in the
 * Result with a typed response object, while getCaBaseDn and revokeCert return the Result
 * unchanged.
 */
package com.ralvalor.pki.cams;

import com.ralvalor.pki.cams.core.ConfigureBean;
import com.ralvalor.pki.cams.core.Result;
import com.ralvalor.pki.cams.httpClient.ApacheClientHttpUtils;
import com.ralvalor.pki.cams.httpClient.params.BaseDnParams;
import com.ralvalor.pki.cams.httpClient.params.IssueCertHttpParams;
import com.ralvalor.pki.cams.httpClient.params.QueryCertHttpParams;
import com.ralvalor.pki.cams.httpClient.params.RegisterUserHttpParams;
import com.ralvalor.pki.cams.httpClient.params.RevokeCertHttpParams;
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
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SdkService {
    private static final Logger logger = LoggerFactory.getLogger(SdkService.class);

    /**
     * SDK配置配置类
     */
    private ConfigureBean sdkConfigBean;

    /**
     * SDK 初始化，默认使用国密https连接
     *
     * @param ip                      证书服务ip
     * @param port                    证书服务端口
     * @param deviceCertPath          客户端证书路径
     * @param deviceCertPwd           客户端证书密码
     */
    public SdkService(String ip, String port, String deviceCertPath, String deviceCertPwd) {
        // Only existence is checked here; an unreadable file or a wrong password fails later,
        // inside CertUtils during initPkcs12.
        File file = new File(deviceCertPath);
        if (!file.exists())
            throw new RuntimeException("证书链不存在");
        // The four-argument ConfigureBean leaves isHttps and isGmssl at their default of true, so
        // this constructor always connects over HTTPS with the GMSSL protocol.
        sdkConfigBean = new ConfigureBean(ip, port, deviceCertPath, deviceCertPwd);
        // This fills the certificate, key, algorithm type and serial into sdkConfigBean; until it
        // returns, the bean cannot be used to sign request headers.
        initPkcs12(sdkConfigBean);
    }

    /**
     * SDK 初始化，指定连接方式
     *
     * @param ip                      证书服务ip
     * @param port                    证书服务端口
     * @param deviceCertPath          密钥及其调用证书路径
     * @param deviceCertPwd           密钥及其调用证书密码
     * @param isHttps                 是否使用https链接
     * @param isGmssl                 https链接是否使用国密算法
     */
    public SdkService(String ip, String port, String deviceCertPath, String deviceCertPwd
            , boolean isHttps, boolean isGmssl) {
        // Same existence check as the default constructor, so a missing file fails before any
        // connection settings are stored.
        File file = new File(deviceCertPath);
        if (!file.exists())
            throw new RuntimeException("证书链不存在");
        sdkConfigBean = new ConfigureBean(ip, port, deviceCertPath, deviceCertPwd
                , isHttps, isGmssl);
        // The connection flags chosen here are copied into every request later, through
        // enableHttps and enableGMSSL.
        initPkcs12(sdkConfigBean);
    }


    /**
     * 初始化客户端证书
     *
     * @param sdkConfigBean sdk配置类
     */
    private void initPkcs12(ConfigureBean sdkConfigBean) {
        // The same path and password are read twice, once for the certificate and once for the
        // private key, so both must come from the same PKCS#12 file.
        X509Certificate signCert = CertUtils.getCertFromP12File(
                sdkConfigBean.getSignCertFilePath(), sdkConfigBean.getSignCertFilePwd());
        sdkConfigBean.setSignCert(signCert);
        PrivateKey privateKey = CertUtils.getPrivateKeyByP12File(
                sdkConfigBean.getSignCertFilePath(), sdkConfigBean.getSignCertFilePwd());
        sdkConfigBean.setPrivateKey(privateKey);

        // The algorithm type is taken from the certificate's public key, not from a parameter, and
        // DefaultHttpParams passes it to signByBc to pick the signing scheme.
        int algType = CertUtils.getCertKeyAlg(CertUtils.getPublicKeyByX509Cert(signCert));
        sdkConfigBean.setAlgType(algType);
        // BigInteger.toString(16) gives lowercase hex without leading zeros; for example, serial
        // 255 becomes "ff". This string is sent as the "sn" header and is part of the signed data.
        sdkConfigBean.setSignCertSn(signCert.getSerialNumber().toString(16));
    }

    /**
     * 获取CA信息
     *
     * @return 请求结果
     */
    public Result getCaBaseDn() {
        // The info of the returned Result is left as the decoded body string; no typed response is
        // built here.
        return ApacheClientHttpUtils.exeHttpsRequest(
                new BaseDnParams(this.sdkConfigBean));
    }

    /**
     * 用户注册
     *
     * @param registerUserReq 参数模型
     * @return 实体类
     */
    public Result registerUser(RegisterUserReq registerUserReq) {
        // Logs the request through its toString at debug level.
        logger.debug("registerUser---------:{}", registerUserReq);
        Result result = ApacheClientHttpUtils.exeHttpsRequest(
                new RegisterUserHttpParams(sdkConfigBean, registerUserReq));
        // The JSON in info is converted only on success; on failure the Result carries the
        // ErrorBean and info is left as it is.
        if (result.isSuccess()) {
            RegisterUserResp resp = SdkJsonUtils.json2Object(result.getInfo().toString(), RegisterUserResp.class);
            result.setInfo(resp);
        }
        return result;
    }

    /**
     * 证书签发申请
     *
     * @param issueCertReq 参数模型
     * @return 实体类
     */
    public Result issueCert(IssueCertReq issueCertReq) {
        // Same pattern as registerUser: send the request, then convert the success body into
        // IssueCertResp.
        logger.debug("issueCert---------:{}", issueCertReq);
        Result result = ApacheClientHttpUtils.exeHttpsRequest(
                new IssueCertHttpParams(sdkConfigBean, issueCertReq));
        if (result.isSuccess()) {
            IssueCertResp resp = SdkJsonUtils.json2Object(result.getInfo().toString(), IssueCertResp.class);
            result.setInfo(resp);
        }
        return result;
    }

    /**
     * 证书查询
     *
     * @param queryCertReq 参数模型
     * @return 实体类
     */
    public Result queryCert(QueryCertReq queryCertReq) {
        logger.debug("queryCert---------:{}", queryCertReq);
        Result result = ApacheClientHttpUtils.exeHttpsRequest(
                new QueryCertHttpParams(sdkConfigBean, queryCertReq));
        // On success the JSON string is replaced by QueryCertResp, so callers must check isSuccess
        // before casting info.
        if (result.isSuccess()) {
            QueryCertResp resp = SdkJsonUtils.json2Object(result.getInfo().toString(), QueryCertResp.class);
            result.setInfo(resp);
        }
        return result;
    }

    /**
     * 证书吊销
     *
     * @param revokeCertReq 参数模型
     * @return 实体类
     */
    public Result revokeCert(RevokeCertReq revokeCertReq) {
        logger.debug("revokeCert---------:{}", revokeCertReq);
        Result result = ApacheClientHttpUtils.exeHttpsRequest(
                new RevokeCertHttpParams(sdkConfigBean, revokeCertReq));
        // No typed response is made for a revocation; on success, info holds whatever string
        // parseSuccessBean produced.
        return result;
    }

}

/*
 * Publishes certificates, CRLs, certificate statuses, cross-certificate pairs and root CA updates
 * to an LDAP or OCSP service over HTTP or HTTPS, and reports each outcome as an LDAPResponse. A
 * constructor sets up one PkixIssueReqBuilder that signs with either an in-memory key pair or a
 * key held by index and password in an SDF device, and every publishing method reuses that
 * builder. Each publishing method builds a request, returns a failure at once if building throws,
 * and otherwise hands the request to the private run. The private run picks the client from the
 * URL scheme, posts the encoded request, then checks status code, response status, type, number,
 * nonce, time and signature in that order. Every failure also writes its message to the reason
 * field, so the field holds the last failure message between calls.
 */
package com.ralvalor.pki.ldap.sdk.ca;

import com.ralvalor.pki.asn1.issue.TBSIssueRequest;
import com.ralvalor.pki.asn1.issue.TBSIssueResponse;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.http.GMSSLHttpClient;
import com.ralvalor.pki.gmssl.http.GMSSLHttpsClient;
import com.ralvalor.pki.gmssl.http.bean.GMSSLHttpRequest;
import com.ralvalor.pki.gmssl.http.bean.GMSSLHttpResponse;
import com.ralvalor.pki.gmssl.http.exception.GMSSLHttpException;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLCryptoType;
import com.ralvalor.pki.issue.PkixIssueCRL;
import com.ralvalor.pki.issue.PkixIssueCertStatus;
import com.ralvalor.pki.issue.PkixIssueReq;
import com.ralvalor.pki.issue.PkixIssueReqBuilder;
import com.ralvalor.pki.issue.PkixIssueResp;
import com.ralvalor.pki.issue.TBSIssueCRLReason;
import com.ralvalor.pki.ldap.X509Utils;
import com.ralvalor.pki.ldap.config.HttpRequestHeaderConfig;
import com.ralvalor.pki.ldap.sdk.ca.bean.BCRequestBean;
import com.ralvalor.pki.ldap.sdk.ca.bean.YunHsmRequestBean;

import java.io.IOException;
import java.security.KeyPair;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.security.provider.certpath.X509CertificatePair;

/**
 * 本类主要提供与服务器进行交互的api,其可以提供关于发送证书,更新根证书等功能.
 */
public class LDAPCASDK {
    // 用于与服务器报文交互封装的构造器
    private PkixIssueReqBuilder builder;
    // ldap服务器地址
    private String ldapUrl;
    // ocsp服务器地址
    private String ocspUrl;
    // ldap验签证书
    private List<X509Certificate> ldapSignCerts;
    // ocsp验签证书
    private List<X509Certificate> ocspSignCerts;
    // 设定的时间差
    private int time;
    // 返回的失败信息
    private String reason;
    // 用户根证书
    private X509Certificate userCaCert;
    // 是否使用bc签名
    private boolean isSignByBC;
    // sdf算法
    private SdfCryptoType sdfCryptoType = SdfCryptoType.YUNHSM;

    private Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * CA chain shared by the builder, the HTTPS trust setup and signature checks; element 0 is
     * read for its signature algorithm name and key string, so the list must not be empty when run
     * is used.
     */
    private List<X509Certificate> caCerts;

    /**
     * Sets the tolerance that PkixIssueResp.verifyTime receives for every response; if this is
     * never called it stays 0.
     */
    public void setTime(int time) {
        this.time = time;
    }

    public X509Certificate getUserCaCert() {
        return userCaCert;
    }

    /**
     * The sendCertStatus methods read this field instead of taking it as a parameter, so set it
     * before calling them; until then it is null.
     */
    public void setUserCaCert(X509Certificate userCaCert) {
        this.userCaCert = userCaCert;
    }

    public String getLdapUrl() {
        return ldapUrl;
    }

    public void setLdapUrl(String ldapUrl) {
        this.ldapUrl = ldapUrl;
    }

    public String getOcspUrl() {
        return ocspUrl;
    }

    public void setOcspUrl(String ocspUrl) {
        this.ocspUrl = ocspUrl;
    }

    /**
     * Signs with an in-memory CA key pair, so isSignByBC is true and sdfCryptoType keeps its
     * YUNHSM default, which still reaches the HTTPS client choice and verifySign.
     */
    public LDAPCASDK(List<X509Certificate> caCerts, KeyPair cakeyPair, String ldapUrl, String ocspUrl,
                     List<X509Certificate> ldapSignCerts, List<X509Certificate> ocspSignCerts) {
        this.ldapSignCerts = ldapSignCerts;
        this.ocspSignCerts = ocspSignCerts;
        this.ldapUrl = ldapUrl;
        this.ocspUrl = ocspUrl;
        this.isSignByBC = true;

        this.caCerts = caCerts;
        this.builder = new PkixIssueReqBuilder(cakeyPair, caCerts);
    }

    /**
     * Signs with a device key chosen by index; a null password sets isSignByBC to true and any
     * non-null password sets it to false, which later decides whether run may pick the SDF-aware
     * HTTPS client and what verifySign is given.
     */
    public LDAPCASDK(List<X509Certificate> caCerts, int privateKeyIndex, String privateKeyPassword,
                     SdfCryptoType sdfCryptoType, String ldapUrl, String ocspUrl, List<X509Certificate> ldapSignCerts,
                     List<X509Certificate> ocspSignCerts) {
        this.ldapSignCerts = ldapSignCerts;
        this.ocspSignCerts = ocspSignCerts;
        this.ldapUrl = ldapUrl;
        this.ocspUrl = ocspUrl;
        if (privateKeyPassword == null) {
            this.isSignByBC = true;
        } else {
            this.isSignByBC = false;
        }

        this.caCerts = caCerts;
        this.sdfCryptoType = sdfCryptoType;
        this.builder = new PkixIssueReqBuilder(privateKeyIndex, privateKeyPassword, caCerts, sdfCryptoType);
    }


    /**
     * Same setup as the key-pair constructor, with every value read from the bean.
     */
    public LDAPCASDK(BCRequestBean request) {
        this.ldapSignCerts = request.getLdapSignCerts();
        this.ocspSignCerts = request.getOcspSignCerts();
        this.ldapUrl = request.getLdapUrl();
        this.ocspUrl = request.getOcspUrl();
        this.isSignByBC = true;

        this.caCerts = request.getCaCerts();
        this.builder = new PkixIssueReqBuilder(request.getCakeyPair(), request.getCaCerts());
    }

    /**
     * Same setup as the device-key constructor, with values read from the bean; the builder gets
     * this.sdfCryptoType just after it is copied, so the builder and verifySign see the same type.
     */
    public LDAPCASDK(YunHsmRequestBean request) {
        this.ldapSignCerts = request.getLdapSignCerts();
        this.ocspSignCerts = request.getOcspSignCerts();
        this.ldapUrl = request.getLdapUrl();
        this.ocspUrl = request.getOcspUrl();
        if (null == request.getPrivateKeyPassword()) {
            this.isSignByBC = true;
        } else {
            this.isSignByBC = false;
        }
        this.sdfCryptoType = request.getSdfCryptoType();

        this.caCerts = request.getCaCerts();
        this.builder = new PkixIssueReqBuilder(request.getPrivateKeyIndex(), request.getPrivateKeyPassword(), request.getCaCerts(), this.sdfCryptoType);
    }

    /**
     * 更新ldap服务端存放的根证书
     *
     * @param oldWithNew 旧根证书签发的新根证书
     * @param newWithOld 新根证书签发的旧根证书
     * @param newWithNew 自签的新根证书
     * @return com.ralvalor.pki.ldap.sdk.ca.LDAPResponse
     */
    public LDAPResponse updateRootCACertificateToLDAP(X509Certificate oldWithNew,
                                                      X509Certificate newWithOld,
                                                      X509Certificate newWithNew) {
        PkixIssueReq req = null;
        try {
            // Any exception from the builder becomes a failure response here, and no network call
            // is made.
            req = builder.build(oldWithNew, newWithOld, newWithNew);
        } catch (Exception e) {
            logger.error("构建PkixIsuse结构体失败", e);
            reason = MessageFormat.format("can not build updateRootCACertificateToLDAP PkixisssueReq, {0}", e.getMessage());
            return new LDAPResponse(false, reason);
        }

        // LDAP root updates go to ldapUrl with isOCSPRes false, which run passes on to verifySign.
        return run(req, ldapUrl, false);
    }

    /**
     * 更新ocsp服务端存放的根证书
     *
     * @param oldWithNew 旧根证书签发的新根证书
     * @param newWithOld 新根证书签发的旧根证书
     * @param newWithNew 自签的新根证书
     * @return com.ralvalor.pki.ldap.sdk.ca.LDAPResponse
     */
    public LDAPResponse updateRootCACertificateToOCSP(X509Certificate oldWithNew,
                                                      X509Certificate newWithOld,
                                                      X509Certificate newWithNew) {
        PkixIssueReq req = null;
        try {
            // Builds the same request as the LDAP root update; only the target differs.
            req = builder.build(oldWithNew, newWithOld, newWithNew);
        } catch (Exception e) {
            logger.error("构建PkixIsuse结构体失败", e);
            reason = MessageFormat.format("can not build updateRootCACertificateToOCSP PkixisssueReq, {0}", e.getMessage());
            return new LDAPResponse(false, reason);
        }

        // Sent to ocspUrl with isOCSPRes true, so verifySign is told the OCSP endpoint answered.
        return run(req, ocspUrl, true);
    }

    /**
     * 该方法将单个传入的证书发往ldap服务器
     *
     * @param certificate 证书
     * @return com.ralvalor.pki.ldap.sdk.ca.LDAPResponse
     */
    public LDAPResponse sendCertificate(X509Certificate certificate) {
        PkixIssueReq req = null;
        try {
            // The catch takes every exception, so a certificate the builder rejects gives
            // LDAPResponse(false, reason) instead of propagating.
            req = builder.build(certificate);
        } catch (Exception e) {
            logger.error("构建PkixIsuse结构体失败", e);
            reason = MessageFormat.format("can not build sendCertificate PkixisssueReq, {0}", e.getMessage());
            return new LDAPResponse(false, reason);
        }

        return run(req, ldapUrl, false);
    }

    /**
     * 将多个证书传入的证书发往ldap服务器
     *
     * @param certificates 证书的列表
     * @return com.ralvalor.pki.ldap.sdk.ca.LDAPResponse
     */
    public LDAPResponse sendCertificate(List<X509Certificate> certificates) {
        PkixIssueReq req = null;
        try {
            // The whole list goes into one request, so the caller gets a single result for the
            // batch.
            req = builder.buildSendCerts(certificates);
        } catch (Exception e) {
            logger.error("构建PkixIsuse结构体失败", e);
            reason = MessageFormat.format("can not build sendCertificateList PkixisssueReq, {0}", e.getMessage());
            return new LDAPResponse(false, reason);
        }

        return run(req, ldapUrl, false);
    }

    /**
     * 将单个crl发往ldap服务器
     *
     * @param crlSegment 段号
     * @param crl        CRL
     * @return com.ralvalor.pki.ldap.sdk.ca.LDAPResponse
     */
    public LDAPResponse sendCRL(int crlSegment, X509CRL crl) {
        PkixIssueReq req = null;
        try {
            // crlSegment reaches the builder unchanged; this method does not check its value.
            req = builder.build(crlSegment, crl);
        } catch (Exception e) {
            logger.error("构建PkixIsuse结构体失败", e);
            reason = MessageFormat.format("can not build sendCRL  PkixisssueReq, {0}", e.getMessage());
            return new LDAPResponse(false, reason);
        }

        return run(req, ldapUrl, false);
    }

    /**
     * <p>
     * Description: 将单个crl发往ldap服务器,适用CRL一级目录发布的情形
     * </p>
     *
     * @param stateOrProvinceNum 省或自治区行政机关编号
     * @param crlSegment         段号
     * @param crl                CRL
     * @return com.ralvalor.pki.ldap.sdk.ca.LDAPResponse
     */
    public LDAPResponse sendCRL(int stateOrProvinceNum, int crlSegment, X509CRL crl) {
        PkixIssueReq req = null;
        try {
            // The province number goes to the builder ahead of the segment for single-level
            // directory publishing; neither number is checked here.
            req = builder.build(stateOrProvinceNum, crlSegment, crl);
        } catch (Exception e) {
            logger.error("构建PkixIsuse结构体失败", e);
            reason = MessageFormat.format("can not build sendCRL  PkixisssueReq, {0}", e.getMessage());
            return new LDAPResponse(false, reason);
        }

        return run(req, ldapUrl, false);
    }


    /**
     * 将多个crl发往ldap服务器
     *
     * @param list 参见{@link PkixIssueCRL}
     * @return com.ralvalor.pki.ldap.sdk.ca.LDAPResponse
     */
    public LDAPResponse sendCRL(List<PkixIssueCRL> list) {
        PkixIssueReq req = null;
        try {
            // One request carries every PkixIssueCRL in the list; the reason text differs from the
            // single-CRL overloads so logs show which one failed.
            req = builder.buildSendCrls(list);
        } catch (Exception e) {
            logger.error("构建PkixIsuse结构体失败", e);
            reason = MessageFormat.format("can not build sendCRLList PkixisssueReq, {0}", e.getMessage());
            return new LDAPResponse(false, reason);
        }

        return run(req, ldapUrl, false);
    }

    /**
     * 根据crlReason所指向的具体事件来重新设置证书的状态
     *
     * @param crlReason       原因
     * @param cert            证书
     * @return com.ralvalor.pki.ldap.sdk.ca.LDAPResponse
     */
    public LDAPResponse sendCertStatus(TBSIssueCRLReason crlReason, X509Certificate cert) {
        PkixIssueReq req = null;
        try {
            // Uses the userCaCert field, so the value last given to setUserCaCert is what the
            // request carries.
            req = builder.build(crlReason, cert, userCaCert);
        } catch (Exception e) {
            logger.error("构建PkixIsuse结构体失败", e);
            reason = MessageFormat.format("can not build sendCertStatus PkixisssueReq, {0}", e.getMessage());
            return new LDAPResponse(false, reason);
        }

        // Certificate status changes go to the OCSP endpoint with isOCSPRes true.
        return run(req, ocspUrl, true);
    }

    /**
     * 根据crlReason所指向的具体事件,时间,来重新设置证书的状态
     *
     * @param crlReason       原因
     * @param cert            证书
     * @param date            时间
     * @return com.ralvalor.pki.ldap.sdk.ca.LDAPResponse
     */
    public LDAPResponse sendCertStatus(TBSIssueCRLReason crlReason, X509Certificate cert, Date date) {
        PkixIssueReq req = null;
        try {
            // The date is handed to the builder with the reason; otherwise this matches the
            // two-argument overload.
            req = builder.build(crlReason, cert, date, userCaCert);
        } catch (Exception e) {
            logger.error("构建PkixIsuse结构体失败", e);
            reason = MessageFormat.format("can not build sendCertStatus PkixisssueReq, {0}", e.getMessage());
            return new LDAPResponse(false, reason);
        }

        return run(req, ocspUrl, true);
    }

    /**
     * 批量重新设置证书的状态
     *
     * @param list 证书状态列表
     * @return com.ralvalor.pki.ldap.sdk.ca.LDAPResponse
     */
    public LDAPResponse sendCertStatus(List<PkixIssueCertStatus> list) {
        PkixIssueReq req = null;
        try {
            // Every status in the list is built against the same userCaCert field.
            req = builder.buildSendCertStatuses(list, userCaCert);
        } catch (Exception e) {
            logger.error("构建PkixIsuse结构体失败", e);
            reason = MessageFormat.format("can not build sendCertStatusList PkixisssueReq, {0}", e.getMessage());
            return new LDAPResponse(false, reason);
        }

        return run(req, ocspUrl, true);
    }

    /**
     * 将交叉证书对传入ldap服务器
     *
     * @param pair 交叉证书对
     * @return com.ralvalor.pki.ldap.sdk.ca.LDAPResponse
     */
    public LDAPResponse sendCrossCertificate(X509CertificatePair pair) {
        PkixIssueReq req = null;
        try {
            // The caller's pair is passed as is, with no check of which halves are present.
            req = builder.build(pair);
        } catch (Exception e) {
            logger.error("构建PkixIsuse结构体失败", e);
            reason = MessageFormat.format("can not build sendCrossCertificate PkixisssueReq, {0}", e.getMessage());
            return new LDAPResponse(false, reason);
        }

        return run(req, ldapUrl, false);
    }

    /**
     * 将只含前向证书的交叉证书对传入ldap服务器
     *
     * @param forward 前向证书
     * @return com.ralvalor.pki.ldap.sdk.ca.LDAPResponse
     */
    public LDAPResponse sendCrossCertificateIssueToThisCA(X509Certificate forward) {
        X509CertificatePair pair = null;
        try {
            // Only the forward half is set; if the JDK pair constructor throws
            // CertificateException, a failure is returned before any request is built.
            pair = new X509CertificatePair(forward, null);
        } catch (CertificateException e) {
            logger.error("不能使用该证书构造交叉证书对", e);
            reason = MessageFormat.format("can not use IssueToThisCA  build X509CertificatePair, {0}", e.getMessage());
            return new LDAPResponse(false, reason);
        }

        PkixIssueReq req = null;
        try {
            // Forward-only pairs go through buildForward rather than the general build.
            req = builder.buildForward(pair);
        } catch (Exception e) {
            logger.error("构建PkixIsuse结构体失败", e);
            reason = MessageFormat.format("can not build sendCrossCertificateToCA PkixisssueReq, {0}", e.getMessage());
            return new LDAPResponse(false, reason);
        }

        return run(req, ldapUrl, false);
    }

    /**
     * 结合userCaCert发布只含后向证书的交叉证书对
     *
     * @param reverse    后向证书
     * @param userCaCert 用户根证书
     * @return com.ralvalor.pki.ldap.sdk.ca.LDAPResponse
     */
    public LDAPResponse sendCrossCertificateIssueByThisCA(X509Certificate reverse, X509Certificate userCaCert) {
        X509CertificatePair pair = null;
        try {
            // Only the reverse half is set; a CertificateException here ends the call before the
            // builder runs.
            pair = new X509CertificatePair(null, reverse);
        } catch (CertificateException e) {
            logger.error("不能使用该证书构造交叉证书对", e);
            reason = MessageFormat.format("can not use IssueByThisCA  build X509CertificatePair, {0}", e.getMessage());
            return new LDAPResponse(false, reason);
        }

        PkixIssueReq req = null;
        try {
            // The userCaCert parameter hides the field of the same name, so the caller's
            // certificate goes to buildReserve and the field is left as it was.
            req = builder.buildReserve(pair, userCaCert);
        } catch (Exception e) {
            logger.error("构建PkixIsuse结构体失败", e);
            reason = MessageFormat.format("can not build sendCrossCertificateToCA PkixisssueReq, {0}", e.getMessage());
            return new LDAPResponse(false, reason);
        }

        return run(req, ldapUrl, false);
    }

    /**
     * <p>
     * Description: 由本CA的根证书签发的交叉证书的发布
     * </p>
     *
     * @param reverse 后向证书
     * @return com.ralvalor.pki.ldap.sdk.ca.LDAPResponse
     */
    public LDAPResponse sendCrossCertificateIssueByThisCA(X509Certificate reverse) {
        X509CertificatePair pair = null;
        try {
            pair = new X509CertificatePair(null, reverse);
        } catch (CertificateException e) {
            logger.error("不能使用该证书构造交叉证书对", e);
            reason = MessageFormat.format("can not use IssueByThisCA  build X509CertificatePair, {0}", e.getMessage());
            return new LDAPResponse(false, reason);
        }

        PkixIssueReq req = null;
        try {
            // Unlike the two-argument overload, the reverse-only pair goes through the general
            // build with no user root certificate.
            req = builder.build(pair);
        } catch (Exception e) {
            logger.error("构建PkixIsuse结构体失败", e);
            reason = MessageFormat.format("can not build sendCrossCertificateByCA PkixisssueReq, {0}", e.getMessage());
            return new LDAPResponse(false, reason);
        }

        return run(req, ldapUrl, false);
    }

    /**
     * 将由前向证书和后向证书构成的交叉证书对传入ldap服务器
     *
     * @param forward 前向证书
     * @param reverse 后向证书
     * @return com.ralvalor.pki.ldap.sdk.ca.LDAPResponse
     */
    public LDAPResponse sendCrossCertificate(X509Certificate forward,
                                             X509Certificate reverse) {
        X509CertificatePair pair = null;
        try {
            // Both halves are set; a CertificateException from the pair constructor is reported
            // before the builder runs.
            pair = new X509CertificatePair(forward, reverse);
        } catch (CertificateException e) {
            logger.error("不能使用这两个证书构造交叉证书对", e);
            reason = MessageFormat.format("can not use these two certs build X509CertificatePair, {0}", e.getMessage());
            return new LDAPResponse(false, reason);
        }

        PkixIssueReq req = null;
        try {
            req = builder.build(pair);
        } catch (Exception e) {
            logger.error("构建PkixIsuse结构体失败", e);
            reason = MessageFormat.format("can not build sendCrossCertificate PkixisssueReq, {0}", e.getMessage());
            return new LDAPResponse(false, reason);
        }

        return run(req, ldapUrl, false);
    }

    // 与服务器构造连接，发送请求并校验响应
    private LDAPResponse run(PkixIssueReq req, String url, boolean isOCSPRes) {
        // 构建请求的Request
        GMSSLHttpRequest request = new GMSSLHttpRequest();
        // Headers are fetched from HttpRequestHeaderConfig on each call.
        request.setUrl(url);
        request.setHeaders(HttpRequestHeaderConfig.getHeaders());
        // 初始化HttpsClient
        GMSSLHttpClient client = null;
        if (url.startsWith("https")) {
            try {
                // Copies caCerts into the array the HTTPS client is built from; caCerts must not
                // be empty, because element 0 is read next.
                X509Certificate[] certs = new X509Certificate[this.caCerts.size()];
                for (int i = 0; i < this.caCerts.size(); i++) {
                    certs[i] = this.caCerts.get(i);
                }
                String signAlgName = this.caCerts.get(0).getSigAlgName();
                // The SDF-aware client is chosen only when all three hold: signing is not through
                // BC, the first CA certificate's algorithm name contains SM2, and the global
                // crypto type is XDJA_HSM; its flag is true only for YUNHSM. Example: a
                // password-backed key, an SM3withSM2 certificate and XDJA_HSM select it, while a
                // null password always gives the plain client.
                if (!isSignByBC && signAlgName.contains("SM2") && GMSSLCryptoType.XDJA_HSM == GMSSLPkiCryptoInit.getCryptoType()) {
                    client = new GMSSLHttpsClient(certs, this.sdfCryptoType == SdfCryptoType.YUNHSM);
                } else {
                    client = new GMSSLHttpsClient(certs);
                }
            } catch (GMSSLHttpException e) {
                logger.error("构造 trust keystore 异常", e);
                reason = MessageFormat.format("generate trust keystore is failure, {0}", e.getMessage());
                return new LDAPResponse(false, reason);
            }
        } else if (url.startsWith("http")) {
            // Plain HTTP needs no trust material, so caCerts is not read on this path.
            client = new GMSSLHttpClient();
        } else {
            logger.error("传入的url格式异常" + url);
            reason = MessageFormat.format("url type is error url = {0}", url);
            return new LDAPResponse(false, reason);
        }

        // 获取返回体
        GMSSLHttpResponse responseEntity = null;
        try {
            // 设置请求体
            request.setBody(req.getEncoded());
        } catch (IOException e) {
            logger.error("PkixIsuse转换二进制失败", e);
            reason = MessageFormat.format("pkixIssueReq getEncode is failure, {0}", e.getMessage());
            return new LDAPResponse(false, reason);
        }

        try {
            if (logger.isDebugEnabled()) {
                logger.debug("start send post request, url = {}", url);
            }
            // Any exception from post, not only a refused connection, is reported with the
            // Connection refused text.
            responseEntity = client.post(request);
        } catch (Exception e) {
            logger.error("连接服务器失败, ", e);
            reason = MessageFormat.format("Connection refused, {0}", e.getMessage());
            return new LDAPResponse(false, reason);
        }

        // Only codes from 400 to 599 are rejected here. Example: 404 gives bad request, 503 gives
        // Internal Server Error, and 200 or 302 both continue to body parsing.
        if (responseEntity.getStatusCode() >= 400 && responseEntity.getStatusCode() < 500) {
            logger.error("请求参数有误");
            reason = "bad request";
            return new LDAPResponse(false, reason);
        }
        if (responseEntity.getStatusCode() >= 500 && responseEntity.getStatusCode() < 600) {
            logger.error("服务器初始化错误");
            reason = "Internal Server Error";
            return new LDAPResponse(false, reason);
        }
        PkixIssueResp resp;
        try {
            // A body that cannot be parsed as PkixIssueResp ends the call with a failure.
            resp = new PkixIssueResp(responseEntity.getBody());
        } catch (Exception e) {
            logger.error("不能解析PkixIssueRessp结构体 ", e);
            reason = MessageFormat.format("can not resolve this response struct, {0}", e.getMessage());
            return new LDAPResponse(false, reason);
        }
        // Both inner structures are cast to their concrete request and response types so the
        // checks below can compare their fields.
        TBSIssueResponse respIssue = (TBSIssueResponse) resp.getPkixIssue().getTBSIssue();
        TBSIssueRequest reqIssue = (TBSIssueRequest) req.getPkixIssue().getTBSIssue();

        try {
            // A status type of 1 is rejected and any other value continues; an exception while
            // reading the status is also a failure.
            if (resp.getStatus().getType() == 1) {
                logger.error("返回状态码有误，请重新发送数据 ");
                reason = "response status code is error, please resend";
                return new LDAPResponse(false, reason);
            }
        } catch (Exception e) {
            logger.error("未知的返回状态", e);
            reason = MessageFormat.format("unknown response status code type , {0}", e.getMessage());
            return new LDAPResponse(false, reason);
        }

        // The response is matched against the request that was sent, by type, then number, then
        // transaction nonce, before time and signature are checked.
        if (!PkixIssueResp.verifyType(reqIssue, respIssue)) {
            logger.error("请求结构体和响应结构体的type不相同");
            reason = "request struct's type is not equals response struct's type";
            return new LDAPResponse(false, reason);
        }

        if (!PkixIssueResp.verifyNumber(reqIssue, respIssue)) {
            logger.error("请求结构体和响应结构体的number不相同");
            reason = "request struct's number is not equals response struct's number";
            return new LDAPResponse(false, reason);
        }

        if (!PkixIssueResp.verifyTranNonce(reqIssue, respIssue)) {
            logger.error("请求结构体和相应结构体的随机数不相同");
            reason = "request struct's transNonce is not equals response struct's tranNonce";
            return new LDAPResponse(false, reason);
        }
        try {
            // verifyTime weighs the response time against the time field; a time that cannot be
            // parsed gets its own failure message, apart from a late response.
            if (!PkixIssueResp.verifyTime(respIssue, this.time)) {
                logger.error("收到相应的时间超过了设定时间");
                reason = "timeout";
                return new LDAPResponse(false, reason);
            }
        } catch (ParseException e) {
            logger.error("无法从响应结构体得到相应时间", e);
            reason = MessageFormat.format("can not get response body time, {0}", e.getMessage());
            return new LDAPResponse(false, reason);
        }
        try {
            // The signature is checked last, against caCerts and both signer lists; isOCSPRes,
            // isSignByBC and sdfCryptoType tell verifySign which endpoint answered and how the
            // signing key is held.
            if (!PkixIssueResp.verifySign(resp, caCerts, isOCSPRes,
                    this.ocspSignCerts, this.ldapSignCerts, this.isSignByBC, this.sdfCryptoType)) {
                logger.error("响应结构体签名无效");
                reason = "signature is not valid";
                return new LDAPResponse(false, reason);
            }
        } catch (Exception e) {
            logger.error("无法进行验签", e);
            reason = MessageFormat.format("can not verify signature, {0}", e.getMessage());
            return new LDAPResponse(false, reason);
        }

        // Success is returned only after every check passes; reason is not cleared, so it still
        // holds any earlier failure message.
        logger.info("----------操作成功-----------");
        return new LDAPResponse(true, "success");
    }

    /**
     * Posts the caller's sign value and a key string taken from the first CA certificate as the
     * form parameters keyStr and sign, choosing the client by URL scheme as the private run does.
     * Success means only that the status code was outside 400 to 599, since the body is neither
     * parsed nor verified.
     */
    public LDAPResponse run(String sign, String url) {
        // 构建请求的Request
        GMSSLHttpRequest request = new GMSSLHttpRequest();
        request.setUrl(url);
        request.setHeaders(HttpRequestHeaderConfig.getHeaders());

        Map<String, String> paramMap = new HashMap<String, String>();
        try {
            // If the key string cannot be taken from the certificate, the failure is reported with
            // the trust keystore message text.
            String keyStr = X509Utils.getKeyFromCertificate(this.caCerts.get(0));
            paramMap.put("keyStr", keyStr);
            paramMap.put("sign", sign);
        } catch (Exception e) {
            logger.error("构造 trust keystore 异常", e);
            reason = MessageFormat.format("generate trust keystore is failure, {0}", e.getMessage());
            return new LDAPResponse(false, reason);
        }

        // 初始化HttpsClient

        GMSSLHttpClient client = null;
        // Same client choice as the private run, including testing https before http.
        if (url.startsWith("https")) {
            try {
                X509Certificate[] certs = new X509Certificate[this.caCerts.size()];
                for (int i = 0; i < this.caCerts.size(); i++) {
                    certs[i] = this.caCerts.get(i);
                }
                String signAlgName = this.caCerts.get(0).getSigAlgName();
                if (!isSignByBC && signAlgName.contains("SM2") && GMSSLCryptoType.XDJA_HSM == GMSSLPkiCryptoInit.getCryptoType()) {
                    client = new GMSSLHttpsClient(certs, this.sdfCryptoType == SdfCryptoType.YUNHSM);
                } else {
                    client = new GMSSLHttpsClient(certs);
                }
            } catch (GMSSLHttpException e) {
                logger.error("构造 trust keystore 异常", e);
                reason = MessageFormat.format("generate trust keystore is failure, {0}", e.getMessage());
                return new LDAPResponse(false, reason);
            }
        } else if (url.startsWith("http")) {
            client = new GMSSLHttpClient();
        } else {
            logger.error("传入的url格式异常" + url);
            reason = MessageFormat.format("url type is error url = {0}", url);
            return new LDAPResponse(false, reason);
        }

        // 获取返回体
        GMSSLHttpResponse responseEntity = null;
        try {
            // The parameters are set inside the try, so an error while setting them is also
            // reported with the Connection refused text.
            request.setParams(paramMap);
            responseEntity = client.post(request);
        } catch (Exception e) {
            logger.error("连接服务器失败, ", e);
            reason = MessageFormat.format("Connection refused, {0}", e.getMessage());
            return new LDAPResponse(false, reason);
        }
        // Only codes from 400 to 599 are rejected; any other status code, for example 302, counts
        // as success.
        if (responseEntity.getStatusCode() >= 400 && responseEntity.getStatusCode() < 500) {
            logger.error("请求参数有误");
            reason = "bad request";
            return new LDAPResponse(false, reason);
        }
        if (responseEntity.getStatusCode() >= 500 && responseEntity.getStatusCode() < 600) {
            logger.error("服务器初始化错误");
            reason = "Internal Server Error";
            return new LDAPResponse(false, reason);
        }
        return new LDAPResponse(true, "success");
    }

}

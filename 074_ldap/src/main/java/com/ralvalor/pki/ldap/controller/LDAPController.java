/*
 * Spring REST controller under /api/v1/ldapserver that takes a raw byte body, parses it as a
 * PkixIssueReq, chooses CA certificates and signing material, and builds a PkixIssueRespBuilder
 * that fits the crypto type ("YUNHSM", "PCIE" or "BC"). It checks the request signature against
 * the CA chain and then passes the request and builder to OpenLDAPService.pkixIssue, which returns
 * the encoded response. Failures before a signature check return an empty body with status 400 or
 * 500. A signature that fails to verify returns an encoded Error response instead. A test endpoint
 * verifies a Base64 signature over the fixed text "LDAP" against the chain selected by a
 * caller-supplied key string. The BC and SDF verification helpers pick a verifier by signature
 * algorithm name.
 */
package com.ralvalor.pki.ldap.controller;

import com.ralvalor.pki.gmssl.core.utils.GMSSLBCSignUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLECSignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRSASignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2SignUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;
import com.ralvalor.pki.issue.PkixIssueReq;
import com.ralvalor.pki.issue.PkixIssueRespBuilder;
import com.ralvalor.pki.issue.TBSIssueResponseStatus;
import com.ralvalor.pki.ldap.X509Utils;
import com.ralvalor.pki.ldap.config.ErrorEnum;
import com.ralvalor.pki.ldap.config.LDAPConfiguration;
import com.ralvalor.pki.ldap.service.OpenLDAPService;

import java.security.KeyPair;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.bouncycastle.asn1.ocsp.Signature;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/v1/ldapserver")
public class LDAPController {

    /**
     * Supplies the crypto type, CA certificates, key index/password, sign key, the CA-to-LDAP map
     * and initInstance; every handler reads it, and pkixIssue calls initInstance on it for each
     * request.
     */
    @Autowired
    private LDAPConfiguration ldapConfiguration;

    @Autowired
    private OpenLDAPService openLDAPService;

    private Logger logger = LoggerFactory.getLogger(getClass());


    /**
     * 废弃
     */
    @Deprecated
    public byte[] pkixissue(@RequestBody byte[] requestBody, HttpServletResponse response) {
        // Everything here comes from the single global configuration, not from the CA that signed
        // the request. For YUNHSM, a null private key password selects the builder that also
        // carries the configured sign KeyPair; otherwise the index/password form is used. PCIE
        // uses index/password, BC uses only the KeyPair, and any other value returns an empty body
        // with status 500.
        logger.info("------------访问服务器成功------------");
        PkixIssueRespBuilder pkixIssueRespBuilder;
        List<X509Certificate> caCerts;
        PkixIssueReq req;
        String cryptoType;
        // Any exception while reading configuration also gives 500 and an empty body, before the
        // request body is parsed at all.
        try {
            caCerts = ldapConfiguration.getCaCerts();
            cryptoType = ldapConfiguration.getCryptoType();
            if ("YUNHSM".equalsIgnoreCase(cryptoType)) {
                // 加密机类型配置为软加密
                if (ldapConfiguration.getPrivateKeyPassword() == null) {
                    KeyPair keyPair = ldapConfiguration.getSignKey();
                    pkixIssueRespBuilder = new PkixIssueRespBuilder(ldapConfiguration.getPrivateKeyIndex(), ldapConfiguration.getPrivateKeyPassword(), caCerts, SdfCryptoType.YUNHSM, keyPair);
                    if (logger.isDebugEnabled()) {
                        logger.debug("使用加密机验签");
                    }
                } else {
                    pkixIssueRespBuilder = new PkixIssueRespBuilder(ldapConfiguration.getPrivateKeyIndex(), ldapConfiguration.getPrivateKeyPassword(), caCerts, SdfCryptoType.YUNHSM);
                    if (logger.isDebugEnabled()) {
                        logger.debug("使用加密机验签");
                    }
                }
            } else if ("PCIE".equalsIgnoreCase(cryptoType)) {
                pkixIssueRespBuilder = new PkixIssueRespBuilder(ldapConfiguration.getPrivateKeyIndex(), ldapConfiguration.getPrivateKeyPassword(), caCerts, SdfCryptoType.PCIE);

                if (logger.isDebugEnabled()) {
                    logger.debug("使用PCIE卡验签");
                }
            } else if ("BC".equalsIgnoreCase(cryptoType)) {

                pkixIssueRespBuilder = new PkixIssueRespBuilder(ldapConfiguration.getSignKey(), caCerts);
                if (logger.isDebugEnabled()) {
                    logger.debug("使用BC模式验签");
                }
            } else {
                logger.error("配置文件验签方式配置有误");
                response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
                return new byte[0];
            }
        } catch (Exception e) {
            logger.error("读取配置证书失败", e);
            response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
            return new byte[0];
        }

        // Parsing and verification share one try, so a malformed body and an exception thrown by
        // verification both map to 400. A signature that merely fails to verify returns an Error
        // response encoded with the sign certificate's algorithm name.
        try {
            req = new PkixIssueReq(requestBody);
            logger.info("请求结构体类型为 {}", req.getTBSIssueType());
            // Verification follows the builder choice: PCIE, and YUNHSM with a password, verify
            // through SDF; YUNHSM without a password, BC and any other value reaching here verify
            // through BC.
            if ("PCIE".equalsIgnoreCase(cryptoType)) {
                if (!req.verifySignatureBySdf(caCerts, SdfCryptoType.PCIE)) {
                    logger.error("请求结构体签名无效");
                    return pkixIssueRespBuilder.build(req, TBSIssueResponseStatus.Error, ldapConfiguration.getSignCert().getSigAlgName()).getEncoded();
                }
            } else if ("YUNHSM".equalsIgnoreCase(cryptoType)) {
                if (ldapConfiguration.getPrivateKeyPassword() != null) {
                    if (!req.verifySignatureBySdf(caCerts, SdfCryptoType.YUNHSM)) {
                        logger.error("请求结构体签名无效");
                        return pkixIssueRespBuilder.build(req, TBSIssueResponseStatus.Error, ldapConfiguration.getSignCert().getSigAlgName()).getEncoded();
                    }
                } else {
                    if (!req.verifySignatureByBC(caCerts)) {
                        logger.error("请求结构体签名无效");
                        return pkixIssueRespBuilder.build(req, TBSIssueResponseStatus.Error, ldapConfiguration.getSignCert().getSigAlgName()).getEncoded();
                    }
                }
            } else {
                if (!req.verifySignatureByBC(caCerts)) {
                    logger.error("请求结构体签名无效");
                    return pkixIssueRespBuilder.build(req, TBSIssueResponseStatus.Error, ldapConfiguration.getSignCert().getSigAlgName()).getEncoded();
                }
            }
        } catch (Exception e) {
            logger.error("无法解析请求结构体 ", e);
            response.setStatus(HttpStatus.BAD_REQUEST.value());
            return new byte[0];
        }

        // The request reaches the service only after verification succeeds; exceptions from
        // storage give 500.
        try {
            return openLDAPService.pkixIssue(req, pkixIssueRespBuilder);
        } catch (Exception e) {
            logger.error("向LDAP存储失败 ", e);
            response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
            return new byte[0];
        }
    }

    @PostMapping(value = "/pkixissue")
    public byte[] pkixIssue(@RequestBody byte[] requestBody, HttpServletRequest httpReq, HttpServletResponse response) {
        PkixIssueReq req;
        // Parsing comes first here because the CA that signed the request decides which
        // configuration entry applies; a body that fails to parse gives 400.
        try {
            req = new PkixIssueReq(requestBody);
        } catch (Exception e) {
            logger.error("无法解析请求结构体 ", e);
            response.setStatus(HttpStatus.BAD_REQUEST.value());
            return new byte[0];
        }

        PkixIssueRespBuilder pkixIssueRespBuilder;
        List<Object> bussnessLDAPInfoList;
        List<X509Certificate> caCerts;
        try {
            // 获取请求签名时使用的CA证书
            Signature signature = req.issue.getSignature();
            // The signing CA certificate is read from the request's signature and reduced to a key
            // string that indexes the CA-to-LDAP map.
            X509Certificate caCert = X509Utils.getCertFromSignature(signature);
            String keyStr = X509Utils.getKeyFromCertificate(caCert);

            // 根据CA证书找到对应的LDAP配置信息
            List<List<X509Certificate>> caList = ldapConfiguration.getAllCAListFromPath(ldapConfiguration.getCaCert());
            // The CA lists and the map are rebuilt from the configured CA path on every request
            // rather than cached in the controller.
            Map<String, Object> bussnessLDAPInfoMap = ldapConfiguration.getCAToLDAPMap(caList);
            bussnessLDAPInfoList = (List<Object>) bussnessLDAPInfoMap.get(keyStr);
            // When there is no direct entry under keyStr, X509Utils.getListFromCAToOCSPMap is
            // tried with the same map and CA lists; if that is also null or empty the request ends
            // with 500.
            if (bussnessLDAPInfoList == null || bussnessLDAPInfoList.isEmpty()) {
                bussnessLDAPInfoList = X509Utils.getListFromCAToOCSPMap(bussnessLDAPInfoMap, caList, keyStr);
            }
            if (bussnessLDAPInfoList == null || bussnessLDAPInfoList.isEmpty()) {
                logger.error("签名CA证书未配置");
                response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
                return new byte[0];
            }
            // The casts in this method fix the entry layout: index 0 is the CA chain, index 1 the
            // LDAP signing certificate, index 2 either a KeyPair or a String[] of key index and
            // password.
            caCerts = (List<X509Certificate>) bussnessLDAPInfoList.get(0);
        } catch (Exception e) {
            logger.error("获取签名CA证书异常", e);
            response.setStatus(HttpStatus.BAD_REQUEST.value());
            return new byte[0];
        }

        logger.info("------------访问服务器成功------------");

        // cryptoType is a local copy, so the override below changes only this request, not the
        // configuration.
        String cryptoType = ldapConfiguration.getCryptoType();
        X509Certificate ldapSignCert = (X509Certificate) bussnessLDAPInfoList.get(1);
        // Example: with YUNHSM configured and an LDAP sign certificate whose algorithm name is
        // "SHA256withRSA", the name lacks "SM2", so this request is handled entirely as BC.
        if ("YUNHSM".equalsIgnoreCase(cryptoType)) {
            //整个container用的加密机，但是某个ca证书使用的签名算法不是sm算法的话就用bc模式
            if (!ldapSignCert.getSigAlgName().contains("SM2")) {
                cryptoType = "BC";
            }
        }

        // 处理器初始化
        ldapConfiguration.initInstance(cryptoType);
        // Its runtime type must match the branch taken below. It is a KeyPair for BC, and for
        // YUNHSM when the global password is null. It is a String[] {index, password} otherwise. A
        // mismatched cast or a non-numeric index throws and is answered with 500.
        Object privateKeyOrString = bussnessLDAPInfoList.get(2);

        try {
            if ("YUNHSM".equalsIgnoreCase(cryptoType)) {
                // 加密机类型配置为软加密
                if (ldapConfiguration.getPrivateKeyPassword() == null) {
                    // Which YUNHSM form is used depends on the global password, while the KeyPair
                    // or index/password itself comes from the per-CA entry.
                    KeyPair keyPair = (KeyPair) privateKeyOrString;
                    pkixIssueRespBuilder = new PkixIssueRespBuilder(ldapConfiguration.getPrivateKeyIndex(), ldapConfiguration.getPrivateKeyPassword(), caCerts, SdfCryptoType.YUNHSM, keyPair);
                    if (logger.isDebugEnabled()) {
                        logger.debug("使用加密机验签");
                    }
                } else {
                    String[] pkArr = (String[]) privateKeyOrString;
                    pkixIssueRespBuilder = new PkixIssueRespBuilder(Integer.parseInt(pkArr[0]), pkArr[1], caCerts, SdfCryptoType.YUNHSM);
                    if (logger.isDebugEnabled()) {
                        logger.debug("使用加密机验签");
                    }
                }
            } else if ("PCIE".equalsIgnoreCase(cryptoType)) {
                String[] pkArr = (String[]) privateKeyOrString;
                pkixIssueRespBuilder = new PkixIssueRespBuilder(Integer.parseInt(pkArr[0]), pkArr[1], caCerts, SdfCryptoType.PCIE);

                if (logger.isDebugEnabled()) {
                    logger.debug("使用PCIE卡验签");
                }
            } else if ("BC".equalsIgnoreCase(cryptoType)) {
                KeyPair keyPair = (KeyPair) privateKeyOrString;
                pkixIssueRespBuilder = new PkixIssueRespBuilder(keyPair, caCerts);
                if (logger.isDebugEnabled()) {
                    logger.debug("使用BC模式验签");
                }
            } else {
                logger.error("配置文件验签方式配置有误");
                response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
                return new byte[0];
            }
        } catch (Exception e) {
            logger.error("读取配置证书失败", e);
            response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
            return new byte[0];
        }

        try {
            // Same dispatch as the builder choice above, except that Error responses are signed
            // using the per-CA LDAP sign certificate instead of the global one.
            logger.info("请求结构体类型为 {}", req.getTBSIssueType());
            if ("PCIE".equalsIgnoreCase(cryptoType)) {

                if (!req.verifySignatureBySdf(caCerts, SdfCryptoType.PCIE)) {
                    logger.error("请求结构体签名无效");
                    return pkixIssueRespBuilder.build(req, TBSIssueResponseStatus.Error, ldapSignCert).getEncoded();
                }
            } else if ("YUNHSM".equalsIgnoreCase(cryptoType)) {
                // The check uses the global password, the same test that chose the builder, so SDF
                // verification pairs with the index/password builder and BC verification with the
                // KeyPair builder.
                if (ldapConfiguration.getPrivateKeyPassword() != null) {
                    if (!req.verifySignatureBySdf(caCerts, SdfCryptoType.YUNHSM)) {
                        logger.error("请求结构体签名无效");
                        return pkixIssueRespBuilder.build(req, TBSIssueResponseStatus.Error, ldapSignCert).getEncoded();
                    }
                } else {
                    if (!req.verifySignatureByBC(caCerts)) {
                        logger.error("请求结构体签名无效");
                        return pkixIssueRespBuilder.build(req, TBSIssueResponseStatus.Error, ldapSignCert).getEncoded();
                    }
                }
            } else {
                if (!req.verifySignatureByBC(caCerts)) {
                    logger.error("请求结构体签名无效");
                    return pkixIssueRespBuilder.build(req, TBSIssueResponseStatus.Error, ldapSignCert).getEncoded();
                }
            }
        } catch (Exception e) {
            logger.error("无法解析请求结构体 ", e);
            response.setStatus(HttpStatus.BAD_REQUEST.value());
            return new byte[0];
        }

        try {
            // The per-CA LDAP sign certificate is passed along so the service can use it for the
            // response.
            return openLDAPService.pkixIssue(req, pkixIssueRespBuilder, ldapSignCert);
        } catch (Exception e) {
            logger.error("向LDAP存储失败 ", e);
            response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
            return new byte[0];
        }
    }


    /**
     * LDAP连通测试
     */
    @RequestMapping(value = "/pkixissue/test", method = RequestMethod.POST)
    public Object caConnectLDAPTest(@RequestParam String sign, String keyStr, HttpServletResponse resp) {
        // Same CA-entry lookup as pkixIssue, but keyed by the caller-supplied keyStr rather than
        // one taken from a request signature.
        try {

            List<List<X509Certificate>> caList = ldapConfiguration.getAllCAListFromPath(ldapConfiguration.getCaCert());
            Map<String, Object> bussnessLDAPInfoMap = ldapConfiguration.getCAToLDAPMap(caList);
            List<Object> bussnessLDAPInfoList = (List<Object>) bussnessLDAPInfoMap.get(keyStr);
            if (bussnessLDAPInfoList == null || bussnessLDAPInfoList.isEmpty()) {
                bussnessLDAPInfoList = X509Utils.getListFromCAToOCSPMap(bussnessLDAPInfoMap, caList, keyStr);
            }


            String cryptoType = ldapConfiguration.getCryptoType();
            // Here the emptiness check is on the chain itself, and a missing chain is reported as
            // LDAP_INTERNAL_EXCEPTION.
            List<X509Certificate> caCerts = (List<X509Certificate>) bussnessLDAPInfoList.get(0);
            if (caCerts == null || caCerts.isEmpty()) {
                logger.error("签名CA证书未配置");
                return ErrorEnum.LDAP_INTERNAL_EXCEPTION.resp(resp);
            }
            // The SM2 override is decided by the first certificate of the chain, not by the
            // separate LDAP sign certificate that pkixIssue uses.
            if ("YUNHSM".equalsIgnoreCase(cryptoType)) {
                //整个container用的加密机，但是某个ca证书使用的签名算法不是sm算法的话就用bc模式
                if (!caCerts.get(0).getSigAlgName().contains("SM2")) {
                    cryptoType = "BC";
                }
            }
            // Form decoding turns '+' in a Base64 parameter into a space, so spaces are turned
            // back; for example "ab+c" arrives as "ab c" and is restored before verification.
            sign = sign.replace(" ", "+");
            // A false result gives SIGN_VERIFY_FAIL. Any exception, including an unsupported
            // signature algorithm, falls to the catch and gives LDAP_INTERNAL_EXCEPTION.
            boolean flag = verifyTestSign(sign, cryptoType, caCerts);
            if (!flag) {
                logger.error("测试LDAP连通验签失败");
                return ErrorEnum.SIGN_VERIFY_FAIL.resp(resp);
            }
            logger.info("测试LDAP连通验签通过");
        } catch (Exception e) {
            logger.error("测试LDAP连通出现异常", e);
            return ErrorEnum.LDAP_INTERNAL_EXCEPTION.resp(resp);
        }
        logger.info("测试LDAP连通性通过");
        // On success no body is returned and no status is set here.
        return null;
    }

    /**
     * LDAP连通验签
     *
     * @param sign        签名
     * @param cryptoType  验签方式
     * @param caCerts     CA证书列表
     * @return 是否验签通过
     * @throws Exception
     */
    private boolean verifyTestSign(String sign, String cryptoType, List<X509Certificate> caCerts) throws Exception {
        // 解析签名算法
        String sigAlgName = caCerts.get(caCerts.size() - 1).getSigAlgName();
        // The caller must have signed exactly the bytes of "LDAP" produced by getBytes(), which
        // uses the platform default charset.
        String sourceData = "LDAP";
        // On the BC path the last certificate's algorithm name is applied to every key in the
        // chain, whereas the SDF path uses each certificate's own algorithm name.
        if ("BC".equalsIgnoreCase(cryptoType)) {
            if (logger.isDebugEnabled()) {
                logger.debug("使用BC进行验签");
            }

            return verifySignatureByBC(caCerts, sigAlgName, sourceData, sign);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("使用HSM进行验签");
        }
        // PCIE is verified on the PCIE card, every other type than BC through YUNHSM here.
        SdfCryptoType sdfCrypto = "PCIE".equalsIgnoreCase(cryptoType) ? SdfCryptoType.PCIE : SdfCryptoType.YUNHSM;
        return verifySignatureBySdf(caCerts, sdfCrypto, sourceData, sign);
    }

    /**
     * bc模式验签，依次使用证书链中各证书的公钥验签，任一通过即返回true
     * @param issueCerts 证书链
     * @param sigAlgName 签名算法
     * @param sourceData 源数据
     * @param sign 签名
     * @return 是否验签通过
     * @throws Exception
     */
    public boolean verifySignatureByBC(List<X509Certificate> issueCerts,
                                       String sigAlgName,
                                       String sourceData,
                                       String sign) throws Exception {
        // Keys are tried in chain order and the first success returns true; an empty list returns
        // false, and an exception from any key, such as an unsupported algorithm, ends the loop
        // and propagates.
        for (int i = 0; i < issueCerts.size(); i++) {
            boolean flag = verifySignatureByBC(issueCerts.get(i).getPublicKey(), sigAlgName, sourceData, sign);
            if (flag) {
                return true;
            }
        }
        return false;
    }

    /**
     * 加密机模式验签，依次使用证书列表中各证书的公钥及其签名算法验签，任一通过即返回true
     * @param issueCerts 证书列表
     * @param sdfCryptoType 加密机模式
     * @param sourceData 源数据
     * @param sign 签名
     * @return 是否验签通过
     * @throws Exception
     */
    public boolean verifySignatureBySdf(List<X509Certificate> issueCerts,
                                        SdfCryptoType sdfCryptoType,
                                        String sourceData,
                                        String sign) throws Exception {
        // Unlike the BC loop, each certificate is verified with its own signature algorithm name,
        // so a chain mixing algorithms is handled certificate by certificate; an empty list
        // returns false.
        for (int i = 0; i < issueCerts.size(); i++) {
            boolean flag = verifySignatureBySdf(issueCerts.get(i).getPublicKey(),
                    issueCerts.get(i).getSigAlgName(), sdfCryptoType, sourceData, sign);
            if (flag) {
                return true;
            }
        }
        return false;
    }


    /**
     * 加密机验签
     *
     * @param publicKey     公钥
     * @param sigAlgName    算法
     * @param sdfCryptoType 加密机模式
     * @param sourceData    待验签字符串
     * @param sign          签名
     * @return 是否验签通过
     * @throws Exception
     */
    private boolean verifySignatureBySdf(PublicKey publicKey, String sigAlgName,
                                         SdfCryptoType sdfCryptoType, String sourceData, String sign) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("通过 {} 进行验签", sdfCryptoType.name());
        }
        // The helpers take Base64 strings for both data and signature, so the plain text is
        // encoded first; for example "LDAP" becomes "TERBUA==".
        sourceData = Base64.toBase64String(sourceData.getBytes());
        boolean isPass;
        // Names are compared case-insensitively with GMSSLSignatureAlgorithm values. Only the SM2
        // branch receives sdfCryptoType; the RSA and ECDSA branches call the YunHsm helpers for
        // either type.
        if (sigAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName())) {
            isPass = GMSSLSM2SignUtils.verifyBySdf(sdfCryptoType, publicKey, sourceData, sign);
        } else if (sigAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA1_WITH_RSA.getSigAlgName())
                || sigAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA256_WITH_RSA.getSigAlgName())) {
            isPass = GMSSLRSASignUtils.verifyByYunHsm(sigAlgName, publicKey, sourceData, sign);
        } else if (sigAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName())) {
            isPass = GMSSLECSignUtils.verifyByYunHsm(publicKey, sourceData, sign, sigAlgName);
        } else {
            // An unsupported algorithm throws rather than returning false, so the calling loop
            // stops instead of trying the next certificate.
            logger.error("暂未未找到 {} 类型验签方式", sigAlgName);
            throw new Exception(String.format("can't get verify sign with %s type", sigAlgName));
        }
        return isPass;
    }

    /**
     * bc验签
     * @param publicKey 公钥
     * @param sigAlgName 签名算法
     * @param sourceData 待验签字符串
     * @param sign 签名
     * @return 是否验签通过
     * @throws Exception
     */
    private boolean verifySignatureByBC(PublicKey publicKey, String sigAlgName,
                                        String sourceData, String sign) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("通过BC进行验签");
        }

        // Encoded to Base64 for the same reason as in the SDF variant: the SM2 and RSA helpers
        // take Base64 strings.
        sourceData = Base64.toBase64String(sourceData.getBytes());
        boolean isPass;

        // 判断算法是否为支持的国密模式
        if (sigAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName())) {

            isPass = GMSSLSM2SignUtils.verifyByBC(publicKey, sourceData, sign);

        } else if (sigAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA1_WITH_RSA.getSigAlgName())
                || sigAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA256_WITH_RSA.getSigAlgName())) {

            isPass = GMSSLRSASignUtils.verifyByBC(sigAlgName, publicKey, sourceData, sign);

        } else if (sigAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName())) {
            // The ECDSA helper takes raw bytes, so the just-encoded source and the caller's Base64
            // signature are both decoded back before the call.
            isPass = GMSSLBCSignUtils.verifySignature(sigAlgName, publicKey,
                    GMSSLByteArrayUtils.base64Decode(sourceData),
                    GMSSLByteArrayUtils.base64Decode(sign));

        } else {
            // As in the SDF variant, an unknown algorithm name throws, which ends the list loop in
            // verifySignatureByBC.
            logger.error("暂未未找到 {} 类型验签方式", sigAlgName);
            throw new Exception(String.format("can't get verify sign with %s type", sigAlgName));
        }
        return isPass;
    }


}

/*
 * Guards controller methods marked with the MiddlewareHeaderVerify annotation by checking a
 * signature carried in request headers before the target runs. The around advice reads four
 * headers, rejects blank values and timestamps outside the allowed clock offset, then builds the
 * signed bytes from the request URI, the cached body and the timestamp. verifySign finds the
 * signer certificate by serial number, from the customer system certificate cache or the CA
 * service depending on the intercepted method name. It then checks status and algorithm and
 * verifies the decoded signature through the HSM or BouncyCastle path. On success a filled
 * AuditSignBean replaces the matching argument; each failure returns an error object built from
 * the response instead of calling the target.
 */
package com.ralvalor.pki.ra.middleware.manager.verify;

import com.ralvalor.pki.auth.service.AuditSignService;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.auth.service.bean.CertInfoDTO;
import com.ralvalor.pki.auth.service.bean.CertStatusEnum;
import com.ralvalor.pki.auth.service.bean.DigestAlgEnum;
import com.ralvalor.pki.auth.service.bean.KeyAlgEnum;
import com.ralvalor.pki.core.bean.CoreResult;
import com.ralvalor.pki.core.exception.JSONException;
import com.ralvalor.pki.ra.cache.CustomerSysCertCache;
import com.ralvalor.pki.ra.core.asn1.NISTObjectIdentifiers;
import com.ralvalor.pki.ra.core.asn1.RsaObjectIdentifiers;
import com.ralvalor.pki.ra.core.asn1.SM2ObjectIdentifiers;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.cert.HsmUtils;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.manager.dao.model.CustomerSysCertDO;
import com.ralvalor.pki.ra.manager.sdk.business.CaBusinessManager;

import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Map;

import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.bouncycastle.asn1.edec.EdECObjectIdentifiers;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.Strings;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.util.ContentCachingRequestWrapper;

/**
 * Singleton aspect whose fields are only injected services; everything per request lives in local
 * variables, so concurrent calls share no request data.
 */
@Aspect
@Component
public class HeaderVerifyAspect {

    private static final Logger logger = LoggerFactory.getLogger(HeaderVerifyAspect.class);

    /**
     * Supplies the allowed clock offset and builds most of the error results returned for failed
     * checks, each from the current response.
     */
    @Autowired
    private AuditSignService auditSignService;

    /**
     * Local lookup of customer system certificates by serial number, used by certIssue and tried
     * first by certConfirm.
     */
    @Autowired
    private CustomerSysCertCache customerSysCertCache;

    /**
     * Reaches the CA service for certificate details when the cache is not used or has no entry.
     */
    @Autowired
    private CaBusinessManager caBusinessManager;

    //1.定义切面
    @Pointcut("@annotation(com.ralvalor.pki.ra.middleware.manager.verify.MiddlewareHeaderVerify)")
    public void headerVerify(){}

    /**
     * 对管理员Header信息进行验签
     * @param jp 切面对象
     * @return 原接口返回结果或验签失败返回
     */
    @Around("headerVerify()")
    public Object authAdmin(ProceedingJoinPoint jp){
        // Declared outside the try so the catch block can still build an error result; it is still
        // null there if the failure happens before the response is read.
        HttpServletResponse response = null;
        // The intercepted method name later decides in getCertInfo where the signer certificate
        // comes from.
        String methodName = jp.getSignature().getName();
        try {
            ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            HttpServletRequestWrapper requestWrapper = (HttpServletRequestWrapper) servletRequestAttributes.getRequest();
            response = servletRequestAttributes.getResponse();
            ContentCachingRequestWrapper request = null;
            // The request must be a ContentCachingRequestWrapper either directly or one wrapping
            // level down; any other chain fails the cast and ends in the internal error result.
            if (!(requestWrapper instanceof ContentCachingRequestWrapper)) {
                request = (ContentCachingRequestWrapper) requestWrapper.getRequest();
            } else {
                request = (ContentCachingRequestWrapper) requestWrapper;
            }

            String signSn = request.getHeader("signSn");

            String timestamp = request.getHeader("timestamp");

            String signAlg = request.getHeader("signAlg");

            String signValue = request.getHeader("signValue");

            // All four headers are required; a missing or whitespace-only one stops the call with
            // an illegal parameter error before any parsing.
            if (StringUtils.isBlank(signSn) || StringUtils.isBlank(timestamp) || StringUtils.isBlank(signAlg) || StringUtils.isBlank(signValue)) {
                return auditSignService.getIllegalParamError(response);
            }
            // The timestamp is read as epoch milliseconds; a non-numeric value throws
            // NumberFormatException, which the catch below turns into an internal error, not a
            // parameter error.
            long minusTime = System.currentTimeMillis() - Long.parseLong(timestamp);
            // The offset is taken as minutes: for example 5 becomes 5 * 60 * 1000 = 300000 ms, so
            // a request stamped up to five minutes before or after server time passes.
            long tmpOffsetTime = auditSignService.getOffsetTime() * 60L * 1000L;

            // abs allows the client clock to be ahead or behind; a gap exactly equal to the limit
            // is still accepted.
            if (Math.abs(minusTime) > tmpOffsetTime) {
                if (logger.isDebugEnabled()) {
                    logger.debug("中间件服务Header验签失败，原因：客户端时间与服务器时间不一致");
                }
                return auditSignService.getVerifyTimeError(response);
            }

            // 构造签名数据
            byte[] sourceData = constructBusinessData(request, timestamp);
            // 校验签名有效性
            CoreResult result = verifySign(signSn, signAlg, signValue, sourceData, methodName, response);
            // On failure the info already holds the error response object, which is returned in
            // place of the target's result.
            if (!result.isSuccess()) {
                return result.getInfo();
            }
            AuditSignBean bean = new AuditSignBean();
            bean.setSn(signSn);
            // On success verifySign stores the key algorithm code, derived from the signAlg
            // header, as an Integer in info, so this cast holds.
            bean.setKeyAlg(((Integer) result.getInfo()));
            bean.setTimestamp(timestamp);
            bean.setSign(signValue);
            bean.setIp(request.getRemoteAddr());
            // Decoded with the platform default charset, the same one used by the getBytes calls
            // that built sourceData.
            bean.setContent(new String(sourceData));
            Object[] args = jp.getArgs();
            Object item = null;
            // Only the first argument whose runtime class is exactly AuditSignBean is replaced,
            // not a subclass; nulls are skipped, and if none matches the target runs with its
            // original arguments.
            for (int i = 0; i < args.length ; i++) {
                item = args[i];
                if (null == item) {
                    continue;
                }
                if (item.getClass() != AuditSignBean.class) {
                    continue;
                }
                args[i] = bean;
                break;
            }
            // Exceptions thrown by the target method also reach the catch below and become the
            // internal error result.
            return jp.proceed(args);
        } catch (Throwable e) {
            logger.error("中间件服务Header验签失败", e);
            return auditSignService.getServerInternalError(response);
        }
    }

    /**
     * 构造签名原文
     * @param request 请求对象
     * @param timestamp 时间戳
     * @return 签名原文
     * @throws JSONException 签名原文构建失败
     */
    private byte[] constructBusinessData(ContentCachingRequestWrapper request, String timestamp)
            throws JSONException, UnsupportedEncodingException {

        // Signed data is URI, then body, then timestamp, with no separators: URI "/a", body "{}"
        // and timestamp "123" give the bytes of "/a{}123". Strings use the platform default
        // charset, so the client must encode them the same way.
        byte[] urlBytes = request.getRequestURI().getBytes();

        // The caching wrapper returns only bytes already read through it, so the body counts only
        // if it was consumed, for example by argument binding, before this advice runs; otherwise
        // it adds zero bytes.
        byte[] body = (request).getContentAsByteArray();

        byte[] timestampBytes = timestamp.getBytes();

        byte[] data = new byte[urlBytes.length + body.length + timestampBytes.length];
        System.arraycopy(urlBytes, 0 , data, 0,urlBytes.length);
        System.arraycopy(body, 0, data, urlBytes.length, body.length);
        System.arraycopy(timestampBytes,0, data, urlBytes.length + body.length,
                timestampBytes.length);

        if (logger.isDebugEnabled()) {
            logger.debug("待签名数据原文： " + Arrays.toString(data));
        }
        return data;
    }

    /**
     * 进行签名验证
     * @param sn 签名证书sn
     * @param signAlg 签名算法
     * @param signStr 签名值
     * @param methodName 方法名
     * @return 验签枚举结果
     */
    private CoreResult verifySign(String sn, String signAlg, String signStr, byte[] sourceData, String methodName, HttpServletResponse response) {
        // Returns a failure whose info is the error response object, or a success whose info is
        // the key algorithm code. Checks run in order: certificate lookup, status, algorithm name,
        // key and digest algorithm, Base64 decoding, then signature verification; the first
        // failing check decides the result.
        CertInfoDTO certInfo = null;

        if (logger.isDebugEnabled()) {
            logger.debug("中间件服务Header验签签名结构体原文：{}",
                    new String(sourceData));
            logger.debug("中间件服务Header验签PKCS#7签名结构体：{}",signStr);
        }

        // A null here covers an unknown serial, an unsupported method name and a failed CA lookup
        // or key parse alike, all reported as certificate not found.
        certInfo = getCertInfo(sn, methodName);

        if (null == certInfo) {
            if (logger.isDebugEnabled()) {
                logger.debug("中间件服务Header验签失败，原因：{}对应的证书不存在", sn);
            }
            return CoreResult.failure(auditSignService.getCertNotExistError(response));
        }
        //验证证书状态
        if (certInfo.getStatus() != CertStatusEnum.NORMAL.value) {
            if (logger.isDebugEnabled()) {
                logger.debug("中间件服务Header验签失败，原因：证书状态异常");
            }
            return CoreResult.failure(auditSignService.getCertStatusError(certInfo.getStatus(), response));
        }

        // 验证证书签名算法与请求签名算法一致
        if (!certInfo.getSignAlg().equalsIgnoreCase(signAlg)) {
            if (logger.isDebugEnabled()) {
                logger.debug("中间件服务Header验签失败，原因：请求使用的签名算法与证书的签名算法不一致。证书的签名算法为：{}",
                        certInfo.getSignAlg());
            }
            return CoreResult.failure(ErrorEnum.SIGN_ALG_NOT_EQUAL.resp(response));
        }

        int keyAlg ;
        // The key algorithm is chosen by substring search in the upper-cased header, testing RSA,
        // SM2, NIST or "ECDSA", then ED25519 in that order; the first match wins.
        String signAlgStr = signAlg.toUpperCase();

        if (signAlgStr.contains(KeyAlgEnum.RSA.desc)) {
            //RSA算法
            keyAlg = KeyAlgEnum.RSA.value;
        } else if (signAlgStr.contains(KeyAlgEnum.SM2.desc)) {
            //SM2算法
            keyAlg = KeyAlgEnum.SM2.value;
        } else if (signAlgStr.contains(KeyAlgEnum.NIST.desc) || signAlgStr.contains("ECDSA")) {
            //NIST算法
            keyAlg = KeyAlgEnum.NIST.value;
        } else if (signAlgStr.contains(KeyAlgEnum.ED25519.desc)) {
            // Ed25519算法
            keyAlg = KeyAlgEnum.ED25519.value;
        } else {
            logger.debug("中间件服务验签失败，原因：不支持的签名算法，signAlg={}", signAlg);
            return CoreResult.failure(ErrorEnum.NOT_SUPPORTED_SIGN_ALG.resp(response));
        }

        byte[] signData;
        try {
            // Decoding comes after algorithm selection, so an unsupported algorithm is reported
            // before a malformed signature.
            signData = Base64.decode(signStr);
        } catch (Exception e) {
            logger.error("中间件服务Header中的signStr不是Base64格式");
            return CoreResult.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(response));
        }

        int digestAlg;
        // Each key algorithm accepts its own digests, again by substring with the first match
        // winning: SM2 only SM3, RSA SHA1 through SHA512, NIST SHA256 through SHA512.
        if (keyAlg == KeyAlgEnum.SM2.value) {
            if (signAlgStr.contains(DigestAlgEnum.SM3.desc)) {
                digestAlg = DigestAlgEnum.SM3.value;
            } else {
                logger.debug("中间件服务验签失败，原因：不支持的签名摘要算法，[signAlg={},keyAlg={}]", signAlg, keyAlg);
                return CoreResult.failure(ErrorEnum.NOT_SUPPORTED_SIGN_ALG.resp(response));
            }
        } else if (keyAlg == KeyAlgEnum.RSA.value) {
            if (signAlgStr.contains(DigestAlgEnum.SHA1.desc)) {
                digestAlg = DigestAlgEnum.SHA1.value;
            } else if (signAlgStr.contains(DigestAlgEnum.SHA256.desc)) {
                digestAlg = DigestAlgEnum.SHA256.value;
            } else if (signAlgStr.contains(DigestAlgEnum.SHA384.desc)) {
                digestAlg = DigestAlgEnum.SHA384.value;
            } else if (signAlgStr.contains(DigestAlgEnum.SHA512.desc)) {
                digestAlg = DigestAlgEnum.SHA512.value;
            } else {
                logger.debug("中间件服务验签失败，原因：不支持的签名摘要算法，[signAlg={},keyAlg={}]", signAlg, keyAlg);
                return CoreResult.failure(ErrorEnum.NOT_SUPPORTED_SIGN_ALG.resp(response));
            }
        } else if (keyAlg == KeyAlgEnum.NIST.value) {
            // NIST终端签名时不支持sha1算法
            if (signAlgStr.contains(DigestAlgEnum.SHA256.desc)) {
                digestAlg = DigestAlgEnum.SHA256.value;
            } else if (signAlgStr.contains(DigestAlgEnum.SHA384.desc)) {
                digestAlg = DigestAlgEnum.SHA384.value;
            } else if (signAlgStr.contains(DigestAlgEnum.SHA512.desc)) {
                digestAlg = DigestAlgEnum.SHA512.value;
            } else {
                logger.debug("中间件服务验签失败，原因：不支持的签名摘要算法，[signAlg={},keyAlg={}]", signAlg, keyAlg);
                return CoreResult.failure(ErrorEnum.NOT_SUPPORTED_SIGN_ALG.resp(response));
            }
        } else if (keyAlg == KeyAlgEnum.ED25519.value) {
            /**
             * ED25519: 只有这一种签名算法
             */
            digestAlg = DigestAlgEnum.SHA512.value;
        } else {
            logger.debug("中间件服务验签失败，原因：不支持的签名摘要算法，[signAlg={},keyAlg={}]", signAlg, keyAlg);
            return CoreResult.failure(ErrorEnum.NOT_SUPPORTED_SIGN_ALG.resp(response));
        }
        // The public key comes from the certificate while keyAlg and digestAlg come from the
        // header; verify reports errors as false rather than throwing.
        if (!verify(keyAlg, digestAlg, certInfo.getPublicKey(), sourceData, signData)) {
            if (logger.isDebugEnabled()) {
                logger.debug("中间件服务Header验签失败，原因：验证管理员操作签名失败");
            }
            return CoreResult.failure(auditSignService.getVerifySignFailError(response));
        }
        return CoreResult.success(keyAlg);
    }

    /**
     * certIssue uses only the cache, certUpdate always asks the CA service, certConfirm tries the
     * cache and falls back to the CA service; any other name, matched case-sensitively, yields
     * null.
     */
    private CertInfoDTO getCertInfo(String sn, String methodName) {
        if (methodName.equals("certIssue")) {
            // 证书签发
            CustomerSysCertDO customerSysCert = customerSysCertCache.getCustomerSysCert(sn);
            if (customerSysCert == null) {
                return null;
            }
            return convert(customerSysCert);
        } else if (methodName.equals("certUpdate")) {
            // 证书更新
            logger.info("证书更新");
            return buildCertInfo(sn);
        } else if (methodName.equals("certConfirm")) {
            // 证书回填
            CustomerSysCertDO customerSysCert = customerSysCertCache.getCustomerSysCert(sn);
            logger.info("证书确认");
            if (customerSysCert == null) {
                return buildCertInfo(sn);
            }
            return convert(customerSysCert);
        } else {
            logger.error("中间件服务Header验签，不支持的方法:{}", methodName);
            return null;
        }
    }

    /**
     * 从CA服务查询证书信息并构建证书信息实体
     *
     * @param sn 证书sn
     * @return 证书信息实体
     */
    private CertInfoDTO buildCertInfo(String sn) {
        // Builds the DTO from the CA service's JSON map; data is set empty because only the
        // hex-encoded public key info comes back, not certificate text.
        Map<String, Object> certInfoMap = certOptionMap(sn);
        if (certInfoMap == null) {
            return null;
        }

        CertInfoDTO certInfo = new CertInfoDTO();
        // The casts expect strings and an Integer status in the map; another type throws
        // ClassCastException outside the try below, ending as the internal error in authAdmin.
        certInfo.setSn(((String) certInfoMap.get("sn")));
        certInfo.setSubject(((String) certInfoMap.get("subject")));
        certInfo.setSignAlg(((String) certInfoMap.get("sigAlgName")));
        certInfo.setStatus(((Integer) certInfoMap.get("status")));
        String publicKeyInfo = (String) certInfoMap.get("subjectPublicKeyInfo");

        // Key parsing failures are turned into null, so they surface as certificate not found.
        try {
            certInfoWrapPublicKey(certInfo, publicKeyInfo);
            certInfo.setData("");
            return certInfo;
        } catch (Exception e) {
            logger.error("证书更新业务验签阶段，从ca获取证书公钥解析组装异常" + e.getMessage());
            return null;
        }
    }

    private void certInfoWrapPublicKey(CertInfoDTO certInfo, String publicKeyInfo) throws Exception {
        // publicKeyInfo is read as hex text of a DER SubjectPublicKeyInfo; a null or non-hex value
        // throws, which buildCertInfo catches.
        SubjectPublicKeyInfo subjectPublicKeyInfo = SubjectPublicKeyInfo.getInstance(Hex.decode(Strings.toByteArray(publicKeyInfo)));
        // SM2 and the NIST curves are told apart by the curve OID in the algorithm parameters,
        // Ed25519 by the algorithm OID itself; a key matching none of these goes to the RSA
        // factory and throws there if it is not RSA.
        if (SM2ObjectIdentifiers.sm2256.equals(subjectPublicKeyInfo.getAlgorithm().getParameters())) {
            wrapSm2PublicKey(certInfo, subjectPublicKeyInfo);
        } else if (NISTObjectIdentifiers.nist256.equals(subjectPublicKeyInfo.getAlgorithm().getParameters())
                || NISTObjectIdentifiers.nist384.equals(subjectPublicKeyInfo.getAlgorithm().getParameters())
                || NISTObjectIdentifiers.nist512.equals(subjectPublicKeyInfo.getAlgorithm().getParameters())) {
            wrapNistPublicKey(certInfo, subjectPublicKeyInfo);
        } else if (EdECObjectIdentifiers.id_Ed25519.equals(subjectPublicKeyInfo.getAlgorithm().getAlgorithm())) {
            wrapEd25519PublicKey(certInfo, subjectPublicKeyInfo);
        } else {
            wrapRsaPublicKey(certInfo, subjectPublicKeyInfo);
        }
    }

    private void wrapEd25519PublicKey(CertInfoDTO certInfo, SubjectPublicKeyInfo subjectPublicKeyInfo) throws Exception {
        certInfo.setKeyAlg(KeyAlgEnum.ED25519.value);
        X509EncodedKeySpec encodedKeySpec = new X509EncodedKeySpec(subjectPublicKeyInfo.getEncoded());
        // The provider instance is passed directly, so it need not be registered globally; a new
        // one is built on each call.
        KeyFactory keyFactory = KeyFactory.getInstance("Ed25519", new org.bouncycastle.jce.provider.BouncyCastleProvider());
        certInfo.setPublicKey(keyFactory.generatePublic(encodedKeySpec));
    }

    private void wrapNistPublicKey(CertInfoDTO certInfo, SubjectPublicKeyInfo subjectPublicKeyInfo) throws Exception {
        certInfo.setKeyAlg(KeyAlgEnum.NIST.value);
        X509EncodedKeySpec encodedKeySpec = new X509EncodedKeySpec(subjectPublicKeyInfo.getEncoded());
        // The generic EC factory takes the curve from the encoded parameters, as the SM2 case
        // below does too.
        KeyFactory keyFactory = KeyFactory.getInstance("EC", new org.bouncycastle.jce.provider.BouncyCastleProvider());
        certInfo.setPublicKey(keyFactory.generatePublic(encodedKeySpec));
    }

    private Map<String, Object> certOptionMap(String sn) {
        // A failed CA query yields null, which buildCertInfo passes on.
        Result result = caBusinessManager.getCertDetailInfoBySingSn(sn);
        if (!result.isSuccess()) {
            logger.info("根据sn查询CA服务返回数据为null");
            return null;
        }
        String certInfoJson = (String) result.getInfo();
        logger.info("根据sn查询CA服务返回数据:" + certInfoJson);
        // The JSON is parsed into a raw Map, so values keep whatever types the parser gives them
        // and the cast is unchecked.
        return (Map<String, Object>) JsonUtils.json2Object(certInfoJson, Map.class);
    }

    private void wrapSm2PublicKey(CertInfoDTO certInfo, SubjectPublicKeyInfo subjectPublicKeyInfo) throws Exception {
        certInfo.setKeyAlg(KeyAlgEnum.SM2.value);
        X509EncodedKeySpec encodedKeySpec = new X509EncodedKeySpec(subjectPublicKeyInfo.getEncoded());
        KeyFactory keyFactory = KeyFactory.getInstance("EC", new org.bouncycastle.jce.provider.BouncyCastleProvider());
        certInfo.setPublicKey(keyFactory.generatePublic(encodedKeySpec));
    }

    private void wrapRsaPublicKey(CertInfoDTO certInfo, SubjectPublicKeyInfo subjectPublicKeyInfo) throws Exception {
        certInfo.setKeyAlg(KeyAlgEnum.RSA.value);
        X509EncodedKeySpec encodedKeySpec = new X509EncodedKeySpec(subjectPublicKeyInfo.getEncoded());
        KeyFactory keyFactory = KeyFactory.getInstance("RSA", new org.bouncycastle.jce.provider.BouncyCastleProvider());
        certInfo.setPublicKey(keyFactory.generatePublic(encodedKeySpec));
    }

    private CertInfoDTO convert(CustomerSysCertDO customerSysCert) {
        CertInfoDTO certInfo = new CertInfoDTO();
        // The stored certificate text is parsed on each call, and its public key is used directly
        // for verification.
        X509Certificate x509Cert = CertUtils.getCertFromStr(customerSysCert.getCertInfo());
        PublicKey publicKey = x509Cert.getPublicKey();
        certInfo.setPublicKey(publicKey);
        certInfo.setSn(customerSysCert.getCertSn());
        certInfo.setStatus(customerSysCert.getCertStatus());
        certInfo.setSignAlg(customerSysCert.getSignAlg());
        // The key algorithm follows the certificate's signature algorithm OID, not its subject
        // key: Ed25519 must match exactly, NIST and RSA match any OID containing the ansi_X9_62 or
        // rsaAlgorithm OID string, and anything else counts as SM2.
        String signAlgOID = x509Cert.getSigAlgOID();
        if (signAlgOID.equals(EdECObjectIdentifiers.id_Ed25519.getId())) {
            certInfo.setKeyAlg(KeyAlgEnum.ED25519.value);
        } else if (signAlgOID.contains(NISTObjectIdentifiers.ansi_X9_62.getId())) {
            certInfo.setKeyAlg(KeyAlgEnum.NIST.value);
        } else if (signAlgOID.contains(RsaObjectIdentifiers.rsaAlgorithm.getId())) {
            certInfo.setKeyAlg(KeyAlgEnum.RSA.value);
        } else {
            certInfo.setKeyAlg(KeyAlgEnum.SM2.value);
        }
        // Keeps the certificate text, unlike buildCertInfo, which leaves data empty.
        certInfo.setData(customerSysCert.getCertInfo());
        certInfo.setSubject(customerSysCert.getCertDn());
        return certInfo;
    }

    private boolean verify(int keyAlg, int digestAlg, PublicKey publicKey, byte[] sourceData, byte[] signData) {
        boolean verifyResult = false;

        logger.info("keyAlg:" + keyAlg
                + " digestAlg:" + digestAlg);
        try{
            // The HSM is used when the global HSM flag is non-zero, except for Ed25519, which
            // always goes through BouncyCastle; this comparison uses the core commonenum
            // KeyAlgEnum, not the auth KeyAlgEnum imported above.
            if (0 != (CommonVariable.getIsHsm()) && keyAlg != com.ralvalor.pki.ra.core.commonenum.KeyAlgEnum.ED25519.value) {
                verifyResult = HsmUtils.verifyByYunHsmWithAlgId(digestAlg, keyAlg, publicKey, sourceData, signData);
            } else {
                verifyResult = HsmUtils.verifyByBCWithAlgId(digestAlg,keyAlg,publicKey, sourceData, signData);
            }
        }catch ( Exception e){
            // Any exception leaves verifyResult false, so a verification error is reported as a
            // bad signature, not as a server error.
            logger.error(" =================== 加密机验签异常{}", e.toString());
        }

        if(!verifyResult){
            logger.info(" =================== 加密机验签失败");
        }
        logger.info("=========================== " + verifyResult);
        return verifyResult;
    }
}

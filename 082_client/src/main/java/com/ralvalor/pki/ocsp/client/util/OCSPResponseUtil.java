/*
 * Builds an OCSP request for one certificate, sends it through OCSPHttpClientUtil, and interprets
 * the reply in three stages that callers run in order. getOCSPResponse produces a response matched
 * to the request. getOCSPRespResult maps its protocol status to a Result. getOCSPStatus verifies
 * the responder's signature and reads the certificate state. The request carries a single
 * CertificateID, hashed with the configured digest, and a 16-byte random nonce. Signature checks
 * trust the issuer certificate at Constants.ISSUER_CERT_PATH, either directly or as issuer of a
 * responder certificate with OCSP signing usage. Checked exceptions are logged and become null or
 * OCSP_UNKNOWN.
 */
package com.ralvalor.pki.ocsp.client.util;

import com.ralvalor.pki.gmssl.operator.GMSSLDigestCalculatorProvider;
import com.ralvalor.pki.ldap.X509Utils;
import com.ralvalor.pki.ocsp.client.prop.Constants;
import com.ralvalor.pki.ocsp.client.prop.OCSPResponseStatus;
import com.ralvalor.pki.ocsp.core.common.ErrorEnum;
import com.ralvalor.pki.ocsp.core.common.Result;
import com.ralvalor.pki.ocsp.core.ocsp.util.CertUtils;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OCSPResponseUtil {
    private static Logger logger = LoggerFactory.getLogger(OCSPResponseUtil.class);

    public static OCSPResp getOCSPResponse(X509Certificate userCert, X509Certificate issuerCert) {

        // Null here means the issuer check or request assembly failed, and it is passed on
        // unchanged.
        OCSPReq ocspReq = buildOCSPRequest(userCert, issuerCert);
        if (ocspReq == null) {
            return null;
        }
        byte[] ocspReqEncoded = null;
        try {
            ocspReqEncoded = ocspReq.getEncoded();
        } catch (IOException e) {
            logger.error("ocspReq 转码异常：", e);
        }

        if (ocspReqEncoded == null) {
            return null;
        }

        int ocspReqLength = ocspReqEncoded.length;
        OCSPResp ocspResp = null;
        try {
            // 发送请求
            if (ocspReqLength < 255) {
                ocspResp = OCSPHttpClientUtil.sendOCSPRequest(ocspReqEncoded, true);
            } else {
                // 待请求数据长度不小于255字节时使用POST请求，否则使用GET请求
                ocspResp = OCSPHttpClientUtil.sendOCSPRequest(ocspReqEncoded, false);
            }
            // 成功的响应须针对本次请求的证书(证书ID一致)，携带nonce时须与请求的nonce一致(否则为重放的旧响应)，不符时返回null
            if (ocspResp != null && ocspResp.getStatus() == OCSPResp.SUCCESSFUL) {
                // Only the first request and the first single response are compared, because
                // buildOCSPRequest always adds exactly one request.
                BasicOCSPResp brep = (BasicOCSPResp) ocspResp.getResponseObject();
                CertificateID reqCertId = ocspReq.getRequestList()[0].getCertID();
                CertificateID respCertId = brep.getResponses()[0].getCertID();
                // A response without a nonce extension passes this check. The request always has a
                // nonce because buildOCSPRequest always sets one, so the getExtension call on the
                // request side returns a value.
                Extension respNonce = brep.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
                if (!respCertId.getHashAlgOID().equals(reqCertId.getHashAlgOID())
                        || !Arrays.equals(respCertId.getIssuerNameHash(), reqCertId.getIssuerNameHash())
                        || !Arrays.equals(respCertId.getIssuerKeyHash(), reqCertId.getIssuerKeyHash())
                        || !respCertId.getSerialNumber().equals(reqCertId.getSerialNumber())
                        || (respNonce != null && !respNonce.getExtnValue().equals(ocspReq.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce).getExtnValue()))) {
                    logger.error("OCSP响应与请求的证书ID或nonce不符");
                    return null;
                }
            }

        } catch (IOException e) {
            // IO连接问题
            logger.error("HTTP连接异常，", e);
        } catch (OCSPException e) {
            // After logging, the method falls through and returns whatever ocspResp holds at that
            // point, which is null when sending failed.
            logger.error("unknown response object", e);
        }

        return ocspResp;
    }


    /**
     * 分析OCSP响应
     * SUCCESS 	        请求被服务器验证
     * INTERNAL_ERROR 	服务器发生意外错误
     * TRY_LATER 	    稍后再试，其他情况也返回此错误
     * MALFORMED_REQUEST客户端请求不完整或不含必要信息
     * SIG_REQUIRED     请求需要进行签名
     * UNAUTHORIZED     请求未授权
     *
     * @param ocspResp OCSP响应内容
     * @return Result
     */
    public static Result getOCSPRespResult(OCSPResp ocspResp) {
        int status = 0;
        if (ocspResp != null) {
            status = ocspResp.getStatus();
            if (status == OCSPResp.SUCCESSFUL) {
                logger.info("响应被有效确认");
                // 表明OCSP成功响应
                return Result.success(ocspResp);
            } else if (status == OCSPResp.MALFORMED_REQUEST) {
                logger.info("不完整的申请");
                return Result.failure(ErrorEnum.MALFORMED_REQUEST);
            } else if (status == OCSPResp.INTERNAL_ERROR) {
                logger.info("内部错误");
                return Result.failure(ErrorEnum.INTERNAL_ERROR);
            } else if (status == OCSPResp.TRY_LATER) {
                logger.info("稍后再试");
                return Result.failure(ErrorEnum.TRY_LATER);
            } else if (status == OCSPResp.SIG_REQUIRED) {
                logger.info("需要签名");
                return Result.failure(ErrorEnum.SIG_REQUIRED);
            } else if (status == OCSPResp.UNAUTHORIZED) {
                logger.info("未授权的请求");
                return Result.failure(ErrorEnum.UNAUTHORIZED);
            }
        }
        // Reached for a null response and for any status code not matched above, e.g. after
        // sendOCSPRequest got a non-200 HTTP reply.
        return Result.failure(ErrorEnum.TRY_LATER);
    }


    /**
     * 生成OCSP查询请求包
     *
     * @param x509Certificate 用户请求证书
     * @param issuerCert      CA证书
     * @return OCSPReq，失败时返回null
     */
    private static OCSPReq buildOCSPRequest(X509Certificate x509Certificate, X509Certificate issuerCert) {
        OCSPReq ocspReq = null;
        try {
            //验证证书是否被ca签发
            if (!X509Utils.verifyCert(issuerCert, x509Certificate)) {
                logger.error("证书dn=[" + x509Certificate.getSubjectDN() + "]签发者验签失败");
                return null;
            }

            //合成ocspSID(OCSP请求包中每个请求包含一个或多个SID，用于标识待验证的证书)
            AlgorithmIdentifier algorithmIdentifier = new DefaultDigestAlgorithmIdentifierFinder().find(Constants.Client_DIGEST_ALG.toUpperCase());
            // The configured name is upper-cased before the lookup, e.g. "sha256" becomes
            // "SHA256". An unrecognized name ends in an exception that the catch below turns into
            // a null return.
            logger.info("查询使用的算法为" + Constants.Client_DIGEST_ALG.toUpperCase() + ",oid为" + algorithmIdentifier.getAlgorithm().getId());
            // The same calculator hashes both the issuer name and the issuer public key when
            // CertificateID is built below, so the response must use the same hash algorithm to
            // match.
            DigestCalculator digestCalculator = new GMSSLDigestCalculatorProvider().get(algorithmIdentifier);
            //合成SID
            CertificateID certId = new CertificateID(digestCalculator, new X509CertificateHolder(issuerCert.getEncoded()), x509Certificate.getSerialNumber());
            // Each OCSPReq holds one request, and getOCSPResponse and getOCSPStatus read index 0
            // only.
            OCSPReqBuilder ocspReqBuilder = new OCSPReqBuilder();
            ocspReqBuilder.addRequest(certId);
            //合成OCSP扩展域
            Extension extension = new Extension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce, false, generateTransNonce());
            // The nonce extension is non-critical, and getOCSPResponse compares it with the
            // response's nonce.
            ocspReqBuilder.setRequestExtensions(new Extensions(extension));
            //生成ocspReq
            ocspReq = ocspReqBuilder.build();

        } catch (Exception e) {
            // Any failure, including an exception from the issuer check, is logged and yields
            // null.
            logger.error("OCSPReq请求转换异常：", e);
        }

        return ocspReq;
    }

    /**
     * @param ocspResp
     * @return int
     */
    public static int getOCSPStatus(OCSPResp ocspResp) {
        // Registered here too because signature verification below asks for the "BC" provider by
        // name.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        if (ocspResp == null) {
            return OCSPResponseStatus.OCSP_UNKNOWN;
        }
        BasicOCSPResp brep = null;
        try {
            brep = (BasicOCSPResp) ocspResp.getResponseObject();
        } catch (OCSPException e) {
            logger.error("BasicOCSPResp转换异常：", e);
            return OCSPResponseStatus.OCSP_UNKNOWN;
        }

        // Verification happens before any status is read, so an unverified response can only
        // produce OCSP_UNKNOWN.
        boolean isocspRespSignValid = ocspRespSignVerify(brep);
        //响应验签失败，返回状态未知
        if (!isocspRespSignValid) {
            return OCSPResponseStatus.OCSP_UNKNOWN;
        }

        // 提取OCSP中响应数据域的参数
        SingleResp[] responses = brep.getResponses();
        // Only the first single response is read, matching the single certificate in the request.
        SingleResp singleResp = responses[0];
        // 响应证书的状态值
        CertificateStatus certStatus = singleResp.getCertStatus();
        // 响应证书的证书ID
        CertificateID certID = singleResp.getCertID();

        certID.getSerialNumber().toString(16);
        // BouncyCastle represents good status as null (CertificateStatus.GOOD is null), which is
        // why null maps to OCSP_GOOD.
        if (certStatus == null) {
            // 证书状态正常
            return OCSPResponseStatus.OCSP_GOOD;
        }
        // 证书被吊销
        else if (certStatus instanceof RevokedStatus) {
            return OCSPResponseStatus.OCSP_REVOKED;
        }
        // 证书状态未知
        else if (certStatus instanceof UnknownStatus) {
            return OCSPResponseStatus.OCSP_UNKNOWN;
        }
        // 其他情况当做证书状态未知
        else {
            return OCSPResponseStatus.OCSP_UNKNOWN;
        }
    }


    /**
     * ocsp响应包验签
     *
     * @param brep 响应包
     * @return boolean
     */
    private static boolean ocspRespSignVerify(BasicOCSPResp brep) {
        //1.提取ocsp响应包中的证书链
        X509CertificateHolder[] chain = new X509CertificateHolder[1];
        // These are the certificates embedded in the response, and there may be none.
        chain = brep.getCerts();
        //2.提取证书链中的证书[一般为一个证书]，并验证其由CA证书签发
        X509CertificateHolder ocspcert = null;
        try {
            // The trust anchor is re-read from the configured file on every call.
            X509Certificate issuerCert = CertUtils.getCertFromB64File(new File(Constants.ISSUER_CERT_PATH));
            if (chain == null || chain.length == 0) {
                // With no embedded certificate, the response must be signed with the issuer's own
                // key.
                ocspcert = new X509CertificateHolder(issuerCert.getEncoded());
            } else {
                ocspcert = chain[0];
                X509Certificate responderCert = new JcaX509CertificateConverter().setProvider("BC").getCertificate(ocspcert);
                // The responder certificate is accepted if it equals the issuer certificate or if
                // X509Utils.verifyCert accepts it against the issuer.
                if (!responderCert.equals(issuerCert) && !X509Utils.verifyCert(issuerCert, responderCert)) {
                    logger.error("响应签名证书不是由CA证书签发！");
                    return false;
                }
                if (!responderCert.equals(issuerCert)) {
                    // A responder other than the issuer must list id-kp-OCSPSigning
                    // (1.3.6.1.5.5.7.3.9) in its extended key usage. getExtendedKeyUsage returns
                    // null when the extension is absent, and that case is rejected.
                    List<String> eku = responderCert.getExtendedKeyUsage();
                    if (eku == null || !eku.contains(KeyPurposeId.id_kp_OCSPSigning.getId())) {
                        logger.error("响应签名证书未授权OCSP签名！");
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            logger.error("响应签名证书验证异常：", e);
            return false;
        }
        //3.验证签名是否正确
        try {
            // Checks the response signature against the public key of ocspcert through the BC
            // provider.
            if (brep.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider("BC").build(ocspcert))) {
                return true;
            } else {
                logger.error("response failed to verify!===响应签名验签失败！");
                return false;
            }
        } catch (OperatorCreationException |
                CertificateException |
                OCSPException e) {
            // Builder or verification exceptions fall through to the false return below.
            logger.error("BasicOCSPResp 签名验证异常：", e);
        }
        return false;
    }


    /**
     * Produces the request nonce: 16 bytes from SecureRandom wrapped as a DER OCTET STRING, giving
     * each request a fresh value that the response can be matched against.
     */
    public static ASN1OctetString generateTransNonce() {
        // 随机数
        byte[] sampleNonce = new byte[16];
        Random rand = new SecureRandom();
        rand.nextBytes(sampleNonce);

        return new DEROctetString(sampleNonce);
    }

}

/*
 * Answers OCSP queries sent by POST as a DER body or by GET as Base64 in the path. Both routes
 * meet in ocspResponse, which parses the request and marks the reply malformed when parsing yields
 * null. CA pushes arrive as PkixIssue requests: their signature is checked against
 * Constants.ISSUERCERT, then certificate statuses are saved or CA certificates recorded, and a
 * PkixIssue reply signed with the OCSP signing certificate is returned.
 * Constants.CRYPT_DEVICE_TYPE selects the signature hardware or BouncyCastle, for verifying and
 * for signing alike. A test endpoint checks a CA signature over a fixed text.
 */
package com.ralvalor.pki.ocsp.certmanager.controller;

import com.ralvalor.pki.asn1.issue.CertStatus;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRSASignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2SignUtils;
import com.ralvalor.pki.issue.PkixIssueReq;
import com.ralvalor.pki.issue.PkixIssueRespBuilder;
import com.ralvalor.pki.issue.TBSIssueResponseStatus;
import com.ralvalor.pki.ocsp.certmanager.service.certstatus.CaCertDigestService;
import com.ralvalor.pki.ocsp.certmanager.service.certstatus.OcspResponseService;
import com.ralvalor.pki.ocsp.certmanager.service.certstatus.UpdateCertStatusService;
import com.ralvalor.pki.ocsp.certmanager.service.model.BaseIssueModel;
import com.ralvalor.pki.ocsp.certmanager.service.model.CertId;
import com.ralvalor.pki.ocsp.certmanager.service.model.CertStatusModel;
import com.ralvalor.pki.ocsp.core.Constants;
import com.ralvalor.pki.ocsp.core.enums.EncryDeviceTypeEnum;
import com.ralvalor.pki.ocsp.core.ocsp.util.CalcIssuerIdHashUtil;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.util.UriUtils;

/**
 * OCSP服务入口：OCSP查询（RFC 6960 GET/POST），CA经PkixIssue推送的证书状态及更新的根证书
 */
@RestController
public class OcspController {

    private static final String OCSP_PATH = "/ocsp";

    /**
     * Media type of the DER reply used by RFC 6960 responders.
     */
    private static final MediaType OCSP_RESPONSE = MediaType.valueOf("application/ocsp-response");

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private OcspResponseService ocspResponseService;

    @Autowired
    private UpdateCertStatusService updateCertStatusService;

    @Autowired
    private CaCertDigestService caCertDigestService;

    /**
     * OCSP查询，请求体为DER编码的OCSP请求（application/ocsp-request）
     */
    @PostMapping(OCSP_PATH)
    public ResponseEntity<byte[]> ocspPost(@RequestBody byte[] requestBody) {
        return ocspResponse(requestBody);
    }

    /**
     * OCSP查询，路径为Base64编码的OCSP请求（可含“/”，可经URL编码）
     */
    @GetMapping(OCSP_PATH + "/**")
    public ResponseEntity<byte[]> ocspGet(HttpServletRequest request) {
        // Takes the raw URI after the context path, "/ocsp" and the following slash, so '/'
        // characters inside the Base64 are kept. For example, context "" and URI "/ocsp/MEIw..."
        // leave "MEIw...".
        String b64 = request.getRequestURI().substring(request.getContextPath().length() + OCSP_PATH.length() + 1);
        byte[] requestBytes;
        try {
            // URL-decodes first so that %2F, %2B and %3D become '/', '+' and '='. If decoding
            // fails, an empty array is passed on, and the reply goes through ocspResponse like any
            // other request instead of producing an HTTP error.
            requestBytes = Base64.decode(UriUtils.decode(b64, "UTF-8"));
        } catch (Exception e) {
            logger.error("OCSP请求Base64解码异常", e);
            requestBytes = new byte[0];
        }
        return ocspResponse(requestBytes);
    }

    private ResponseEntity<byte[]> ocspResponse(byte[] requestBytes) {
        OCSPReq ocspReq = ocspResponseService.buildOcspReq(requestBytes);
        // A null parse result selects MALFORMED_REQUEST, and builOCSPResponse receives the null
        // request together with that status.
        int respStatus = ocspReq == null ? OCSPRespBuilder.MALFORMED_REQUEST : OCSPRespBuilder.SUCCESSFUL;
        // The HTTP status is always 200; success or failure of the OCSP query is carried inside
        // the DER body.
        return ResponseEntity.ok().contentType(OCSP_RESPONSE).body(ocspResponseService.builOCSPResponse(ocspReq, respStatus));
    }

    /**
     * CA推送（LDAPCASDK.sendCertStatus、updateRootCACertificateToOCSP），请求体为DER编码的PkixIssueReq，
     * 须由本服务的CA证书签名；返回本服务签名的PkixIssueResp
     */
    @PostMapping("/api/v1/ocspserver/pkixissue")
    public byte[] pkixIssue(@RequestBody byte[] requestBody, HttpServletResponse response) {
        PkixIssueReq req;
        boolean isSignValid;
        // One flag chooses hardware or software crypto for both the signature check below and the
        // signing of the reply.
        boolean isHsm = EncryDeviceTypeEnum.HSM.value == Constants.CRYPT_DEVICE_TYPE;
        try {
            req = new PkixIssueReq(requestBody);
            logger.info("请求结构体类型为 {}", req.getTBSIssueType());
            isSignValid = isHsm ? req.verifySignatureBySdf(Constants.ISSUERCERT, SdfCryptoType.YUNHSM)
                    : req.verifySignatureByBC(Constants.ISSUERCERT);
        } catch (Exception e) {
            // An exception while parsing or verifying gives 400 with an empty body. A signature
            // that is merely invalid throws nothing, so it is not rejected here.
            logger.error("无法解析请求结构体 ", e);
            response.setStatus(HttpStatus.BAD_REQUEST.value());
            return new byte[0];
        }

        // The reply carries the OCSP signing certificate as its one-element certificate list.
        List<X509Certificate> signCerts = Collections.singletonList(Constants.OCSP_SIGN_CERT);
        // In hardware mode the reply is signed with the key at PRIVATE_KEY_INDEX unlocked by its
        // password; otherwise the in-memory SIGN_CERT_KEYPAIR is used.
        PkixIssueRespBuilder pkixIssueRespBuilder = isHsm
                ? new PkixIssueRespBuilder(Constants.PRIVATE_KEY_INDEX, Constants.PRIVATE_KEY_PASSWORD, signCerts, SdfCryptoType.YUNHSM)
                : new PkixIssueRespBuilder(Constants.SIGN_CERT_KEYPAIR, signCerts);
        try {
            TBSIssueResponseStatus status = TBSIssueResponseStatus.Error;
            // Only a valid signature lets the request change stored data. Otherwise the status
            // stays Error, and a signed reply is still returned with 200.
            if (isSignValid) {
                status = pkixIssue(req);
            } else {
                logger.error("请求结构体签名无效");
            }
            // Exceptions from processing or from building the reply give 500 with an empty body.
            return pkixIssueRespBuilder.build(req, status, Constants.OCSP_SIGN_CERT).getEncoded();
        } catch (Exception e) {
            logger.error("处理请求结构体失败 ", e);
            response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
            return new byte[0];
        }
    }

    /**
     * CA的连通测试（LDAPCASDK.run，CA保存OCSP配置前调用）：sign为CA对“OCSP”（Base64）的签名，
     * 由本服务的某张CA证书验证通过时应答200，否则400
     */
    @PostMapping("/api/v1/ocspserver/pkixissue/test")
    public void pkixIssueTest(@RequestParam String sign, HttpServletResponse response) {
        // 表单解码会把Base64中的“+”变为空格
        sign = sign.replace(" ", "+");
        // The signed data is the Base64 text of "OCSP", passed to the verify helpers as a string
        // rather than as raw bytes.
        String sourceData = Base64.toBase64String("OCSP".getBytes());
        // Each issuer certificate is tried in turn. The first successful check returns with the
        // default 200; an exception on one certificate is logged at debug level and the next one
        // is tried.
        for (X509Certificate caCert : Constants.ISSUERCERT) {
            try {
                // The verifier is chosen from the signature algorithm name of the CA certificate
                // itself: a name containing SM2 selects SM2, and any other name is passed to the
                // RSA helper.
                boolean flag = caCert.getSigAlgName().toUpperCase().contains("SM2")
                        ? GMSSLSM2SignUtils.verifyByBC(caCert.getPublicKey(), sourceData, sign)
                        : GMSSLRSASignUtils.verifyByBC(caCert.getSigAlgName(), caCert.getPublicKey(), sourceData, sign);
                if (flag) {
                    logger.info("测试OCSP连通验签通过");
                    return;
                }
            } catch (Exception e) {
                logger.debug("测试OCSP连通验签异常", e);
            }
        }
        logger.error("测试OCSP连通验签失败");
        // No certificate verified the signature, so the reply is 400 with an empty body.
        response.setStatus(HttpStatus.BAD_REQUEST.value());
    }

    private TBSIssueResponseStatus pkixIssue(PkixIssueReq req) throws Exception {
        switch (req.getTBSIssueType()) {
            case SEND_CERTIFICATE_STATUS:
                // Reports Normal only when the saved count equals the number of pushed statuses.
                // For example, 3 pushed and 2 saved gives Error, while an empty list gives 0 == 0
                // and Normal.
                List<BaseIssueModel> certStatusModels = toCertStatusModels(req.getCertStatusList());
                //1-添加；全部保存时成功
                return updateCertStatusService.updateCertStatus(1, certStatusModels) == certStatusModels.size()
                        ? TBSIssueResponseStatus.Normal : TBSIssueResponseStatus.Error;
            case UPDATE_ROOT_CERTIFICATE:
                for (X509Certificate caCert : req.getCertificateList()) {
                    // Each CA certificate is passed as Base64 of its DER encoding. If one fails,
                    // the exception reaches the caller and gives 500, but the certificates before
                    // it stay updated.
                    caCertDigestService.updateCaCertDigest(Base64.toBase64String(caCert.getEncoded()));
                }
                return TBSIssueResponseStatus.Normal;
            default:
                // Any other request type is answered with Error status and changes no stored data.
                logger.error("OCSP服务不处理该类型的请求：{}", req.getTBSIssueType());
                return TBSIssueResponseStatus.Error;
        }
    }

    private List<BaseIssueModel> toCertStatusModels(List<CertStatus> certStatusList) throws Exception {
        List<BaseIssueModel> certStatusModels = new ArrayList<>();
        for (CertStatus certStatus : certStatusList) {
            // Wraps the ASN.1 CertID in a BouncyCastle CertificateID to read its hash algorithm
            // OID, issuer name hash, issuer key hash and serial number.
            CertificateID certificateID = new CertificateID(certStatus.getCertID());
            CertId certId = new CertId();
            certId.setHashAlogorithm(certificateID.getHashAlgOID().getId());
            // Hex.toHexString gives lowercase hex, so the stored hashes are lowercase strings.
            certId.setIssuerNameHash(Hex.toHexString(certificateID.getIssuerNameHash()));
            certId.setIssuerPubkeyHash(Hex.toHexString(certificateID.getIssuerKeyHash()));
            certId.setIssuerIdHash(CalcIssuerIdHashUtil.calcIssuerIdHash(certificateID));
            // The serial is stored as lowercase hex without leading zeros; for example, serial 255
            // becomes "ff".
            certId.setCertSn(certificateID.getSerialNumber().toString(16));
            CertStatusModel certStatusModel = new CertStatusModel();
            certStatusModel.setCertId(certId);
            certStatusModel.setBeforTime(certStatus.getNotBefore().getDate());
            certStatusModel.setEndTime(certStatus.getNotAfter().getDate());
            // The status and reason values are converted from their ASN.1 integer form to int.
            certStatusModel.setCertStatus(certStatus.getStatus().getValue().intValue());
            certStatusModel.setStatusTime(certStatus.getStatusTime().getDate());
            certStatusModel.setStatusReasonCode(certStatus.getReason().getValue().intValue());
            certStatusModels.add(certStatusModel);
        }
        return certStatusModels;
    }
}

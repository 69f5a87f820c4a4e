/*
 * Builds the DER-encoded OCSP response for a parsed request. A non-successful status passed in is
 * returned as a bare response. Otherwise every CertID is first checked against the CA mapping
 * table, and one foreign issuer makes the whole response unauthorized. After that, one single
 * response per CertID is added from CertStatusQueryService, the request nonce is echoed, and the
 * result is signed with the signing certificate's key in software or on the HSM. The method reads
 * statics that OCSPSystemInit fills at startup (signing certificate, key material, responder type
 * and ID), so it is only usable after that has run.
 */
package com.ralvalor.pki.ocsp.certmanager.service.certstatus;

import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.operator.utils.GMSSLContentSignerUtils;
import com.ralvalor.pki.ocsp.certmanager.dao.CertStatusDao;
import com.ralvalor.pki.ocsp.core.Constants;
import com.ralvalor.pki.ocsp.core.enums.EncryDeviceTypeEnum;
import com.ralvalor.pki.ocsp.core.ocsp.util.CalcIssuerIdHashUtil;
import com.ralvalor.pki.ocsp.issue.OCSPHenceRespBuilder;
import com.ralvalor.pki.ocsp.issue.bean.ResponseIDEnum;

import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.operator.ContentSigner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * OCSP请求解析与响应生成：响应由本服务签名证书（sign.p7b）对应的私钥签名，响应类型由response.responser.type决定
 */
@Service
public class OcspResponseServiceImpl implements OcspResponseService {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private CertStatusQueryService certStatusQueryService;

    @Autowired
    private CertStatusDao certStatusDao;

    /**
     * 请求中有非本服务CA签发的证书时，响应状态为未授权（unauthorized）；出错时为内部错误
     */
    @Override
    public byte[] builOCSPResponse(OCSPReq ocspReq, int respStatus) {
        OCSPHenceRespBuilder respBuilder = new OCSPHenceRespBuilder();
        try {
            // Any status other than successful passes straight through, with no basic response and
            // no signature.
            if (OCSPRespBuilder.SUCCESSFUL != respStatus) {
                return respBuilder.build(respStatus, null, Constants.RESPONSE_RESPONSER_TYPE).getEncoded();
            }
            Req[] requests = ocspReq.getRequestList();
            // Every issuer is checked before any status lookup. In a request with three CertIDs,
            // one unmapped issuer fails all three. An empty request list skips both loops and
            // yields a signed response with no entries.
            for (Req request : requests) {
                if (certStatusDao.getCaIssuerIdHash(CalcIssuerIdHashUtil.calcIssuerIdHash(request.getCertID())) == null) {
                    logger.error("证书sn=[{}]的签发者不是本OCSP服务的CA", request.getCertID().getSerialNumber().toString(16));
                    return respBuilder.build(OCSPRespBuilder.UNAUTHORIZED, null, Constants.RESPONSE_RESPONSER_TYPE).getEncoded();
                }
            }
            BasicOCSPRespBuilder basicBuilder = new BasicOCSPRespBuilder(getRespID());
            for (Req request : requests) {
                basicBuilder.addResponse(request.getCertID(), certStatusQueryService.certStatusQuery(request.getCertID()));
            }
            // 回送请求中的随机数
            Extension nonce = ocspReq.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
            // Only the nonce is copied into the response; any other request extension is dropped.
            if (nonce != null) {
                basicBuilder.setResponseExtensions(new Extensions(nonce));
            }
            // The signing certificate is embedded so clients can verify the signature. producedAt
            // is set to the moment of signing.
            BasicOCSPResp basicResp = basicBuilder.build(getContentSigner(),
                    new X509CertificateHolder[]{new X509CertificateHolder(Constants.OCSP_SIGN_CERT.getEncoded())}, new Date());
            return respBuilder.build(OCSPRespBuilder.SUCCESSFUL, basicResp, Constants.RESPONSE_RESPONSER_TYPE).getEncoded();
        } catch (Exception e) {
            // Any failure above, including a signing or encoding error, becomes an INTERNAL_ERROR
            // response. The method throws only if even that bare response cannot be encoded.
            logger.error("OCSP响应生成异常", e);
            try {
                return respBuilder.build(OCSPRespBuilder.INTERNAL_ERROR, null, Constants.RESPONSE_RESPONSER_TYPE).getEncoded();
            } catch (Exception ex) {
                throw new RuntimeException("OCSP响应生成异常", ex);
            }
        }
    }

    /**
     * 请求格式有误时返回null
     */
    @Override
    public OCSPReq buildOcspReq(byte[] reqeSTBytes) {
        try {
            // Any parse error is logged and turned into null, so callers must check for null
            // before building a response.
            return new OCSPReq(reqeSTBytes);
        } catch (Exception e) {
            logger.error("OCSP请求解析异常", e);
            return null;
        }
    }

    /**
     * 响应者ID：按名称标识，为OCSP服务证书或签发它的CA证书的主题
     */
    private RespID getRespID() {
        // When the configured responder ID equals the CA_CERT type, the name used is the signing
        // certificate's issuer. Any other value uses its own subject.
        X500Principal responder = ResponseIDEnum.CA_CERT.type == Constants.RESPONSE_RESPONSER_ID
                ? Constants.OCSP_SIGN_CERT.getIssuerX500Principal() : Constants.OCSP_SIGN_CERT.getSubjectX500Principal();
        return new RespID(X500Name.getInstance(responder.getEncoded()));
    }

    /**
     * 签名算法取自签名证书；密码机时私钥在设备中（private.key.index）
     */
    private ContentSigner getContentSigner() throws Exception {
        // The signature algorithm is whatever algorithm the signing certificate was itself signed
        // with, for example SM3withSM2 for the test certificates.
        String signAlgName = Constants.OCSP_SIGN_CERT.getSigAlgName();
        // In HSM mode the key is addressed by index and password on the device. Otherwise the
        // software key pair loaded at startup is used; that static is left unset in HSM mode.
        if (EncryDeviceTypeEnum.HSM.value == Constants.CRYPT_DEVICE_TYPE) {
            return GMSSLContentSignerUtils.generateContentSignerBySDF(SdfCryptoType.YUNHSM, signAlgName,
                    new SdfPrivateKey(Constants.PRIVATE_KEY_INDEX, Constants.PRIVATE_KEY_PASSWORD));
        }
        return GMSSLContentSignerUtils.generateContentSignerByBC(signAlgName, Constants.SIGN_CERT_KEYPAIR.getPrivate());
    }
}

/*
 * Verifies signatures and computes digests for admin requests, using either a hardware security
 * module or a software provider depending on the global HSM flag in CommonVariable. It maps the
 * configured key algorithm name to a numeric code. It resolves an admin's certificate by serial
 * number, first from the local admin certificate table and, when that has no row, by asking the
 * CA; both paths build a CertInfoDTO. The remaining methods turn each failure kind into a response
 * through the matching ErrorEnum constant. The offset time is read from the client.offset.time
 * property and handed back unchanged.
 */
package com.ralvalor.pki.ra.service.manager.auth;

import com.ralvalor.pki.auth.service.AuditSignService;
import com.ralvalor.pki.auth.service.bean.CertInfoDTO;
import com.ralvalor.pki.ra.core.asn1.DigestObjectIdentifiers;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.commonenum.KeyAlgEnum;
import com.ralvalor.pki.ra.core.exception.ServiceException;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.cert.HsmUtils;
import com.ralvalor.pki.ra.manager.dao.AdminCertDao;
import com.ralvalor.pki.ra.manager.dao.model.AdminCertDO;
import com.ralvalor.pki.ra.manager.sdk.business.CaBusinessManager;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class AuditSignServiceImpl implements AuditSignService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());
    @Value("${client.offset.time}")
    private int offsetTime;

    @Autowired
    AdminCertDao adminCertDao;

    @Autowired
    CaBusinessManager caBusinessManager;

    @Override
    public int getOffsetTime() {
        return offsetTime;
    }

    @Override
    public boolean verifySign(int keyAlg, int digestAlg, PublicKey publicKey, byte[] sourceData, byte[] signData) {
         // Starts false so that an exception on either path ends as a plain false result; the
         // exception is only logged, never rethrown.
         boolean verifyResult = false;
        logger.info("keyAlg:"+keyAlg+ " digestAlg:" + digestAlg);
       try {
           // Any nonzero flag selects the HSM; only 0 selects the software provider. Both helpers
           // take the digest algorithm first and the key algorithm second, the reverse of this
           // method's parameters.
           if (0 != CommonVariable.getIsHsm()) {
                verifyResult = HsmUtils.verifyByYunHsmWithAlgId(digestAlg, keyAlg, publicKey, sourceData, signData);
            } else {
                verifyResult = HsmUtils.verifyByBCWithAlgId(digestAlg, keyAlg, publicKey, sourceData, signData);
            }
        }catch (Exception e) {
            logger.error(" =================== 加密机验签异常{}", e);
        }
        if (!verifyResult) {
            logger.info(" =================== 加密机验签失败");
        }
        logger.info("=========================== "+verifyResult);
        return verifyResult;
    }

    @Override
    public int getSystemKeyAlg() {
        // Compared case-insensitively against each enum description; a name matching none of RSA,
        // SM2 or ECC yields 0.
        String keyAlgName = CommonVariable.getKeyAlgName();
        if(keyAlgName.equalsIgnoreCase(KeyAlgEnum.RSA.desc)) {
            return KeyAlgEnum.RSA.value;
        } else if(keyAlgName.equalsIgnoreCase(KeyAlgEnum.SM2.desc)) {
            return  KeyAlgEnum.SM2.value;
        } else if(keyAlgName.equalsIgnoreCase(KeyAlgEnum.ECC.desc)) {
            return  KeyAlgEnum.ECC.value;
        } else {
            return 0;
        }
    }

    @Override
    public CertInfoDTO getCertBySn(String sn, int type) {
        logger.info("当前操作的管理员sn为:"+sn);
        AdminCertDO adminCertInfo = adminCertDao.getAdminCertInfo(sn, 2);
        if(adminCertInfo == null) {
            //本地没有信息就去CA验证
            logger.info("本地无该sn：{}对应的证书信息，先请求CA进行验证！", sn);
            // Reached only when no local row exists for the serial.
            Result result = null;
            try {
                // Any failure talking to the CA is wrapped in a ServiceException, so the caller
                // gets an exception rather than null.
                result = caBusinessManager.raAdminLoginAuthen(sn);
            } catch (Exception e) {
                logger.error("待CA认证管理员接口异常{}", e);
                throw new ServiceException(e);
            }
            // An empty or null info map means the CA knows no such admin either, and null is
            // returned.
            Map<String, Object> caAuthenMap = (Map) result.getInfo();
            if (CollectionUtils.isEmpty(caAuthenMap)) {
                return null;
            }
            String signCertData = (String) caAuthenMap.get("signCertData");
            X509Certificate signCert = CertUtils.getCertFromStr(signCertData);
            // The status comes from the CA's answer as given, not from the certificate itself.
            int signCertStatus = (int) caAuthenMap.get("signCertStatus");
            CertInfoDTO certInfo = new CertInfoDTO();
            // The serial is rendered as lowercase hex with no leading zeros, e.g. a serial of 255
            // becomes "ff".
            certInfo.setSn(signCert.getSerialNumber().toString(16));
            certInfo.setSignAlg(signCert.getSigAlgName());
            // Only an RSA key maps to 1; every other key algorithm, such as EC or SM2, maps to 2.
            certInfo.setKeyAlg("RSA".equalsIgnoreCase(signCert.getPublicKey().getAlgorithm()) ? 1 : 2);
            certInfo.setSubject(CertUtils.getSubjectByX509Cert(signCert));
            certInfo.setStatus(signCertStatus);
            certInfo.setData(signCertData);
            certInfo.setPublicKey(signCert.getPublicKey());
            return certInfo;
        }
        //有证书直接返回
        CertInfoDTO certInfo = new CertInfoDTO();
        // The local path copies the stored serial, DN and status as they are rather than deriving
        // them from the certificate.
        certInfo.setSn(adminCertInfo.getCertSn());
        certInfo.setSignAlg(adminCertInfo.getSignAlg());
        certInfo.setKeyAlg("RSA".equalsIgnoreCase(adminCertInfo.getPublicKeyAlg()) ? 1 : 2);
        certInfo.setSubject(adminCertInfo.getCertDn());
        certInfo.setStatus(adminCertInfo.getCertStatus());
        certInfo.setData(adminCertInfo.getCertInfo());
        // The public key is obtained by parsing the stored certificate text on every call.
        X509Certificate signCert = CertUtils.getCertFromStr(adminCertInfo.getCertInfo());
        certInfo.setPublicKey(signCert.getPublicKey());
        return certInfo;
    }

    @Override
    public byte[] getDigest(byte[] bytes) {
        // Stays null if the digest call throws, so callers receive null rather than an exception.
        byte[] digest = null;
        try {
            if (0 != CommonVariable.getIsHsm()) {
                // The digest follows the configured signature algorithm, not anything from the
                // caller: SHA256withECDSA or SHA256withRSA give SHA-256, SM3withSM2 gives SM3, and
                // any other name falls back to SHA-1.
                if("SHA256withECDSA".equalsIgnoreCase(CommonVariable.getSigAlgName())||"SHA256withRSA".equalsIgnoreCase(CommonVariable.getSigAlgName())) {
                    digest = HsmUtils.digestByYunHsmWithOid(DigestObjectIdentifiers.id_sha256.getId(), bytes);
                } else if("SM3withSM2".equalsIgnoreCase(CommonVariable.getSigAlgName())) {
                    digest = HsmUtils.digestByYunHsmWithOid(DigestObjectIdentifiers.sm3.getId(), bytes);
                } else {
                    digest = HsmUtils.digestByYunHsmWithOid(DigestObjectIdentifiers.id_sha1.getId(), bytes);
                }
            } else {
                // The same mapping on the software side, so both paths pick the same digest for
                // the same configuration.
                if("SHA256withECDSA".equalsIgnoreCase(CommonVariable.getSigAlgName())||"SHA256withRSA".equalsIgnoreCase(CommonVariable.getSigAlgName())) {
                    digest = HsmUtils.digestByBCWithOid(DigestObjectIdentifiers.id_sha256.getId(), bytes);
                } else if("SM3withSM2".equalsIgnoreCase(CommonVariable.getSigAlgName())){
                    digest = HsmUtils.digestByBCWithOid(DigestObjectIdentifiers.sm3.getId(), bytes);
                } else {
                    digest = HsmUtils.digestByBCWithOid(DigestObjectIdentifiers.id_sha1.getId(), bytes);
                }
            }
        }catch (Exception e) {
            logger.error(" =================== 加密机获取摘要异常{}", e);
        }

        return digest;
    }

    @Override
    public Object getIllegalParamError(HttpServletResponse httpServletResponse) {
        // Each error method returns whatever the matching ErrorEnum constant's resp produces for
        // the given response.
        return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(httpServletResponse);
    }

    @Override
    public Object getVerifyTimeError(HttpServletResponse httpServletResponse) {
        return ErrorEnum.CLIENT_TIME_AND_SERVER_DISACCORD.resp(httpServletResponse);
    }

    @Override
    public Object getContentDisaccordError(HttpServletResponse httpServletResponse) {
        return ErrorEnum.REQUEST_BODY_AND_SIGN_BODY_DISACCORD.resp(httpServletResponse);
    }

    @Override
    public Object getIllegalSignAlgError(HttpServletResponse httpServletResponse) {
        return ErrorEnum.NOT_SUPPORTED_SIGN_ALG.resp(httpServletResponse);
    }

    @Override
    public Object getCertNotExistError(HttpServletResponse httpServletResponse) {
        return ErrorEnum.ADMIN_CERT_NOT_EXIST.resp(httpServletResponse);
    }

    @Override
    public Object getCertStatusError(int status, HttpServletResponse httpServletResponse) {
        // The same error is returned whatever status is passed.
        return ErrorEnum.ADMIN_CERT_STATUS_IS_NOT_NORMAL.resp(httpServletResponse);
    }

    @Override
    public Object getVerifySignFailError(HttpServletResponse httpServletResponse) {
        return ErrorEnum.VERIFY_ADMIN_OPERATOR_SIGN_FAIL.resp(httpServletResponse);
    }

    @Override
    public Object getServerInternalError(HttpServletResponse httpServletResponse) {
        return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(httpServletResponse);
    }
}

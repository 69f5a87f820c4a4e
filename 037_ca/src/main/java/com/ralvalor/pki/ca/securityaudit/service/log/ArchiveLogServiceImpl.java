/*
 * Serves archived audit-log records: summary lists (paged, or in full for export), one detailed
 * view by id, and signature checks. Verification has two stages. First the operator's or auditor's
 * PKCS#7 signed data is resolved, its OID pair is mapped to key and digest codes, and HsmManager
 * checks it against the signer's certificate. Only if that passes is the server signature over the
 * record's Base64 encoding checked with the server certificate, using the admin CA's key
 * algorithm. A record's audit flag picks the signer and the encoding. All dates are rendered
 * through one shared formatter.
 */
package com.ralvalor.pki.ca.securityaudit.service.log;

import com.ralvalor.pki.auditlog.dao.ArchiveLogDao;
import com.ralvalor.pki.auditlog.dao.model.ArchiveLogDO;
import com.ralvalor.pki.auditlog.service.ArchiveLogService;
import com.ralvalor.pki.auditlog.service.bean.ArchiveLogListVO;
import com.ralvalor.pki.auditlog.service.bean.ArchiveLogVO;
import com.ralvalor.pki.auditlog.service.bean.AuditLogIsAuditEnum;
import com.ralvalor.pki.auditlog.service.bean.AuditLogIsVerifyEnum;
import com.ralvalor.pki.auditlog.service.bean.AuditLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.ca.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.ca.certmanager.dao.ManagerCertDataDao;
import com.ralvalor.pki.ca.certmanager.dao.models.ManageCertDataDO;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.enums.DigestAlgEnum;
import com.ralvalor.pki.ca.core.enums.KeyAlgEnum;
import com.ralvalor.pki.ca.core.enums.SignAlgTypeEnum;
import com.ralvalor.pki.ca.core.pkcs7.SignedDataInfo;
import com.ralvalor.pki.ca.core.pkcs7.SignedDataUtil;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.hsm.manager.HsmManager;
import com.ralvalor.pki.ca.securitymanager.dao.CaServerCertDao;
import com.ralvalor.pki.core.bean.CoreResult;
import com.ralvalor.pki.core.bean.ErrorBean;
import com.ralvalor.pki.core.bean.PageInfo;
import com.ralvalor.pki.gmssl.core.utils.GMSSLBCSignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRSASignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2SignUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ArchiveLogServiceImpl implements ArchiveLogService {

    private Logger            logger = LoggerFactory.getLogger(getClass());

    @Resource
    private ArchiveLogDao     archiveLogDao;

    @Resource
    private CaServerCertDao   caServerCertDao;

    @Resource
    private ManagerCertDataDao managerCertDataDao;

    @Resource
    private AuditLogService    auditLogService;

    @Resource
    private HsmManager hsmManager;

    /**
     * RSA algorithm name passed to GMSSLRSASignUtils for the server-signature check when the admin
     * CA key is RSA; the ECDSA path takes its name from SignAlgTypeEnum instead.
     */
    private static final String SHA256_WITH_RSA =  GMSSLSignatureAlgorithm.SHA256_WITH_RSA.getSigAlgName();

    /**
     * SimpleDateFormat holds mutable state and is not thread-safe, and this singleton service is
     * shared by request threads, so every use goes through formatTime's lock.
     */
    private SimpleDateFormat   sdf    = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private String formatTime(Date date) {
        // Locking on the formatter itself serialises concurrent calls; the pattern yields a
        // zero-padded date followed by 24-hour time to the second.
        synchronized (sdf) {
            return sdf.format(date);
        }
    }

    @Override
    public Object listArchiveLogs(Integer pageNo, Integer pageSize, Integer operatorType, String startTime, String endTime, boolean isExport) {

        // The DAO returns a different type for each mode: a plain List of records when exporting
        // and a PageInfo otherwise. The casts below rely on that.
        if (isExport) {
            List<ArchiveLogDO> archiveLogs = (List<ArchiveLogDO>) archiveLogDao.listArchiveLog(pageNo, pageSize, operatorType, startTime, endTime, isExport);
            // Export returns the bare list of view objects with no paging wrapper.
            return generateListVO(archiveLogs);
        } else {
            PageInfo pageInfo = (PageInfo) archiveLogDao.listArchiveLog(pageNo, pageSize, operatorType, startTime, endTime, isExport);
            // The page keeps its paging fields; only its data list is swapped from records to view
            // objects.
            pageInfo.setDatas(generateListVO((List<ArchiveLogDO>) pageInfo.getDatas()));
            return pageInfo;
        }

    }

    /**
     * Maps each record to a summary view without content, signatures or audit details. Numeric
     * codes are kept beside their display strings from the enums, and both times are formatted. An
     * empty input gives an empty list.
     */
    private List<ArchiveLogListVO> generateListVO(List<ArchiveLogDO> archiveLogs) {
        List<ArchiveLogListVO> archiveLogList = new ArrayList<>();
        for (ArchiveLogDO archiveLogDO : archiveLogs) {
            ArchiveLogListVO archiveLogListVO = new ArchiveLogListVO();
            archiveLogListVO.setId(archiveLogDO.getId());
            archiveLogListVO.setOperatorSubject(archiveLogDO.getOperatorSubject());
            archiveLogListVO.setOperatorType(archiveLogDO.getOperatorType());
            archiveLogListVO.setOperatorTypeString(
                AuditLogOperatorTypeEnum.getDescFromType(archiveLogDO.getOperatorType()));
            archiveLogListVO.setOperateClientIp(archiveLogDO.getOperateClientIp());
            archiveLogListVO.setOperateTime(formatTime(archiveLogDO.getOperateTime()));
            archiveLogListVO.setOperateResult(archiveLogDO.getOperateResult());
            archiveLogListVO.setOperateResultString(
                AuditLogResultEnum.getValueFromId(archiveLogDO.getOperateResult()));
            archiveLogListVO.setIsAudit(archiveLogDO.getIsAudit());
            archiveLogListVO.setIsAuditString(AuditLogIsAuditEnum.getValueFromId(archiveLogDO.getIsAudit()));
            archiveLogListVO.setArchiveTime(formatTime(archiveLogDO.getArchiveTime()));
            archiveLogList.add(archiveLogListVO);
        }

        return archiveLogList;

    }

    /**
     * Builds the full view of one record. A missing record and a DAO exception both yield the same
     * LOG_NOT_EXIST_OR_ARCHIVED failure; the exception is only logged.
     */
    @Override
    public Object getArchiveLogbyId(int id, Integer verify) {

        ArchiveLogDO archiveLogDO;
        try {
            archiveLogDO = archiveLogDao.get(id);
            if (null == archiveLogDO) {
                return new CoreResult(-1, null,
                    new ErrorBean(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getCode(),
                        ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getDesc()));
            }
        } catch (Exception e) {
            logger.error("获取操作日志实例异常", e);
            return new CoreResult(-1, null,
                new ErrorBean(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getCode(),
                    ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getDesc()));
        }

        // Unlike the summary, the detail view carries content, modify detail, operator serial and
        // the stored operator signature.
        ArchiveLogVO archiveLogVO = new ArchiveLogVO();
        archiveLogVO.setId(archiveLogDO.getId());
        archiveLogVO.setOperatorSubject(archiveLogDO.getOperatorSubject());
        archiveLogVO.setOperatorSn(archiveLogDO.getOperatorSn());
        archiveLogVO.setOperatorType(archiveLogDO.getOperatorType());
        archiveLogVO.setOperatorTypeString(
            AuditLogOperatorTypeEnum.getDescFromType(archiveLogDO.getOperatorType()));
        archiveLogVO.setOperateClientIp(archiveLogDO.getOperateClientIp());
        archiveLogVO.setOperateContent(archiveLogDO.getOperateContent());
        archiveLogVO.setOperateResult(archiveLogDO.getOperateResult());
        archiveLogVO.setOperateTime(formatTime(archiveLogDO.getOperateTime()));
        archiveLogVO
            .setOperateResultString(AuditLogResultEnum.getValueFromId(archiveLogDO.getOperateResult()));
        archiveLogVO.setOperateModifyDetail(archiveLogDO.getOperateModifyDetail());
        archiveLogVO.setOperateSign(archiveLogDO.getOperateSign());
        archiveLogVO.setIsAudit(archiveLogDO.getIsAudit());
        archiveLogVO.setIsAuditString(AuditLogIsAuditEnum.getValueFromId(archiveLogDO.getIsAudit()));
        // The stored verification flag is copied only when present. When it is null, both fields
        // stay unset unless the live check below fills the string.
        if (archiveLogDO.getIsVerify() != null) {
            archiveLogVO.setIsVerify(archiveLogDO.getIsVerify());
            archiveLogVO.setIsVerifyString(AuditLogIsVerifyEnum.getValueFromId(archiveLogDO.getIsVerify()));
        }
        // Audit subject, serial, note, time and client IP are shown only for audited records.
        if (archiveLogDO.getIsAudit() == AuditLogIsAuditEnum.TRUE.id) {
            archiveLogVO.setAuditSubject(archiveLogDO.getAuditSubject());
            archiveLogVO.setAuditSn(archiveLogDO.getAuditSn());
            archiveLogVO.setAuditNote(archiveLogDO.getAuditNote());
            archiveLogVO.setAuditTime(formatTime(archiveLogDO.getAuditTime()));
            archiveLogVO.setAuditClientIp(archiveLogDO.getAuditClientIp());
        }

        // Only verify == 1 triggers a live check; null or any other value returns the stored flags
        // as they are.
        if (null != verify && verify == 1) {
            logger.info("get archive log info with verify!");
            Result v;
            // Unaudited records are checked against the operator signature; all others against the
            // auditor signature and the audit-inclusive server signature.
            if (AuditLogIsAuditEnum.FALSE.id == archiveLogDO.getIsAudit()) {
                v = verifyOperateSign(archiveLogDO);
            } else {
                v = verifyAuditOperateSign(archiveLogDO);
            }
            // The live outcome replaces only the display string. The numeric isVerify stays as
            // stored, and the failure's error code is dropped.
            AuditLogIsVerifyEnum isVerifyEnum = AuditLogIsVerifyEnum.getInstance(v.isSuccess());
            archiveLogVO.setIsVerifyString(isVerifyEnum.value);
        }
        archiveLogVO.setArchiveTime(formatTime(archiveLogDO.getArchiveTime()));

        return CoreResult.success(archiveLogVO);
    }

    @Override
    public CoreResult verifyArchiveLog(int id) {
        ArchiveLogDO archiveLogDO;
        try {
            archiveLogDO = archiveLogDao.get(id);
            if (null == archiveLogDO) {
                return new CoreResult(-1, null,
                    new ErrorBean(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getCode(),
                        ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getDesc()));
            }
        } catch (Exception e) {
            logger.error("获取操作日志实例异常", e);
            return new CoreResult(-1, null,
                new ErrorBean(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getCode(),
                    ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getDesc()));
        }

        Result result;

        if (AuditLogIsAuditEnum.FALSE.id == archiveLogDO.getIsAudit()) {
            result = verifyOperateSign(archiveLogDO);
        } else {
            result = verifyAuditOperateSign(archiveLogDO);
        }

        ErrorEnum errorEnum = result.getError();
        // On success an empty ErrorBean is sent rather than null.
        ErrorBean errorBean = new ErrorBean();
        if (null != errorEnum) {
            errorBean = new ErrorBean(errorEnum.getCode(), errorEnum.getDesc());
        }

        return new CoreResult(result.getCode(), result.getInfo(), errorBean);
    }

    /**
     * Checks an unaudited record in order and returns the first failure: operator certificate
     * lookup, certificate parse, operator signature, server certificate lookup, server signature.
     */
    private Result verifyOperateSign(ArchiveLogDO archiveLogDO) {

        logger.info("verify:{}", archiveLogDO);
        //操作员证书
        ManageCertDataDO operateCertDataDO = managerCertDataDao
            .queryManagerCertDataById(archiveLogDO.getOperatorCertId());
        if (operateCertDataDO == null) {
            return Result.failure(ErrorEnum.CERT_DATA_NOT_EXIST);
        }
        logger.info("证书：{}", operateCertDataDO.getData());
        // A null here means the stored certificate data could not be parsed, which is reported as
        // a format error rather than as missing data.
        X509Certificate operateCert = CertUtil.getCertFromStr(operateCertDataDO.getData());
        if (operateCert == null) {
            return Result.failure(ErrorEnum.CERT_FORMAT_ERROE);
        }

        boolean verifySignedData = false;
        try {

            // The stored operator signature is a PKCS#7 signed-data blob, and the content that is
            // checked is the one embedded in that blob.
            SignedDataInfo signedDataInfo = SignedDataUtil.resolve(archiveLogDO.getOperateSign());

            byte[] sourceData = signedDataInfo.getContent();
            byte[] signData = signedDataInfo.getSignData();
            String signAlgOId = signedDataInfo.getSignAlgOId();
            String digestAlgOId = signedDataInfo.getDigestAlgOId();

            // Only four pairs are accepted: SM2 with SM3, RSA with SHA-256, RSA with SHA-1, and
            // an ECDSA OID (prime256v1, ecdsa-with-SHA256 or id-ecPublicKey) with SHA-256. Any other pair is rejected before the crypto call.
            // A null signature OID reaches signAlgOId.equals, lands in the catch, and gets the
            // same failure code.
            int keyAlg;
            int digestAlg;
            // For example, a blob signed with sm2sign over sm3 maps to the SM2 and SM3 codes. A
            // blob with rsaEncryption and idSHA1 fails the SHA-256 branch and maps to RSA and SHA1
            // in the next one.
            if (GMObjectIdentifiers.sm2sign.getId().equalsIgnoreCase(signAlgOId) && GMObjectIdentifiers.sm3.getId().equalsIgnoreCase(digestAlgOId)) {
                keyAlg = KeyAlgEnum.SM2.getValue();
                digestAlg = DigestAlgEnum.SM3.getValue();
            } else if (PKCSObjectIdentifiers.rsaEncryption.getId().equalsIgnoreCase(signAlgOId) && NISTObjectIdentifiers.id_sha256.getId().equalsIgnoreCase(digestAlgOId)) {
                keyAlg = KeyAlgEnum.RSA.getValue();
                digestAlg = DigestAlgEnum.SHA256.getValue();
            } else if (PKCSObjectIdentifiers.rsaEncryption.getId().equalsIgnoreCase(signAlgOId) && OIWObjectIdentifiers.idSHA1.getId().equalsIgnoreCase(digestAlgOId)) {
                keyAlg = KeyAlgEnum.RSA.getValue();
                digestAlg = DigestAlgEnum.SHA1.getValue();
            } else if (signedDataInfo.isEcdsaSignAlg() && NISTObjectIdentifiers.id_sha256.getId().equalsIgnoreCase(digestAlgOId)) {
                keyAlg = KeyAlgEnum.NIST.getValue();
                digestAlg = DigestAlgEnum.SHA256.getValue();
            } else {
                logger.error("不支持的 signAlgOId {} digestAlgOId {}", signAlgOId, digestAlgOId);
                return Result.failure(ErrorEnum.VERIFY_ADMIN_OPERATOR_SIGN_FAIL);
            }
            // HsmManager does the check with the operator's public key. An exception here or while
            // resolving the blob gives the same operator-signature failure as a false result.
            verifySignedData = hsmManager.verifySign(keyAlg, digestAlg, operateCert.getPublicKey(), sourceData, signData);
        } catch (Exception e) {
            return Result.failure(ErrorEnum.VERIFY_ADMIN_OPERATOR_SIGN_FAIL);
        }
        if (!verifySignedData) {
            return Result.failure(ErrorEnum.VERIFY_ADMIN_OPERATOR_SIGN_FAIL);
        }

        // 获取使用的行政CA的服务器证书用于对日志签名
        ManageCertDataDO manageCertDataDO = managerCertDataDao.queryManagerCertDataById(archiveLogDO.getServerCertId());
        // This lookup is reached only after the operator signature has passed.
        if (manageCertDataDO == null) {
            return Result.failure(ErrorEnum.CERT_DATA_NOT_EXIST);
        }

        // There is no separate null check for the parsed server certificate. When the key
        // algorithm matches a branch, a null reaches getPublicKey inside the try and ends as a
        // server-signature failure.
        X509Certificate serverCert = CertUtil.getCertFromStr(manageCertDataDO.getData());
        boolean verify = false;
        // The algorithm is chosen from the admin CA entry in Constants.CA_INFO, not read from the
        // server certificate.
        CaInfoVO caInfoVO = (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        try {
            // 判断数字签名的算法
            if (caInfoVO.getKeyAlg() == KeyAlgEnum.SM2.getValue()) {
                // For SM2 the verifier depends on the configured crypto device: the XDJA HSM type
                // uses the Yunhsm path, and every other device uses the Bouncy Castle path.
                if (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM.intValue()) {
                    verify = GMSSLSM2SignUtils.verifyByYunhsm(serverCert.getPublicKey(), archiveLogDO.operatorBase64Encode(), archiveLogDO.getServerSign());
                } else {
                    verify = GMSSLSM2SignUtils.verifyByBC(serverCert.getPublicKey(), archiveLogDO.operatorBase64Encode(), archiveLogDO.getServerSign());
                }
            } else if( caInfoVO.getKeyAlg() == KeyAlgEnum.RSA.getValue() ) {
                verify = GMSSLRSASignUtils.verifyByBC(SHA256_WITH_RSA,serverCert.getPublicKey(), archiveLogDO.operatorBase64Encode(), archiveLogDO.getServerSign());
            } else if( caInfoVO.getKeyAlg() == KeyAlgEnum.NIST.getValue()) {
                // The ECDSA helper takes raw bytes, so the encoded record is converted with the
                // platform default charset and the stored signature is Base64-decoded. The SM2 and
                // RSA helpers take both strings unchanged.
                verify = GMSSLBCSignUtils.verifySignature(SignAlgTypeEnum.SHA256_WITH_ECDSA.getAlgName(), serverCert.getPublicKey(), archiveLogDO.operatorBase64Encode().getBytes(), Base64.decode(archiveLogDO.getServerSign()));
            } else {
                // An unrecognised key algorithm leaves verify false, so the method returns a
                // server-signature failure.
                logger.error("verify audit unknown", caInfoVO.getKeyAlg());
            }

        } catch (Exception e) {
            logger.error("verify audit error", e);
            return Result.failure(ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL);
        }
        if (verify) {
            return Result.success();
        } else {
            return Result.failure(ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL);
        }

    }

    /**
     * Follows the same stages as verifyOperateSign, with two differences. The first stage uses the
     * auditor's certificate id and stored signature. The server signature is checked over
     * operatorWithAuditInfoBase64Encode instead of operatorBase64Encode.
     */
    private Result verifyAuditOperateSign(ArchiveLogDO archiveLogDO) {

        logger.info("verify:{}", archiveLogDO);
        //审计员证书
        ManageCertDataDO operateCertDataDO = managerCertDataDao
                .queryManagerCertDataById(archiveLogDO.getAuditCertId());
        if (operateCertDataDO == null) {
            return Result.failure(ErrorEnum.CERT_DATA_NOT_EXIST);
        }
        logger.info("证书：{}", operateCertDataDO.getData());
        X509Certificate operateCert = CertUtil.getCertFromStr(operateCertDataDO.getData());
        if (operateCert == null) {
            return Result.failure(ErrorEnum.CERT_FORMAT_ERROE);
        }

        boolean verifySignedData = false;
        try {

            // The auditor's stored signature is resolved the same way, and its OID pair maps to
            // the same four accepted combinations.
            SignedDataInfo signedDataInfo = SignedDataUtil.resolve(archiveLogDO.getAuditSign());
            byte[] sourceData = signedDataInfo.getContent();
            byte[] signData = signedDataInfo.getSignData();
            String signAlgOId = signedDataInfo.getSignAlgOId();
            String digestAlgOId = signedDataInfo.getDigestAlgOId();

            int keyAlg;
            int digestAlg;
            if (GMObjectIdentifiers.sm2sign.getId().equalsIgnoreCase(signAlgOId) && GMObjectIdentifiers.sm3.getId().equalsIgnoreCase(digestAlgOId)) {
                keyAlg = KeyAlgEnum.SM2.getValue();
                digestAlg = DigestAlgEnum.SM3.getValue();
            } else if (PKCSObjectIdentifiers.rsaEncryption.getId().equalsIgnoreCase(signAlgOId) && NISTObjectIdentifiers.id_sha256.getId().equalsIgnoreCase(digestAlgOId)) {
                keyAlg = KeyAlgEnum.RSA.getValue();
                digestAlg = DigestAlgEnum.SHA256.getValue();
            } else if (PKCSObjectIdentifiers.rsaEncryption.getId().equalsIgnoreCase(signAlgOId) && OIWObjectIdentifiers.idSHA1.getId().equalsIgnoreCase(digestAlgOId)) {
                keyAlg = KeyAlgEnum.RSA.getValue();
                digestAlg = DigestAlgEnum.SHA1.getValue();
            } else if (signedDataInfo.isEcdsaSignAlg() && NISTObjectIdentifiers.id_sha256.getId().equalsIgnoreCase(digestAlgOId)) {
                keyAlg = KeyAlgEnum.NIST.getValue();
                digestAlg = DigestAlgEnum.SHA256.getValue();
            } else {
                logger.error("不支持的 signAlgOId {} digestAlgOId {}", signAlgOId, digestAlgOId);
                // Auditor-signature failures reuse the operator-signature error code, so the code
                // alone does not tell the two signers apart.
                return Result.failure(ErrorEnum.VERIFY_ADMIN_OPERATOR_SIGN_FAIL);
            }

            // Any exception from resolving the blob or from the HSM call becomes the same failure
            // as a false result.
            verifySignedData = hsmManager.verifySign(keyAlg, digestAlg, operateCert.getPublicKey(), sourceData, signData);


        } catch (Exception e) {
            return Result.failure(ErrorEnum.VERIFY_ADMIN_OPERATOR_SIGN_FAIL);
        }
        if (!verifySignedData) {
            return Result.failure(ErrorEnum.VERIFY_ADMIN_OPERATOR_SIGN_FAIL);
        }

        // 获取使用的行政CA的服务器证书用于对日志签名
        ManageCertDataDO manageCertDataDO = managerCertDataDao.queryManagerCertDataById(archiveLogDO.getServerCertId());
        if (manageCertDataDO == null) {
            return Result.failure(ErrorEnum.CERT_DATA_NOT_EXIST);
        }

        X509Certificate serverCert = CertUtil.getCertFromStr(manageCertDataDO.getData());
        boolean verify = false;
        CaInfoVO caInfoVO = (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        try {
            // 判断数字签名的算法
            if (caInfoVO.getKeyAlg() == KeyAlgEnum.SM2.getValue()) {
                if (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM.intValue()) {
                    // Only the signed encoding differs from the operator path. Device choice,
                    // charset handling and Base64 decoding match the branches above.
                    verify = GMSSLSM2SignUtils.verifyByYunhsm(serverCert.getPublicKey(), archiveLogDO.operatorWithAuditInfoBase64Encode(), archiveLogDO.getServerSign());
                } else {
                    verify = GMSSLSM2SignUtils.verifyByBC(serverCert.getPublicKey(), archiveLogDO.operatorWithAuditInfoBase64Encode(), archiveLogDO.getServerSign());
                }
            } else if( caInfoVO.getKeyAlg() == KeyAlgEnum.RSA.getValue() ) {
                verify = GMSSLRSASignUtils.verifyByBC(SHA256_WITH_RSA,serverCert.getPublicKey(), archiveLogDO.operatorWithAuditInfoBase64Encode(), archiveLogDO.getServerSign());
            } else if( caInfoVO.getKeyAlg() == KeyAlgEnum.NIST.getValue()) {
                verify = GMSSLBCSignUtils.verifySignature(SignAlgTypeEnum.SHA256_WITH_ECDSA.getAlgName(), serverCert.getPublicKey(), archiveLogDO.operatorWithAuditInfoBase64Encode().getBytes(), Base64.decode(archiveLogDO.getServerSign()));
            } else {
                // As in the operator path, an unknown algorithm leaves verify false and ends as a
                // server-signature failure.
                logger.error("verify audit unknown Constants.BASE_ALG_TYPE {}", caInfoVO.getKeyAlg());
            }

        } catch (Exception e) {
            logger.error("verify audit error", e);
            return Result.failure(ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL);
        }
        if (verify) {
            return Result.success();
        } else {
            return Result.failure(ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL);
        }
    }
}

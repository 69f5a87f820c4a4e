/*
 * Issues certificates on top of CaManager. Each issuing method picks the cached CA by system and
 * key algorithm, returns CA_NOT_EXIST when none is loaded, and lets CaManager.issue sign the
 * certificate and clamp its validity. User issuance runs in this order: license check, signing
 * certificate, then, for dual certificates, an encryption key from the key pool. The pool record
 * is then linked to the signing serial, and the encryption private key is returned in an envelope
 * for the user's signing public key. Results are maps keyed by the PARAM_ constants and Constants
 * names.
 */
package com.ralvalor.pki.service.cert;

import com.ralvalor.pki.api.cert.CertService;
import com.ralvalor.pki.api.config.LicenseService;
import com.ralvalor.pki.common.bean.CaInfo;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.config.ConfigConstant;
import com.ralvalor.pki.common.enums.AdminTypeEnum;
import com.ralvalor.pki.common.enums.CertIssueTypeEnum;
import com.ralvalor.pki.common.enums.CertPatternTemplageEnum;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.common.enums.SystemEnum;
import com.ralvalor.pki.common.enums.TemplateTypeEnum;
import com.ralvalor.pki.common.enums.UseStatusEnum;
import com.ralvalor.pki.dao.EncryptUtils;
import com.ralvalor.pki.dao.cert.CertDao;
import com.ralvalor.pki.dao.km.AsyCipherDao;
import com.ralvalor.pki.dao.km.models.AsyCipherDO;
import com.ralvalor.pki.dao.user.UserEncPrivateDao;
import com.ralvalor.pki.models.CertDO;
import com.ralvalor.pki.service.ca.CaManager;
import com.ralvalor.pki.service.util.CertUtil;
import com.ralvalor.pki.vo.Constants;

import java.security.KeyPair;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 证书签发：CA证书、子CA证书及申请书、用户单/双证书（加密密钥取自密钥池）、管理员证书
 */
@Service
public class CertServiceImpl implements CertService {

    /** 参数：密钥算法 */
    public static final String PARAM_ALG = "alg";

    /** 参数：RSA密钥长度 */
    public static final String PARAM_KEY_LENGTH = "keyLength";

    /** 参数：有效期（年） */
    public static final String PARAM_VALIDITY = "validity";

    /** 结果：签名证书私钥（系统产生密钥时） */
    public static final String PARAM_SIGN_PRIVATE = "signPrivate";

    /** 结果：加密密钥对 */
    public static final String PARAM_ENC_KEY_PAIR = "encKeyPair";

    /** 结果：签发CA的记录ID */
    public static final String PARAM_CA_ID = "caId";

    /**
     * Usage for signing certificates; single-certificate users get this OR-ed with ENC_KEY_USAGE
     * on one certificate.
     */
    private static final int SIGN_KEY_USAGE = KeyUsage.digitalSignature | KeyUsage.nonRepudiation;

    private static final int ENC_KEY_USAGE = KeyUsage.keyEncipherment | KeyUsage.dataEncipherment
            | KeyUsage.keyAgreement;

    @Autowired
    private CaManager caManager;

    @Autowired
    private AsyCipherDao asyCipherDao;

    @Autowired
    private CertDao certDao;

    @Autowired
    private UserEncPrivateDao userEncPrivateDao;

    @Autowired
    private LicenseService licenseService;

    @Override
    public Result generateRootCert(SystemEnum system, String name, Integer validity, Map<String, Object> params)
            throws Exception {
        // Reads the algorithm from params; a missing "alg" gives null, which throws
        // NullPointerException when it is unboxed to int further down.
        return generateRootCert(system, name, validity, (Integer) params.get(PARAM_ALG), params);
    }

    /**
     * 产生自签名CA
     *
     * @param name DN
     * @param validity 有效期（年）
     */
    @Override
    public Result generateRootCert(SystemEnum system, String name, Integer validity, Integer algType,
                                   Map<String, Object> params) throws Exception {
        // The DN string is parsed into an X500Name; keyLength comes from params and may be null.
        return Result.success(caManager.createSelfSignedCa(system, CertUtil.parseDn(name), algType,
                (Integer) params.get(PARAM_KEY_LENGTH), validity));
    }

    /**
     * 签发服务端证书，返回PKCS#12（口令为参数 password）
     */
    @Override
    public Result generateServerCert(SystemEnum system, String name, Integer validity, Integer algType,
                                     Map<String, Object> params) throws Exception {
        CaInfo ca = caManager.getCa(system, algType);
        if (null == ca) {
            return Result.failure(ErrorEnum.CA_NOT_EXIST);
        }
        // The key pair is generated here, so the private key leaves only inside the returned
        // PKCS#12.
        KeyPair keyPair = CertUtil.generateKeyPair(algType, (Integer) params.get(PARAM_KEY_LENGTH));
        X509Certificate cert = caManager.issue(ca, CertUtil.parseDn(name), keyPair.getPublic(), validity,
                false, KeyUsage.digitalSignature | KeyUsage.keyEncipherment);
        // The PKCS#12 chain holds the server certificate and the CA certificate only. params must
        // contain "password", or toString throws NullPointerException.
        return Result.success(CertUtil.toP12(keyPair.getPrivate(), new X509Certificate[]{cert, ca.getCert()},
                params.get("password").toString().toCharArray()));
    }

    /**
     * 产生子CA密钥及证书申请书（DER）
     *
     * @param name DN
     */
    @Override
    public Result generateP10(SystemEnum system, String name, TemplateTypeEnum type, Map<String, Object> params)
            throws Exception {
        // The key stays in CaKeyStore as the pending key for its algorithm until
        // CaManager.importChain receives the issued chain; a new request for the same algorithm
        // replaces it.
        return Result.success(caManager.generatePendingP10(CertUtil.parseDn(name),
                (Integer) params.get(PARAM_ALG), (Integer) params.get(PARAM_KEY_LENGTH)));
    }

    /**
     * 签发下级CA证书
     *
     * @param validity 有效期（年）
     */
    @Override
    public Result generateSubCaCert(String p10, Integer validity, Map<String, Object> params) throws Exception {
        PKCS10CertificationRequest request;
        try {
            // Any parse error is reported as P10_IS_ERROR rather than thrown.
            request = CertUtil.parseP10(p10);
        } catch (Exception e) {
            return Result.failure(ErrorEnum.P10_IS_ERROR);
        }
        PublicKey publicKey = CertUtil.getPublicKey(request.getSubjectPublicKeyInfo());
        // The issuing CA is always from the user system and is chosen by the algorithm of the
        // request's key.
        CaInfo ca = caManager.getCa(SystemEnum.USER_SYSTEM, CertUtil.getAlg(publicKey));
        if (null == ca) {
            return Result.failure(ErrorEnum.CA_NOT_EXIST);
        }
        Map<String, Object> info = new HashMap<>();
        // Issued as a CA certificate with CA key usage, and the request's subject DN is used
        // unchanged, whereas user certificates get the CA's base DN added.
        info.put(Constants.PARAM_SIGN_CERT, caManager.issue(ca, request.getSubject(), publicKey, validity, true,
                CaManager.CA_KEY_USAGE));
        info.put(PARAM_CA_ID, ca.getCaId());
        return Result.success(info);
    }

    /**
     * 系统产生签名密钥并签发用户证书，结果中另含签名私钥
     */
    @Override
    public Result generateUserCert(String alg, Integer Type, CertPatternTemplageEnum templage,
                                   Map<String, Object> params) throws Exception {
        // alg arrives as a decimal string and must parse as an int; the user name is taken from
        // params.
        KeyPair keyPair = CertUtil.generateKeyPair(Integer.parseInt(alg), (Integer) params.get(PARAM_KEY_LENGTH));
        Result result = generateUserCert(keyPair.getPublic(), (String) params.get(Constants.PARAM_USER_NAME), Type,
                templage, params);
        // On success the generated signing private key is added to the result map, which the main
        // overload builds as a HashMap.
        if (result.isSuccess()) {
            ((Map<String, Object>) result.getInfo()).put(PARAM_SIGN_PRIVATE, keyPair.getPrivate());
        }
        return result;
    }

    /**
     * 签发用户证书（需授权）：签名证书，双证书时另取加密密钥签发加密证书，加密私钥以签名公钥做数字信封
     *
     * @param name 用户证书通用名称
     * @param type 有效期（年）
     * @return 签名证书、加密证书、加密私钥信封、加密密钥对、CA记录ID
     */
    @Override
    public Result generateUserCert(PublicKey publicKey, String name, Integer type,
                                   CertPatternTemplageEnum templageEnum, Map<String, Object> params)
            throws Exception {
        // Returns the license result itself when the check fails, before any CA lookup or key use.
        Result license = licenseService.checkLicense(false);
        if (license.isNotSuccess()) {
            return license;
        }
        int alg = CertUtil.getAlg(publicKey);
        CaInfo ca = caManager.getCa(SystemEnum.USER_SYSTEM, alg);
        if (null == ca) {
            return Result.failure(ErrorEnum.CA_NOT_EXIST);
        }
        // The subject is the given name combined with the issuing CA's base DN.
        X500Name subject = CertUtil.buildDn(name, CertUtil.getBaseDn(ca.getCert()));
        Map<String, Object> info = new HashMap<>();
        info.put(PARAM_CA_ID, ca.getCaId());
        // Every templage other than SINGLE takes the dual-certificate path below.
        if (CertPatternTemplageEnum.SINGLE == templageEnum) {
            // One certificate carries both signing and encryption usages, and no pool key is
            // taken.
            info.put(Constants.PARAM_SIGN_CERT, caManager.issue(ca, subject, publicKey, type, false,
                    SIGN_KEY_USAGE | ENC_KEY_USAGE));
            return Result.success(info);
        }
        X509Certificate signCert = caManager.issue(ca, subject, publicKey, type, false, SIGN_KEY_USAGE);
        // The pool key must match the user key's algorithm and length; for example, a 2048-bit RSA
        // signing key draws a 2048-bit RSA encryption key.
        AsyCipherDO cipher = takeEncKey(alg, CertUtil.getKeyLength(publicKey));
        // The public key is Base64 of a DER SubjectPublicKeyInfo; the private key is decrypted
        // with EncryptUtils and then Base64-decoded, reversing the order in which takeEncKey
        // stores it.
        KeyPair encKeyPair = new KeyPair(
                CertUtil.getPublicKey(SubjectPublicKeyInfo.getInstance(Base64.decode(cipher.getPublicKeyData()))),
                CertUtil.readPrivateKey(Base64.decode(EncryptUtils.decrypt(cipher.getPrivateKeyData())), alg));
        X509Certificate encCert = caManager.issue(ca, subject, encKeyPair.getPublic(), type, false, ENC_KEY_USAGE);
        // Links the pool record to this user through the signing certificate's hex serial and
        // stores the encryption certificate's validity dates.
        asyCipherDao.updateCertSnById(cipher.getId(), signCert.getSerialNumber().toString(16),
                encCert.getNotBefore(), encCert.getNotAfter());
        info.put(Constants.PARAM_SIGN_CERT, signCert);
        info.put(Constants.PARAM_ENC_CERT, encCert);
        // The plain encryption key pair is returned as well as the envelope under
        // PARAM_ENC_PRIVATE.
        info.put(PARAM_ENC_KEY_PAIR, encKeyPair);
        info.put(Constants.PARAM_ENC_PRIVATE, CertUtil.envelopePrivateKey(publicKey, encKeyPair));
        return Result.success(info);
    }

    @Override
    public Result generateUserCert(Integer id, String name, CertPatternTemplageEnum templage,
                                   Map<String, Object> params) {
        throw new UnsupportedOperationException("generateUserCert(id, name, templage, params)");
    }

    /**
     * 签发系统内部证书：管理员证书由管理体系CA签发，其余由用户体系CA签发
     *
     * @param params 证书申请书（p10）及有效期（validity）
     */
    @Override
    public Result generateInnerCert(String name, TemplateTypeEnum templateTypeEnum, Map<String, Object> params)
            throws Exception {
        PKCS10CertificationRequest request;
        try {
            request = CertUtil.parseP10((String) params.get("p10"));
        } catch (Exception e) {
            return Result.failure(ErrorEnum.P10_IS_ERROR);
        }
        PublicKey publicKey = CertUtil.getPublicKey(request.getSubjectPublicKeyInfo());
        // Admin certificates use the admin-system CA of the configured algorithm, whatever the
        // request key is. All other template types use the user-system CA that matches the request
        // key's algorithm.
        CaInfo ca = TemplateTypeEnum.ADMIN == templateTypeEnum
                ? caManager.getCa(SystemEnum.ADMIN_SYSTEM, ConfigConstant.innerAdminSystemAlg)
                : caManager.getCa(SystemEnum.USER_SYSTEM, CertUtil.getAlg(publicKey));
        if (null == ca) {
            return Result.failure(ErrorEnum.CA_NOT_EXIST);
        }
        X500Name subject = CertUtil.buildDn(name, CertUtil.getBaseDn(ca.getCert()));
        Map<String, Object> info = new HashMap<>();
        // validity is read from params as an Integer in years and is clamped by issue.
        info.put(Constants.PARAM_SIGN_CERT, caManager.issue(ca, subject, publicKey,
                (Integer) params.get(PARAM_VALIDITY), false, SIGN_KEY_USAGE | KeyUsage.keyEncipherment));
        info.put(PARAM_CA_ID, ca.getCaId());
        return Result.success(info);
    }

    @Override
    public Result generateAdminCert(String name, CertIssueTypeEnum type, AdminTypeEnum adminType,
                                    Map<String, Object> params) throws Exception {
        // Issues through generateInnerCert with the ADMIN template, taking the request and
        // validity from params.
        return generateInnerCert(name, TemplateTypeEnum.ADMIN, params);
    }

    /**
     * 吊销用户证书及其配对证书
     *
     * @param signSn 签名证书序列号
     * @param code 吊销原因
     */
    @Override
    public Result revokeUserCert(String type, Integer alg, String signSn, Integer code, String remark,
                                 Map<String, Object> params) {
        // Only a null list counts as not found; element 1, when present, is the paired encryption
        // certificate.
        List<CertDO> certs = certDao.getDoubleCertBySignSn(signSn);
        if (null == certs) {
            return Result.failure(ErrorEnum.CERT_NOT_EXIST);
        }
        // Revokes by signing serial; card type and number are passed as null.
        certDao.updateCertRevokeStatus(null, null, signSn, code, remark);
        if (certs.size() > 1 && null != certs.get(1)) {
            // The encryption private-key record is revoked by the encryption certificate's serial,
            // with the current time.
            userEncPrivateDao.revokeBySn(certs.get(1).getSn(), new Date());
        }
        return Result.success();
    }

    /**
     * 查询用户证书：状态、有效期及签名、加密证书
     *
     * @param signSn 签名证书序列号
     */
    @Override
    public Result queryCert(String type, Integer cert, String signSn, Map<String, Object> params) {
        Map<String, Object> certs = certDao.queryUserCertsBySn(signSn);
        // An empty map means no certificate exists for that serial.
        return certs.isEmpty() ? Result.failure(ErrorEnum.CERT_NOT_EXIST) : Result.success(certs);
    }

    @Override
    public Result generateAdminCert(String sn, int certType, String certP10, Map<String, Object> params) {
        throw new UnsupportedOperationException("generateAdminCert(sn, certType, certP10, params)");
    }

    @Override
    public Result generateAdminCert(int certType, String sn, String certP10, Map<String, Object> params) {
        throw new UnsupportedOperationException("generateAdminCert(certType, sn, certP10, params)");
    }

    /**
     * 从密钥池取一个未使用的加密密钥，池中没有时产生一个入池
     */
    private AsyCipherDO takeEncKey(int alg, int keyLength) throws Exception {
        // Asks for at most one unused key with this algorithm and length.
        List<AsyCipherDO> ciphers = asyCipherDao.queryNotUsedAsyCiphers(alg, keyLength, 1);
        if (!ciphers.isEmpty()) {
            return ciphers.get(0);
        }
        // When the pool is empty, a new pair is generated and saved as not used, and that saved
        // record is the one the caller then links to a certificate.
        KeyPair keyPair = CertUtil.generateKeyPair(alg, keyLength);
        AsyCipherDO cipher = new AsyCipherDO();
        cipher.setPublicKeyAlg(alg);
        cipher.setPrivateKeySize(keyLength);
        cipher.setPublicKeyData(Base64.toBase64String(keyPair.getPublic().getEncoded()));
        // The private key is Base64-encoded and then encrypted with EncryptUtils; generateUserCert
        // undoes both steps.
        cipher.setPrivateKeyData(EncryptUtils.encrypt(Base64.toBase64String(keyPair.getPrivate().getEncoded())));
        cipher.setUseStatus(UseStatusEnum.IS_NOT_USED.value);
        cipher.setGmtCreate(new Date());
        return asyCipherDao.save(cipher);
    }
}

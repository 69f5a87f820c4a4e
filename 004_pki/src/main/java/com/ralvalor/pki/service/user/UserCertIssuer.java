/*
 * Issuance back end used by the device, person and open-registration services. issue asks
 * CertService to generate certificates, then persists the signing certificate, the link from user
 * to certificate, and, when an encryption certificate comes back, that certificate paired both
 * ways with the signing one plus its encrypted private key. It returns a map of strings keyed by
 * Constants.PARAM_* and SIGN_SN. createDoubleCode stores a new code record, and useDoubleCode
 * consumes it through UserDoubleCodeDao.
 */
package com.ralvalor.pki.service.user;

import com.ralvalor.pki.api.cert.CertService;
import com.ralvalor.pki.api.crl.CrlService;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.enums.CertPatternTemplageEnum;
import com.ralvalor.pki.common.enums.CertStatusEnum;
import com.ralvalor.pki.common.enums.DoubleCodeIsUserdEnum;
import com.ralvalor.pki.common.enums.EncPrivateEnum;
import com.ralvalor.pki.common.enums.UserCertTypeEnum;
import com.ralvalor.pki.common.enums.UserTypeEnum;
import com.ralvalor.pki.dao.EncryptUtils;
import com.ralvalor.pki.dao.cert.CertDao;
import com.ralvalor.pki.dao.cert.UserCertDao;
import com.ralvalor.pki.dao.user.UserDoubleCodeDao;
import com.ralvalor.pki.dao.user.UserEncPrivateDao;
import com.ralvalor.pki.models.CertDO;
import com.ralvalor.pki.models.UserCertDO;
import com.ralvalor.pki.models.UserDoubleCodeDo;
import com.ralvalor.pki.models.UserEncPrivateDO;
import com.ralvalor.pki.service.cert.CertServiceImpl;
import com.ralvalor.pki.service.util.CertUtil;
import com.ralvalor.pki.vo.Constants;

import java.security.KeyPair;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 个人、设备用户证书的签发入库：证书及证书数据、用户与证书对应、加密私钥托管，及用户两码
 */
@Component
public class UserCertIssuer {

    /** 结果：签名证书序列号 */
    public static final String SIGN_SN = "signSn";

    @Autowired
    private CertService certService;

    @Autowired
    private CertDao certDao;

    @Autowired
    private UserCertDao userCertDao;

    @Autowired
    private UserEncPrivateDao userEncPrivateDao;

    @Autowired
    private UserDoubleCodeDao userDoubleCodeDao;

    /**
     * Used by saveCert to compute each certificate's CRL fragment number from its key algorithm.
     */
    @Autowired
    private CrlService crlService;

    /**
     * 签发并保存用户证书
     *
     * @param userType 见 UserTypeEnum，userId 为个人用户或设备用户ID
     * @param cn       证书通用名称
     * @return 签名证书（Base64）、加密证书（Base64）、加密私钥信封、签名证书序列号及签名证书对象
     */
    public Result issue(Integer userType, Long userId, PublicKey publicKey, String cn, String cardNo,
                        Integer cardType, Integer validity, CertPatternTemplageEnum pattern) throws Exception {
        // The only extra parameter passed to generation is the common name under PARAM_USER_NAME.
        Map<String, Object> params = new HashMap<>();
        params.put(Constants.PARAM_USER_NAME, cn);
        Result result = certService.generateUserCert(publicKey, cn, validity, pattern, params);
        if (result.isNotSuccess()) {
            return result;
        }
        // The generation result is read as a map holding the CA id, the signing X509Certificate,
        // an optional encryption certificate and key pair, the signing private key and the
        // encryption-private envelope.
        Map<?, ?> issued = (Map<?, ?>) result.getInfo();
        Long caId = (Long) issued.get(CertServiceImpl.PARAM_CA_ID);
        X509Certificate signCert = (X509Certificate) issued.get(Constants.PARAM_SIGN_CERT);
        X509Certificate encCert = (X509Certificate) issued.get(Constants.PARAM_ENC_CERT);
        // With no encryption certificate the row is typed SINGLE_CERT, otherwise SIGN_CERT; its
        // pair is filled in later, after the encryption certificate exists.
        CertDO signCertDO = saveCert(signCert, caId, cardNo, cardType, null == encCert
                ? UserCertTypeEnum.SINGLE_CERT.type : UserCertTypeEnum.SIGN_CERT.type, null);

        UserCertDO userCertDO = new UserCertDO();
        // Device users link through deviceId; every other userType value links through userId.
        if (UserTypeEnum.DEVICE_USER.type.equals(userType)) {
            userCertDO.setDeviceId(userId);
        } else {
            userCertDO.setUserId(userId);
        }
        // The user is linked to the signing certificate only.
        userCertDO.setCertId(signCertDO.getId());
        userCertDO.setGmtCreate(new Date());
        userCertDao.saveUserCert(userCertDO);

        Map<String, Object> info = new LinkedHashMap<>();
        // Returned as Base64; callers parse it again with CertUtil.readCert when they need the
        // object.
        info.put(Constants.PARAM_SIGN_CERT, CertUtil.toBase64(signCert));
        info.put(SIGN_SN, signCertDO.getSn());
        // Passed through unchanged; get yields null when generation produced no signing private
        // key.
        info.put(CertServiceImpl.PARAM_SIGN_PRIVATE, issued.get(CertServiceImpl.PARAM_SIGN_PRIVATE));
        if (null != encCert) {
            // The signing row is saved first so its id and serial can be the encryption row's
            // pair; updateCertEncSn then points the signing row back at the encryption row.
            CertDO encCertDO = saveCert(encCert, caId, cardNo, cardType, UserCertTypeEnum.ENC_CERT.type, signCertDO);
            certDao.updateCertEncSn(signCertDO.getSn(), encCertDO.getId(), encCertDO.getSn());
            KeyPair encKeyPair = (KeyPair) issued.get(CertServiceImpl.PARAM_ENC_KEY_PAIR);
            UserEncPrivateDO encPrivateDO = new UserEncPrivateDO();
            encPrivateDO.setCaCertId(caId);
            encPrivateDO.setSn(encCertDO.getSn());
            encPrivateDO.setSubject(encCertDO.getSubject());
            encPrivateDO.setPublicKeyAlg(encCertDO.getPublicKeyAlg());
            encPrivateDO.setPrivateKeySize(encCertDO.getPrivateKeySize());
            encPrivateDO.setNotBeforeTime(encCert.getNotBefore());
            encPrivateDO.setNotAfterTime(encCert.getNotAfter());
            // The private key's encoding is Base64-encoded and then passed through
            // EncryptUtils.encrypt before storage.
            encPrivateDO.setPrivateDate(EncryptUtils.encrypt(Base64.toBase64String(
                    encKeyPair.getPrivate().getEncoded())));
            encPrivateDO.setStatus(EncPrivateEnum.NORMAL.value);
            encPrivateDO.setGmtCreate(new Date());
            userEncPrivateDao.saveUserEncPrivateDao(encPrivateDO);
            info.put(Constants.PARAM_ENC_CERT, CertUtil.toBase64(encCert));
            // The envelope from generation goes back to the caller unchanged.
            info.put(Constants.PARAM_ENC_PRIVATE, issued.get(Constants.PARAM_ENC_PRIVATE));
        }
        return Result.success(info);
    }

    /**
     * 为用户产生两码（参考号#授权码），签发证书时使用一次
     */
    public String createDoubleCode(Long userId) {
        // 4 random bytes give an 8-character hex code.
        byte[] random = new byte[4];
        new SecureRandom().nextBytes(random);
        UserDoubleCodeDo doubleCode = new UserDoubleCodeDo(userId, Hex.toHexString(random),
                DoubleCodeIsUserdEnum.NOT_USE.value);
        doubleCode.setCreateTime(new Date());
        userDoubleCodeDao.saveUserDoubleCode(doubleCode);
        // The result has the form user id, "#", code; for example, user 42 with bytes 0a 1b 2c 3d
        // gives "42#0a1b2c3d".
        return userId + "#" + doubleCode.getCertVerifyCode();
    }

    /**
     * 使用两码，两码错误或已使用时返回 false
     */
    public boolean useDoubleCode(Long userId, String certVerifyCode) {
        UserDoubleCodeDo doubleCode = new UserDoubleCodeDo(userId, certVerifyCode);
        doubleCode.setUpdateTime(new Date());
        // True only when the update touches exactly one row.
        return 1 == userDoubleCodeDao.updateDoubleCodeStatus(doubleCode);
    }

    private CertDO saveCert(X509Certificate cert, Long caId, String cardNo, Integer cardType, int type,
                            CertDO pair) throws Exception {
        CertDO certDO = new CertDO();
        certDO.setCaCertId(caId);
        certDO.setCardNo(cardNo);
        certDO.setCardType(cardType);
        // The serial is stored as lowercase hex without leading zeros; for example, serial 255
        // becomes "ff".
        certDO.setSn(cert.getSerialNumber().toString(16));
        certDO.setSubject(CertUtil.dn(cert.getSubjectX500Principal()));
        certDO.setIssuer(CertUtil.dn(cert.getIssuerX500Principal()));
        certDO.setPublicKeyAlg(CertUtil.getAlg(cert.getPublicKey()));
        certDO.setPrivateKeySize(CertUtil.getKeyLength(cert.getPublicKey()));
        certDO.setNotBeforeTime(cert.getNotBefore());
        certDO.setNotAfterTime(cert.getNotAfter());
        certDO.setSignAlg(cert.getSigAlgName());
        certDO.setType(type);
        if (null != pair) {
            certDO.setPairCertId(pair.getId());
            certDO.setPairCertSn(pair.getSn());
        }
        certDO.setStatus(CertStatusEnum.NORMAL.value);
        // Fragment number derived from the public key algorithm via CrlService.
        certDO.setCrlNum(crlService.computeFragmentationCountByAlg(certDO.getPublicKeyAlg()));
        certDO.setGmtCreate(new Date());
        // Saves the row together with the Base64 certificate data; the returned DO's id and serial
        // are used for the user link and the pairing.
        return certDao.saveCertWithData(certDO, CertUtil.toBase64(cert));
    }
}

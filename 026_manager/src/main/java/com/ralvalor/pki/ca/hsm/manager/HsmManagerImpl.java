/*
 * Implements the HsmManager operations a certificate authority needs on top of either Bouncy
 * Castle in software or a hardware security module: key generation, certificate and PKCS#10
 * issuance, signing, verification, hashing, random data, encryption and private-key storage. Most
 * methods compare Constants.CRYPT_DEVICE_TYPE with Constants.CRYPT_DEVICE_BC at call time and take
 * one of two paths: the software path works with PrivateKey objects, and the device path names
 * keys by integer index and PIN. Shared state lives outside the class. The static
 * Constants.CA_INFO map holds per-CA objects that some key-generation methods update, and
 * temporary private keys are written as PEM files under Constants.CA_CERT_PRIVATE_PATH so that
 * later P10 generation can read them back. Whether stored private keys are encrypted depends on
 * the config's encryptKey from ConfigFileService, and the save and load methods branch on it the
 * same way.
 */
package com.ralvalor.pki.ca.hsm.manager;

import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.common.Config;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.configBasic.bean.HsmCertNameBean;
import com.ralvalor.pki.ca.core.enums.AlgTypeEnum;
import com.ralvalor.pki.ca.core.enums.DigestAlgEnum;
import com.ralvalor.pki.ca.core.enums.HsmInfoEnum;
import com.ralvalor.pki.ca.core.enums.KeyAlgEnum;
import com.ralvalor.pki.ca.core.enums.P10typeEnum;
import com.ralvalor.pki.ca.core.enums.PwdUsedEnum;
import com.ralvalor.pki.ca.core.enums.SignAlgFormatEnum;
import com.ralvalor.pki.ca.core.enums.SignAlgTypeEnum;
import com.ralvalor.pki.ca.core.exception.InvokeException;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.util.CertUtils;
import com.ralvalor.pki.ca.core.util.DnUtil;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.core.vo.IssueCaBaseInfo;
import com.ralvalor.pki.ca.core.vo.P10VO;
import com.ralvalor.pki.ca.hsm.manager.bean.UserSubCaP10ReqDTO;
import com.ralvalor.pki.ca.manager.core.configfile.ConfigFileService;
import com.ralvalor.pki.ca.manager.core.license.LicenseService;
import com.ralvalor.pki.gmssl.core.utils.GMSSLBCSignUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLECUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfSHAType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfSymmetricKeyParameters;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLECIESEncryptUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLECKeyUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLECSignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRSAEncryptUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRSAKeyUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRSASignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRandomUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2EncryptUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2SignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM3DigestUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM4ECBEncryptUtils;
import com.ralvalor.pki.gmssl.sdf.yunhsm.utils.GMSSLSancHsmUtils;
import com.ralvalor.pki.gmssl.sdf.yunhsm.utils.GMSSLYunHsmUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLCertUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLP10Utils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;
import com.ralvalor.pki.gmssl.x509.utils.bean.YunHsmExceptionEnum;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import javax.naming.NamingException;

import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.nist.NISTNamedCurves;
import org.bouncycastle.asn1.sec.SECObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * Spring registers this class as a service bean and injects its collaborators, so an instance
 * created with new would leave those fields null.
 */
@Service
public class HsmManagerImpl implements HsmManager {


    /**
     * The logger is per class; getClass() makes a subclass log under its own name.
     */
    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private Environment environment;

    /**
     * Supplies the saved HSM settings, the system Config and the initialisation flag. The Config's
     * encryptKey decides whether private keys are stored encrypted, and the flag is checked before
     * root and user-CA keys are read.
     */
    @Autowired
    private ConfigFileService configFileService;

    /**
     * Used only by genX509CertificateV2, which checks the licence before issuing and raises the
     * issued-certificate count afterwards.
     */
    @Autowired
    private LicenseService licenseService;

    /**
     * Returns true only in software mode; for any device type it returns false and does not look
     * at its arguments.
     */
    @Override
    public boolean testHsmConnect(String ip, Integer port, InputStream signCert, String signCertPwd, InputStream encCert, String encCertPwd, InputStream hsmCaChain) {
        if (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_BC.intValue()) {
            logger.debug("系统采用BC作为密码设备，不需要进行连通性测试");
            return true;
        }
        return false;
    }


    /**
     * Issues and signs an X.509 certificate for subject, with the issuer name and key taken from
     * issueCaBaseInfo. When only caInfoVO is given, an IssueCaBaseInfo is built from it, so at
     * least one of the two must be non-null. signAlg is a decimal string that is looked up in
     * SignAlgTypeEnum. Software mode signs with issueCaBaseInfo's PrivateKey, and device mode
     * signs with an SdfPrivateKey built from its key index and PIN.
     */
    @Override
    public X509Certificate genX509Certificate(String subject, BigInteger sn, Date notBefore, Date notAfter, CaInfoVO caInfoVO, IssueCaBaseInfo issueCaBaseInfo, PublicKey publicKey, List<Extension> extensions, String signAlg) {
        // A supplied issueCaBaseInfo always takes precedence; caInfoVO is used only to fill in an
        // absent one, taking the root private key, key index, PIN and subject.
        if ((caInfoVO != null) && issueCaBaseInfo == null) {
            issueCaBaseInfo = new IssueCaBaseInfo();
            issueCaBaseInfo.setPrivateKey(caInfoVO.getRootPrivateKey());
            issueCaBaseInfo.setKeyIndex(caInfoVO.getCaPwdBean().getKeyIndex());
            issueCaBaseInfo.setKeyPwd(caInfoVO.getCaPwdBean().getPrivateKeyPin());
            issueCaBaseInfo.setSubject(caInfoVO.getSubject());
        }
        // The subject is normalised to RFC 4519 attribute names and then turned back into a
        // string, so both branches below parse an already normalised DN. A malformed DN throws
        // NamingException here and becomes a ServiceException before any key is touched.
        X500Name newSubject = null;
        try {
            newSubject = DnUtil.getRFC4519X500Name(subject);
        } catch (NamingException e) {
            throw new ServiceException("使用BC签发证书出现异常", e);
        }
        subject = newSubject.toString();
        if (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_BC.intValue()) {
            logger.debug("系统采用BC作为密码设备");
            try {
                // The message string is built even when debug logging is off, so a non-numeric
                // signAlg already throws NumberFormatException here; the catch below rewraps it.
                logger.debug("签名算法为：" + Integer.valueOf(signAlg) + "----" + SignAlgTypeEnum.getAlgName(Integer.valueOf(signAlg)));
                logger.debug("公钥" + publicKey);
                // The last argument asks SignAlgFormatEnum whether the global SIGN_ALG_FORMAT_FLAG
                // selects the blank-space form of algorithm names. The same flag goes to every
                // GMSSLCertUtils and GMSSLP10Utils builder call in this class.
                X509Certificate x509Certificate = GMSSLCertUtils.generateCertByBC(DnUtil.getRFC4519X500Name(issueCaBaseInfo.getSubject()), DnUtil.getRFC4519X500Name(subject), sn, notBefore, notAfter, issueCaBaseInfo.getPrivateKey(), publicKey, SignAlgTypeEnum.getAlgName(Integer.valueOf(signAlg)), extensions, SignAlgFormatEnum.isBlankSpaceFormat(Constants.SIGN_ALG_FORMAT_FLAG));
                return x509Certificate;
            } catch (Exception e) {
                throw new ServiceException("使用BC签发证书出现异常", e);
            }
        } else {
            try {
                logger.debug("系统采用HSM作为密码设备");
                // The CA private key stays on the device; only its index and PIN travel inside the
                // SdfPrivateKey handle.
                SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(issueCaBaseInfo.getKeyIndex(), issueCaBaseInfo.getKeyPwd());
                return GMSSLCertUtils.generateCert(DnUtil.getRFC4519X500Name(issueCaBaseInfo.getSubject()), DnUtil.getRFC4519X500Name(subject), sn, notBefore, notAfter, sdfPrivateKey, publicKey, SignAlgTypeEnum.getAlgName(Integer.valueOf(signAlg)), extensions, SignAlgFormatEnum.isBlankSpaceFormat(Constants.SIGN_ALG_FORMAT_FLAG));
            } catch (Exception e) {
                throw new ServiceException("使用HSM签发证书出现异常", e);
            }
        }
    }

    /**
     * Licence-gated wrapper around genX509Certificate. A failed verifyLicense result is returned
     * unchanged, with nothing issued and the count left as it was. The count rises only after
     * issuance returns, so a certificate whose issuance throws is not counted. Any exception,
     * including the ServiceException from issuance or from the counter, is wrapped in a new
     * ServiceException.
     */
    @Override
    public Result genX509CertificateV2(String subject, BigInteger sn, Date notBefore, Date notAfter, CaInfoVO caInfoVO, IssueCaBaseInfo issueCaBaseInfo, PublicKey publicKey, List<Extension> extensions, String signAlg) {
        try {
            Result result = licenseService.verifyLicense();
            if (!result.isSuccess()) {
                logger.error("验证许可失败，原因为{}",result.getError().getDesc());
                return result;
            }
            X509Certificate x509Certificate = genX509Certificate(subject,sn,notBefore,notAfter,caInfoVO,issueCaBaseInfo,publicKey,extensions,signAlg);
            licenseService.increaseCurrentCertCount();
            return Result.success(x509Certificate);
        } catch (Exception e) {
            throw new ServiceException("签发证书异常", e);
        }
    }

    /**
     * Builds a self-signed root certificate, with dn used as both issuer and subject. Software
     * mode signs with issueCaBaseInfo.getTempPrivateKey(), the field that genUserCaPublicKeyByBc
     * fills on a CA_INFO entry; device mode signs with the key at issueCaBaseInfo's index. Unlike
     * genX509Certificate, dn is not normalised up front, so a bad DN or a non-numeric signAlg
     * fails inside the try and is reported as a signing failure.
     */
    @Override
    public X509Certificate genRootX509Certificate(String dn, BigInteger sn, Date notBefore, Date notAfter, PublicKey publicKey, IssueCaBaseInfo issueCaBaseInfo, List<Extension> extensions, String signAlg) {
        // 私钥 由公钥对应的 算法来决定 ，rsa签名的就是rsa的私钥 , 国密的就是国密的私钥 ， 密码机的就是密码机的索引
        if (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_BC.intValue()) {
            logger.debug("系统采用BC作为密码设备");
            try {
                return GMSSLCertUtils.generateCertByBC(DnUtil.getRFC4519X500Name(dn), DnUtil.getRFC4519X500Name(dn), sn, notBefore, notAfter, issueCaBaseInfo.getTempPrivateKey(), publicKey, SignAlgTypeEnum.getAlgName(Integer.parseInt(signAlg)), extensions, SignAlgFormatEnum.isBlankSpaceFormat(Constants.SIGN_ALG_FORMAT_FLAG));
            } catch (Exception e) {
                throw new ServiceException("使用BC签发证书出现异常", e);
            }
        } else {
            try {
                logger.debug("系统采用HSM作为密码设备");
                SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(issueCaBaseInfo.getKeyIndex(), issueCaBaseInfo.getKeyPwd());
                return GMSSLCertUtils.generateCert(DnUtil.getRFC4519X500Name(dn), DnUtil.getRFC4519X500Name(dn), sn, notBefore, notAfter, sdfPrivateKey, publicKey, SignAlgTypeEnum.getAlgName(Integer.parseInt(signAlg)), extensions, SignAlgFormatEnum.isBlankSpaceFormat(Constants.SIGN_ALG_FORMAT_FLAG));
            } catch (Exception e) {
                throw new ServiceException("使用HSM签发证书出现异常", e);
            }
        }
    }

    /**
     * Builds a PKCS#10 request for createP10VO's DN. The signature algorithm is the VO's algName
     * when that is not blank; otherwise getDefaultSignName picks the default for the key
     * algorithm, and an unsupported algorithm throws before the DN is parsed. In software mode,
     * type chooses where the key pair comes from; in device mode, type is ignored and the VO's key
     * index and PIN name the key.
     */
    @Override
    public PKCS10CertificationRequest genP10(P10VO createP10VO, Integer type) throws NamingException {
        if (logger.isDebugEnabled()) {
            // The isDebugEnabled guard keeps toString from running when debug logging is off.
            logger.debug("生成p10 {}", createP10VO.toString());
        }
        String signAlgName = StringUtils.isNotBlank(createP10VO.getAlgName()) ? createP10VO.getAlgName() : getDefaultSignName(createP10VO.getAlg());
        X500Name x500Name = DnUtil.getRFC4519X500Name(createP10VO.getDn());
        logger.info("p10 4519格式的dn {}", x500Name);
        if (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_BC.intValue()) {
            if (logger.isDebugEnabled()) {
                logger.debug("系统采用BC作为密码设备");
            }
            try {
                PublicKey publicKey;
                PrivateKey privateKey;
                if (type == P10typeEnum.CA.getValue()) {
                    // The root-certificate usage makes getPublicKey store the new private key on
                    // the admin CA entry in CA_INFO. The request itself is signed with the key
                    // that getRootPrivateKey loads from storage.
                    publicKey = getPublicKey(createP10VO.getAlg(), createP10VO.getAlgLength(), PwdUsedEnum.ROOT_CERT_TYPE.getValue(), false);
                    privateKey = getRootPrivateKey();
                } else if (type == P10typeEnum.SubCa.getValue()) {
                    // For the SubCa type, getPublicKey writes the new private key to
                    // CA_CERT_PRIVATE_PATH + "tmpPrivate.key", and the next line reads that same
                    // file back. The two steps must keep this order and the same path.
                    publicKey = getPublicKey(createP10VO.getAlg(), createP10VO.getAlgLength(), P10typeEnum.SubCa.getValue(), false);
                    privateKey = CertUtils.readPrivateKeyByPath(Constants.CA_CERT_PRIVATE_PATH + "tmpPrivate.key");
                    // The generated pair is copied back into the caller's VO, so the caller holds
                    // both keys once the request is built.
                    createP10VO.setPublicKey(publicKey);
                    createP10VO.setPrivateKey(privateKey);
                } else {
                    // For any other type the VO must already carry both keys; nothing is
                    // generated.
                    privateKey = createP10VO.getPrivateKey();
                    publicKey = createP10VO.getPublicKey();
                }
                return CertUtil.createP10(x500Name, publicKey, privateKey, signAlgName);
            } catch (Exception e) {
                throw new ServiceException("使用BC签发p10出现异常", e);
            }
        } else {
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug("系统采用HSM作为密码设备");
                }
                // The public key is read from the device slot at the VO's key index. The private
                // half never leaves the device and is addressed by the same index together with
                // the PIN.
                PublicKey publicKey = getSignPublicKeyByHsm(createP10VO.getKeyIndex(), createP10VO.getAlg());
                SdfPrivateKey sdfPrivateKey = new SdfPrivateKey(createP10VO.getKeyIndex(), createP10VO.getPrivateKeyPin());
                return GMSSLP10Utils.generateP10(x500Name, publicKey, sdfPrivateKey, signAlgName, SignAlgFormatEnum.isBlankSpaceFormat(Constants.SIGN_ALG_FORMAT_FLAG));
            } catch (Exception e) {
                throw new ServiceException("使用HSM签发p10出现异常", e);
            }
        }
    }


    /**
     * Builds a PKCS#10 request for a user sub-CA, always signed with the default algorithm for
     * publicKeyAlg. Key-generation failures come back as a failed Result instead of an exception.
     * In software mode, a new CA, or an update with isUpdateKey set, gets a fresh pair whose
     * private key is read back from the CA's own tmpPrivate.key; an update without a new key
     * reuses the stored private key and the current certificate's public key. Any other exception
     * is logged and rethrown as ServiceException.
     */
    @Override
    public Result genOrUpdateSubUserCaP10(UserSubCaP10ReqDTO userSubCaP10ReqDTO, Long userCaId, boolean isOperationUpdate) throws NamingException {
        if (logger.isDebugEnabled()) {
            logger.debug("生成p10 {}", userSubCaP10ReqDTO.toString());
        }
        String signAlgName = getDefaultSignName(userSubCaP10ReqDTO.getPublicKeyAlg());
        PublicKey publicKey = null;
        PrivateKey privateKey = null;
        // keyIndex stays null when the DTO has none. The software path passes null anyway, so only
        // the device path depends on it.
        Integer keyIndex = null;
        if(null !=userSubCaP10ReqDTO.getKeyIndex() ){
            keyIndex =  userSubCaP10ReqDTO.getKeyIndex();
        }
        X500Name x500Name = DnUtil.getRFC4519X500Name(userSubCaP10ReqDTO.getSubjectDn());
        logger.info("p10 4519格式的dn {}", x500Name);
        try{
            if (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_BC.intValue()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("系统采用BC作为密码设备");
                }
                // For an update, isUpdateKey decides between generating a new key pair and keeping
                // the CA's existing one.
                if(isOperationUpdate){
                    //更新用户CA
                    if(userSubCaP10ReqDTO.isUpdateKey()){
                        //需要更新密钥对
                        Result result = genUserCaPublicKeyByCryptyDevice(null, userSubCaP10ReqDTO.getPublicKeyAlg(), userSubCaP10ReqDTO.getPrivateKeySize(), userCaId,isOperationUpdate);
                        if(!result.isSuccess()){
                            return result;
                        }
                        publicKey = (PublicKey)result.getInfo();
                        // For example, with userCaId 7 the path is CA_CERT_PRIVATE_PATH +
                        // "/7/tmpPrivate.key", which is the file genUserCaPublicKeyByBc has just
                        // written for caId 7.
                        privateKey =  CertUtils.readPrivateKeyByPath(Constants.CA_CERT_PRIVATE_PATH + "/" + userCaId + "/"+ "tmpPrivate.key");
                    }else{
                        //不需要重新生成密钥对
                        privateKey = getUserCaCertPrivateKey(userSubCaP10ReqDTO.getSignAlg(),userCaId);
                        // The current certificate's public key is paired with the stored private
                        // key, so the request keeps the CA's existing key pair.
                        X509Certificate caCert = CertUtil.getCertFromStr(userSubCaP10ReqDTO.getCert());
                        publicKey = caCert.getPublicKey();
                    }
                }else {
                    // Creating a user CA in software mode always generates a new pair.
                    Result result = genUserCaPublicKeyByCryptyDevice(null, userSubCaP10ReqDTO.getPublicKeyAlg(), userSubCaP10ReqDTO.getPrivateKeySize(), userCaId,isOperationUpdate);
                    if(!result.isSuccess()){
                        return result;
                    }
                    publicKey = (PublicKey)result.getInfo();
                    privateKey =  CertUtils.readPrivateKeyByPath(Constants.CA_CERT_PRIVATE_PATH + "/" + userCaId + "/"+ "tmpPrivate.key");
                }
                PKCS10CertificationRequest p10 = CertUtil.createP10(x500Name, publicKey, privateKey, signAlgName);
                return Result.success(p10);
            } else {
                if(logger.isDebugEnabled()){
                    logger.debug("系统采用HSM作为密码设备");
                }
                // In device mode no key is generated. The call reads the existing signing key at
                // keyIndex, so creation and update follow the same steps and isUpdateKey is not
                // consulted.
                Result result = genUserCaPublicKeyByCryptyDevice(keyIndex, userSubCaP10ReqDTO.getPublicKeyAlg(), userSubCaP10ReqDTO.getPrivateKeySize(), userCaId,isOperationUpdate);
                if(!result.isSuccess()){
                    return result;
                }
                publicKey = (PublicKey)result.getInfo();
                // The SdfPrivateKey uses the same keyIndex that the public key was read from, so
                // the request is signed by the matching private key.
                SdfPrivateKey sdfPrivateKey = new SdfPrivateKey(keyIndex, userSubCaP10ReqDTO.getKeyPwd());
                PKCS10CertificationRequest pkcs10CertificationRequest =  GMSSLP10Utils.generateP10(x500Name, publicKey, sdfPrivateKey, signAlgName, SignAlgFormatEnum.isBlankSpaceFormat(Constants.SIGN_ALG_FORMAT_FLAG));
                return Result.success(pkcs10CertificationRequest);
            }
        }catch (Exception e){
            logger.error("签发p10出现异常",e);
            throw new ServiceException("签发p10出现异常",e);
        }
    }

    /**
     * Maps a key algorithm code to its default signature algorithm name: RSA to SHA-256 with RSA,
     * SM2 to SM3 with SM2, and NIST P-256 to SHA-256 with ECDSA. Any other code throws a
     * RuntimeException; callers that call it inside a try rewrap that as a ServiceException.
     */
    private String getDefaultSignName(Integer alg) {
        if (AlgTypeEnum.RSA.getValue() == alg) {
            return SignAlgTypeEnum.SHA256_WITH_RSA.getAlgName();
        } else if (AlgTypeEnum.SM2.getValue() == alg) {
            return SignAlgTypeEnum.SM3_WITH_SM2.getAlgName();
        } else if (AlgTypeEnum.NISTP256.getValue() == alg) {
            return SignAlgTypeEnum.SHA256_WITH_ECDSA.getAlgName();
        }
        throw new RuntimeException("不支持的算法类型");
    }

    @Override
    public void recoverHsm() {

    }

    /**
     * Returns a signing public key. Software mode generates a new pair through getPublicKey, whose
     * type argument decides where the private half is kept. Device mode reads the existing key at
     * keyIndex.
     */
    @Override
    public PublicKey getSignPublicKeyByCryptyDevice(Integer keyIndex, Integer type, Integer keyAlg, Integer keySize, int caType, Long caId) {
        if (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_BC.intValue()) {
            logger.debug("系统采用BC作为密码设备");
            try {
                return getPublicKey(keyAlg, keySize, type, true);
            } catch (Exception e) {
                throw new ServiceException("使用BC生成公私钥异常", e);
            }
        } else {
            try {
                logger.debug("系统采用HSM作为密码设备");
                return getSignPublicKeyByHsm(keyIndex, keyAlg);
            } catch (Exception e) {
                throw new ServiceException("使用HSM生成公私钥异常", e);
            }

        }

    }

    /**
     * Result-returning variant used for user CAs. Software mode generates and stores a new pair
     * for caId through genUserCaPublicKeyByBc, and device mode reads the signing public key at
     * keyIndex. Errors are logged and turned into failure Results carrying
     * GEN_PUBLIC_KEY_BY_BC_EXCEPTION or HSM_INDEX_NOT_FORMAT_KEY_ALG, so callers must check
     * isSuccess before casting getInfo to PublicKey.
     */
    @Override
    public Result genUserCaPublicKeyByCryptyDevice(Integer keyIndex, Integer keyAlg, Integer keySize,  Long caId, Boolean isOperationUpdate) {
        if (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_BC.intValue()) {
            logger.debug("系统采用BC作为密码设备");
            try {
                PublicKey publicKey = genUserCaPublicKeyByBc(caId, keyAlg, keySize,isOperationUpdate);
                return Result.success(publicKey);
            } catch (Exception e) {
                logger.error("使用BC生成公私钥异常{}",e);
                return Result.failure(ErrorEnum.GEN_PUBLIC_KEY_BY_BC_EXCEPTION);
            }
        } else {
            logger.debug("系统采用HSM作为密码设备");
            try {
                // Every device error, including an index whose key does not match keyAlg, lands in
                // the catch below and produces the same failure code.
                PublicKey signPublicKeyByHsm = getSignPublicKeyByHsm(keyIndex, keyAlg);
                return Result.success(signPublicKeyByHsm);
            } catch (Exception e) {
                logger.error("密码机索引不符合需要的密钥算法",e);
                return Result.failure(ErrorEnum.HSM_INDEX_NOT_FORMAT_KEY_ALG);
            }
        }
    }

    /**
     * Reads the signing public key stored at keyIndex on the device. RSA and SM2 are matched
     * explicitly, and every other alg value is read as a NIST P-256 EC key.
     */
    @Override
    public PublicKey getSignPublicKeyByHsm(Integer keyIndex, Integer alg) {
        try {
            logger.debug("系统采用HSM获取签名公钥信息");
            if (AlgTypeEnum.RSA.getValue() == alg) {
                return GMSSLRSAKeyUtils.getSignPublicKeyByYunhsm(keyIndex);
            } else {
                if (AlgTypeEnum.SM2.getValue() == alg) {
                    return GMSSLECKeyUtils.getSignPublicKeyByYunhsm(keyIndex, GMSSLECKeyUtils.SM2p256);
                } else {
                    return GMSSLECKeyUtils.getSignPublicKeyByYunhsm(keyIndex, GMSSLECKeyUtils.NISTp256);
                }
            }
        } catch (Exception e) {
            throw new ServiceException("从HSM获取公私钥异常", e);
        }
    }

    /**
     * Encryption counterpart of getSignPublicKeyByCryptyDevice. Software mode generates a pair
     * through getPublicKey, and device mode reads the encryption key slot at keyIndex through
     * getEncPublicKeyByHsm.
     */
    @Override
    public PublicKey getEncPublicKeyByCryptyDevice(Integer keyIndex, Integer type, Integer keyAlg, Integer keySize) {
        if (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_BC.intValue()) {
            logger.debug("系统采用BC作为密码设备");
            try {
                return getPublicKey(keyAlg, keySize, type, false);
            } catch (Exception e) {
                throw new ServiceException("使用BC生成公私钥异常", e);
            }
        } else {
            try {
                logger.debug("系统采用HSM作为密码设备");
                return getEncPublicKeyByHsm(keyIndex, keyAlg);
            } catch (Exception e) {
                throw new ServiceException("使用HSM生成公私钥异常", e);
            }
        }
    }

    /**
     * Generates a new key pair in software and returns the public half; what happens to the
     * private half depends on type. The root-certificate usage stores it as the admin CA's root
     * private key in CA_INFO, and the SubCa P10 type writes it to tmpPrivate.key. The
     * server-certificate usage and any other type let it go when the method returns. keySize
     * matters only for RSA.
     */
    @Override
    public PublicKey getPublicKey(Integer keyAlg, Integer keySize, Integer type, Boolean isSign) {
        try {
            KeyPair keyPair = null;
            // Any keyAlg that is neither SM2 nor RSA gets a secp256r1 pair, requested by its NIST
            // curve name.
            if (keyAlg == AlgTypeEnum.SM2.getValue()) {
                keyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
            } else if (keyAlg == AlgTypeEnum.RSA.getValue()) {
                keyPair = GMSSLRSAKeyUtils.generateKeyPairByBC(keySize);
            } else {
                keyPair = GMSSLECUtils.generateKeyPair(NISTNamedCurves.getName(SECObjectIdentifiers.secp256r1));
            }
            PrivateKey privateKey = keyPair.getPrivate();
            PublicKey publicKey = keyPair.getPublic();
            // Values from PwdUsedEnum and P10typeEnum are compared against the same type
            // parameter, so if two of them share a number, the earlier branch handles the call.
            if (PwdUsedEnum.ROOT_CERT_TYPE.getValue() == type) {
                // The admin CA entry must already exist in CA_INFO. It is changed in place and put
                // back, so every other holder of the same object sees the new key at once.
                CaInfoVO caInfoVO = (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
                caInfoVO.setRootPrivateKey(privateKey);
                Constants.CA_INFO.put(Constants.ADMIN_CA_ID, caInfoVO);
            } else if (PwdUsedEnum.SERVER_CERT_TYPE.getValue() == type) {
                //不用存 签名和加密的私钥 都会在保存证书的时候存起来

            } else if (P10typeEnum.SubCa.getValue() == type) {
                privateKey = keyPair.getPrivate();
                publicKey = keyPair.getPublic();
                // This file path contains no CA id, and it is the file genP10 reads back for the
                // SubCa type. A second call overwrites it.
                CertUtil.writeObjToPem(privateKey, Constants.CA_CERT_PRIVATE_PATH + "tmpPrivate.key");
            }
            return publicKey;
        } catch (Exception e) {
            throw new ServiceException("使用BC生成公私钥失败", e);
        }
    }

    /**
     * Per-CA version of getPublicKey. It generates a pair the same way and always writes the
     * private key to CA_CERT_PRIVATE_PATH + "/" + caId + "/tmpPrivate.key". When CA_INFO holds an
     * entry for caId, the private key is also set as that entry's temporary private key; if there
     * is no entry, only the file is written. An entry that is not an IssueCaBaseInfo fails the
     * cast, and that failure is rethrown as ServiceException.
     */
    @Override
    public PublicKey genUserCaPublicKeyByBc(Long caId, Integer keyAlg, Integer keySize, Boolean isOperationUpdate) {
        try {
            KeyPair keyPair = null;
            if (keyAlg == AlgTypeEnum.SM2.getValue()) {
                keyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
            } else if (keyAlg == AlgTypeEnum.RSA.getValue()) {
                keyPair = GMSSLRSAKeyUtils.generateKeyPairByBC(keySize);
            } else {
                keyPair = GMSSLECUtils.generateKeyPair(NISTNamedCurves.getName(SECObjectIdentifiers.secp256r1));
            }
            PrivateKey privateKey = keyPair.getPrivate();
            PublicKey publicKey = keyPair.getPublic();
            IssueCaBaseInfo issueCaBaseInfo = (IssueCaBaseInfo) Constants.CA_INFO.get(caId);
            // The file is written before the in-memory update, so a failed write leaves the
            // CA_INFO entry unchanged.
            CertUtil.writeObjToPem(privateKey, Constants.CA_CERT_PRIVATE_PATH + "/" + caId+ "/" + "tmpPrivate.key");
            if(issueCaBaseInfo != null){
                issueCaBaseInfo.setTempPrivateKey(privateKey);
            }

            return publicKey;
        } catch (Exception e) {
            throw new ServiceException("使用BC生成公私钥失败", e);
        }
    }

    /**
     * Signs data with the device key at keyIndex, using the default hash for alg. The data is
     * passed in a different form for each algorithm: RSA receives the string as is, SM2 receives
     * Base64 of its bytes, and the ECDSA path receives the raw bytes and Base64-encodes the
     * returned signature. Any alg other than RSA or SM2 is signed as ECDSA with SHA-256.
     * data.getBytes() uses the platform's default charset, so non-ASCII text only verifies where
     * that charset matches.
     */
    @Override
    public String signDataByHsm(Integer alg, Integer keyIndex, String privateKeyPin, String data) {
        try {
            logger.debug("使用HSM签名");
            if (AlgTypeEnum.RSA.getValue() == alg) {
                return GMSSLRSASignUtils.signByYunHsm(SignAlgTypeEnum.SHA256_WITH_RSA.getAlgName(), keyIndex, privateKeyPin, data);
            } else {
                if (AlgTypeEnum.SM2.getValue() == alg) {
                    return GMSSLSM2SignUtils.signByYunhsm(keyIndex, privateKeyPin, Base64.toBase64String(data.getBytes()));
                } else {
                    return Base64.toBase64String(GMSSLECSignUtils.signByYunHsm(keyIndex, privateKeyPin, data.getBytes(), SignAlgTypeEnum.SHA256_WITH_ECDSA.getAlgName()));
                }
            }
        } catch (Exception e) {
            logger.error("使用密码机签名异常", e);
            throw new ServiceException("使用密码机签名异常", e);
        }
    }

    /**
     * Signs with the CA described by caInfoVO. Software mode uses its root private key, and device
     * mode uses its key index and PIN through signDataByHsm.
     */
    @Override
    public String signDataByDefaultHash(Integer alg, CaInfoVO caInfoVO, String data) {
        try {
            if (Constants.CRYPT_DEVICE_TYPE.equals(Constants.CRYPT_DEVICE_BC)) {
                return signDataByBC(alg, caInfoVO.getRootPrivateKey(), data);
            } else {
                return signDataByHsm(alg, caInfoVO.getCaPwdBean().getKeyIndex(), caInfoVO.getCaPwdBean().getPrivateKeyPin(), data);
            }
        } catch (Exception e) {
            logger.error("使用密码机签名异常", e);
            throw new ServiceException("使用密码机签名异常", e);
        }
    }

    /**
     * Software signing with the default hash for each algorithm. The ECDSA branch signs data's raw
     * bytes and Base64-encodes the result, while RSA and SM2 pass the string to their helpers. An
     * unsupported alg throws a RuntimeException that the catch turns into a ServiceException, so
     * callers see ServiceException for every failure in here.
     */
    @Override
    public String signDataByBC(Integer alg, PrivateKey privateKey, String data) {
        try {

            if (AlgTypeEnum.RSA.getValue() == alg) {
                return GMSSLRSASignUtils.signByBC(SignAlgTypeEnum.SHA256_WITH_RSA.getAlgName(), privateKey, data);
            } else if (AlgTypeEnum.NISTP256.getValue() == alg) {
                return Base64.toBase64String(GMSSLBCSignUtils.generateSignature(SignAlgTypeEnum.SHA256_WITH_ECDSA.getAlgName(), privateKey, data.getBytes()));
            } else if (AlgTypeEnum.SM2.getValue() == alg) {
                return GMSSLSM2SignUtils.signByBC(privateKey, data);
            } else {
                throw new RuntimeException("不支持的算法类型");
            }
        } catch (Exception e) {
            logger.error("使用BC签名异常", e);
            throw new ServiceException("使用BC签名异常", e);
        }
    }

    /**
     * Fetches the signing public key at keyIndex from the device first, then checks sign over
     * data. RSA receives the plain string, while SM2 and ECDSA receive Base64 of data's bytes. Any
     * alg other than RSA or SM2 is checked as ECDSA with SHA-256.
     */
    @Override
    public boolean verifySignByHsm(Integer alg, Integer keyIndex, String data, String sign) {
        try {
            PublicKey publicKey = getSignPublicKeyByHsm(keyIndex, alg);
            logger.debug("系统采用HSM进行验签");
            if (AlgTypeEnum.RSA.getValue() == alg) {
                return GMSSLRSASignUtils.verifyByYunHsm(SignAlgTypeEnum.SHA256_WITH_RSA.getAlgName(), publicKey, data, sign);
            } else {
                if (AlgTypeEnum.SM2.getValue() == alg) {
                    return GMSSLSM2SignUtils.verifyByYunhsm(publicKey, Base64.toBase64String(data.getBytes()), sign);
                } else {
                    return GMSSLECSignUtils.verifyByYunHsm(publicKey, Base64.toBase64String(data.getBytes()), sign, SignAlgTypeEnum.SHA256_WITH_ECDSA.getAlgName());
                }
            }
        } catch (Exception e) {
            logger.error("使用密码机验证签名异常", e);
            throw new ServiceException("使用密码机验证签名异常", e);
        }
    }

    /**
     * Software verification with the default hash for each algorithm. For NIST P-256 the signature
     * is Base64-decoded and checked against data's raw bytes, while for RSA and SM2 the strings go
     * to the helpers. An unsupported alg raises a RuntimeException, which is rewrapped as a
     * ServiceException.
     */
    @Override
    public boolean verifySignByBcDefaultAlg(Integer alg, PublicKey publicKey, String data, String sign) {
        try {
            if (AlgTypeEnum.RSA.getValue() == alg) {
                return GMSSLRSASignUtils.verifyByBC(SignAlgTypeEnum.SHA256_WITH_RSA.getAlgName(), publicKey, data, sign);
            } else if (AlgTypeEnum.NISTP256.getValue() == alg) {
                return GMSSLBCSignUtils.verifySignature(SignAlgTypeEnum.SHA256_WITH_ECDSA.getAlgName(), publicKey, data.getBytes(), Base64.decode(sign));
            } else if (AlgTypeEnum.SM2.getValue() == alg) {
                return GMSSLSM2SignUtils.verifyByBC(publicKey, data, sign);
            } else {
                throw new RuntimeException("不支持的签名算法");
            }
        } catch (Exception e) {
            logger.error("使用密码机验证签名异常", e);
            throw new ServiceException("使用密码机验证签名异常", e);
        }
    }

    /**
     * Software mode verifies with the given publicKey and ignores caInfoVO. Device mode ignores
     * publicKey and uses the key at caInfoVO's key index, so callers must fill in whichever
     * argument the active mode needs.
     */
    @Override
    public boolean verifySignByDefaultHash(Integer alg, CaInfoVO caInfoVO, PublicKey publicKey, String data, String sign) {
        try {
            if (Constants.CRYPT_DEVICE_TYPE.equals(Constants.CRYPT_DEVICE_BC)) {
                return verifySignByBcDefaultAlg(alg, publicKey, data, sign);
            } else {
                return verifySignByHsm(alg, caInfoVO.getCaPwdBean().getKeyIndex(), data, sign);
            }
        } catch (Exception e) {
            logger.error("使用密码机验证签名异常", e);
            throw new ServiceException("使用密码机验证签名异常", e);
        }
    }

    /**
     * Reads the encryption public key at keyIndex. SM2 and RSA are matched explicitly, and any
     * other alg is read as NIST P-256.
     */
    @Override
    public PublicKey getEncPublicKeyByHsm(Integer keyIndex, Integer alg) {
        try {
            logger.debug("系统采用HSM获取加密公钥信息");
            if (alg == AlgTypeEnum.SM2.getValue()) {
                return GMSSLECKeyUtils.getEncryptPublicKeyByYunhsm(keyIndex, GMSSLECKeyUtils.SM2p256);
            } else {
                if (alg == AlgTypeEnum.RSA.getValue()) {
                    return GMSSLRSAKeyUtils.getEncryptPublicKeyByYunhsm(keyIndex);
                } else {
                    return GMSSLECKeyUtils.getEncryptPublicKeyByYunhsm(keyIndex, GMSSLECKeyUtils.NISTp256);
                }
            }
        } catch (Exception e) {
            throw new ServiceException("使用HSM生成公私钥异常", e);
        }
    }

    /**
     * Returns length random bytes as Base64. In software mode, length 16 yields 16 bytes from a
     * new SecureRandom, encoded as a 24-character string. A negative length fails when the array
     * is created, and that also surfaces as an InvokeException. Device mode hands the whole task
     * to the device helper.
     */
    @Override
    public String generateRandom(int length) {
        try {
            if (Constants.CRYPT_DEVICE_TYPE.equals(Constants.CRYPT_DEVICE_BC)) {
                byte[] bytes = new byte[length];
                new SecureRandom().nextBytes(bytes);
                return Base64.toBase64String(bytes);
            } else {
                return GMSSLRandomUtils.generateRandomByYunhsm(length);
            }
        } catch (Exception e) {
            logger.error("调用密码机生成数据数失败", e);
            throw new InvokeException("调用密码机生成数据数失败", e);
        }
    }

    /**
     * Verifies signData over sourceData for an explicit pair of key algorithm and digest, using
     * KeyAlgEnum and DigestAlgEnum codes rather than the AlgTypeEnum codes the other verify
     * methods take. Each mode handles four pairs: SM2 with SM3, RSA with SHA-1, RSA with SHA-256,
     * and NIST with SHA-256. Any other pair leaves flag false, so an unsupported combination
     * returns false instead of throwing. In device mode the NIST pair is still checked through
     * GMSSLECSignUtils.verifyByBC with the given public key.
     */
    @Override
    public boolean verifySign(int keyAlg, int degistAlg, PublicKey publicKey, byte[] sourceData, byte[] signData) {
        try {
            boolean flag = false;
            if (Constants.CRYPT_DEVICE_TYPE.equals(Constants.CRYPT_DEVICE_BC)) {
                logger.debug("使用BC进行验签");
                if (keyAlg == KeyAlgEnum.SM2.getValue() && degistAlg == DigestAlgEnum.SM3.getValue()) {
                    flag = GMSSLSM2SignUtils.verifyByBC(publicKey, sourceData, signData);
                } else if (keyAlg == KeyAlgEnum.RSA.getValue() && degistAlg == DigestAlgEnum.SHA1.getValue()) {
                    flag = GMSSLRSASignUtils.verifyByBC(SdfSHAType.SHA1_WITH_RSA.getSigAlgName(), publicKey, sourceData, signData);
                } else if (keyAlg == KeyAlgEnum.RSA.getValue() && degistAlg == DigestAlgEnum.SHA256.getValue()) {
                    flag = GMSSLRSASignUtils.verifyByBC(SdfSHAType.SHA256_WITH_RSA.getSigAlgName(), publicKey, sourceData, signData);
                } else if (keyAlg == KeyAlgEnum.NIST.getValue() && degistAlg == DigestAlgEnum.SHA256.getValue()) {
                    flag = GMSSLBCSignUtils.verifySignature(SignAlgTypeEnum.SHA256_WITH_ECDSA.getAlgName(), publicKey, sourceData, signData);
                }
            } else {
                logger.debug("使用HSM进行验签");
                if (keyAlg == KeyAlgEnum.SM2.getValue() && degistAlg == DigestAlgEnum.SM3.getValue()) {
                    flag = GMSSLSM2SignUtils.verifyBySdf(SdfCryptoType.YUNHSM, publicKey, sourceData, signData);
                } else if (keyAlg == KeyAlgEnum.RSA.getValue() && degistAlg == DigestAlgEnum.SHA1.getValue()) {
                    flag = GMSSLRSASignUtils.verifyByYunHsm(SdfSHAType.SHA1_WITH_RSA.getSigAlgName(), publicKey, sourceData, signData);
                } else if (keyAlg == KeyAlgEnum.RSA.getValue() && degistAlg == DigestAlgEnum.SHA256.getValue()) {
                    flag = GMSSLRSASignUtils.verifyByYunHsm(SdfSHAType.SHA256_WITH_RSA.getSigAlgName(), publicKey, sourceData, signData);
                } else if (keyAlg == KeyAlgEnum.NIST.getValue() && degistAlg == DigestAlgEnum.SHA256.getValue()) {
                    flag = GMSSLECSignUtils.verifyByBC(publicKey, sourceData, signData, SignAlgTypeEnum.SHA256_WITH_ECDSA.getAlgName());
                }
            }
            return flag;
        } catch (Exception e) {
            logger.error("调用密码机验证签名失败", e);
            throw new InvokeException("调用密码机验证签名失败", e);
        }
    }

    /**
     * Always hashes with SM3, in software or on the device depending on the configured mode;
     * errors become InvokeException.
     */
    @Override
    public byte[] digest(byte[] data) {
        try {
            if (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_BC.intValue()) {
                return GMSSLSM3DigestUtils.digestByBC(data);
            } else {
                return GMSSLSM3DigestUtils.digestByYunhsm(data);
            }
        } catch (Exception e) {
            logger.error("调用密码机获取摘要失败", e);
            throw new InvokeException("调用密码机获取摘要失败", e);
        }
    }


    //*******************************************************密码机的********************************************

    @Override
    public Result testAndSaveHsmConfig(HsmCertNameBean hsmCertNameBean, FileInputStream signCert, FileInputStream encCert, FileInputStream hsmCaChain) {
        // Tests a new HSM configuration and saves it only when the test returns NORMAL. The device
        // type handled by GMSSLYunHsmUtils checks the address, both certificate passwords, the
        // sign and encryption certificate files and the CA chain. The type handled by
        // GMSSLSancHsmUtils checks the address and the access password. Each failure code is
        // mapped to an ErrorEnum on the returned Result, and unmapped codes fall back to
        // HSM_CONNECT_FAIL. An unknown hsmType throws inside the try and is rewrapped as a
        // ServiceException.
        try {
            Result result = Result.success();
            // 使用XDJA的密码机
            if (HsmInfoEnum.XDJA_HSM.getHsmType().intValue() == hsmCertNameBean.getHsmType().intValue()) {
                //测试连接
                YunHsmExceptionEnum yunHsmExceptionEnum = GMSSLYunHsmUtils.initYunHsmConfigAndTestConnect(hsmCertNameBean.getIp(), hsmCertNameBean.getPort(),
                        hsmCertNameBean.getSignCertPwd(), hsmCertNameBean.getEncCertPwd(), signCert, encCert, hsmCaChain);
                logger.info("测试和保存密码信息配置信息返回值为value=" + yunHsmExceptionEnum.value);

                // 连接失败 返回connection key失败
                switch (yunHsmExceptionEnum) {
                    case TELNET_PORT_FAILURE:
                        result.setError(ErrorEnum.HSM_CONNECT_FAIL);
                        break;
                    case SIGN_PASSWORD_IS_ERROR:
                        result.setError(ErrorEnum.SIGN_PFX_PWD_ERROR);
                        break;
                    case ENC_PASSWORD_IS_ERROR:
                        result.setError(ErrorEnum.ENC_PFX_PWD_ERROR);
                        break;
                    case SIGN_CERT_VERIFY_IS_ERROR:
                        result.setError(ErrorEnum.SIGN_PFX_FORMAT_ERROR);
                        break;
                    case ENC_CERT_VERIFY_IS_ERROR:
                        result.setError(ErrorEnum.ENC_PFX_FORMAT_ERROR);
                        break;
                    case OPEN_DEVICE_IS_FAILURE:
                        result.setError(ErrorEnum.HSM_CONNECT_FAIL);
                        break;
                    case OPEN_TRAIN_CERT_P7b_IS_ERROR:
                        result.setError(ErrorEnum.HSM_CA_CHAIN_VERIFY_ERROR);
                        break;
                    case NORMAL:
                        // 修改 配置文件中的内容
                        HsmCertNameBean oldHsmConfig = configFileService.getHsmConfig();
                        if(StringUtils.isBlank(hsmCertNameBean.getEncCert()) && null != oldHsmConfig){
                            hsmCertNameBean.setEncCert(oldHsmConfig.getEncCert());
                        }
                        if(StringUtils.isBlank(hsmCertNameBean.getSignCert()) && null != oldHsmConfig){
                            hsmCertNameBean.setSignCert(oldHsmConfig.getSignCert());
                        }
                        if(StringUtils.isBlank(hsmCertNameBean.getHsmCaChain()) && null != oldHsmConfig){
                            hsmCertNameBean.setHsmCaChain(oldHsmConfig.getHsmCaChain());
                        }
                        // The device instance is obtained only after saveHsmConfig returns; if
                        // saving throws, no instance is obtained and the catch rewraps the error.
                        configFileService.saveHsmConfig(hsmCertNameBean);
                        GMSSLPkiCryptoInit.getXdjaYunHsmInstance();
                        break;
                    default:
                        result.setError(ErrorEnum.HSM_CONNECT_FAIL);
                        break;
                }
            }
            // 使用三未信安的密码机
            else if (HsmInfoEnum.SWXA_HSM.getHsmType().intValue() == hsmCertNameBean.getHsmType().intValue()) {
                //测试连接
                YunHsmExceptionEnum yunHsmExceptionEnum = GMSSLSancHsmUtils.initConfigAndTestConnect(hsmCertNameBean.getIp(), hsmCertNameBean.getPort(),
                        hsmCertNameBean.getAccessPwd(), false);
                logger.info("测试和保存密码信息配置信息返回值为value=" + yunHsmExceptionEnum.value);

                // 连接失败 返回connection key失败
                switch (yunHsmExceptionEnum) {
                    case TELNET_PORT_FAILURE:
                        result.setError(ErrorEnum.HSM_CONNECT_FAIL);
                        break;
                    case OPEN_DEVICE_IS_FAILURE:
                        result.setError(ErrorEnum.HSM_CONNECT_FAIL);
                        break;
                    case NORMAL:
                        // 修改 配置文件中的内容
                        HsmCertNameBean oldHsmConfig = configFileService.getHsmConfig();
                        // A blank access password reuses the saved one, so a request that leaves
                        // it empty keeps the previous password.
                        if(StringUtils.isBlank(hsmCertNameBean.getAccessPwd()) && null != oldHsmConfig){
                            hsmCertNameBean.setAccessPwd(oldHsmConfig.getAccessPwd());
                        }
                        configFileService.saveHsmConfig(hsmCertNameBean);
                        GMSSLPkiCryptoInit.getSancHsmInstance();
                        break;
                    default:
                        result.setError(ErrorEnum.HSM_CONNECT_FAIL);
                        break;
                }
            } else {
                throw new ServiceException("测试和保存密码机配置信息时密码机类型错误");
            }
            return result;
        } catch (Exception e) {
            throw new ServiceException("测试和保存密码机配置信息时异常", e);
        }
    }

    /**
     * Returns the text after the last backslash, so C:\certs\sign.pfx gives sign.pfx. A path with
     * no backslash comes back whole. A trailing backslash is ignored because split drops trailing
     * empty strings, so a\ gives a.
     */
    public String getNameByPath(String path) {
        String[] parts = path.split("\\\\");
        return parts[parts.length - 1];// 最后一个就是文件名称
    }

    /**
     * Never returns a null payload: when no config is saved, an empty HsmCertNameBean is wrapped
     * in a success Result.
     */
    @Override
    public Result getHsmConfig() {
        try {
            HsmCertNameBean hsmCertNameBean = configFileService.getHsmConfig();
            if(null == hsmCertNameBean){
                hsmCertNameBean = new HsmCertNameBean();
            }
            return Result.success(hsmCertNameBean);
        } catch (Exception e) {
            throw new ServiceException("获取密码机配置信息时异常", e);
        }
    }

    /**
     * Runs the same device tests and error mapping as testAndSaveHsmConfig but saves and
     * initialises nothing. An hsmType that matches neither branch returns the untouched success
     * Result.
     */
    @Override
    public Result testHsmConfig(HsmCertNameBean hsmCertNameBean, FileInputStream signCert, FileInputStream encCert, FileInputStream hsmCaCert) {
        Result result = Result.success();
        try {
            //使用XDJA密码机
            if (HsmInfoEnum.XDJA_HSM.getHsmType().intValue() == hsmCertNameBean.getHsmType().intValue()) {
                YunHsmExceptionEnum yunHsmExceptionEnum = GMSSLYunHsmUtils.testConnect(hsmCertNameBean.getIp(), hsmCertNameBean.getPort(),
                        hsmCertNameBean.getSignCertPwd(), hsmCertNameBean.getEncCertPwd(), signCert, encCert, hsmCaCert);
                logger.info(yunHsmExceptionEnum.value);
                // 连接失败 返回connection key失败
                switch (yunHsmExceptionEnum) {
                    case TELNET_PORT_FAILURE:
                        result.setError(ErrorEnum.HSM_CONNECT_FAIL);
                        break;
                    case SIGN_PASSWORD_IS_ERROR:
                        result.setError(ErrorEnum.SIGN_PFX_PWD_ERROR);
                        break;
                    case ENC_PASSWORD_IS_ERROR:
                        result.setError(ErrorEnum.ENC_PFX_PWD_ERROR);
                        break;
                    case SIGN_CERT_VERIFY_IS_ERROR:
                        result.setError(ErrorEnum.SIGN_PFX_FORMAT_ERROR);
                        break;
                    case ENC_CERT_VERIFY_IS_ERROR:
                        result.setError(ErrorEnum.ENC_PFX_FORMAT_ERROR);
                        break;
                    case OPEN_DEVICE_IS_FAILURE:
                        result.setError(ErrorEnum.HSM_CONNECT_FAIL);
                        break;
                    case OPEN_TRAIN_CERT_P7b_IS_ERROR:
                        result.setError(ErrorEnum.HSM_CA_CHAIN_VERIFY_ERROR);
                        break;
                    case NORMAL:
                        break;
                    default:
                        result.setError(ErrorEnum.HSM_CONNECT_FAIL);
                        break;
                }
            }
            //使用的三未信安的密码机
            else if (HsmInfoEnum.SWXA_HSM.getHsmType().intValue() == hsmCertNameBean.getHsmType().intValue()) {
                YunHsmExceptionEnum yunHsmExceptionEnum = GMSSLSancHsmUtils.testConnect(hsmCertNameBean.getIp(), hsmCertNameBean.getPort(),
                        hsmCertNameBean.getAccessPwd(), true);
                logger.info(yunHsmExceptionEnum.value);
                // 连接失败 返回connection key失败
                switch (yunHsmExceptionEnum) {
                    case TELNET_PORT_FAILURE:
                        result.setError(ErrorEnum.HSM_CONNECT_FAIL);
                        break;
                    case OPEN_DEVICE_IS_FAILURE:
                        result.setError(ErrorEnum.HSM_CONNECT_FAIL);
                        break;
                    case NORMAL:
                        break;
                    default:
                        result.setError(ErrorEnum.HSM_CONNECT_FAIL);
                        break;
                }
            }
            return result;
        } catch (Exception e) {
            throw new ServiceException("密码机连接异常",e);
        }
    }

    /**
     * Produces the CA server's signing public key. Only SM2 on the one device type compared here
     * reads the key from keyIndex on the device. Every other combination, including SM2 in
     * software mode, generates a new software pair through getPublicKey with the
     * server-certificate usage, which keeps no private key.
     */
    @Override
    public PublicKey getCaSignServerPwd(Integer alg, Integer keySize, Integer keyIndex) {
        try {
            if (alg == AlgTypeEnum.SM2.getValue() && Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM.intValue()) {
                return getSignPublicKeyByCryptyDevice(keyIndex, PwdUsedEnum.SERVER_CERT_TYPE.getValue(), alg, keySize, 1, Constants.ADMIN_CA_ID);
            } else {
                return getPublicKey(alg, keySize, PwdUsedEnum.SERVER_CERT_TYPE.getValue(), true);
            }
        } catch (Exception e) {
            throw new ServiceException("获取CA服务器证书密钥信息失败",e);
        }
    }

    /**
     * Makes the same choice as getCaSignServerPwd but returns the whole pair. In the device case
     * the KeyPair's private key is null because the key stays on the device, so callers must check
     * getPrivate() for null. isSign picks the signing or encryption slot only in that case.
     * keySize is used only for RSA.
     */
    @Override
    public KeyPair getCaServerCertKeyPair(Integer alg, Integer keySize, Integer keyIndex, boolean isSign) {
        KeyPair keyPair = null;
        try {
            if (alg == AlgTypeEnum.SM2.getValue() && Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM.intValue()) {
                PublicKey publicKey = null;
                if (isSign) {
                    publicKey = getSignPublicKeyByHsm(keyIndex, alg);
                } else {
                    publicKey = getEncPublicKeyByHsm(keyIndex, alg);
                }
                keyPair = new KeyPair(publicKey, null);
            } else if (alg == AlgTypeEnum.SM2.getValue()) {
                keyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
            } else if (alg == AlgTypeEnum.RSA.getValue()) {
                keyPair = GMSSLRSAKeyUtils.generateKeyPairByBC(keySize);
            } else {
                keyPair = GMSSLECUtils.generateKeyPair(NISTNamedCurves.getName(SECObjectIdentifiers.secp256r1));
            }
            return keyPair;
        } catch (Exception e) {
            throw new ServiceException("获取CA服务器证书密钥信息失败",e);
        }
    }

    /**
     * Encrypts data with a public key: RSA or SM2 for those KeyAlgEnum codes, and ECIES for NIST
     * keys. An unlisted code returns null instead of throwing. A null keyAlg fails on intValue()
     * inside the try and is rewrapped as a ServiceException.
     */
    @Override
    public byte[] publicKeyEncryptDate(Integer keyAlg, PublicKey publicKey, byte[] data) {
        try {
            byte[] bytes = null;
            if (keyAlg.intValue() == KeyAlgEnum.RSA.getValue()) {
                bytes = GMSSLRSAEncryptUtils.encrypt(publicKey, data);
            } else if (keyAlg.intValue() == KeyAlgEnum.SM2.getValue()) {
                bytes = GMSSLSM2EncryptUtils.encrypt(publicKey, data);
            } else if (keyAlg.intValue() == KeyAlgEnum.NIST.getValue()) {
                bytes = GMSSLECIESEncryptUtils.encrypt(publicKey, data);
            }
            return bytes;
        } catch (Exception e) {
            logger.error("加密数据失败", e);
            throw new ServiceException("加密数据失败失败", e);
        }
    }

    /**
     * Inverse of publicKeyEncryptDate, with the same algorithm codes; it also returns null for an
     * unlisted code.
     */
    @Override
    public byte[] privateKeyDecryptDate(Integer keyAlg, PrivateKey privateKey, byte[] data) {
        try {
            byte[] bytes = null;
            if (keyAlg.intValue() == KeyAlgEnum.RSA.getValue()) {
                bytes = GMSSLRSAEncryptUtils.decrypt(privateKey, data);
            } else if (keyAlg.intValue() == KeyAlgEnum.SM2.getValue()) {
                bytes = GMSSLSM2EncryptUtils.decrypt(privateKey, data);
            } else if (keyAlg.intValue() == KeyAlgEnum.NIST.getValue()) {
                bytes = GMSSLECIESEncryptUtils.decrypt(privateKey, data);
            }
            return bytes;
        } catch (Exception e) {
            logger.error("加密数据失败", e);
            throw new ServiceException("加密数据失败失败", e);
        }
    }

    /**
     * SM4 in ECB mode with PKCS#7 padding under encryptKey. Null or empty data returns null before
     * the key is used. With the 16-byte SM4 block, 20 input bytes pad to 32 bytes of ciphertext,
     * and exactly 16 bytes also pad to 32.
     */
    @Override
    public byte[] sm4EncryptDate(byte[] encryptKey, byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            return GMSSLSM4ECBEncryptUtils.encrypt(encryptKey, data, SdfSymmetricKeyParameters.PaddingType.PKCS7Padding);
        } catch (Exception e) {
            logger.error("sm4加密数据失败", e);
            throw new ServiceException("sm4加密数据失败", e);
        }
    }

    /**
     * Reverses sm4EncryptDate with the same mode and padding. Null or empty input returns null,
     * and errors from the helper become ServiceException.
     */
    @Override
    public byte[] sm4DecryptDate(byte[] encryptKey, byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            return GMSSLSM4ECBEncryptUtils.decrypt(encryptKey, data, SdfSymmetricKeyParameters.PaddingType.PKCS7Padding);
        } catch (Exception e) {
            logger.error("sm4解密数据失败", e);
            throw new ServiceException("sm4解密数据失败", e);
        }
    }

    /**
     * Loads the root CA private key. Before the system is initialised, it always uses
     * CertUtil.readRootPrivateKey. After initialisation, a blank encryptKey means the key is a
     * plain PEM file at CA_CERT_PRIVATE_PATH + "private.key", and a set encryptKey goes back to
     * readRootPrivateKey. saveRootPrivateKey writes to the matching location, so the two must
     * change together.
     */
    @Override
    public PrivateKey getRootPrivateKey() {
        try {
            // 未初始化时 直接从固定路径获取
            if (!configFileService.verifySystemInitIsOK()) {
                return CertUtil.readRootPrivateKey();
            }
            Config config = configFileService.getConfigInfo();
            // 不加密 私钥情况
            if (StringUtils.isBlank(config.getEncryptKey())) {
                return CertUtil.getPrivateKey(Constants.CA_CERT_PRIVATE_PATH + "private.key");
            } else {
                // 加密私钥情况
                return CertUtil.readRootPrivateKey();
            }
        } catch (Exception e) {
            logger.error("获取根证书私钥失败", e);
            throw new ServiceException("获取根证书私钥失败", e);
        }
    }

    /**
     * Unlike getRootPrivateKey, this method has no pre-initialisation branch and always reads the
     * config. Plain storage picks caServerSignCert.key or caServerENCCert.key by isSign, the same
     * file names saveCaServerPrivateKey writes.
     */
    @Override
    public PrivateKey getCaServerPrivateKey(boolean isSign) {
        try {
            Config config = configFileService.getConfigInfo();
            // 不加密 私钥情况
            if (StringUtils.isBlank(config.getEncryptKey())) {
                String keyName = isSign ? "caServerSignCert.key" : "caServerENCCert.key";
                return CertUtil.getPrivateKey(Constants.CA_CERT_PRIVATE_PATH + keyName);
            } else {
                // 加密私钥情况
                return CertUtil.readCaServerPrivateKey(isSign);
            }
        } catch (Exception e) {
            logger.error("获取CA服务器证书私钥失败", e);
            throw new ServiceException("获取CA服务器证书私钥失败", e);
        }
    }

    /**
     * Encrypted storage hands the certificate and key to CertUtil.saveRootPrivateKey. Plain
     * storage writes the key as PEM to the path that getRootPrivateKey reads.
     */
    @Override
    public void saveRootPrivateKey(X509Certificate rootCert, PrivateKey privateKey) {
        try {
            Config config = configFileService.getConfigInfo();
            // 加密私钥的情况
            if (StringUtils.isNotBlank(config.getEncryptKey())) {
                CertUtil.saveRootPrivateKey(rootCert, privateKey);
            } else {
                // 不加密私钥的情况
                CertUtil.writeObjToPem(privateKey, Constants.CA_CERT_PRIVATE_PATH + "private.key");
            }
        } catch (Exception e) {
            logger.error("保存CA根证书失败", e);
            throw new ServiceException("保存CA根证书失败", e);
        }
    }

    /**
     * Stores the CA server's signing and encryption private keys. With encrypted storage, unless
     * the configured device is the type compared here, the symmetric encryptKey is first
     * Base64-decoded, encrypted under the new encryption certificate's public key and saved back.
     * A failure in that step throws before any key is written.
     */
    @Override
    public void saveCaServerPrivateKey(X509Certificate signCert, PrivateKey signPrivateKey, X509Certificate encCert, PrivateKey encPrivateKey) {
        try {
            Config config = configFileService.getConfigInfo();
            // 加密私钥的情况
            if (StringUtils.isNotBlank(config.getEncryptKey())) {
                // An absent HSM config counts as a different device, so the re-encryption runs in
                // that case too.
                if (config.getHsmCertNameBean() == null || !HsmInfoEnum.XDJA_HSM.getHsmType().equals(config.getHsmCertNameBean().getHsmType())) {
                    try {
                        logger.info("不使用XDJA密码机时，更新服务器证书，需要同步更新加密的对称密钥============");
                        //用新的加密证书公钥重新加密对称密钥，并保存
                        CaInfoVO caInfoVO = (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
                        // The admin CA entry must be present in CA_INFO. Its keyAlg is passed as a
                        // KeyAlgEnum code to publicKeyEncryptDate.
                        byte[] newEncryptKey = publicKeyEncryptDate(caInfoVO.getKeyAlg(), encCert.getPublicKey(), Base64.decode(config.getEncryptKey()));
                        configFileService.updateEncryptKey(Base64.toBase64String(newEncryptKey));
                    } catch (Exception e) {
                        throw new ServiceException("用新的公钥加密对称密钥失败", e);
                    }
                }
                // The certificates and keys are saved only after the symmetric-key step above has
                // succeeded or been skipped.
                CertUtil.saveServerPrivateKey(signCert, signPrivateKey, encCert, encPrivateKey);
            } else {
                // 不加密私钥的情况
                CertUtil.writeObjToPem(signPrivateKey, Constants.CA_CERT_PRIVATE_PATH + "caServerSignCert.key");
                CertUtil.writeObjToPem(encPrivateKey, Constants.CA_CERT_PRIVATE_PATH + "caServerENCCert.key");
            }
        } catch (Exception e) {
            logger.error("保存CA根证书失败", e);
            throw new ServiceException("保存CA根证书失败", e);
        }
    }

    @Override
    public PublicKey getCaEncServerPwd(Integer alg, Integer keySize, Integer keyIndex) {
        try {
            if (alg == AlgTypeEnum.SM2.getValue() && Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM.intValue()) {
                return getEncPublicKeyByCryptyDevice(keyIndex, PwdUsedEnum.SERVER_CERT_TYPE.getValue(), alg, keySize);
            } else {
                return getPublicKey(alg, keySize, PwdUsedEnum.SERVER_CERT_TYPE.getValue(), false);
            }
        } catch (Exception e) {
            logger.error("获取CA服务器证书密钥信息失败", e);
            throw new ServiceException("获取CA服务器证书密钥信息失败", e);
        }
    }

    /**
     * Signs baseSource64, a Base64 string, with the CA in caInfoVO, using the named algorithm
     * compared without regard to case. The SM2 and RSA helpers receive the Base64 string itself,
     * while the ECDSA branch decodes it to raw bytes, signs those and Base64-encodes the result.
     * Any name other than the SM2 or ECDSA names is passed on as an RSA algorithm name. Software
     * mode uses the root private key, and device mode uses the CA's key index and PIN.
     */
    @Override
    public String getSignatureBySignAlg(CaInfoVO caInfoVO, String baseSource64, String signAlg) {
        try {
            String signBy;
            // 使用BC进行签名
            if (Constants.CRYPT_DEVICE_TYPE.equals(Constants.CRYPT_DEVICE_BC)) {
                if (signAlg.equalsIgnoreCase(GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName())) {
                    signBy = GMSSLSM2SignUtils.signByBC(caInfoVO.getRootPrivateKey(), baseSource64);
                } else if (signAlg.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName())) {
                    signBy = Base64.toBase64String(GMSSLBCSignUtils.generateSignature(signAlg, caInfoVO.getRootPrivateKey(), Base64.decode(baseSource64)));
                } else {
                    signBy = GMSSLRSASignUtils.signByBC(signAlg, caInfoVO.getRootPrivateKey(), baseSource64);
                }
            } else { // HSM签名
                if (signAlg.equalsIgnoreCase(GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName())) {
                    signBy = GMSSLSM2SignUtils.signByYunhsm(caInfoVO.getCaPwdBean().getKeyIndex(), caInfoVO.getCaPwdBean().getPrivateKeyPin(), baseSource64);
                } else if (signAlg.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName())) {
                    signBy = Base64.toBase64String(GMSSLECSignUtils.signByYunHsm(caInfoVO.getCaPwdBean().getKeyIndex(), caInfoVO.getCaPwdBean().getPrivateKeyPin(), Base64.decode(baseSource64), signAlg));
                } else {
                    signBy = GMSSLRSASignUtils.signByYunHsm(signAlg, caInfoVO.getCaPwdBean().getKeyIndex(), caInfoVO.getCaPwdBean().getPrivateKeyPin(), baseSource64);
                }
            }
            return signBy;
        } catch (Exception e) {
            logger.error("获取签名异常", e);
            throw new ServiceException("获取签名异常", e);
        }
    }

    /**
     * Per-CA version of saveRootPrivateKey. Encrypted storage goes through CertUtil with caId.
     * Plain storage writes PEM to CA_CERT_PRIVATE_PATH + "/" + caId + "/private.key", for example
     * "/7/private.key" for caId 7, which getUserCaCertPrivateKey reads back.
     */
    @Override
    public void saveUserCaCertPrivateKey(Long caId, X509Certificate rootCert, PrivateKey privateKey) {
        try {
            Config config = configFileService.getConfigInfo();
            // 加密私钥的情况
            if (StringUtils.isNotBlank(config.getEncryptKey())) {
                CertUtil.saveUserCaCertPrivateKey(rootCert, privateKey,caId);
            } else {
                // 不加密私钥的情况
                CertUtil.writeObjToPem(privateKey, Constants.CA_CERT_PRIVATE_PATH + "/" +caId + "/" +  "private.key");
            }
        } catch (Exception e) {
            logger.error("保存CA根证书失败", e);
            throw new ServiceException("保存CA根证书失败", e);
        }

    }

    /**
     * Loads a user CA's private key with the same three-way choice as getRootPrivateKey, but on
     * the per-CA path. In plain storage the admin CA id is read with CertUtil.getPrivateKey and
     * any other id with CertUtils.readPrivateKeyByPath, both from the same caId/private.key file.
     * caId must be non-null there because equals is called on it.
     */
    @Override
    public PrivateKey getUserCaCertPrivateKey(Integer signAlg,Long caId) {
        try {
            // 未初始化时 直接从固定路径获取
            if (!configFileService.verifySystemInitIsOK()) {
                return CertUtil.readUserCaCertPrivateKey(caId);
            }

            Config config = configFileService.getConfigInfo();
            // 不加密 私钥情况
            if (StringUtils.isBlank(config.getEncryptKey())) {
                if(caId.equals(Constants.ADMIN_CA_ID)){
                    return CertUtil.getPrivateKey(Constants.CA_CERT_PRIVATE_PATH + "/" +caId + "/" +  "private.key");
                }else{
                    return CertUtils.readPrivateKeyByPath(Constants.CA_CERT_PRIVATE_PATH + "/" +caId + "/" +  "private.key");
                }
            } else {
                // 加密私钥情况
                return CertUtil.readUserCaCertPrivateKey(caId);
            }
        } catch (Exception e) {
            logger.error("获取根证书私钥失败", e);
            throw new ServiceException("获取根证书私钥失败", e);
        }
    }

}

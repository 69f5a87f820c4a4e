/*
 * Routes RA cryptographic work to one of two backends chosen per method: GMSSL helpers that call
 * the cipher machine (the YunHsm and SDF variants) or local Bouncy Castle code. Verification,
 * signing, digest and decryption methods pick their helper from a signature algorithm name, an OID
 * pair or integer enum ids. Many of them throw a logged Exception for an unknown selector, while
 * the symmetric and asymmetric decrypt helpers return null for one. The config-protection path
 * (getEncrypt, getDecrypt and cryptConfigRaPwd feeding formatDate, plus getEncryptKey and
 * getDecryptKey) reads key bytes, key index, algorithm name and the isHsm and isEncrypt flags from
 * CommonVariable, so that state must be loaded before those calls. The values 1 and 3 of getIsHsm
 * send that path to the cipher machine, and any other value keeps it local.
 */
package com.ralvalor.pki.ra.core.util.cert;

import com.ralvalor.pki.gmssl.core.utils.GMSSLBCCipherUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLBCSignUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfSymmetricKeyParameters;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLECIESEncryptUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLECSignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRSAEncryptUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRSASignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSHA1DigestUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSHA256DigestUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSHA384DigestUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSHA512DigestUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2EncryptUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2SignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM3DigestUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM4ECBEncryptUtils;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdSymmetric;
import com.ralvalor.pki.gmssl.tomcat.utils.GMSSLTomcatUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLCertUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLP10Utils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;
import com.ralvalor.pki.ra.core.asn1.DigestObjectIdentifiers;
import com.ralvalor.pki.ra.core.asn1.NISTObjectIdentifiers;
import com.ralvalor.pki.ra.core.asn1.RsaObjectIdentifiers;
import com.ralvalor.pki.ra.core.asn1.SM2ObjectIdentifiers;
import com.ralvalor.pki.ra.core.asn1.SymmetryObjectIdentifiers;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.commonenum.DigestAlgEnum;
import com.ralvalor.pki.ra.core.commonenum.KeyAlgEnum;
import com.ralvalor.pki.ra.core.config.Config;
import com.ralvalor.pki.ra.core.constant.Constants;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


/**
 * Holds only static methods and a static initializer and keeps no per-call state; settings are
 * read from CommonVariable on each call rather than cached, and cryptConfigRaPwd also writes one
 * back.
 */
public class HsmUtils {

    /**
     * Shared by all methods: error level just before each unsupported-algorithm Exception, and
     * info level for the progress messages in decrypteByBC.
     */
    protected final static transient Logger logger = LoggerFactory.getLogger(HsmUtils.class);

    static {
        // Runs once when the class loads; the name check avoids adding another provider instance
        // when something already registered "BC". signByBC and the decrypt helpers hand their own
        // BouncyCastleProvider instance to KeyFactory, but openHttpsPortByBC looks KeyFactory up
        // by OID across the installed providers, which includes the one registered here.
        if (null == Security.getProvider("BC")) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * 密码机则需要调用密码机接口，软算法则使用本地算法
     *
     * @param doEncrypt
     * @return
     */
    public static String getEncrypt(String doEncrypt) throws Exception {
        // The SM4 key is stored Base64-encoded in CommonVariable and decoded on every call. In the
        // local branch of formatDate these bytes are the SM4 key itself; in the cipher-machine
        // branch they go to encryptWithKek together with the key index.
        byte[] key = Base64.decode(CommonVariable.getEncryptKey());
        // No isEncrypt check is made here, unlike getDecrypt and cryptConfigRaPwd. The result is
        // Base64 ciphertext of the platform-default-charset bytes of doEncrypt.
        return formatDate(true, key, CommonVariable.getEncryptKeyIndex(), doEncrypt);
    }

    /**
     * 密码机则需要调用密码机接口，软算法则使用本地算法
     *
     * @param doDecrypt
     * @return
     */
    public static String getDecrypt(String doDecrypt) throws Exception {
        // When storage is marked unencrypted the input is returned as is, before the key setting
        // is read, so neither the key nor the cipher machine is touched in that mode.
        if (Constants.DATA_NOT_ENCRYPTION_0.equals(CommonVariable.getIsEncrypt())) {
            return doDecrypt;
        }
        byte[] key = Base64.decode(CommonVariable.getEncryptKey());
        // doDecrypt must be Base64 text from getEncrypt made with the same key, key index and
        // isHsm mode. The two modes pass the key through different calls (a direct SM4 key versus
        // key plus index to the KEK routine), so the mode must match the one used for encryption.
        return formatDate(false, key, CommonVariable.getEncryptKeyIndex(), doDecrypt);
    }

    /**
     * 获取对称加密密钥方法
     * @param encryptKey
     * @return
     * @throws Exception
     */
    public static String getEncryptKey(String encryptKey) throws Exception {
        // isHsm values 1 and 3 take the cipher-machine route, where the key string is returned
        // exactly as given; any other value wraps it here with the RA encryption public key.
        if ((1 != CommonVariable.getIsHsm()) && (3 != CommonVariable.getIsHsm())) {
            PublicKey publicKey = CommonVariable.getRaEncPublicKey();
            // encryptKey must be Base64 text. Its decoded bytes are encrypted by
            // publicKeyEncryptDate, whose algorithm comes from getKeyAlgName and not from the key
            // object, so the configured name and the RA public key must belong to the same
            // algorithm.
            byte[] encryptKeyBase64 = Base64.decode(encryptKey);
            byte[] key = publicKeyEncryptDate(publicKey, encryptKeyBase64);
            // Re-encoded as Base64 so the wrapped key stays text; getDecryptKey reverses these
            // exact steps.
            encryptKey = Base64.toBase64String(key);
        }
        return encryptKey;
    }

    /**
     * 获取对称加密密钥方法
     * @param encryptKey
     * @return
     * @throws Exception
     */
    public static String getDecryptKey(String encryptKey) throws Exception {
        // Mirror of getEncryptKey with the same isHsm test, so a key wrapped in software mode must
        // also be unwrapped in software mode; in modes 1 and 3 the string passes through
        // unchanged.
        if ((1 != CommonVariable.getIsHsm()) && (3 != CommonVariable.getIsHsm())) {
            PrivateKey privateKey = CommonVariable.getRaEncPriKey();
            byte[] encryptKeyBase64 = Base64.decode(encryptKey);
            // Decrypts with the RA encryption private key using the algorithm named by
            // getKeyAlgName. privateKeyDecryptDate handles only RSA, SM2 and NISTP256; any other
            // name leaves the result null.
            byte[] key = privateKeyDecryptDate(privateKey, encryptKeyBase64);
            encryptKey = Base64.toBase64String(key);
        }
        return encryptKey;
    }

    /**
     * 软加密，解密RA服务端的密码
     *
     * @param isEnc  true-加密，false-解密
     * @param config
     * @return
     */
    public static Config cryptConfigRaPwd(boolean isEnc, Config config) throws Exception {

        //无需加密
        if (Constants.DATA_NOT_ENCRYPTION_0.equals(CommonVariable.getIsEncrypt())) return config;

        //判断算法密钥类型
        if (CommonVariable.getKeyAlgName().equals("SM2")
                && CommonVariable.getIsHsm() == 1) {

            //私钥密码
            String priKeyPwd = config.getRaServerConfig().getPriKeyPwd();
            // A blank password (null, empty or whitespace only, per StringUtils.isBlank) is left
            // as it is, so a config without a private key password comes back unchanged.
            if (StringUtils.isBlank(priKeyPwd)) return config;
            // This block is reached only when the key algorithm name is exactly "SM2" and isHsm is
            // exactly 1; every other combination, including isHsm 3, returns the config untouched.
            if (isEnc) {
                // The plaintext password is stored in CommonVariable before the config value is
                // replaced by ciphertext, so the plain value stays available there afterwards; the
                // decrypt branch stores nothing.
                CommonVariable.setKeyPwd(priKeyPwd);
                priKeyPwd = getEncrypt(priKeyPwd);
            } else {
                // The isEncrypt check that getDecrypt repeats has already been ruled out at the
                // top of this method.
                priKeyPwd = getDecrypt(priKeyPwd);
            }

            //将处理后的数据重新赋值
            config.getRaServerConfig().setPriKeyPwd(priKeyPwd);

            //其他类型暂不支持
        }
        // The same Config instance is changed in place and returned, so any holder of the original
        // reference sees the new password as well.
        return config;
    }


    /**
     * 格式化数据
     *
     * @param isEnc
     * @param encKey      加密密钥
     * @param encKeyIndex 密钥索引
     * @param date
     * @return
     * @throws Exception
     */
    public static String formatDate(boolean isEnc, byte[] encKey, Integer encKeyIndex, String date) throws Exception {
        // isEnc picks the direction, and each direction repeats the isHsm test, so encryption and
        // decryption of one value go through the same backend only if the flag has not changed in
        // between.
        if (isEnc) {
            // Any isHsm value other than 1 and 3 uses local SM4-ECB with PKCS7 padding.
            if ((1 != CommonVariable.getIsHsm()) && (3 != CommonVariable.getIsHsm())) {
                // Worked example: text whose bytes are 20 long pads to 32 bytes (two 16-byte SM4
                // blocks) and encodes to 44 Base64 characters. Exactly 16 bytes also becomes 32,
                // because PKCS7 always adds at least one padding byte.
                return Base64.toBase64String(sm4EncryptDate(encKey, date.getBytes()));
            } else {  //密码机

                // Cipher-machine path: encKey and encKeyIndex go to encryptWithKek with
                // SGD_SM4_ECB and the same PKCS7 padding the local path uses.
                byte[] encByte = GMSSLSM4ECBEncryptUtils.encryptWithKek(
                        encKey,
                        encKeyIndex,
                        SdfAlgIdSymmetric.SGD_SM4_ECB,
                        date.getBytes(),
                        SdfSymmetricKeyParameters.PaddingType.PKCS7Padding);  //这里使用PKCS7Padding填充方式调用密码机的方法
                return Base64.toBase64String(encByte);
            }
        } else {
            // Decryption Base64-decodes first, so malformed input text fails with a decoder
            // exception before any SM4 work starts.
            if ((1 != CommonVariable.getIsHsm()) && (3 != CommonVariable.getIsHsm())) {
                // new String uses the platform default charset, matching date.getBytes() in the
                // encrypt branch; running the two directions under different default charsets can
                // alter non-ASCII text.
                return new String(sm4DecryptDate(encKey, Base64.decode(date)));
            } else {  //密码机
                byte[] encByte = GMSSLSM4ECBEncryptUtils.decryptWithKek(
                        encKey,
                        encKeyIndex,
                        SdfAlgIdSymmetric.SGD_SM4_ECB,
                        Base64.decode(date),
                        SdfSymmetricKeyParameters.PaddingType.PKCS7Padding);  //这里使用PKCS7Padding填充方式调用密码机的方法
                // Same default-charset rule as the local decrypt branch.
                return new String(encByte);
            }
        }
    }

    /**
     * sm4 ECB加密 使用PKCS7填充
     *
     * @param encryptKey
     * @param data
     * @return
     * @throws Exception
     */
    public static byte[] sm4EncryptDate(byte[] encryptKey, byte[] data) throws Exception {
        // ECB takes no IV, so only the key is needed to reverse this with sm4DecryptDate. SM4 uses
        // 16-byte keys and 16-byte blocks.
        return GMSSLSM4ECBEncryptUtils.encrypt(encryptKey, data, SdfSymmetricKeyParameters.PaddingType.PKCS7Padding);
    }

    /**
     * sm4 ECB解密 使用PKCS7填充
     *
     * @param encryptKey
     * @param data
     * @return
     * @throws Exception
     */
    public static byte[] sm4DecryptDate(byte[] encryptKey, byte[] data) throws Exception {
        // Needs the complete ciphertext from sm4EncryptDate with the same key, since the PKCS7
        // padding is read from and stripped off the final block.
        return GMSSLSM4ECBEncryptUtils.decrypt(encryptKey, data, SdfSymmetricKeyParameters.PaddingType.PKCS7Padding);
    }

    /**
     * 使用公钥加密数据
     *
     * @param publicKey
     * @param data
     * @return
     * @throws Exception
     */
    public static byte[] publicKeyEncryptDate(PublicKey publicKey, byte[] data) throws Exception {
        // Starts null and stays null when getKeyAlgName matches none of the three names. The match
        // is case-sensitive, so "sm2" also gives null, without an exception.
        byte[] bytes = null;
        // The algorithm comes from configuration, not from publicKey.getAlgorithm(), so the key
        // passed in must suit the configured name.
        if ("RSA".equals(CommonVariable.getKeyAlgName())) {
            bytes = GMSSLRSAEncryptUtils.encrypt(publicKey, data);
        } else if ("SM2".equals(CommonVariable.getKeyAlgName())) {
            bytes = GMSSLSM2EncryptUtils.encrypt(publicKey, data);
        } else if ("NISTP256".equals(CommonVariable.getKeyAlgName())) {
            // NISTP256 maps to the ECIES helper.
            bytes = GMSSLECIESEncryptUtils.encrypt(publicKey, data);
        }
        return bytes;
    }

    /**
     * 使用私钥解密数据
     *
     * @param privateKey
     * @param data
     * @return
     * @throws Exception
     */
    public static byte[] privateKeyDecryptDate(PrivateKey privateKey, byte[] data) throws Exception {
        // Same case-sensitive three-way choice as publicKeyEncryptDate, so both ends must see the
        // same getKeyAlgName for a round trip; an unknown name returns null instead of throwing.
        byte[] bytes = null;
        if ("RSA".equals(CommonVariable.getKeyAlgName())) {
            bytes = GMSSLRSAEncryptUtils.decrypt(privateKey, data);
        } else if ("SM2".equals(CommonVariable.getKeyAlgName())) {
            bytes = GMSSLSM2EncryptUtils.decrypt(privateKey, data);
        } else if ("NISTP256".equals(CommonVariable.getKeyAlgName())) {
            bytes = GMSSLECIESEncryptUtils.decrypt(privateKey, data);
        }
        return bytes;
    }

    /**
     * 使用云密码机 根据证书对象 和公钥对象 验签
     *
     * @param cert
     * @param publicKey
     * @return
     */
    public static boolean verifyCertByYunHsm(X509Certificate cert, PublicKey publicKey) throws Exception {
        // getSigAlgName reports the certificate's signature algorithm. Each branch compares it
        // ignoring case, and SHA-1 RSA is accepted in both the hyphenated and the plain spelling.
        String sigAlgName = cert.getSigAlgName();
        boolean verifyResult = false;
        if ("SM3withSM2".equalsIgnoreCase(sigAlgName)) {
            // SM2 hands the whole certificate to GMSSLCertUtils.verifyCert, while the other
            // branches check the TBS bytes against the signature value themselves.
            verifyResult = GMSSLCertUtils.verifyCert(publicKey, cert);
        } else if ("SHA-1withRSA".equalsIgnoreCase(sigAlgName) || "SHA1withRSA".equalsIgnoreCase(sigAlgName)) {//SHA-1withRSA
            // getTBSCertificate supplies the DER bytes that were signed and getSignature the raw
            // signature; both are passed as byte arrays.
            verifyResult = GMSSLRSASignUtils.verifyByYunHsm(GMSSLSignatureAlgorithm.SHA1_WITH_RSA.getSigAlgName(),
                    publicKey, cert.getTBSCertificate(), cert.getSignature());
        } else if ("SHA256withRSA".equalsIgnoreCase(sigAlgName)) {
            verifyResult = GMSSLRSASignUtils.verifyByYunHsm(GMSSLSignatureAlgorithm.SHA256_WITH_RSA.getSigAlgName(),
                    publicKey, cert.getTBSCertificate(), cert.getSignature());
        } else if ("SHA512withRSA".equalsIgnoreCase(sigAlgName)) {
            verifyResult = GMSSLRSASignUtils.verifyByYunHsm(GMSSLSignatureAlgorithm.SHA512_WITH_RSA.getSigAlgName(),
                    publicKey, cert.getTBSCertificate(), cert.getSignature());
        } else if ("SHA256withECDSA".equalsIgnoreCase(sigAlgName)) {
            // Only SHA-256 ECDSA uses the YunHsm EC helper. SHA-384 and SHA-512 go to
            // GMSSLECSignUtils.verify with a null fourth argument and 384 or 521 as the last one.
            verifyResult = GMSSLECSignUtils.verifyByYunHsm(publicKey, cert.getTBSCertificate(),
                    cert.getSignature(), GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName());
        } else if ("SHA384withECDSA".equalsIgnoreCase(sigAlgName)) {
            verifyResult = GMSSLECSignUtils.verify(publicKey, cert.getTBSCertificate(), cert
                            .getSignature(), null,
                    GMSSLSignatureAlgorithm.SHA384_WITH_ECDSA.getSigAlgName(), 384);
        } else if ("SHA512withECDSA".equalsIgnoreCase(sigAlgName)) {
            verifyResult = GMSSLECSignUtils.verify(publicKey, cert.getTBSCertificate(), cert
                            .getSignature(), null,
                    GMSSLSignatureAlgorithm.SHA512_WITH_ECDSA.getSigAlgName(), 521);
        } else {
            // Any other name, for example SHA384withRSA, is logged and rejected with an Exception
            // rather than returning false, so a false result means a failed check and an exception
            // means an unsupported algorithm.
            logger.error("{} 不支持的算法", sigAlgName);
            throw new Exception(MessageFormat.format("{0} 不支持的算法", sigAlgName));
        }
        return verifyResult;
    }

    /**
     * 使用云密码机 根据签名算法OID 和公钥对象 验签
     *
     * @param signAlgOid
     * @param publicKey
     * @return
     */
    public static boolean verifyCertByYunHsmWithOid(String signAlgOid, PublicKey publicKey, byte[] data, byte[] signData) throws Exception {
        // Same mapping as the certificate variant but keyed by signature OID; the caller supplies
        // the signed bytes and the signature directly.
        boolean verifyResult = false;
        if (SM2ObjectIdentifiers.sm2SignWithSm3.getId().equalsIgnoreCase(signAlgOid)) {
            // The SM2 and RSA helpers take Base64 strings, so the raw arrays are encoded here; the
            // ECDSA branches below receive the arrays unchanged.
            verifyResult = GMSSLSM2SignUtils.verifyByYunhsm(publicKey, Base64.toBase64String(data),
                    Base64.toBase64String(signData));
        } else if (RsaObjectIdentifiers.sha1WithRSA.getId().equalsIgnoreCase(signAlgOid)) {
            verifyResult = GMSSLRSASignUtils.verifyByYunHsm(
                    GMSSLSignatureAlgorithm.SHA1_WITH_RSA.getSigAlgName(),
                    publicKey, Base64.toBase64String(data), Base64.toBase64String(signData));
        } else if (RsaObjectIdentifiers.sha256WithRSA.getId().equalsIgnoreCase(signAlgOid)) {
            verifyResult = GMSSLRSASignUtils.verifyByYunHsm(
                    GMSSLSignatureAlgorithm.SHA256_WITH_RSA.getSigAlgName(),
                    publicKey, Base64.toBase64String(data), Base64.toBase64String(signData));
        } else if (RsaObjectIdentifiers.sha512WithRSA.getId().equalsIgnoreCase(signAlgOid)) {
            verifyResult = GMSSLRSASignUtils.verifyByYunHsm(
                    GMSSLSignatureAlgorithm.SHA512_WITH_RSA.getSigAlgName(),
                    publicKey, Base64.toBase64String(data), Base64.toBase64String(signData));
        } else if (NISTObjectIdentifiers.sha256WithECDSA.getId().equalsIgnoreCase(signAlgOid)) {
            verifyResult = GMSSLECSignUtils.verifyByYunHsm(
                    publicKey, data, signData,
                    GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName());
        } else if (NISTObjectIdentifiers.sha384WithECDSA.getId().equalsIgnoreCase(signAlgOid)) {
            // Worked path: an OID equal to sha384WithECDSA skips the five earlier comparisons and
            // reaches this verify call with 384; an OID matching none falls to the else branch and
            // throws.
            verifyResult = GMSSLECSignUtils.verify(publicKey, data, signData, null,
                    GMSSLSignatureAlgorithm.SHA384_WITH_ECDSA.getSigAlgName(), 384);
        } else if (NISTObjectIdentifiers.sha512WithECDSA.getId().equalsIgnoreCase(signAlgOid)) {
            verifyResult = GMSSLECSignUtils.verify(publicKey, data, signData, null,
                    GMSSLSignatureAlgorithm.SHA512_WITH_ECDSA.getSigAlgName(), 521);
        } else {
            logger.error("{} 不支持的算法OID", signAlgOid);
            throw new Exception(MessageFormat.format("{0} 不支持的算法OID", signAlgOid));
        }
        return verifyResult;
    }


    /**
     * 使用云密码机 根据签名算法名称 和公钥对象 验签
     *
     * @param signAlgName
     * @param publicKey
     * @return
     */
    public static boolean verifyCertByYunHsm(String signAlgName, PublicKey publicKey, String sourceData,
                                             String signData) throws Exception {
        // Unlike the certificate variant, sourceData and signData are Base64 strings here; they go
        // unchanged to the SM2, RSA and SHA-256 ECDSA helpers.
        boolean verifyResult = false;
        if ("SM3withSM2".equalsIgnoreCase(signAlgName)) {
            verifyResult = GMSSLSM2SignUtils.verifyByYunhsm(publicKey, sourceData, signData);
        } else if ("SHA-1withRSA".equalsIgnoreCase(signAlgName) || "SHA1withRSA".equalsIgnoreCase(signAlgName)) {//SHA-1withRSA
            verifyResult = GMSSLRSASignUtils.verifyByYunHsm(GMSSLSignatureAlgorithm.SHA1_WITH_RSA.getSigAlgName(),
                    publicKey, sourceData, signData);
        } else if ("SHA256withRSA".equalsIgnoreCase(signAlgName)) {
            verifyResult = GMSSLRSASignUtils.verifyByYunHsm(GMSSLSignatureAlgorithm.SHA256_WITH_RSA.getSigAlgName(),
                    publicKey, sourceData, signData);
        } else if ("SHA512withRSA".equalsIgnoreCase(signAlgName)) {
            verifyResult = GMSSLRSASignUtils.verifyByYunHsm(GMSSLSignatureAlgorithm.SHA512_WITH_RSA.getSigAlgName(),
                    publicKey, sourceData, signData);
        } else if ("SHA256withECDSA".equalsIgnoreCase(signAlgName)) {
            verifyResult = GMSSLECSignUtils.verifyByYunHsm(publicKey, sourceData, signData, GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName());
        } else if ("SHA384withECDSA".equalsIgnoreCase(signAlgName)) {
            // This EC helper takes bytes, so both strings are Base64-decoded first; invalid Base64
            // fails here with an exception rather than returning false.
            verifyResult = GMSSLECSignUtils.verify(publicKey, Base64.decode(sourceData), Base64.decode(signData), null,
                    GMSSLSignatureAlgorithm.SHA384_WITH_ECDSA.getSigAlgName(), 384);
        } else if ("SHA512withECDSA".equalsIgnoreCase(signAlgName)) {
            verifyResult = GMSSLECSignUtils.verify(publicKey, Base64.decode(sourceData), Base64.decode(signData), null,
                    GMSSLSignatureAlgorithm.SHA512_WITH_ECDSA.getSigAlgName(), 521);
        } else {
            logger.error("{} 不支持的算法", signAlgName);
            throw new Exception(MessageFormat.format("{0} 不支持的算法", signAlgName));
        }
        return verifyResult;
    }

    /**
     * 使用云密码机 根据摘要算法OID，加密算法OID 和公钥对象 验签
     *
     * @param digestAlgOid
     * @param algOid
     * @param publicKey
     * @return
     * @throws Exception
     */
    public static boolean verifyByYunHsmWithOid(String digestAlgOid, String algOid, PublicKey publicKey, byte[] data,
                                                byte[] signData) throws Exception {
        // Two-level dispatch: the digest OID picks the outer branch and algOid the key type inside
        // it. An unknown digest OID throws, but a known digest paired with an unexpected algOid
        // matches no inner branch and returns false without any log.
        boolean verifyResult = false;
        if (DigestObjectIdentifiers.sm3.getId().equalsIgnoreCase(digestAlgOid)) {  //摘要算法
            if (SM2ObjectIdentifiers.sm2256_sign.getId().equalsIgnoreCase(algOid)) {  //算法
                verifyResult = GMSSLSM2SignUtils.verifyByYunhsm(publicKey, Base64.toBase64String(data),
                        Base64.toBase64String(signData));
            }
        } else if (DigestObjectIdentifiers.id_sha1.getId().equalsIgnoreCase(digestAlgOid)) {
            // For id_sha1, algOid is not examined; the RSA helper is called whatever key type was
            // passed.
            verifyResult = GMSSLRSASignUtils.verifyByYunHsm(
                    GMSSLSignatureAlgorithm.SHA1_WITH_RSA.getSigAlgName(),
                    publicKey, Base64.toBase64String(data),
                    Base64.toBase64String(signData));
        } else if (DigestObjectIdentifiers.id_sha256.getId().equalsIgnoreCase(digestAlgOid)) {
            // SHA-256 pairs with rsaEncryption for RSA or nist256 for ECDSA. The RSA helper gets
            // Base64 strings, while the EC helper gets the raw arrays.
            if (RsaObjectIdentifiers.rsaEncryption.getId().equalsIgnoreCase(algOid)) {
                verifyResult = GMSSLRSASignUtils.verifyByYunHsm(
                        GMSSLSignatureAlgorithm.SHA256_WITH_RSA.getSigAlgName(),
                        publicKey, Base64.toBase64String(data),
                        Base64.toBase64String(signData));
            } else if (NISTObjectIdentifiers.nist256.getId().equalsIgnoreCase(algOid)) {
                verifyResult = GMSSLECSignUtils.verifyByYunHsm(
                        publicKey, data, signData,
                        GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName());
            }
        } else if (DigestObjectIdentifiers.id_sha384.getId().equalsIgnoreCase(digestAlgOid)) {
            // SHA-384 has only the nist384 pairing; for example, id_sha384 with rsaEncryption
            // returns false.
            if (NISTObjectIdentifiers.nist384.getId().equalsIgnoreCase(algOid)) {
                verifyResult = GMSSLECSignUtils.verify(publicKey, data, signData, null,
                        GMSSLSignatureAlgorithm.SHA384_WITH_ECDSA.getSigAlgName(), 384);
            }
        } else if (DigestObjectIdentifiers.id_sha512.getId().equalsIgnoreCase(digestAlgOid)) {
            if (RsaObjectIdentifiers.rsaEncryption.getId().equalsIgnoreCase(algOid)) {
                verifyResult = GMSSLRSASignUtils.verifyByYunHsm(
                        GMSSLSignatureAlgorithm.SHA512_WITH_RSA.getSigAlgName(),
                        publicKey, Base64.toBase64String(data),
                        Base64.toBase64String(signData));
            } else if (NISTObjectIdentifiers.nist512.getId().equalsIgnoreCase(algOid)) {
                // nist512 uses the same null and 521 arguments as the SHA512withECDSA branches
                // elsewhere in this class.
                verifyResult = GMSSLECSignUtils.verify(publicKey, data, signData, null,
                        GMSSLSignatureAlgorithm.SHA512_WITH_ECDSA.getSigAlgName(), 521);
            }
        } else {
            logger.error("{} 不支持的摘要算法", digestAlgOid);
            throw new Exception(MessageFormat.format("{0} 不支持的摘要算法", digestAlgOid));
        }
        return verifyResult;
    }

    /**
     * 使用bc 根据摘要算法OID，加密算法OID 和公钥对象 验签
     *
     * @param digestAlgOid
     * @param algOid
     * @param publicKey
     * @return
     */
    public static boolean verifyByBCWithOid(String digestAlgOid, String algOid, PublicKey publicKey,
                                            byte[] data, byte[] signData) throws Exception {
        // Bouncy Castle counterpart of verifyByYunHsmWithOid, with the same OID pairing, the same
        // false result on a mismatched pair and the same exception for an unknown digest. The
        // ECDSA branches call GMSSLBCSignUtils.verifySignature with the name from
        // GMSSLSignatureAlgorithm instead of the 384 and 521 arguments.
        boolean verifyResult = false;
        if (DigestObjectIdentifiers.sm3.getId().equalsIgnoreCase(digestAlgOid)) {  //摘要算法
            if (SM2ObjectIdentifiers.sm2256_sign.getId().equalsIgnoreCase(algOid)) {  //算法
                verifyResult = GMSSLSM2SignUtils.verifyByBC(publicKey, Base64.toBase64String(data),
                        Base64.toBase64String(signData));
            }
        } else if (DigestObjectIdentifiers.id_sha1.getId().equalsIgnoreCase(digestAlgOid)) {
            // As in the YunHsm variant, id_sha1 ignores algOid and always uses the RSA helper.
            verifyResult = GMSSLRSASignUtils.verifyByBC(
                    GMSSLSignatureAlgorithm.SHA1_WITH_RSA.getSigAlgName(),
                    publicKey, Base64.toBase64String(data),
                    Base64.toBase64String(signData));
        } else if (DigestObjectIdentifiers.id_sha256.getId().equalsIgnoreCase(digestAlgOid)) {
            if (RsaObjectIdentifiers.rsaEncryption.getId().equalsIgnoreCase(algOid)) {
                verifyResult = GMSSLRSASignUtils.verifyByBC(
                        GMSSLSignatureAlgorithm.SHA256_WITH_RSA.getSigAlgName(),
                        publicKey, Base64.toBase64String(data),
                        Base64.toBase64String(signData));
            } else if (NISTObjectIdentifiers.nist256.getId().equalsIgnoreCase(algOid)) {
                verifyResult = GMSSLBCSignUtils.verifySignature(
                        GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName(),
                        publicKey, data, signData);
            }
        } else if (DigestObjectIdentifiers.id_sha384.getId().equalsIgnoreCase(digestAlgOid)) {
            if (NISTObjectIdentifiers.nist384.getId().equalsIgnoreCase(algOid)) {
                verifyResult = GMSSLBCSignUtils.verifySignature(
                        GMSSLSignatureAlgorithm.SHA384_WITH_ECDSA.getSigAlgName(),
                        publicKey, data, signData);
            }
        } else if (DigestObjectIdentifiers.id_sha512.getId().equalsIgnoreCase(digestAlgOid)) {
            if (RsaObjectIdentifiers.rsaEncryption.getId().equalsIgnoreCase(algOid)) {
                verifyResult = GMSSLRSASignUtils.verifyByBC(
                        GMSSLSignatureAlgorithm.SHA512_WITH_RSA.getSigAlgName(),
                        publicKey, Base64.toBase64String(data),
                        Base64.toBase64String(signData));
            } else if (NISTObjectIdentifiers.nist512.getId().equalsIgnoreCase(algOid)) {
                verifyResult = GMSSLBCSignUtils.verifySignature(
                        GMSSLSignatureAlgorithm.SHA512_WITH_ECDSA.getSigAlgName(),
                        publicKey, data, signData);
            }
        } else {
            logger.error("{} 不支持的摘要算法", digestAlgOid);
            throw new Exception(MessageFormat.format("{0} 不支持的摘要算法", digestAlgOid));
        }
        return verifyResult;
    }

    /**
     * 使用BC 根据签名算法名称 和公钥对象 验签
     *
     * @param sigAlgName
     * @param publicKey
     * @return
     */
    public static boolean verifyCertByBC(String sigAlgName, PublicKey publicKey, byte[] signData,
                                         byte[] sourceData) throws Exception {
        // The parameter list puts signData before sourceData, but every helper here receives
        // sourceData first, so callers must pass the signature as the third argument.
        boolean verifyResult = false;
        if ("SM3withSM2".equalsIgnoreCase(sigAlgName)) {
            // These SM2 and RSA calls pass byte arrays, not the Base64 strings used by the OID and
            // id variants.
            verifyResult = GMSSLSM2SignUtils.verifyByBC(publicKey, sourceData, signData);
        } else if ("SHA-1withRSA".equalsIgnoreCase(sigAlgName) || "SHA1withRSA".equalsIgnoreCase(sigAlgName)) {//SHA-1withRSA
            verifyResult = GMSSLRSASignUtils.verifyByBC(GMSSLSignatureAlgorithm.SHA1_WITH_RSA.getSigAlgName(),
                    publicKey, sourceData, signData);
        } else if ("SHA256withRSA".equalsIgnoreCase(sigAlgName)) {
            verifyResult = GMSSLRSASignUtils.verifyByBC(GMSSLSignatureAlgorithm.SHA256_WITH_RSA.getSigAlgName(),
                    publicKey, sourceData, signData);
        } else if ("SHA512withRSA".equalsIgnoreCase(sigAlgName)) {
            verifyResult = GMSSLRSASignUtils.verifyByBC(GMSSLSignatureAlgorithm.SHA512_WITH_RSA.getSigAlgName(),
                    publicKey, sourceData, signData);
        } else if ("SHA256withECDSA".equalsIgnoreCase(sigAlgName)) {
            // All three ECDSA strengths go through verifySignature, with no 384 or 521 argument,
            // unlike the YunHsm variants.
            verifyResult = GMSSLBCSignUtils.verifySignature(
                    GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName(),
                    publicKey, sourceData, signData);
        } else if ("SHA384withECDSA".equalsIgnoreCase(sigAlgName)) {
            verifyResult = GMSSLBCSignUtils.verifySignature(
                    GMSSLSignatureAlgorithm.SHA384_WITH_ECDSA.getSigAlgName(),
                    publicKey, sourceData, signData);
        } else if ("SHA512withECDSA".equalsIgnoreCase(sigAlgName)) {
            verifyResult = GMSSLBCSignUtils.verifySignature(
                    GMSSLSignatureAlgorithm.SHA512_WITH_ECDSA.getSigAlgName(),
                    publicKey, sourceData, signData);
        } else {
            logger.error("{} 不支持的算法", sigAlgName);
            throw new Exception(MessageFormat.format("{0} 不支持的算法", sigAlgName));
        }
        return verifyResult;
    }

    /**
     * 使用BC 根据签名算法OID 和公钥对象 验签
     *
     * @param sigAlgOid
     * @param publicKey
     * @return
     */
    public static boolean verifyCertByBCWithOid(String sigAlgOid, PublicKey publicKey, byte[] signData,
                                                byte[] sourceData) throws Exception {
        // Same argument order as verifyCertByBC (signature third, source fourth), with the
        // signature algorithm chosen by OID.
        boolean verifyResult = false;
        if (SM2ObjectIdentifiers.sm2SignWithSm3.getId().equalsIgnoreCase(sigAlgOid)) {
            verifyResult = GMSSLSM2SignUtils.verifyByBC(publicKey, sourceData, signData);
        } else if (RsaObjectIdentifiers.sha1WithRSA.getId().equalsIgnoreCase(sigAlgOid)) {
            verifyResult = GMSSLRSASignUtils.verifyByBC(GMSSLSignatureAlgorithm.SHA1_WITH_RSA.getSigAlgName(),
                    publicKey, sourceData, signData);
        } else if (RsaObjectIdentifiers.sha256WithRSA.getId().equalsIgnoreCase(sigAlgOid)) {
            verifyResult = GMSSLRSASignUtils.verifyByBC(
                    GMSSLSignatureAlgorithm.SHA256_WITH_RSA.getSigAlgName(),
                    publicKey, sourceData, signData);
        } else if (RsaObjectIdentifiers.sha512WithRSA.getId().equalsIgnoreCase(sigAlgOid)) {
            verifyResult = GMSSLRSASignUtils.verifyByBC(GMSSLSignatureAlgorithm.SHA512_WITH_RSA.getSigAlgName(),
                    publicKey, sourceData, signData);
        } else if (NISTObjectIdentifiers.nistSignAlgorithm.getId().equalsIgnoreCase(sigAlgOid)) {
            // The SHA-256 ECDSA case is selected by the nistSignAlgorithm constant, whereas
            // verifyCertByYunHsmWithOid tests sha256WithECDSA for the same algorithm name.
            verifyResult = GMSSLBCSignUtils.verifySignature(GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName(),
                    publicKey, sourceData, signData);
        } else if (NISTObjectIdentifiers.sha384WithECDSA.getId().equalsIgnoreCase(sigAlgOid)) {
            verifyResult = GMSSLBCSignUtils.verifySignature(GMSSLSignatureAlgorithm.SHA384_WITH_ECDSA.getSigAlgName(),
                    publicKey, sourceData, signData);
        } else if (NISTObjectIdentifiers.sha512WithECDSA.getId().equalsIgnoreCase(sigAlgOid)) {
            verifyResult = GMSSLBCSignUtils.verifySignature(GMSSLSignatureAlgorithm.SHA512_WITH_ECDSA.getSigAlgName(),
                    publicKey, sourceData, signData);
        } else {
            logger.error("{} 不支持的算法OID", sigAlgOid);
            throw new Exception(MessageFormat.format("{0} 不支持的算法OID", sigAlgOid));
        }
        return verifyResult;
    }

    /**
     * 使用BC 根据摘要算法id，加密算法id 和公钥对象 验签
     *
     * @param digestAlgId
     * @param signAlgId
     * @param publicKey
     * @return
     */
    public static boolean verifyByBCWithAlgId(int digestAlgId, int signAlgId, PublicKey publicKey,
                                              byte[] data, byte[] signData) throws Exception {
        // Selects by the integer value fields of KeyAlgEnum and DigestAlgEnum. The key type is
        // tested first, so digestAlgId matters only inside the RSA and SM2 branches.
        boolean verifyResult = false;
        // RSA accepts SHA1, SHA256 or SHA512; any other digest id leaves the result false without
        // an exception, so RSA with SM3 returns false.
        if (KeyAlgEnum.RSA.value == signAlgId) {  //Rsa
            if (DigestAlgEnum.SHA1.value == digestAlgId) {
                verifyResult = GMSSLRSASignUtils.verifyByBC(
                        GMSSLSignatureAlgorithm.SHA1_WITH_RSA.getSigAlgName(),
                        publicKey, Base64.toBase64String(data),
                        Base64.toBase64String(signData));
            } else if (DigestAlgEnum.SHA256.value == digestAlgId) {
                verifyResult = GMSSLRSASignUtils.verifyByBC(
                        GMSSLSignatureAlgorithm.SHA256_WITH_RSA.getSigAlgName(),
                        publicKey, Base64.toBase64String(data),
                        Base64.toBase64String(signData));
            } else if (DigestAlgEnum.SHA512.value == digestAlgId) {
                verifyResult = GMSSLRSASignUtils.verifyByBC(
                        GMSSLSignatureAlgorithm.SHA512_WITH_RSA.getSigAlgName(),
                        publicKey, Base64.toBase64String(data),
                        Base64.toBase64String(signData));
            }
        } else if (KeyAlgEnum.SM2.value == signAlgId) { //Sm2
            // SM2 verifies only with SM3; SM2 paired with SHA256 returns false.
            if (DigestAlgEnum.SM3.value == digestAlgId) {
                verifyResult = GMSSLSM2SignUtils.verifyByBC(publicKey,
                        Base64.toBase64String(data),
                        Base64.toBase64String(signData));
            }
        } else if (KeyAlgEnum.ECC.value == signAlgId) { //ECC
            // ECC ignores digestAlgId and always verifies as SHA256withECDSA, so a SHA-512 digest
            // id leads to the same call.
            verifyResult = GMSSLBCSignUtils.verifySignature(
                    GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName(),
                    publicKey, data, signData);
        } else if (KeyAlgEnum.ED25519.value == signAlgId) { //Ed25519，不区分摘要算法
            verifyResult = GMSSLBCSignUtils.verifySignature("Ed25519", publicKey, data, signData);
        } else {
            // An unknown key-type id triggers the exception; an unknown digest id alone never
            // does.
            logger.error("{} 不支持的算法类型", signAlgId);
            throw new Exception(MessageFormat.format("{0} 不支持的算法类型", signAlgId));
        }
        return verifyResult;
    }

    /**
     * 使用云密码机 根据摘要算法id，加密算法id 和公钥对象 验签
     *
     * @param digestAlgId
     * @param signAlgId
     * @param publicKey
     * @return
     */
    public static boolean verifyByYunHsmWithAlgId(int digestAlgId, int signAlgId, PublicKey publicKey,
                                                  byte[] data, byte[] signData) throws Exception {
        // Same id-based rules as verifyByBCWithAlgId but with no Ed25519 branch, so
        // KeyAlgEnum.ED25519 reaches the else branch and throws here.
        boolean verifyResult = false;
        if (KeyAlgEnum.RSA.value == signAlgId) {  //Rsa
            if (DigestAlgEnum.SHA1.value == digestAlgId) {
                verifyResult = GMSSLRSASignUtils.verifyByYunHsm(
                        GMSSLSignatureAlgorithm.SHA1_WITH_RSA.getSigAlgName(),
                        publicKey, Base64.toBase64String(data),
                        Base64.toBase64String(signData));
            } else if (DigestAlgEnum.SHA256.value == digestAlgId) {
                verifyResult = GMSSLRSASignUtils.verifyByYunHsm(
                        GMSSLSignatureAlgorithm.SHA256_WITH_RSA.getSigAlgName(),
                        publicKey, Base64.toBase64String(data),
                        Base64.toBase64String(signData));
            } else if (DigestAlgEnum.SHA512.value == digestAlgId) {
                verifyResult = GMSSLRSASignUtils.verifyByYunHsm(
                        GMSSLSignatureAlgorithm.SHA512_WITH_RSA.getSigAlgName(),
                        publicKey, Base64.toBase64String(data),
                        Base64.toBase64String(signData));
            }
        } else if (KeyAlgEnum.SM2.value == signAlgId) { //Sm2
            if (DigestAlgEnum.SM3.value == digestAlgId) {
                verifyResult = GMSSLSM2SignUtils.verifyByYunhsm(publicKey,
                        Base64.toBase64String(data),
                        Base64.toBase64String(signData));
            }
        } else if (KeyAlgEnum.ECC.value == signAlgId) { //ECC
            // ECC again ignores digestAlgId. The YunHsm EC helper gets raw arrays, while the RSA
            // and SM2 helpers above get Base64 strings.
            verifyResult = GMSSLECSignUtils.verifyByYunHsm(
                    publicKey, data, signData,
                    GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName());
        } else {
            logger.error("{} 不支持的算法类型", signAlgId);
            throw new Exception(MessageFormat.format("{0} 不支持的算法类型", signAlgId));
        }
        return verifyResult;
    }

    /**
     * 使用云密码机 私钥签名
     *
     * @param signAlgName
     * @param privateKeyIndex
     * @param privateKeyPassword
     * @param base64Data
     * @return
     */
    public static String signByYunHsm(String signAlgName, int privateKeyIndex, String privateKeyPassword,
                                      String base64Data) throws Exception {
        // The private key is referenced by privateKeyIndex and privateKeyPassword rather than by
        // key bytes. base64Data carries the message as Base64, and every branch returns the
        // signature as Base64 text.
        String signValue = null;
        if ("SM3withSM2".equalsIgnoreCase(signAlgName)) {
            signValue = GMSSLSM2SignUtils.signByYunhsm(privateKeyIndex, privateKeyPassword, base64Data);
        } else if ("SHA-1withRSA".equalsIgnoreCase(signAlgName) || "SHA1withRSA".equalsIgnoreCase(signAlgName)) {//SHA-1withRSA
            signValue = GMSSLRSASignUtils.signByYunHsm(GMSSLSignatureAlgorithm.SHA1_WITH_RSA.getSigAlgName(),
                    privateKeyIndex, privateKeyPassword, base64Data);
        } else if ("SHA256withRSA".equalsIgnoreCase(signAlgName)) {
            signValue = GMSSLRSASignUtils.signByYunHsm(GMSSLSignatureAlgorithm.SHA256_WITH_RSA.getSigAlgName(),
                    privateKeyIndex, privateKeyPassword, base64Data);
        } else if ("SHA512withRSA".equalsIgnoreCase(signAlgName)) {
            signValue = GMSSLRSASignUtils.signByYunHsm(GMSSLSignatureAlgorithm.SHA512_WITH_RSA.getSigAlgName(),
                    privateKeyIndex, privateKeyPassword, base64Data);
        } else {
            // Built for every name that is not SM2 or RSA, before the ECDSA name is checked, so
            // even an unsupported name constructs it; only the SHA-384 and SHA-512 branches use
            // it.
            SdfPrivateKey sdfPrivateKey = new SdfPrivateKey(privateKeyIndex, privateKeyPassword);
            if ("SHA256withECDSA".equalsIgnoreCase(signAlgName)) {
                // SHA-256 ECDSA signs by index and password directly. This helper works on bytes,
                // so the message is Base64-decoded on the way in and the signature encoded on the
                // way out.
                signValue = Base64.toBase64String(GMSSLECSignUtils.signByYunHsm(
                        privateKeyIndex, privateKeyPassword, Base64.decode(base64Data),
                        GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName()));
            } else if ("SHA384withECDSA".equalsIgnoreCase(signAlgName)) {
                signValue = Base64.toBase64String(GMSSLECSignUtils.sign(sdfPrivateKey, Base64.decode(base64Data), null,
                        GMSSLSignatureAlgorithm.SHA384_WITH_ECDSA.getSigAlgName(), 384));
            } else if ("SHA512withECDSA".equalsIgnoreCase(signAlgName)) {
                signValue = Base64.toBase64String(GMSSLECSignUtils.sign(sdfPrivateKey, Base64.decode(base64Data), null,
                        GMSSLSignatureAlgorithm.SHA512_WITH_ECDSA.getSigAlgName(), 521));
            } else {
                // The exception message leaves out the algorithm name; only the log line records
                // which name was rejected.
                logger.error("{} 算法不支持", signAlgName);
                throw new Exception("暂不支持该算法");
            }
        }
        return signValue;
    }

    /**
     * 使用BC 进行软签
     *
     * @param signAlgName
     * @param privateKeyBytes
     * @param base64Data
     * @return
     */
    public static String signByBC(String signAlgName, byte[] privateKeyBytes,
                                  String base64Data) throws Exception {
        // privateKeyBytes must be PKCS#8 encoded. RSA keys go straight to a default-provider RSA
        // KeyFactory, while SM2 and EC keys are parsed as PrivateKeyInfo so the KeyFactory can be
        // chosen by the algorithm OID inside the key.
        String signValue = null;
        if ("SM3withSM2".equalsIgnoreCase(signAlgName)) {  //SM2

            //转换密钥信息
            PrivateKeyInfo info = PrivateKeyInfo.getInstance(privateKeyBytes);
            // The OID from the key's AlgorithmIdentifier serves as the algorithm name, and a fresh
            // BouncyCastleProvider instance is supplied, so this lookup does not depend on the
            // static registration.
            KeyFactory keyFactory = KeyFactory.getInstance(info.getPrivateKeyAlgorithm().getAlgorithm().getId(),
                    new BouncyCastleProvider());
            // Re-encoding the parsed structure yields the PKCS#8 bytes that PKCS8EncodedKeySpec
            // expects.
            PrivateKey priKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(info.getEncoded()));

            // The SM2 helper takes the message as Base64 text and returns the signature as a
            // string directly.
            signValue = GMSSLSM2SignUtils.signByBC(priKey, base64Data);
        } else if ("SHA-1withRSA".equalsIgnoreCase(signAlgName)
                || "SHA1withRSA".equalsIgnoreCase(signAlgName)) {  //SHA-1withRSA

            //转换密钥信息
            PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKeyBytes));
            // The RSA branches differ only in the GMSSLSignatureAlgorithm entry, so SHA-1, SHA-256
            // and SHA-512 share one key-building step.
            signValue = GMSSLRSASignUtils.signByBC(GMSSLSignatureAlgorithm.SHA1_WITH_RSA.getSigAlgName(),
                    privateKey, base64Data);
        } else if ("SHA256withRSA".equalsIgnoreCase(signAlgName)) { //SHA256withRSA

            //转换密钥信息
            PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKeyBytes));
            signValue = GMSSLRSASignUtils.signByBC(GMSSLSignatureAlgorithm.SHA256_WITH_RSA.getSigAlgName(),
                    privateKey, base64Data);
        } else if ("SHA512withRSA".equalsIgnoreCase(signAlgName)) {  //SHA512withRSA

            //转换密钥信息
            PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKeyBytes));
            signValue = GMSSLRSASignUtils.signByBC(GMSSLSignatureAlgorithm.SHA512_WITH_RSA.getSigAlgName(),
                    privateKey, base64Data);
        } else {  //ECDSA类型

            //转换密钥信息
            PrivateKeyInfo info = PrivateKeyInfo.getInstance(privateKeyBytes);
            // The key is parsed before the ECDSA name is checked, so an unsupported name combined
            // with bytes that are not a valid PrivateKeyInfo fails during parsing, not with the
            // not-supported exception.
            KeyFactory keyFactory = KeyFactory.getInstance(info.getPrivateKeyAlgorithm().getAlgorithm().getId(),
                    new BouncyCastleProvider());
            PrivateKey privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(info.getEncoded()));

            if ("SHA256withECDSA".equalsIgnoreCase(signAlgName)) {  //SHA256withECDSA
                // generateSignature works on bytes, hence the decode of base64Data and the Base64
                // encoding of the result, which keeps the same string contract as the SM2 and RSA
                // branches.
                signValue = Base64.toBase64String(GMSSLBCSignUtils.generateSignature(
                        GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName(),
                        privateKey, Base64.decode(base64Data)));
            } else if ("SHA384withECDSA".equalsIgnoreCase(signAlgName)) { //SHA384withECDSA
                signValue = Base64.toBase64String(GMSSLBCSignUtils.generateSignature(
                        GMSSLSignatureAlgorithm.SHA384_WITH_ECDSA.getSigAlgName(),
                        privateKey, Base64.decode(base64Data)));
            } else if ("SHA512withECDSA".equalsIgnoreCase(signAlgName)) { //SHA512withECDSA
                signValue = Base64.toBase64String(GMSSLBCSignUtils.generateSignature(
                        GMSSLSignatureAlgorithm.SHA512_WITH_ECDSA.getSigAlgName(),
                        privateKey, Base64.decode(base64Data)));
            } else {
                logger.error("{} 算法不支持", signAlgName);
                throw new Exception("暂不支持该算法");
            }
        }
        return signValue;
    }

    /**
     * 使用BC 进行解密
     *
     * @param keyAlg
     * @param privateKeyBytes
     * @param base64Data
     * @return
     * @throws Exception
     */
    public static String decrypteByBC(String keyAlg, byte[] privateKeyBytes, String base64Data) throws Exception {
        // keyAlg is compared against OIDs, not algorithm names: sm2256_encrypt, rsaEncryption or
        // ecies, in that order.
        logger.info("开始解密数据，密钥算法：{}", keyAlg);
        String decrypteValue = null;
        if (SM2ObjectIdentifiers.sm2256_encrypt.getId().equalsIgnoreCase(keyAlg)) {

            //转换密钥信息
            PrivateKeyInfo info = PrivateKeyInfo.getInstance(privateKeyBytes);
            // SM2 uses the OID-driven KeyFactory with its own BouncyCastleProvider instance, the
            // same pattern as signByBC.
            KeyFactory keyFactory = KeyFactory.getInstance(info.getPrivateKeyAlgorithm().getAlgorithm().getId(),
                    new BouncyCastleProvider());
            PrivateKey priKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(info.getEncoded()));
            logger.info("服务端的解密私钥：" + priKey.getAlgorithm());
            //解密数据
            decrypteValue = GMSSLSM2EncryptUtils.decryptASN1ByBC(priKey, base64Data);

        } else if (RsaObjectIdentifiers.rsaEncryption.getId().equalsIgnoreCase(keyAlg)) {

            //转换密钥信息
            PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKeyBytes));
            // The RSA path reads privateKeyBytes directly as PKCS#8 through the default-provider
            // RSA KeyFactory, with no PrivateKeyInfo step.
            logger.info("服务端的解密私钥：" + privateKey.getAlgorithm());
            //解密数据
            decrypteValue = GMSSLRSAEncryptUtils.decryptDataByBC(privateKey, base64Data);
        } else if (NISTObjectIdentifiers.ecies.getId().equalsIgnoreCase(keyAlg)) {
            //转换密钥信息
            PrivateKeyInfo info = PrivateKeyInfo.getInstance(privateKeyBytes);
            // Unlike the SM2 and RSA branches, the ECIES result is the Base64 encoding of the
            // decrypted bytes, because GMSSLBCCipherUtils.decryptData works on byte arrays;
            // callers must decode it to get the plaintext.
            KeyFactory keyFactory = KeyFactory.getInstance(info.getPrivateKeyAlgorithm().getAlgorithm().getId(),
                    new BouncyCastleProvider());
            PrivateKey privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(info.getEncoded()));
            //解密数据
            decrypteValue = Base64.toBase64String(GMSSLBCCipherUtils.decryptData("ECIES",
                    privateKey, Base64.decode(base64Data)));

        } else {
            // The exception embeds keyAlg through MessageFormat, so a rejected OID appears in both
            // the log line and the message.
            logger.error("{} 不支持的算法", keyAlg);
            throw new Exception(MessageFormat.format("暂不支持该密钥算法{0}", keyAlg));
        }
        logger.info("服务端数据解密完成");
        return decrypteValue;
    }

    /**
     * 使用云密码机进行摘要
     *
     * @param signAlgName
     * @param sourceData
     * @return
     */
    public static String digestByYunHsm(String signAlgName, String sourceData) throws Exception {
        // Maps a signature algorithm name to its digest: SHA256withRSA and SHA256withECDSA both
        // hash with SHA-256, and both SHA-512 names with SHA-512. Example: "sha384withecdsa"
        // reaches the SHA-384 branch because comparisons ignore case, while SHA384withRSA has no
        // branch and throws.
        String digestValue = null;
        if ("SM3withSM2".equalsIgnoreCase(signAlgName)) {  //SM3摘要算法
            digestValue = GMSSLSM3DigestUtils.digestByYunhsm(sourceData);
        } else if ("SHA-1withRSA".equalsIgnoreCase(signAlgName)
                || "SHA1withRSA".equalsIgnoreCase(signAlgName)) {  //SHA1摘要算法
            digestValue = GMSSLSHA1DigestUtils.digestByYunHsm(sourceData);
        } else if ("SHA256withRSA".equalsIgnoreCase(signAlgName)
                || "SHA256withECDSA".equalsIgnoreCase(signAlgName)) {  //SHA256摘要算法
            digestValue = GMSSLSHA256DigestUtils.digestByYunHsm(sourceData);
        } else if ("SHA384withECDSA".equalsIgnoreCase(signAlgName)) {  //SHA384摘要算法
            digestValue = GMSSLSHA384DigestUtils.digestByYunHsm(sourceData);
        } else if ("SHA512withRSA".equalsIgnoreCase(signAlgName)
                || "SHA512withECDSA".equalsIgnoreCase(signAlgName)) {  //SHA512摘要算法
            digestValue = GMSSLSHA512DigestUtils.digestByYunHsm(sourceData);
        } else {
            logger.error("{} 不支持的摘要算法", signAlgName);
            throw new Exception(MessageFormat.format("{0} 不支持的摘要算法", signAlgName));
        }
        return digestValue;
    }

    /**
     * 使用BC进行摘要
     *
     * @param signAlgName
     * @param sourceData
     * @return
     */
    public static String digestByBC(String signAlgName, String sourceData) throws Exception {
        // Same name-to-digest table as digestByYunHsm, computed locally with the BC helpers; both
        // accept exactly the same names, so switching backends does not change which inputs throw.
        String digestValue = null;
        if ("SM3withSM2".equalsIgnoreCase(signAlgName)) {  //SM3摘要算法
            digestValue = GMSSLSM3DigestUtils.digestByBC(sourceData);
        } else if ("SHA-1withRSA".equalsIgnoreCase(signAlgName)
                || "SHA1withRSA".equalsIgnoreCase(signAlgName)) {  //SHA1摘要算法
            digestValue = GMSSLSHA1DigestUtils.digestByBC(sourceData);
        } else if ("SHA256withRSA".equalsIgnoreCase(signAlgName)
                || "SHA256withECDSA".equalsIgnoreCase(signAlgName)) {  //SHA256摘要算法
            digestValue = GMSSLSHA256DigestUtils.digestByBC(sourceData);
        } else if ("SHA384withECDSA".equalsIgnoreCase(signAlgName)) {  //SHA384摘要算法
            digestValue = GMSSLSHA384DigestUtils.digestByBC(sourceData);
        } else if ("SHA512withRSA".equalsIgnoreCase(signAlgName)
                || "SHA512withECDSA".equalsIgnoreCase(signAlgName)) {  //SHA512摘要算法
            digestValue = GMSSLSHA512DigestUtils.digestByBC(sourceData);
        } else {
            logger.error("{} 不支持的摘要算法", signAlgName);
            throw new Exception(MessageFormat.format("{0} 不支持的摘要算法", signAlgName));
        }
        return digestValue;
    }

    /**
     * 根据OID,使用云密码机进行摘要
     *
     * @param digestAlgOid
     * @param sourceData
     * @return
     */
    public static byte[] digestByYunHsmWithOid(String digestAlgOid, byte[] sourceData) throws Exception {
        // Byte-array variant selected by digest OID instead of signature name; sm3, id_sha1,
        // id_sha256, id_sha384 and id_sha512 are the accepted OIDs, compared ignoring case.
        byte[] digestValue = null;
        if (DigestObjectIdentifiers.sm3.getId().equalsIgnoreCase(digestAlgOid)) {  //SM3摘要算法
            digestValue = GMSSLSM3DigestUtils.digestByYunhsm(sourceData);
        } else if (DigestObjectIdentifiers.id_sha1.getId().equalsIgnoreCase(digestAlgOid)) {  //SHA1摘要算法
            digestValue = GMSSLSHA1DigestUtils.digestByYunHsm(sourceData);
        } else if (DigestObjectIdentifiers.id_sha256.getId().equalsIgnoreCase(digestAlgOid)) {  //SHA256摘要算法
            digestValue = GMSSLSHA256DigestUtils.digestByYunHsm(sourceData);
        } else if (DigestObjectIdentifiers.id_sha384.getId().equalsIgnoreCase(digestAlgOid)) {  //SHA384摘要算法
            digestValue = GMSSLSHA384DigestUtils.digestByYunHsm(sourceData);
        } else if (DigestObjectIdentifiers.id_sha512.getId().equalsIgnoreCase(digestAlgOid)) {  //SHA512摘要算法
            digestValue = GMSSLSHA512DigestUtils.digestByYunHsm(sourceData);
        } else {
            logger.error("{} 不支持的算法OID", digestAlgOid);
            throw new Exception(MessageFormat.format("{0} 不支持的算法OID", digestAlgOid));
        }
        return digestValue;
    }

    /**
     * 根据OID,使用BC进行摘要
     *
     * @param digestAlgOid
     * @param sourceData
     * @return
     */
    public static byte[] digestByBCWithOid(String digestAlgOid, byte[] sourceData) throws Exception {
        // Same OID table as digestByYunHsmWithOid, run locally through the BC helpers.
        byte[] digestValue = null;
        if (DigestObjectIdentifiers.sm3.getId().equalsIgnoreCase(digestAlgOid)) {  //SM3摘要算法
            digestValue = GMSSLSM3DigestUtils.digestByBC(sourceData);
        } else if (DigestObjectIdentifiers.id_sha1.getId().equalsIgnoreCase(digestAlgOid)) {  //SHA1摘要算法
            digestValue = GMSSLSHA1DigestUtils.digestByBC(sourceData);
        } else if (DigestObjectIdentifiers.id_sha256.getId().equalsIgnoreCase(digestAlgOid)) {  //SHA256摘要算法
            digestValue = GMSSLSHA256DigestUtils.digestByBC(sourceData);
        } else if (DigestObjectIdentifiers.id_sha384.getId().equalsIgnoreCase(digestAlgOid)) {  //SHA384摘要算法
            digestValue = GMSSLSHA384DigestUtils.digestByBC(sourceData);
        } else if (DigestObjectIdentifiers.id_sha512.getId().equalsIgnoreCase(digestAlgOid)) {  //SHA512摘要算法
            digestValue = GMSSLSHA512DigestUtils.digestByBC(sourceData);
        } else {
            logger.error("{} 不支持的算法OID", digestAlgOid);
            throw new Exception(MessageFormat.format("{0} 不支持的算法OID", digestAlgOid));
        }
        return digestValue;
    }

    /**
     * 使用非对称加密算法解密，使用云密码机解密
     *
     * @param algOid
     * @param privateKeyIndex
     * @param privateKeyPassword
     * @param base64Data
     * @return
     * @throws Exception
     */
    public static String asymmetryDecryptByYunHsm(String algOid, int privateKeyIndex,
                                                  String privateKeyPassword, String base64Data) throws Exception {
        // Only the sm2256_encrypt OID produces a value. rsaEncryption and every other OID return
        // null with no exception or log, so a null result can mean the OID was not handled.
        String decryptData = null;
        // The key is referenced by index and password on the cipher machine, and base64Data is
        // passed on as is.
        if (SM2ObjectIdentifiers.sm2256_encrypt.getId().equalsIgnoreCase(algOid)) {  //SM2加密算法
            decryptData = GMSSLSM2EncryptUtils.decryptASN1ByYunhsm(privateKeyIndex,
                    privateKeyPassword, base64Data);
        } else if (RsaObjectIdentifiers.rsaEncryption.getId().equalsIgnoreCase(algOid)) {  //RSA加密算法

        }
        return decryptData;
    }

    /**
     * 使用非对称加密算法解密，使用BC解密
     *
     * @param algOid
     * @param privateKeyBytes
     * @param base64Data
     * @return
     * @throws Exception
     */
    public static String asymmetryDecryptByBC(String algOid, byte[] privateKeyBytes, String base64Data) throws Exception {
        // Returns null for any OID other than sm2256_encrypt and rsaEncryption, without throwing.
        String decryptData = null;

        //转换密钥信息
        PrivateKeyInfo info = PrivateKeyInfo.getInstance(privateKeyBytes);
        // Key parsing runs before the OID check, so malformed privateKeyBytes throw even when the
        // OID would only have produced null.
        KeyFactory keyFactory = KeyFactory.getInstance(info.getPrivateKeyAlgorithm().getAlgorithm().getId(),
                new BouncyCastleProvider());
        PrivateKey privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(info.getEncoded()));

        if (SM2ObjectIdentifiers.sm2256_encrypt.getId().equalsIgnoreCase(algOid)) {  //SM2加密算法
            decryptData = GMSSLSM2EncryptUtils.decryptASN1ByBC(privateKey, base64Data);
        } else if (RsaObjectIdentifiers.rsaEncryption.getId().equalsIgnoreCase(algOid)) {  //RSA加密算法
            // RSA here uses the PKCS1 helper on a key built through the OID-driven Bouncy Castle
            // KeyFactory, whereas decrypteByBC uses decryptDataByBC and a default RSA KeyFactory
            // for the same OID.
            decryptData = GMSSLRSAEncryptUtils.decryptDataPKCS1ByBC(privateKey, base64Data);
        }
        return decryptData;
    }

    /**
     * 使用对称加密算法解密，使用云密码机解密
     *
     * @param algOid
     * @param symmetricKey
     * @param encryptedContent
     * @return
     * @throws Exception
     */
    public static String symmetryDecryptByYunHsm(String algOid, String symmetricKey,
                                                 String encryptedContent) throws Exception {
        // Only the sm4 OID is handled; symmetricKey and encryptedContent go to the YunHsm SM4-ECB
        // routine with PKCS7 padding, and every other OID leaves the result null.
        String decryptData = null;
        if (SymmetryObjectIdentifiers.sm4.getId().equalsIgnoreCase(algOid)) {  //sm4加密算法
            decryptData = GMSSLSM4ECBEncryptUtils.decryptByYumhsmWithPKCS7Padding(symmetricKey, encryptedContent);
        } else if (RsaObjectIdentifiers.rsaEncryption.getId().equalsIgnoreCase(algOid)) {  //RSA加密算法

        }
        return decryptData;
    }

    /**
     * 使用对称加密算法解密，使用BC解密
     *
     * @param algOid
     * @param symmetricKey
     * @param encryptedContent
     * @param keyAlg
     * @return
     * @throws Exception
     */
    public static String symmetryDecryptByBC(String algOid, String symmetricKey, String encryptedContent,
                                             String keyAlg) throws Exception {
        // For sm4 the padding depends on keyAlg: "SM2" in any letter case selects no padding, and
        // any other value, null included, selects PKCS5 padding; other OIDs return null.
        String decryptData = null;
        if (SymmetryObjectIdentifiers.sm4.getId().equalsIgnoreCase(algOid)) {  //sm4加密算法
            if ("SM2".equalsIgnoreCase(keyAlg)) {
                decryptData = GMSSLSM4ECBEncryptUtils.decryptByBCWithNoPadding(symmetricKey, encryptedContent);
            } else {
                // On 16-byte blocks PKCS5 padding follows the PKCS7 byte rule: n bytes each of
                // value n, so a 28-byte message is completed by four bytes of 0x04.
                decryptData = GMSSLSM4ECBEncryptUtils.decryptByBCWithPKCS5Padding(symmetricKey, encryptedContent);
            }
        } else if (RsaObjectIdentifiers.rsaEncryption.getId().equalsIgnoreCase(algOid)) {  //RSA算法加密

        }
        return decryptData;
    }

    /**
     * 启动https服务 用BC
     *
     * @param algOid
     * @param trustCerts
     * @param serveSignCert
     * @param serverEncCert
     * @param serverSignPriKey
     * @param serverEncPriKey
     * @param tomcatPath
     * @param port
     * @throws Exception
     */
    public static void openHttpsPortByBC(String algOid, List<X509Certificate> trustCerts, X509Certificate serveSignCert,
                                         X509Certificate serverEncCert, byte[] serverSignPriKey, byte[] serverEncPriKey,
                                         String tomcatPath, int port) throws Exception {

        //签名密钥信息
        PrivateKeyInfo signPriInfo = PrivateKeyInfo.getInstance(serverSignPriKey);
        // KeyFactory is looked up by the key's algorithm OID with no provider argument, so an
        // installed provider must know that OID; the static block makes Bouncy Castle one of them.
        KeyFactory signKeyFactory = KeyFactory.getInstance(signPriInfo.getPrivateKeyAlgorithm().getAlgorithm().getId());
        PrivateKey signPriKey = signKeyFactory.generatePrivate(new PKCS8EncodedKeySpec(signPriInfo.getEncoded()));

        //加密密钥信息，未提供加密私钥时沿用签名私钥
        byte[] encPriKeyBytes = (serverEncPriKey != null && serverEncPriKey.length > 0)
                ? serverEncPriKey : serverSignPriKey;
        // An empty array counts as absent: length 0 selects serverSignPriKey, so one key then
        // serves both roles.
        PrivateKeyInfo encPriInfo = PrivateKeyInfo.getInstance(encPriKeyBytes);
        // Both keys are parsed before the algorithm check, so a bad encryption key fails even on
        // the NIST branch, which never uses it.
        KeyFactory encKeyFactory = KeyFactory.getInstance(encPriInfo.getPrivateKeyAlgorithm().getAlgorithm().getId());
        PrivateKey encPriKey = encKeyFactory.generatePrivate(new PKCS8EncodedKeySpec(encPriInfo.getEncoded()));

        // algOid is a key algorithm OID (sm2256 or rsaEncryption), not a signature OID; every
        // other value, null included, takes the NIST branch.
        if (SM2ObjectIdentifiers.sm2256.getId().equalsIgnoreCase(algOid)) {  //SM2算法
            GMSSLTomcatUtils.openHttpsPortByBC(trustCerts, serveSignCert, serverEncCert, signPriKey,
                    encPriKey, tomcatPath, port);
        } else if (RsaObjectIdentifiers.rsaEncryption.getId().equalsIgnoreCase(algOid)) {  //RSA算法
            // RSA passes both certificates, both keys and tomcatPath on to the JKS-based helper.
            GMSSLTomcatUtils.openHttpsPortByJKSWithRSA(trustCerts, serveSignCert, serverEncCert, signPriKey,
                    encPriKey, tomcatPath, port);
        } else {  //NIST算法
            // The NIST branch uses only trustCerts, the signing certificate, the signing key and
            // the port; serverEncCert, the encryption key and tomcatPath are not passed.
            GMSSLTomcatUtils.openHttpsPortByJKSWithNIST(trustCerts, serveSignCert, signPriKey, port);
        }
    }

    /**
     * Cipher-machine counterpart of openHttpsPortByBC that takes one trust certificate and a key
     * index with password instead of key bytes. Only the sm2256 OID reaches GMSSLTomcatUtils;
     * rsaEncryption and any other OID return without doing anything or throwing.
     */
    public static void openHttpsPortByYunHsm(String algOid, X509Certificate trustCert, X509Certificate serveSignCert,
                                             X509Certificate serverEncCert, int keyIndex, String priKeyPwd,
                                             String tomcatPath, int port) throws Exception {
        if (SM2ObjectIdentifiers.sm2256.getId().equalsIgnoreCase(algOid)) {
            GMSSLTomcatUtils.openHttpsPortByYunHsm(trustCert, serveSignCert, serverEncCert, keyIndex,
                    priKeyPwd, tomcatPath, port);
        } else if (RsaObjectIdentifiers.rsaEncryption.getId().equalsIgnoreCase(algOid)) {  //rsa算法

        }
    }

    /**
     * 使用云密码机验证P10
     *
     * @param p10
     * @throws Exception
     */
    public static void verifyP10ByYunHsm(String p10) throws Exception {
        // Nothing is returned and any result of the helper is discarded, so a failed check reaches
        // the caller only as an exception from decodeP10VerifyByYunhsm.
        GMSSLP10Utils.decodeP10VerifyByYunhsm(p10);
    }

    /**
     * 使用BC验证P10
     *
     * @param p10
     * @throws Exception
     */
    public static void verifyP10ByBC(String p10) throws Exception {
        // Same contract as verifyP10ByYunHsm, with the check done locally through Bouncy Castle.
        GMSSLP10Utils.decodeP10VerifyByBC(p10);
    }

    /**
     * Round trip through publicKeyEncryptDate and privateKeyDecryptDate with a freshly generated
     * SM2 key pair; the decrypted result is not inspected.
     */
    public static void main(String[] args) throws Exception {
        KeyPair keyPair = GMSSLX509Utils.generateSM2KeyPair();
        PrivateKey aPrivate = keyPair.getPrivate();
        PublicKey aPublic = keyPair.getPublic();
        byte[] key = "test".getBytes();
        Base64.toBase64String(key);

        // The algorithm comes from CommonVariable.getKeyAlgName, not from the SM2 key, so this
        // call uses the SM2 helper only when that setting is "SM2"; for a name outside RSA, SM2
        // and NISTP256 it returns null.
        byte[] encryptedKey = HsmUtils.publicKeyEncryptDate(aPublic, key);
        String encryptedKeyBase64 = Base64.toBase64String(encryptedKey);
        HsmUtils.privateKeyDecryptDate(aPrivate, Base64.decode(encryptedKeyBase64));
    }
}

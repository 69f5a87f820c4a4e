package com.ralvalor.pki.gmssl.crypto.utils;

import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;
import com.ralvalor.SafeKey.Sm2PublicKey;
import com.ralvalor.SafeKey.bean.MiniPcieIndexEnum;
import com.ralvalor.SafeKey.utils.MiniPcieXKFUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLBCSignUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLHsmKeyStoreBean;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLHsmKeyStoreUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfECBaseSigner;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfECSigner;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfEcSignerWithSoftDigest;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.crypto.utils.amazon.GMSSLAmazonUtils;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancConnectionUtils;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancConverUtils;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancDigestPreProcessUtils;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancKeyTypeEnum;
import com.ralvalor.pki.gmssl.operator.utils.GMSSLSdfSM2SignerUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLCryptoType;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * ec签名， 支持sm2,rsa
 *
 */
public class GMSSLECSignUtils {

    static {
        // BouncyCastle is registered under "BC" only when no provider has that name yet, so a
        // registration made elsewhere is left in place.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * 基于bc or sdf（server 模式下）的国密sm2 sm3-withsm2签名
     * @param privateKey
     *            私钥
     * @param data
     *            待签名数组
     * @param userId
     *            UserId，userId可为空
     * @param signAlgName
     *          签名算法
     * @return 签名值
     * @throws Exception
     */
    public static byte[] sign(PrivateKey privateKey,
                             byte[] data, byte[] userId, String signAlgName) throws Exception {
        // Uses a default key size of 256 bits.
        return sign(privateKey, data, userId, signAlgName, 256);
    }

    /**
     * 基于bc or sdf（server 模式下）的国密sm2, 国际rsa， 国际ec256 sm3/sha1/sha224/256/384-withsm2/rsa/ecdsa签名
     * @param privateKey
     *            私钥
     * @param data
     *            待签名数组
     * @param userId
     *            UserId，userId可为空
     * @param signAlgName
     *          签名算法 sm3/sha1/sha224/256/384-withsm2
     * @return 签名值
     * @throws Exception
     */
    public static byte[] sign(PrivateKey privateKey,
                              byte[] data, byte[] userId, String signAlgName, int bits) throws Exception {
        if (GMSSLPkiCryptoInit.isHsmServer()) {
            SdfPrivateKey pciePrivateKey = (SdfPrivateKey) privateKey;
            //server模式下从密钥存储中获取签名私钥，使用bc签名
            final GMSSLHsmKeyStoreBean bean = GMSSLHsmKeyStoreUtils.getAsymKey(pciePrivateKey.getIndex(), false);
            // userId is honoured only when it is non-null and the algorithm is SM3withSM2
            // (case-insensitive). Otherwise userId is ignored and a plain signature is made with
            // the stored key.
            if (null != userId && signAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName())) {
                return GMSSLBCSignUtils.sm2SignWithUserId(bean.getPrivateKey(), data, userId);
            } else {
                return GMSSLBCSignUtils.generateSignature(signAlgName, bean.getPrivateKey(), data);
            }
        }
        // Only XDJA_HSM forwards bits when signing. PCI_E and DONGJIN_HSM use the 256 default of
        // the six-argument signBySdf, and the other branches take no bits at all.
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case PCI_E :
                SdfPrivateKey pciePrivateKey = (SdfPrivateKey) privateKey;
                return signBySdf(SdfCryptoType.PCIE, userId, pciePrivateKey.getIndex(), pciePrivateKey.getStringPassword(),
                        data, signAlgName);
            case XDJA_HSM:
                SdfPrivateKey hsmPrivateKey = (SdfPrivateKey) privateKey;
                return signBySdf(SdfCryptoType.YUNHSM, userId, hsmPrivateKey.getIndex(), hsmPrivateKey.getStringPassword(),
                        data, signAlgName, bits);
            case DONGJIN_HSM:
                SdfPrivateKey dJPrivateKey = (SdfPrivateKey) privateKey;
                return signBySdf(SdfCryptoType.DONGJIN, userId, dJPrivateKey.getIndex(), dJPrivateKey.getStringPassword(),
                        data, signAlgName);
            case MINI_PCI_E:
                SdfPrivateKey miniPciePrivateKey = (SdfPrivateKey) privateKey;
                return signByMiniPcie(miniPciePrivateKey.getIndex(), miniPciePrivateKey.getStringPassword(), data, signAlgName);
            case SANC_HSM:
                // SANC_HSM signs only SM3withSM2. The privateKey must be an SdfPrivateKey whose
                // index names the device key.
                return signBySancHsm(privateKey, data, userId, signAlgName);
            case AMAZON_HSM:
                return signByAmazonHsm(privateKey, data, signAlgName);
            default :
                // No crypto device is configured, so the JCE key object is used directly in
                // software, with the same userId rule as server mode.
                if (null != userId && signAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName())) {
                    return GMSSLBCSignUtils.sm2SignWithUserId(privateKey, data, userId);
                } else {
                    return GMSSLBCSignUtils.generateSignature(signAlgName, privateKey, data);
                }
        }
    }

    /**
     * 验证ECE签名sm3/sha1/sha224/256/384-withsm2/rsa/ecdsa
     * @param publicKey             签名公钥
     * @param data                  签名原文
     * @param signature              签名值
     * @param userId                userId
     * @param signAlgName           signAlgName
     * @return                      是否验签通过。true-验签通过，false-验签失败
     * @throws Exception
     */
    public static boolean verify(PublicKey publicKey, byte[] data, byte[] signature,
                                 byte[] userId, String signAlgName) throws Exception {
        // Uses a default key size of 256 bits.
        return verify(publicKey, data, signature, userId, signAlgName, 256);
    }

    /**
     * 验证ECE签名sm3/sha1/sha224/256/384-withsm2/rsa/ecdsa
     * @param publicKey             签名公钥
     * @param data                  签名原文
     * @param signature              签名值
     * @param userId                userId
     * @param signAlgName           signAlgName
     * @return                      是否验签通过。true-验签通过，false-验签失败
     * @throws Exception
     */
    public static boolean verify(PublicKey publicKey, byte[] data, byte[] signature, byte[] userId, String signAlgName, int bits) throws Exception {
        // In server mode verification runs entirely in software on the given public key, with no
        // key-store lookup. The userId rule is the same as for signing.
        if (GMSSLPkiCryptoInit.isHsmServer()) {
            //server模式下使用bc验签
            if (null != userId && signAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName())) {
                return GMSSLBCSignUtils.sm2VerifyWithUserId(publicKey, userId, data, signature);
            } else {
                return GMSSLBCSignUtils.verifySignature(signAlgName, publicKey, data, signature);
            }
        }
        // When verifying, bits is forwarded for PCI_E and XDJA_HSM but not for DONGJIN_HSM, which
        // gets 256 from the overload.
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case PCI_E:
                return verifyBySdf(SdfCryptoType.PCIE, userId, publicKey, data, signature, signAlgName, bits);
            case XDJA_HSM:
                return verifyBySdf(SdfCryptoType.YUNHSM, userId, publicKey, data, signature, signAlgName, bits);
            case DONGJIN_HSM:
                return verifyBySdf(SdfCryptoType.DONGJIN, userId, publicKey, data, signature, signAlgName);
            case MINI_PCI_E:
                return verifyByMiniPcie(publicKey, data, signature, signAlgName);
            case SANC_HSM:
                return verifyBySancHsm(publicKey, data, signature, userId, signAlgName);
            case AMAZON_HSM:
                // An AMAZON_HSM key must be an ECPublicKey, or the cast throws ClassCastException.
                // It is converted to the HSM's form before verifying.
                ECPublicKey hsmPublicKey = GMSSLAmazonUtils.convertHsmECPublicKey((ECPublicKey) publicKey);
                return verifyByAmaZonHsm(hsmPublicKey, data, signature, signAlgName);
            default:
                // This is the software fallback with the same userId rule as in signing.
                if (null != userId && signAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName())) {
                    return GMSSLBCSignUtils.sm2VerifyWithUserId(publicKey, userId, data, signature);
                } else {
                    return GMSSLBCSignUtils.verifySignature(signAlgName, publicKey, data, signature);
                }
        }
    }

    /**
     * 亚马孙hsm ec签名
     * @param privateKey
     * @param data
     * @param signAlgName
     * @return
     * @throws Exception
     */
    private static byte[] signByAmazonHsm(PrivateKey privateKey, byte[] data, String signAlgName) throws Exception {
        SdfPrivateKey amazonPrivate = (SdfPrivateKey) privateKey;
        // The SdfPrivateKey index is used as the CloudHSM key label. Any userId is never passed
        // on, so SM2 user-id preprocessing does not apply here.
        PrivateKey hsmPrivateKey = GMSSLAmazonUtils.getEcPrivateFromLabel(amazonPrivate.getIndex());
        // A provider registered under the name "CloudHSM" must be present, or getInstance throws
        // NoSuchProviderException.
        Signature sig = Signature.getInstance(signAlgName, "CloudHSM");
        sig.initSign(hsmPrivateKey);
        sig.update(data);
        return sig.sign();
    }

    /**
     * 使用亚马逊hsm验签
     * @param publicKey
     * @param data
     * @param signature
     * @param signAlgName
     * @return
     * @throws Exception
     */
    private static boolean verifyByAmaZonHsm(PublicKey publicKey, byte[] data, byte[] signature, String signAlgName) throws Exception {
        // No userId reaches this method, and the public key must already be in HSM form, as done
        // by the AMAZON_HSM branch of verify().
        Signature sig = Signature.getInstance(signAlgName, "CloudHSM");
        sig.initVerify(publicKey);
        sig.update(data);
        return sig.verify(signature);
    }

    /**
     * sanc hsm进行sm2签名
     * @param privateKey
     * @param data
     * @param userId
     * @param signAlgName
     * @return
     * @throws Exception
     */
    private static byte[] signBySancHsm(PrivateKey privateKey, byte[] data, byte[] userId, String signAlgName) throws Exception {
        SdfPrivateKey sancPrivate = (SdfPrivateKey) privateKey;
        ISDSCrypto cryptConnection = GMSSLSancConnectionUtils.getCryptConnection();
        if (signAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName())) {
            // The device's public key for the same index is fetched because the SM2 preprocessing
            // digest takes the public key as input. The device then signs only that digest, never
            // the raw data.
            SM2refPublicKey sm2PublicKey = cryptConnection.getSM2PublicKey(sancPrivate.getIndex(), GMSSLSancKeyTypeEnum.SIGN.getKeyType());
            // The preprocessing digest is computed in software over the public key, userId and
            // data. Verification at the matching step must use the same userId, or the digests
            // differ.
            byte[] sm3Digest = GMSSLSancDigestPreProcessUtils.sm3Digest(GMSSLSancConverUtils.converSM2PublicKey(sm2PublicKey), data, userId);
            SM2refSignature sm2refSignature = cryptConnection.sm2Sign(sancPrivate.getIndex(), GMSSLSancKeyTypeEnum.SIGN.getKeyType(), sm3Digest);
            return GMSSLSancConverUtils.converSM2Signature(sm2refSignature);
        }
        // Any algorithm other than SM3withSM2 is rejected with IllegalArgumentException, so RSA
        // and ECDSA cannot be signed on this device type.
        throw new IllegalArgumentException("sanc hsm interface un support the signAlgName " + signAlgName);
    }

    /**
     * sanchsm 进行sm2验签
     * @param publicKey
     * @param data
     * @param signature
     * @param userId
     * @param signAlgName
     * @return
     * @throws Exception
     */
    private static boolean verifyBySancHsm(PublicKey publicKey, byte[] data, byte[] signature,
            byte[] userId, String signAlgName) throws Exception {
        if (signAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName())) {
            byte[] sm3Digest = GMSSLSancDigestPreProcessUtils.sm3Digest(publicKey, data, userId);
            // The encoded signature is converted into the device's signature structure before
            // verifying against the same software-computed digest.
            SM2refSignature sm2refSignature = GMSSLSancConverUtils.converSM2RefSignature(signature);
            return GMSSLSancConnectionUtils.getCryptConnection().sm2Verify(GMSSLSancConverUtils.converSM2RefPublicKey(publicKey), sm3Digest, sm2refSignature);
        }
        throw new IllegalArgumentException("sanc hsm interface un support the signAlgName " + signAlgName);
    }

    /**
     * minipcie通过sm2签名
     */
    public static byte[] signByMiniPcie(int index, String password, byte[] data, String signAlgName) throws Exception {
        if (signAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName())) {
            // The card hashes internally, so no userId is passed. The logical index is mapped
            // through MiniPcieIndexEnum to the card's separate public and private key indexes, and
            // an unmapped index fails there.
            return MiniPcieXKFUtils.sm2SignWithInternalHash(data,
                    MiniPcieIndexEnum.getInfoFromIndex(index).getSignPublicKeyIndex(),
                    MiniPcieIndexEnum.getInfoFromIndex(index).getSignPrivateIndex(), password);
        }
        throw new IllegalArgumentException("mini pcie card interface un support the signAlgName " + signAlgName);
    }

    /**
     * minipcie通过sm2验签
     */
    public static boolean verifyByMiniPcie(PublicKey publicKey, byte[] data, byte[] sign, String signAlgName) throws Exception {
        // Only SM3withSM2 is supported; anything else throws IllegalArgumentException.
        if (signAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName())) {
            Sm2PublicKey sm2PublicKey = new Sm2PublicKey(publicKey);
            return MiniPcieXKFUtils.sm2VerifyWithInternalHash(data, sign, sm2PublicKey);
        }
        throw new IllegalArgumentException("mini pcie card interface un support the signAlgName " + signAlgName);
    }



    /**
     * 基于bc的国密sm2,国际rsa签名
     * @param privateKey
     *            私钥
     * @param base64Data
     *            base64待签名原文
     * @param signAlgName
     *          签名算法 sm3/sha1/sha224/256/384-withsm2/rsa/ecdsa
     * @return base64签名值
     * @throws Exception
     */
    public static String signByBC(PrivateKey privateKey, String base64Data,
                                  String signAlgName) throws Exception {
        // The base64 wrapper decodes first, so malformed input fails before any signing happens.
        byte[] data = GMSSLByteArrayUtils.base64Decode(base64Data);
        byte[] sig = signByBC(privateKey, data, signAlgName);
        return GMSSLByteArrayUtils.base64Encode(sig);
    }

    /**
     * 基于bc的国密sm2,国际rsa, 国际ec256 sm3/sha1/sha224/256/384-withsm2/rsa/ecdsa签名
     * @param privateKey
     *            私钥
     * @param data
     *            待签名数组
     * @param signAlgName
     *          签名算法 sm3/sha1/sha224/256/384-withsm2/rsa/ecdsa
     * @return 签名值
     * @throws Exception
     */
    public static byte[] signByBC(PrivateKey privateKey, byte[] data,
                                  String signAlgName) throws Exception {
        return GMSSLBCSignUtils.generateSignature(signAlgName, privateKey, data);
    }

    /**
     * 验证基于bc的国密sm2, rsa, ec256 sm3/sha1/sha224/256/384-withsm2/rsa/ecdsa签名
     * @param publicKey             签名公钥
     * @param base64Data            base64签名原文
     * @param base64Sign            base64 签名值
     * @param signAlgName           signAlgName
     * @return                      是否验签通过。true-验签通过，false-验签失败
     * @throws Exception
     */
    public static boolean verifyByBC(PublicKey publicKey, String base64Data,
                                     String base64Sign, String signAlgName) throws Exception {
        // Both inputs are decoded before verifying, so a bad base64 signature fails during
        // decoding rather than returning false.
        byte[] data = GMSSLByteArrayUtils.base64Decode(base64Data);
        byte[] sign = GMSSLByteArrayUtils.base64Decode(base64Sign);
        return verifyByBC(publicKey, data, sign, signAlgName);
    }

    /**
     * 验证基于bc的国密sm2, 国际rsa, 国际ec256 sm3/sha1/sha224/256/384-withsm2/rsa/ecdsa签名
     * @param publicKey             签名公钥
     * @param data                  签名原文
     * @param sign                  签名值
     * @param signAlgName           signAlgName
     * @return                      是否验签通过。true-验签通过，false-验签失败
     * @throws Exception
     */
    public static boolean verifyByBC(PublicKey publicKey, byte[] data, byte[] sign,
                                     String signAlgName) throws Exception {
        return GMSSLBCSignUtils.verifySignature(signAlgName, publicKey, data, sign);
    }
    // -------------------------------------------- base sdf 接口组--------------------------------
    /**
     * sdf发国密sm3/sha1/sha224/256/384-withsm2签名
     * @param index                 私钥索引
     * @param privateKeyPassword    签名私钥密码
     * @param base64Data            base64签名原文
     * @param signAlgName           签名算法
     * @return                      base64签名
     * @throws Exception
     */
    public static String signBySdf(SdfCryptoType sdfCryptoType, int index, String privateKeyPassword,
                               String base64Data, String signAlgName) throws Exception {
        byte[] data = GMSSLByteArrayUtils.base64Decode(base64Data);
        //不支持硬件模式的需要， 使用硬件模拟软件的方式执行
        if (GMSSLPkiCryptoInit.isHsmServer() || GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.AMAZON_HSM ||
                GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            // Signing with a key built from the index only means the password is not needed in
            // emulated modes.
            byte[] sign = sign(new SdfPrivateKey(index), data, null, signAlgName);
            return GMSSLByteArrayUtils.base64Encode(sign);
        } else {
            byte[] sign = signBySdf(sdfCryptoType, index, privateKeyPassword, data, signAlgName);
            return GMSSLByteArrayUtils.base64Encode(sign);
        }
    }

    /**
     * 使用yunhsm签名
     * @param index                         私钥索引
     * @param privateKeyPassword            签名私钥密码
     * @param data                          签名原文
     * @param signAlgName                   签名算法
     * @return                              签名
     * @throws Exception
     */
    public static byte[] signByYunHsm(int index, String privateKeyPassword, byte[] data,
                               String signAlgName) throws Exception {
        return signBySdf(SdfCryptoType.YUNHSM, index, privateKeyPassword, data, signAlgName);
    }

    /**
     * 使用yunhsm验签
     * @param publicKey                     签名公钥
     * @param data                          签名原文
     * @param sign                          签名值
     * @param signAlgName                   签名算法
     * @return                              是否验签通过。true-验签通过，false-验签失败
     * @throws Exception
     */
    public static boolean verifyByYunHsm(PublicKey publicKey, byte[] data,
                                      byte[] sign, String signAlgName) throws Exception {
        // A null userId means no SM2 user-id preprocessing is done.
        return verifyByHSM(null, publicKey, data, sign, signAlgName);
    }


    /**
     * sdf发国密sm3/sha1/sha224/256/384-withsm2签名
     * @param index                 私钥索引
     * @param privateKeyPassword    签名私钥密码
     * @param data                  签名原文
     * @param signAlgName           签名算法
     * @return                      签名
     * @throws Exception
     */
    public static byte[] signBySdf(SdfCryptoType sdfCryptoType, int index, String privateKeyPassword,
                                   byte[] data, String signAlgName) throws Exception {
        // A null userId means the data is signed without SM2 preprocessing. Callers that have not
        // already digested the data should use signBySdfWithUserId.
        return signBySdf(sdfCryptoType, null, index, privateKeyPassword, data, signAlgName);
    }

    /**
     * 带 userId的签名，签名前与国密协议前进行签名摘要， 如果外层已经经过签名摘要，就无需设置
     * @param index
     * @param privateKeyPassword
     * @param userId
     * @param data
     * @param signAlgName
     * @return
     * @throws Exception
     */
    public static byte[] signBySdfWithUserId(SdfCryptoType type, int index, String privateKeyPassword,
                                             byte[] userId, byte[] data, String signAlgName) throws Exception {
        return signBySdf(type, userId, index, privateKeyPassword, data, signAlgName);
    }

    /**
     * 验证yunhsm基于上面签名方式的验签
     * @param publicKey                 签名公钥
     * @param base64Data                base64签名原文
     * @param base64Sign                base64签名值
     * @param signAlgName               签名算法
     * @return                          是否验签通过。true-验签通过，false-验签失败
     * @throws Exception
     */
    public static boolean verifyByYunHsm(PublicKey publicKey, String base64Data,
                                      String base64Sign, String signAlgName) throws Exception {
        return verifyBySdf(SdfCryptoType.YUNHSM, publicKey, base64Data, base64Sign, signAlgName);
    }

    /**
     * 验证PCIE基于上面签名方式的验签
     * @param publicKey
     * @param base64Data
     * @param base64Sign
     * @param signAlgName
     * @return
     * @throws Exception
     */
    public static boolean verifyByPcie(PublicKey publicKey, String base64Data,
                                        String base64Sign, String signAlgName) throws Exception {
        return verifyBySdf(SdfCryptoType.PCIE, publicKey, base64Data, base64Sign, signAlgName);
    }

    /**
     * 验证yunhsm基于上面签名方式的验签
     * @param publicKey                 签名公钥
     * @param base64Data                base64签名原文
     * @param base64Sign                base64签名值
     * @param signAlgName               签名算法
     * @return                          是否验签通过。true-验签通过，false-验签失败
     * @throws Exception
     */
    public static boolean verifyBySdf(SdfCryptoType sdfCryptoType, PublicKey publicKey, String base64Data,
                                      String base64Sign, String signAlgName) throws Exception {
        byte[] data = GMSSLByteArrayUtils.base64Decode(base64Data);
        byte[] sign = GMSSLByteArrayUtils.base64Decode(base64Sign);
        return verifyBySdf(sdfCryptoType, publicKey, data, sign, signAlgName);
    }

    /**
     * 验证yunHsm基于上面签名方式的验签
     * @param publicKey                 签名公钥
     * @param data                      签名原文
     * @param sign                      签名值
     * @param signAlgName               签名算法
     * @return                          是否验签通过。true-验签通过，false-验签失败
     * @throws Exception
     */
    public static boolean verifyBySdf(SdfCryptoType sdfCryptoType, PublicKey publicKey, byte[] data, byte[] sign,
                                      String signAlgName) throws Exception {
        // A null userId here means the data is taken as already preprocessed.
        return verifyBySdf(sdfCryptoType, null, publicKey, data, sign, signAlgName);
    }

    /**
     * 带userId的验签， 使用外层userId的摘要， 如果已经摘要了，就无需设置
     * @param publicKey
     * @param userId
     * @param data
     * @param sign
     * @param signAlgName
     * @return
     * @throws Exception
     */
    public static boolean verifyBySdfWithUserId(SdfCryptoType sdfCryptoType, PublicKey publicKey,
                                                byte[] userId, byte[] data, byte[] sign, String signAlgName) throws Exception {
        return verifyBySdf(sdfCryptoType, userId, publicKey, data, sign, signAlgName);
    }

    //------------------------------------------------------- 委外hsm接口组------------------------------------

    /**
     * sdf发国密sm3/sha1/sha224/256/384-withsm2签名
     * @param index                 私钥索引
     * @param privateKeyPassword    签名私钥密码
     * @param data                  签名原文
     * @param signAlgName           签名算法
     * @return                      签名
     * @throws Exception
     */
    public static byte[] signBySdf(SdfCryptoType sdfCryptoType, byte[] userId, int index, String privateKeyPassword,
                                   byte[] data, String signAlgName) throws Exception {
        // Uses a default key size of 256 bits.
        return signBySdf(sdfCryptoType, userId, index, privateKeyPassword, data, signAlgName, 256);
    }

    /**
     * sdf发国密sm3/sha1/sha224/256/384-withsm2或sha1/224/256/384withRsa 或 sha1 /224/256/384withecdsa签名
     * @param index                 私钥索引
     * @param privateKeyPassword    签名私钥密码
     * @param userId userId         如果传入userId非空，sm2算法则摘要，否则不摘要
     * @param data                  签名原文
     * @param signAlgName           签名算法
     * @return                      签名
     * @throws Exception
     */
    public static byte[] signBySdf(SdfCryptoType sdfCryptoType, byte[] userId, int index, String privateKeyPassword,
                                   byte[] data, String signAlgName, int bits) throws Exception {
        //不支持硬件模式的需要， 使用硬件模拟软件的方式执行
        if (GMSSLPkiCryptoInit.isHsmServer() || GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.AMAZON_HSM ||
                GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            // The key is rebuilt from the index alone, so the password is not used, and sign()
            // applies its default of 256 in place of the bits passed in.
            return sign(new SdfPrivateKey(index), data, userId, signAlgName);
        }
        // Whenever the global crypto type is DONGJIN_HSM, the caller's sdfCryptoType is
        // overridden, whatever value was passed.
        if (GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.DONGJIN_HSM) {
            sdfCryptoType = SdfCryptoType.DONGJIN;
        }

        // The signer type and key size are fixed by the factory from the algorithm name and bits.
        SdfECBaseSigner signer = GMSSLSdfSM2SignerUtils.generateSM2Signer(sdfCryptoType, signAlgName, bits);
        return signBySdf(signer, userId, index, privateKeyPassword, data, signAlgName);
    }

    /**
     * 带userId的签名， 使用外层userId摘要的方式， 如果外层愈经过摘要就无需设置
     * @param index
     * @param privateKeyPassword
     * @param userId
     * @param data
     * @param signAlgName
     * @return
     * @throws Exception
     */
    public static byte[] signByYunHsm(byte[] userId, int index, String privateKeyPassword, byte[] data,
                                      String signAlgName) throws Exception {
        //不支持硬件模式的需要， 使用硬件模拟软件的方式执行
        if (GMSSLPkiCryptoInit.isHsmServer() || GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.AMAZON_HSM ||
                GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            // Same emulation rule as the byte[] signBySdf. DONGJIN_HSM is kept out for the same
            // recursion reason.
            return sign(new SdfPrivateKey(index), data, userId, signAlgName);
        }

        SdfCryptoType sdfCryptoType = SdfCryptoType.YUNHSM;
        if (GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.DONGJIN_HSM) {
            sdfCryptoType = SdfCryptoType.DONGJIN;
        }
        // This path builds an SdfECSigner directly, with no bits value.
        SdfECSigner signer = new SdfECSigner(sdfCryptoType, signAlgName);
        return signBySdf(signer, userId, index, privateKeyPassword, data, signAlgName);
    }

    /**
     * 使用给入的ecSigner进行签名
     * @param signer
     * @param userId
     * @param index
     * @param privateKeyPassword
     * @param data
     * @param signAlgName
     * @return
     * @throws Exception
     */
    public static byte[] signBySdf(SdfECBaseSigner signer, byte[] userId, int index, String privateKeyPassword,
                                   byte[] data, String signAlgName) throws Exception {
        // The algorithm actually used is the one the signer was built with.
        return GMSSLSM2SignUtils.signBySdf(signer, userId, index, privateKeyPassword, data);
    }

    /**
     * 公钥验证签名
     * @param userId                userId
     * @param publicKey             公钥
     * @param data                  签名原文
     * @param sign                  签名值
     * @param signAlgName           签名算法
     * @return                      是否验签通过。true-验签通过，false-验签失败
     * @throws Exception
     */
    public static boolean verifyBySdf(SdfCryptoType sdfCryptoType, byte[] userId, PublicKey publicKey, byte[] data,
                                      byte[] sign, String signAlgName) throws Exception {
        // Uses a default key size of 256 bits.
        return verifyBySdf(sdfCryptoType, userId, publicKey, data, sign, signAlgName, 256);
    }

    /**
     * 公钥验证签名
     * 如果no_hsm模式测试sm2 sha1/224/256/384withSm2、sha1/224/256/384withRsa验签
     * @param publicKey             公钥
     * @param data                  签名原文
     * @param sign                  签名值
     * @param userId userId         如果传入userId非空，sm2算法则摘要，否则不摘要
     * @param signAlgName           签名算法
     * @return                      是否验签通过。true-验签通过，false-验签失败
     * @throws Exception
     */
    public static boolean verifyBySdf(SdfCryptoType sdfCryptoType, byte[] userId, PublicKey publicKey, byte[] data, byte[] sign,
                                      String signAlgName, int bits) throws Exception {
        //不支持硬件模式的需要， 使用硬件模拟软件的方式执行
        if (GMSSLPkiCryptoInit.isHsmServer() || GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.AMAZON_HSM ||
                GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            // Same rule as in signing: verify() sends DONGJIN_HSM back to verifyBySdf, so
            // DONGJIN_HSM must not join this condition. The bits argument is dropped here and
            // verify() falls back to 256.
            return verify(publicKey, data, sign, userId, signAlgName);
        }
        if (GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.DONGJIN_HSM) {
            sdfCryptoType = SdfCryptoType.DONGJIN;
        }
        // Verification builds a soft-digest signer, while signByYunHsm and verifyByHSM build an
        // SdfECSigner. Signatures checked here and there go through different signer classes.
        SdfEcSignerWithSoftDigest signer = new SdfEcSignerWithSoftDigest(sdfCryptoType, signAlgName, bits);
        return verifyBySdf(signer, userId, publicKey, data, sign);
    }

    /**
     * 公钥验证签名
     * 如果no_hsm模式测试sm2 sha1/224/256/384withSm2、sha1/224/256/384withRsa验签
     * @param publicKey             公钥
     * @param data                  签名原文
     * @param sign                  签名值
     * @param userId userId         如果传入userId非空，sm2算法则摘要，否则不摘要
     * @param signAlgName           签名算法
     * @return                      是否验签通过。true-验签通过，false-验签失败
     * @throws Exception
     */
    public static boolean verifyByHSM(byte[] userId, PublicKey publicKey, byte[] data, byte[] sign, String signAlgName) throws Exception {
        //不支持硬件模式的需要， 使用硬件模拟软件的方式执行
        if (GMSSLPkiCryptoInit.isHsmServer() || GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.AMAZON_HSM ||
                GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            // Same emulation list as verifyBySdf. verify() applies its 256 default here.
            return verify(publicKey, data, sign, userId, signAlgName);
        }
        SdfCryptoType sdfCryptoType = SdfCryptoType.YUNHSM;
        if (GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.DONGJIN_HSM) {
            sdfCryptoType = SdfCryptoType.DONGJIN;
        }
        // An SdfECSigner is used here, matching signByYunHsm rather than the soft-digest signer
        // used in verifyBySdf.
        SdfECSigner signer = new SdfECSigner(sdfCryptoType, signAlgName);
        return verifyBySdf(signer, userId, publicKey, data, sign);
    }

    /**
     * 使用给入的signer验签
     * @param signer
     * @param userId
     * @param publicKey
     * @param data
     * @param sign
     * @return
     * @throws Exception
     */
    public static boolean verifyBySdf(SdfECBaseSigner signer, byte[] userId, PublicKey publicKey, byte[] data,
                                      byte[] sign) throws Exception {
        return GMSSLSM2SignUtils.verifyBySdf(signer, userId, publicKey, data, sign);
    }

}

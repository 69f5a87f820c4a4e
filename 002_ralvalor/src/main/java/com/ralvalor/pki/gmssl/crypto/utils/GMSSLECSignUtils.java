/*
 * Signs and verifies data by switching on the crypto type held by GMSSLPkiCryptoInit: PCI-E and
 * XDJA HSM go through SDF signers, mini PCI-E through MiniPcieXKFUtils, SANC HSM through a device
 * connection plus a host-side SM3 digest, and any other type through BouncyCastle helpers. Most
 * public overloads are thin adapters: Base64 variants decode, call the byte-array variant and
 * re-encode, while the SDF variants that take a device type or a YunHsm name first check for
 * SANC_HSM and send the call back into sign or verify. Hardware keys are SdfPrivateKey objects
 * that carry a key index and password rather than key material. The static block registers the
 * BouncyCastle provider once when it is absent.
 */
package com.ralvalor.pki.gmssl.crypto.utils;

import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;
import com.ralvalor.SafeKey.Sm2PublicKey;
import com.ralvalor.SafeKey.bean.MiniPcieIndexEnum;
import com.ralvalor.SafeKey.utils.MiniPcieXKFUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLBCSignUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfECBaseSigner;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfECSigner;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfSM2SignerSM3;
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

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 签名相关工具类
 */
public class GMSSLECSignUtils {

    static {
        // Only registers when no provider named "BC" exists, so repeated class loading or another
        // component's earlier registration does not add a duplicate.
        if (null == Security.getProvider("BC")) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * 签名方法
     *
     * @param privateKey
     * @param data
     * @param userId     适用于SM2算法
     * @param signAlgName
     * @return
     */
    public static byte[] sign(PrivateKey privateKey, byte[] data, byte[] userId, String signAlgName) throws Exception {

        // The type is read on every call, so changing the global setting changes routing for later
        // calls. On the hardware branches the key must be an SdfPrivateKey or the cast throws
        // ClassCastException, and only its index and password reach the device.
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case PCI_E:
                SdfPrivateKey pciePrivate = (SdfPrivateKey) privateKey;
                return signBySdf(SdfCryptoType.PCIE, userId, pciePrivate.getIndex(), pciePrivate.getStringPassword(), data, signAlgName);
            case XDJA_HSM:
                SdfPrivateKey hsmPrivate = (SdfPrivateKey) privateKey;
                return signBySdf(SdfCryptoType.YUNHSM, userId, hsmPrivate.getIndex(), hsmPrivate.getStringPassword(), data, signAlgName);
            case MINI_PCI_E:
                SdfPrivateKey miniPciePrivate = (SdfPrivateKey) privateKey;
                // userId is not passed on the mini PCI-E path.
                return signByMiniPcie(miniPciePrivate.getIndex(), miniPciePrivate.getStringPassword(), data, signAlgName);
            case SANC_HSM:
                // The uncast key is handed over; signBySancHsm does the SdfPrivateKey cast itself.
                return signBySancHsm(privateKey, data, userId, signAlgName);
            default:
                // userId only changes the result for SM3withSM2, matched case-insensitively; with
                // a null userId the check short-circuits and generateSignature is used, so
                // signAlgName is not dereferenced here.
                if (null != userId && signAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName())) {
                    return GMSSLBCSignUtils.sm2SignWithUserId(privateKey, data, userId);
                }
                return GMSSLBCSignUtils.generateSignature(signAlgName, privateKey, data);
        }
    }

    /**
     * 验签方法
     *
     * @param publicKey
     * @param data
     * @param sign
     * @param userId    适用于SM2算法
     * @param signAlgName
     * @return
     * @throws Exception
     */
    public static boolean verify(PublicKey publicKey, byte[] data, byte[] sign, byte[] userId, String signAlgName) throws Exception {
        // Mirrors sign, but the public key is never cast, and the mini PCI-E branch again drops
        // userId.
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case PCI_E:
                return verifyBySdf(SdfCryptoType.PCIE, userId, publicKey, data, sign, signAlgName);
            case XDJA_HSM:
                return verifyBySdf(SdfCryptoType.YUNHSM, userId, publicKey, data, sign, signAlgName);
            case MINI_PCI_E:
                return verifyByMiniPcie(publicKey, data, sign, signAlgName);
            case SANC_HSM:
                return verifyBySancHsm(publicKey, data, sign, userId, signAlgName);
            default:
                if (null != userId && signAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName())) {
                    return GMSSLBCSignUtils.sm2VerifyWithUserId(publicKey, userId, data, sign);
                }
                return GMSSLBCSignUtils.verifySignature(signAlgName, publicKey, data, sign);
        }
    }

    /**
     * sanc密码机使用
     * <p>
     * 此处不支持其他的签名算法
     *
     * @param privateKey
     * @param data
     * @param userId
     * @param signAlgName
     * @return
     * @throws Exception
     */
    private static byte[] signBySancHsm(PrivateKey privateKey, byte[] data, byte[] userId, String signAlgName) throws Exception {
        // The same key index is used both to read the public key and to sign, each time with the
        // SIGN key type; the password is not used on this path.
        SdfPrivateKey sancPrivate = (SdfPrivateKey) privateKey;
        ISDSCrypto cryptConnection = GMSSLSancConnectionUtils.getCryptConnection();
        // Only SM3withSM2 is accepted; any other name throws IllegalArgumentException, and a null
        // name throws NullPointerException.
        if (signAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName())) {
            // 获取公钥
            SM2refPublicKey sm2PublicKey = cryptConnection.getSM2PublicKey(sancPrivate.getIndex(), GMSSLSancKeyTypeEnum.SIGN.getKeyType());

            // 使用公钥做摘要
            byte[] sm3Digest = GMSSLSancDigestPreProcessUtils.sm3Digest(GMSSLSancConverUtils.converSM2PublicKey(sm2PublicKey), data, userId);


            // 签名
            SM2refSignature sm2refSignature = cryptConnection.sm2Sign(sancPrivate.getIndex(), GMSSLSancKeyTypeEnum.SIGN.getKeyType(), sm3Digest);
            // The device signature structure is turned into bytes by GMSSLSancConverUtils, which
            // decides the output encoding.
            return GMSSLSancConverUtils.converSM2Signature(sm2refSignature);
        } else {
            throw new IllegalArgumentException("sanc hsm interface un support the signAlgName " + signAlgName);
        }
    }

    /**
     * sanc密码机使用
     *
     * @param publicKey
     * @param data
     * @param sign
     * @param userId
     * @param signAlgName
     * @return
     */
    private static boolean verifyBySancHsm(PublicKey publicKey, byte[] data, byte[] sign, byte[] userId, String signAlgName) throws Exception {
        // The digest is built from the caller's public key instead of one fetched from the device,
        // so it must be the key paired with the signing index or the digests differ and
        // verification fails.
        if (signAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName())) {
            // 使用公钥做摘要
            byte[] sm3Digest = GMSSLSancDigestPreProcessUtils.sm3Digest(publicKey, data, userId);

            // 验签
            SM2refSignature sm2refSignature = GMSSLSancConverUtils.converSM2RefSignature(sign);
            // sign must be in the byte form converSM2RefSignature accepts, which is the form
            // converSM2Signature produces when signing.
            return GMSSLSancConnectionUtils.getCryptConnection().sm2Verify(GMSSLSancConverUtils.converSM2RefPublicKey(publicKey), sm3Digest, sm2refSignature);
        } else {
            throw new IllegalArgumentException("sanc hsm interface un support the signAlgName " + signAlgName);
        }
    }


    /**
     * 使用迷你机签名
     *
     *
     * @param index 迷你机组的编号
     * @param password sm2签名私钥授权码
     * @param data
     * @param signAlgName
     * @return
     */
    public static byte[] signByMiniPcie(int index, String password, byte[] data, String signAlgName) throws Exception {
        if (signAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName())) {
            // The index is a mini PCI-E group number resolved twice to its public and private key
            // slots; the raw data, not a digest, is passed, and no userId is given.
            return MiniPcieXKFUtils.sm2SignWithInternalHash(data,
                    MiniPcieIndexEnum.getInfoFromIndex(index).getSignPublicKeyIndex(),
                    MiniPcieIndexEnum.getInfoFromIndex(index).getSignPrivateIndex(),
                    password);
        }
        // Reached for any algorithm other than SM3withSM2.
        throw new IllegalArgumentException("mini pcie card interface un support the signAlgName " + signAlgName);

    }

    /**
     * 使用迷你机验证签名
     *
     * @param publicKey
     * @param data
     * @param sign
     * @param signAlgName
     * @return
     * @throws Exception
     */
    public static boolean verifyByMiniPcie(PublicKey publicKey, byte[] data,
                                           byte[] sign, String signAlgName) throws Exception {
        if (signAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName())) {
            //将PublicKey转换为Sm2PublicKey

            Sm2PublicKey sm2PublicKey = new Sm2PublicKey(publicKey);
            // The JCA key is wrapped into the library's Sm2PublicKey; as with signing, no userId
            // is passed.
            return MiniPcieXKFUtils.sm2VerifyWithInternalHash(data, sign, sm2PublicKey);

        }
        // Reached for any algorithm other than SM3withSM2.
        throw new IllegalArgumentException("mini pcie card interface un support the signAlgName " + signAlgName);


    }

    /**
     * 使用BouncyCastle签名
     *
     * @param privateKey
     * @param base64Data
     * @param signAlgName
     * @return
     */
    public static String signByBC(PrivateKey privateKey, String base64Data, String signAlgName) throws Exception {
        // Decoding errors propagate; the signature is returned Base64-encoded.
        byte[] data = GMSSLByteArrayUtils.base64Decode(base64Data);
        byte[] sig = signByBC(privateKey, data, signAlgName);
        return GMSSLByteArrayUtils.base64Encode(sig);
    }

    /**
     * 使用BouncyCastle签名
     *
     * @param privateKey
     * @param data
     * @param signAlgName
     * @return
     */
    public static byte[] signByBC(PrivateKey privateKey, byte[] data, String signAlgName) throws Exception {
        // Always uses BouncyCastle whatever the configured crypto type, and takes no userId.
        return GMSSLBCSignUtils.generateSignature(signAlgName, privateKey, data);
    }

    /**
     * 使用BouncyCastle 验证签名
     *
     * @param publicKey
     * @param base64Data
     * @param signAlgName
     */
    public static boolean verifyByBC(PublicKey publicKey, String base64Data, String base64Sign, String signAlgName) throws Exception {
        // Both data and signature are Base64 and are decoded before delegating.
        byte[] data = GMSSLByteArrayUtils.base64Decode(base64Data);
        byte[] sign = GMSSLByteArrayUtils.base64Decode(base64Sign);
        return verifyByBC(publicKey, data, sign, signAlgName);
    }

    /**
     * 使用BouncyCastle 验证签名
     *
     * @param publicKey
     * @param data
     * @param sign
     * @param signAlgName
     */
    public static boolean verifyByBC(PublicKey publicKey, byte[] data, byte[] sign, String signAlgName) throws Exception {
        // Always BouncyCastle, independent of the configured crypto type.
        return GMSSLBCSignUtils.verifySignature(signAlgName, publicKey, data, sign);

    }

    /**
     * USBKEY签名
     *
     * @param sdfCryptoType
     * @param privateKeyIndex
     * @param privateKeyPassword
     * @param base64Data
     * @return
     */
    public static String signBySdf(SdfCryptoType sdfCryptoType, int privateKeyIndex, String privateKeyPassword, String base64Data, String signAlgName) throws Exception {
        byte[] data = GMSSLByteArrayUtils.base64Decode(base64Data);
        byte[] sign;
        // Under SANC_HSM a key is built from the index alone, so sdfCryptoType and the password
        // are ignored and userId is null.
        if (GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            sign = sign(new SdfPrivateKey(privateKeyIndex), data, null, signAlgName);
        } else {
            sign = signBySdf(sdfCryptoType, privateKeyIndex, privateKeyPassword, data, signAlgName);
        }
        return GMSSLByteArrayUtils.base64Encode(sign);
    }

    /**
     * 使用HSM签名
     *
     * @param privateKeyIndex
     * @param privateKeyPassword
     * @param data
     * @param signAlgName        GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName();即可
     * @return
     */
    public static byte[] signByYunHsm(int privateKeyIndex, String privateKeyPassword, byte[] data, String signAlgName) throws Exception {
        // Fixes the device type to YUNHSM and, through the five-argument overload, passes a null
        // userId.
        return signBySdf(SdfCryptoType.YUNHSM, privateKeyIndex, privateKeyPassword, data, signAlgName);
    }


    /**
     * 使用HSM验证签名
     *
     * @param publicKey
     * @param data
     * @param sign
     * @param signAlgName
     * @return
     * @throws Exception
     */
    public static boolean verifyByYunHsm(PublicKey publicKey, byte[] data,
                                         byte[] sign, String signAlgName) throws Exception {
        // Passes a null userId; verifyByHSM uses SdfECSigner, not the SdfSM2SignerSM3 used by
        // verifyBySdf.
        return verifyByHSM(null, publicKey, data, sign, signAlgName);
    }


    /**
     * USBKEY签名
     *
     * @param sdfCryptoType
     * @param privateKeyIndex
     * @param privateKeyPassword
     * @param data
     * @return
     */
    public static byte[] signBySdf(SdfCryptoType sdfCryptoType, int privateKeyIndex, String privateKeyPassword, byte[] data, String signAlgName) throws Exception {
        // Null userId: the six-argument overload treats userId as optional.
        return signBySdf(sdfCryptoType, null, privateKeyIndex, privateKeyPassword, data, signAlgName);
    }

    /**
     * USBKEY签名
     * @param sdfCryptoType
     * @param privateKeyIndex USBKEY签名密钥编号
     * @param privateKeyPassword USBKEY签名密钥授权码
     * @param userId
     * @param data
     * @param signAlgName 签名摘要算法
     * @return
     * @throws Exception
     */
    public static byte[] signBySdfWithUserId(SdfCryptoType sdfCryptoType, int privateKeyIndex, String privateKeyPassword, byte[] userId, byte[] data, String signAlgName) throws Exception {
        // Only reorders arguments into the userId-first overload.
        return signBySdf(sdfCryptoType, userId, privateKeyIndex, privateKeyPassword, data, signAlgName);
    }


    /**
     * Base64 shortcut with the device type fixed to YUNHSM and no userId.
     */
    public static boolean verifyByYunHsm(PublicKey publicKey, String base64Data, String base64Sign, String signAlgName) throws Exception {
        return verifyBySdf(SdfCryptoType.YUNHSM, publicKey, base64Data, base64Sign, signAlgName);
    }

    /**
     * Base64 shortcut with the device type fixed to PCIE and no userId.
     */
    public static boolean verifyByPcie(PublicKey publicKey, String base64Data, String base64Sign, String signAlgName) throws Exception {
        return verifyBySdf(SdfCryptoType.PCIE, publicKey, base64Data, base64Sign, signAlgName);
    }


    public static boolean verifyBySdf(SdfCryptoType sdfCryptoType, PublicKey publicKey, String base64Data, String base64Sign, String signAlgName) throws Exception {
        // Both inputs are Base64; decoding errors propagate before any device call.
        byte[] data = GMSSLByteArrayUtils.base64Decode(base64Data);
        byte[] sign = GMSSLByteArrayUtils.base64Decode(base64Sign);
        return verifyBySdf(sdfCryptoType, publicKey, data, sign, signAlgName);
    }

    public static boolean verifyBySdf(SdfCryptoType sdfCryptoType, PublicKey publicKey, byte[] data, byte[] sign, String signAlgName) throws Exception {
        // Null userId, then the shared SANC-aware overload.
        return verifyBySdf(sdfCryptoType, null, publicKey, data, sign, signAlgName);
    }


    /**
     * 验证签名，兼容USBKEY，PCIE和HSM
     *
     * @param sdfCryptoType
     * @param publicKey
     * @param userId
     * @param data
     * @param sign
     * @param signAlgName
     *            GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName();即可
     * @return
     */
    public static boolean verifyBySdfWithUserId(SdfCryptoType sdfCryptoType, PublicKey publicKey, byte[] userId, byte[] data, byte[] sign, String signAlgName) throws Exception {
        // Only reorders arguments; userId may be null.
        return verifyBySdf(sdfCryptoType,userId,publicKey, data,sign,signAlgName);
    }


    /**
     * 签名，userId 可为 null
     *
     * @param sdfCryptoType
     * @param userId
     * @param privateKeyIndex
     * @param privateKeyPassword
     * @param data
     * @return
     */
    public static byte[] signBySdf(SdfCryptoType sdfCryptoType, byte[] userId, int privateKeyIndex, String privateKeyPassword, byte[] data, String signAlgName) throws Exception {
        // Under SANC_HSM the requested device type and the password are dropped; sign then reaches
        // signBySancHsm because the global type is still SANC_HSM.
        if (GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            return sign(new SdfPrivateKey(privateKeyIndex), data, userId, signAlgName);
        }

        // The signer is built by GMSSLSdfSM2SignerUtils from the device type and algorithm, unlike
        // signByYunHsm, which constructs SdfECSigner directly.
        SdfECBaseSigner signer = GMSSLSdfSM2SignerUtils.generateSM2Signer(sdfCryptoType, signAlgName);
        return signBySdf(signer, userId, privateKeyIndex, privateKeyPassword, data, signAlgName);
    }

    /**
     * 使用HSM签名
     *
     * @param userId
     * @param privateKeyIndex
     * @param privateKeyPassword
     * @param data
     * @return
     */
    public static byte[] signByYunHsm(byte[] userId, int privateKeyIndex, String privateKeyPassword, byte[] data, String signAlgName) throws Exception {
        // Same SANC_HSM redirect as signBySdf: the password is dropped and only the index is kept.
        if (GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            return sign(new SdfPrivateKey(privateKeyIndex), data, userId, signAlgName);
        }
        // The device type is fixed to YUNHSM here even if the global type is PCI_E or MINI_PCI_E.
        SdfECSigner signer = new SdfECSigner(SdfCryptoType.YUNHSM, signAlgName);
        return signBySdf(signer, userId, privateKeyIndex, privateKeyPassword, data, signAlgName);

    }

    public static byte[] signBySdf(SdfECBaseSigner signer, byte[] userId, int privateKeyIndex, String privateKeyPassword, byte[] data, String signAlgName) throws Exception {
        // signAlgName is not forwarded; the signer already holds the algorithm it was built with.
        return GMSSLSM2SignUtils.signBySdf(signer, userId, privateKeyIndex, privateKeyPassword, data);
    }

    /**
     * 验证签名，兼容USBKEY，PCIE和HSM
     *
     * @param sdfCryptoType
     * @param userId
     * @param publicKey
     * @param data
     * @param sign
     * @param signAlgName
     *            GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName();即可
     * @return
     */
    public static boolean verifyBySdf(SdfCryptoType sdfCryptoType, byte[] userId, PublicKey publicKey, byte[] data, byte[] sign, String signAlgName) throws Exception {
        // Under SANC_HSM the device type is ignored and verify routes to verifyBySancHsm.
        if (GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            return verify(publicKey, data, sign, userId, signAlgName);
        }
        // This overload always builds SdfSM2SignerSM3, whatever signAlgName names.
        SdfSM2SignerSM3 signer = new SdfSM2SignerSM3(sdfCryptoType, signAlgName);
        return verifyBySdf(signer, userId, publicKey, data, sign);
    }

    /**
     * 使用HSM验证签名
     *
     * @param userId
     * @param publicKey
     * @param data
     * @param sign
     * @param signAlgName
     * @return
     * @throws Exception
     */
    public static boolean verifyByHSM(byte[] userId, PublicKey publicKey, byte[] data, byte[] sign, String signAlgName) throws Exception {
        if (GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            // Same SANC_HSM redirect as verifyBySdf.
            return verify(publicKey, data, sign, userId, signAlgName);
        }
        // Uses SdfECSigner with YUNHSM, so the device type cannot be chosen here.
        SdfECSigner verifier = new SdfECSigner(SdfCryptoType.YUNHSM, signAlgName);
        return verifyBySdf(verifier, userId, publicKey, data, sign);
    }

    public static boolean verifyBySdf(SdfECBaseSigner signer, byte[] userId, PublicKey publicKey, byte[] data, byte[] sign) throws Exception {
        // Shared sink for the SDF verify paths; it does no crypto-type check, so callers that
        // reach it directly skip the SANC_HSM redirect.
        return GMSSLSM2SignUtils.verifyBySdf(signer, userId, publicKey, data, sign);
    }

}

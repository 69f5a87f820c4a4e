/*
 * Connects a cryptographic device SDK to java.security keys. Each constructor gets an SDK from the
 * given device type, initialises it and fixes a curve name that every later call switches on.
 * exportPublicKey reads a stored signing or encryption public key at a device index.
 * generateKeyPair asks the device for a fresh pair and turns the raw private scalar and
 * coordinates into JCA keys through the two private converters. The curve name picks the SDK call
 * and the byte length raw values are cut to, and the device type picks the head or foot trimming
 * helper.
 */
package com.ralvalor.pki.gmssl.crypto.sdf;

import com.ralvalor.hsm.api.alg.AlgId;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLECUtils;
import com.ralvalor.pki.gmssl.sdf.SdfSDK;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCKeyPair;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCPrivateKey;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCPublicKey;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 使用SdfSDK 生成EC私钥或公钥
 */
public class SdfECKey {

    /**
     * SDK handle supplied by the device type; initialised in the constructor and released either
     * by release() or at the end of a successful generateKeyPair.
     */
    private SdfSDK sdfSDK;

    /**
     * Curve name matched literally against "sm2p256v1", "P-256", "P-384" and "P-521" in every
     * switch; any other value reaches the default branch, and null makes the switch throw
     * NullPointerException, which each method's catch wraps.
     */
    private String stdName;

    private Logger logger = LoggerFactory.getLogger(SdfECKey.class);

    /**
     * Device type kept so the converters can choose between head and foot trimming; YUNHSM is the
     * only type given its own branch.
     */
    private SdfCryptoType sdfCryptoType;

    /**
     * 32 字节
     */
    private static final int LENGTH_32 = 32;

    /**
     * 48字节
     */
    private static final int LENGTH_48 = 48;

    /**
     * 66字节
     */
    private static final int LENGTH_66 = 66;

    public SdfECKey() throws SdfSDKException {
        // Delegates to the device-type constructor, which already sets the SDK, curve and type and
        // runs init; the two assignments after it store the same values again.
        this(SdfCryptoType.YUNHSM);
        this.stdName = GMSSLECUtils.SM2p256;
        this.sdfCryptoType = SdfCryptoType.YUNHSM;
    }

    public SdfECKey(SdfCryptoType sdfCryptoType) throws SdfSDKException {
        this.sdfSDK = sdfCryptoType.getSdfSDK();
        this.stdName = GMSSLECUtils.SM2p256;
        // init runs before any export or generate call can reach the SDK; if it throws,
        // construction fails.
        this.sdfSDK.init();
        this.sdfCryptoType = sdfCryptoType;
    }

    /**
     * Like the one-argument constructor but with a caller-chosen curve; the name is not checked
     * here, so an unsupported one only fails at the first export or generate call.
     */
    public SdfECKey(SdfCryptoType sdfCryptoType, String stdName) throws SdfSDKException {
        this.sdfSDK = sdfCryptoType.getSdfSDK();
        this.stdName = stdName;
        this.sdfSDK.init();
        this.sdfCryptoType = sdfCryptoType;
    }

    /**
     * 从密码设备 导出EC公钥 ，可用于验证签名
     */
    public PublicKey exportSignPublicKey(int index) throws SdfSDKException {
        return exportPublicKey(index, false);
    }

    /**
     * 从密码设备 导出EC公钥 可用于加密
     */
    public PublicKey exportEncryptPublicKey(int index) throws SdfSDKException {
        return exportPublicKey(index, true);
    }

    public PublicKey exportPublicKey(int index, boolean isEncrypt) throws SdfSDKException {
        try {
            PublicKey key = null;
            SdfECCPublicKey sdfECCPublicKey = null;
            // SM2 and P-256 use the plain ECC export calls, while P-384 and P-521 use the Ex
            // calls; isEncrypt chooses the encryption key over the signing key at the same index.
            switch (stdName) {
                case "sm2p256v1":
                case "P-256":
                    if (isEncrypt) {
                        sdfECCPublicKey = sdfSDK.exportEncPublicKeyEcc(index);
                    } else {
                        sdfECCPublicKey = sdfSDK.exportSignPublicKeyEcc(index);
                    }
                    // The 256-bit curves go through convertECPublicKey and the larger ones through
                    // convertPublicKey, with the coordinates passed as the device returned them.
                    key = GMSSLECUtils.convertECPublicKey(sdfECCPublicKey.getX(), sdfECCPublicKey.getY(), stdName);
                    break;
                case "P-384":
                case "P-521":
                    if (isEncrypt) {
                        sdfECCPublicKey = sdfSDK.exportEncPublicKeyEccEx(index);
                    } else {
                        sdfECCPublicKey = sdfSDK.exportSignPublicKeyEccEx(index);
                    }
                    key = GMSSLECUtils.convertPublicKey(sdfECCPublicKey.getX(), sdfECCPublicKey.getY(), stdName);
                    break;
                default:
                    logger.error("不支持的曲线，名称为{}", stdName);
                    throw new SdfSDKException("不支持的曲线");
            }
            return key;
        } catch (Exception e) {
            // Every failure, including the unsupported-curve exception thrown inside the try, is
            // logged here and rethrown wrapped in a new SdfSDKException.
            logger.error("导出公钥失败", e);
            throw new SdfSDKException(e);
        }
    }

    /**
     * 生成 ECC密钥对，支持 SM2p256 ，P-256 ，P-384 和 P-521 曲线的密钥对
     */
    public KeyPair generateKeyPair() throws SdfSDKException {
        try {
            SdfECCKeyPair sdfECCKeyPair = null;
            // SM2 uses the parameterless call, P-256 passes its algorithm id, and P-384 and P-521
            // use the Ex call with the bit size, 384 or 521, as the key length.
            switch (stdName) {
                case "sm2p256v1":
                    sdfECCKeyPair = sdfSDK.generateKeyPairEcc();
                    break;
                case "P-256":
                    sdfECCKeyPair = sdfSDK.generateKeyPairEcc(AlgId.SGD_ECC_NISTP256);
                    break;
                case "P-384":
                    sdfECCKeyPair = sdfSDK.generateKeyPairEccEx(AlgId.SGD_ECC_NISTP384, 384);
                    break;
                case "P-521":
                    sdfECCKeyPair = sdfSDK.generateKeyPairEccEx(AlgId.SGD_ECC_NISTP521, 521);
                    break;
                default:
                    logger.error("不支持的曲线，名称为{}", stdName);
                    throw new SdfSDKException("不支持的曲线");
            }

            // Both halves are converted against the same stdName used to generate them, so the JCA
            // pair is on the chosen curve.
            PrivateKey privateKey = generateEcPrivateKey(sdfECCKeyPair.getSdfECCPrivateKey());
            PublicKey publicKey = generateEcPublicKey(sdfECCKeyPair.getSdfECCPublicKey());
            // Releases the SDK once both keys are built, so a returned pair means release has
            // already run on this instance.
            sdfSDK.release();
            return new KeyPair(publicKey, privateKey);
        } catch (Exception e) {
            logger.error("生成密钥对失败，曲线名称为{}", stdName, e);
            throw new SdfSDKException(e);
        }
    }

    /**
     * 生成 EC私钥基类，用于生成 SM2p256 ，P-256 ，P-384 和 P-521 曲线的私钥
     */
    private PrivateKey generateEcPrivateKey(SdfECCPrivateKey sdfECCPrivateKey) throws SdfSDKException {
        try {
            PrivateKey key = null;
            switch (stdName) {
                case "sm2p256v1":
                case "P-256":
                    // YUNHSM devices get the head-variant helper and every other device type the
                    // foot variant, each given the curve's byte length.
                    if (sdfCryptoType == SdfCryptoType.YUNHSM) {
                        key = GMSSLECUtils.convertECPrivateKey(GMSSLByteArrayUtils.filterByteArrayZeroInHead(sdfECCPrivateKey.getK(), LENGTH_32), stdName);
                    } else {
                        key = GMSSLECUtils.convertECPrivateKey(GMSSLByteArrayUtils.filterByteArrayZeroInFoot(sdfECCPrivateKey.getK(), LENGTH_32), stdName);
                    }
                    break;
                case "P-384":
                    if (sdfCryptoType == SdfCryptoType.YUNHSM) {
                        key = GMSSLECUtils.convertECPrivateKey(GMSSLByteArrayUtils.filterByteArrayZeroInHead(sdfECCPrivateKey.getK(), LENGTH_48), stdName);
                    } else {
                        key = GMSSLECUtils.convertECPrivateKey(GMSSLByteArrayUtils.filterByteArrayZeroInFoot(sdfECCPrivateKey.getK(), LENGTH_48), stdName);
                    }
                    break;
                // 66 is the byte length for P-521: 521 bits divided by 8 is 65.125, rounded up to
                // 66; the other curves divide evenly, 256/8 = 32 and 384/8 = 48.
                case "P-521":
                    if (sdfCryptoType == SdfCryptoType.YUNHSM) {
                        key = GMSSLECUtils.convertECPrivateKey(GMSSLByteArrayUtils.filterByteArrayZeroInHead(sdfECCPrivateKey.getK(), LENGTH_66), stdName);
                    } else {
                        key = GMSSLECUtils.convertECPrivateKey(GMSSLByteArrayUtils.filterByteArrayZeroInFoot(sdfECCPrivateKey.getK(), LENGTH_66), stdName);
                    }
                    break;
                default:
                    logger.error("不支持的曲线，名称为{}", stdName);
                    throw new SdfSDKException("不支持的曲线");
            }
            return key;
        } catch (Exception e) {
            // Conversion errors and the unsupported-curve exception from the default branch both
            // end here and are rethrown with the message 转换私钥失败.
            logger.error("转换私钥失败，曲线名称为{}", stdName, e);
            throw new SdfSDKException("转换私钥失败", e);
        }
    }

    /**
     * 根据SdfECC 公钥 生成公钥基类
     */
    private PublicKey generateEcPublicKey(SdfECCPublicKey publicKey) throws SdfSDKException {
        try {
            PublicKey key = null;
            switch (stdName) {
                case "sm2p256v1":
                case "P-256":
                    // For YUNHSM both coordinates use the head-variant helper; for other device
                    // types X uses the foot variant and Y the head variant, each given 32 bytes on
                    // these curves.
                    if (sdfCryptoType == SdfCryptoType.YUNHSM) {
                        key = GMSSLECUtils.convertPublicKey(GMSSLByteArrayUtils.filterByteArrayZeroInHead(publicKey.getX(), LENGTH_32),
                                GMSSLByteArrayUtils.filterByteArrayZeroInHead(publicKey.getY(), LENGTH_32), stdName);
                    } else {
                        key = GMSSLECUtils.convertPublicKey(GMSSLByteArrayUtils.filterByteArrayZeroInFoot(publicKey.getX(), LENGTH_32),
                                GMSSLByteArrayUtils.filterByteArrayZeroInHead(publicKey.getY(), LENGTH_32), stdName);
                    }
                    break;
                case "P-384":
                    // Same pattern as the 256-bit case, with 48 bytes for P-384.
                    if (sdfCryptoType == SdfCryptoType.YUNHSM) {
                        key = GMSSLECUtils.convertPublicKey(GMSSLByteArrayUtils.filterByteArrayZeroInHead(publicKey.getX(), LENGTH_48),
                                GMSSLByteArrayUtils.filterByteArrayZeroInHead(publicKey.getY(), LENGTH_48), stdName);
                    } else {
                        key = GMSSLECUtils.convertPublicKey(GMSSLByteArrayUtils.filterByteArrayZeroInFoot(publicKey.getX(), LENGTH_48),
                                GMSSLByteArrayUtils.filterByteArrayZeroInHead(publicKey.getY(), LENGTH_48), stdName);
                    }
                    break;
                case "P-521":
                    // Same pattern again with 66 bytes, the rounded-up byte length of a 521-bit
                    // coordinate.
                    if (sdfCryptoType == SdfCryptoType.YUNHSM) {
                        key = GMSSLECUtils.convertPublicKey(GMSSLByteArrayUtils.filterByteArrayZeroInHead(publicKey.getX(), LENGTH_66),
                                GMSSLByteArrayUtils.filterByteArrayZeroInHead(publicKey.getY(), LENGTH_66), stdName);
                    } else {
                        key = GMSSLECUtils.convertPublicKey(GMSSLByteArrayUtils.filterByteArrayZeroInFoot(publicKey.getX(), LENGTH_66),
                                GMSSLByteArrayUtils.filterByteArrayZeroInHead(publicKey.getY(), LENGTH_66), stdName);
                    }
                    break;
                default:
                    logger.error("不支持的曲线，名称为{}", stdName);
                    throw new SdfSDKException("不支持的曲线");
            }
            return key;
        } catch (Exception e) {
            logger.error("转换公钥钥失败，曲线名称为{}", stdName, e);
            throw new SdfSDKException("转换私钥失败", e);
        }
    }

    /**
     * Releases the SDK obtained in the constructor; needed after exportPublicKey, since only
     * generateKeyPair releases on its own.
     */
    public void release() throws SdfSDKException {
        sdfSDK.release();
    }

}

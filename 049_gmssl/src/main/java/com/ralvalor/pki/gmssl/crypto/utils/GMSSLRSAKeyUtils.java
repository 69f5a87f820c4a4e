/*
 * Generates RSA key pairs and fetches public keys, picking the back end through
 * GMSSLPkiCryptoInit. Generation runs on the SDF device only for PCI_E and XDJA_HSM. HSM-server
 * mode and every other type, including SANC_HSM, use the BC path. Device-generated pairs are
 * exported and rebuilt as JCA keys. Public-key lookups read from the HSM-server key store, the
 * SANC_HSM connection, or otherwise the YUNHSM SDF device.
 */
package com.ralvalor.pki.gmssl.crypto.utils;

import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.ralvalor.pki.gmssl.core.utils.GMSSLRSAUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLHsmKeyStoreUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfRSAKey;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancConnectionUtils;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancConverUtils;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancKeyTypeEnum;
import com.ralvalor.pki.gmssl.sdf.SdfSDK;
import com.ralvalor.pki.gmssl.sdf.bean.SdfRSAPrivateKey;
import com.ralvalor.pki.gmssl.sdf.bean.SdfRsaKeyPair;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLCryptoType;

import java.security.KeyPair;
import java.security.PublicKey;

/**
 * rsa 密钥对工具类
 */
public class GMSSLRSAKeyUtils {

    /**
     * 通过BC软算法生成RSA密钥对
     *
     * @param bits 密钥长度
     */
    public static KeyPair generateKeyPairByBC(int bits) throws Exception {
        return GMSSLRSAUtils.generateRSAKeyPair(bits);
    }

    /**
     * 根据密码设备类型生成RSA密钥对：PCI-E 卡和云密码机在设备中生成，其他类型使用BC软算法
     */
    public static KeyPair generateRSAKeyPair(int bits) throws Exception {
        // HSM-server mode is checked first and overrides the configured crypto type.
        if (GMSSLPkiCryptoInit.isHsmServer()) {
            return generateKeyPairByBC(bits);
        }
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case PCI_E:
                return generateRSAKeyPairBySdf(SdfCryptoType.PCIE, bits);
            case XDJA_HSM:
                return generateRSAKeyPairBySdf(SdfCryptoType.YUNHSM, bits);
            default:
                return generateKeyPairByBC(bits);
        }
    }

    private static KeyPair generateRSAKeyPairBySdf(SdfCryptoType sdfCryptoType, int bits) throws Exception {
        SdfSDK sdfSDK = sdfCryptoType.getSdfSDK();
        sdfSDK.init();
        SdfRsaKeyPair keyPair;
        try {
            // The pair is read out before release, and release runs in finally even if generation
            // throws. The conversion below works only on the exported values.
            keyPair = sdfSDK.generateKeyPairRsa(bits);
        } finally {
            sdfSDK.release();
        }
        SdfRSAPrivateKey privateKey = keyPair.getSdfRSAPrivateKey();
        // The public key is built from modulus and exponent, and the private key from modulus,
        // both exponents and the CRT fields returned by the device.
        return new KeyPair(GMSSLRSAUtils.convertRSAPublicKey(keyPair.getSdfRSAPublicKey().getM(), keyPair.getSdfRSAPublicKey().getE()),
                GMSSLRSAUtils.convertRSAPrivateKey(privateKey.getM(), privateKey.getE(), privateKey.getD(),
                        privateKey.getPrime(), privateKey.getPexp(), privateKey.getCoef()));
    }

    /**
     * 从云HSM 获取RSA签名公钥
     */
    public static PublicKey getSignPublicKeyByYunhsm(int index) throws Exception {
        return getPublicKeyByYunhsm(index, false);
    }

    /**
     * 从云HSM 获取RSA加密公钥
     */
    public static PublicKey getEncryptPublicKeyByYunhsm(int index) throws Exception {
        return getPublicKeyByYunhsm(index, true);
    }

    /**
     * isEncKey picks the encryption key (true) or the signing key (false) at index.
     */
    private static PublicKey getPublicKeyByYunhsm(int index, boolean isEncKey) throws Exception {
        if (GMSSLPkiCryptoInit.isHsmServer()) {
            // Returns the public half that GMSSLHsmKeyStoreUtils.getAsymKey builds from the stored
            // private key.
            return GMSSLHsmKeyStoreUtils.getAsymKey(index, isEncKey).getPublicKey();
        }
        if (GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            // The SANC_HSM key type is chosen from isEncKey, and the returned reference key is
            // converted to a JCA PublicKey.
            IRSArefPublicKey publicKey = GMSSLSancConnectionUtils.getCryptConnection().getRSAPublicKey(index,
                    isEncKey ? GMSSLSancKeyTypeEnum.ENCRYPT.getKeyType() : GMSSLSancKeyTypeEnum.SIGN.getKeyType());
            return GMSSLSancConverUtils.converRSAPublicKey(publicKey);
        }
        // Every remaining type, not only XDJA_HSM, reads from the YUNHSM SDF device, and release
        // runs in finally after the export.
        SdfRSAKey sdfRSAKey = new SdfRSAKey(SdfCryptoType.YUNHSM);
        try {
            return isEncKey ? sdfRSAKey.exportEncryptPublicKey(index) : sdfRSAKey.exportSignPublicKey(index);
        } finally {
            sdfRSAKey.release();
        }
    }
}

/*
 * Thin SM2 wrappers over GMSSLECUtils and GMSSLECKeyUtils. Software key generation and the four
 * device public-key lookups fix the curve argument to GMSSLECKeyUtils.SM2p256. genSdfPrivateKey
 * and getPrivateKeyAccessRightFromYunHsm forward index and password with no curve. The Yunhsm and
 * Pcie getters differ only in which GMSSLECKeyUtils method they call, each taking the key index on
 * that device.
 */
package com.ralvalor.pki.gmssl.crypto.utils;

import com.ralvalor.pki.gmssl.core.utils.GMSSLECUtils;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;

import java.security.KeyPair;
import java.security.PublicKey;

/**
 * sm2 密钥工具类，曲线固定为 sm2p256v1 的 GMSSLECKeyUtils
 */
public class GMSSLSM2KeyUtils {

    /**
     * 通过BC软算法生成SM2密钥对
     */
    public static KeyPair generateSM2KeyPairByBC() throws Exception {
        return GMSSLECUtils.generateKeyPair(GMSSLECKeyUtils.SM2p256);
    }

    /**
     * @param index 密钥索引
     * @param pwd   私钥访问口令
     */
    public static SdfPrivateKey genSdfPrivateKey(int index, String pwd) {
        // Forwards index and password unchanged; no curve is involved, so the same call serves any
        // key type GMSSLECKeyUtils builds from an index.
        return GMSSLECKeyUtils.genSdfPrivateKey(index, pwd);
    }

    public static PublicKey getSignPublicKeyByYunhsm(int index) throws Exception {
        return GMSSLECKeyUtils.getSignPublicKeyByYunhsm(index, GMSSLECKeyUtils.SM2p256);
    }

    public static PublicKey getEncryptPublicKeyByYunhsm(int index) throws Exception {
        return GMSSLECKeyUtils.getEncryptPublicKeyByYunhsm(index, GMSSLECKeyUtils.SM2p256);
    }

    public static PublicKey getSignPublicKeyByPcie(int index) throws Exception {
        return GMSSLECKeyUtils.getSignPublicKeyByPcie(index, GMSSLECKeyUtils.SM2p256);
    }

    public static PublicKey getEncryptPublicKeyByPcie(int index) throws Exception {
        return GMSSLECKeyUtils.getEncryptPublicKeyByPcie(index, GMSSLECKeyUtils.SM2p256);
    }

    /**
     * 从云HSM 获取SM2私钥使用权限
     */
    public static boolean getPrivateKeyAccessRightFromYunHsm(int index, String pwd) {
        // The boolean from GMSSLECKeyUtils is returned unchanged; no checked exception is
        // declared, so refusal shows up as that value or as an unchecked exception.
        return GMSSLECKeyUtils.getPrivateKeyAccessRightFromYunHsm(index, pwd);
    }
}

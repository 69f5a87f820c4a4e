/*
 * Computes SHA-512 digests through GMSSLSM3DigestUtils, whose class initializer makes sure the BC
 * provider is present first. digestByBC always runs in software, while digestByYunHsm follows the
 * current device type with the SHA-512 SDF algorithm id. The string overloads base64-decode, hash
 * and re-encode, so a 64-byte digest comes back as 88 characters.
 */
package com.ralvalor.pki.gmssl.crypto.utils;

import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdHash;

/**
 * sha512 摘要工具类，设备选择同 GMSSLSM3DigestUtils
 */
public class GMSSLSHA512DigestUtils {

    private static final String SHA512 = "SHA-512";

    public static byte[] digestByBC(byte[] data) throws Exception {
        return GMSSLSM3DigestUtils.digestByBC(SHA512, data);
    }

    /**
     * @param base64Data base64原文
     * @return base64摘要
     */
    public static String digestByBC(String base64Data) throws Exception {
        return GMSSLByteArrayUtils.base64Encode(digestByBC(GMSSLByteArrayUtils.base64Decode(base64Data)));
    }

    /**
     * 使用当前的密码设备计算摘要
     */
    public static byte[] digestByYunHsm(byte[] data) throws Exception {
        // Device hashing happens only for PCI_E, XDJA_HSM and DONGJIN_HSM; every other case,
        // MINI_PCI_E included, hashes with BC.
        return GMSSLSM3DigestUtils.digest(SdfAlgIdHash.SGD_SHA512, SHA512, data);
    }

    /**
     * @param base64Data base64原文
     * @return base64摘要
     */
    public static String digestByYunHsm(String base64Data) throws Exception {
        return GMSSLByteArrayUtils.base64Encode(digestByYunHsm(GMSSLByteArrayUtils.base64Decode(base64Data)));
    }
}

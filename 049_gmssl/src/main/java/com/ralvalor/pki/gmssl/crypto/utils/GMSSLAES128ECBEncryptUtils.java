/*
 * AES in ECB mode through GMSSLBCCipherUtils with the cipher's own padding switched off.
 * GMSSLSM4ECBEncryptUtils adds padding before encryption and strips it after decryption, according
 * to paddingType.
 */
package com.ralvalor.pki.gmssl.crypto.utils;

import com.ralvalor.pki.gmssl.core.utils.GMSSLBCCipherUtils;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfSymmetricKeyParameters;

/**
 * aes-128 ecb 加解密工具类（BC软算法），填充同 GMSSLSM4ECBEncryptUtils
 */
public class GMSSLAES128ECBEncryptUtils {

    /**
     * NoPadding because padding is applied in software, so the cipher input must already be whole
     * 16-byte blocks.
     */
    private static final String AES_ECB_NO_PADDING = "AES/ECB/NoPadding";

    public static byte[] encrypt(byte[] key, byte[] data, SdfSymmetricKeyParameters.PaddingType paddingType) throws Exception {
        return GMSSLBCCipherUtils.symmetricECBEncrypt(AES_ECB_NO_PADDING, key, GMSSLSM4ECBEncryptUtils.pad(data, paddingType));
    }

    public static byte[] decrypt(byte[] key, byte[] data, SdfSymmetricKeyParameters.PaddingType paddingType) throws Exception {
        return GMSSLSM4ECBEncryptUtils.unpad(GMSSLBCCipherUtils.symmetricECBDecrypt(AES_ECB_NO_PADDING, key, data), paddingType);
    }
}

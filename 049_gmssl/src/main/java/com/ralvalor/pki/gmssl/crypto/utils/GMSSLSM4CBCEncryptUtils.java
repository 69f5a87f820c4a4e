/*
 * Encrypts and decrypts with SM4 in CBC mode, choosing the device per call from
 * GMSSLPkiCryptoInit. Unlike the SM1 utilities, hsm server mode and unlisted types do not fail but
 * fall back to BC through cbcByBC. Padding is never left to BC: cbcByBC and the MINI_PCI_E branch
 * wrap a no-padding cipher with pad and unpad from GMSSLSM4ECBEncryptUtils. The SDF branches pass
 * paddingType on to GMSSLSymmetricEncryptUtils.
 */
package com.ralvalor.pki.gmssl.crypto.utils;

import com.ralvalor.SafeKey.utils.MiniPcieXKFUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLBCCipherUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfSymmetricKeyParameters;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdSymmetric;

/**
 * sm4 cbc 加解密工具类，设备选择及填充同 GMSSLSM4ECBEncryptUtils
 */
public class GMSSLSM4CBCEncryptUtils {

    /**
     * BC adds no padding itself, so with NoPadding the caller must supply whole 16-byte blocks.
     */
    private static final String SM4_CBC_NO_PADDING = "SM4/CBC/NoPadding";

    public static byte[] encrypt(byte[] key, byte[] data, byte[] iv, SdfSymmetricKeyParameters.PaddingType paddingType) throws Exception {
        return cbc(true, key, data, iv, paddingType);
    }

    public static byte[] decrypt(byte[] key, byte[] data, byte[] iv, SdfSymmetricKeyParameters.PaddingType paddingType) throws Exception {
        return cbc(false, key, data, iv, paddingType);
    }

    /**
     * Always software, whatever device is selected; unpad rejects a result whose tail is not a run
     * of equal bytes matching its last byte.
     */
    public static byte[] decryptByBCWithPKCS7Padding(byte[] key, byte[] data, byte[] iv) throws Exception {
        return cbcByBC(false, key, data, iv, SdfSymmetricKeyParameters.PaddingType.PKCS7Padding);
    }

    private static byte[] cbc(boolean forEncryption, byte[] key, byte[] data, byte[] iv, SdfSymmetricKeyParameters.PaddingType paddingType) throws Exception {
        if (GMSSLPkiCryptoInit.isHsmServer()) {
            return cbcByBC(forEncryption, key, data, iv, paddingType);
        }
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case PCI_E:
                return GMSSLSymmetricEncryptUtils.symmetricCBCEncryptBySdf(forEncryption, SdfCryptoType.PCIE, paddingType, key, SdfAlgIdSymmetric.SGD_SM4_CBC, iv, data);
            case XDJA_HSM:
                return GMSSLSymmetricEncryptUtils.symmetricCBCEncryptBySdf(forEncryption, SdfCryptoType.YUNHSM, paddingType, key, SdfAlgIdSymmetric.SGD_SM4_CBC, iv, data);
            case DONGJIN_HSM:
                return GMSSLSymmetricEncryptUtils.symmetricCBCEncryptBySdf(forEncryption, SdfCryptoType.DONGJIN, paddingType, key, SdfAlgIdSymmetric.SGD_SM4_CBC, iv, data);
            case MINI_PCI_E:
                if (forEncryption) {
                    // Mode 1 encrypts and 0 decrypts; the IV goes to the card unchanged.
                    return MiniPcieXKFUtils.sm4(key, GMSSLSM4ECBEncryptUtils.pad(data, paddingType), 1, iv);
                }
                return GMSSLSM4ECBEncryptUtils.unpad(MiniPcieXKFUtils.sm4(key, data, 0, iv), paddingType);
            default:
                return cbcByBC(forEncryption, key, data, iv, paddingType);
        }
    }

    /**
     * Encryption pads before the cipher and decryption unpads after it, so the padding check runs
     * on the plaintext BC returns.
     */
    private static byte[] cbcByBC(boolean forEncryption, byte[] key, byte[] data, byte[] iv, SdfSymmetricKeyParameters.PaddingType paddingType) throws Exception {
        if (forEncryption) {
            return GMSSLBCCipherUtils.symmetricCBCEncrypt(SM4_CBC_NO_PADDING, key, GMSSLSM4ECBEncryptUtils.pad(data, paddingType), iv);
        }
        return GMSSLSM4ECBEncryptUtils.unpad(GMSSLBCCipherUtils.symmetricCBCDecrypt(SM4_CBC_NO_PADDING, key, data, iv), paddingType);
    }
}

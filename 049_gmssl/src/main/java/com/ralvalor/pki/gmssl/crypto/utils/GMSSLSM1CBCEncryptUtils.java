/*
 * Runs SM1 in CBC mode on the device that GMSSLPkiCryptoInit currently selects; encrypt and
 * decrypt differ only in the direction flag given to cbc. PCI_E, XDJA_HSM and DONGJIN_HSM map to
 * an SdfCryptoType and hand key, IV and padding type to GMSSLSymmetricEncryptUtils. MINI_PCI_E
 * pads and unpads in software around the card call. There is no software fallback.
 */
package com.ralvalor.pki.gmssl.crypto.utils;

import com.ralvalor.SafeKey.utils.MiniPcieXKFUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfSymmetricKeyParameters;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdSymmetric;

/**
 * sm1 cbc 加解密工具类。SM1 只能在密码设备中运算（PCI-E 卡、云密码机、东进密码机、迷你PCI-E卡），
 * 其他密码设备类型抛出异常。填充同 GMSSLSM4ECBEncryptUtils。
 */
public class GMSSLSM1CBCEncryptUtils {

    public static byte[] encrypt(byte[] key, byte[] data, byte[] iv, SdfSymmetricKeyParameters.PaddingType paddingType) throws Exception {
        return cbc(true, key, data, iv, paddingType);
    }

    public static byte[] decrypt(byte[] key, byte[] data, byte[] iv, SdfSymmetricKeyParameters.PaddingType paddingType) throws Exception {
        return cbc(false, key, data, iv, paddingType);
    }

    private static byte[] cbc(boolean forEncryption, byte[] key, byte[] data, byte[] iv, SdfSymmetricKeyParameters.PaddingType paddingType) throws Exception {
        // The hsm server check comes first, so even a listed device type is refused while that
        // mode is on.
        if (!GMSSLPkiCryptoInit.isHsmServer()) {
            switch (GMSSLPkiCryptoInit.getCryptoType()) {
                case PCI_E:
                    return GMSSLSymmetricEncryptUtils.symmetricCBCEncryptBySdf(forEncryption, SdfCryptoType.PCIE, paddingType, key, SdfAlgIdSymmetric.SGD_SM1_CBC, iv, data);
                case XDJA_HSM:
                    return GMSSLSymmetricEncryptUtils.symmetricCBCEncryptBySdf(forEncryption, SdfCryptoType.YUNHSM, paddingType, key, SdfAlgIdSymmetric.SGD_SM1_CBC, iv, data);
                case DONGJIN_HSM:
                    return GMSSLSymmetricEncryptUtils.symmetricCBCEncryptBySdf(forEncryption, SdfCryptoType.DONGJIN, paddingType, key, SdfAlgIdSymmetric.SGD_SM1_CBC, iv, data);
                case MINI_PCI_E:
                    // The card receives input that is already padded, with mode 1 to encrypt and 0
                    // to decrypt; on decryption the padding is checked and stripped only after the
                    // card returns.
                    if (forEncryption) {
                        return MiniPcieXKFUtils.sm1(key, GMSSLSM4ECBEncryptUtils.pad(data, paddingType), 1, iv);
                    }
                    return GMSSLSM4ECBEncryptUtils.unpad(MiniPcieXKFUtils.sm1(key, data, 0, iv), paddingType);
                default:
                    break;
            }
        }
        // The message names "hsm server" when that mode caused the refusal, otherwise the current
        // crypto type.
        throw new Exception("sm1 un support the crypto type " + (GMSSLPkiCryptoInit.isHsmServer() ? "hsm server" : GMSSLPkiCryptoInit.getCryptoType()));
    }
}

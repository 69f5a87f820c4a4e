/*
 * Runs SM1 in ECB mode on the currently selected device, with encrypt and decrypt sharing ecb
 * through a direction flag. PCI_E, XDJA_HSM and DONGJIN_HSM go through GMSSLSymmetricEncryptUtils
 * with the SM1 ECB algorithm id and the caller's padding type. MINI_PCI_E calls the card on data
 * padded in software. Hsm server mode and every other type throw.
 */
package com.ralvalor.pki.gmssl.crypto.utils;

import com.ralvalor.SafeKey.utils.MiniPcieXKFUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfSymmetricKeyParameters;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdSymmetric;

/**
 * sm1 ecb 加解密工具类。SM1 只能在密码设备中运算（PCI-E 卡、云密码机、东进密码机、迷你PCI-E卡），
 * 其他密码设备类型抛出异常。填充同 GMSSLSM4ECBEncryptUtils。
 */
public class GMSSLSM1ECBEncryptUtils {

    public static byte[] encrypt(byte[] key, byte[] data, SdfSymmetricKeyParameters.PaddingType paddingType) throws Exception {
        return ecb(true, key, data, paddingType);
    }

    public static byte[] decrypt(byte[] key, byte[] data, SdfSymmetricKeyParameters.PaddingType paddingType) throws Exception {
        return ecb(false, key, data, paddingType);
    }

    private static byte[] ecb(boolean forEncryption, byte[] key, byte[] data, SdfSymmetricKeyParameters.PaddingType paddingType) throws Exception {
        // Checked before the switch, so hsm server mode rejects SM1 even when the configured type
        // is a device.
        if (!GMSSLPkiCryptoInit.isHsmServer()) {
            switch (GMSSLPkiCryptoInit.getCryptoType()) {
                case PCI_E:
                    return GMSSLSymmetricEncryptUtils.symmetricECBEncryptBySdf(forEncryption, SdfCryptoType.PCIE, paddingType, key, SdfAlgIdSymmetric.SGD_SM1_ECB, data);
                case XDJA_HSM:
                    return GMSSLSymmetricEncryptUtils.symmetricECBEncryptBySdf(forEncryption, SdfCryptoType.YUNHSM, paddingType, key, SdfAlgIdSymmetric.SGD_SM1_ECB, data);
                case DONGJIN_HSM:
                    return GMSSLSymmetricEncryptUtils.symmetricECBEncryptBySdf(forEncryption, SdfCryptoType.DONGJIN, paddingType, key, SdfAlgIdSymmetric.SGD_SM1_ECB, data);
                case MINI_PCI_E:
                    if (forEncryption) {
                        // ECB chains no blocks, so the card gets a null IV; mode 1 encrypts and 0
                        // decrypts, with padding added before and removed after the card call.
                        return MiniPcieXKFUtils.sm1(key, GMSSLSM4ECBEncryptUtils.pad(data, paddingType), 1, null);
                    }
                    return GMSSLSM4ECBEncryptUtils.unpad(MiniPcieXKFUtils.sm1(key, data, 0, null), paddingType);
                default:
                    break;
            }
        }
        // Reached both for hsm server mode and for any unlisted type; the message says which of
        // the two applied.
        throw new Exception("sm1 un support the crypto type " + (GMSSLPkiCryptoInit.isHsmServer() ? "hsm server" : GMSSLPkiCryptoInit.getCryptoType()));
    }
}

/*
 * Holds the SM4 ECB operations and the pad and unpad helpers that the SM1 and SM4 utilities share.
 * ecb routes each call by GMSSLPkiCryptoInit: SDF devices receive the padding type, while
 * MINI_PCI_E and BC use a no-padding cipher wrapped by pad and unpad. ByBC methods skip the device
 * choice and always run in software. ByYumhsm and sm4SymmetricWithPaddingByYunHsm go through ecb.
 * The Kek methods first recover or pass on a wrapped session key, then process the data.
 */
package com.ralvalor.pki.gmssl.crypto.utils;

import com.amazonaws.cloudhsm.jce.provider.attributes.KeyType;
import com.ralvalor.SafeKey.utils.MiniPcieXKFUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLBCCipherUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLHsmKeyStoreUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfSymmetricKeyParameters;
import com.ralvalor.pki.gmssl.crypto.utils.amazon.GMSSLAmazonUtils;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdSymmetric;

import java.util.Arrays;

import javax.crypto.BadPaddingException;

/**
 * sm4 ecb 加解密工具类。填充（NoPadding、PKCS5/PKCS7Padding、SSL3Padding）在软件中完成，与密码设备的填充方式一致：
 * PKCS5/PKCS7 填充 n 个值为 n 的字节，SSL3 填充 n 个值为 n-1 的字节。
 */
public class GMSSLSM4ECBEncryptUtils {

    /**
     * BC adds no padding here; pad and unpad supply it, and they treat PKCS5 and PKCS7
     * identically.
     */
    private static final String SM4_ECB_NO_PADDING = "SM4/ECB/NoPadding";

    /**
     * SM4 block length in bytes; unpad requires the decrypted data to be whole blocks and the
     * padding run to be 1 to 16 bytes long.
     */
    private static final int BLOCK_SIZE = 16;

    /**
     * 按当前密码设备类型加密：PCI-E 卡、云密码机、东进密码机在设备中运算，迷你PCI-E卡用卡内 SM4，其余使用BC软算法
     */
    public static byte[] encrypt(byte[] key, byte[] data, SdfSymmetricKeyParameters.PaddingType paddingType) throws Exception {
        return ecb(true, key, data, paddingType);
    }

    public static byte[] decrypt(byte[] key, byte[] data, SdfSymmetricKeyParameters.PaddingType paddingType) throws Exception {
        return ecb(false, key, data, paddingType);
    }

    private static byte[] ecb(boolean forEncryption, byte[] key, byte[] data, SdfSymmetricKeyParameters.PaddingType paddingType) throws Exception {
        if (GMSSLPkiCryptoInit.isHsmServer()) {
            return ecbByBC(forEncryption, key, data, paddingType);
        }
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case PCI_E:
                return GMSSLSymmetricEncryptUtils.symmetricECBEncryptBySdf(forEncryption, SdfCryptoType.PCIE, paddingType, key, SdfAlgIdSymmetric.SGD_SM4_ECB, data);
            case XDJA_HSM:
                return GMSSLSymmetricEncryptUtils.symmetricECBEncryptBySdf(forEncryption, SdfCryptoType.YUNHSM, paddingType, key, SdfAlgIdSymmetric.SGD_SM4_ECB, data);
            case DONGJIN_HSM:
                return GMSSLSymmetricEncryptUtils.symmetricECBEncryptBySdf(forEncryption, SdfCryptoType.DONGJIN, paddingType, key, SdfAlgIdSymmetric.SGD_SM4_ECB, data);
            case MINI_PCI_E:
                if (forEncryption) {
                    // Card call with mode 1 to encrypt and 0 to decrypt; the IV is null because
                    // ECB chains no blocks.
                    return MiniPcieXKFUtils.sm4(key, pad(data, paddingType), 1, null);
                }
                return unpad(MiniPcieXKFUtils.sm4(key, data, 0, null), paddingType);
            default:
                // Every type not named above encrypts with BC using the raw key bytes.
                return ecbByBC(forEncryption, key, data, paddingType);
        }
    }

    private static byte[] ecbByBC(boolean forEncryption, byte[] key, byte[] data, SdfSymmetricKeyParameters.PaddingType paddingType) throws Exception {
        if (forEncryption) {
            // The BC cipher only sees the padded result, so for NoPadding the data must already be
            // a multiple of 16 bytes.
            return GMSSLBCCipherUtils.symmetricECBEncrypt(SM4_ECB_NO_PADDING, key, pad(data, paddingType));
        }
        return unpad(GMSSLBCCipherUtils.symmetricECBDecrypt(SM4_ECB_NO_PADDING, key, data), paddingType);
    }

    /**
     * NoPadding sends the data to BC as is; decryption returns exactly as many bytes as it
     * receives.
     */
    public static byte[] encryptByBCWithNoPadding(byte[] key, byte[] data) throws Exception {
        return ecbByBC(true, key, data, SdfSymmetricKeyParameters.PaddingType.NoPadding);
    }

    public static byte[] decryptByBCWithNoPadding(byte[] key, byte[] data) throws Exception {
        return ecbByBC(false, key, data, SdfSymmetricKeyParameters.PaddingType.NoPadding);
    }

    /**
     * @return base64密文/明文，参数均为 base64
     */
    public static String decryptByBCWithNoPadding(String base64Key, String base64Data) throws Exception {
        // Both arguments are decoded first, so the key is base64 of its raw bytes, e.g. 24
        // characters for a 16-byte key.
        return GMSSLByteArrayUtils.base64Encode(decryptByBCWithNoPadding(GMSSLByteArrayUtils.base64Decode(base64Key),
                GMSSLByteArrayUtils.base64Decode(base64Data)));
    }

    public static byte[] encryptByBCWithPKCS5Padding(byte[] key, byte[] data) throws Exception {
        return ecbByBC(true, key, data, SdfSymmetricKeyParameters.PaddingType.PKCS5Padding);
    }

    public static byte[] decryptByBCWithPKCS5Padding(byte[] key, byte[] data) throws Exception {
        // Strips through unpad: a decrypted last byte of 0x04 removes four trailing bytes that
        // must all be 0x04.
        return ecbByBC(false, key, data, SdfSymmetricKeyParameters.PaddingType.PKCS5Padding);
    }

    public static String decryptByBCWithPKCS5Padding(String base64Key, String base64Data) throws Exception {
        return GMSSLByteArrayUtils.base64Encode(decryptByBCWithPKCS5Padding(GMSSLByteArrayUtils.base64Decode(base64Key),
                GMSSLByteArrayUtils.base64Decode(base64Data)));
    }

    public static String decryptByBCWithPKCS7Padding(String base64Key, String base64Data) throws Exception {
        // Calls ecbByBC directly with PKCS7Padding, so no device is consulted.
        return GMSSLByteArrayUtils.base64Encode(ecbByBC(false, GMSSLByteArrayUtils.base64Decode(base64Key),
                GMSSLByteArrayUtils.base64Decode(base64Data), SdfSymmetricKeyParameters.PaddingType.PKCS7Padding));
    }

    /**
     * 使用当前的密码设备 PKCS7 填充加密，参数及结果均为 base64
     */
    public static String encryptByYumhsmWithPKCS7Padding(String base64Key, String base64Data) throws Exception {
        // Despite the name, no particular device is required: this goes through ecb, so hsm server
        // mode and software types encrypt with BC.
        return GMSSLByteArrayUtils.base64Encode(sm4SymmetricWithPaddingByYunHsm(true, SdfSymmetricKeyParameters.PaddingType.PKCS7Padding,
                GMSSLByteArrayUtils.base64Decode(base64Key), GMSSLByteArrayUtils.base64Decode(base64Data)));
    }

    public static String decryptByYumhsmWithPKCS7Padding(String base64Key, String base64Data) throws Exception {
        return GMSSLByteArrayUtils.base64Encode(sm4SymmetricWithPaddingByYunHsm(false, SdfSymmetricKeyParameters.PaddingType.PKCS7Padding,
                GMSSLByteArrayUtils.base64Decode(base64Key), GMSSLByteArrayUtils.base64Decode(base64Data)));
    }

    /**
     * 使用当前的密码设备加解密，同 encrypt / decrypt
     */
    public static byte[] sm4SymmetricWithPaddingByYunHsm(boolean forEncryption, SdfSymmetricKeyParameters.PaddingType paddingType,
                                                         byte[] key, byte[] data) throws Exception {
        // Argument order differs from encrypt and decrypt: direction and padding type come first,
        // then key and data.
        return ecb(forEncryption, key, data, paddingType);
    }

    /**
     * 用 KEK 保护的会话密钥加密：encKey 为 kekIndex 处的密钥加密密钥（算法 keyEncryptKeyType）加密后的会话密钥，
     * 如 GMSSLKeKUtils.generateKek 的结果
     */
    public static byte[] encryptWithKek(byte[] encKey, int kekIndex, SdfAlgIdSymmetric keyEncryptKeyType, byte[] data,
                                        SdfSymmetricKeyParameters.PaddingType paddingType) throws Exception {
        return ecbWithKek(true, encKey, kekIndex, keyEncryptKeyType, data, paddingType);
    }

    public static byte[] decryptWithKek(byte[] encKey, int kekIndex, SdfAlgIdSymmetric keyEncryptKeyType, byte[] data,
                                        SdfSymmetricKeyParameters.PaddingType paddingType) throws Exception {
        return ecbWithKek(false, encKey, kekIndex, keyEncryptKeyType, data, paddingType);
    }

    /**
     * keyEncryptKeyType is used only on the SDF branches; the hsm server and AMAZON_HSM paths
     * ignore it and rely on kekIndex alone.
     */
    private static byte[] ecbWithKek(boolean forEncryption, byte[] encKey, int kekIndex, SdfAlgIdSymmetric keyEncryptKeyType,
                                     byte[] data, SdfSymmetricKeyParameters.PaddingType paddingType) throws Exception {
        if (GMSSLPkiCryptoInit.isHsmServer()) {
            // The session key was wrapped in software with the key store's symmetric key (see
            // GMSSLKeKUtils.generateKek).
            byte[] kek = GMSSLHsmKeyStoreUtils.getSymKey(kekIndex).getSecretKey().getEncoded();
            // encKey is unwrapped with SM4 ECB and no padding, so it must be whole 16-byte blocks;
            // the resulting session key then drives ecbByBC with the caller's padding.
            return ecbByBC(forEncryption, decryptByBCWithNoPadding(kek, encKey), data, paddingType);
        }
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case PCI_E:
                // Wrapped key, KEK index and KEK algorithm all go to GMSSLSymmetricEncryptUtils;
                // this method recovers no session key on the SDF branches.
                return GMSSLSymmetricEncryptUtils.symmetricECBEncryptWithKekBySdf(forEncryption, SdfCryptoType.PCIE, paddingType,
                        keyEncryptKeyType, kekIndex, encKey, SdfAlgIdSymmetric.SGD_SM4_ECB, data);
            case XDJA_HSM:
                return GMSSLSymmetricEncryptUtils.symmetricECBEncryptWithKekBySdf(forEncryption, SdfCryptoType.YUNHSM, paddingType,
                        keyEncryptKeyType, kekIndex, encKey, SdfAlgIdSymmetric.SGD_SM4_ECB, data);
            case DONGJIN_HSM:
                return GMSSLSymmetricEncryptUtils.symmetricECBEncryptWithKekBySdf(forEncryption, SdfCryptoType.DONGJIN, paddingType,
                        keyEncryptKeyType, kekIndex, encKey, SdfAlgIdSymmetric.SGD_SM4_ECB, data);
            case AMAZON_HSM: {
                // The session key was wrapped with the HSM's AES key labelled kekIndex.
                byte[] kek = GMSSLAmazonUtils.getKeyByUsingAttributesMap(String.valueOf(kekIndex), KeyType.AES).getEncoded();
                // The wrapped session key is decrypted with AES-128 ECB and no padding before SM4
                // runs in software with it.
                byte[] key = GMSSLAES128ECBEncryptUtils.decrypt(kek, encKey, SdfSymmetricKeyParameters.PaddingType.NoPadding);
                return ecbByBC(forEncryption, key, data, paddingType);
            }
            default:
                // Every other type, MINI_PCI_E included, throws.
                throw new Exception("kek method un support the crypto type " + GMSSLPkiCryptoInit.getCryptoType());
        }
    }

    /**
     * Returns the same array for NoPadding; otherwise calls GMSSLX509Utils.paddingData, passing
     * true for every type except SSL3Padding.
     */
    static byte[] pad(byte[] data, SdfSymmetricKeyParameters.PaddingType paddingType) {
        if (paddingType == SdfSymmetricKeyParameters.PaddingType.NoPadding) {
            return data;
        }
        return GMSSLX509Utils.paddingData(data, paddingType != SdfSymmetricKeyParameters.PaddingType.SSL3Padding);
    }

    /**
     * Length must be a positive multiple of 16 before the last byte sets the run. PKCS example: 32
     * bytes ending in 0x0C give a run of 12, bytes 20 to 31 must all be 0x0C, and 20 bytes remain.
     * SSL3 example: a last byte of 0x0B gives a run of 12 bytes of 0x0B, again leaving 20.
     */
    static byte[] unpad(byte[] data, SdfSymmetricKeyParameters.PaddingType paddingType) throws BadPaddingException {
        if (paddingType == SdfSymmetricKeyParameters.PaddingType.NoPadding) {
            return data;
        }
        if (data.length == 0 || data.length % BLOCK_SIZE != 0) {
            throw new BadPaddingException("decrypt error, data length is " + data.length);
        }
        // Masking reads the byte as 0 to 255, so a tail byte of 0x80 becomes 128 rather than a
        // negative length.
        int padding = data[data.length - 1] & 0xFF;
        int paddingLength = paddingType == SdfSymmetricKeyParameters.PaddingType.SSL3Padding ? padding + 1 : padding;
        // Rejects a PKCS last byte of 0 or above 16 and an SSL3 last byte above 15; an SSL3 last
        // byte of 0 is valid and strips one byte.
        if (paddingLength < 1 || paddingLength > BLOCK_SIZE) {
            throw new BadPaddingException("decrypt error, padding is " + padding);
        }
        // Every byte in the run, the last included, must equal the value read; a single mismatch
        // throws instead of returning partly stripped data.
        for (int i = data.length - paddingLength; i < data.length; i++) {
            if ((data[i] & 0xFF) != padding) {
                throw new BadPaddingException("decrypt error, padding is corrupted");
            }
        }
        // Returns a new, shorter array and leaves the decrypted input unchanged.
        return Arrays.copyOf(data, data.length - paddingLength);
    }
}

/*
 * Performs SM4/SM1 symmetric encryption and decryption either in software through the Bouncy
 * Castle JCE provider or through an SDF cipher chosen by SdfCryptoType. The static block registers
 * the BC provider at class load, so the later Cipher.getInstance(..., "BC") calls can find it. The
 * non-KEK SDF methods first read the global crypto type from GMSSLPkiCryptoInit; for SANC_HSM they
 * hand off to per-algorithm ECB/CBC helper classes instead. The other SDF paths follow one fixed
 * sequence: build SdfSymmetricKeyParameters (wrapped with the IV for CBC), call init, call
 * doFinal, and release in a finally block.
 */
package com.ralvalor.pki.gmssl.crypto.utils;

import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfSymmetricCipher;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfSymmetricKeyParameters;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdSymmetric;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLCryptoType;

import java.security.Key;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 对称算法加密解密，包括sm4、sm1
 */
public class GMSSLSymmetricEncryptUtils {
    /**
     * Algorithm label put on every SecretKeySpec built here, whichever transformation encryptType
     * names.
     */
    private static final String SM4_ALGORITHM = "SM4";

    // 未注册BC提供器时进行注册
    static {
        // The lookup by name keeps the provider from being added twice when another class, such as
        // GMSSLSM4BlockCipherUtils, has already registered it.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * BC软算法对称加密填充类型
     */
    public enum EncryptTypeByBC {
        /**
         * Each name is a full JCE "algorithm/mode/padding" transformation string passed unchanged
         * to Cipher.getInstance; with NoPadding the input length must be a multiple of the 16-byte
         * SM4 block or doFinal fails.
         */
        SM4_ECB_NoPadding("SM4/ECB/NoPadding"),
        SM4_ECB_PKCS5Padding("SM4/ECB/PKCS5Padding"),
        SM4_ECB_PKCS7Padding("SM4/ECB/PKCS7Padding"),

        SM4_CBC_NoPadding("SM4/CBC/NoPadding"),
        SM4_CBC_PKCS5Padding("SM4/CBC/PKCS5Padding"),
        SM4_CBC_PKCS7Padding("SM4/CBC/PKCS7Padding"),

        AES_CCM_NoPadding("AES/CCM/NoPadding");

        private String name;

        EncryptTypeByBC(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * 采用BC的sm4进行对称CBC加解密
     * @param forEncryption True为加密，False为解密
     * @param encryptType 填充类型
     * @param key 密钥
     * @param data 待加密解密的数据
     * @param initIV 初始向量
     * @return byte[] 加密或解密后的字符串
     */
    public static byte[] symmetricCBCEncryptByBC(boolean forEncryption, EncryptTypeByBC encryptType,
                                                 byte[] key, byte[] data, byte[] initIV) throws Exception {
        // A new Cipher is created per call, so no cipher state is shared between threads or calls.
        Cipher cipher = Cipher.getInstance(encryptType.getName(), "BC");
        Key keySpec = new SecretKeySpec(key, SM4_ALGORITHM);

        // The same IvParameterSpec is used in both directions, so decryption needs the exact IV
        // used for encryption.
        if (forEncryption) {
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(initIV));
        } else {
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(initIV));
        }

        // doFinal handles all of data in one pass; with a padding transformation a 20-byte
        // plaintext encrypts to 32 bytes (two blocks), and decrypting those 32 bytes strips the
        // padding back to 20.
        return cipher.doFinal(data);
    }

    /**
     * 采用BC的sm4进行对称ECB加解密
     * @param forEncryption True为加密，False为解密
     * @param encryptType 填充类型
     * @param key 密钥
     * @param data 待加密解密的数据
     * @return byte[] 加密或解密后的字符串
     */
    public static byte[] symmetricECBEncryptByBC(boolean forEncryption, EncryptTypeByBC encryptType,
                                                 byte[] key, byte[] data) throws Exception{
        Cipher cipher = Cipher.getInstance(encryptType.getName(), "BC");
        Key keySpec = new SecretKeySpec(key, SM4_ALGORITHM);

        if (forEncryption) {
            // No IV is supplied here, so this method is meant for the ECB entries of
            // EncryptTypeByBC.
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        } else {
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
        }

        return cipher.doFinal(data);
    }

    /**
     * 提供sdf加密机ECB加解密
     * @param forEncryption True为加密，False为解密
     * @param sdfCryptoType 加密机类型
     * @param key 密钥
     * @param data 待加密解密的数据
     * @return byte[] 加密或解密后的字符串
     */
    public static byte[] symmetricECBEncryptBySdf(boolean forEncryption, SdfCryptoType sdfCryptoType, SdfSymmetricKeyParameters.PaddingType paddingType,
                                                  byte[] key, SdfAlgIdSymmetric algIdSymmetric, byte[] data) throws Exception{
        // The global crypto type is read on every call, so routing follows the current
        // initialisation; in this branch sdfCryptoType is ignored.
        if (GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            // Only SGD_SM4_ECB reaches the SM4 helper; any other algIdSymmetric value, not just
            // SM1, is sent to the SM1 helper.
            if (algIdSymmetric == SdfAlgIdSymmetric.SGD_SM4_ECB) {
                if (forEncryption) {
                    return GMSSLSM4ECBEncryptUtils.encrypt(key, data, paddingType);
                } else {
                    return GMSSLSM4ECBEncryptUtils.decrypt(key, data, paddingType);
                }
            } else {
                if (forEncryption) {
                    return GMSSLSM1ECBEncryptUtils.encrypt(key, data, paddingType);
                } else {
                    return GMSSLSM1ECBEncryptUtils.decrypt(key, data, paddingType);
                }
            }
        } else {
            // The key is passed as raw key material together with the padding and algorithm id for
            // the device cipher.
            CipherParameters param = new SdfSymmetricKeyParameters(paddingType, algIdSymmetric, key);

            SdfSymmetricCipher sdfSymmetric = new SdfSymmetricCipher(sdfCryptoType);
            byte[] output;
            try {
                sdfSymmetric.init(forEncryption, param);
                output = sdfSymmetric.doFinal(data);
            } finally {
                // Release runs in finally so the device handle is freed even when init or doFinal
                // throws; the cipher is never reused after this.
                sdfSymmetric.release();
            }

            return output;
        }

    }

    /**
     * The key is supplied with a key-encryption-key type and index, and the cipher resolves the
     * working key from these. This method never checks GMSSLPkiCryptoInit, so even under SANC_HSM
     * it goes through SdfSymmetricCipher.
     */
    public static byte[] symmetricECBEncryptWithKekBySdf(boolean forEncryption, SdfCryptoType sdfCryptoType, SdfSymmetricKeyParameters.PaddingType paddingType,
                                                         SdfAlgIdSymmetric keyEncryptKeyType, int index, byte[] key,
                                                         SdfAlgIdSymmetric algIdSymmetric, byte[] data) throws Exception {
        CipherParameters param = new SdfSymmetricKeyParameters(keyEncryptKeyType, paddingType, algIdSymmetric, index, key);

        SdfSymmetricCipher sdfSymmetric = new SdfSymmetricCipher(sdfCryptoType);
        byte[] output;
        try {
            sdfSymmetric.init(forEncryption, param);
            output = sdfSymmetric.doFinal(data);
        } finally {
            sdfSymmetric.release();
        }

        return output;
    }

    /**
     * 提供sdf加密机CBC加解密
     * @param forEncryption True为加密，False为解密
     * @param sdfCryptoType 加密机类型
     * @param key 密钥
     * @param data 待加密解密的数据
     * @return byte[] 加密或解密后的字符串
     */
    public static byte[] symmetricCBCEncryptBySdf(boolean forEncryption, SdfCryptoType sdfCryptoType, SdfSymmetricKeyParameters.PaddingType paddingType,
                                                  byte[] key, SdfAlgIdSymmetric algIdSymmetric, byte[] iv, byte[] data) throws Exception{
        if (GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            // Same routing as the ECB method, but the SM4 helper is chosen only for SGD_SM4_CBC,
            // and the IV is forwarded to either helper.
            if (algIdSymmetric == SdfAlgIdSymmetric.SGD_SM4_CBC) {
                if (forEncryption) {
                    return GMSSLSM4CBCEncryptUtils.encrypt(key, data, iv, paddingType);
                } else {
                    return GMSSLSM4CBCEncryptUtils.decrypt(key, data, iv, paddingType);
                }
            } else {
                if (forEncryption) {
                    return GMSSLSM1CBCEncryptUtils.encrypt(key, data, iv, paddingType);
                } else {
                    return GMSSLSM1CBCEncryptUtils.decrypt(key, data, iv, paddingType);
                }
            }
        } else {
            CipherParameters param = new SdfSymmetricKeyParameters(paddingType, algIdSymmetric, key);
            // The IV travels as a ParametersWithIV wrapper around the key parameters, which is the
            // Bouncy Castle convention for passing an IV into init.
            param = new ParametersWithIV(param, iv);

            SdfSymmetricCipher sdfSymmetric = new SdfSymmetricCipher(sdfCryptoType);
            byte[] output;
            try {
                sdfSymmetric.init(forEncryption, param);
                output = sdfSymmetric.doFinal(data);
            } finally {
                sdfSymmetric.release();
            }

            return output;
        }
    }

    public static byte[] symmetricCBCEncryptWithKekBySdf(boolean forEncryption, SdfCryptoType sdfCryptoType, SdfSymmetricKeyParameters.PaddingType paddingType, SdfAlgIdSymmetric keyEncryptKeyType
                                                                      , int index, byte[] key, SdfAlgIdSymmetric algIdSymmetric, byte[] iv, byte[] data) throws Exception{
        CipherParameters param = new SdfSymmetricKeyParameters(keyEncryptKeyType, paddingType, algIdSymmetric, index, key);
        // As in the plain CBC method, the IV wraps the KEK-based key parameters rather than being
        // passed separately to the cipher.
        param = new ParametersWithIV(param, iv);

        SdfSymmetricCipher sdfSymmetric = new SdfSymmetricCipher(sdfCryptoType);
        byte[] output;
        try {
            sdfSymmetric.init(forEncryption, param);
            output = sdfSymmetric.doFinal(data);
        } finally {
            sdfSymmetric.release();
        }

        return output;
    }
}

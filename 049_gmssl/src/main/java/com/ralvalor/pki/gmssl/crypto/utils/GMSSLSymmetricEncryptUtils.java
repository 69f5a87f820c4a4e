/*
 * Encrypts and decrypts data with symmetric ciphers along two paths. The software path uses the BC
 * JCE provider, which is registered once when the class loads. The device path builds
 * SdfSymmetricKeyParameters and runs them through a new SdfSymmetricCipher on each call: init,
 * then doFinal, then release in a finally block. Before choosing a path, the device methods read
 * the global crypto type from GMSSLPkiCryptoInit. For an HSM server or the AMAZON_HSM and SANC_HSM
 * types, the plain-key ECB and CBC methods hand the work to the SM4 or SM1 helper classes, and
 * DONGJIN_HSM overrides the caller's SdfCryptoType.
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
 * 国密对称加密工具类
 */
public class GMSSLSymmetricEncryptUtils {

    /**
     * Key algorithm name given to every SecretKeySpec built by the two BC methods, whichever
     * EncryptTypeByBC transformation the caller picks.
     */
    private static final String SM4_ALGORITHM = "SM4";

    static {
        // Adds BC only when no provider named "BC" is installed, so repeated or shared
        // registration does not add a duplicate. Every Cipher.getInstance call below asks for "BC"
        // by name and depends on it being present.
        if(Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * BC支持的对称加密类型
     */
    public enum EncryptTypeByBC {

        /**
         * SM4/ECB无填充模式
         */
        SM4_ECB_NoPadding("SM4/ECB/NoPadding"),

        /**
         * SM4/ECB PKCS5填充
         */
        SM4_ECB_PKCS5Padding("SM4/ECB/PKCS5Padding"),

        /**
         * SM4/ECB PKCS7填充
         */
        SM4_ECB_PKCS7Padding("SM4/ECB/PKCS7Padding"),

        /**
         * SM4/CBC无填充模式
         */
        SM4_CBC_NoPadding("SM4/CBC/NoPadding"),

        /**
         * SM4/CBC PKCS5填充
         */
        SM4_CBC_PKCS5Padding("SM4/CBC/PKCS5Padding"),

        /**
         * SM4/CBC PKCS7填充
         */
        SM4_CBC_PKCS7Padding("SM4/CBC/PKCS7Padding"),

        /**
         * AES/CCM无填充模式
         */
        AES_CCM_NoPadding("AES/CCM/NoPadding"),
        ;

        /**
         * Full JCE transformation string in "algorithm/mode/padding" form, passed as is to
         * Cipher.getInstance.
         */
        private String name;

        private EncryptTypeByBC(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * 软算法-对称CBC模式加解密算法(公共方法-提供调用法)
     * @param forEncryption true为加密|false为解密
     * @param encryptType 加密算法类型(参见EncryptTypeByBC)
     * @param key 密钥
     * @param data  要加密/解密的数据
     * @param initIV 初始向量
     * @return 加密/解密后的数据
     * @throws Exception 加解密算法异常
     */
    public static byte[] symmetricCBCEncryptByBC(boolean forEncryption, EncryptTypeByBC encryptType, byte[] key, byte[] data, byte[] initIV) throws Exception {
        // The mode and padding come only from the enum's transformation string; the method name
        // does not constrain them.
        Cipher cipher = Cipher.getInstance(encryptType.getName(), "BC");
        Key keySpec = new SecretKeySpec(key, SM4_ALGORITHM);
        if(forEncryption) {
            // The IV is wrapped without copying or checks, so its length must match the cipher
            // block, which is 16 bytes for SM4.
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(initIV));
        } else {
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(initIV));
        }
        // Processes the whole buffer in one doFinal call. With a NoPadding type the input length
        // must be a multiple of 16. With PKCS5 or PKCS7 padding, encrypting 20 bytes gives 32
        // bytes, and encrypting 32 bytes gives 48 because a full padding block is added.
        return cipher.doFinal(data);
    }

    /**
     * 软算法-对称ECB加解密模式(公共方法-提供调用法)
     * @param forEncryption true为加密|false为解密
     * @param encryptType 加密算法类型(参见EncryptTypeByBC)
     * @param key 密钥
     * @param data 需要加密/解密的数据
     * @return 加密/解密后的数据
     * @throws Exception 加解密算法异常
     */
    public static byte[] symmetricECBEncryptByBC(boolean forEncryption, EncryptTypeByBC encryptType, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(encryptType.getName(), "BC");
        Key keySpec = new SecretKeySpec(key, SM4_ALGORITHM);
        if(forEncryption) {
            // ECB takes no IV, so only the key is passed to init.
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        } else {
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
        }
        return cipher.doFinal(data);
    }

    /**
     * 硬算法软算法通用-对称ECB模式加解密算法(公共方法-提供调用法)
     * @param forEncryption true为加密|false为解密
     * @param sdfCryptoType 密咭算法类型枚举 SdfCryptoType
     * @param paddingType 填充方式(无填充不支持，长度按16字节对其)
     * @param key 密钥
     * @param symmetric 加密算法类型
     * @param data 需要加解密的数据
     * @return 加密/解密后的数据
     * @throws Exception 加解密算法异常
     */
    public static byte[] symmetricECBEncryptBySdf(boolean forEncryption, SdfCryptoType sdfCryptoType, SdfSymmetricKeyParameters.PaddingType paddingType, byte[] key, SdfAlgIdSymmetric symmetric, byte[] data) throws Exception {

        // This branch returns before the DONGJIN override and before sdfCryptoType is read, so for
        // these crypto types the sdfCryptoType argument has no effect.
        if(GMSSLPkiCryptoInit.isHsmServer() || GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.AMAZON_HSM || GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            // Only SGD_SM4_ECB goes to the SM4 helper. Every other symmetric value, including
            // non-ECB identifiers, is sent to the SM1 ECB helper.
            if(symmetric == SdfAlgIdSymmetric.SGD_SM4_ECB) {
                if(forEncryption) {
                    return GMSSLSM4ECBEncryptUtils.encrypt(key, data, paddingType);
                } else {
                    return GMSSLSM4ECBEncryptUtils.decrypt(key, data, paddingType);
                }
            } else {
                if(forEncryption) {
                    return GMSSLSM1ECBEncryptUtils.encrypt(key, data, paddingType);
                } else {
                    return GMSSLSM1ECBEncryptUtils.decrypt(key, data, paddingType);
                }
            }
        }

        // The caller's SdfCryptoType is replaced whenever the global type is DONGJIN_HSM, so the
        // configured device takes priority over the argument.
        if(GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.DONGJIN_HSM) {
            sdfCryptoType = SdfCryptoType.DONGJIN;
        }

        // The three-argument form carries the key itself rather than a KEK reference.
        CipherParameters param = new SdfSymmetricKeyParameters(paddingType, symmetric, key);
        SdfSymmetricCipher sdfSymmetric = new SdfSymmetricCipher(sdfCryptoType);
        byte[] output;
        try {
            // init and doFinal sit inside try so that release runs on the per-call cipher even
            // when either one throws. The output is returned only after release.
            sdfSymmetric.init(forEncryption, param);
            output = sdfSymmetric.doFinal(data);
        } finally {
            sdfSymmetric.release();
        }
        return output;
    }

    /**
     * 硬算法软算法通用-对称ECB模式加解密算法(KEK加密数据)(公共方法-提供调用法)
     * @param forEncryption true为加密|false为解密
     * @param sdfCryptoType 密咭算法类型枚举 SdfCryptoType
     * @param paddingType 填充方式(无填充不支持，长度按16字节对其)
     * @param keyEncryptKeyType 密钥加密密钥 加密类型(公钥|对称密钥)
     * @param kekIndex 密钥加密密钥索引(加密类型为公钥时有效)
     * @param kek 密钥加密密钥(如果加密类型为公钥,则为公钥加密私钥的密文|如果加密类型为对称密钥，则为原始数据)
     * @param symmetric 加密算法类型
     * @param data 需要加解密的数据
     * @return 加密/解密后的数据
     * @throws Exception 加解密算法异常
     */
    public static byte[] symmetricECBEncryptWithKekBySdf(boolean forEncryption, SdfCryptoType sdfCryptoType, SdfSymmetricKeyParameters.PaddingType paddingType, SdfAlgIdSymmetric keyEncryptKeyType, int kekIndex, byte[] kek, SdfAlgIdSymmetric symmetric, byte[] data) throws Exception {

        // Unlike the plain-key methods, the KEK methods have no HSM-server, Amazon or SANC branch,
        // so they always go through SdfSymmetricCipher, with only the DONGJIN override applied.
        if(GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.DONGJIN_HSM) {
            sdfCryptoType = SdfCryptoType.DONGJIN;
        }

        // The five-argument form carries the KEK type, KEK index and KEK bytes instead of a data
        // key. Per the parameter docs, the index matters only when the KEK type is a public key,
        // and then kek holds the encrypted private key.
        CipherParameters param = new SdfSymmetricKeyParameters(keyEncryptKeyType, paddingType, symmetric, kekIndex, kek);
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
     * 硬算法软算法通用-对称CBC模式加解密算法(公共方法-提供调用法)
     * @param forEncryption true为加密|false为解密
     * @param sdfCryptoType 密咭算法类型枚举 SdfCryptoType
     * @param paddingType 填充模式(无填充不支持，长度按16字节对其)
     * @param key 密钥
     * @param symmetric 加密算法类型
     * @param iv 初始向量
     * @param data 需要加解密的数据
     * @return 加密/解密后的数据
     * @throws Exception 加解密算法异常
     */
    public static byte[] symmetricCBCEncryptBySdf(boolean forEncryption, SdfCryptoType sdfCryptoType, SdfSymmetricKeyParameters.PaddingType paddingType, byte[] key, SdfAlgIdSymmetric symmetric, byte[] iv,  byte[] data) throws Exception {

        if(GMSSLPkiCryptoInit.isHsmServer() || GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.AMAZON_HSM || GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            // Only SGD_SM4_CBC goes to the SM4 CBC helper, and any other value goes to the SM1 CBC
            // helper. Both helpers receive the IV directly.
            if(symmetric == SdfAlgIdSymmetric.SGD_SM4_CBC) {
                if(forEncryption) {
                    return GMSSLSM4CBCEncryptUtils.encrypt(key, data, iv, paddingType);
                } else {
                    return GMSSLSM4CBCEncryptUtils.decrypt(key, data, iv, paddingType);
                }
            } else {
                if(forEncryption) {
                    return GMSSLSM1CBCEncryptUtils.encrypt(key, data, iv, paddingType);
                } else {
                    return GMSSLSM1CBCEncryptUtils.decrypt(key, data, iv, paddingType);
                }
            }
        }

        if(GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.DONGJIN_HSM) {
            sdfCryptoType = SdfCryptoType.DONGJIN;
        }

        CipherParameters param = new SdfSymmetricKeyParameters(paddingType, symmetric, key);
        // The key parameters are wrapped in BouncyCastle's ParametersWithIV, so the cipher's
        // single init call receives both the key and the IV.
        ParametersWithIV ivParam = new ParametersWithIV(param, iv);
        SdfSymmetricCipher sdfSymmetric = new SdfSymmetricCipher(sdfCryptoType);
        byte[] output;
        try {
            sdfSymmetric.init(forEncryption, ivParam);
            output = sdfSymmetric.doFinal(data);
        } finally {
            sdfSymmetric.release();
        }
        return output;
    }

    /**
     * 硬算法软算法通用-对称CBC模式加解密算法(KEK加密数据)(公共方法-提供调用法)
     * @param forEncryption true为加密|false为解密
     * @param sdfCryptoType 密咭算法类型枚举 SdfCryptoType
     * @param paddingType 填充模式(无填充不支持，长度按16字节对其)
     * @param keyEncryptKeyType 密钥加密密钥 加密类型(公钥|对称密钥)
     * @param kekIndex 密钥加密密钥索引(加密类型为公钥时有效)
     * @param kek 密钥加密密钥(如果加密类型为公钥,则为公钥加密私钥的密文|如果加密类型为对称密钥，则为原始数据)
     * @param symmetric 加密算法类型
     * @param iv 初始向量
     * @param data 需要加解密的数据
     * @return 加密/解密后的数据
     * @throws Exception 加解密算法异常
     */
    public static byte[] symmetricCBCEncryptWithKekBySdf(boolean forEncryption, SdfCryptoType sdfCryptoType, SdfSymmetricKeyParameters.PaddingType paddingType, SdfAlgIdSymmetric keyEncryptKeyType, int kekIndex, byte[] kek, SdfAlgIdSymmetric symmetric, byte[] iv, byte[] data) throws Exception {

        if(GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.DONGJIN_HSM) {
            sdfCryptoType = SdfCryptoType.DONGJIN;
        }

        CipherParameters param = new SdfSymmetricKeyParameters(keyEncryptKeyType, paddingType, symmetric, kekIndex, kek);
        // Same wrapping as the plain-key CBC path, but around the KEK-based parameters, so the IV
        // reaches the cipher together with the KEK description.
        ParametersWithIV ivParam = new ParametersWithIV(param, iv);
        SdfSymmetricCipher sdfSymmetric = new SdfSymmetricCipher(sdfCryptoType);
        byte[] output;
        try {
            sdfSymmetric.init(forEncryption, ivParam);
            output = sdfSymmetric.doFinal(data);
        } finally {
            sdfSymmetric.release();
        }
        return output;
    }

}

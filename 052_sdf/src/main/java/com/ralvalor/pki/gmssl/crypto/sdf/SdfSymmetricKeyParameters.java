/*
 * Carries what SdfSymmetricCipher.init needs to obtain a device key: how the key is supplied, the
 * padding, the block cipher algorithm, and the material for that supply type. Four convenience
 * constructors each fix a supply type and delegate to the full constructor: an internal private
 * key with a protected key, a key-encryption key index with a protected key, plain key bytes, or
 * an SM2 public key for a device-generated key. The full constructor copies the key bytes, so
 * later changes to the caller's array do not reach the parameters. There are only getters, so
 * nothing is changed after construction.
 */
package com.ralvalor.pki.gmssl.crypto.sdf;

import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdSymmetric;

import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;

import org.bouncycastle.crypto.CipherParameters;

/**
 * Sdf对称密钥参数
 * 此类作为密钥参数的实例传入SdfSymmetricCipher
 */
public class SdfSymmetricKeyParameters implements CipherParameters {

    //计算密钥参数
    private byte[] key;

    /**
     * 对称密钥加密类型
     */
    private KeyCipherType keyCipherType;

    /**
     * 输入长度补码模式
     * 加密调用时先调用{@link SdfSymmetricCipher#getEncryptionLength(int, PaddingType)}再加密
     */
    private final PaddingType paddingType;

    /**
     * 加密保护密钥类型
     * 当 {@code keyCipherType} 为 KEK 时，需要指定加密密钥类型和密钥索引
     */
    private SdfAlgIdSymmetric keyEncryptKeyType;

    /**
     * 分组密码算法
     */
    private SdfAlgIdSymmetric sdfAlgIdBlockCipher;


    //非对称秘钥指定

    private SdfPrivateKey sdfPrivateKey;

    // 软件公钥
    private PublicKey publicKey;


    /**
     * 构造秘钥参数 - 使用非对称私钥加密
     */
    public SdfSymmetricKeyParameters(SdfSymmetricKeyParameters.KeyCipherType keyCipherType, SdfSymmetricKeyParameters
            .PaddingType paddingType, SdfAlgIdSymmetric
                                             sdfAlgIdBlockCipher, SdfPrivateKey sdfPrivateKey, byte[] cipherKey) {
        // For ECC_CIPHER or RSA_CIPHER: cipherKey is the protected key and sdfPrivateKey names the
        // internal key that decrypts it; keyEncryptKeyType and publicKey stay null.
        this(null, keyCipherType, paddingType, sdfAlgIdBlockCipher, sdfPrivateKey, null, cipherKey, 0, cipherKey
                .length);
    }

    /**
     * 构造秘钥参数 - 使用密钥加密密钥加密
     */
    public SdfSymmetricKeyParameters(SdfAlgIdSymmetric keyEncryptKeyType, SdfSymmetricKeyParameters.PaddingType
            paddingType, SdfAlgIdSymmetric sdfAlgIdBlockCipher, int index, byte[] cipherKey) {
        // The KEK index is wrapped in an SdfPrivateKey, so getPrivateKeyIndex, which init reads
        // for KEK, returns it.
        this(keyEncryptKeyType, KeyCipherType.KEK, paddingType, sdfAlgIdBlockCipher, new SdfPrivateKey(index), null,
                cipherKey, 0, cipherKey.length);
    }

    /**
     * 构造秘钥参数 - 明文密钥
     */
    public SdfSymmetricKeyParameters(SdfSymmetricKeyParameters.PaddingType paddingType, SdfAlgIdSymmetric
            sdfAlgIdBlockCipher, byte[] key) {
        // Plain key bytes; SdfSymmetricCipher.init rejects any length other than 16.
        this(null, KeyCipherType.PLAIN, paddingType, sdfAlgIdBlockCipher, null, null, key, 0, key.length);
    }

    /**
     * 构造秘钥参数 - 协商密钥
     */
    public SdfSymmetricKeyParameters(SdfSymmetricKeyParameters.PaddingType paddingType, SdfAlgIdSymmetric
            sdfAlgIdBlockCipher, ECPublicKey publicKey) {
        // keyLen 0 leaves key null; init then fills the cipher's key from the device instead.
        this(null, KeyCipherType.NONE, paddingType, sdfAlgIdBlockCipher, null, publicKey, null, 0, 0);
    }

    /**
     * 构造秘钥参数
     *
     * @param keyEncryptKeyType   对称加密算法 当keyCipherType为KEK时指定 其他凭空填
     * @param keyCipherType       加密类型
     * @param sdfAlgIdBlockCipher 分组对称密码算法
     * @param sdfPrivateKey       非对称密钥句柄
     * @param key                 加密源
     * @param keyOff              offset
     * @param keyLen              长度
     */
    public SdfSymmetricKeyParameters(SdfAlgIdSymmetric keyEncryptKeyType, KeyCipherType keyCipherType,
                                     PaddingType paddingType, SdfAlgIdSymmetric sdfAlgIdBlockCipher,
                                     SdfPrivateKey sdfPrivateKey, PublicKey publicKey, byte[] key, int keyOff,
                                     int keyLen) {
        // Only ECC_CIPHER is checked for a private key here; no other type is validated in this
        // constructor.
        if (keyCipherType == KeyCipherType.ECC_CIPHER && sdfPrivateKey == null) {
            throw new IllegalArgumentException("key cipher type is ecc, private key is not null");
        }

        this.keyEncryptKeyType = keyEncryptKeyType;
        this.keyCipherType = keyCipherType;
        this.paddingType = paddingType;
        this.sdfAlgIdBlockCipher = sdfAlgIdBlockCipher;
        this.sdfPrivateKey = sdfPrivateKey;
        this.publicKey = publicKey;
        // Copies keyLen bytes starting at keyOff; for example, keyOff 0 and keyLen 16 copy a whole
        // 16-byte key. With keyLen 0 or less, key stays null.
        if (keyLen > 0) {
            this.key = new byte[keyLen];
            System.arraycopy(key, keyOff, this.key, 0, keyLen);
        }
    }

    public SdfAlgIdSymmetric getKeyEncryptKeyType() {
        return keyEncryptKeyType;
    }

    /**
     * Dereferences sdfPrivateKey, so it throws NullPointerException for parameters from the PLAIN
     * and NONE constructors, which pass no private key.
     */
    public int getPrivateKeyIndex() {
        return sdfPrivateKey.getIndex();
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public byte[] getKey() {
        return key;
    }

    public KeyCipherType getKeyCipherType() {
        return keyCipherType;
    }

    public PaddingType getPaddingType() {
        return paddingType;
    }

    public SdfAlgIdSymmetric getSdfAlgIdBlockCipher() {
        return sdfAlgIdBlockCipher;
    }

    public SdfPrivateKey getSdfPrivateKey() {
        return sdfPrivateKey;
    }

    /**
     * 构造枚举 填充模式枚举类型：No不填充、P5Padding 5填充、P7Padding 7填充和S3Padding 3填充(Byte值需为int)
     */
    public enum PaddingType {
        /**
         * 不填充
         */
        NoPadding,
        /**
         * PKCS5填充
         */
        PKCS5Padding,
        /**
         * PKCS7填充
         */
        PKCS7Padding,
        /**
         * SSL3填充
         */
        SSL3Padding
    }

    /**
     * 构造枚举 分组对称密码加解密密钥枚举类型：以下为枚举
     * NONE: 使用生成密钥
     * PLAIN: 明文密钥
     * ECC_CIPHER: 密钥密文通过内部指定ECC私钥加密
     * RSA_CIPHER: 密钥密文通过内部指定RSA私钥加密
     * KEK: 密钥密文通过密钥加密密钥内部索引加密
     */
    public enum KeyCipherType {
        /**
         * 使用生成密钥
         */
        NONE,
        /**
         * 明文密钥
         */
        PLAIN,
        /**
         * 密钥密文通过内部指定私钥ecc加密
         */
        ECC_CIPHER,
        /**
         * 密钥密文通过内部指定私钥rsa加密
         */
        RSA_CIPHER,
        /**
         * 密钥密文通过密钥加密密钥内部索引加密
         */
        KEK
    }
}

/*
 * Wraps an SdfSDK for session-key operations: the device either generates a symmetric key
 * protected under an external SM2 or RSA public key, or imports one by decrypting it with an
 * internal private key or a key-encryption key, or from plain bytes. Each generate variant returns
 * the protected key, the device handle, or both together in a KeyHandle. SM2-protected keys travel
 * as DER-encoded ASN.1 SM2 ciphertext: generation encodes the device's X, Y, M and C fields, and
 * ECC import parses them back. Handles are long arrays used by the SDK's encrypt and decrypt calls
 * and freed with destroyKey.
 */
package com.ralvalor.pki.gmssl.crypto.sdf;

import com.ralvalor.pki.gmssl.asn1.crypto.ASN1SM2Cipher;
import com.ralvalor.pki.gmssl.sdf.SdfSDK;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdSymmetric;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCCipher;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCPublicKey;
import com.ralvalor.pki.gmssl.sdf.bean.SdfRSAPublicKey;
import com.ralvalor.pki.gmssl.sdf.bean.SdfSymmetricKeyHandle;

import java.io.IOException;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SdfSymmetricKey {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    private SdfSDK sdfSDK;

    public SdfSymmetricKey() throws SdfSDKException {
        // Defaults to the device of SdfCryptoType.YUNHSM.
        this(SdfCryptoType.YUNHSM);
    }

    public SdfSymmetricKey(SdfCryptoType sdfCryptoType) throws SdfSDKException {
        this(sdfCryptoType.getSdfSDK());
    }

    public SdfSymmetricKey(SdfSDK sdfSDK) throws SdfSDKException {
        this.sdfSDK = sdfSDK;
        // Every construction calls init on the given SDK, so when SdfSymmetricCipher.init, which
        // has already initialised the same SDK, builds one of these, init runs a second time.
        this.sdfSDK.init();
    }

    /**
     * 使用 SM2 公钥加密并输出对称密钥
     *
     * @param publicKey 对称密钥需要使用的公钥密钥对
     * @return 公钥加密后的对称密钥密文
     */
    public byte[] generateKeyWithEpkEcc(ECPublicKey publicKey) throws SdfSDKException {
        //转换公钥格式
        SdfECCPublicKey sdfECCPublicKey = SdfECCPublicKey.getInstance(publicKey);
        //生成对称密钥
        SdfECCCipher eccCipher = this.sdfSDK.generateKeyWithEpkEcc(sdfECCPublicKey);
        //encode to asn1 sm2 cipher
        ASN1SM2Cipher asn1SM2Cipher = new ASN1SM2Cipher(eccCipher.getX(), eccCipher.getY(), eccCipher.getM(),
                eccCipher.getC());
        try {
            // Returns the DER bytes of the ASN.1 SM2 ciphertext; an encoding failure is rethrown
            // as SdfSDKException, so callers handle one exception type.
            return asn1SM2Cipher.toASN1Primitive().getEncoded();
        } catch (IOException e) {
            throw new SdfSDKException("asn1 sm2 cipher encode error", e);
        }
    }

    /**
     * 使用 SM2 公钥加密并输出对称密钥
     *
     * @param publicKey 对称密钥需要使用的公钥密钥对
     * @return 返回对称密钥句柄
     */
    public long[] generateKeyWithEpkEccHandle(ECPublicKey publicKey) throws SdfSDKException {
        //转换公钥格式
        SdfECCPublicKey sdfECCPublicKey = SdfECCPublicKey.getInstance(publicKey);
        //生成对称密钥
        return this.sdfSDK.generateKeyWithEpkEccHandle(sdfECCPublicKey);
    }

    /**
     * Returns both the SM2-wrapped key for the peer and the device handle from a single SDK call;
     * SdfSymmetricCipher.init uses this for KeyCipherType NONE.
     */
    public KeyHandle generateKeyWithEpkEccKeyHandle(ECPublicKey publicKey) throws SdfSDKException {
        //转换公钥格式
        SdfECCPublicKey sdfECCPublicKey = SdfECCPublicKey.getInstance(publicKey);
        //生成对称密钥
        SdfSymmetricKeyHandle keyHandle = this.sdfSDK.generateKeyWithEpkEccKeyHandle(sdfECCPublicKey);
        // The device result carries the ECC ciphertext fields alongside the handle.
        SdfECCCipher eccCipher = keyHandle.getCipherKey();
        //encode to asn1 sm2 cipher
        ASN1SM2Cipher asn1SM2Cipher = new ASN1SM2Cipher(eccCipher.getX(), eccCipher.getY(), eccCipher.getM(),
                eccCipher.getC());
        byte[] out;
        try {
            out = asn1SM2Cipher.toASN1Primitive().getEncoded();
        } catch (IOException e) {
            throw new SdfSDKException("asn1 sm2 cipher encode error", e);
        }

        return new KeyHandle(out, keyHandle.getHandle());
    }

    /**
     * 解密对称密钥
     *
     * @param index    解密私钥索引
     * @param password 私钥访问口令
     * @param cipher   对称密钥密文
     * @return 返回解密后的对称密钥密文的密钥句柄
     */
    public long[] importKeyWithIskEcc(int index, String password, byte[] cipher) throws SdfSDKException {
        //解析asn1 sm2 cipher
        ASN1SM2Cipher sm2CipherASN1 = ASN1SM2Cipher.getInstance(cipher);
        assert sm2CipherASN1 != null;
        // Rebuilds the device ECC ciphertext from the ASN.1 fields; the length argument is the
        // length of the encrypted key part C.
        SdfECCCipher sdfECCCipher = new SdfECCCipher(sm2CipherASN1.getxCoordinate().toByteArray(), sm2CipherASN1
                .getyCoordinate().toByteArray(), sm2CipherASN1.getHash(), sm2CipherASN1.getCipherText().length,
                sm2CipherASN1.getCipherText());
        // The password reaches the device as bytes from String.getBytes, which uses the platform
        // default charset.
        long[] handle = this.sdfSDK.importKeyWithIskEcc(index, password.getBytes(), sdfECCCipher);
        return handle;
    }

    /**
     * 解密对称密钥
     *
     * @param sdfPrivateKey 解密密钥私钥
     * @param cipher        对称密钥密文
     * @return 返回解密后的对称密钥密文的密钥句柄
     */
    public long[] importKeyWithIskEcc(SdfPrivateKey sdfPrivateKey, byte[] cipher) throws SdfSDKException {
        // Takes the index and password from the SdfPrivateKey; SdfSymmetricCipher.init calls this
        // for ECC_CIPHER.
        return importKeyWithIskEcc(sdfPrivateKey.getIndex(), sdfPrivateKey.getStringPassword(), cipher);
    }

    /**
     * 使用 RSA 公钥加密并输出对称密钥
     *
     * @param publicKey 对称密钥加密需要使用的公钥
     * @return 公钥加密后的对称密钥密文
     */
    public byte[] generateKeyWithEpkRsa(RSAPublicKey publicKey) throws SdfSDKException {
        //转换公钥格式
        SdfRSAPublicKey sdfRSAPublicKey = SdfRSAPublicKey.getInstance(publicKey);
        //生成对称密钥
        return this.sdfSDK.generateKeyWithEpkRsa(sdfRSAPublicKey);
    }

    /**
     * 使用 RSA 公钥加密并输出对称密钥
     *
     * @param publicKey 对称密钥加密需要使用的公钥
     * @return 返回对称密钥句柄
     */
    public long[] generateKeyWithEpkRsaHandle(RSAPublicKey publicKey) throws SdfSDKException {
        //转换公钥格式
        SdfRSAPublicKey sdfRSAPublicKey = SdfRSAPublicKey.getInstance(publicKey);
        //生成对称密钥
        return this.sdfSDK.generateKeyWithEpkRsaHandle(sdfRSAPublicKey);
    }

    public KeyHandle generateKeyWithEpkRsaKeyHandle(RSAPublicKey publicKey) throws SdfSDKException {
        //转换公钥格式
        SdfRSAPublicKey sdfRSAPublicKey = SdfRSAPublicKey.getInstance(publicKey);
        //生成对称密钥
        SdfSymmetricKeyHandle keyHandle = this.sdfSDK.generateKeyWithEpkRsaKeyHandle(sdfRSAPublicKey);
        // RSA needs no ASN.1 step: the device's RSA ciphertext is returned as is.
        return new KeyHandle(keyHandle.getRsaCipherKey(), keyHandle.getHandle());
    }

    /**
     * 解密对称密钥
     *
     * @param index    解密私钥索引
     * @param password 私钥访问口令
     * @param cipher   对称密钥密文
     * @return 返回解密后的对称密钥密文的密钥句柄
     */
    public long[] importKeyWithIskRsa(int index, String password, byte[] cipher) throws SdfSDKException {

        // Unlike the ECC path, the ciphertext is passed to the device without parsing.
        long[] handle = this.sdfSDK.importKeyWithIskRsa(index, password.getBytes(), cipher);
        return handle;
    }

    /**
     * 解密对称密钥
     *
     * @param sdfPrivateKey 解密密钥私钥
     * @param cipher        对称密钥密文
     * @return 返回解密后的对称密钥密文的密钥句柄
     */
    public long[] importKeyWithIskRsa(SdfPrivateKey sdfPrivateKey, byte[] cipher) throws SdfSDKException {
        // SdfSymmetricCipher.init calls this for RSA_CIPHER.
        return importKeyWithIskRsa(sdfPrivateKey.getIndex(), sdfPrivateKey.getStringPassword(), cipher);
    }

    /**
     * 使用密钥加密密钥解密并输出对称密钥密文的对称密钥句柄
     *
     * @param sdfAlgIdSymmetric 对称密钥加密密钥算法
     * @param keyIndex          加密密钥索引
     * @param cipher            对称密钥密文
     * @return 返回对称密钥密文的密钥句柄
     */
    public long[] importKeyWithKek(SdfAlgIdSymmetric sdfAlgIdSymmetric, int keyIndex, byte[] cipher) throws SdfSDKException {
        // keyIndex selects the key-encryption key stored on the device, and sdfAlgIdSymmetric is
        // the algorithm it decrypts with.
        long[] handle = sdfSDK.importKeyWithKek(sdfAlgIdSymmetric, keyIndex, cipher);
        return handle;
    }

    /**
     * 通过key,得到一个key的内存句柄
     */
    public long[] importKey(byte[] key) throws SdfSDKException {
        //import key
        return this.sdfSDK.importKey(key);
    }

    public void destroyKey(long[] handle) throws SdfSDKException {
        sdfSDK.destroyKey(handle);
    }

    public void release() throws SdfSDKException {
        // Releases the whole SDK. SdfSymmetricCipher passes its own SDK here, so calling this
        // would release the SDK the cipher still uses.
        this.sdfSDK.release();
    }

    /**
     * Inner class pairing the protected key bytes the peer needs with the handle the device uses;
     * it keeps the arrays it is given without copying them.
     */
    public class KeyHandle {
        private byte[] cipherKey;

        private long[] handle;

        public KeyHandle(byte[] cipherKey, long[] handle) {
            this.cipherKey = cipherKey;
            this.handle = handle;
        }

        public byte[] getCipherKey() {
            return cipherKey;
        }

        public long[] getHandle() {
            return handle;
        }
    }
}

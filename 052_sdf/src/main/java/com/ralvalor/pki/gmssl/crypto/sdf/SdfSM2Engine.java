/*
 * Performs SM2 encryption and decryption through an SDF device SDK, in two ciphertext formats: an
 * ASN.1 structure and a raw byte concatenation. The constructor initialises the SDK. init must
 * then supply the key parameters and the direction before any other call. Encryption uses the
 * public key held in those parameters. Decryption asks the device to use its internal key at the
 * parameters' index, unlocked by their password. The public encrypt/decrypt methods log failures
 * and return an empty array, while the processBlock variants turn failures into
 * InvalidCipherTextException. release frees the SDK.
 */
package com.ralvalor.pki.gmssl.crypto.sdf;

import com.ralvalor.pki.gmssl.asn1.crypto.ASN1SM2Cipher;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.sdf.SdfSDK;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCCipher;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCPublicKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.PublicKey;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.util.BigIntegers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 封装sdf加解密引擎
 */
public class SdfSM2Engine {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Set only by init; until then every key-using method hits a null reference.
     */
    private SdfECKeyParameters ecKey;
    private boolean forEncryption;
    private SdfSDK sdfSDK;

    public SdfSM2Engine() throws SdfSDKException {
        this(SdfCryptoType.YUNHSM);
    }

    public SdfSM2Engine(SdfCryptoType sdfCryptoType) throws SdfSDKException {
        this(sdfCryptoType.getSdfSDK());
    }

    /**
     * The SDK is initialised immediately, so any SdfSDKException from init surfaces at
     * construction time.
     */
    public SdfSM2Engine(SdfSDK sdfSDK) throws SdfSDKException {
        this.sdfSDK = sdfSDK;
        this.sdfSDK.init();
    }

    /**
     * The cast means any parameter type other than SdfECKeyParameters fails here with a
     * ClassCastException.
     */
    public void init(boolean forEncryption, CipherParameters param) {
        this.forEncryption = forEncryption;
        this.ecKey = (SdfECKeyParameters) param;
    }

    public PublicKey exportPublicKey() throws Exception {
        // Reads the encryption public key stored on the device at the key index, not the key held
        // in ecKey.
        SdfECCPublicKey sdfECCPublicKey = sdfSDK.exportEncPublicKeyEcc(ecKey.getSm2Index());
        return GMSSLX509Utils.convertSM2PublicKey(sdfECCPublicKey.getX(), sdfECCPublicKey.getY());
    }

    /**
     * asn1的数据结构
     */
    public byte[] encryptASN1(final byte[] data) {
        // The public key comes from the key parameters, so encryption works without the device
        // holding the matching private key.
        try {
            // 获取公钥
            SdfECCPublicKey sdfECCPublicKey = ecKey.getSDFECCPublicKey();

            // 加密
            SdfECCCipher eccCipher = sdfSDK.externalEncryptECC(sdfECCPublicKey, data);

            // 转换sdf密文 为 asn封装
            ASN1SM2Cipher asn1SM2Cipher = new ASN1SM2Cipher(
                    eccCipher.getX(),
                    eccCipher.getY(),
                    eccCipher.getM(), //hash必须在密文加前面
                    eccCipher.getC());
            // The DER-encoded structure holds the x and y coordinates, then the hash, then the
            // ciphertext, in the order the constructor arguments give.
            byte[] out = asn1SM2Cipher.toASN1Primitive().getEncoded();
            GMSSLByteArrayUtils.printHexBinary(logger, "encrypt", out);
            return out;
        } catch (SdfSDKException | IOException e) {
            logger.error("encrypt asn1", e);
        }
        // An empty array is the failure signal; processBlockASN1 relies on it to detect errors.
        return new byte[0];
    }


    /**
     * 支持asn1的解密
     */
    public byte[] decryptASN1(final byte[] cipher) {
        try {
            return doDecryptASN1(cipher);
        } catch (SdfSDKException e) {
            logger.error("decrypt asn1", e);
        }
        return new byte[0];
    }

    private byte[] doDecryptASN1(final byte[] cipher) throws SdfSDKException {
        ASN1SM2Cipher sm2CipherASN1 = ASN1SM2Cipher.getInstance(cipher);
        assert sm2CipherASN1 != null;
        // Coordinates are written as unsigned 32-byte arrays, so a coordinate with a leading zero
        // byte still fills the fixed width the device structure uses.
        SdfECCCipher eccCipher = new SdfECCCipher(
                BigIntegers.asUnsignedByteArray(32, sm2CipherASN1.getxCoordinate()),
                BigIntegers.asUnsignedByteArray(32, sm2CipherASN1.getyCoordinate()),
                sm2CipherASN1.getHash(),//hash在前
                sm2CipherASN1.getCipherText().length,
                sm2CipherASN1.getCipherText());
        // The plaintext length passed to the device equals the ciphertext length.
        return sdfSDK.internalDecryptECC(ecKey.getSm2Index(), ecKey.getPassword(), sm2CipherASN1.getCipherText().length, eccCipher);
    }

    /**
     * The input slice is copied first, so the caller's array is never handed to the SDK.
     */
    public byte[] processBlockASN1(byte[] in, int inOff, int inLen) throws InvalidCipherTextException {
        byte[] data = new byte[inLen];
        System.arraycopy(in, inOff, data, 0, inLen);
        if (forEncryption) {
            //加密
            byte[] out = encryptASN1(data);
            if (out.length == 0) {
                throw new InvalidCipherTextException("encrypt asn1 failed");
            }
            return out;
        } else {
            //解密
            try {
                // Calls the throwing variant directly, so the SDK's exception can be wrapped as
                // the cause instead of being reduced to an empty result.
                return doDecryptASN1(data);
            } catch (SdfSDKException e) {
                logger.error("decrypt asn1", e);
                throw new InvalidCipherTextException("decrypt asn1 failed", e);
            }
        }
    }

    public byte[] processBlock(byte[] in, int inOff, int inLen) throws InvalidCipherTextException {
        byte[] data = new byte[inLen];
        System.arraycopy(in, inOff, data, 0, inLen);
        if (forEncryption) {
            //加密
            byte[] out = encrypt(data);
            if (out.length == 0) {
                throw new InvalidCipherTextException("encrypt failed");
            }
            return out;
        } else {
            //解密
            try {
                return doDecrypt(data);
            } catch (SdfSDKException e) {
                logger.error("decrypt", e);
                throw new InvalidCipherTextException("decrypt failed", e);
            }
        }
    }

    public byte[] encrypt(final byte[] data) {
        try {
            // 获取公钥
            SdfECCPublicKey sdfECCPublicKey = ecKey.getSDFECCPublicKey();

            // 加密
            SdfECCCipher eccCipher = sdfSDK.externalEncryptECC(sdfECCPublicKey, data);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] x = eccCipher.getX();
            byte[] y = eccCipher.getY();
            // The point is built as a 0x04 lead byte followed by x and y; with 32-byte coordinates
            // that is 65 bytes.
            byte[] PO = new byte[x.length + y.length + 1];
            PO[0] = 0x04;
            System.arraycopy(x, 0, PO, 1, x.length);
            System.arraycopy(y, 0, PO, x.length + 1, y.length);
            out.write(PO);
            // The layout is point, then ciphertext, then hash. doDecrypt expects exactly this
            // order, so changing one requires changing the other.
            out.write(eccCipher.getC());
            out.write(eccCipher.getM());
            byte[] cipher = out.toByteArray();
            return cipher;
        } catch (SdfSDKException | IOException e) {
            logger.error("encrypt", e);
        }
        return new byte[0];
    }

    public byte[] decrypt(final byte[] cipher) {
        try {
            return doDecrypt(cipher);
        } catch (SdfSDKException e) {
            logger.error("decrypt", e);
        }
        return new byte[0];
    }

    /**
     * Assumes 32-byte coordinates and a 32-byte hash; the input must be at least 97 bytes, or the
     * copies below throw.
     */
    private byte[] doDecrypt(final byte[] cipher) throws SdfSDKException {
        GMSSLByteArrayUtils.printHexBinary(logger, "cipher", cipher);
        // 椭圆曲线域元素的字节长度
        int curveLength = 32;
        // 杂凑函数输出值的字节长度
        int hashLength = 32;

        byte[] c1 = new byte[curveLength * 2 + 1];
        System.arraycopy(cipher, 0, c1, 0, c1.length);
        GMSSLByteArrayUtils.printHexBinary(logger, "c1", c1);
        byte[] x = new byte[curveLength];
        System.arraycopy(c1, 1, x, 0, x.length);
        byte[] y = new byte[curveLength];
        System.arraycopy(c1, x.length + 1, y, 0, y.length);
        // The ciphertext length is whatever remains after the 65-byte point and the 32-byte hash.
        // For example, a 113-byte input gives 113 − 32 − 65 = 16 bytes of ciphertext.
        byte[] c = new byte[cipher.length - hashLength - c1.length];
        System.arraycopy(cipher, c1.length, c, 0, c.length);
        byte[] m = new byte[hashLength];
        // The hash is taken from the last 32 bytes, independent of the ciphertext length.
        System.arraycopy(cipher, cipher.length - hashLength, m, 0, hashLength);
        SdfECCCipher eccCipher = new SdfECCCipher(x, y, m, c.length, c);
        return sdfSDK.internalDecryptECC(ecKey.getSm2Index(), ecKey.getPassword(), c.length, eccCipher);
    }

    /**
     * The null check only guards the field; the SDK object is kept after release, so a second call
     * reaches the SDK again.
     */
    public void release() throws SdfSDKException {
        if (this.sdfSDK != null) {
            this.sdfSDK.release();
        }
    }
}

package com.ralvalor.pki.gmssl.crypto.sdf;

import com.ralvalor.pki.gmssl.asn1.crypto.ASN1SM2Cipher;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.sdf.SdfSDK;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCCipher;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCPublicKey;

import java.io.IOException;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于HSM-SDK的EC加解密算法
 *
 */
public class SdfECEngine {

    private Logger logger = LoggerFactory.getLogger(getClass());

    private SdfECKeyParameters ecKey;
    private boolean forEncryption;
    private SdfSDK sdfSDK;
    private String stdName;

    private int bits = Constants.KEY_BITS_256;

    public SdfECEngine() throws SdfSDKException {
        this(SdfCryptoType.YUNHSM);
    }

    public SdfECEngine(SdfCryptoType sdfCryptoType) throws SdfSDKException {
        this(sdfCryptoType.getSdfSDK());
    }

    /**
     * This leaves stdName null, so the SDK overloads without a curve name are used.
     */
    public SdfECEngine(SdfSDK sdfSDK) throws SdfSDKException {
        this.sdfSDK = sdfSDK;
        this.sdfSDK.init();
    }

    /**
     * The key size defaults to 256 bits.
     */
    public SdfECEngine(SdfSDK sdfSDK, String stdName) throws SdfSDKException {
        this(sdfSDK, stdName, Constants.KEY_BITS_256);
    }

    public SdfECEngine(SdfSDK sdfSDK, String stdName, int bits) throws SdfSDKException {
        this.sdfSDK = sdfSDK;
        this.stdName = stdName;
        this.sdfSDK.init();
        this.bits = bits;
    }

    /**
     * param must be SdfECKeyParameters, or a ClassCastException is thrown here. Encryption uses
     * its public key; decryption uses its device key index and password.
     */
    public void init(boolean forEncryption, CipherParameters param) {
        this.forEncryption = forEncryption;
        this.ecKey = (SdfECKeyParameters) param;
    }

    /**
     * Returns the ASN.1 encoding of (x, y, hash, ciphertext). On an SDK or encoding error it
     * returns an empty array instead of throwing.
     */
    public byte[] encryptASN1(byte[] data) {
        try {
            SdfECCPublicKey sdfECCPublicKey = ecKey.getSDFECCPublicKey();
            SdfECCCipher eccCipher;
            if (null == stdName) {
                eccCipher = sdfSDK.externalEncryptECC(sdfECCPublicKey, data);
            } else {
                eccCipher = sdfSDK.externalEncryptECC(sdfECCPublicKey, data, stdName);
            }
            // getL gives the ciphertext length, and only that prefix of getC is used.
            byte[] c = new byte[eccCipher.getL()];
            System.arraycopy(eccCipher.getC(), 0, c, 0, c.length);
            /** The generated cipher is divided into two parts. The first part is the xCoordinate, yCoordinate and hash, and the second part is the data cipher
             *
             */
            ASN1SM2Cipher asn1SM2Cipher = new ASN1SM2Cipher(eccCipher.getX(), eccCipher.getY(), eccCipher.getM(), c);
            return asn1SM2Cipher.toASN1Primitive().getEncoded();
        } catch (SdfSDKException | IOException e) {
            logger.error("encrypt asn1", e);
            return new byte[]{};
        }
    }

    public byte[] decryptASN1(byte[] cipher) {
        ASN1SM2Cipher sm2CipherASN1 = ASN1SM2Cipher.getInstance(cipher);
        try {
            SdfECCCipher sdfECCCipher;
            assert sm2CipherASN1 != null;
            // BigInteger.toByteArray can add a sign byte or drop leading zeros, so the coordinates
            // are fitted to the key size and the hash to 32 bytes before they reach the SDK.
            sdfECCCipher = new SdfECCCipher(GMSSLByteArrayUtils.changeByteArrayLength(sm2CipherASN1.getxCoordinate().toByteArray(), (bits + 7) / 8),
                                            GMSSLByteArrayUtils.changeByteArrayLength(sm2CipherASN1.getyCoordinate().toByteArray(), (bits + 7) / 8),
                                            GMSSLByteArrayUtils.changeByteArrayLength(sm2CipherASN1.getHash(), 32),
                                            sm2CipherASN1.getCipherText().length, sm2CipherASN1.getCipherText());
            if (null == stdName) {
                return sdfSDK.internalDecryptECC(ecKey.getEcIndex(), ecKey.getPassword(), sm2CipherASN1.getCipherText().length, sdfECCCipher);
            } else {
                return sdfSDK.internalDecryptECC(ecKey.getEcIndex(), ecKey.getPassword(), sm2CipherASN1.getCipherText().length, sdfECCCipher, stdName);
            }
        } catch (SdfSDKException e) {
            logger.error("decrypt asn1", e);
            return new byte[]{};
        }
    }

    /**
     * Same as processBlock, but uses the ASN.1 ciphertext form.
     */
    public byte[] processBlockASN1(byte[] in, int inOff, int inLen) throws InvalidCipherTextException {
        byte[] data = new byte[inLen];
        System.arraycopy(in, inOff, data, 0, inLen);
        if (forEncryption) {
            return encryptASN1(data);
        } else {
            return decryptASN1(data);
        }
    }

    /**
     * BC processBlock
     */
    public byte[] processBlock(byte[] in, int inOff, int inLen) throws InvalidCipherTextException {
        byte[] data = new byte[inLen];
        System.arraycopy(in, inOff, data, 0, inLen);
        if (forEncryption) {
            return encrypt(data);
        } else {
            return decrypt(data);
        }
    }

    public byte[] encrypt(byte[] data) {
        byte[] cipher = null;
        SdfECCPublicKey sdfECCPublicKey = ecKey.getSDFECCPublicKey();
        try {
            SdfECCCipher eccCipher;
            if (null == stdName) {
                eccCipher = sdfSDK.externalEncryptECC(sdfECCPublicKey, data);
            } else {
                eccCipher = sdfSDK.externalEncryptECC(sdfECCPublicKey, data, stdName);
            }
            byte[] x = eccCipher.getX();
            byte[] y = eccCipher.getY();
            byte[] c = new byte[eccCipher.getL()];
            System.arraycopy(eccCipher.getC(), 0, c, 0, c.length);
            byte[] m = eccCipher.getM();

            // C1 is an uncompressed point: 0x04, then x, then y. With 32-byte coordinates it is 65
            // bytes.
            byte[] PO = new byte[x.length + y.length + 1];

            PO[0] = 0x04;
            System.arraycopy(x, 0, PO, 1, x.length);
            System.arraycopy(y, 0, PO, x.length + 1, y.length);

            // Output is C1 || C2 || C3. With a 32-byte hash, a 16-byte plaintext gives 65 + 16 +
            // 32 = 113 bytes.
            cipher = new byte[PO.length + c.length + m.length];

            System.arraycopy(PO, 0, cipher, 0, PO.length);
            System.arraycopy(c, 0, cipher, PO.length, c.length);
            System.arraycopy(m, 0, cipher, PO.length + c.length, m.length);
        } catch (SdfSDKException e) {
            // On failure the public key is logged in hex and the plaintext only by its length, and
            // an empty array is returned.
            GMSSLByteArrayUtils.printHexBinary(logger, "encrypt x", sdfECCPublicKey.getX(), true);
            GMSSLByteArrayUtils.printHexBinary(logger, "encrypt y", sdfECCPublicKey.getY(), true);
            logger.error("encrypt data len {}", data.length);
            logger.error("encrypt error", e);
            return new byte[]{};
        }
        return cipher;
    }

    public byte[] decrypt(byte[] cipher) {
        /*
         * C = C1 || C2 || C3
         * C1 : x, y
         *      32 bytes if the SM2-curve key length is 256
         *      48 bytes if the SM2-curve key length is 384.
         * C2 : cipher
         * C3 : hashData
         *      32 bytes if the Hash.length == 256
         *      48 bytes if the Hash.length == 384
         * */

        GMSSLByteArrayUtils.printHexBinary(logger, "cipher", cipher);

        // The coordinate length follows the key size in bits (P-521 rounds up to 66 bytes); the
        // hash is the device's 32-byte M, which encrypt writes as C3.
        int curveLength = (bits + 7) / 8;
        int hashLength = 32;

        // C1 includes the 0x04 prefix, which is skipped when x is read.
        byte[] c1 = new byte[curveLength * 2 + 1];
        System.arraycopy(cipher, 0, c1, 0, c1.length);
        GMSSLByteArrayUtils.printHexBinary(logger, "c1", c1);
        byte[] x = new byte[curveLength];
        System.arraycopy(c1, 1, x, 0, x.length);

        byte[] y = new byte[curveLength];
        System.arraycopy(c1, x.length + 1, y, 0, y.length);

        // C2 is whatever lies between C1 and the trailing hash; with a 256-bit key a 113-byte input
        // gives 16 bytes. There, input under 97 bytes makes this size negative and throws instead
        // of returning empty.
        byte[] c = new byte[cipher.length - hashLength - c1.length];
        System.arraycopy(cipher, c1.length, c, 0, c.length);

        byte[] m = new byte[hashLength];
        System.arraycopy(cipher, cipher.length - hashLength, m, 0, hashLength);

        SdfECCCipher eccCipher = new SdfECCCipher(x, y, m, c.length, c);

        try {
            if (null == stdName) {
                return sdfSDK.internalDecryptECC(ecKey.getEcIndex(), ecKey.getPassword(), c.length, eccCipher);
            } else {
                return sdfSDK.internalDecryptECC(ecKey.getEcIndex(), ecKey.getPassword(), c.length, eccCipher, stdName);
            }
        } catch (SdfSDKException e) {
            // On failure an empty array is returned, as in encrypt.
            logger.error("decrypt error index={}", ecKey.getEcIndex(), e);
            return new byte[]{};
        }
    }

    /**
     * Releases the SDK opened in the constructor.
     */
    public void release() throws SdfSDKException {
        if (null != this.sdfSDK) {
            this.sdfSDK.release();
        }
    }
}

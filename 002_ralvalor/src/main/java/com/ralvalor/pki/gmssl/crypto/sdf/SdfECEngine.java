/*
 * Performs SM2 public-key encryption and private-key decryption on a device via SdfSDK. init
 * records the direction and an SdfECKeyParameters. Encryption sends its public key with the data
 * to the device, while decryption names a device key by index and password. Two ciphertext layouts
 * are handled: a DER ASN1SM2Cipher structure, and a raw concatenation of 0x04, X, Y, C and M. When
 * stdName is set, every device call uses the overload that takes it, and device errors give an
 * empty array instead of an exception.
 */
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

public class SdfECEngine {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    private SdfECKeyParameters ecKey;
    private boolean forEncryption;
    private SdfSDK sdfSDK;
    /**
     * Optional curve name passed to the device calls; null selects the overloads without it.
     */
    private String stdName;

    public SdfECEngine() throws SdfSDKException {
        this(SdfCryptoType.YUNHSM);
    }

    public SdfECEngine(SdfCryptoType sdfCryptoType) throws SdfSDKException {
        this(sdfCryptoType.getSdfSDK());
    }

    public SdfECEngine(SdfSDK sdfSDK) throws SdfSDKException {
        this.sdfSDK = sdfSDK;
        this.sdfSDK.init();
    }

    public SdfECEngine(SdfSDK sdfSDK, String stdName) throws SdfSDKException {
        this.sdfSDK = sdfSDK;
        this.stdName = stdName;
        this.sdfSDK.init();
    }

    /**
     * Any param that is not SdfECKeyParameters throws ClassCastException here. Encryption needs
     * one built from a public key, and decryption needs one built from a private key.
     */
    public void init(boolean forEncryption, CipherParameters param) {
        this.forEncryption = forEncryption;
        ecKey = (SdfECKeyParameters) param;
    }

    public byte[] encryptASN1(byte[] data){
        try {
            SdfECCCipher eccCipher;
            SdfECCPublicKey sdfECCPublicKey = ecKey.getSDFECCPublicKey();
            if(null == stdName){
                eccCipher = sdfSDK.externalEncryptECC(sdfECCPublicKey, data);
            } else {
                eccCipher = sdfSDK.externalEncryptECC(sdfECCPublicKey, data, stdName);
            }

            // The X, Y, M and C parts from the device go into the ASN.1 structure as they are,
            // with no length change.
            ASN1SM2Cipher asn1SM2Cipher = new ASN1SM2Cipher(eccCipher.getX(), eccCipher.getY(), eccCipher.getM(), eccCipher.getC());

            return asn1SM2Cipher.toASN1Primitive().getEncoded();
        } catch (SdfSDKException | IOException e) {
            logger.error("encrypt asn1", e);
            return new byte[0];
        }
    }

    public byte[] decryptASN1(byte[] cipher){

        ASN1SM2Cipher sm2CipherASN1 = ASN1SM2Cipher.getInstance(cipher);

        try {
            assert sm2CipherASN1 != null;
            // The coordinates come back as BigInteger, whose toByteArray can add a leading sign
            // byte or return fewer than 32 bytes. X, Y and the hash therefore each go through
            // changeByteArrayLength with 32 before the device sees them.
            SdfECCCipher eccCipher = new SdfECCCipher(
                    GMSSLByteArrayUtils.changeByteArrayLength(sm2CipherASN1.getxCoordinate().toByteArray(), 32),
                    GMSSLByteArrayUtils.changeByteArrayLength(sm2CipherASN1.getyCoordinate().toByteArray(), 32),
                    GMSSLByteArrayUtils.changeByteArrayLength(sm2CipherASN1.getHash(), 32),
                    sm2CipherASN1.getCipherText().length,
                    sm2CipherASN1.getCipherText());
            if(null == stdName){
                // The separate length argument is the length of the C field.
                return sdfSDK.internalDecryptECC(ecKey.getEcIndex(), ecKey.getPassword(), sm2CipherASN1.getCipherText().length, eccCipher);
            } else {
                return sdfSDK.internalDecryptECC(ecKey.getEcIndex(), ecKey.getPassword(), sm2CipherASN1.getCipherText().length, eccCipher, stdName);
            }

        } catch (SdfSDKException e) {
            logger.error("decrypt asn1", e);
            return new byte[0];
        }
    }

    /**
     * Works on a copy of inLen bytes starting at inOff and uses the ASN.1 layout; processBlock
     * below does the same with the raw layout.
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

    public byte[] processBlock(byte[] in, int inOff, int inLen) throws InvalidCipherTextException {
        byte[] data = new byte[inLen];
        System.arraycopy(in, inOff, data, 0, inLen);

        if (forEncryption) {
            return encrypt(data);
        } else {
            return decrypt(data);
        }
    }

    public byte[] encrypt(byte[] data){
        byte[] cipher = null;
        SdfECCPublicKey sdfECCPublicKey = ecKey.getSDFECCPublicKey();
        try {
            SdfECCCipher eccCipher;
            if(null == stdName){
                eccCipher = sdfSDK.externalEncryptECC(sdfECCPublicKey, data);
            } else {
                eccCipher = sdfSDK.externalEncryptECC(sdfECCPublicKey, data, stdName);
            }
            byte[] x = eccCipher.getX();
            byte[] y = eccCipher.getY();
            byte[] c = eccCipher.getC();
            byte[] m = eccCipher.getM();

            // C1
            byte[] PO = new byte[x.length+y.length+1];
            // C1 is 0x04, then X, then Y, so 32-byte coordinates make it 65 bytes. The output is
            // C1, then C, then M, so a 10-byte C with a 32-byte M gives 65 + 10 + 32 = 107 bytes.
            PO[0] = 4;
            System.arraycopy(x, 0, PO, 1, x.length);
            System.arraycopy(y, 0, PO, x.length+1, y.length);

            cipher = new byte[PO.length+c.length+m.length];

            System.arraycopy(PO, 0, cipher, 0, PO.length);
            System.arraycopy(c, 0, cipher, PO.length, c.length);
            System.arraycopy(m, 0, cipher, PO.length+c.length, m.length);
            return cipher;
        } catch (SdfSDKException e) {
            // A failure leaves no exception for the caller, only an empty array after the key
            // coordinates and the input are logged in hex.
            GMSSLByteArrayUtils.printHexBinary(logger, "encrypt x", sdfECCPublicKey.getX(), true);
            GMSSLByteArrayUtils.printHexBinary(logger, "encrypt y", sdfECCPublicKey.getY(), true);
            GMSSLByteArrayUtils.printHexBinary(logger, "encrypt data", data, true);
            logger.error("encrypt error", e);
            return new byte[0];
        }
    }

    /**
     * Sizes are fixed for 32-byte coordinates and a 32-byte hash. The first 65 bytes are C1, whose
     * leading byte is skipped without checking; the last 32 are M and the rest is C, so a 107-byte
     * input gives a 10-byte C. Inputs under 97 bytes end in a runtime array exception before any
     * device call.
     */
    public byte[] decrypt(byte[] cipher){
        GMSSLByteArrayUtils.printHexBinary(logger, "cipher", cipher);
        // C1
        int curveLength = 32;
        // Hash
        int hashLength = 32;
        byte[] c1 = new byte[curveLength*2 + 1];
        System.arraycopy(cipher, 0, c1, 0, c1.length);

        GMSSLByteArrayUtils.printHexBinary(logger, "c1", c1);
        byte[] x = new byte[curveLength];
        System.arraycopy(c1, 1, x, 0, x.length);
        byte[] y = new byte[curveLength];
        System.arraycopy(c1, x.length+1, y, 0, y.length);

        // C2  cipher.length-c1-hash
        byte[] c = new byte[cipher.length-hashLength-c1.length];
        System.arraycopy(cipher, c1.length, c, 0,  c.length);
        // Hash
        byte[] m = new byte[hashLength];
        System.arraycopy(cipher, cipher.length-hashLength, m, 0, hashLength);

        SdfECCCipher eccCipher = new SdfECCCipher(
                x,
                y,
                m,
                c.length,
                c);
        try {
            if(null == stdName){
                // Decryption uses the device's internal key at getEcIndex, unlocked with
                // getPassword. Parameters built from a public key have no private key, so this
                // fails with NullPointerException.
                return sdfSDK.internalDecryptECC(ecKey.getEcIndex(), ecKey.getPassword(), c.length, eccCipher);
            } else {
                return sdfSDK.internalDecryptECC(ecKey.getEcIndex(), ecKey.getPassword(), c.length, eccCipher, stdName);
            }
        } catch (SdfSDKException e) {
            logger.error("decrypt error index={}", ecKey.getEcIndex(), e);
            return new byte[0];
        }
    }

    public void release() throws SdfSDKException {
        if(sdfSDK != null) {
            sdfSDK.release();
        }
    }

}

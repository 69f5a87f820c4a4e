/*
 * Wraps an X.509 certificate into a CRMF EncryptedValue and unwraps it again, either in software
 * through the BC provider or through an SDF device of type YUNHSM or PCIE. To wrap, the
 * certificate's DER bytes are encrypted with SM4-CBC and PKCS7 padding, the symmetric key is
 * SM2-encrypted under the certificate's own public key, and both are stored with the sms4_cbc and
 * sm2encrypt_with_sm3 identifiers. To unwrap, the DER EncryptedValue is parsed, other identifiers
 * are rejected, the key is recovered with a private key, and the decrypted bytes are parsed back
 * into a certificate.
 */
package com.ralvalor.pki.gmssl.x509.utils;

import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfSymmetricCipher;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfSymmetricKeyParameters;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2EncryptUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdSymmetric;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.crmf.EncryptedValue;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GMSSLCMPUtils {
    /**
     * Logger for this class, held statically.
     */
    private static Logger logger = LoggerFactory.getLogger(GMSSLCMPUtils.class.getName());

    static {
        // Registers BC only when absent, so repeated class loading adds no second copy; without it
        // every Cipher.getInstance(..., "BC") below throws NoSuchProviderException.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * Software wrap: a fresh key encrypts the certificate itself, and that key is then encrypted
     * for the certificate's holder, so only the matching private key can open it with
     * decodeEncryptedValueByBC.
     */
    public static EncryptedValue generateEncryptedValueByBC(X509Certificate certificate)
            throws CertificateEncodingException, IOException, CryptoException, NoSuchPaddingException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException, InvalidKeyException, InvalidAlgorithmParameterException {
        AlgorithmIdentifier intendedAlg = null; // 可选项，示意算法
        AlgorithmIdentifier symmAlg = new AlgorithmIdentifier(GMObjectIdentifiers.sms4_cbc); // encValue 算法
        // A new random 16-byte value per call, the key length SM4 requires.
        byte[] key = new SecureRandom().generateSeed(16); // 对称密钥
        // The cast throws ClassCastException when the certificate carries a non-EC public key,
        // such as RSA.
        byte[] encSymmKeyText = generateEncSymmKeyByBC((ECPublicKey) certificate.getPublicKey(), key);
        DERBitString encSymmKey = new DERBitString(encSymmKeyText);
        AlgorithmIdentifier keyAlg = new AlgorithmIdentifier(GMObjectIdentifiers.sm2encrypt_with_sm3); // encSymmKey 算法
        ASN1OctetString valueHint = null; //可选项，值提示
        byte[] plainText = certificate.getEncoded();
        // SM4 works on 16-byte blocks and PKCS7 always pads, so a 1000-byte certificate gives 1008
        // bytes and a 1024-byte one gives 1040.
        byte[] encValueText = generateEncValueByBC(key, plainText);
        DERBitString encValue = new DERBitString(encValueText);
        return new EncryptedValue(intendedAlg, symmAlg, encSymmKey, keyAlg, valueHint, encValue);
    }

    /**
     * Passes the raw symmetric key to SM2 encryption under the given public key; the result is the
     * ASN.1 form that decodeEncValueByBC hands to decryptASN1ByBC.
     */
    public static byte[] generateEncSymmKeyByBC(ECPublicKey ecPublicKey, byte[] key)
            throws IOException, CryptoException {
        return GMSSLSM2EncryptUtils.encryptASN1ByBC(ecPublicKey, key);
    }

    /**
     * keyBytes must be 16 bytes for SM4, or cipher.init throws InvalidKeyException.
     */
    public static byte[] generateEncValueByBC(byte[] keyBytes, byte[] plainText) throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException {
        Cipher cipher = Cipher.getInstance("SM4/CBC/PKCS7Padding", "BC");
        Key key = new SecretKeySpec(keyBytes, "SM4");
        // This fixed 16-byte IV must equal the one in decodeEncValueByBC; changing it on one side
        // alone makes decryption fail.
        byte[] iv = new byte[16];
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] encrypt = cipher.doFinal(plainText);
        return encrypt;
    }

    /**
     * Same as generateEncryptedValueBySdf with the YUNHSM device type.
     */
    public static EncryptedValue generateEncryptedValueByYunhsm(X509Certificate certificate) throws SdfSDKException, CertificateEncodingException {
        return generateEncryptedValueBySdf(SdfCryptoType.YUNHSM, certificate);
    }

    /**
     * Same as generateEncryptedValueBySdf with the PCIE device type.
     */
    public static EncryptedValue generateEncryptedValueByPcie(X509Certificate certificate) throws SdfSDKException, CertificateEncodingException {
        return generateEncryptedValueBySdf(SdfCryptoType.PCIE, certificate);
    }

    /**
     * Device wrap: the parameters carry the certificate's public key rather than a symmetric key,
     * so the key used for encValue is never handed in by the caller and the bytes stored as
     * encSymmKey are taken from the cipher object afterwards.
     */
    public static EncryptedValue generateEncryptedValueBySdf(SdfCryptoType sdfCryptoType, X509Certificate certificate) throws SdfSDKException, CertificateEncodingException {
        AlgorithmIdentifier intendedAlg = null; // 可选项，示意算法
        AlgorithmIdentifier symmAlg = new AlgorithmIdentifier(GMObjectIdentifiers.sms4_cbc); // encValue 算法
        byte[] plainText = certificate.getEncoded();
        // 创建对称密钥，用证书公钥加密，得到 encSymmKey
        SdfSymmetricCipher sdfSymmetric = new SdfSymmetricCipher(sdfCryptoType);
        CipherParameters param = new SdfSymmetricKeyParameters(SdfSymmetricKeyParameters.PaddingType.PKCS7Padding,
                SdfAlgIdSymmetric.SGD_SM4_CBC, (ECPublicKey) certificate.getPublicKey());
        byte[] encValueText;
        try {
            sdfSymmetric.init(true, param);
            encValueText = sdfSymmetric.doFinal(plainText);
        } finally {
            sdfSymmetric.release();
        }
        // getKey() is read only after doFinal, once init has run on the device.
        DERBitString encSymmKey = new DERBitString(sdfSymmetric.getKey());
        AlgorithmIdentifier keyAlg = new AlgorithmIdentifier(GMObjectIdentifiers.sm2encrypt_with_sm3); // encSymmKey 算法
        ASN1OctetString valueHint = null; //可选项，值提示
        DERBitString encValue = new DERBitString(encValueText);
        return new EncryptedValue(intendedAlg, symmAlg, encSymmKey, keyAlg, valueHint, encValue);
    }

    /**
     * Reverses generateEncryptedValueByBC; the symmetric identifier is checked before the key
     * identifier, and either mismatch throws IOException before any decryption is tried.
     */
    public static X509Certificate decodeEncryptedValueByBC(PrivateKey privateKey, byte[] encryptedValueText) throws CertificateException, NoSuchPaddingException, BadPaddingException, NoSuchAlgorithmException, IOException, InvalidCipherTextException, IllegalBlockSizeException, NoSuchProviderException, InvalidKeyException, InvalidAlgorithmParameterException {
        EncryptedValue.getInstance(encryptedValueText);
        EncryptedValue encryptedValue = EncryptedValue.getInstance(encryptedValueText);
        AlgorithmIdentifier symmAlg = encryptedValue.getSymmAlg();
        // OIDs are compared as dotted strings, so any other mode or algorithm, even another SM4
        // variant, is rejected.
        if (!symmAlg.getAlgorithm().getId().equals(GMObjectIdentifiers.sms4_cbc.getId())) {
            throw new IOException("unSupport algorithm identifier " + symmAlg.getAlgorithm());
        }
        AlgorithmIdentifier keyAlg = encryptedValue.getKeyAlg();
        if (!keyAlg.getAlgorithm().getId().equals(GMObjectIdentifiers.sm2encrypt_with_sm3.getId())) {
            throw new IOException("unSupport algorithm identifier " + keyAlg.getAlgorithm());
        }
        // getOctets returns the bit string's bytes, the same arrays written by the generate
        // methods.
        byte[] encSymmKeyText = encryptedValue.getEncSymmKey().getOctets();
        byte[] cipherText = encryptedValue.getEncValue().getOctets();
        byte[] plainText = decodeEncValueByBC(privateKey, encSymmKeyText, cipherText);
        // Decrypted bytes that are not a valid certificate surface from here as a
        // CertificateException.
        return GMSSLX509Utils.readCertificateFromCerByte(plainText);
    }

    /**
     * The private key must match the certificate's public key used to wrap, or SM2 decryption
     * fails with InvalidCipherTextException; a wrong key that slips through tends to show up as
     * BadPaddingException in doFinal.
     */
    public static byte[] decodeEncValueByBC(PrivateKey privateKey, byte[] encSymmKeyText, byte[] cipherText) throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, IOException, InvalidCipherTextException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException {
        Cipher cipher = Cipher.getInstance("SM4/CBC/PKCS7Padding", "BC");
        byte[] keyBytes = GMSSLSM2EncryptUtils.decryptASN1ByBC(privateKey, encSymmKeyText);
        Key key = new SecretKeySpec(keyBytes, "SM4");
        // Must match the IV used in generateEncValueByBC.
        byte[] iv = new byte[16];
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        return cipher.doFinal(cipherText);
    }

    /**
     * Same as decodeEncryptedValue with the YUNHSM device type.
     */
    public static X509Certificate decodeEncryptedValueByYunhsm(int privateKeyIndex, String privateKeyPassword, byte[] encryptedValueText) throws SdfSDKException, CertificateException, NoSuchProviderException, IOException {
        return decodeEncryptedValue(SdfCryptoType.YUNHSM, privateKeyIndex, privateKeyPassword, encryptedValueText);
    }

    /**
     * Same as decodeEncryptedValue with the PCIE device type.
     */
    public static X509Certificate decodeEncryptedValueByPcie(int privateKeyIndex, String privateKeyPassword, byte[] encryptedValueText) throws SdfSDKException, CertificateException, NoSuchProviderException {
        return decodeEncryptedValue(SdfCryptoType.PCIE, privateKeyIndex, privateKeyPassword, encryptedValueText);
    }

    /**
     * Device counterpart of decodeEncryptedValueByBC: the same identifier checks throw
     * SdfSDKException instead, and the private key is given as an index and password rather than
     * as key material.
     */
    public static X509Certificate decodeEncryptedValue(SdfCryptoType sdfCryptoType, int privateKeyIndex, String privateKeyPassword,
                                                       byte[] encryptedValueText) throws SdfSDKException, CertificateException, NoSuchProviderException {
        EncryptedValue encryptedValue = EncryptedValue.getInstance(encryptedValueText);
        AlgorithmIdentifier symmAlg = encryptedValue.getSymmAlg();
        if (!symmAlg.getAlgorithm().getId().equals(GMObjectIdentifiers.sms4_cbc.getId())) {
            throw new SdfSDKException("unSupport algorithm identifier " + symmAlg.getAlgorithm());
        }
        AlgorithmIdentifier keyAlg = encryptedValue.getKeyAlg();
        if (!keyAlg.getAlgorithm().getId().equals(GMObjectIdentifiers.sm2encrypt_with_sm3.getId())) {
            throw new SdfSDKException("unSupport algorithm identifier " + keyAlg.getAlgorithm());
        }
        byte[] encSymmKeyText = encryptedValue.getEncSymmKey().getOctets();
        byte[] cipherText = encryptedValue.getEncValue().getOctets();
        // Built from the index and password alone, so the private key is referenced rather than
        // passed in by the caller.
        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(privateKeyIndex, privateKeyPassword);
        byte[] plainText = decodeEncValueBySdf(sdfCryptoType, sdfPrivateKey, encSymmKeyText, cipherText);
        return GMSSLX509Utils.readCertificateFromCerByte(plainText);
    }

    /**
     * Unlike the encrypt path, the parameters carry the wrapped key: ECC_CIPHER marks
     * encSymmKeyText as an ECC ciphertext to be opened with sdfPrivateKey before SM4-CBC
     * decryption of cipherText.
     */
    public static byte[] decodeEncValueBySdf(SdfCryptoType sdfCryptoType, SdfPrivateKey sdfPrivateKey, byte[] encSymmKeyText, byte[] cipherText) throws SdfSDKException {
        SdfSymmetricCipher sdfSymmetric = new SdfSymmetricCipher(sdfCryptoType);
        CipherParameters param = new SdfSymmetricKeyParameters(SdfSymmetricKeyParameters.KeyCipherType.ECC_CIPHER,
                SdfSymmetricKeyParameters.PaddingType.PKCS7Padding, SdfAlgIdSymmetric.SGD_SM4_CBC,
                sdfPrivateKey, encSymmKeyText);
        byte[] plainText;
        try {
            sdfSymmetric.init(false, param);
            plainText = sdfSymmetric.doFinal(cipherText);
        } finally {
            // Always frees the device cipher, including when a wrong key or bad padding makes
            // doFinal throw.
            sdfSymmetric.release();
        }
        return plainText;
    }
}

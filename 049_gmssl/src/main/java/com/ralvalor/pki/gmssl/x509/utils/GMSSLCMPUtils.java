/*
 * Builds and reads CRMF EncryptedValue structures that carry a DER-encoded X.509 certificate under
 * a hybrid scheme: the certificate is encrypted with SM4-CBC and PKCS7 padding, and the SM4
 * session key is SM2-encrypted for the certificate's own public key. Each direction has a software
 * path through the Bouncy Castle provider and a device path through SdfSymmetricCipher for the
 * YUNHSM or PCIE crypto types. The device paths switch to the software path whenever
 * GMSSLPkiCryptoInit.isHsmServer() is true. Decoding checks both algorithm identifiers, recovers
 * the session key with a private key, decrypts the value and parses the result back into a
 * certificate.
 */
package com.ralvalor.pki.gmssl.x509.utils;

import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLHsmKeyStoreBean;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLHsmKeyStoreUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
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
    private static Logger logger = LoggerFactory.getLogger(GMSSLCMPUtils.class.getName());
    static {
        // Registers Bouncy Castle only when no "BC" provider is present, so the
        // Cipher.getInstance(..., "BC") calls below resolve instead of throwing
        // NoSuchProviderException, and a second provider instance is never added.
        if(Security.getProvider("BC") == null){
            Security.addProvider(new BouncyCastleProvider());
        }
    }


    /**
     * 封装BC包生成的证书加密值
     * @param certificate
     * @return
     * @throws CertificateEncodingException
     */
    public static EncryptedValue generateEncryptedValueByBC(X509Certificate certificate) throws CertificateEncodingException, IOException, CryptoException, NoSuchPaddingException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException, InvalidKeyException, InvalidAlgorithmParameterException {
        // intendedAlg and valueHint are optional EncryptedValue fields and are left null, so they
        // are omitted from the encoding.
        AlgorithmIdentifier intendedAlg = null;

        AlgorithmIdentifier symmAlg = new AlgorithmIdentifier(GMObjectIdentifiers.sms4_cbc);

        /**
         * 生成对称密钥
         */
        byte[] key = new SecureRandom().generateSeed(16);
        // The fresh 16-byte seed is the 128-bit SM4 session key. The same bytes are SM2-encrypted
        // to the certificate's key here and passed unencrypted to generateEncValueByBC below, so
        // both halves of the structure share one key. The cast fails with ClassCastException for a
        // non-EC certificate key.
        byte[] encSymmKeyText = generateEncSymmKeyByBC((ECPublicKey) certificate.getPublicKey(), key);
        DERBitString encSymmKey = new DERBitString(encSymmKeyText);

        // Must match the check in decodeEncryptedValueByBC and decodeEncryptedValue, which reject
        // any key algorithm other than sm2encrypt_with_sm3.
        AlgorithmIdentifier keyAlg = new AlgorithmIdentifier(GMObjectIdentifiers.sm2encrypt_with_sm3);

        ASN1OctetString valueHint = null;

        // The full DER certificate is the plaintext, so decoding can rebuild it with
        // readCertificateFromCerByte.
        byte[] plainText = certificate.getEncoded();

        byte[] encValueText = generateEncValueByBC(key,plainText);
        DERBitString encValue = new DERBitString(encValueText);

        return new EncryptedValue(intendedAlg,symmAlg,encSymmKey,keyAlg,valueHint,encValue);
    }

    /**
     * 生成加密的对称密钥
     * @param ecPublicKey
     * @param key
     * @return
     */
    public static byte[] generateEncSymmKeyByBC(ECPublicKey ecPublicKey,byte[] key) throws IOException, CryptoException {
        // Returns the SM2 ciphertext in ASN.1 form; decodeEncValueByBC undoes it with
        // decryptASN1ByBC, so the two must stay paired.
        return GMSSLSM2EncryptUtils.encryptASN1ByBC(ecPublicKey,key);
    }

    /**
     * 加密普通数据
     * @param keyBytes
     * @param plainText
     */
    public static byte[] generateEncValueByBC(byte[] keyBytes, byte[] plainText) throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException {
        // The transformation, key spec and IV built here must match decodeEncValueByBC exactly, or
        // decryption fails with a padding error or garbage output.
        Cipher cipher = Cipher.getInstance("SM4/CBC/PKCS7Padding", "BC");
        /**
         * 根据密钥获取密钥规范
         */
        Key key = new SecretKeySpec(keyBytes, "SM4");
        /**
         * 新建算法参数规范
         */
        byte[] iv = new byte[16];

        /**
         * 初始化加密算法
         */
        cipher.init(Cipher.ENCRYPT_MODE, key,new IvParameterSpec(iv));
        // With PKCS7 padding the output is the input rounded up to the next multiple of 16 bytes,
        // always adding at least one block; for example, a 1000-byte certificate yields 1008 bytes
        // and a 1024-byte one yields 1040.
        byte[] encrypt = cipher.doFinal(plainText);
        return encrypt;
    }






    /************************YUNHSM************************/
    /**
     * 封装随机密钥生成的加密值
     * @param certificate
     * @return
     * @throws Exception
     */
    public static EncryptedValue generateEncryptedValueByYunhsm(X509Certificate certificate) throws Exception {
        // On an HSM server the software path is used, so the result is an ordinary BC-built
        // structure.
        if(GMSSLPkiCryptoInit.isHsmServer() ){
            return generateEncryptedValueByBC(certificate);
        }
        return generateEncryptedValueBySdf(SdfCryptoType.YUNHSM,certificate);
    }

    /************************PCIE************************/
    /**
     * 封装随机密钥生成的加密值
     * @param certificate
     * @return
     * @throws Exception
     */
    public static EncryptedValue generateEncryptedValueByPcie(X509Certificate certificate) throws Exception {
        // generateEncryptedValueBySdf repeats the HSM-server check, so this also falls back to the
        // software path on an HSM server.
        return generateEncryptedValueBySdf(SdfCryptoType.PCIE,certificate);
    }

    /**
     * 根据密码机类型生成对应私钥解密的encryptedValue
     * @param certificate
     * @return
     * @throws Exception
     */
    public static EncryptedValue generateEncryptedValueBySdf(SdfCryptoType sdfCryptoType,X509Certificate certificate) throws Exception {
        // Same fallback as generateEncryptedValueByYunhsm; the device-specific type passed in is
        // then ignored.
        if(GMSSLPkiCryptoInit.isHsmServer() ){
            return generateEncryptedValueByBC(certificate);
        }

        AlgorithmIdentifier intendedAlg = null;

        AlgorithmIdentifier symmAlg = new AlgorithmIdentifier(GMObjectIdentifiers.sms4_cbc);

        byte[] plainText = certificate.getEncoded();
        SdfSymmetricCipher sdfSymmetric = new  SdfSymmetricCipher(sdfCryptoType);
        // Only the recipient public key and the algorithm are given; no session key is passed, so
        // the key used for encryption comes from the SdfSymmetricCipher itself.
        CipherParameters param = new SdfSymmetricKeyParameters(SdfSymmetricKeyParameters.PaddingType.PKCS7Padding, SdfAlgIdSymmetric.SGD_SM4_CBC, (ECPublicKey)certificate.getPublicKey());
        byte[] encValueText;
        try {
            // init(true, ...) selects encryption; both init and doFinal run inside the try so the
            // device session is released even when either throws.
            sdfSymmetric.init(true,param);

            encValueText = sdfSymmetric.doFinal(plainText);
        } finally {
            sdfSymmetric.release();
        }
        // The key is read after release() in the finally block, and whatever getKey() returns
        // becomes the encSymmKey field, which decodeEncValueBySdf later hands back to the device
        // with an ECC_CIPHER key type.
        DERBitString encSymmKey = new DERBitString(sdfSymmetric.getKey());

        AlgorithmIdentifier keyAlg = new AlgorithmIdentifier(GMObjectIdentifiers.sm2encrypt_with_sm3);

        ASN1OctetString valueHint = null;

        DERBitString encValue = new DERBitString(encValueText);

        return new EncryptedValue(intendedAlg,symmAlg,encSymmKey,keyAlg,valueHint,encValue);
    }


    /**
     * 解析BC包生成的encryptedValue
     * @param encryptedValueText
     * @return
     * @throws CertificateException
     */
    public static X509Certificate decodeEncryptedValueByBC(PrivateKey privateKey,byte[] encryptedValueText) throws CertificateException, NoSuchPaddingException, BadPaddingException, NoSuchAlgorithmException, IOException, InvalidCipherTextException, IllegalBlockSizeException, NoSuchProviderException, InvalidKeyException, InvalidAlgorithmParameterException {
        EncryptedValue.getInstance(encryptedValueText);

        // Parsing fails with a runtime exception if the bytes are not a valid EncryptedValue
        // sequence.
        EncryptedValue encryptedValue = EncryptedValue.getInstance(encryptedValueText);

        AlgorithmIdentifier symmAlg = encryptedValue.getSymmAlg();

        // Compares dotted OID strings. Only SM4-CBC is accepted, because decodeEncValueByBC
        // hard-codes that transformation.
        if (!symmAlg.getAlgorithm().getId().equals(GMObjectIdentifiers.sms4_cbc.getId())) {
            throw new IOException("unSupport algorithm identifier " + symmAlg.getAlgorithm());
        }

        AlgorithmIdentifier keyAlg = encryptedValue.getKeyAlg();

        // Only SM2 with SM3 is accepted, because the session key is unwrapped with
        // decryptASN1ByBC.
        if(!keyAlg.getAlgorithm().getId().equals(GMObjectIdentifiers.sm2encrypt_with_sm3.getId())){
            throw new IOException("unSupport algorithm identifier " + keyAlg.getAlgorithm());
        }

        // getOctets returns the bit string contents; the encode side builds both bit strings from
        // whole bytes, so no padding bits are involved.
        byte[] encSymmKeyText = encryptedValue.getEncSymmKey().getOctets();
        byte[] cipherText = encryptedValue.getEncValue().getOctets();
        byte[] plainText = decodeEncValueByBC(privateKey,encSymmKeyText,cipherText);
        // Succeeds only if the decrypted bytes are a DER or CER certificate; a wrong private key
        // normally fails earlier, during key unwrapping or padding removal.
        return GMSSLX509Utils.readCertificateFromCerByte(plainText);
    }

    /**
     * BC包解密加密值
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws NoSuchAlgorithmException
     * @throws IOException
     * @throws InvalidCipherTextException
     */
    public static byte[] decodeEncValueByBC(PrivateKey privateKey, byte[] encSymmKeyText, byte[] cipherText) throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, IOException, InvalidCipherTextException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException {
        /**
         * 获取对称加密算法
         */
        Cipher cipher = Cipher.getInstance("SM4/CBC/PKCS7Padding", "BC");

        // A wrong private key fails here or yields a key of the wrong length, which makes
        // SecretKeySpec or cipher.init throw.
        byte[] keyBytes = GMSSLSM2EncryptUtils.decryptASN1ByBC(privateKey,encSymmKeyText);
        /**
         * 根据密钥获取密钥规范
         */
        Key key = new SecretKeySpec(keyBytes, "SM4");
        /**
         * 创建算法参数规范
         */
        byte[] iv = new byte[16];
        /**
         * 初始化解密算法
         */
        cipher.init(Cipher.DECRYPT_MODE,key, new IvParameterSpec(iv));

        /**
         * 解密
         */
        byte[] plainText = cipher.doFinal(cipherText);
        return plainText;
    }



























    /************************YUNHSM************************/
    /**
     * 使用密码机私钥解析encryptedValue
     * @param encryptedValueText
     * @return
     * @throws Exception
     */
    public static X509Certificate decodeEncryptedValueByYunhsm(int privateKeyIndex,String privateKeyPassword,byte[] encryptedValueText) throws Exception {
        // YUNHSM entry point; the private key is named by its device index and access password
        // rather than passed as a key object.
        return decodeEncryptedValue(SdfCryptoType.YUNHSM, privateKeyIndex, privateKeyPassword, encryptedValueText);
    }

    /************************PCIE************************/
    public static X509Certificate decodeEncryptedValueByPcie(int privateKeyIndex,String privateKeyPassword,byte[] encryptedValueText) throws Exception {
        return decodeEncryptedValue(SdfCryptoType.PCIE, privateKeyIndex, privateKeyPassword, encryptedValueText);
    }

    /**
     * Applies the same OID checks as decodeEncryptedValueByBC, but reports failures as
     * SdfSDKException, then decrypts through decodeEncValueBySdf, which picks the HSM-server or
     * device path.
     */
    public static X509Certificate decodeEncryptedValue(SdfCryptoType sdfCryptoType, int privateKeyIndex,String privateKeyPassword,byte[] encryptedValueText) throws Exception {
        EncryptedValue encryptedValue = EncryptedValue.getInstance(encryptedValueText);

        AlgorithmIdentifier symmAlg = encryptedValue.getSymmAlg();

        if(!symmAlg.getAlgorithm().getId().equals(GMObjectIdentifiers.sms4_cbc.getId())){
            throw new SdfSDKException("unSupport algorithm identifier " + symmAlg.getAlgorithm());
        }

        AlgorithmIdentifier keyAlg = encryptedValue.getKeyAlg();

        if(!keyAlg.getAlgorithm().getId().equals(GMObjectIdentifiers.sm2encrypt_with_sm3.getId())){
            throw new SdfSDKException("unSupport algorithm identifier " + keyAlg.getAlgorithm());
        }

        byte[] encSymmKeyText = encryptedValue.getEncSymmKey().getOctets();
        byte[] cipherText = encryptedValue.getEncValue().getOctets();
        // The SdfPrivateKey wraps only the index and password; decodeEncValueBySdf reads the index
        // back in the HSM-server branch.
        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(privateKeyIndex, privateKeyPassword);
        byte[] plainText = decodeEncValueBySdf(sdfCryptoType, sdfPrivateKey, encSymmKeyText, cipherText);
        return GMSSLX509Utils.readCertificateFromCerByte(plainText);
    }

    /**
     * 密码机解密加密值
     */
    public static byte[] decodeEncValueBySdf(SdfCryptoType sdfCryptoType,SdfPrivateKey sdfPrivateKey, byte[] encSymmKeyText, byte[] cipherText) throws Exception {
        if(GMSSLPkiCryptoInit.isHsmServer() ){
            // On an HSM server the key at the same index is taken from the HSM key store, and the
            // software decryption is used, so values built by either encode path can be read.
            GMSSLHsmKeyStoreBean bean =  GMSSLHsmKeyStoreUtils.getAsymKey(sdfPrivateKey.getIndex(),true);
            return decodeEncValueByBC(bean.getPrivateKey(),encSymmKeyText,cipherText);

        }
        SdfSymmetricCipher sdfSymmetric = new  SdfSymmetricCipher(sdfCryptoType);
        // Unlike the encode side, the SM2-encrypted session key is supplied with ECC_CIPHER, so
        // the device unwraps it with the indexed private key before running SM4-CBC.
        CipherParameters param = new SdfSymmetricKeyParameters(SdfSymmetricKeyParameters.KeyCipherType.ECC_CIPHER ,SdfSymmetricKeyParameters.PaddingType.PKCS7Padding, SdfAlgIdSymmetric.SGD_SM4_CBC, sdfPrivateKey, encSymmKeyText);
        byte[] plainText;
        try {
            // init(false, ...) selects decryption; release() in the finally block frees the device
            // session even if unwrapping or padding removal fails.
            sdfSymmetric.init(false, param);

            /**
             * 解密
             */
            plainText = sdfSymmetric.doFinal(cipherText);
        } finally {
            sdfSymmetric.release();
        }
        return plainText;
    }
}

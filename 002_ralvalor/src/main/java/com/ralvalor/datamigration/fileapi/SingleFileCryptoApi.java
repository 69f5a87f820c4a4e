/*
 * Encrypts and decrypts whole files or byte arrays into an enveloped-data format, using a cipher
 * device session held in sdfSDK for the instance methods and software SM2/SM4 routines for the
 * static "ByBC" methods. For instance encryption, a fresh session key is generated under a
 * key-encryption key (KEK) at a device index and imported as a handle. The content is then
 * PKCS7-padded and SM4-CBC encrypted in 4096-byte chunks with the IV chained between them, and the
 * encrypted key, IV and index are packed into an envelope. decryptData reverses this with the same
 * KEK settings, and transEncrypt rewraps content under a key protected by a certificate's SM2
 * public key. The static methods check the recipient certificate, unwrap the key with an SM2
 * private key and decrypt SM4-CBC content without the device; release() frees the device session.
 */
package com.ralvalor.datamigration.fileapi;

import com.ralvalor.datamigration.fileapi.bean.Sm2EnvelopedData;
import com.ralvalor.datamigration.fileapi.bean.XdEnvelopedData;
import com.ralvalor.datamigration.fileapi.exception.SingleFileCryptoException;
import com.ralvalor.datamigration.fileapi.param.IParamSpecDecryptByBC;
import com.ralvalor.datamigration.fileapi.utils.CertUtils;
import com.ralvalor.datamigration.fileapi.utils.FileUtils;
import com.ralvalor.datamigration.fileapi.utils.Pkcs7PaddingUtils;
import com.ralvalor.datamigration.fileapi.utils.XdEnvelopedDataUtils;
import com.ralvalor.pki.gmssl.asn1.crypto.ASN1SM2Cipher;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2EncryptUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM4CBCEncryptUtils;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdSymmetric;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCCipher;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCPublicKey;
import com.ralvalor.pki.gmssl.sdf.bean.SdfSymmetricKeyHandle;
import com.ralvalor.pki.gmssl.sdf.yunhsm.YunhsmSdfSDK;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.util.Map;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;

/**
 * Each instance owns one device session opened in the private constructor, so device calls all go
 * through sdfSDK until release() is called.
 */
public class SingleFileCryptoApi {
    /**
     * Created by the constructor for this instance only, and released by release() on this
     * instance.
     */
    private YunhsmSdfSDK sdfSDK;
    /**
     * Algorithm of the KEK used to generate and import session keys; the content itself is
     * encrypted with SGD_SM4_CBC regardless of this value.
     */
    private SdfAlgIdSymmetric defaultEncryptKeySymmetricMode = SdfAlgIdSymmetric.SGD_SM4_ECB;

    /**
     * Device index of the KEK; encryptData records it in the envelope, but decryptData imports
     * with this field, not the recorded value, so both sides must be configured alike.
     */
    private int defaultEncryptKeyIndex = 3;


    /**
     * Set by initEncPublicKey and passed to the envelope built by transEncrypt to identify the
     * recipient.
     */
    private X509Certificate x509Certificate;
    /**
     * SM2 public key for transEncrypt; it stays null unless a certificate was supplied.
     */
    private SdfECCPublicKey encPublicKey;

    /**
     * The device session is opened by this() before any parameter is checked.
     */
    public SingleFileCryptoApi(IXdjaCryptoParameter cryptoParameter) throws SingleFileCryptoException, SdfSDKException {
        this();
        if (null == cryptoParameter) {
            throw new SingleFileCryptoException("cryptoParameter is null");
        }
        // Zero and negative indexes are rejected; positive values replace the default of 3.
        if (cryptoParameter.encryptKeyIndex() <= 0) {
            throw new SingleFileCryptoException("cryptoParameter's Key Index is incorrect");
        }
        defaultEncryptKeyIndex = cryptoParameter.encryptKeyIndex();
        // A null mode keeps SGD_SM4_ECB.
        if (null != cryptoParameter.encryptKeySymmetricMode()) {
            defaultEncryptKeySymmetricMode = cryptoParameter.encryptKeySymmetricMode();
        }

        // The certificate is optional here; without it transEncrypt later throws because
        // encPublicKey is null.
        if (null != cryptoParameter.transEncryptCert()) {
            X509Certificate x509Certificate = cryptoParameter.transEncryptCert();
            initEncPublicKey(x509Certificate);
        }


    }


    public SingleFileCryptoApi(X509Certificate certificate) throws SdfSDKException, SingleFileCryptoException {
        this();
        initEncPublicKey(certificate);
    }

    /**
     * Any failure in the try block is rethrown with one generic message, including the explicit
     * throws and a ClassCastException for a non-EC key. x509Certificate is assigned before
     * parsing, so it stays set even when parsing fails.
     */
    private void initEncPublicKey(X509Certificate certificate) throws SdfSDKException, SingleFileCryptoException {
        if (certificate == null) {
            throw new SingleFileCryptoException(" the param of certificate is null");
        }
        this.x509Certificate = certificate;
        try {
            ECPublicKey ecPublicKey = (ECPublicKey) (certificate.getPublicKey());
            // The SM2 check only rejects when no key was parsed before; the constructors reach
            // this with encPublicKey still null.
            if (!CertUtils.isSm2(ecPublicKey) && encPublicKey == null) {
                throw new SingleFileCryptoException(" certificate is not sm2 type ");
            }

            encPublicKey = SdfECCPublicKey.getInstance(ecPublicKey);
            if (encPublicKey == null) {
                throw new SingleFileCryptoException(" certificate's can not be parsed public key ");
            }
        } catch (Exception e) {
            throw new SingleFileCryptoException("certificate parsed public key error");
        }
    }


    /**
     * Opens and initialises the device session that every instance method below relies on.
     */
    private SingleFileCryptoApi() throws SdfSDKException {
        sdfSDK = new YunhsmSdfSDK();
        sdfSDK.init();
    }

    /**
     * Replaces the plaintext file in place with the encoded envelope; the path is only checked for
     * null or empty.
     */
    public void encrypt2File(String srcPath) throws Exception {
        validParam(srcPath);
        byte[] originContent = FileUtils.readFile2Byte(srcPath);
        byte[] encryptedContent = encryptData(originContent);
        FileUtils.write2File(encryptedContent, srcPath);
    }

    /**
     * Consumes keyHandle: it is destroyed both on empty input and after successful encryption, so
     * callers must not reuse it. iv must hold at least 16 bytes.
     */
    private byte[] encrypt(byte[] plainData, byte[] iv, long[] keyHandle) throws Exception {
        if (null == plainData || plainData.length <= 0) {
            sdfSDK.destroyKey(keyHandle);
            throw new SingleFileCryptoException("encrypt data is null or data is empty");
        }

        // Working copy of the IV, advanced chunk by chunk so the caller's iv array, later stored
        // in the envelope, stays unchanged.
        byte[] tmpIv = new byte[16];
        System.arraycopy(iv, 0, tmpIv, 0, 16);
        //加密数据
        //需要根据内容判断是否需要进行分段分段加密
        int max_buffer_size = 1024 * 4;
        byte[] realContent;
        // Padding happens once before chunking, so only the final chunk carries padding and each
        // chunk handed to the device is whole cipher blocks.
        realContent = Pkcs7PaddingUtils.wrapPadding(plainData);

        int totalLength = realContent.length;
        // A padded length of exactly 4096 still goes through the single-call branch.
        if (totalLength > max_buffer_size) {
            // Example: a padded length of 10016 gives loopCount 2 and rem 1824, so chunks start at
            // offsets 0, 4096 and 8192.
            int loopCount = totalLength / max_buffer_size, rem = totalLength % max_buffer_size;
            // Sized to the padded input because CBC output has the same length as its
            // block-aligned input.
            byte[] cipherContent = new byte[realContent.length];
            for (int i = 0; i < loopCount; i++) {
                byte[] buff = new byte[max_buffer_size];
                System.arraycopy(realContent, i * max_buffer_size, buff, 0, max_buffer_size);
                copyCipherData(keyHandle, tmpIv, max_buffer_size, cipherContent, i, buff);
            }

            if (rem != 0) {
                byte[] buff = new byte[rem];
                System.arraycopy(realContent, totalLength - rem, buff, 0, rem);
                // Passing loopCount as the chunk number places the remainder at loopCount * 4096,
                // which equals totalLength - rem.
                copyCipherData(keyHandle, tmpIv, max_buffer_size, cipherContent, loopCount, buff);
            }


            sdfSDK.destroyKey(keyHandle);
            return cipherContent;

        } else {
            byte[] cipherData = sdfSDK.encrypt(keyHandle, SdfAlgIdSymmetric.SGD_SM4_CBC, tmpIv, realContent);
            sdfSDK.destroyKey(keyHandle);
            return cipherData;
        }
    }


    /**
     * Writes the chunk's ciphertext at offset i * max_buffer, then copies its last 16 bytes into
     * tmpIv. This makes the next chunk continue the same CBC chain, so the joined result equals
     * one-pass CBC over the whole buffer and decryptData can split it differently.
     */
    private void copyCipherData(long[] keyHandle, byte[] tmpIv, int max_buffer, byte[] cipherContent, int i, byte[] buff) throws SdfSDKException {
        byte[] cipherData = sdfSDK.encrypt(keyHandle, SdfAlgIdSymmetric.SGD_SM4_CBC, tmpIv, buff);
        System.arraycopy(cipherData, 0, cipherContent, i * max_buffer, cipherData.length);
        if (cipherData.length > 0) {
            System.arraycopy(cipherData, cipherData.length - 16, tmpIv, 0, 16);
        }
    }


    /**
     * The device returns the session key encrypted under the KEK. Importing it yields the handle
     * used for encryption, which encrypt destroys, while the encrypted key bytes travel in the
     * envelope with the IV and the index as a decimal string.
     */
    public byte[] encryptData(byte[] originContent) throws Exception {
        byte[] encryptedKey = generateEncryptedKey();

        byte[] iv = generateRandom();
        byte[] encryptedContent;

        long[] encryptedKeyHandle = generateEncryptedKeyHandle(encryptedKey);
        encryptedContent = encrypt(originContent, iv, encryptedKeyHandle);

        XdEnvelopedData envelopedData = XdEnvelopedDataUtils.buildEnvelopedData(
                encryptedContent, encryptedKey, iv, defaultEncryptKeyIndex + "");
        return envelopedData.getEncoded();
    }


    /**
     * Overwrites the envelope file in place with the recovered plaintext.
     */
    public void decrypt2File(String destPath) throws Exception {
        validParam(destPath);
        byte[] decodeContent = FileUtils.readFile2Byte(destPath);
        byte[] plainText = decryptData(decodeContent);
        FileUtils.write2File(plainText, destPath);
    }

    /**
     * Rejects a null, missing or non-regular file before reading it.
     */
    public byte[] decryptFile2Bytes(File encryptFile) throws Exception {
        if (encryptFile == null) {
            throw new SingleFileCryptoException("encrypt2File is null");
        }
        if (!encryptFile.exists()) {
            throw new SingleFileCryptoException("encrypt2File is not exist");
        }
        if (!encryptFile.isFile()) {
            throw new SingleFileCryptoException("encrypt2File is not a file");
        }

        byte[] decodeContent = FileUtils.readFile2Byte(encryptFile);
        return decryptData(decodeContent);
    }

    /**
     * The envelope fields "contentIv", "key" and "content" are read by name. The key is imported
     * with this instance's KEK mode and index, so decryption only works with the settings used to
     * encrypt.
     */
    public byte[] decryptData(byte[] decodeContent) throws Exception {
        byte[] plainContent;
        if (null == decodeContent || decodeContent.length <= 0) {
            throw new SingleFileCryptoException("encrypt data or file's content is null");
        }

        Map<String, byte[]> envelopedMap = XdEnvelopedDataUtils.parseXdEnvelopedData(decodeContent);
        byte[] iv = envelopedMap.get("contentIv");
        byte[] encryptedKey = envelopedMap.get("key");
        byte[] encryptedContent = envelopedMap.get("content");


        // Imported before the try block, so if the import itself fails there is no handle for the
        // finally block to destroy.
        long[] encryptedKeyHandle = importEncryptedKey(encryptedKey);
        try {

        int max_buffer = 1024 * 4;
        byte[] tmpIv = new byte[16];
        System.arraycopy(iv, 0, tmpIv, 0, 16);
        //数据分段解密
        if (encryptedContent.length > max_buffer) {
            int totalLength = encryptedContent.length;
            int lastRem = totalLength % max_buffer;
            int loopCount = totalLength / max_buffer;
            // Sized to the ciphertext length, since each chunk's plaintext is as long as its
            // ciphertext; padding is removed afterwards.
            plainContent = new byte[totalLength];

            for (int i = 0; i < loopCount; i++) {
                byte[] buff = new byte[max_buffer];
                System.arraycopy(encryptedContent, i * max_buffer, buff, 0, max_buffer);
                byte[] plain = sdfSDK.decrypt(encryptedKeyHandle, SdfAlgIdSymmetric.SGD_SM4_CBC, tmpIv, buff);
                System.arraycopy(plain, 0, plainContent, i * max_buffer, plain.length);
                // The next IV is the last 16 bytes of this ciphertext chunk, mirroring
                // copyCipherData on the encrypt side.
                System.arraycopy(buff, buff.length - 16, tmpIv, 0, 16);
            }
            if (lastRem != 0) {
                byte[] buff = new byte[lastRem];
                System.arraycopy(encryptedContent, loopCount * max_buffer, buff, 0, lastRem);
                byte[] plain = sdfSDK.decrypt(encryptedKeyHandle, SdfAlgIdSymmetric.SGD_SM4_CBC, tmpIv, buff);
                System.arraycopy(plain, 0, plainContent, loopCount * max_buffer, plain.length);
            }

        } else {
            // Content of 4096 bytes or less is decrypted in one call with the stored IV directly.
            plainContent = sdfSDK.decrypt(encryptedKeyHandle, SdfAlgIdSymmetric.SGD_SM4_CBC, iv, encryptedContent);
        }



        // Padding is stripped only after all chunks are joined, because only the final block
        // carries it.
        plainContent = Pkcs7PaddingUtils.unwrapPadding(plainContent);

        } finally {
            // The session key handle is freed whether decryption succeeds or throws.
            sdfSDK.destroyKey(encryptedKeyHandle);
        }
        return plainContent;

    }


    /**
     * The source is optionally decrypted through the device first, then encrypted under a fresh
     * session key that the device generates and protects with encPublicKey. The envelope names the
     * certificate instead of a KEK index. Nothing is written back; the encoded envelope is
     * returned, and encrypt destroys the new key handle.
     */
    public byte[] transEncrypt(String srcPath, boolean isEncryptedFile) throws Exception {
        System.out.println("----------------execute trans encrypt");

        if (encPublicKey == null) {
            throw new SingleFileCryptoException("encPublicKey is null,ensure the certificate has been set");
        }
        byte[] fileContent = FileUtils.readFile2Byte(srcPath);
        byte[] content;
        if (isEncryptedFile) {
            content = decryptData(fileContent);
        } else {
            content = fileContent;
        }

        SdfSymmetricKeyHandle symmetricKeyHandle = generateSymAlgWithEPK();
        // Converts the device's ECC cipher structure into ASN.1 bytes so the static decrypt path
        // can read it with ASN1SM2Cipher.getInstance.
        byte[] encryptedKey = sdfECCCipher2Byte(symmetricKeyHandle.getCipherKey());

        byte[] iv = generateRandom();
        byte[] encryptedContent;

        long[] encryptedKeyHandle = symmetricKeyHandle.getHandle();
        encryptedContent = encrypt(content, iv, encryptedKeyHandle);

        return XdEnvelopedDataUtils.buildEnvelopedData(encryptedContent, encryptedKey, iv, x509Certificate).getEncoded();
    }

    /**
     * Treats content as encrypted when the envelope parser yields a non-empty map; a parse
     * exception or an empty map both return false.
     */
    private boolean isEncrypted(byte[] content) {
        try {
            Map<String, byte[]> envelopedMap = XdEnvelopedDataUtils.parseXdEnvelopedData(content);
            if (envelopedMap.isEmpty() || envelopedMap.size() <= 0) {
                return false;
            }
            return true;
        } catch (Exception e) {
            //解析异常则视为非本格式的加密数据或原始文件
            return false;
        }
    }

    /**
     * Reads the whole file and tests whether it parses as this envelope format; it does not
     * attempt decryption.
     */
    public boolean isEncrypted(String srcPath) throws Exception {
        validParam(srcPath);
        byte[] decodeContent = FileUtils.readFile2Byte(srcPath);
        return isEncrypted(decodeContent);
    }

    /**
     * Only rejects null or empty strings; existence of the path is left to the file read.
     */
    private void validParam(String param) throws SingleFileCryptoException {
        if (null == param || "".equals(param)) {
            throw new SingleFileCryptoException("param is null or incorrect");
        }
    }

    /**
     * Frees the device session; sdfSDK is not cleared, so the instance should not be used
     * afterwards.
     */
    public void release() throws Exception {
        if (sdfSDK != null) {
            sdfSDK.release();
        }
    }


    /**
     * The static methods need no instance or device session; key and certificate come from the
     * parameter object.
     */
    public static byte[] decryptDataByBC(byte[] envelopedData, IParamSpecDecryptByBC envelopDataDecryptParam) throws Exception {
        return dispatchEnvelopedDataDecrypt(envelopedData, envelopDataDecryptParam);
    }


    /**
     * Overwrites the file with the plaintext and returns the result of the write.
     */
    public static boolean decryptFileByBC(File file, IParamSpecDecryptByBC envelopDataDecryptParam) throws Exception {

        byte[] cipherData = FileUtils.readFile2Byte(file);
        byte[] plainData = dispatchEnvelopedDataDecrypt(cipherData, envelopDataDecryptParam);

        return FileUtils.write2File(plainData, file);
    }

    public static byte[] decryptFilePathByBC(String srcPath, IParamSpecDecryptByBC envelopDataDecryptParam) throws Exception {
        byte[] cipherData = FileUtils.readFile2Byte(srcPath);
        return dispatchEnvelopedDataDecrypt(cipherData, envelopDataDecryptParam);
    }


    /**
     * Two parsing layers: the outer SM2 envelope is parsed, its inner content re-encoded, and that
     * is parsed into the field map. If keyAlg names the SM2 encryption OID, the recipient
     * certificate is checked and the key unwrapped with the private key. Any other non-empty
     * keyAlg leaves the key bytes as they are.
     */
    private static byte[] dispatchEnvelopedDataDecrypt(
            byte[] envelopedData,
            IParamSpecDecryptByBC envelopDataDecryptParam
    ) throws Exception {
        System.out.println("----------------execute bc decrypt");
        if (null == envelopedData || envelopedData.length <= 0) {
            throw new SingleFileCryptoException("envelopedData is null or data is empty");
        }

        Sm2EnvelopedData sm2EnvelopedData = XdEnvelopedDataUtils.parseEnvelopedData(envelopedData);
        byte[] realEnvelopedData = sm2EnvelopedData.getContent().toASN1Primitive().getEncoded();

        //parse original guomi env-data
        Map<String, byte[]> envelopedDataMap = XdEnvelopedDataUtils.parseXdEnvelopedData(realEnvelopedData);
        if (null == envelopedDataMap || envelopedDataMap.size() <= 0) {
            throw new SingleFileCryptoException("dispatchEnvelopedDataDecrypt: parseXdEnvelopedData error");
        }
        byte[] encryptedKey = envelopedDataMap.get("key");
        byte[] encryptKeyAlg = envelopedDataMap.get("keyAlg");
        byte[] encryptedContent = envelopedDataMap.get("content");
        // A missing or empty keyAlg falls to the final else and throws.
        if (null != encryptKeyAlg && encryptKeyAlg.length > 0) {
            //sm2 sdf to bc
            if (GMObjectIdentifiers.sm2encrypt.getId().equals(new String(encryptKeyAlg))) {
                if (envelopDataDecryptParam == null) {
                    throw new SingleFileCryptoException("sm2EnvelopedDataDecrypt: envelopDataDecryptParam is null");
                }

                PrivateKey privateKey = envelopDataDecryptParam.privateKey();
                X509Certificate x509Certificate = envelopDataDecryptParam.encryptCertificate();
                if (null == privateKey || null == x509Certificate) {
                    throw new SingleFileCryptoException("sm2EnvelopedDataDecrypt: encryptContent's alg is sm2, privateKey or certificate is null");
                }

                Map<String, byte[]> recipientInfoMap = XdEnvelopedDataUtils.parseRecipientInfo(realEnvelopedData);

                byte[] originCertSn = recipientInfoMap.get("certSn");
                byte[] originCertDn = recipientInfoMap.get("certDn");
                if (null == originCertSn || null == originCertDn) {
                    throw new SingleFileCryptoException("envelopedDataDecrypt:originCertSn or originCertDn is null");
                }

                BigInteger serialNum = x509Certificate.getSerialNumber();
                Principal issuerName = x509Certificate.getIssuerDN();
                if (serialNum == null || issuerName == null) {
                    throw new SingleFileCryptoException("envelopedDataDecrypt:serialNum or issuerName is incorrect");
                }
                String certSn = serialNum.toString();
                String issuerDn = issuerName.getName();
                // The match is textual: the serial as a decimal string and the issuer DN from
                // getName() must equal the recorded bytes exactly, so a differently formatted DN
                // fails even for the same certificate.
                if (!certSn.equals(new String(originCertSn)) || !issuerDn.equals(new String(originCertDn))) {
                    throw new SingleFileCryptoException("envelopedDataDecrypt:cert is incorrect");
                }

                ASN1SM2Cipher sm2Cipher = ASN1SM2Cipher.getInstance(encryptedKey);
                try {
                    // On success the wrapped ASN.1 cipher is replaced by the plain SM4 key used
                    // below.
                    encryptedKey = GMSSLSM2EncryptUtils.decryptAsn1Cipher(privateKey, sm2Cipher.getEncoded());
                } catch (Exception e) {
                    throw new SingleFileCryptoException("encryptedKet can not parse by private key");
                }
            }

            byte[] iv = envelopedDataMap.get("contentIv");
            byte[] contentAlg = envelopedDataMap.get("contentAlg");
            //sm4 cbc pkcs7
            byte[] plainData;
            // Only the SM4-CBC OID is accepted for content; padding removal is done inside the
            // library call.
            if (GMObjectIdentifiers.sms4_cbc.getId().equals(new String(contentAlg))) {
                plainData = GMSSLSM4CBCEncryptUtils.decryptByBCWithPKCS7Padding(
                        encryptedKey,
                        encryptedContent,
                        iv
                );
            } else {
                throw new SingleFileCryptoException("dispatchEnvelopedDataDecrypt:decrypt content alg is unsupported ");
            }

            return plainData;
        } else {
            throw new SingleFileCryptoException("sm2EnvelopedDataDecrypt: encryptKeyAlg is null");
        }

    }

    /**
     * Maps the device cipher fields X, Y, M and C one to one onto the ASN.1 SM2 cipher and returns
     * its encoding, the form dispatchEnvelopedDataDecrypt parses.
     */
    private byte[] sdfECCCipher2Byte(SdfECCCipher eccCipher) throws IOException {
        ASN1SM2Cipher asn1SM2Cipher = new ASN1SM2Cipher(
                eccCipher.getX(),
                eccCipher.getY(),
                eccCipher.getM(),
                eccCipher.getC()
        );
        return asn1SM2Cipher.toASN1Primitive().getEncoded();
    }


    /**
     * Returns 16 random bytes, one SM4 block, used as the CBC IV; a new SecureRandom is created
     * for each call.
     */
    private byte[] generateRandom() {
        byte[] randomBytes = new byte[16];
        new SecureRandom().nextBytes(randomBytes);
        return randomBytes;
    }


    /**
     * Imports a KEK-encrypted session key into the device and returns its handle; the caller must
     * destroy that handle.
     */
    private long[] generateEncryptedKeyHandle(byte[] encryptedKey) throws Exception {

        long[] kekHandle = sdfSDK.importKeyWithKek(
                defaultEncryptKeySymmetricMode,
                defaultEncryptKeyIndex,
                encryptedKey
        );
        return kekHandle;
    }


    /**
     * Asks the device for a new session key and returns it encrypted under the KEK at
     * defaultEncryptKeyIndex.
     */
    private byte[] generateEncryptedKey() throws SdfSDKException {
        return sdfSDK.generateKeyWithKek(defaultEncryptKeySymmetricMode.getId(), defaultEncryptKeyIndex);
    }


    /**
     * Does the same import as generateEncryptedKeyHandle, but is used on the decrypt path.
     */
    private long[] importEncryptedKey(byte[] encryptedKey) throws SdfSDKException {
        return sdfSDK.importKeyWithKek(defaultEncryptKeySymmetricMode, defaultEncryptKeyIndex, encryptedKey);
    }

    /**
     * Returns both a device handle for the new session key and its copy encrypted to encPublicKey,
     * which must be set first.
     */
    private SdfSymmetricKeyHandle generateSymAlgWithEPK() throws SdfSDKException {
        return sdfSDK.generateKeyWithEpkEccKeyHandle(encPublicKey);
    }
}

/*
 * Binds Java through JNI to a native cryptographic device library, which is loaded once when the
 * class initializes. Every operation is a native instance method that returns an int, and other
 * results come back through caller-supplied arrays and bean objects. The handles chain by
 * parameter type. openDevice yields the device handle that initialize, openSession and closeDevice
 * take. The session handle from openSession is passed to every other method. Key-producing calls
 * yield key handles, which the symmetric cipher, MAC and destroyKey calls consume.
 */
package com.ralvalor.hsm.api;

import com.ralvalor.hsm.api.bean.DeviceInfo;
import com.ralvalor.hsm.api.bean.EccCipher;
import com.ralvalor.hsm.api.bean.EccPrivateKey;
import com.ralvalor.hsm.api.bean.EccPublicKey;
import com.ralvalor.hsm.api.bean.EccSignature;
import com.ralvalor.hsm.api.bean.RsaPrivateKey;
import com.ralvalor.hsm.api.bean.RsaPublicKey;

public class SdfApi {

    static {
        // os.name is read only once, during class initialization. Linux must match exactly, while
        // Windows is matched by prefix. On any other system nothing is loaded, so the first native
        // call throws UnsatisfiedLinkError.
        String os = System.getProperty("os.name");
        if (os.equals("Linux")) {
            // System.loadLibrary maps the bare name to libyunhsmsdf.so and searches
            // java.library.path. If the library is not found, the error is thrown from class
            // initialization and the class cannot be used.
            System.loadLibrary("yunhsmsdf");
        }
        if (os.startsWith("Windows")) {
            // Here the name already includes the lib prefix, so the file searched for is
            // libyunhsmsdf.dll.
            System.loadLibrary("libyunhsmsdf");
        }
    }

    //--------设备管理--------
    public native int openDevice(long[] deviceHandle);

    public native int closeDevice(long deviceHandle);

    public native int initialize(long deviceHandle, byte[] initData);

    /**
     * Takes a device handle from openDevice and writes a session handle into the array; every call
     * in the cryptographic, key and file groups takes that session handle.
     */
    public native int openSession(long deviceHandle, long[] sessionHandle);

    public native int closeSession(long sessionHandle);

    public native int getDeviceInfo(long sessionHandle, DeviceInfo deviceInfo);

    /**
     * random is a buffer the caller allocates, and length tells the native side how many bytes to
     * fill, so length should not exceed random.length.
     */
    public native int generateRandom(long sessionHandle, int length, byte[] random);
    //-------访问控制管理--------
    public native int getPrivateKeyAccessRight(long sessionHandle, int keyIndex, byte[] password, int passwordLength);

    public native int releasePrivateKeyAccessRight(long sessionHandle, int keyIndex);
    //-------密钥管理--------
    public native int exportSignPublicKeyRsa(long sessionHandle, int keyIndex, RsaPublicKey publicKey);

    public native int exportEncPublicKeyRsa(long sessionHandle, int keyIndex, RsaPublicKey publicKey);

    public native int generateKeyPairRsa(long sessionHandle, int keyBits, RsaPublicKey publicKey, RsaPrivateKey privateKey);

    /**
     * Outputs with a length use int[] so that the native side can report how many bytes it wrote
     * to encryptedKey, while keyHandle receives the new session key handle.
     */
    public native int generateKeyWithIpkRsa(long sessionHandle, int ipkIndex, int keyBits, byte[] encryptedKey, int[] encryptedKeyLength, long[] keyHandle);

    public native int generateKeyWithEpkRsa(long sessionHandle, int keyBits, RsaPublicKey publicKey, byte[] encryptedKey, int[] encryptedKeyLength, long[] keyHandle);

    public native int importKeyWithIskRsa(long sessionHandle, int iskIndex, byte[] encryptedKey, int encryptedKeyLength, long[] keyHandle);

    public native int exchangeDigitEnvelopeBaseOnRsa(long sessionHandle, int keyIndex, RsaPublicKey publicKey, byte[] input, int inputLength, byte[] output, int[] outputLength);

    public native int exportSignPublicKeyEcc(long sessionHandle, int keyIndex, EccPublicKey publicKey);

    public native int exportEncPublicKeyEcc(long sessionHandle, int keyIndex, EccPublicKey publicKey);

    public native int generateKeyPairEcc(long sessionHandle, int algorithm, int keyBits, EccPublicKey publicKey, EccPrivateKey privateKey);

    /**
     * The ECC key calls return the encrypted key in an EccCipher bean instead of as a byte buffer
     * with a length array.
     */
    public native int generateKeyWithIpkEcc(long sessionHandle, int ipkIndex, int keyBits, EccCipher encryptedKey, long[] keyHandle);

    public native int generateKeyWithEpkEcc(long sessionHandle, int algorithm, int keyBits, EccPublicKey publicKey, EccCipher encryptedKey, long[] keyHandle);

    public native int importKeyWithIskEcc(long sessionHandle, int iskIndex, EccCipher encryptedKey, long[] keyHandle);

    /**
     * Writes an agreementHandle, which generateKeyWithEcc or generateKeyWithEccExportHash then
     * takes by value to derive a key handle.
     */
    public native int generateAgreementDataWithEcc(long sessionHandle, int algorithm, int keyBits, byte[] sponsorId, int sponsorIdLength, EccPublicKey sponsorPublicKey, EccPublicKey sponsorTempPublicKey, long[] agreementHandle);

    public native int generateKeyWithEcc(long sessionHandle, byte[] sponsorId, int sponsorIdLength, EccPublicKey sponsorPublicKey, EccPublicKey sponsorTempPublicKey, long agreementHandle, long[] keyHandle);

    /**
     * The ExportHash variants add two caller-supplied buffers, exportHash1 and exportHash2, as
     * further outputs of the same derivation.
     */
    public native int generateKeyWithEccExportHash(long sessionHandle, byte[] sponsorId, int sponsorIdLength, EccPublicKey sponsorPublicKey, EccPublicKey sponsorTempPublicKey, long agreementHandle, long[] keyHandle, byte[] exportHash1, byte[] exportHash2);

    public native int generateAgreementDataAndKeyWithEcc(long sessionHandle, int algorithm, int keyBits, byte[] sponsorId, int sponsorIdLength, byte[] responderId, int responderIdLength, EccPublicKey sponsorPublicKey, EccPublicKey sponsorTempPublicKey, EccPublicKey responderPublicKey, EccPublicKey responderTempPublicKey, long[] keyHandle);

    public native int generateAgreementDataAndKeyWithEccExportHash(long sessionHandle, int algorithm, int keyBits, byte[] sponsorId, int sponsorIdLength, byte[] responderId, int responderIdLength, EccPublicKey sponsorPublicKey, EccPublicKey sponsorTempPublicKey, EccPublicKey responderPublicKey, EccPublicKey responderTempPublicKey, long[] keyHandle, byte[] exportHash1, byte[] exportHash2);

    public native int exchangeDigitEnvelopeOnEcc(long sessionHandle, int keyIndex, int keyBits, EccPublicKey publicKey, EccCipher input, EccCipher output);

    public native int generateKeyWithKek(long sessionHandle, int algorithm, int keyBits, int kekIndex, byte[] encryptedKey, int[] encryptedKeyLength, long[] keyHandle);

    public native int importKeyWithKek(long sessionHandle, int algorithm, int kekIndex, byte[] encryptedKey, int encryptedKeyLength, long[] keyHandle);

    public native int importKey(long sessionHandle, byte[] key, int keyLength, long[] keyHandle);

    /**
     * Takes a key handle by value, the same handle that the generate and import calls write into
     * their long[] keyHandle arrays.
     */
    public native int destroyKey(long sessionHandle, long keyHandle);
    //------密码服务------
    public native int externalPublicKeyOperationRsa(long sessionHandle, RsaPublicKey publicKey, byte[] input, int inputLength, byte[] output, int[] outputLength);

    public native int externalPrivateKeyOperationRsa(long sessionHandle, RsaPrivateKey privateKey, byte[] input, int inputLength, byte[] output, int[] outputLength);

    public native int internalPublicKeyOperationRsa(long sessionHandle, int keyIndex, byte[] input, int inputLength, byte[] output, int[] outputLength);

    public native int internalPrivateKeyOperationRsa(long sessionHandle, int keyIndex, byte[] input, int inputLength, byte[] output, int[] outputLength);

    public native int externalSignEcc(long sessionHandle, int algorithm, EccPrivateKey privateKey, byte[] data, int dataLength, EccSignature signature);

    public native int externalVerifyEcc(long sessionHandle, int algorithm, EccPublicKey publicKey, byte[] data, int dataLength, EccSignature signature);

    public native int internalSignEcc(long sessionHandle, int keyIndex, byte[] data, int dataLength, EccSignature signature);

    public native int internalVerifyEcc(long sessionHandle, int keyIndex, byte[] data, int dataLength, EccSignature signature);

    public native int externalEncryptEcc(long sessionHandle, int algorithm, EccPublicKey publicKey, byte[] data, int dataLength, EccCipher cipher);

    public native int externalDecryptEcc(long sessionHandle, int algorithm, EccPrivateKey privateKey, EccCipher cipher, byte[] data, int[] dataLength);

    public native int internalDecryptEcc(long sessionHandle, int keyIndex, int algorithm, EccCipher cipher, byte[] data, int[] dataLength);

    public native int internalSignPrivateKeyDecryptEcc(long sessionHandle, int keyIndex, int algorithm, EccCipher cipher, byte[] data, int[] dataLength);

    public native int pointMultiplyEcc(long sessionHandle, byte[] inputX, byte[] inputY, byte[] scalar, byte[] outputX, byte[] outputY);

    /**
     * Input and output lengths are separate arguments, so buffers can be larger than the data;
     * outputLength[0] reports how many bytes are produced. The iv is passed without a length.
     */
    public native int encrypt(long sessionHandle, long keyHandle, int algorithm, byte[] iv, byte[] input, int inputLength, byte[] output, int[] outputLength);

    public native int decrypt(long sessionHandle, long keyHandle, int algorithm, byte[] iv, byte[] input, int inputLength, byte[] output, int[] outputLength);

    /**
     * The AEAD variants pass explicit lengths for iv, aad and tag, unlike encrypt and decrypt,
     * which take no length for the iv.
     */
    public native int encryptAead(long sessionHandle, long keyHandle, int algorithm, byte[] iv, int ivLength, byte[] aad, int aadLength, byte[] input, int inputLength, byte[] tag, int tagLength, byte[] output, int[] outputLength);

    public native int decryptAead(long sessionHandle, long keyHandle, int algorithm, byte[] iv, int ivLength, byte[] aad, int aadLength, byte[] input, int inputLength, byte[] tag, int tagLength, byte[] output, int[] outputLength);

    public native int calculateMac(long sessionHandle, long keyHandle, int algorithm, byte[] iv, byte[] input, int inputLength, byte[] mac, int[] macLength);

    /**
     * No hash context object is passed, so hashInit, any number of hashUpdate calls and hashFinal
     * are linked only by the session handle.
     */
    public native int hashInit(long sessionHandle, int algorithm, EccPublicKey publicKey, byte[] id, int idLength);

    public native int hashUpdate(long sessionHandle, byte[] data, int dataLength);

    public native int hashFinal(long sessionHandle, byte[] hash, int[] hashLength);
    //------文件管理接口------
    public native int createFile(long sessionHandle, byte[] fileName, int fileNameLength, int fileSize);

    /**
     * dataLength is an int[] here so that the native side can report how much it read, whereas
     * writeFile takes a plain int.
     */
    public native int readFile(long sessionHandle, byte[] fileName, int fileNameLength, int offset, int[] dataLength, byte[] data);

    public native int writeFile(long sessionHandle, byte[] fileName, int fileNameLength, int offset, int dataLength, byte[] data);

    /**
     * Takes the same name-and-length pair as createFile, readFile and writeFile.
     */
    public native int deleteFile(long sessionHandle, byte[] fileName, int fileNameLength);
}

/*
 * Declares a Java binding to a hardware security module. Every operation is a native instance
 * method that returns an int and passes its results back through objects and arrays the caller
 * allocates. The calls form a chain of handles: openDevice or openDeviceWithPath yields a device
 * handle, and openSession turns that into a session handle. Every remaining method except
 * initialize and closeDevice takes the session handle. Some calls also create key or agreement
 * handles that later calls consume, and a static block prepares HsmUtils once before the class is
 * first used.
 */
package com.ralvalor.hsm.api;

import com.ralvalor.hsm.api.bean.DeviceInfo;
import com.ralvalor.hsm.api.bean.EccCipher;
import com.ralvalor.hsm.api.bean.EccCipherEx;
import com.ralvalor.hsm.api.bean.EccPrivateKey;
import com.ralvalor.hsm.api.bean.EccPrivateKeyEx;
import com.ralvalor.hsm.api.bean.EccPublicKey;
import com.ralvalor.hsm.api.bean.EccPublicKeyEx;
import com.ralvalor.hsm.api.bean.EccSignature;
import com.ralvalor.hsm.api.bean.EccSignatureEx;
import com.ralvalor.hsm.api.bean.RsaPrivateKey;
import com.ralvalor.hsm.api.bean.RsaPublicKey;
import com.ralvalor.pki.gmssl.sdf.yunhsm.pool.HsmUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class has no instance fields, so one instance behaves like another; the long handles passed
 * in are what connects one call to the next.
 */
public class SdfApi  {

    private static Logger logger = LoggerFactory.getLogger(SdfApi.class);

    static {
        // Runs once during class initialisation, and calls the HsmUtils type setter only when
        // HsmUtils.isInit() reports false, so an earlier initialisation is left as it is.
        if (!HsmUtils.isInit()){
            HsmUtils.setXDJAHsmType();
        }
    }





    /**
     * Begins the handle chain. A long argument is passed by value, so the new device handle can
     * only come back through the long[] the caller supplies.
     */
    public native int openDevice(long[] deviceHandle);


    public native int openDeviceWithPath(String devicePath, long[] deviceHandle);


    /**
     * Takes the device handle and ends the chain that openDevice starts; sessions are closed
     * separately with closeSession on their own handles.
     */
    public native int closeDevice(long deviceHandle);

    /**
     * Works on the device handle rather than a session, and the PIN is given as bytes with no
     * length argument.
     */
    public native int initialize(long deviceHandle, byte []pin);
    /**
     * The session handle returned through the long[] is the first argument of every operation from
     * here on.
     */
    public native int openSession(long deviceHandle, long [] sessionHandle);

    public native int closeSession(long sessionHandle);


    public native int getDeviceInfo(long sessionHandle, DeviceInfo deviceInfo);


    public native int generateRandom(long hSessionHandle, int length, byte [] random);

    /**
     * Paired with releasePrivateKeyAccessRight on the same session and keyIndex; the password
     * length is passed on its own, apart from the array's size.
     */
    public native int getPrivateKeyAccessRight(long sessionHandle, int keyIndex, byte[] password,
                                                       int passwordLength);
    public native int releasePrivateKeyAccessRight(long sessionHandle, int keyIndex);

    public native int exportSignPublicKeyRsa(long sessionHandle, int keyIndex, RsaPublicKey publicKey);
    public native int exportEncPublicKeyRsa(long sessionHandle, int keyIndex, RsaPublicKey publicKey);
    /**
     * Both beans are filled in place, so the caller creates them before the call rather than
     * getting new objects back.
     */
    public native int generateKeyPairRsa(long sessionHandle,int keyBits,RsaPublicKey rsaPublicKey,RsaPrivateKey rsaPrivateKey);
    /**
     * Has three outputs: key bytes in key, their length in keyLen and a key handle in keyHandle.
     * Handles of this kind are what encrypt, decrypt, calculateMac and destroyKey take.
     */
    public native int generateKeyWithIpkRsa(long sessionHandle, int keyIndex,int keyBits,byte[] key,int[] keyLen,long[] keyHandle);
    public native int generateKeyWithEpkRsa(long sessionHandle,int keyBits,RsaPublicKey publicKey,byte[] key,int[] keyLen,long[] keyHandle);

    /**
     * Works in the reverse direction: an encrypted key and its length go in, and only a handle
     * comes out.
     */
    public native int importKeyWithIskRsa(long sessionHandle,int keyIndex,byte[] encryptedKey,int encryptedKeyLen,long[] keyHandle);
    public native int exchangeDigitEnvelopeBaseOnRsa(long sessionHandle,int keyIndex,RsaPublicKey rsaPublicKey,byte[] inputEncryptedKey,int inputLength,byte[] outputEncryptedKey,int[] outputLength);
    public native int exportSignPublicKeyEcc(long sessionHandle, int keyIndex, EccPublicKey publicKey);
    public native int exportEncPublicKeyEcc(long sessionHandle, int keyIndex, EccPublicKey publicKey);
    public native int generateKeyPairEcc(long sessionHandle, int algorithmId, int keyBits, EccPublicKey publicKey, EccPrivateKey privateKey);
    public native int generateKeyWithIpkEcc(long sessionHandle, int keyIndex,int keyBits, EccCipher encryptedKey, long[] keyHandle);
    public native int generateKeyWithEpkEcc(long sessionHandle, int algorithmId, int keyBits, EccPublicKey publicKey,EccCipher encryptedKey, long[] keyHandle);

    public native int importKeyWithIskEcc(long sessionHandle, int keyIndex, EccCipher encryptedKey, long[] keyHandle);

    /**
     * First of two agreement steps: it sends the sponsor's id and key beans and gets back an
     * agreementHandle, which generateKeyWithEcc or generateKeyWithEccExportHash must then receive.
     */
    public native int generateAgreementDataWithEcc(long sessionHandle, int keyIndex,int keyBits,byte[] sponsorId,int sponsorIdLength,
                                                          EccPublicKey sponsorPublicKey,EccPublicKey sponsorTmpPublicKey, long[]  agreementHandle);


    /**
     * Second agreement step: it adds the responder's id and keys to the agreementHandle from
     * generateAgreementDataWithEcc and returns the resulting key handle.
     */
    public native int generateKeyWithEcc(long sessionHandle, byte[] responseId, int responseIdLength,EccPublicKey responsePublicKey,EccPublicKey responseTmpPublicKey, long agreementHandle, long[] keyHandle);

    /**
     * Takes the same arguments as generateKeyWithEcc plus the sponsorHash and responseHash
     * buffers.
     */
    public native int generateKeyWithEccExportHash(long sessionHandle, byte[] responseId, int responseIdLength,EccPublicKey responsePublicKey,EccPublicKey responseTmpPublicKey, long agreementHandle, long[] keyHandle,
                                                   byte[] sponsorHash, byte[] responseHash);


    /**
     * Single-call form: both sides' ids and keys are passed together, so no agreement handle is
     * involved and only a key handle comes back.
     */
    public native int generateAgreementDataAndKeyWithEcc(long sessionHandle, int keyIndex,int keyBits,byte[] sponsorId,int sponsorIdLength,byte[] responseId,int responseIdLength,
                                                                EccPublicKey sponsorPublicKey,EccPublicKey sponsorTmpPublicKey,EccPublicKey responsePublicKey,EccPublicKey responseTmpPublicKey,long[] keyHandle);

    public native int generateAgreementDataAndKeyWithEccExportHash(long sessionHandle, int keyIndex,int keyBits,byte[] sponsorId,int sponsorIdLength,byte[] responseId,int responseIdLength,
                                                                EccPublicKey sponsorPublicKey,EccPublicKey sponsorTmpPublicKey,EccPublicKey responsePublicKey,EccPublicKey responseTmpPublicKey,long[] keyHandle,
                                                                byte[] sponsorHash, byte[] responseHash);

    public native int exchangeDigitEnvelopeOnEcc(long sessionHandle, int keyIndex, int algorithmId, EccPublicKey publicKey,EccCipher eccCipher, EccCipher crypt);
    /**
     * Returns the key in two forms: as bytes in pucKey with their length in piKeyLen, and as a
     * handle in phKeyHandle.
     */
    public native int generateKeyWithKek(long sessionHandle, int keyBits,int algorithmId,int kekIndex, byte[] pucKey, int[] piKeyLen, long[] phKeyHandle);
    public native int importKeyWithKek(long sessionHandle, int algorithmId,int keyIndex, byte[] pucKey, int keyLen, long[] phKeyHandle);

    public native int importKey(long sessionHandle, byte[] key, int keyLen,long [] keyHandle);

    /**
     * Takes a handle returned by any of the generate or import calls that output a long[] key
     * handle.
     */
    public native int destroyKey(long sessionHandle, long keyHandle);
    /**
     * External RSA operations carry the key in a bean, while internalPublicKeyOperationRsa and
     * internalPrivateKeyOperationRsa name a stored key by keyIndex instead. In both cases the
     * output length comes back through the int[].
     */
    public native int externalPublicKeyOperationRsa(long sessionHandle, RsaPublicKey publicKey, byte[] input,int inputLength,
                                                    byte[] output,int[] outputLength);
    public native int externalPrivateKeyOperationRsa(long sessionHandle, RsaPrivateKey privateKey, byte[] input,int inputLength,
                                                     byte[] output,int[] outputLength);


    public native int internalPublicKeyOperationRsa(long sessionHandle,int keyIndex, byte[] input,int inputLength,
                                                        byte[] output,int[] outputLength);
    public native int internalPrivateKeyOperationRsa(long sessionHandle,int keyIndex,byte[] input,int inputLength,
                                                         byte[] output,int[] outputLength);
    public native int externalSignEcc(long sessionHandle, int algorithmId, EccPrivateKey eccPrivateKey, byte[] data, int dataLength,
                                              EccSignature eccSignature);

    public native int externalVerifyEcc(long sessionHandle, int algorithmId, EccPublicKey eccPublicKey,byte[] data,int dataLength,
                                                EccSignature eccSignature);
    /**
     * Neither internalSignEcc nor internalVerifyEcc takes a key index, only algorithmId, whereas
     * internalSignEccEx and internalVerifyEccEx take a keyIndex in that position.
     */
    public native int internalSignEcc(long sessionHandle, int algorithmId, byte[] data,int dataLength,EccSignature eccSignature);
    public native int internalVerifyEcc(long sessionHandle, int algorithmId, byte[] data,int dataLength,EccSignature eccSignature);

    public native int externalEncryptEcc(long sessionHandle, int algorithmId, EccPublicKey eccPublicKey, byte[] data,int dataLength,
                                                 EccCipher eccCipher);

    /**
     * dataLength is an int[] here but a plain int in externalEncryptEcc, so the decrypt call can
     * report the plaintext length back.
     */
    public native int externalDecryptEcc(long sessionHandle, int algorithmId, EccPrivateKey eccPrivateKey, EccCipher eccCipher,
                                                 byte[] data,int[] dataLength);
    public native int internalDecryptEcc(long sessionHandle, int keyIndex, int algorithmId, EccCipher eccCipher,byte[] data,int[] dataLength);
    public native int internalSignPrivateKeyDecryptEcc(long sessionHandle, int keyIndex, int algorithmId, EccCipher eccCipher,
                                                               byte[] data,int[] dataLength);
    public native int pointMultiplyEcc(long sessionHandle, byte[] pubKey, byte[] PointInbuf, byte[] scalar, byte[] PointOutbuf, byte[] extraData);
    /**
     * ivData goes without a length argument; dataLength is an int and cipherLength an int[], so
     * the output size can be returned.
     */
    public native int encrypt(long sessionHandle, long keyHandle, int algorithmId, byte[] ivData,
                                      byte[] data, int dataLength, byte[] cipher, int[] cipherLength);

    public native int decrypt(long sessionHandle, long keyHandle, int algorithmId, byte[] ivData,
                                      byte[] cipher, int cipherLength, byte[] data, int[] dataLength);



    /**
     * Each buffer is paired with its own length, and aead_len is the only int[], so it alone can
     * carry a size back.
     */
    public native int encryptAead(long sessionHandle, long keyHandle, int algorithmId, byte[] ivbuf, int iv_len,
                                  byte[] add_buf, int add_len, byte[] data_buf, int data_len,
                                  byte[] mac, int maclen, byte[] aead_buf, int[] aead_len);

    public native int decryptAead(long sessionHandle, long keyHandle, int algorithmId, byte[] ivbuf,int iv_len,
                                  byte[] add_buf,int add_len, byte[] aead_buf, int aead_len,
                                  byte[] mac,int maclen, byte[] data_buf,int []data_len);

    public native int calculateMac(long sessionHandle, long keyHandle, int algorithmId, byte[] ivData,
                                   byte[] data, int dataLength, byte[] cipher, int[] cipherLength);
    /**
     * Opens a hash sequence: hashInit, then hashUpdate for each chunk, then hashFinal. No hash
     * handle exists, so the session handle alone ties the three calls together, and the public key
     * and hashData arguments are given only at init.
     */
    public native int hashInit(long sessionHandle, int i, EccPublicKey eccPublicKey,
                                       byte[] hashData, int hashDataLength);
    public native int hashUpdate(long sessionHandle, byte[] data, int dataLength);
    public native int hashFinal(long sessionHandle, byte[] hash, int[] hashLength);

    public native int createFile(long sessionHandle, byte[] fileName, int i, int k);
    public native int readFile(long sessionHandle, byte[] fileName, int i,
                                       int l, int[] n, byte[] data);

    public native int writeFile(long sessionHandle, byte[] fileName, int i,
                                        int l, int n, byte[] data);

    public native int deleteFile(long sessionHandle, byte[] fileName, int i);

    /**
     * The Ex methods repeat the ECC operations above using the Ex beans, whose coordinate,
     * signature and cipher arrays default to 128 bytes.
     */
    public native int exportSignPublicKeyEccEx(long sessionHandle, int keyIndex, EccPublicKeyEx pstECC);
    public native int exportEncPublicKeyEccEx(long sessionHandle, int keyIndex, EccPublicKeyEx pstECC);
    public native int generateKeyPairEccEx(long sessionHandle, int algorithmId, int keyBits, EccPublicKeyEx pstPublicKey, EccPrivateKeyEx pstPrivateKey);
    public native int generateKeyWithIpkEccEx(long sessionHandle, int uiISKIndex, int algid,
                                              EccCipherEx keyWithIpkECC, long[] phKeyHandle );
    public native int generateKeyWithEpkEccEx(long sessionHandle, int alogId, int uiKeyBits,
                                              EccPublicKeyEx eccPublicKey, EccCipherEx keyWithEpkECC, long[] phKeyHandle);
    public native int importKeyWithIskEccEx(long sessionHandle, int uiISKIndex, EccCipherEx
                                            importKeyWithIskECC, long[] phKeyHandle);
    public native int exchangeDigitEnvelopeOnEccEx(long sessionHandle, int keyIndex, int algorithmId, EccPublicKeyEx publicKey, EccCipherEx eccCipher, EccCipherEx crypt);
    public native int externalSignEccEx(long sessionHandle, int algorithmId, EccPrivateKeyEx eccPrivateKey, byte[] data, int dataLength, EccSignatureEx eccSignature);
    public native int externalVerifyEccEx(long sessionHandle, int algorithmId, EccPublicKeyEx eccPublicKey, byte[] data, int dataLength, EccSignatureEx eccSignature);
    public native int internalSignEccEx(long sessionHandle, int keyIndex, byte[] data, int dataLength, EccSignatureEx eccSignature);
    public native int internalVerifyEccEx(long sessionHandle, int keyIndex, byte[] data, int dataLength, EccSignatureEx eccSignature);
    public native int externalEncryptEccEx(long sessionHandle, int algorithmId, EccPublicKeyEx eccPublicKey, byte[] data, int dataLength, EccCipherEx cipher);
    public native int externalDecryptEccEx(long sessionHandle, int algorithmId, EccPrivateKeyEx eccPrivateKey, EccCipherEx cipher, byte[] data, int[] dataLength);
    public native int internalDecryptEccEx(long sessionHandle, int keyIndex, int algorithmId, EccCipherEx cipher, byte[] data, int[] dataLength);
    public native int internalSignPrivateKeyDecryptEccEx(long sessionHandle, int keyIndex, int algorithmId,
                                                         EccCipherEx cipher, byte[] data, int[] dataLength);
}

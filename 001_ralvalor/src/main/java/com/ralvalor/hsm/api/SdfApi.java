/*
 * Declares the Java side of a native device interface: a static initializer loads a
 * platform-specific library, and every method is a native entry point that returns an int, with
 * results coming back through array or object parameters. Calls follow a handle chain: openDevice
 * yields a device handle, and openSession takes it and yields a session handle. Every method
 * except closeDevice, initialize and openSession takes a session handle. Key-producing calls
 * return a key handle through a long array, which encrypt, decrypt, calculateMac and destroyKey
 * later take as a plain long.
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
		// The name is read once, when the class is first initialized; on any platform other than
		// the two matched below no library is loaded, and the first native call then fails with
		// UnsatisfiedLinkError.
		String os = System.getProperty("os.name");
		// Exact match on the name; System.loadLibrary adds the platform prefix and suffix, so this
		// resolves to libyunhsmsdf.so on java.library.path.
		if (os.equals("Linux")) System.loadLibrary("yunhsmsdf");
		// startsWith covers names such as "Windows 10"; on Windows loadLibrary only appends .dll,
		// so the lib prefix written into the name gives libyunhsmsdf.dll.
		if (os.startsWith("Windows")) {
			System.loadLibrary("libyunhsmsdf");
		}
	}

	/**
	 * Java passes primitives by value, so the device handle comes back through an array; pass one
	 * such as new long[1] and read element 0 after the call.
	 */
	public native int openDevice(long[] phDeviceHandle);

	public native int closeDevice(long hDeviceHandle);

	public native int initialize(long hDeviceHandle, byte[] pucAuthData);

	/**
	 * Takes the device handle from openDevice; the session handle arrives the same way, in element
	 * 0 of the array.
	 */
	public native int openSession(long hDeviceHandle, long[] phSessionHandle);

	public native int closeSession(long hSessionHandle);

	public native int getDeviceInfo(long hSessionHandle, DeviceInfo pstDeviceInfo);

	public native int generateRandom(long hSessionHandle, int iLength, byte[] pRandom);

	public native int getPrivateKeyAccessRight(long hSessionHandle, int uiKeyIndex, byte[] pucPassword, int uiPwdLength);

	public native int releasePrivateKeyAccessRight(long hSessionHandle, int uiKeyIndex);

	public native int exportSignPublicKeyRsa(long hSessionHandle, int uiKeyIndex, RsaPublicKey pucPublicKey);

	public native int exportEncPublicKeyRsa(long hSessionHandle, int uiKeyIndex, RsaPublicKey pucPublicKey);

	public native int generateKeyPairRsa(long hSessionHandle, int uiKeyBits, RsaPublicKey pucPublicKey, RsaPrivateKey pucPrivateKey);

	/**
	 * pucKey must already be allocated by the caller, and the key length and key handle come back
	 * through their own arrays because both are outputs of the same call.
	 */
	public native int generateKeyWithIpkRsa(long hSessionHandle, int uiKeyBits, int uiIPKIndex, byte[] pucKey, int[] puiKeyLength, long[] phKeyHandle);

	public native int generateKeyWithEpkRsa(long hSessionHandle, int uiKeyBits, RsaPublicKey pucPublicKey, byte[] pucKey, int[] puiKeyLength, long[] phKeyHandle);

	public native int importKeyWithIskRsa(long hSessionHandle, int uiISKIndex, byte[] pucKey, int uiKeyLength, long[] phKeyHandle);

	public native int exchangeDigitEnvelopeBaseOnRsa(long hSessionHandle, int uiKeyIndex, RsaPublicKey pucPublicKey, byte[] pucEncDataIn, int uiEncDataInLength, byte[] pucEncDataOut, int[] puiEncDataOutLength);

	public native int exportSignPublicKeyEcc(long hSessionHandle, int uiKeyIndex, EccPublicKey pucPublicKey);

	public native int exportEncPublicKeyEcc(long hSessionHandle, int uiKeyIndex, EccPublicKey pucPublicKey);

	public native int generateKeyPairEcc(long hSessionHandle, int uiAlgID, int uiKeyBits, EccPublicKey pucPublicKey, EccPrivateKey pucPrivateKey);

	public native int generateKeyWithIpkEcc(long hSessionHandle, int uiIPKIndex, int uiKeyBits, EccCipher pucKey, long[] phKeyHandle);

	public native int generateKeyWithEpkEcc(long hSessionHandle, int uiKeyBits, int uiAlgID, EccPublicKey pucPublicKey, EccCipher pucKey, long[] phKeyHandle);

	public native int importKeyWithIskEcc(long hSessionHandle, int uiISKIndex, EccCipher pucKey, long[] phKeyHandle);

	/**
	 * generateKeyWithEcc takes an agreement handle as a plain long, so element 0 of
	 * phAgreementHandle from this call is the value to pass there.
	 */
	public native int generateAgreementDataWithEcc(long hSessionHandle, int uiISKIndex, int uiKeyBits, byte[] pucdHashB, int uiHashBLength, EccPublicKey pucPublicKeyS, EccPublicKey pucPublicKeySTmp, long[] phAgreementHandle);

	public native int generateKeyWithEcc(long hSessionHandle, byte[] pucdHashA, int uiHashALength, EccPublicKey pucPublicKeyS, EccPublicKey pucPublicKeySTmp, long phAgreementHandle, long[] phKeyHandle);

	public native int generateAgreementDataAndKeyWithEcc(long hSessionHandle, int uiISKIndex, int uiKeyBits, byte[] pucdHashB, int uiHashBLength, byte[] pucdHashA, int uiHashALength, EccPublicKey pucPublicKeyA, EccPublicKey pucPublicKeyATmp, EccPublicKey pucPublicKeyB, EccPublicKey pucPublicKeyBTmp, long[] phKeyHandle);

	public native int exchangeDigitEnvelopeOnEcc(long hSessionHandle, int uiKeyIndex, int uiAlgID, EccPublicKey pucPublicKey, EccCipher pucEncDataIn, EccCipher pucEncDataOut);

	public native int generateKeyWithKek(long hSessionHandle, int uiKeyBits, int uiAlgID, int uiKEKIndex, byte[] pucKey, int[] puiKeyLength, long[] phKeyHandle);

	public native int importKeyWithKek(long hSessionHandle, int uiAlgID, int uiKEKIndex, byte[] pucKey, int uiKeyLength, long[] phKeyHandle);

	public native int importKey(long hSessionHandle, byte[] pucKey, int uiKeyLength, long[] phKeyHandle);

	/**
	 * Key handles obtained from the generate and import methods stay open until passed here; no
	 * other method in this class takes one to release it.
	 */
	public native int destroyKey(long hSessionHandle, long hKeyHandle);

	public native int externalPublicKeyOperationRsa(long hSessionHandle, RsaPublicKey pucPublicKey, byte[] pucDataInput, int uiInputLength, byte[] pucDataOutput, int[] puiOutputLength);

	public native int internalPublicKeyOperationRsa(long hSessionHandle, int uiKeyIndex, byte[] pucDataInput, int uiInputLength, byte[] pucDataOutput, int[] puiOutputLength);

	public native int internalPrivateKeyOperationRsa(long hSessionHandle, int uiKeyIndex, byte[] pucDataInput, int uiInputLength, byte[] pucDataOutput, int[] puiOutputLength);

	public native int externalSignEcc(long hSessionHandle, int uiAlgID, EccPrivateKey pucPrivateKey, byte[] pucData, int uiDataLength, EccSignature pucSignature);

	public native int externalVerifyEcc(long hSessionHandle, int uiAlgID, EccPublicKey pucPublicKey, byte[] pucData, int uiDataLength, EccSignature pucSignature);

	public native int internalSignEcc(long hSessionHandle, int uiISKIndex, byte[] pucData, int uiDataLength, EccSignature pucSignature);

	public native int internalVerifyEcc(long hSessionHandle, int uiISKIndex, byte[] pucdData, int uiDataLength, EccSignature pucSignature);

	public native int externalEncryptEcc(long hSessionHandle, int uiAlgID, EccPublicKey pucPublicKey, byte[] pucData, int uiDataLength, EccCipher pucEncData);

	public native int externalDecryptEcc(long hSessionHandle, int uiAlgID, EccPrivateKey pucPrivateKey, EccCipher pucEncData, byte[] pucData, int[] puiDataLength);

	public native int internalDecryptEcc(long hSessionHandle, int uiISKIndex, int uiAlgID, EccCipher pucEncData, byte[] pucData, int[] puiDataLength);

	/**
	 * Input length is a plain int while the output length is an int array so the call can report
	 * it; decrypt and calculateMac share this shape of key handle, algorithm ID, IV, input with
	 * length, output and output-length array.
	 */
	public native int encrypt(long hSessionHandle, long hKeyHandle, int uiAlgID, byte[] pucIV, byte[] pucData, int uiDataLength, byte[] pucEncData, int[] puiEncDataLength);

	public native int decrypt(long hSessionHandle, long hKeyHandle, int uiAlgID, byte[] pucIV, byte[] pucData, int uiDataLength, byte[] pucEncData, int[] puiEncDataLength);

	public native int calculateMac(long hSessionHandle, long hKeyHandle, int uiAlgID, byte[] pucIV, byte[] pucData, int uiDataLength, byte[] pucMac, int[] puiMacLength);

	/**
	 * Hashing spans hashInit, hashUpdate and hashFinal on the same session handle, since none of
	 * them takes a separate hash handle.
	 */
	public native int hashInit(long hSessionHandle, int uiAlgID, EccPublicKey pucPublicKey, byte[] pucID, int uiIDLength);

	public native int hashUpdate(long hSessionHandle, byte[] pucData, int uiDataLength);

	public native int hashFinal(long hSessionHandle, byte[] pucHash, int[] puiHashLength);

	public native int createFile(long hSessionHandle, byte[] pucFileName, int uiNameLen, int uiFileSize);

	/**
	 * The read length is an int array so the call can change it, whereas writeFile takes its
	 * length as a plain int that the call cannot change.
	 */
	public native int readFile(long hSessionHandle, byte[] pucFileName, int uiNameLen, int uiOffset, int[] puiReadLength, byte[] pucBuffer);

	public native int writeFile(long hSessionHandle, byte[] pucFileName, int uiNameLen, int uiOffset, int puiWriteLength, byte[] pucBuffer);

	public native int deleteFile(long hSessionHandle, byte[] pucFileName, int uiNameLen);
}

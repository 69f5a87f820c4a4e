/*
 * An interactive console demo that opens a device and a session through SdfApi, reads one number
 * from standard input and runs the matching cryptographic-device operation. The operations are
 * device info, random bytes, key access rights, SM2 keys and agreement, KEK session keys, signing,
 * SM1 ciphering, SM3 hashing and device files. Device and session handles travel as single-element
 * long arrays filled by the SdfApi calls, and every later call uses ses[0]. Each operation's final
 * status goes to error, which closes the handles and exits on failure; otherwise the finally block
 * in sample closes them.
 */
package com.ralvalor.pcie.sdf.jni;

import com.ralvalor.pcie.sdf.jni.alg.AlgId;
import com.ralvalor.pcie.sdf.jni.bean.DeviceInfo;
import com.ralvalor.pcie.sdf.jni.bean.EccCipher;
import com.ralvalor.pcie.sdf.jni.bean.EccPrivateKey;
import com.ralvalor.pcie.sdf.jni.bean.EccPublicKey;
import com.ralvalor.pcie.sdf.jni.bean.EccSignature;

import java.util.Arrays;
import java.util.Scanner;

public class SdfApiDemo {
	/**
	 * Opens the device and then a session on it, returning the first non-OK status or SDR_OK. If
	 * openSession fails the device stays open; sample's finally block closes it as long as dev[0]
	 * was set to a nonzero handle.
	 */
	public static int init(SdfApi sa, long[] dev, long[] ses){
    	int ret = sa.openDevice(dev);
    	if(ret != SDF_STATUS.SDR_OK){
    		System.out.println(String.format("OpenDevice error, ret = %X", ret));
    		return ret;
    	}
    	// Only dev[0] is used here, so openDevice must have filled the array before the session
    	// can be opened.
    	ret = sa.openSession(dev[0], ses);
    	if(ret != SDF_STATUS.SDR_OK){
    		System.out.println(String.format("OpenSession error, ret = %X", ret));
    		return ret;
    	}
    	return SDF_STATUS.SDR_OK;
	}
	/**
	 * Does nothing when ret is SDR_OK. Otherwise it prints the message with the status in hex,
	 * closes whatever handles are open, and ends the JVM with status -1.
	 */
	public static void error(int ret,String message,SdfApi sa, long[] dev, long[] ses)
	{
		if(ret != SDF_STATUS.SDR_OK){
    		System.out.println(String.format(message+" error, ret = %X", ret));
    		// A zero handle means that stage was never opened. The session is closed before the
    		// device that owns it.
    		if(ses[0] != 0){
    			sa.closeSession(ses[0]);
    		}
    		if(dev[0] != 0){
    			sa.closeDevice(dev[0]);
    		}
    		// System.exit does not return, so the caller's finally block does not run on this
    		// path; that is why the handles are closed here first.
    		System.exit(-1);
    	}
	}
    /**
     * Builds every input and output buffer up front, then runs the single operation chosen at the
     * console. Each case runs its own preparation calls, so cases do not depend on one another
     * within a run.
     */
    private void sample() throws Exception{
    	SdfApi sa = new SdfApi();
    	
    	// Out-parameters: the native layer writes the device and session handles into element 0,
    	// and zero means not opened.
    	long[] dev = new long[]{0};
    	long[] ses = new long[]{0};
    	
    	// Receives a session key handle from the key-generation and import calls.
    	long[] phKeyHandle = new long[]{0};//密钥句柄
    	long[] phAgreementHandle = new long[]{0};//密钥协商句柄
    	
    	// Key index 10 is used both for the device's internal key pair and for the KEK, so both
    	// must exist at that index on the device.
    	int uiKeyIndex=10;//密钥索引
    	int uiKekIndex=10;//密钥加密密钥索引
    	String pwd="changeme";
    	byte [] pucPassword= pwd.getBytes();//私钥访问控制码
    	// Matches the byte length of "changeme", which is 8 ASCII bytes.
    	int uiPassword=8;//私钥访问控制码长度
    	int uiKeyBits_ECC=256;//非对称算法密钥位数
    	int  uiKeyBits_SES=128;//对称算法密钥位数
    	EccPublicKey pucPublicKey= new EccPublicKey();//SM2公钥
    	EccPublicKey pucPublicKey_tmp= new EccPublicKey();//SM2临时公钥
    	EccPublicKey pucResponsepublicKey= new EccPublicKey();//SM2响应方公钥
    	EccPublicKey pucResponsepublicKey_tmp= new EccPublicKey();//SM2响应方临时公钥
    	EccPrivateKey pucPrivateKey=new EccPrivateKey();//SM2私钥
    	EccCipher pucKey= new EccCipher();
    	EccCipher pucEncDateIn= new EccCipher();
    	EccCipher pucEncDateOut= new EccCipher();
    	
    	String pucSponaorID_t="abcdefghijkl";
    	byte[] pucSponaorID=pucSponaorID_t.getBytes();//发起方ID
    	String pucResponseID_t="ABCDEFGHIJKL";
    	byte[] pucResponseID=pucResponseID_t.getBytes();//响应方ID
    	// Both IDs are 12 ASCII characters, so the lengths 12 match the byte arrays.
    	int pucSponaorlen=12;//发起方ID长度
    	int pucResponselen=12;//响应方ID长度
    	byte[] pucKeyEcc=new byte[1024];//加密密钥
    	// Starts as the buffer capacity, 1024; generateKeyWithKek replaces it with the length of
    	// the wrapped key, which case 23 then passes to importKeyWithKek.
    	int[] pucKeyEccLen={pucKeyEcc.length};//加密密钥长度
    	
    	String pucDate_t="asdfsdflrncefcjfasdfsdflrncefcjf";
    	byte[] pucDate=pucDate_t.getBytes();//待运算数据
    	// Holds 32, the byte length of pucDate_t. Case 33 reuses this array as the decrypt output
    	// length, so the value changes there.
    	int[] pucDateLen={pucDate.length};//待运算数据长度
    	EccSignature pucSignature= new EccSignature();//ECC签名值
    	byte[] pucIV= new byte[1024];//初始向量
    	byte[] pucEncDate = new byte[1024];//加密数据
    	byte[] pucDate_1 = new byte[1024];//解密数据
    	// Capacity in, actual output length out for encrypt and calculateMac.
    	int[] pucEncDateLen ={1024};//加密数据长度
    	byte[] PucID= {1,1,1,1,1,1,1,1};//签名者ID
		int PucIDLen =8;//签名者ID长度
		byte[] PucHash= new byte [1024];//杂凑数据
		int [] PucHashLen={1024};//杂凑数据长度
		String pucFileName_t="java_test.txt";
		byte[] pucFileName=pucFileName_t.getBytes();//文件名
		// "java_test.txt" is 13 bytes. Cases 38 and 39 pass pucFileName.length instead, which is
		// the same value.
		int pucFileNameLen=13;//文件名长度
		int uiFileSize=1024;//文件大小
		int uiOffset=5;//文件偏移量
		// Requested read length of 16 bytes starting at offset 5. readFile reports the count
		// actually read back in element 0.
		int[] puiFileLength = {16};//读取到的文件长度
		String pucBuffer_t="123qweasdcxzvfr4";
		// 16 ASCII bytes, written at offset 5 by case 40, so that case 39 can read the same range.
		byte[] pucBuffer=pucBuffer_t.getBytes();//待写入数据
		byte[] pucBuffer_r = new byte[1024];//读取到的数据
    	int ret;
    	try{
	    	// A failure here returns straight away, and the finally block still closes any handle
	    	// that init managed to open.
	    	ret = this.init(sa, dev, ses);
	    	if(ret != SDF_STATUS.SDR_OK){
	    		System.out.println(String.format("init error, ret = %X", ret));
	    		return;
	    	}
	    	Scanner number =new Scanner(System.in);
	    	System.out.print("enter a number: ");
	    	// A non-integer input makes nextInt throw, and the exception leaves through the
	    	// finally block, which closes the handles.
	    	int id = number.nextInt();
	    	switch (id) {
	    		case 1://getDeviceInfo
		    		DeviceInfo devinfo = new DeviceInfo();
		    		ret = sa.getDeviceInfo(ses[0], devinfo);
		    		this.error(ret, "getDeviceInfo is error",sa,dev,ses);
		    		System.out.println(devinfo.toString() );
		    		break;
		        case 2://generaterandom		    		
		    		byte [] pucRandom=new byte[16];
		    		int uiLength=16;
		    		ret =sa.generateRandom(ses[0], uiLength, pucRandom);
		    		this.error(ret, "generaterandom is error",sa,dev,ses);
		    		System.out.println(Arrays.toString(pucRandom));
		    		break;
		    		    
		    	case 3://getprivateKeyAccessRight		    		
		    		ret=sa.getPrivateKeyAccessRight(ses[0], uiKeyIndex, pucPassword,  uiPassword);
		    		this.error(ret, "getprivateKeyAccessRight is error",sa,dev,ses);
		    		System.out.println("success");
		    		break;
		    	case 4://releasePrivateKeyAccessRight
		    		ret=sa.releasePrivateKeyAccessRight(ses[0], uiKeyIndex);
		    		this.error(ret, "releasePrivateKeyAccessRight is error",sa,dev,ses);
		    		System.out.println("success");
		    		break;
		    	// Ids 5 to 11 and 25 to 27 have no operation and print the same message as
		    	// default.
		    	case 5:
		    		System.out.println(String.format("unknown id value, plases input new id!" ));
		    		break;
		    	case 6:
		    		System.out.println(String.format("unknown id value, plases input new id!" ));
		    		break;
		    	case 7:
		    		System.out.println(String.format("unknown id value, plases input new id!" ));
		    		break;
		    	case 8:
		    		System.out.println(String.format("unknown id value, plases input new id!" ));
		    		break;
		    	case 9:
		    		System.out.println(String.format("unknown id value, plases input new id!" ));
		    		break;
		    	case 10:
		    		System.out.println(String.format("unknown id value, plases input new id!" ));
		    		break;
		    	case 11:
		    		System.out.println(String.format("unknown id value, plases input new id!" ));
		    		break;
		    		    //Sm2_op
		    	case 12://exportSignPublicKeyEcc op
		    		ret=sa.exportSignPublicKeyEcc(ses[0], uiKeyIndex, pucPublicKey);
		    		this.error(ret, "exportSignPublicKeyEcc is error",sa,dev,ses);
		    		System.out.println(pucPublicKey);
		    		break;
		    	case 13://exportEncPublicKeyEcc op
		    		ret=sa.exportEncPublicKeyEcc(ses[0], uiKeyIndex, pucPublicKey);
		    		this.error(ret, "exportEncPublicKeyEcc is error",sa,dev,ses);
		    		System.out.println(pucPublicKey);
		    		break;
		        case 14://generateKeyPairEcc op
		        	// Generates a fresh SM2 pair in host memory and fills both key objects;
		        	// nothing is stored at a key index.
		        	ret=sa.generateKeyPairEcc(ses[0], AlgId.SGD_SM2, uiKeyBits_ECC, pucPublicKey, pucPrivateKey);
		            this.error(ret, "generateKeyPairEcc is error",sa,dev,ses);
		        	System.out.println(pucPublicKey);
		        	System.out.println(pucPrivateKey);
		        	break;
		    	case 15://generateKeyWithIpkEcc op
		    		// Returns the session key wrapped under the encryption public key at index 10
		    		// in pucKey, and its handle in phKeyHandle[0].
		    		ret=sa.generateKeyWithIpkEcc(ses[0], uiKeyIndex, uiKeyBits_SES, pucKey, phKeyHandle);
		    		this.error(ret, "generateKeyWithIpkEcc is error",sa,dev,ses);
		    		System.out.println(pucKey);
		    		break;
		    	case 16://generateKeyWithEpkEcc op
		    		// Exports the internal encryption public key first, so the external-key
		    		// variant below has a real SM2 public key to wrap the session key with.
		    		ret=sa.exportEncPublicKeyEcc(ses[0], uiKeyIndex, pucPublicKey);
		    		ret=sa.generateKeyWithEpkEcc(ses[0], uiKeyBits_SES, AlgId.SGD_SM2, pucPublicKey, pucKey, phKeyHandle);
		    		this.error(ret, "generateKeyWithEpkEcc is error",sa,dev,ses);
		    		System.out.println(pucPublicKey);
		    		System.out.println(pucKey);
		    		break;
		    	case 17://importKeyWithIskEcc op
		    		// Private-key access is requested first, then a session key is wrapped under
		    		// index 10's public key. That same cipher is then imported with the matching
		    		// private key.
		    		ret = sa.getPrivateKeyAccessRight(ses[0], uiKeyIndex, pucPassword, uiPassword);
		    		ret = sa.generateKeyWithIpkEcc(ses[0], uiKeyIndex, uiKeyBits_SES, pucKey, phKeyHandle);
		    		ret = sa.importKeyWithIskEcc(ses[0], uiKeyIndex, pucKey, phKeyHandle);
		    		this.error(ret, "importKeyWithIskEcc is error",sa,dev,ses);
		    		System.out.println( pucKey);
		    		break;
		    	case 18://generateAgreementDataWithEcc发起方
		    		// The sponsor's own public key and temporary public key are written into the
		    		// two key objects, and the agreement state is returned in
		    		// phAgreementHandle[0].
		    		ret=sa.generateAgreementDataWithEcc(ses[0], uiKeyIndex, uiKeyBits_SES, pucSponaorID, pucSponaorlen, pucPublicKey, pucPublicKey_tmp, phAgreementHandle);
		    		this.error(ret, "generateAgreementDataWithEcc is error",sa,dev,ses);
		    		System.out.println( pucPublicKey);
		    		System.out.println( pucPublicKey_tmp);
		    		break;
		    	case 19://generateKeyWithEcc发起方密钥协商
		    		// The sponsor data is generated first so that generateKeyWithEcc has an
		    		// agreement handle and key pair to finish. The sponsor's keys also stand in as
		    		// the response keys.
		    		ret=sa.generateAgreementDataWithEcc(ses[0], uiKeyIndex, uiKeyBits_SES, pucSponaorID, pucSponaorlen, pucPublicKey, pucPublicKey_tmp, phAgreementHandle);
		    		ret=sa.generateKeyWithEcc(ses[0], pucResponseID, pucResponselen, pucPublicKey, pucPublicKey_tmp, (long)phAgreementHandle[0], phKeyHandle);
		    		this.error(ret, "generateKeyWithEcc is error",sa,dev,ses);
		    		System.out.println("success");
		    		break;
		    	case 20://generateAgreementDataAndKeyWithEcc响应方密钥协商
		    		// The sponsor step fills pucPublicKey and pucPublicKey_tmp, which the
		    		// responder call consumes. The responder's own keys are written into the two
		    		// pucResponsepublicKey objects.
		    		ret=sa.generateAgreementDataWithEcc(ses[0], uiKeyIndex, uiKeyBits_SES, pucSponaorID, pucSponaorlen, pucPublicKey, pucPublicKey_tmp, phAgreementHandle);
		    		ret=sa.generateAgreementDataAndKeyWithEcc(ses[0], uiKeyIndex, uiKeyBits_SES, pucResponseID, pucResponselen, pucSponaorID, pucSponaorlen, pucPublicKey, pucPublicKey_tmp, pucResponsepublicKey, pucResponsepublicKey_tmp, phKeyHandle);
		    		this.error(ret, "generateAgreementDataAndKeyWithEcc is error",sa,dev,ses);
		    		System.out.println( pucResponsepublicKey);
		    		System.out.println( pucResponsepublicKey_tmp);
		    		break;
		    	case 21://exchangeDigitEnvelopeOnEcc数字信封转换
		    		// The internal public key at index 10 becomes the target of the envelope.
		    		// Access rights and a freshly wrapped session key in pucEncDateIn supply the
		    		// source envelope that is re-encrypted into pucEncDateOut.
		    		ret=sa.exportEncPublicKeyEcc(ses[0], uiKeyIndex, pucPublicKey);
		    		ret = sa.getPrivateKeyAccessRight(ses[0], uiKeyIndex, pucPassword, uiPassword);
		    		ret=sa.generateKeyWithIpkEcc(ses[0], uiKeyIndex, uiKeyBits_SES, pucEncDateIn, phKeyHandle);
		    		ret=sa.exchangeDigitEnvelopeOnEcc(ses[0], uiKeyIndex, AlgId.SGD_SM2, pucPublicKey, pucEncDateIn, pucEncDateOut);
		    		this.error(ret, "exchangeDigitEnvelopeOnEcc is error",sa,dev,ses);
		    		System.out.println(pucEncDateOut);
		    		break;	   
		    	case 22://KEK加密的会话密钥生成
		    		// SM1 ECB wraps a new 128-bit session key under KEK 10. The ciphertext goes
		    		// into pucKeyEcc and its length into pucKeyEccLen[0].
		    		ret=sa.generateKeyWithKek(ses[0], uiKeyBits_SES, AlgId.SGD_SM1_ECB, uiKekIndex, pucKeyEcc, pucKeyEccLen, phKeyHandle);
		    		this.error(ret, "generateKeyWithKek is error",sa,dev,ses);
		    		System.out.println( pucKeyEcc.toString());
		    		System.out.println(pucKeyEccLen[0]);
		    		break;	   
		    	case 23://密钥导入
		    		ret=sa.generateKeyWithKek(ses[0], uiKeyBits_SES, AlgId.SGD_SM1_ECB, uiKekIndex, pucKeyEcc, pucKeyEccLen, phKeyHandle);
		    		// Imports the wrapped key just produced, using the length reported by the
		    		// previous call rather than the 1024 capacity.
		    		ret=sa.importKeyWithKek(ses[0], AlgId.SGD_SM1_ECB, uiKekIndex, pucKeyEcc, pucKeyEccLen[0], phKeyHandle);
		    		this.error(ret, "importKeyWithKek is error",sa,dev,ses);
		    		System.out.println("success");
		    		break;	    
		    	case 24://密钥销毁
		    		ret=sa.generateKeyWithKek(ses[0], uiKeyBits_SES, AlgId.SGD_SM1_ECB, uiKekIndex, pucKeyEcc, pucKeyEccLen, phKeyHandle);
		    		// Destroys the handle created by the preceding generateKeyWithKek, so a valid
		    		// handle is always present here.
		    		ret=sa.destroyKey(ses[0], phKeyHandle[0]);
		    		this.error(ret, "destroyKey is error",sa,dev,ses);
		    		System.out.println("success");
		    		break;	
		    	case 25:
		    		System.out.println(String.format("unknown id value, plases input new id!" ));
		    		break;
		    	case 26:
		    		System.out.println(String.format("unknown id value, plases input new id!" ));
		    		break;
		    	case 27:
		    		System.out.println(String.format("unknown id value, plases input new id!" ));
		    		break;
		    		     	//SM2_algorithm
		    	case 28://ECC验签
		    		// Signs pucDate with the internal key at index 10, then verifies it outside
		    		// through the exported signing public key. Success means the two halves of key
		    		// index 10 match.
		    		ret=sa.getPrivateKeyAccessRight(ses[0], uiKeyIndex, pucPassword, uiPassword);
		    		ret=sa.exportSignPublicKeyEcc(ses[0], uiKeyIndex, pucPublicKey);
		    		ret=sa.internalSignEcc(ses[0], uiKeyIndex, pucDate, pucDate.length, pucSignature);
		    		ret=sa.externalVerifyEcc(ses[0], AlgId.SGD_SM2, pucPublicKey, pucDate, pucDate.length, pucSignature);
		    		this.error(ret, "externalVerifyEcc is error",sa,dev,ses);
		    		System.out.println("success");
		    		break;	
		    	case 29://ECC内部签名
		    		ret = sa.getPrivateKeyAccessRight(ses[0], uiKeyIndex, pucPassword, uiPassword);
		    		ret=sa.internalSignEcc(ses[0], uiKeyIndex, pucDate, pucDate.length, pucSignature);
	    			this.error(ret, "internalSignEcc is error",sa,dev,ses);
		    		System.out.println(pucSignature);
		    		break;
		    	case 30://ECC验证
		    		// Signs and verifies with the same internal key index, with no exported public
		    		// key involved.
		    		ret = sa.getPrivateKeyAccessRight(ses[0], uiKeyIndex, pucPassword, uiPassword);
		    		ret = sa.internalSignEcc(ses[0], uiKeyIndex, pucDate, pucDate.length, pucSignature);
		    		ret = sa.internalVerifyEcc(ses[0], uiKeyIndex, pucDate, pucDate.length, pucSignature);
	    			this.error(ret, "internalVerifyEcc is error",sa,dev,ses);
		    		System.out.println("success");
		    		break;	
		    	case 31://ECC外部加密
		    		// Encrypts the 32 data bytes under index 10's exported encryption public key;
		    		// the result is an SM2 cipher object, not a byte buffer.
		    		ret = sa.exportEncPublicKeyEcc(ses[0], uiKeyIndex, pucPublicKey);
		    		ret = sa.externalEncryptEcc(ses[0], AlgId.SGD_SM2, pucPublicKey, pucDate, pucDate.length, pucEncDateOut);
	    			this.error(ret, "externalEncryptEcc is error",sa,dev,ses);
		    		System.out.println(pucEncDateOut);
		    		break;
		    	//symmetric_algorithm
		    	case 32://SM1加密测试
		    		// The 128-bit session key handle from generateKeyWithIpkEcc feeds SM1 ECB.
		    		// pucIV is passed as all zeros.
		    		ret = sa.generateKeyWithIpkEcc(ses[0], uiKeyIndex, uiKeyBits_SES, pucKey, phKeyHandle);
		    		ret = sa.encrypt(ses[0], phKeyHandle[0], AlgId.SGD_SM1_ECB, pucIV, pucDate, pucDate.length, pucEncDate, pucEncDateLen);
		    		this.error(ret, "encrypt is error",sa,dev,ses);
		    		System.out.println(new String(pucEncDate));
		    		System.out.println(pucEncDateLen[0]);
		    		break;	
		    	case 33://SM1解密测试
		    		ret = sa.generateKeyWithIpkEcc(ses[0], uiKeyIndex, uiKeyBits_SES, pucKey, phKeyHandle);
		    		// Encrypts and then decrypts with the same handle and algorithm. The recovered
		    		// length overwrites pucDateLen[0], and for the round trip it should read back
		    		// 32.
		    		ret = sa.encrypt(ses[0], phKeyHandle[0], AlgId.SGD_SM1_ECB, pucIV, pucDate, pucDateLen[0], pucEncDate, pucEncDateLen);
		    		ret = sa.decrypt(ses[0], phKeyHandle[0], AlgId.SGD_SM1_ECB, pucIV, pucEncDate, pucEncDateLen[0], pucDate_1, pucDateLen);
		    		this.error(ret, "decrypt is error",sa,dev,ses);
		    		System.out.println(new String(pucDate_1));
		    		System.out.println(pucDateLen[0]);
		    		break;	
		    	case 34://SM1的MAC
		    		ret = sa.generateKeyWithIpkEcc(ses[0], uiKeyIndex, uiKeyBits_SES, pucKey, phKeyHandle);
		    		// SM1 MAC over the 32 data bytes with a fresh session key; the MAC and its
		    		// length reuse the encryption output buffer and length array.
		    		ret = sa.calculateMac(ses[0], phKeyHandle[0], AlgId.SGD_SM1_MAC, pucIV, pucDate, pucDate.length, pucEncDate, pucEncDateLen);
		    		this.error(ret, "calculateMac is error",sa,dev,ses);
		    		System.out.println(new String(pucEncDate));
		    		System.out.println(pucEncDateLen[0]);
		    		break;	
		    		//sm3_algorithm
		    	case 35://hashInit杂凑
		    		ret = sa.exportEncPublicKeyEcc(ses[0], uiKeyIndex, pucPublicKey);
		    		// Starts an SM3 hash bound to the exported public key and the 8-byte signer ID
		    		// PucID.
		    		ret = sa.hashInit(ses[0], AlgId.SGD_SM3, pucPublicKey, PucID, PucIDLen);
	    			this.error(ret, "hashInit is error",sa,dev,ses);
		    		System.out.println("success");
		    		break;	
		    	case 36://hashUpdate杂凑
		    		ret = sa.exportEncPublicKeyEcc(ses[0], uiKeyIndex, pucPublicKey);
		    		ret = sa.hashInit(ses[0], AlgId.SGD_SM3, pucPublicKey, PucID, PucIDLen);
		    		// Update needs an initialised hash context, so hashInit runs first in the same
		    		// session.
		    		ret = sa.hashUpdate(ses[0], pucDate, pucDate.length);
	    			this.error(ret, "hashUpdate is error",sa,dev,ses);
		    		System.out.println("success");   		
		    		break;	
				case 37://hashFinal杂凑
					ret = sa.exportEncPublicKeyEcc(ses[0], uiKeyIndex, pucPublicKey);
					ret = sa.hashInit(ses[0], AlgId.SGD_SM3, pucPublicKey, PucID, PucIDLen);
					// Finishes the hash into PucHash after only hashInit, so the digest covers no
					// data added by hashUpdate. PucHashLen starts at the 1024 capacity.
					ret = sa.hashFinal(ses[0], PucHash, PucHashLen);
					this.error(ret, "hashFinal is error", sa, dev, ses);
					System.out.println("success");
		    		break;	
		    	case 38://createFile文件操作
		    		// Creates a 1024-byte file named java_test.txt on the device. Cases 39 to 41
		    		// act on that same name.
		    		ret = sa.createFile(ses[0], pucFileName, pucFileName.length, uiFileSize);
					this.error(ret, "createFile is error",sa,dev,ses);
		    		System.out.println("success");
		    		break;
		    	case 39://readFile文件操作
		    		// pucBuffer_r is printed in full as a String, so bytes beyond the count
		    		// reported in puiFileLength[0] also appear.
		    		ret = sa.readFile(ses[0], pucFileName, pucFileName.length,uiOffset,puiFileLength,pucBuffer_r);
		    		this.error(ret, "readFile is error",sa,dev,ses);
		    		System.out.println(puiFileLength[0]);
		    		System.out.println( new String(pucBuffer_r));	
		    		break;	
		    	case 40://writeFile文件操作
		    		// Writes the 16 bytes of pucBuffer starting at offset 5, within the 1024-byte
		    		// size set by createFile.
		    		ret = sa.writeFile(ses[0], pucFileName, pucFileNameLen,uiOffset, pucBuffer.length, pucBuffer);
		    		this.error(ret, "writeFile is error",sa,dev,ses);
		    		System.out.println("success");
		    		break;	
		    	case 41://deleteFile文件操作
		    		ret = sa.deleteFile(ses[0], pucFileName, pucFileNameLen);
		    		this.error(ret, "deleteFile is error",sa,dev,ses);
		    		System.out.println("success");
		    		break;	
		        default:
		        	 System.out.println(String.format("unknown id value, plases input new id!" ));
	            break;
	    	}
		}finally {
			if(ses[0] != 0){
				sa.closeSession(ses[0]);
			}
			if(dev[0] != 0){
				sa.closeDevice(dev[0]);
			}
		}
    }
}

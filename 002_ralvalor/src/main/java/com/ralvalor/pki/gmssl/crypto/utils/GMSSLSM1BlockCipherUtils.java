/*
 * Performs SM1 encryption and decryption without padding. It runs on an SDF device (YunHSM or
 * PCI-E) or, when SANC HSM is configured, through GMSSLSM1ECBEncryptUtils. The String methods
 * Base64-decode the key and data, call sm1EngineBySdf and Base64-encode the result; the byte[]
 * methods only fix the device type.
 */
package com.ralvalor.pki.gmssl.crypto.utils;

import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfSM1Engine;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfSymmetricKeyParameters;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLCryptoType;

import java.security.Security;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * ECB 模式加解密,不填充
 */
public class GMSSLSM1BlockCipherUtils {
	
	static{
		if(Security.getProvider("BC")==null){
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	public static String encryptByYunhsm(String sk, String base64SrcData) throws Exception{
		return GMSSLByteArrayUtils.base64Encode(sm1EngineBySdf(true, SdfCryptoType.YUNHSM,
				GMSSLByteArrayUtils.base64Decode(sk),
				GMSSLByteArrayUtils.base64Decode(base64SrcData)));
	}

	public static String decryptByYunhsm(String sk, String base64Cipher) throws Exception{
		return GMSSLByteArrayUtils.base64Encode(sm1EngineBySdf(false, SdfCryptoType.YUNHSM,
				GMSSLByteArrayUtils.base64Decode(sk),
				GMSSLByteArrayUtils.base64Decode(base64Cipher)));
	}

	public static String encryptByPcie(String sk, String base64SrcData) throws Exception{
		return GMSSLByteArrayUtils.base64Encode(sm1EngineBySdf(true, SdfCryptoType.PCIE,
				GMSSLByteArrayUtils.base64Decode(sk),
				GMSSLByteArrayUtils.base64Decode(base64SrcData)));
	}

	public static String decryptByPcie(String sk, String base64Cipher) throws Exception{
		return GMSSLByteArrayUtils.base64Encode(sm1EngineBySdf(false, SdfCryptoType.PCIE,
				GMSSLByteArrayUtils.base64Decode(sk),
				GMSSLByteArrayUtils.base64Decode(base64Cipher)));
	}

	public static byte[] sm1EngineByYunHsm(boolean forEncryption, byte[] sk, byte[] srcData) throws Exception{
		return sm1EngineBySdf(forEncryption, SdfCryptoType.YUNHSM, sk, srcData);
	}

	public static byte[] sm1EngineByPCIE(boolean forEncryption, byte[] sk, byte[] srcData) throws Exception{
		return sm1EngineBySdf(forEncryption, SdfCryptoType.PCIE, sk, srcData);
	}

	public static byte[] sm1EngineBySdf(boolean forEncryption, SdfCryptoType sdfCryptoType, byte[] sk, byte[] srcData) throws Exception{

		// SANC HSM overrides the requested device type and goes through GMSSLSM1ECBEncryptUtils
		// with NoPadding, matching the unpadded mode of the SDF path below.
		if (GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM){
			if (forEncryption){
				return GMSSLSM1ECBEncryptUtils.encrypt(sk, srcData, SdfSymmetricKeyParameters.PaddingType.NoPadding);
			}else{
				return GMSSLSM1ECBEncryptUtils.decrypt(sk, srcData, SdfSymmetricKeyParameters.PaddingType.NoPadding);
			}
		}
		SdfSM1Engine sdfSM1Engine = new SdfSM1Engine(sdfCryptoType);

		// The output buffer has exactly the input length because no padding is added or stripped;
		// for example, 32 bytes in gives a 32-byte array out.
		byte[] out = new byte[srcData.length];

		// The raw key bytes are wrapped in a BC KeyParameter, which the SDF engine receives
		// through init.
		CipherParameters  param = new KeyParameter(sk);

		try {
			sdfSM1Engine.init(forEncryption,param);

			// A single processBlock call works from offset 0 in both arrays. release in finally
			// frees the engine even if init or processing throws.
			sdfSM1Engine.processBlock(srcData,0,out,0);
		} finally {
			sdfSM1Engine.release();
		}

		return out;
	}

}

/*
 * Produces random bytes from the source named by the configured crypto type: an SDF device (PCI-E
 * or YunHSM), the mini PCI-E key, the SANC HSM connection, or the software generator in the core
 * utils. The SDF helpers return Base64 text and defer to the SANC path when that type is
 * configured.
 */
package com.ralvalor.pki.gmssl.crypto.utils;

import com.quatetix.devicev4.api.ISDSCrypto;
import com.ralvalor.SafeKey.utils.MiniPcieXKFUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfRandom;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancConnectionUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLCryptoType;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

public class GMSSLRandomUtils {
	
	static{
		if(Security.getProvider("BC")==null){
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	/**
	 * 随机数
	 */
	public static byte[] generateRandom(int len) throws Exception{
		// Each call creates a new SdfRandom for the SDF types. The default branch uses the
		// core-package class of the same simple name, which is why that name is fully qualified.
		switch (GMSSLPkiCryptoInit.getCryptoType()) {
		case PCI_E:
			SdfRandom pcieRandom = new SdfRandom(SdfCryptoType.PCIE);
			return pcieRandom.generateRandom(len);
		case XDJA_HSM:
			SdfRandom hsmRandom = new SdfRandom(SdfCryptoType.YUNHSM);
			return hsmRandom.generateRandom(len);
        case MINI_PCI_E:
            return MiniPcieXKFUtils.generateRandom(len);
		case SANC_HSM:
			ISDSCrypto cryptConnection = GMSSLSancConnectionUtils.getCryptConnection();
			return cryptConnection.generateRandom(len);
		default:
			return com.ralvalor.pki.gmssl.core.utils.GMSSLRandomUtils.generateRandom(len);
		}
	}

	public static String generateRandomByYunhsm(int len) throws Exception{
		return generateRandomBySdf(SdfCryptoType.YUNHSM, len);
	}

	public static String generateRandomByPcie(int len) throws Exception{
		return generateRandomBySdf(SdfCryptoType.PCIE, len);
	}

	public static String generateRandomBySdf(SdfCryptoType sdfCryptoType, int len) throws Exception{
		// Under SANC HSM the requested SDF type is ignored; the bytes come from generateRandom and
		// are Base64-encoded with BouncyCastle's encoder.
		if (GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM){
			return Base64.toBase64String(generateRandom(len));
		}
		SdfRandom sdfRandom = new SdfRandom(sdfCryptoType);

		byte[] random = sdfRandom.generateRandom(len);
		return GMSSLByteArrayUtils.base64Encode(random);
	}
	
}

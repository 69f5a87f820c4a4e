package com.ralvalor.pki.gmssl.operator.utils;

import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfECBaseSigner;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfECSigner;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfEcSignerWithSoftDigest;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;

/**
 * 基于SDF的 SM2 签名器生成工具
 */
public class GMSSLSdfSM2SignerUtils {

   /**
    * No algorithm name is given, so the signer uses whatever the one-argument SdfECSigner
    * constructor chooses.
    */
   public static SdfECBaseSigner generateSM2Signer(SdfCryptoType sdfCryptoType) throws SdfSDKException {
       return new SdfECSigner(sdfCryptoType);
   }

   /**
    * signAlgName goes to the SdfECSigner constructor unchanged.
    */
   public static SdfECBaseSigner generateSM2Signer(SdfCryptoType sdfCryptoType, String signAlgName) throws SdfSDKException {
       return new SdfECSigner(sdfCryptoType, signAlgName);
   }

   /**
    * SM3withSM2 (or no name) gives the SdfECSigner, whose keys are always 256 bits. Other EC
    * algorithms digest in software on a signer of the given key size bits.
    */
   public static SdfECBaseSigner generateSM2Signer(SdfCryptoType sdfCryptoType, String signAlgName, int bits) throws SdfSDKException {
       if (signAlgName == null || GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName().equalsIgnoreCase(signAlgName)) {
           return new SdfECSigner(sdfCryptoType, signAlgName);
       }
       return new SdfEcSignerWithSoftDigest(sdfCryptoType, signAlgName, bits);
   }


}

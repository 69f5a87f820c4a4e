package com.ralvalor.pki.gmssl.operator.utils;

import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfECBaseSigner;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfECSigner;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;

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


}

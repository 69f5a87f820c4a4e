/*
 * Performs single-block SM1 encryption and decryption with a raw key. The yunhsm and pcie entry
 * points, in Base64 and byte[] forms, all end in sm1EngineBySdf. That method sends the work to the
 * SM1 ECB helper with no padding when the HSM-server flag is set or the type is SANC_HSM.
 * Otherwise it runs an SdfSM1Engine, switched to DONGJIN when that device is configured, and the
 * requested device type then serves only as a default.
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

public class GMSSLSM1BlockCipherUtils {

    static {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * 由yunhsm数字信封进行sm1 block加密操作
     * 参数和返回值均为Base64编码的byte[]
     *
     * @param base64Key SM1加密用密钥
     * @param base64Data 待加密的数据
     * @return 对应的加密数据
     */
    public static String encryptByYunhsm(String base64Key, String base64Data) throws Exception{

        //使用yunhsm进行加密
        return GMSSLByteArrayUtils.base64Encode(
                sm1EngineBySdf(true,SdfCryptoType.YUNHSM, GMSSLByteArrayUtils.base64Decode(base64Key),
                        GMSSLByteArrayUtils.base64Decode(base64Data)));
    }

    /**
     * 由yunhsm数字信封进行sm1 block解密操作
     * 参数和返回值均为Base64编码的byte[]
     *
     * @param base64Key SM1解密用密钥
     * @param base64Cipher 待解密sm1密文
     * @return sm1密文对应的明文
     */
    public static String decryptByYunhsm(String base64Key, String base64Cipher) throws Exception{

        //使用yunhsm进行解密
        return GMSSLByteArrayUtils.base64Encode(
                sm1EngineBySdf(false,SdfCryptoType.YUNHSM,GMSSLByteArrayUtils.base64Decode(base64Key),
                        GMSSLByteArrayUtils.base64Decode(base64Cipher)));
    }

    /**
     * 由pcie数字信封进行sm1 block加密操作
     * 参数和返回值均为Base64编码的byte[]
     *
     * @param base64Key SM1加密用密钥
     * @param base64Data 待加密的数据
     * @return 对应的加密数据
     */
    public static String encryptByPcie(String base64Key, String base64Data) throws Exception{

        //使用pcie进行加密
        return GMSSLByteArrayUtils.base64Encode(
                sm1EngineBySdf(true,SdfCryptoType.PCIE,
                        GMSSLByteArrayUtils.base64Decode(base64Key), GMSSLByteArrayUtils.base64Decode(base64Data)));
    }

    /**
     * 由pcie数字信封进行sm1 block解密操作
     * 参数和返回值均为Base64编码的byte[]
     *
     * @param base64Key SM1解密用密钥
     * @param base64Cipher 待解密sm1密文
     * @return sm1密文对应的明文
     */
    public static String decryptByPcie(String base64Key, String base64Cipher) throws Exception{

        //使用pcie进行解密
        return GMSSLByteArrayUtils.base64Encode(
                sm1EngineBySdf(false,SdfCryptoType.PCIE,
                        GMSSLByteArrayUtils.base64Decode(base64Key), GMSSLByteArrayUtils.base64Decode(base64Cipher)));
    }

    /**
     * 由yunhsm数字信封进行sm1 block加解密
     *
     * @param forEncryption 加密操作为true，解密操作为false
     * @param key SM1加解密用密钥
     * @param data 待加解密数据
     * @return 对应的SM1明文/密文
     */
    public static byte[] sm1EngineByYunHsm(boolean forEncryption, byte[] key, byte[] data) throws Exception{

        // Despite the name, the override rules in sm1EngineBySdf can still move this call to the
        // ECB helper or to the DONGJIN device.
        return sm1EngineBySdf(forEncryption,SdfCryptoType.YUNHSM,key,data);
    }

    /**
     * 由PCIE数字信封进行sm1 block加解密
     *
     * @param forEncryption 加密操作为true，解密操作为false
     * @param key SM1加解密用密钥
     * @param data 待加解密数据
     * @return 对应的SM1明文/密文
     */
    public static byte[] sm1EngineByPCIE(boolean forEncryption, byte[] key, byte[] data) throws Exception{

        return sm1EngineBySdf(forEncryption,SdfCryptoType.PCIE,key,data);
    }

    /**
     * forEncryption chooses the direction on both paths. The key is raw bytes here, not a device
     * index.
     */
    public static byte[] sm1EngineBySdf(boolean forEncryption,SdfCryptoType sdfCryptoType, byte[] key, byte[] data) throws Exception{

        // 联动服务器
        if (GMSSLPkiCryptoInit.isHsmServer()
                // sansec联动
                || GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            // NoPadding means the data reaches the ECB helper unchanged, with no padding added on
            // encrypt and none stripped on decrypt.
            if(forEncryption){
                return GMSSLSM1ECBEncryptUtils.encrypt(key,data, SdfSymmetricKeyParameters.PaddingType.NoPadding);
            }else{
                return GMSSLSM1ECBEncryptUtils.decrypt(key, data, SdfSymmetricKeyParameters.PaddingType.NoPadding);
            }

        } else {

        // A configured DONGJIN_HSM replaces the caller's device type, as in the random utilities.
        if(GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.DONGJIN_HSM)
        sdfCryptoType = SdfCryptoType.DONGJIN;

        SdfSM1Engine sdfSM1Engin = new SdfSM1Engine(sdfCryptoType);
        // The output buffer is sized to the input, and the engine is then asked to process one
        // block starting at offset 0 of both arrays.
        byte[] out = new byte[data.length];

        // The raw key bytes are wrapped in a BC KeyParameter because the SDF engine's init takes
        // standard CipherParameters.
        CipherParameters param = new KeyParameter(key);

        try {
            sdfSM1Engin.init(forEncryption, param);
            sdfSM1Engin.processBlock(data,0,out,0);
        } finally {
            // The device engine is released in finally, so a processing error does not leave the
            // session open; the output is returned only after a successful processBlock.
            sdfSM1Engin.release();
        }
        return out;
        }
    }
}

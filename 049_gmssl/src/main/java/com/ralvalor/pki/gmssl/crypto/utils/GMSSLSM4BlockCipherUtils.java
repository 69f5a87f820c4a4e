package com.ralvalor.pki.gmssl.crypto.utils;

import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfSM4Engine;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfSymmetricKeyParameters;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLCryptoType;

import java.security.Security;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * SM4块加密器，支持软算法、Yunhsm、PCIE(GSKB)方式的SM4加密解密
 */

public class GMSSLSM4BlockCipherUtils {
    // 未注册BC提供器时进行注册

    static {
        // Registers the BC provider only when it is absent, so loading this class never installs a
        // second copy. The SM4Engine calls below use the engine directly, not the provider.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * 采用BC软算法实现sm4 block加密
     * @param keyBase64 密钥（base64编码字符串）
     * @param msgBase64 待加密的数据（base64编码字符串）
     * @return String 加密后的字符串（base64编码字符串）
     */
    public static String encryptByBC(String keyBase64, String msgBase64){
        return GMSSLByteArrayUtils.base64Encode(encryptByBC(GMSSLByteArrayUtils.base64Decode(keyBase64),
        		GMSSLByteArrayUtils.base64Decode(msgBase64)));
    }
    
    /**
     * 采用BC软算法实现sm4 block加密
     * @param key 密钥
     * @param msg 待加密的数据
     * @return byte[] 加密后的字符串
     */
    public static byte[] encryptByBC(byte[] key, byte[] msg){
    	// Handles exactly one 16-byte SM4 block. A msg shorter than 16 bytes makes processBlock
    	// throw. With a longer msg only the first 16 bytes are encrypted, and the rest of out
    	// stays zero.
    	SM4Engine sM4Engine = new SM4Engine();
        byte[] out = new byte[msg.length];
        
        // The key must be 16 bytes or the SM4 engine rejects it at init.
        CipherParameters param = new KeyParameter(key);
        sM4Engine.init(true, param);
        sM4Engine.processBlock(msg, 0, out, 0);
        
        return out;
    }
    
    /**
     * 采用BC软算法实现sm4 block解密
     * @param keyBase64 密钥（base64编码字符串）
     * @param cipherBase64 待解密的数据（base64编码字符串）
     * @return String 解密后的字符串（base64编码字符串）
     */
    public static String decryptByBC(String keyBase64, String cipherBase64) {
        return GMSSLByteArrayUtils.base64Encode(decryptByBC(GMSSLByteArrayUtils.base64Decode(keyBase64),
        		GMSSLByteArrayUtils.base64Decode(cipherBase64)));
    }
    
    /**
     * 采用BC软算法实现sm4 block解密
     * @param key 密钥
     * @param cipher 待解密的数据
     * @return byte[] 解密后的数据
     */
    public static byte[] decryptByBC(byte[] key, byte[] cipher) {
    	// Same single-block rule as encryptByBC: cipher must hold at least 16 bytes, and only the
    	// first 16 are decrypted.
    	SM4Engine sM4Engine = new SM4Engine();
        byte[] out = new byte[cipher.length];
        
        CipherParameters param = new KeyParameter(key);
        sM4Engine.init(false, param);
        sM4Engine.processBlock(cipher, 0, out, 0);
        
        return out;
    }

    /**
     * 采用迈科云密码机实现sm4 block加密
     * @param keyBase64 密钥（base64编码字符串）
     * @param msgBase64 待加密的数据（base64编码字符串）
     * @return String 加密后的字符串（base64编码字符串）
     */
    public static String encryptByYunhsm(String keyBase64, String msgBase64) throws Exception{
        return GMSSLByteArrayUtils.base64Encode(sm4EngineBySdf(true, SdfCryptoType.YUNHSM,
        		GMSSLByteArrayUtils.base64Decode(keyBase64), GMSSLByteArrayUtils.base64Decode(msgBase64)));
    }

    /**
     * 采用迈科云密码机实现sm4 block解密
     * @param keyBase64 密钥（base64编码字符串）
     * @param cipherBase64 待解密的数据（base64编码字符串）
     * @return String 解密后的字符串（base64编码字符串）
     */
    public static String decryptByYunhsm(String keyBase64, String cipherBase64) throws Exception{
        return GMSSLByteArrayUtils.base64Encode(sm4EngineBySdf(false, SdfCryptoType.YUNHSM,
        		GMSSLByteArrayUtils.base64Decode(keyBase64), GMSSLByteArrayUtils.base64Decode(cipherBase64)));
    }

    /**
     * 采用国民技术pcie算法（sdk：local/GSKB）实现sm4 block加密
     * @param keyBase64 密钥（base64编码字符串）
     * @param msgBase64 待加密的数据（base64编码字符串）
     * @return String 加密后的字符串（base64编码字符串）
     */
    public static String encryptByPcie(String keyBase64, String msgBase64) throws Exception{
        return GMSSLByteArrayUtils.base64Encode(sm4EngineBySdf(true, SdfCryptoType.PCIE,
        		GMSSLByteArrayUtils.base64Decode(keyBase64), GMSSLByteArrayUtils.base64Decode(msgBase64)));
    }

    /**
     * 采用国民技术pcie算法（sdk：local/GSKB）实现sm4 block解密
     * @param keyBase64 密钥（base64编码字符串）
     * @param cipherBase64 待解密的数据（base64编码字符串）
     * @return String 解密后的字符串（base64编码字符串）
     */
    public static String decryptByPcie(String keyBase64, String cipherBase64) throws Exception{
        return GMSSLByteArrayUtils.base64Encode(sm4EngineBySdf(false, SdfCryptoType.PCIE,
        		GMSSLByteArrayUtils.base64Decode(keyBase64), GMSSLByteArrayUtils.base64Decode(cipherBase64)));
    }

    /**
     * 采用YunHSM进行sm4 block加解密
     * @param forEncryption True为加密，False为解密
     * @param key 密钥
     * @param msg 待加密解密的数据
     * @return byte[] 加密或解密后的字符串
     */
    public static byte[] sm4EngineByYunHsm(boolean forEncryption, byte[] key, byte[] msg) throws Exception {
        return sm4EngineBySdf(forEncryption, SdfCryptoType.YUNHSM, key, msg);
    }
    
    /**
     * 采用PCIE进行sm4 block加解密
     * @param forEncryption True为加密，False为解密
     * @param key 密钥
     * @param msg 待加密解密的数据
     * @return byte[] 加密或解密后的字符串
     */
    public static byte[] sm4EngineByPCIE(boolean forEncryption, byte[] key, byte[] msg) throws Exception {
        return sm4EngineBySdf(forEncryption, SdfCryptoType.PCIE, key, msg);
    }
    
    /**
     * 采用sdf进行sm4 block加解密
     * @param forEncryption True为加密，False为解密
     * @param sdfCryptoType 加密机类型
     * @param key 密钥
     * @param data 待加密解密的数据
     * @return byte[] 加密或解密后的字符串
     */
    public static byte[] sm4EngineBySdf(boolean forEncryption, SdfCryptoType sdfCryptoType, byte[]key, byte[] data) throws Exception{
        // Under SANC_HSM the sdfCryptoType argument is ignored and the data goes through ECB
        // without padding. For a single 16-byte block, ECB without padding gives the same result
        // as the one raw block operation in the other branch.
        if (GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            if (forEncryption) {
                return GMSSLSM4ECBEncryptUtils.encrypt(key, data, SdfSymmetricKeyParameters.PaddingType.NoPadding);
            } else {
                return GMSSLSM4ECBEncryptUtils.decrypt(key, data, SdfSymmetricKeyParameters.PaddingType.NoPadding);
            }
        } else {
            SdfSM4Engine sdfSM4Engine = new SdfSM4Engine(sdfCryptoType);
            // As in the BC path, out is sized to the whole input while only one block is
            // processed.
            byte[] out = new byte[data.length];

            CipherParameters param = new KeyParameter(key);
            try {
                sdfSM4Engine.init(forEncryption, param);
                sdfSM4Engine.processBlock(data, 0, out, 0);
            } finally {
                // Each call creates its own engine and releases it once the block is done, so no
                // engine is shared between calls.
                sdfSM4Engine.release();
            }

            return out;
        }
    }
}

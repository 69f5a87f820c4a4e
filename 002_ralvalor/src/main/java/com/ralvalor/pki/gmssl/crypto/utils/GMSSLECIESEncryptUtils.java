/*
 * Encrypts and decrypts data with ECIES, either on an SDF hardware engine or through the Bouncy
 * Castle cipher helper. The two-argument methods read the process-wide crypto type from
 * GMSSLPkiCryptoInit. XDJA_HSM maps to the YUNHSM device and PCI_E to the PCIE device, and any
 * other type falls through to GMSSLBCCipherUtils with "ECIES". The deprecated overloads take the
 * type as an argument instead. Both device paths end in private helpers that open an SdfECEngine,
 * initialise it for one direction, run one operation and release it.
 */
package com.ralvalor.pki.gmssl.crypto.utils;

import com.ralvalor.pki.gmssl.core.utils.GMSSLBCCipherUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLECUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfECEngine;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfECKeyParameters;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLCryptoType;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.interfaces.ECPublicKey;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GMSSLECIESEncryptUtils {

    private static Logger logger = LoggerFactory.getLogger(GMSSLECIESEncryptUtils.class.getName());

    static {
        // Registers Bouncy Castle only when no provider is installed under the name "BC", so
        // loading this class after another that already added it does not add a second instance.
        if (null == Security.getProvider("BC")){
            Security.addProvider(new BouncyCastleProvider());
        }

    }

    public static byte[] encrypt(PublicKey publicKey, byte[] data) throws Exception {
        // Unlike the deprecated overload that takes a GMSSLCryptoType, any type other than
        // XDJA_HSM and PCI_E (MINI_PCI_E and SANC_HSM included) goes to the Bouncy Castle path
        // rather than being rejected.
        switch (GMSSLPkiCryptoInit.getCryptoType()){
            case XDJA_HSM:
                return encrypt(SdfCryptoType.YUNHSM,publicKey,data);
            case PCI_E:
                return encrypt(SdfCryptoType.PCIE,publicKey,data);
            default:
                return GMSSLBCCipherUtils.encryptData("ECIES",publicKey,data);
        }
    }

    public static byte[] decrypt(PrivateKey privateKey, byte[] cipher) throws Exception {
        // Same routing as encrypt. On the XDJA_HSM and PCI_E paths the key must be an
        // SdfPrivateKey, because the device helper casts it.
        switch (GMSSLPkiCryptoInit.getCryptoType()){
            case XDJA_HSM:
                return decrypt(SdfCryptoType.YUNHSM,privateKey,cipher);
            case PCI_E:
                return decrypt(SdfCryptoType.PCIE,privateKey,cipher);
            default:
                return GMSSLBCCipherUtils.decryptData("ECIES",privateKey,cipher);
        }
    }


    /**
     * @deprecated 不再支持指定密码模块，通过{@link com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit} 初始化时指定密码模块
     * */
    @Deprecated
    public static byte[] encrypt(GMSSLCryptoType cryptoType,PublicKey publicKey,byte[] data) throws Exception {
        // In this explicit-type version a type outside XDJA_HSM, PCI_E and BC throws instead of
        // falling back to Bouncy Castle.
        switch (cryptoType){
            case XDJA_HSM:
                return encrypt(SdfCryptoType.YUNHSM,publicKey,data);
            case PCI_E:
                return encrypt(SdfCryptoType.PCIE,publicKey,data);
            case BC:
                return GMSSLBCCipherUtils.encryptData("ECIES",publicKey,data);
            default:
                throw new Exception("un support this crypto"+cryptoType);
        }
    }

    /**
     * @deprecated 不再支持指定密码模块，通过{@link com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit} 初始化时指定密码模块
     * */
    @Deprecated
    public static String encrypt(GMSSLCryptoType cryptoType,PublicKey publicKey,String base64Data) throws Exception {
        // Both input and output are Base64 text: the string is decoded, encrypted by the byte
        // overload, and the ciphertext is re-encoded.
        return GMSSLByteArrayUtils.base64Encode(encrypt(cryptoType,publicKey, GMSSLByteArrayUtils.base64Decode(base64Data)));
    }

    /**
     * @deprecated 不再支持指定密码模块，通过{@link com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit} 初始化时指定密码模块
     * */
    @Deprecated
    public static byte[] decrypt(GMSSLCryptoType cryptoType,PrivateKey privateKey,byte[] cipher) throws Exception {
        // An SdfPrivateKey is built from a device index and password (see
        // GMSSLECKeyUtils.genSdfPrivateKey), so pairing it with BC is rejected here with a clear
        // message before the Bouncy Castle decrypt is reached.
        if(privateKey instanceof SdfPrivateKey&&cryptoType == GMSSLCryptoType.BC){
            throw new Exception("privateKey is sdfPrivateKey, but crypto type is bc");
        }
        switch (cryptoType){
            case XDJA_HSM:
                return decrypt(SdfCryptoType.YUNHSM,privateKey,cipher);
            case PCI_E:
                return decrypt(SdfCryptoType.PCIE,privateKey,cipher);
            case BC:
                return GMSSLBCCipherUtils.decryptData("ECIES",privateKey,cipher);
            default:
                throw new Exception("un support this crypto"+cryptoType);
        }
    }


    /**
     * @deprecated 不再支持指定密码模块，通过{@link com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit} 初始化时指定密码模块
     * */
    @Deprecated
    public static String decrypt(GMSSLCryptoType cryptoType,PrivateKey privateKey,String base64Data) throws Exception {
        // The result is the Base64 encoding of the decrypted bytes, not readable text; callers
        // wanting the plaintext string must decode it themselves.
        return GMSSLByteArrayUtils.base64Encode(decrypt(cryptoType,privateKey,GMSSLByteArrayUtils.base64Decode(base64Data)));
    }

    /*****************************************
     *==================私有方法====================
     *****************************************/
    private static byte[] encrypt(SdfCryptoType sdfCryptoType, PublicKey publicKey, byte[] data) throws Exception {
        // The engine is always built on GMSSLECUtils.NISTp256, whatever curve the key uses. The
        // key must implement java.security.interfaces.ECPublicKey, or the cast throws
        // ClassCastException.
        SdfECEngine sdfECEngine = new SdfECEngine(sdfCryptoType.getSdfSDK(), GMSSLECUtils.NISTp256);
        try {
            sdfECEngine.init(true,new SdfECKeyParameters((ECPublicKey) publicKey));
            byte[] sdfCipher = sdfECEngine.encrypt(data);
            return sdfCipher;
        } finally {
            // Release runs in finally, so the engine is freed even when init or encrypt throws.
            sdfECEngine.release();
        }
    }

    private static byte[] decrypt(SdfCryptoType sdfCryptoType, PrivateKey privateKey, byte[] cipher) throws Exception {
        SdfECEngine sdfECEngine = new SdfECEngine(sdfCryptoType.getSdfSDK(), GMSSLECUtils.NISTp256);
        try {
            // false is passed here where encrypt passes true, matching the decrypt call that
            // follows. The cast requires an SdfPrivateKey, so any other private key fails with
            // ClassCastException.
            sdfECEngine.init(false,new SdfECKeyParameters((SdfPrivateKey) privateKey));
            byte[] data = sdfECEngine.decrypt(cipher);
            return data;
        } finally {
            sdfECEngine.release();
        }
    }

}

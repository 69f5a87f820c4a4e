/*
 * Performs ECIES encryption and decryption, choosing the backend from global settings in
 * GMSSLPkiCryptoInit. In HSM-server mode every path uses the software ECIES cipher, and decryption
 * swaps the given key for one looked up by its SdfPrivateKey index. Otherwise XDJA_HSM and PCI_E
 * run an SDF engine on the NISTp256 curve, and other types fall back to software. Each SDF call
 * builds its own engine, initialises it, uses it once and releases its handle in finally. The
 * deprecated overloads take the crypto type from the caller and reject unknown types.
 */
package com.ralvalor.pki.gmssl.crypto.utils;

import com.ralvalor.pki.gmssl.core.utils.GMSSLBCCipherUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLECUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLHsmKeyStoreBean;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLHsmKeyStoreUtils;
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

/**
 * ECIES 加解密工具类，支持 bc、pcie 及云密码机
 */
public class GMSSLECIESEncryptUtils {

    private static Logger logger = LoggerFactory.getLogger(GMSSLECIESEncryptUtils.class.getName());

    static {
        // Registers Bouncy Castle under the name BC once, at class load, so the software cipher
        // calls can find it. The null check skips registration when another part of the program
        // has already added the provider.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * Uses a key size of 256 bits.
     */
    public static byte[] encrypt(PublicKey publicKey, byte[] data) throws Exception {
        return encrypt(publicKey,data,256);
    }

    /**
     * The bits value reaches the SDF engine only for XDJA_HSM. PCI_E goes through the overload
     * that fixes 256, and the software paths ignore it.
     */
    public static byte[] encrypt(PublicKey publicKey, byte[] data, int bits) throws Exception {
        // HSM-server mode takes precedence over the configured crypto type, so encryption is done
        // in software with the given public key.
        if (GMSSLPkiCryptoInit.isHsmServer()) {
            return GMSSLBCCipherUtils.encryptData("ECIES", publicKey, data);
        }
        GMSSLCryptoType cryptoType = GMSSLPkiCryptoInit.getCryptoType();
        switch (cryptoType) {
            case XDJA_HSM:
                return encrypt(SdfCryptoType.YUNHSM, publicKey, data, bits);
            case PCI_E:
                return encrypt(SdfCryptoType.PCIE, publicKey, data);
            // Any other type, BC included, falls back to software ECIES instead of throwing as the
            // deprecated overload does.
            default:
                return GMSSLBCCipherUtils.encryptData("ECIES", publicKey, data);
        }
    }

    public static byte[] decrypt(PrivateKey privateKey, byte[] cipher) throws Exception {
        return decrypt(privateKey,cipher,256);
    }

    public static byte[] decrypt(PrivateKey privateKey, byte[] cipher, int bits) throws Exception {
        if (GMSSLPkiCryptoInit.isHsmServer()) {
            // In HSM-server mode the key must be an SdfPrivateKey; any other key type fails this
            // cast with ClassCastException.
            SdfPrivateKey sdfPrivateKey = (SdfPrivateKey) privateKey;
            int keyIndex = sdfPrivateKey.getIndex();
            GMSSLHsmKeyStoreBean keyStoreBean = GMSSLHsmKeyStoreUtils.getAsymKey(keyIndex, true);
            // Decrypts with the private key held in the stored bean, not with the handle that was
            // passed in.
            return GMSSLBCCipherUtils.decryptData("ECIES", keyStoreBean.getPrivateKey(), cipher);
        }

        GMSSLCryptoType cryptoType = GMSSLPkiCryptoInit.getCryptoType();
        switch (cryptoType) {
            case XDJA_HSM:
                return decrypt(SdfCryptoType.YUNHSM, privateKey, cipher,bits);
            case PCI_E:
                return decrypt(SdfCryptoType.PCIE, privateKey, cipher);
            default:
                return GMSSLBCCipherUtils.decryptData("ECIES", privateKey, cipher);
        }
    }

    /**
     * The crypto type comes from the caller rather than global configuration, and XDJA_HSM here
     * always uses 256 bits.
     */
    @Deprecated
    public static byte[] encrypt(GMSSLCryptoType cryptoType, PublicKey publicKey, byte[] data) throws Exception {
        if (GMSSLPkiCryptoInit.isHsmServer()) {
            return GMSSLBCCipherUtils.encryptData("ECIES", publicKey, data);
        }

        switch (cryptoType) {
            case XDJA_HSM:
                return encrypt(SdfCryptoType.YUNHSM, publicKey, data);
            case PCI_E:
                return encrypt(SdfCryptoType.PCIE, publicKey, data);
            case BC:
                return GMSSLBCCipherUtils.encryptData("ECIES", publicKey, data);
            default:
                throw new Exception("un support this crypto" + cryptoType);
        }
    }

    /**
     * Base64-decodes the input, encrypts the bytes, then Base64-encodes the ciphertext.
     */
    @Deprecated
    public static String encrypt(GMSSLCryptoType cryptoType, PublicKey publicKey, String base64Data) throws Exception {
        return GMSSLByteArrayUtils.base64Encode(encrypt(cryptoType, publicKey, GMSSLByteArrayUtils.base64Decode(base64Data)));
    }

    @Deprecated
    public static byte[] decrypt(GMSSLCryptoType cryptoType, PrivateKey privateKey, byte[] cipher) throws Exception {
        if (GMSSLPkiCryptoInit.isHsmServer()) {
            SdfPrivateKey sdfPrivateKey = (SdfPrivateKey) privateKey;
            int keyIndex = sdfPrivateKey.getIndex();
            GMSSLHsmKeyStoreBean keyStoreBean = GMSSLHsmKeyStoreUtils.getAsymKey(keyIndex, true);
            return GMSSLBCCipherUtils.decryptData("ECIES", keyStoreBean.getPrivateKey(), cipher);
        }

        // An SdfPrivateKey paired with an explicit BC type is refused before dispatch, so the
        // software cipher is never handed such a key.
        if (privateKey instanceof SdfPrivateKey && cryptoType == GMSSLCryptoType.BC) {
            throw new Exception("privateKey is sdfPrivateKey, but crypto type is bc");
        }
        switch (cryptoType) {
            case XDJA_HSM:
                return decrypt(SdfCryptoType.YUNHSM, privateKey, cipher);
            case PCI_E:
                return decrypt(SdfCryptoType.PCIE, privateKey, cipher);
            case BC:
                return GMSSLBCCipherUtils.decryptData("ECIES", privateKey, cipher);
            default:
                throw new Exception("un support this crypto" + cryptoType);
        }
    }

    /**
     * Returns the plaintext bytes Base64-encoded, not decoded as text.
     */
    @Deprecated
    public static String decrypt(GMSSLCryptoType cryptoType, PrivateKey privateKey, String base64Data) throws Exception {
        return GMSSLByteArrayUtils.base64Encode(decrypt(cryptoType, privateKey, GMSSLByteArrayUtils.base64Decode(base64Data)));
    }

    /**
     * sdf加密，使用 NISTp256 曲线
     */
    private static byte[] encrypt(SdfCryptoType sdfCryptoType, PublicKey publicKey, byte[] data) throws Exception {
        return encrypt(sdfCryptoType, publicKey, data,256);
    }

    private static byte[] encrypt(SdfCryptoType sdfCryptoType, PublicKey publicKey, byte[] data, int bits) throws Exception {
        if (GMSSLPkiCryptoInit.isHsmServer()) {
            return GMSSLBCCipherUtils.encryptData("ECIES", publicKey, data);
        }

        // A new engine is built for each call on the NISTp256 curve with the requested bit size,
        // taking its SDK from the SDF type.
        SdfECEngine sdfECEngine = new SdfECEngine(sdfCryptoType.getSdfSDK(), GMSSLECUtils.NISTp256,bits);
        // Releasing in finally frees the SDF handle even when init or encryption throws. On
        // success the result is already held, so releasing does not affect it.
        try {
            // true selects encryption; keys that are not ECPublicKey fail the cast before any
            // device work.
            sdfECEngine.init(true, new SdfECKeyParameters((ECPublicKey) publicKey));
            byte[] sdfCipher = sdfECEngine.encrypt(data);
            return sdfCipher;
        } finally {
            // 释放SDF句柄
            sdfECEngine.release();
        }
    }

    private static byte[] decrypt(SdfCryptoType sdfCryptoType, PrivateKey privateKey, byte[] cipher) throws Exception {
        return decrypt(sdfCryptoType, privateKey, cipher, 256);
    }

    private static byte[] decrypt(SdfCryptoType sdfCryptoType, PrivateKey privateKey, byte[] cipher, int bits) throws Exception {
        if (GMSSLPkiCryptoInit.isHsmServer()) {
            SdfPrivateKey sdfPrivateKey = (SdfPrivateKey) privateKey;
            int keyIndex = sdfPrivateKey.getIndex();
            GMSSLHsmKeyStoreBean keyStoreBean = GMSSLHsmKeyStoreUtils.getAsymKey(keyIndex, true);
            return GMSSLBCCipherUtils.decryptData("ECIES", keyStoreBean.getPrivateKey(), cipher);
        }

        SdfECEngine sdfECEngine = new SdfECEngine(sdfCryptoType.getSdfSDK(), GMSSLECUtils.NISTp256,bits);
        try {
            // false selects decryption, and only an SdfPrivateKey is accepted here; any other
            // PrivateKey fails the cast.
            sdfECEngine.init(false, new SdfECKeyParameters((SdfPrivateKey) privateKey));
            byte[] data = sdfECEngine.decrypt(cipher);
            return data;
        } finally {
            // 释放SDF句柄
            sdfECEngine.release();
        }
    }
}

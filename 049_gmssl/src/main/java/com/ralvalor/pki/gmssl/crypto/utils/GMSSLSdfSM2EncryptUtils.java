/*
 * SM2 encryption and decryption through an SdfSM2Engine selected by an SdfCryptoType, in raw and
 * ASN.1 variants. Encryption takes an ordinary public key, while decryption names a private key by
 * index and password through GMSSLSM2KeyUtils instead of taking key material. Every method creates
 * its own engine, initialises it, processes one block and calls release in a finally block.
 */
package com.ralvalor.pki.gmssl.crypto.utils;

import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfECKeyParameters;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfSM2Engine;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;

import java.security.PublicKey;
import java.security.Security;
import java.security.interfaces.ECPublicKey;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class GMSSLSdfSM2EncryptUtils {
    static {
        // Registers the BouncyCastle provider once, when the class loads, just as the
        // BouncyCastle-based utility does.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    public static byte[] encrypt(SdfCryptoType sdfCryptoType, PublicKey publicKey,byte[] input, int inOff, int length) throws SdfSDKException, InvalidCipherTextException {
        SdfSM2Engine sdfSM2Engine = new SdfSM2Engine(sdfCryptoType);
        byte[] sdfCipher;
        try {
            // The key must be an ECPublicKey; any other PublicKey fails the cast with
            // ClassCastException before any processing.
            sdfSM2Engine.init(true, new SdfECKeyParameters((ECPublicKey) publicKey));
            sdfCipher = sdfSM2Engine.processBlock(input, inOff, length);
        } finally {
            // Release is called even when init or processing throws, and the exception still
            // propagates to the caller.
            sdfSM2Engine.release();
        }
        return sdfCipher;
    }

    public static byte[] decrypt(SdfCryptoType sdfCryptoType,int privateKeyIndex,String privateKeyPassword, byte[] input, int inOff, int length) throws SdfSDKException, InvalidCipherTextException {

        SdfSM2Engine sdfSM2EngineDecrypt = new SdfSM2Engine(sdfCryptoType);
        // The private key is referenced by its index and password, so the caller never handles
        // private key bytes.
        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(privateKeyIndex, privateKeyPassword);
        sdfSM2EngineDecrypt.init(false, new SdfECKeyParameters(sdfPrivateKey));
        byte[] out;
        try {
            out = sdfSM2EngineDecrypt.processBlock(input, inOff, length);
        } finally {
            sdfSM2EngineDecrypt.release();
        }
        return out;
    }

    /**
     * SM2加密算法---ASN1标准
     * @throws SdfSDKException
     * @throws InvalidCipherTextException
     */
    public static byte[] encryptASN1(SdfCryptoType sdfCryptoType, PublicKey publicKey,byte[] input, int inOff, int length) throws SdfSDKException, InvalidCipherTextException {
        SdfSM2Engine sdfSM2Engine = new SdfSM2Engine(sdfCryptoType);
        byte[] sdfCipher;
        try {
            sdfSM2Engine.init(true, new SdfECKeyParameters((ECPublicKey) publicKey));
            // The engine produces the ASN.1-encoded ciphertext itself, so this class does no
            // slicing, unlike the BouncyCastle variant.
            sdfCipher = sdfSM2Engine.processBlockASN1(input, inOff, length);
        } finally {
            sdfSM2Engine.release();
        }
        return sdfCipher;
    }

    public static byte[] decryptASN1(SdfCryptoType sdfCryptoType,int privateKeyIndex,String privateKeyPassword, byte[] input, int inOff, int length) throws SdfSDKException, InvalidCipherTextException {
        SdfSM2Engine sdfSM2EngineDecrypt = new SdfSM2Engine(sdfCryptoType);
        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(privateKeyIndex, privateKeyPassword);
        sdfSM2EngineDecrypt.init(false, new SdfECKeyParameters(sdfPrivateKey));
        byte[] out;
        try {
            // Decodes through processBlockASN1, the counterpart of the call in encryptASN1; raw
            // ciphertext goes to decrypt instead.
            out = sdfSM2EngineDecrypt.processBlockASN1(input, inOff, length);
        } finally {
            sdfSM2EngineDecrypt.release();
        }
        return out;
    }
}

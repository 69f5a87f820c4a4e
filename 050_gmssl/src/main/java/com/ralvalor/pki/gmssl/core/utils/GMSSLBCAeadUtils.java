/*
 * Encrypts and decrypts with CCM authenticated encryption over AES or SM4 through Bouncy Castle's
 * lightweight cipher classes, and joins or splits the ciphertext||tag layout. The engine-specific
 * methods only pick the block cipher and hand off to encryptCCM or decryptCCM. Those build a new
 * CCMBlockCipher on each call, so calls share no cipher state.
 */
package com.ralvalor.pki.gmssl.core.utils;

import java.security.Security;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CCMBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @project: gmssl
 * @description: AEAD工具类
 */
public class GMSSLBCAeadUtils {

    private static Logger logger = LoggerFactory.getLogger(GMSSLBCAeadUtils.class);

    static {
        //BC的provider
        if (Security.getProvider(GMSSLConstants.PROVIDER) == null) {
            // Runs once when the class loads; the name check keeps a second Bouncy Castle provider
            // from being added when another utility class has already registered one.
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    public static byte[] encryptAESCCM(byte[] key, int tagLen, byte[] nonce, byte[] aad, byte[]  plaintext) throws InvalidCipherTextException {
        return GMSSLBCAeadUtils.encryptCCM(key, tagLen, nonce, aad, plaintext, new AESEngine());
    }

    public static byte[] encryptSM4CCM(byte[] key, int tagLen, byte[] nonce, byte[] aad, byte[]  plaintext) throws InvalidCipherTextException {
        return GMSSLBCAeadUtils.encryptCCM(key, tagLen, nonce, aad, plaintext, new SM4Engine());
    }

    public static byte[] encryptCCM(byte[] key, int tagLen, byte[] nonce, byte[] aad, byte[] plaintext, BlockCipher blockCipher) throws InvalidCipherTextException {

        // CCM output is the ciphertext, the same length as the plaintext, followed by the tag: 10
        // plaintext bytes with tagLen 16 give a 26-byte result.
        byte[] enc = new byte[plaintext.length + tagLen];
        KeyParameter keyParam = key == null ? null : new KeyParameter(key);

        CCMBlockCipher ccm = new CCMBlockCipher(blockCipher);
        // tagLen is in bytes but AEADParameters takes the tag size in bits, hence the factor of
        // eight. CCM allows tags of 4 to 16 bytes in even sizes and nonces of 7 to 13 bytes.
        ccm.init(true, new AEADParameters(keyParam, tagLen * 8, nonce, aad));

        int len = ccm.processBytes(plaintext, 0, plaintext.length, enc, 0);
        // The byte count that processBytes reports is used as the offset, so the output is
        // complete whichever of the two calls writes it.
        ccm.doFinal(enc, len);
        return enc;
    }

    public static byte[] decryptAESCCM(byte[] key, int tagLen, byte[] nonce, byte[] aad, byte[] enc) throws InvalidCipherTextException {
        return decryptCCM(key, tagLen, nonce, aad, enc, new AESEngine());
    }

    public static byte[] decryptSM4CCM(byte[] key, int tagLen, byte[] nonce, byte[] aad, byte[] enc) throws InvalidCipherTextException {
        return decryptCCM(key, tagLen, nonce, aad, enc, new SM4Engine());
    }

    public static byte[] decryptCCM(byte[] key, int tagLen, byte[] nonce, byte[] aad, byte[]  enc, BlockCipher blockCipher) throws InvalidCipherTextException {
        KeyParameter keyParam = key == null ? null : new KeyParameter(key);

        CCMBlockCipher ccm = new CCMBlockCipher(blockCipher);
        ccm.init(false, new AEADParameters(keyParam, tagLen * 8, nonce, aad));

        // enc.length is enough room because the plaintext is shorter than the input by the tag
        // length.
        byte[] tmp = new byte[enc.length];
        int l = ccm.processBytes(enc, 0, enc.length, tmp, 0);
        // doFinal checks the tag and throws InvalidCipherTextException if the data, nonce, AAD or
        // key do not match, so no plaintext is returned on failure.
        l += ccm.doFinal(tmp, l);

        // Trims the buffer to the bytes actually written: a 26-byte input with a 16-byte tag
        // yields 10 bytes.
        byte[] dec = new byte[l];
        System.arraycopy(tmp, 0, dec, 0, l);
        return dec;
    }

    /**
     * Builds the same ciphertext||tag layout that encryptCCM returns, for callers holding the tag
     * separately.
     */
    public static byte[] pieceCipherTag(byte[] cipher, byte[] tag) {
        byte[] enc = new byte[cipher.length + tag.length];
        System.arraycopy(cipher, 0, enc, 0, cipher.length);
        System.arraycopy(tag, 0, enc, cipher.length, tag.length);
        GMSSLByteArrayUtils.printHexBinary(logger, "aead piece cipher ", cipher);
        GMSSLByteArrayUtils.printHexBinary(logger, "aead piece tag ", tag);
        GMSSLByteArrayUtils.printHexBinary(logger, "aead piece enc ", enc);
        return enc;
    }

    public static byte[][] splitCipherTag(byte[] enc, int tagLen) {
        // The tag is taken from the end; an enc shorter than tagLen makes this size negative and
        // the allocation throws.
        byte[] cipher = new byte[enc.length - tagLen];
        byte[] tag = new byte[tagLen];
        System.arraycopy(enc, 0, cipher, 0, cipher.length);
        System.arraycopy(enc, cipher.length, tag, 0, tag.length);
        GMSSLByteArrayUtils.printHexBinary(logger, "aead split enc ", enc);
        GMSSLByteArrayUtils.printHexBinary(logger, "aead split cipher ", cipher);
        GMSSLByteArrayUtils.printHexBinary(logger, "aead split tag ", tag);
        return new byte[][] { cipher, tag };
    }
}

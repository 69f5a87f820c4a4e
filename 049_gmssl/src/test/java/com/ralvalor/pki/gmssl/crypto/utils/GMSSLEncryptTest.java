/*
 * Round-trip tests for encryption, block ciphers, key-encryption-key wrapping, digests and random
 * numbers. Each test switches the library's global crypto mode through GMSSLPkiCryptoInit and runs
 * the operation in software and on a device. It then checks results across modes, for example
 * ciphertext made in one mode decrypting in another. The after-each hook puts the mode back to
 * BouncyCastle and clears any HSM key store, so a device mode set by one test never carries into
 * the next.
 */
package com.ralvalor.pki.gmssl.crypto.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.pki.gmssl.crypto.init.GMSSLHSMConstants;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfSymmetricKeyParameters.PaddingType;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdSymmetric;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.text.MessageFormat;

import javax.crypto.BadPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * SM2 and ECIES encryption, SM4/SM1 block ciphers, key-encryption-key wraps, digests and random
 * numbers, in software and on the device stand-ins.
 */
class GMSSLEncryptTest {

    /**
     * The text is 32 bytes, exactly two SM4 blocks, so both padding schemes add a whole third
     * block and sm4ByBC expects 32 + 16 = 48 bytes of ciphertext.
     */
    private static final byte[] DATA = "plain text of the test, 33 bytes".getBytes();

    @AfterEach
    void backToBC() {
        GMSSLPkiCryptoInit.setHsmKeyStore(null);
        GMSSLPkiCryptoInit.getBCInstance();
    }

    @Test
    void sm2EncryptDecryptByBC() throws Exception {
        KeyPair keyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        assertArrayEquals(DATA, GMSSLSM2EncryptUtils.decrypt(keyPair.getPrivate(), GMSSLSM2EncryptUtils.encrypt(keyPair.getPublic(), DATA)));
        byte[] asn1Cipher = GMSSLSM2EncryptUtils.encryptAsn1Data(keyPair.getPublic(), DATA);
        assertArrayEquals(DATA, GMSSLSM2EncryptUtils.decryptAsn1Cipher(keyPair.getPrivate(), asn1Cipher));
        // A freshly generated key must fail to decrypt, proving the cipher is bound to the
        // recipient key.
        assertThrows(Exception.class, () -> GMSSLSM2EncryptUtils.decryptAsn1Cipher(GMSSLSM2KeyUtils.generateSM2KeyPairByBC().getPrivate(), asn1Cipher));
    }

    @Test
    void sm2EncryptDecryptOnSancHsmAndMiniPcieCard() throws Exception {
        SancHsmFixture.connect();
        // Public key of container 4, read from the Sanc machine that SancHsmFixture connected.
        PublicKey sancKey = GMSSLECKeyUtils.getPublicKeyFromHardware(4, GMSSLECKeyUtils.SM2p256, true);
        byte[] cipher = GMSSLSM2EncryptUtils.encryptAsn1Data(sancKey, DATA);
        assertArrayEquals(DATA, GMSSLSM2EncryptUtils.decryptAsn1Cipher(new SdfPrivateKey(4), cipher));

        GMSSLPkiCryptoInit.getMiniPcieInstance();
        // Imports a software key pair into card container 2 under PIN 111111, so the key read back
        // next is one the test created.
        assertTrue(GMSSLECKeyUtils.writeKeyPairToHardWare(2, "111111", GMSSLSM2KeyUtils.generateSM2KeyPairByBC(), true));
        PublicKey cardKey = GMSSLECKeyUtils.getPublicKeyFromHardware(2, GMSSLECKeyUtils.SM2p256, true);
        // Encryption runs in BouncyCastle mode with the card's public key, then the mode switches
        // back so only decryption happens on the card.
        GMSSLPkiCryptoInit.getBCInstance();
        byte[] softCipher = GMSSLSM2EncryptUtils.encrypt(cardKey, DATA);
        GMSSLPkiCryptoInit.getMiniPcieInstance();
        assertArrayEquals(DATA, GMSSLSM2EncryptUtils.decrypt(new SdfPrivateKey(2, "111111"), softCipher));
        // A wrong PIN for the same container must fail.
        assertThrows(Exception.class, () -> GMSSLSM2EncryptUtils.decrypt(new SdfPrivateKey(2, "222222"), softCipher));
    }

    @Test
    void eciesByBC() throws Exception {
        KeyPair keyPair = GMSSLECKeyUtils.generateECKeyPair(GMSSLECKeyUtils.NISTp256);
        assertArrayEquals(DATA, GMSSLECIESEncryptUtils.decrypt(keyPair.getPrivate(), GMSSLECIESEncryptUtils.encrypt(keyPair.getPublic(), DATA)));
    }

    @Test
    void sm4ByBC() throws Exception {
        // GB/T 32907 example: one block under key = plain text
        byte[] key = Hex.decode("0123456789abcdeffedcba9876543210");
        // With NoPadding, exactly one 16-byte block must reproduce the standard's ciphertext bit
        // for bit.
        assertEquals("681edf34d206965e86b3e94f536e4246", Hex.toHexString(GMSSLSM4ECBEncryptUtils.encrypt(key, key, PaddingType.NoPadding)));

        for (PaddingType padding : new PaddingType[]{PaddingType.PKCS7Padding, PaddingType.SSL3Padding}) {
            byte[] cipher = GMSSLSM4ECBEncryptUtils.encrypt(key, DATA, padding);
            assertEquals(48, cipher.length);
            assertArrayEquals(DATA, GMSSLSM4ECBEncryptUtils.decrypt(key, cipher, padding));
        }
        byte[] iv = Hex.decode("000102030405060708090a0b0c0d0e0f");
        byte[] cbc = GMSSLSM4CBCEncryptUtils.encrypt(key, DATA, iv, PaddingType.PKCS7Padding);
        assertArrayEquals(DATA, GMSSLSM4CBCEncryptUtils.decryptByBCWithPKCS7Padding(key, cbc, iv));
        // Decrypting under a different key yields garbage whose final bytes fail the PKCS7 check,
        // which must surface as BadPaddingException rather than as wrong plain text.
        assertThrows(BadPaddingException.class, () -> GMSSLSM4ECBEncryptUtils.decrypt(Hex.decode("00112233445566778899aabbccddeeff"),
                GMSSLSM4ECBEncryptUtils.encrypt(key, DATA, PaddingType.PKCS7Padding), PaddingType.PKCS7Padding));
        // SM1 exists only inside the crypto devices
        assertThrows(Exception.class, () -> GMSSLSM1ECBEncryptUtils.encrypt(key, DATA, PaddingType.PKCS7Padding));
    }

    @Test
    void sm4Sm1AndKekOnPcieCard() throws Exception {
        GMSSLPkiCryptoInit.getPcieInstance();
        byte[] key = Hex.decode("0123456789abcdeffedcba9876543210");
        byte[] cipher = GMSSLSM4ECBEncryptUtils.encrypt(key, DATA, PaddingType.PKCS7Padding);
        // SM1 is exercised only here, in PCIe mode, since BouncyCastle mode rejects it.
        assertArrayEquals(DATA, GMSSLSM1ECBEncryptUtils.decrypt(key, GMSSLSM1ECBEncryptUtils.encrypt(key, DATA, PaddingType.PKCS7Padding), PaddingType.PKCS7Padding));

        // Asks for a new session key wrapped under key-encryption key 1; the wrapped bytes plus
        // that index are what the later calls take.
        byte[] wrappedKey = GMSSLKeKUtils.generateKeyWithKeKBySM4ECB(1);
        byte[] kekCipher = GMSSLSM4ECBEncryptUtils.encryptWithKek(wrappedKey, 1, SdfAlgIdSymmetric.SGD_SM4_ECB, DATA, PaddingType.PKCS7Padding);
        assertArrayEquals(DATA, GMSSLSM4ECBEncryptUtils.decryptWithKek(wrappedKey, 1, SdfAlgIdSymmetric.SGD_SM4_ECB, kekCipher, PaddingType.PKCS7Padding));

        // Ciphertext made on the card at the start must decrypt in BouncyCastle mode, showing both
        // SM4 paths agree.
        GMSSLPkiCryptoInit.getBCInstance();
        assertArrayEquals(DATA, GMSSLSM4ECBEncryptUtils.decrypt(key, cipher, PaddingType.PKCS7Padding));
    }

    @Test
    void kekAndKeysOfHsmServerKeyStore() throws Exception {
        // An in-memory BKS store serves as the HSM server's key store. Index 1 gets an SM2 signing
        // entry with a self-signed chain and an SM4 secret entry, under aliases formatted from the
        // GMSSLHSMConstants patterns.
        KeyStore keyStore = KeyStore.getInstance("BKS", BouncyCastleProvider.PROVIDER_NAME);
        keyStore.load(null, null);
        char[] password = GMSSLHSMConstants.KEYSTORE_PASSWORD.toCharArray();
        KeyPair signKeyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        Certificate[] chain = {TestCerts.selfSigned(signKeyPair)};
        keyStore.setKeyEntry(MessageFormat.format(GMSSLHSMConstants.ASYMMETRIC_SIGN_ALIAS, 1), signKeyPair.getPrivate(), password, chain);
        keyStore.setKeyEntry(MessageFormat.format(GMSSLHSMConstants.SYMMETRIC_ALIAS, 1),
                new SecretKeySpec(GMSSLRandomUtils.generateRandom(16), "SM4"), password, null);
        // Registers the store with GMSSLPkiCryptoInit; the after-each hook sets it back to null.
        GMSSLPkiCryptoInit.setHsmKeyStore(keyStore);

        // Access is granted only for the store password and an index that has entries; index 2 was
        // never added.
        assertTrue(GMSSLSM2KeyUtils.getPrivateKeyAccessRightFromYunHsm(1, GMSSLHSMConstants.KEYSTORE_PASSWORD));
        assertFalse(GMSSLSM2KeyUtils.getPrivateKeyAccessRightFromYunHsm(1, "wrong"));
        assertFalse(GMSSLSM2KeyUtils.getPrivateKeyAccessRightFromYunHsm(2, GMSSLHSMConstants.KEYSTORE_PASSWORD));

        // Signs with the entry at index 1 and verifies against the public key read back from the
        // same store.
        byte[] signature = GMSSLECSignUtils.sign(new SdfPrivateKey(1), DATA, null, "SM3withSM2");
        assertTrue(GMSSLECSignUtils.verify(GMSSLSM2KeyUtils.getSignPublicKeyByYunhsm(1), DATA, signature, null, "SM3withSM2"));

        byte[] wrappedKey = GMSSLKeKUtils.generateKeyWithKeKBySM4ECB(1);
        byte[] kekCipher = GMSSLSM4ECBEncryptUtils.encryptWithKek(wrappedKey, 1, SdfAlgIdSymmetric.SGD_SM4_ECB, DATA, PaddingType.PKCS7Padding);
        assertArrayEquals(DATA, GMSSLSM4ECBEncryptUtils.decryptWithKek(wrappedKey, 1, SdfAlgIdSymmetric.SGD_SM4_ECB, kekCipher, PaddingType.PKCS7Padding));
    }

    @Test
    void randomAndDigest() throws Exception {
        assertEquals(32, GMSSLRandomUtils.generateRandom(32).length);
        // Two 16-byte draws must differ.
        assertFalse(java.util.Arrays.equals(GMSSLRandomUtils.generateRandom(16), GMSSLRandomUtils.generateRandom(16)));
        // GB/T 32905 example "abc"
        String sm3 = "66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0";
        assertEquals(sm3, Hex.toHexString(GMSSLSM3DigestUtils.digest("abc".getBytes())));

        GMSSLPkiCryptoInit.getMiniPcieInstance();
        assertEquals(24, GMSSLRandomUtils.generateRandom(24).length);
        // The device digest must match the same SM3 value as the software digest.
        assertEquals(sm3, Hex.toHexString(GMSSLSM3DigestUtils.digestByYunhsm("abc".getBytes())));
    }
}

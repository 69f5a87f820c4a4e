/*
 * Signature tests for SM2, RSA and ECDSA in BouncyCastle mode and on several devices. Each device
 * test switches the global crypto mode, signs with a key addressed by index and PIN, and verifies
 * on the device. It then switches back to BouncyCastle and verifies the same signature in
 * software. The after-each hook resets the mode so no device mode carries into the next test.
 */
package com.ralvalor.pki.gmssl.crypto.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazonaws.cloudhsm.jce.provider.attributes.EcParams;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttribute;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributesMap;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyPairAttributesMapBuilder;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.dongjin.DongJinSdfSDKUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * SM2, RSA and ECDSA signatures in software and on the device stand-ins (PCIe card, Sanc HSM,
 * AWS CloudHSM); device signatures must verify in software too.
 */
class GMSSLSignTest {

    private static final byte[] DATA = "to be signed".getBytes();
    /**
     * Algorithm names come from the enum, so the tests use exactly the strings the library maps
     * OIDs to.
     */
    private static final String SM2 = GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName();

    @AfterEach
    void backToBC() {
        // Puts the library back in BouncyCastle mode after every test.
        GMSSLPkiCryptoInit.getBCInstance();
    }

    @Test
    void sm2SignVerifyByBC() throws Exception {
        KeyPair keyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        // SM2 binds the signer's user ID into the signed digest, so the same ID must be given to
        // verify.
        byte[] userId = "alice@example".getBytes();
        byte[] signature = GMSSLECSignUtils.sign(keyPair.getPrivate(), DATA, userId, SM2);

        assertTrue(GMSSLECSignUtils.verify(keyPair.getPublic(), DATA, signature, userId, SM2));
        // Verifying with null in place of the user ID used for signing must fail.
        assertFalse(GMSSLECSignUtils.verify(keyPair.getPublic(), DATA, signature, null, SM2));
        assertFalse(GMSSLECSignUtils.verify(keyPair.getPublic(), "changed".getBytes(), signature, userId, SM2));
    }

    @Test
    void sm2SignVerifyOnPcieCard() throws Exception {
        GMSSLPkiCryptoInit.getPcieInstance();
        // Public key of signing container 3 on the PCIe card, read before signing.
        PublicKey publicKey = GMSSLSM2KeyUtils.getSignPublicKeyByPcie(3);
        byte[] signature = GMSSLECSignUtils.sign(GMSSLSM2KeyUtils.genSdfPrivateKey(3, "pin-of-3"), DATA, null, SM2);

        assertTrue(GMSSLECSignUtils.verify(publicKey, DATA, signature, null, SM2));
        // A wrong PIN makes signing fail with an exception.
        assertThrows(Exception.class, () -> GMSSLECSignUtils.sign(GMSSLSM2KeyUtils.genSdfPrivateKey(3, "wrong"), DATA, null, SM2));
        GMSSLPkiCryptoInit.getBCInstance();
        assertTrue(GMSSLECSignUtils.verify(publicKey, DATA, signature, null, SM2));
    }

    @Test
    void sm2Base64SignOnDongJinHsm() throws Exception {
        // Sets a temporary catalina.home only when none is set, leaving an existing one untouched.
        if (System.getProperty("catalina.home") == null) {
            System.setProperty("catalina.home", Files.createTempDirectory("dongjin-home").toString());
        }
        // An empty config file is created at DongJinSdfSDKUtils' path before the mode switch.
        Files.createDirectories(Paths.get(DongJinSdfSDKUtils.getConfigPath()).getParent());
        Files.write(Paths.get(DongJinSdfSDKUtils.getConfigPath()), new byte[0]);
        GMSSLPkiCryptoInit.getDongJinHsmInstance();
        PublicKey publicKey = GMSSLECKeyUtils.getSignPublicKeyByDongJinHsm(4, GMSSLECKeyUtils.SM2p256);
        // signBySdf takes Base64 data and returns Base64 text, so the result is decoded before
        // software verification.
        String signature = GMSSLECSignUtils.signBySdf(SdfCryptoType.DONGJIN, 4, "pin-of-4", GMSSLByteArrayUtils.base64Encode(DATA), SM2);

        GMSSLPkiCryptoInit.getBCInstance();
        assertTrue(GMSSLECSignUtils.verify(publicKey, DATA, GMSSLByteArrayUtils.base64Decode(signature), null, SM2));
    }

    @Test
    void rsaAndEcdsaSignVerifyByBC() throws Exception {
        String rsa = GMSSLSignatureAlgorithm.SHA256_WITH_RSA.getSigAlgName();
        // Uses 2048-bit RSA; a signature checked against a second fresh key pair must fail.
        KeyPair rsaKeyPair = GMSSLRSAKeyUtils.generateKeyPairByBC(2048);
        byte[] rsaSignature = GMSSLRSASignUtils.sign(rsaKeyPair.getPrivate(), DATA, rsa);
        assertTrue(GMSSLRSASignUtils.verify(rsaKeyPair.getPublic(), DATA, rsaSignature, rsa));
        assertFalse(GMSSLRSASignUtils.verify(GMSSLRSAKeyUtils.generateKeyPairByBC(2048).getPublic(), DATA, rsaSignature, rsa));

        String ecdsa = GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName();
        KeyPair ecKeyPair = GMSSLECKeyUtils.generateECKeyPair(GMSSLECKeyUtils.NISTp256);
        byte[] ecSignature = GMSSLECSignUtils.sign(ecKeyPair.getPrivate(), DATA, null, ecdsa);
        assertTrue(GMSSLECSignUtils.verify(ecKeyPair.getPublic(), DATA, ecSignature, null, ecdsa));
        // Altered data must fail ECDSA verification.
        assertFalse(GMSSLECSignUtils.verify(ecKeyPair.getPublic(), "changed".getBytes(), ecSignature, null, ecdsa));
    }

    @Test
    void rsaSignOnSancHsm() throws Exception {
        SancHsmFixture.connect();
        String rsa = GMSSLSignatureAlgorithm.SHA256_WITH_RSA.getSigAlgName();
        // RSA signing key at index 7 on the Sanc machine.
        PublicKey publicKey = GMSSLRSAKeyUtils.getSignPublicKeyByYunhsm(7);
        byte[] signature = GMSSLRSASignUtils.sign(new SdfPrivateKey(7), DATA, rsa);

        assertTrue(GMSSLRSASignUtils.verify(publicKey, DATA, signature, rsa));
        GMSSLPkiCryptoInit.getBCInstance();
        // The same check in BouncyCastle mode shows the device output verifies in software too.
        assertTrue(GMSSLRSASignUtils.verify(publicKey, DATA, signature, rsa));
    }

    @Test
    void ecdsaSignOnAmazonHsm() throws Exception {
        // Switches to AWS CloudHSM mode with crypto-user credentials.
        GMSSLPkiCryptoInit.getAmazonHsmInstance("crypto-user", "crypto-password");
        try {
            // the HSM administrator's key pair: public key labelled index - 1, private key index
            KeyAttributesMap publicAttributes = new KeyAttributesMap();
            publicAttributes.put(KeyAttribute.LABEL, "51");
            publicAttributes.put(KeyAttribute.EC_PARAMS, EcParams.EC_CURVE_PRIME256);
            KeyAttributesMap privateAttributes = new KeyAttributesMap();
            privateAttributes.put(KeyAttribute.LABEL, "52");
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "CloudHSM");
            generator.initialize(new KeyPairAttributesMapBuilder().withPublic(publicAttributes).withPrivate(privateAttributes).build());
            // The generated key objects are not kept; the library must find them in the HSM by
            // label alone.
            generator.generateKeyPair();

            String ecdsa = GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName();
            PublicKey publicKey = GMSSLECKeyUtils.getPublicKeyFromHardware(52, GMSSLECKeyUtils.NISTp256, false);
            // The private key is addressed by index 52 with an empty PIN.
            byte[] signature = GMSSLECSignUtils.sign(new SdfPrivateKey(52, ""), DATA, null, ecdsa);
            assertTrue(GMSSLECSignUtils.verify(publicKey, DATA, signature, null, ecdsa));
            GMSSLPkiCryptoInit.getBCInstance();
            // The device signature must also verify in BouncyCastle mode.
            assertTrue(GMSSLECSignUtils.verify(publicKey, DATA, signature, null, ecdsa));
        } finally {
            // Clears the HSM_USER and HSM_PASSWORD system properties even when an assertion fails,
            // so credentials do not carry into later tests.
            System.clearProperty("HSM_USER");
            System.clearProperty("HSM_PASSWORD");
        }
    }
}

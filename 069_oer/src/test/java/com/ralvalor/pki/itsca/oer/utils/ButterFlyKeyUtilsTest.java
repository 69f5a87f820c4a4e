/*
 * Checks that butterfly key expansion gives consistent keys on both SM2 and secp256r1. Expanding
 * the public and private seed with the same inputs must give a matching pair, and changing any
 * input must change the result. It also checks that the explicit reconstruction helpers combine CA
 * and requester keys into a matching pair. Matching means the public point equals the generator
 * multiplied by the private scalar.
 */
package com.ralvalor.pki.itsca.oer.utils;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;

import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECPoint;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

class ButterFlyKeyUtilsTest {

    @BeforeAll
    static void addProvider() {
        // The provider is registered only if missing, because keyPair asks for it by name.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    private static KeyPair keyPair(String curve) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BouncyCastleProvider.PROVIDER_NAME);
        generator.initialize(new ECGenParameterSpec(curve));
        return generator.generateKeyPair();
    }

    private static ECPoint publicPointOf(ECPrivateKey privateKey) {
        // The public point is derived from the private scalar as G·d and normalised to affine
        // coordinates, so it can be compared with a public key's point.
        return privateKey.getParameters().getG().multiply(privateKey.getD()).normalize();
    }

    @ParameterizedTest
    @ValueSource(strings = {"sm2p256v1", "secp256r1"})
    void expandedPublicKeyMatchesExpandedPrivateKey(String curve) throws Exception {
        KeyPair seed = keyPair(curve);
        // A random 16-byte expansion key is used on each run, so the pairing must hold for
        // arbitrary key values.
        byte[] expansionKey = new byte[16];
        new SecureRandom().nextBytes(expansionKey);

        ECPublicKey publicKey = ButterFlyKeyUtils.expansionFunction((ECPublicKey) seed.getPublic(), 1, 7, expansionKey, false);
        // The private expansion uses the same 1, 7, key and false as the public one, so the
        // derived private scalar must map to the derived public point.
        ECPrivateKey privateKey = ButterFlyKeyUtils.expansionFunction((ECPrivateKey) seed.getPrivate(), 1, 7, expansionKey, false);

        // Both sides are compared in normalised affine form.
        assertEquals(publicKey.getQ().normalize(), publicPointOf(privateKey));
        // Expansion must actually move the point away from the seed's public point.
        assertNotEquals(publicKey.getQ(), ((ECPublicKey) seed.getPublic()).getQ());
        // Changing only the second numeric argument from 7 to 8 must give a different point.
        assertNotEquals(publicKey.getQ(), ButterFlyKeyUtils.expansionFunction((ECPublicKey) seed.getPublic(), 1, 8, expansionKey, false).getQ());
        // Changing only the boolean flag must also give a different point.
        assertNotEquals(publicKey.getQ(), ButterFlyKeyUtils.expansionFunction((ECPublicKey) seed.getPublic(), 1, 7, expansionKey, true).getQ());
    }

    @Test
    void explicitReconstructionKeysFormAPair() throws Exception {
        KeyPair ca = keyPair("sm2p256v1");
        KeyPair requester = keyPair("sm2p256v1");

        // The public side combines the CA and requester public keys.
        ECPublicKey publicKey = ExplicitCertPublicUtils.buildReconstructionPublicKey((ECPublicKey) ca.getPublic(), (ECPublicKey) requester.getPublic());
        // The private side combines the CA's reconstruction value with the requester's private
        // key.
        ECPrivateKey privateKey = ExplicitCertPublicUtils.buildEcPrivateKey(
                ExplicitCertPublicUtils.buildReconstructionValue((ECPrivateKey) ca.getPrivate()), (ECPrivateKey) requester.getPrivate());

        // The two constructions are consistent only if the derived private key maps to the derived
        // public point.
        assertEquals(publicKey.getQ().normalize(), publicPointOf(privateKey));
    }
}

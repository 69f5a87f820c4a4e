/*
 * Tests SM2 key handling against BouncyCastle: key pairs from both CertUtil classes, public-key
 * encoding when a coordinate is short, and the SM4 envelope KmSoft builds around an escrowed
 * private key. The short cases are chosen on purpose, because a coordinate or scalar with a
 * leading zero byte loses a byte unless it is padded back to 32 bytes.
 */
package com.ralvalor.pki.ca.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Security;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.km.KmSoft;

import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;
import org.bouncycastle.util.BigIntegers;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * SM2密钥：生成、公钥编码，以及托管私钥的数字信封
 */
class Sm2KeyMaterialTest {

    @BeforeAll
    static void provider() {
        // Registered once before any test, because every getInstance call below names the "BC"
        // provider and would throw without it.
        Security.addProvider(new BouncyCastleProvider());
    }

    @Test
    void createdKeyPairsAreOnTheSm2Curve() {
        // Keys from the core CertUtil must be recognised as SM2_ALG.
        assertEquals(Constants.SM2_ALG.intValue(), CertUtil.getKeyAlgFromPublicKey(CertUtil.createSm2KeyPair().getPublic()));
        // The same check for the CertUtil in the other package, so both generators agree on the
        // curve.
        assertEquals(Constants.SM2_ALG.intValue(), CertUtil.getKeyAlgFromPublicKey(
                com.ralvalor.pki.core.ca.util.gm.cert.CertUtil.createSm2KeyPair().getPublic()));
    }

    @Test
    void publicKeyWithShortCoordinateIsEncodedIn65Bytes() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "BC");
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        ECPublicKey publicKey;
        // Regenerates until at least one coordinate fits in 31 bytes, which is roughly one key in
        // 128. The loop only ends when X or Y has bitLength of 248 or less.
        do {
            publicKey = (ECPublicKey) generator.generateKeyPair().getPublic();
        } while (publicKey.getW().getAffineX().bitLength() > 248 && publicKey.getW().getAffineY().bitLength() > 248);

        // The uncompressed point should be 0x04 followed by two 32-byte coordinates, 65 bytes in
        // all. A short coordinate must be left-padded, or the round trip below yields a different
        // point.
        String bitString = CertUtil.convertBitStringSM2PublicKey(publicKey);
        assertEquals(publicKey.getW(), ((ECPublicKey) CertUtil.convertSM2PublicKey(bitString)).getW());
        // Cross-check: the encoding from the other CertUtil must decode through this one to the
        // same point.
        assertEquals(publicKey.getW(), ((ECPublicKey) CertUtil.convertSM2PublicKey(
                com.ralvalor.pki.core.ca.util.gm.cert.CertUtil.convertBitStringSM2PublicKey(publicKey))).getW());
    }

    @Test
    void escrowedPrivateKeyWithShortScalarIsPaddedInFront() throws Exception {
        // The scalar starts with a zero byte, so the BigInteger holds only 31 significant bytes.
        BigInteger d = new BigInteger(1, new byte[]{0x00, 0x12, 0x34, 0x56, 0x78, (byte) 0x9a, (byte) 0xbc, (byte) 0xde,
                0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xab, (byte) 0xcd, (byte) 0xef,
                0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xab, (byte) 0xcd, (byte) 0xef,
                0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xab, (byte) 0xcd, (byte) 0xef});
        // The private key is built straight from d on sm2p256v1, with no generator involved.
        PrivateKey privateKey = KeyFactory.getInstance("EC", "BC").generatePrivate(
                new ECPrivateKeySpec(d, ECNamedCurveTable.getParameterSpec("sm2p256v1")));
        KeyGenerator keyGenerator = KeyGenerator.getInstance("SM4", "BC");
        // A 128-bit SM4 session key, which is one SM4 block in size.
        keyGenerator.init(128);
        SecretKey sessionKey = keyGenerator.generateKey();

        // Only the encrypted content of the envelope is checked here.
        EncryptedContentInfo info = new KmSoft().makeEncryptedContentInfo(Constants.SM2_ALG, sessionKey, privateKey, 256);
        byte[] encrypted = info.getEncryptedContent().getOctets();
        // A bare SM4Engine in a BufferedBlockCipher decrypts block by block with no chaining and
        // no padding removal. The 32-byte scalar must therefore come back as exactly two 16-byte
        // blocks.
        BufferedBlockCipher cipher = new BufferedBlockCipher(new SM4Engine());
        cipher.init(false, new KeyParameter(sessionKey.getEncoded()));
        byte[] plain = new byte[cipher.getOutputSize(encrypted.length)];
        int len = cipher.processBytes(encrypted, 0, encrypted.length, plain, 0);
        cipher.doFinal(plain, len);
        // The expected value is d left-padded to 32 bytes: 0x00 followed by the 31 bytes. An
        // unpadded envelope would hold 31 bytes and fail here.
        assertArrayEquals(BigIntegers.asUnsignedByteArray(32, d), plain);
    }
}

/*
 * Exercises the OER toolkit end to end with real Bouncy Castle keys. The cases cover an enrolment
 * request self-signed by the applicant, explicit certificates checked against their issuer,
 * implicit-certificate key reconstruction, an encrypted response signed by a CA, and rejection of
 * damaged encodings. Helpers build SM2 or P-256 key pairs, root and issued certificates, and a key
 * store registered with the crypto init so that a key can be looked up by index. Tests that run
 * per curve use SGD_SM2 and NIST_P_256.
 */
package com.ralvalor.pki.oer.gbt.asn1.data;

import com.ralvalor.pki.gmssl.crypto.init.GMSSLHSMConstants;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.oer.core.calculate.CalculateFactory;
import com.ralvalor.pki.oer.core.calculate.CalculateService;
import com.ralvalor.pki.oer.gbt.asn1.CertRequest;
import com.ralvalor.pki.oer.gbt.asn1.Certificate;
import com.ralvalor.pki.oer.gbt.asn1.HashAlgorithm;
import com.ralvalor.pki.oer.gbt.asn1.SecuredMessage;
import com.ralvalor.pki.oer.gbt.asn1.Signature;
import com.ralvalor.pki.oer.gbt.asn1.SubjectType;
import com.ralvalor.pki.oer.gbt.asn1.ValidityRestriction;
import com.ralvalor.pki.oer.gbt.asn1.utils.CertificateBuilder;
import com.ralvalor.pki.oer.gbt.asn1.utils.EccPointHolder;
import com.ralvalor.pki.oer.gbt.asn1.utils.ImplicitCertPublicUtils;
import com.ralvalor.pki.oer.gbt.asn1.utils.OERUtils;
import com.ralvalor.pki.oer.gbt.asn1.utils.SignatureBuilder;
import com.ralvalor.pki.oer.gbt.asn1.utils.SignatureVerify;
import com.ralvalor.pki.oer.gbt.asn1.utils.enums.CertHashTypeEnum;
import com.ralvalor.pki.oer.gbt.asn1.utils.enums.EccCurveTypeEnum;
import com.ralvalor.pki.oer.gbt.asn1.utils.enums.EccPointTypeEnum;
import com.ralvalor.pki.oer.gbt.asn1.utils.enums.SubjectTypeEnum;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OerToolkitTest {

    /**
     * Shared hash service, used to compute the issuer hash that ties an issued certificate to its
     * issuer.
     */
    private static final CalculateService CALCULATE = CalculateFactory.getInstance();

    @BeforeAll
    static void addProvider() {
        // Adds the provider only when it is missing, so repeated runs in one JVM do not add it
        // twice. Key generation and ECDSA verification both name this provider.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    @AfterEach
    void leaveKeyService() {
        // Clears the key store after each test, so one set by keyServiceHoldsEncKey does not carry
        // over into later tests.
        GMSSLPkiCryptoInit.setHsmKeyStore(null);
    }

    private static boolean sm2(EccCurveTypeEnum curve) {
        return curve == EccCurveTypeEnum.SGD_SM2;
    }

    private static KeyPair keyPair(EccCurveTypeEnum curve) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BouncyCastleProvider.PROVIDER_NAME);
        // Any curve other than SGD_SM2 gets secp256r1, the NIST P-256 curve.
        generator.initialize(new ECGenParameterSpec(sm2(curve) ? "sm2p256v1" : "secp256r1"));
        return generator.generateKeyPair();
    }

    private static CertHashTypeEnum hashType(EccCurveTypeEnum curve) {
        return sm2(curve) ? CertHashTypeEnum.SGD_SM3 : CertHashTypeEnum.SHA_256;
    }

    private static Certificate rootCert(KeyPair ca, KeyPair enc, EccCurveTypeEnum curve) throws Exception {
        // Self-signed root: ca signs and supplies the verify key, enc supplies the encryption key,
        // and no issuer hash is passed.
        return new CertificateBuilder().build(ca.getPrivate(), ca.getPublic(), enc.getPublic(), "root",
                hashType(curve), null, SubjectTypeEnum.ROOT_CA);
    }

    private static Certificate issuedCert(KeyPair issuer, byte[] issuerCert, KeyPair subject, EccCurveTypeEnum curve) throws Exception {
        // The hash covers the issuer's whole encoding, using SM3 or SHA-256 to match the curve.
        byte[] issuerHash = sm2(curve) ? CALCULATE.sm3Hash(issuerCert) : CALCULATE.sha256Hash(issuerCert);
        CertificateBuilder builder = new CertificateBuilder();
        // The issued certificate stores its verify key in compressed-y form and carries no
        // encryption key.
        builder.setSignKeyEccPointType(EccPointTypeEnum.COMPRESSED_Y);
        return builder.build(issuer.getPrivate(), subject.getPublic(), null, "obu-1", hashType(curve), issuerHash,
                SubjectTypeEnum.AUTHORIZATION_TICKET);
    }

    /**
     * 联动服务器模式：密钥按索引取自下发的密钥库
     */
    private static void keyServiceHoldsEncKey(int index, KeyPair keyPair, EccCurveTypeEnum curve) throws Exception {
        // A one-day (86400000 ms) self-signed X.509 certificate is built because a KeyStore
        // private-key entry needs a certificate chain.
        X500Name name = new X500Name("CN=kek");
        java.security.cert.Certificate x509 = new JcaX509CertificateConverter().setProvider(BouncyCastleProvider.PROVIDER_NAME)
                .getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L), name, keyPair.getPublic())
                        .build(new JcaContentSignerBuilder(sm2(curve) ? "SM3withSM2" : "SHA256withECDSA").setProvider(BouncyCastleProvider.PROVIDER_NAME).build(keyPair.getPrivate())));
        KeyStore keyStore = KeyStore.getInstance("BKS", BouncyCastleProvider.PROVIDER_NAME);
        keyStore.load(null, null);
        // The alias is the ASYMMETRIC_ENC_ALIAS pattern with the index filled into its placeholder
        // by MessageFormat.
        keyStore.setKeyEntry(MessageFormat.format(GMSSLHSMConstants.ASYMMETRIC_ENC_ALIAS, index), keyPair.getPrivate(),
                GMSSLHSMConstants.KEYSTORE_PASSWORD.toCharArray(), new java.security.cert.Certificate[]{x509});
        GMSSLPkiCryptoInit.setHsmKeyStore(keyStore);
    }

    @Test
    void enrolmentRequestIsSelfSignedAndParsesBack() throws Exception {
        KeyPair applicant = keyPair(EccCurveTypeEnum.SGD_SM2);
        KeyPair temporary = keyPair(EccCurveTypeEnum.SGD_SM2);
        CertRequest request = new EnrollmentCertReqData().build(applicant.getPublic(), temporary.getPublic(), "its",
                "obu-1", SubjectType.ENROLLMENT_CREDENTIAL);

        // The request is encoded and parsed again, so the checks below run on the decoded message.
        SecuredMessage message = SecuredMessage.getInstance(new EnrollmentCertRequestBuilder().build(applicant.getPrivate(), request).getEncode());

        assertTrue(OERUtils.verifySecuredMessageSignatureBySelf(applicant.getPublic(), message));
        // The temporary key is a valid key on the same curve but did not sign, so verification
        // must fail.
        assertFalse(OERUtils.verifySecuredMessageSignatureBySelf(temporary.getPublic(), message));
        // The signed data is the request encoding itself, so it parses back byte for byte.
        CertRequest parsed = CertRequest.getInstance(message.getPayload().getSignedData().getTbs().getData());
        assertArrayEquals(request.getEncode(), parsed.getEncode());
        assertArrayEquals("its".getBytes(), parsed.getItsId().getString());
        // The third sequence value is the validity restriction. Its last 16 bytes are read as four
        // big-endian 32-bit ints.
        byte[] validity = ((ValidityRestriction) parsed.getTbsCertData().getSequenceValues().get(2)).getEncode();
        ByteBuffer corners = ByteBuffer.wrap(validity, validity.length - 16, 16);
        int northLatitude = corners.getInt(), westLongitude = corners.getInt();
        // The first int must exceed the third and the second must be below the fourth. The &&
        // reads the fourth int only if the first comparison holds.
        assertTrue(northLatitude > corners.getInt() && westLongitude < corners.getInt());
        // The request's encryption key decodes back to the temporary public key.
        assertEquals(temporary.getPublic(), EccPointHolder.build(parsed.getEncryptionKey().getPublicKey().getEncode()).getPublicKey());
    }

    @ParameterizedTest
    @EnumSource(value = EccCurveTypeEnum.class, names = {"SGD_SM2", "NIST_P_256"})
    void explicitCertificateVerifiesAgainstItsIssuerOnly(EccCurveTypeEnum curve) throws Exception {
        KeyPair ca = keyPair(curve);
        KeyPair subject = keyPair(curve);
        byte[] root = rootCert(ca, ca, curve).getEncode();
        byte[] issued = issuedCert(ca, root, subject, curve).getEncode();
        // forged is signed by a fresh key yet carries the root's hash, so only the signature can
        // tell it apart from issued.
        byte[] forged = issuedCert(keyPair(curve), root, subject, curve).getEncode();

        // A root verifies against itself. The last assertion checks that decoding and re-encoding
        // gives identical bytes.
        assertTrue(OERUtils.verifyOerSignature(root, root));
        assertTrue(OERUtils.verifyOerSignature(issued, root));
        assertFalse(OERUtils.verifyOerSignature(forged, root));
        assertArrayEquals(issued, Certificate.getInstance(issued).getEncode());
    }

    @Test
    void implicitCertificateKeysReconstructToAPair() throws Exception {
        KeyPair ca = keyPair(EccCurveTypeEnum.SGD_SM2);
        KeyPair requester = keyPair(EccCurveTypeEnum.SGD_SM2);
        Certificate caCert = rootCert(ca, ca, EccCurveTypeEnum.SGD_SM2);
        Certificate eeCert = issuedCert(ca, caCert.getEncode(), requester, EccCurveTypeEnum.SGD_SM2);

        // r comes from the CA private key and both certificates, and buildEcPrivateKey combines r
        // with the requester's private key. The public key is built from the CA and requester
        // public keys without r.
        BigInteger r = ImplicitCertPublicUtils.buildReconstructionValue(HashAlgorithm.SGD_SM3, caCert, eeCert, (ECPrivateKey) ca.getPrivate());
        ECPrivateKey privateKey = ImplicitCertPublicUtils.buildEcPrivateKey(r, (ECPrivateKey) requester.getPrivate());
        ECPublicKey publicKey = ImplicitCertPublicUtils.buildReconstructionPublicKey(HashAlgorithm.SGD_SM3, caCert, eeCert,
                (ECPublicKey) ca.getPublic(), (ECPublicKey) requester.getPublic());

        byte[] data = "implicit".getBytes();
        Signature signature = SignatureBuilder.build(privateKey, data);
        // A signature from the reconstructed private key verifying under the reconstructed public
        // key shows the two form a pair. The requester's original public key must not verify it.
        assertTrue(SignatureVerify.verify(publicKey, data, signature));
        assertFalse(SignatureVerify.verify(requester.getPublic(), data, signature));
    }

    @ParameterizedTest
    @EnumSource(value = EccCurveTypeEnum.class, names = {"SGD_SM2", "NIST_P_256"})
    void encryptedResponseSignedByCaOpensWithTheRecipientKey(EccCurveTypeEnum curve) throws Exception {
        KeyPair ca = keyPair(curve);
        KeyPair recipientEnc = keyPair(curve);
        // Index 1 matches the index given to resolveEncSecuredMessage below, so the key store
        // holds the recipient's encryption key for that lookup.
        keyServiceHoldsEncKey(1, recipientEnc, curve);
        Certificate caCert = rootCert(ca, ca, curve);
        // The recipient certificate's encryption key is recipientEnc, while its signing key is a
        // separate fresh pair.
        Certificate recipientCert = rootCert(keyPair(curve), recipientEnc, curve);
        byte[] plain = "enrolment certificate".getBytes();

        SecuredMessage encrypted = SecuredMessageBuilder.buildEncryptedDataSecuredMessage(recipientCert, plain, curve);
        SecuredMessage signed = new EnrollmentCertRespBuilder().build(ca.getPrivate(), encrypted, caCert);
        SecuredMessage parsed = SecuredMessage.getInstance(signed.getEncode());

        // Only the CA certificate verifies; the recipient certificate holds a different verify
        // key.
        assertTrue(OERUtils.verifySecuredMessageSignatureByCert(caCert, parsed));
        assertFalse(OERUtils.verifySecuredMessageSignatureByCert(recipientCert, parsed));
        byte[] inner = parsed.getPayload().getSignedData().getTbs().getData();
        assertArrayEquals(plain, SecuredMessageBuilder.resolveEncSecuredMessage(1, "", inner));
    }

    @Test
    void malformedEncodingsAreRefused() throws Exception {
        KeyPair ca = keyPair(EccCurveTypeEnum.SGD_SM2);
        // Each malformed certificate case is a copy of one valid encoding with a single byte
        // changed or the last byte dropped.
        byte[] cert = rootCert(ca, ca, EccCurveTypeEnum.SGD_SM2).getEncode();
        byte[] badVersion = cert.clone();
        badVersion[0] = 3;
        byte[] badIssuerChoice = cert.clone();
        badIssuerChoice[1] = (byte) 0x85;

        assertThrows(Exception.class, () -> Certificate.getInstance(Arrays.copyOf(cert, cert.length - 1)));
        assertThrows(Exception.class, () -> Certificate.getInstance(badVersion));
        assertThrows(Exception.class, () -> Certificate.getInstance(badIssuerChoice));
        // unsecuredData payloads are not supported
        assertThrows(Exception.class, () -> SecuredMessage.getInstance(new byte[]{3, (byte) 0x80, 2, 0}));
        // signed by self, itsAid 5, then data whose length prefix (127) runs past the end
        assertThrows(Exception.class, () -> SecuredMessage.getInstance(new byte[]{3, (byte) 0x81, (byte) 0x80, 0, 1, 5, 0x7F, 1}));
    }
}

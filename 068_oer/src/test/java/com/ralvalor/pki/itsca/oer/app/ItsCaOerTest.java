/*
 * Tests the ITS certificate flows end to end with freshly generated SM2 key pairs. Each test
 * builds an enrolment request, an issued certificate or a signed response, encodes it and parses
 * it back. It then checks that signatures verify with the signing key and fail with any other key.
 * The BouncyCastle provider is registered once before all tests, because key generation names it
 * explicitly.
 */
package com.ralvalor.pki.itsca.oer.app;

import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM3DigestUtils;
import com.ralvalor.pki.itsca.oer.app.data.EnrollmentCertReqData;
import com.ralvalor.pki.itsca.oer.asn1.CertRequest;
import com.ralvalor.pki.itsca.oer.asn1.Certificate;
import com.ralvalor.pki.itsca.oer.asn1.SecuredMessage;
import com.ralvalor.pki.itsca.oer.asn1.SubjectType;
import com.ralvalor.pki.itsca.oer.asn1.ValidityRestriction;
import com.ralvalor.pki.itsca.oer.cert.CertificateBuilder;
import com.ralvalor.pki.itsca.oer.utils.OERUtils;

import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ItsCaOerTest {

    @BeforeAll
    static void addProvider() {
        // The provider is added only if absent, so running after other test classes that
        // registered it does not add a second instance.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    private static KeyPair sm2KeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BouncyCastleProvider.PROVIDER_NAME);
        // sm2p256v1 is the SM2 named curve, so every key pair in these tests is SM2.
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        return generator.generateKeyPair();
    }

    private static Certificate rootCert(KeyPair ca) throws Exception {
        // The same key pair signs and supplies both public keys, and the issuer digest slot is
        // null. Issued certificates pass the root's SM3 digest in that slot instead.
        return new CertificateBuilder().build(ca.getPrivate(), ca.getPublic(), ca.getPublic(), "root", null, SubjectType.ROOT_CA);
    }

    @Test
    void enrolmentRequestIsSelfSignedAndParsesBack() throws Exception {
        KeyPair applicant = sm2KeyPair();
        KeyPair temporary = sm2KeyPair();
        // The applicant and temporary keys differ here, so the negative check at the end can tell
        // which key actually signed.
        CertRequest request = new EnrollmentCertReqData().build(applicant.getPublic(), temporary.getPublic(), "its",
                "obu-1", SubjectType.ENROLLMENT_CREDENTIAL);

        // The message is encoded and decoded before verification, so the checks run on a parsed
        // message rather than the built object.
        SecuredMessage message = SecuredMessage.getInstance(new EnrollmentCertRequestBuilder().build(applicant.getPrivate(), request).getEncode());

        // This is a round trip: parsing the encoding and encoding again must give identical bytes.
        assertArrayEquals(request.getEncode(), CertRequest.getInstance(request.getEncode()).getEncode());
        assertArrayEquals("its".getBytes(), CertRequest.getInstance(request.getEncode()).getItsId().getString());
        // Field 2 of the TBS sequence is taken to be the ValidityRestriction. Its encoding ends
        // with sixteen bytes that ByteBuffer reads as four big-endian ints.
        byte[] validity = ((ValidityRestriction) request.getTbsCertData().getSequenceValues().get(2)).getEncode();
        ByteBuffer corners = ByteBuffer.wrap(validity, validity.length - 16, 16);
        int northLatitude = corners.getInt(), westLongitude = corners.getInt();
        // The first int must exceed the third and the second must be below the fourth. This only
        // holds if the builder writes the four values in that order.
        assertTrue(northLatitude > corners.getInt() && westLongitude < corners.getInt());
        assertTrue(OERUtils.verifySecuredMessageSignatureBySelf(applicant.getPublic(), message));
        // The temporary key did not sign the message, so verification with it must fail.
        assertFalse(OERUtils.verifySecuredMessageSignatureBySelf(temporary.getPublic(), message));
    }

    @Test
    void issuedCertificateVerifiesAgainstItsIssuerOnly() throws Exception {
        KeyPair ca = sm2KeyPair();
        KeyPair subject = sm2KeyPair();
        byte[] root = rootCert(ca).getEncode();
        // The SM3 digest of the root's encoding is what the issued certificates carry to name
        // their issuer.
        byte[] rootHash = GMSSLSM3DigestUtils.digestByBC(root);
        byte[] issued = new CertificateBuilder().build(ca.getPrivate(), subject.getPublic(), null, "obu-1", rootHash,
                SubjectType.AUTHORIZATION_TICKET).getEncode();
        // The forged certificate has the same fields and issuer digest as the issued one, but is
        // signed by an unrelated fresh key, so only the signature differs.
        byte[] forged = new CertificateBuilder().build(sm2KeyPair().getPrivate(), subject.getPublic(), null, "obu-1", rootHash,
                SubjectType.AUTHORIZATION_TICKET).getEncode();

        // The root verifies against itself because it is self-signed.
        assertTrue(OERUtils.verifyOerSignature(root, root));
        assertTrue(OERUtils.verifyOerSignature(issued, root));
        assertFalse(OERUtils.verifyOerSignature(forged, root));
        // The issued certificate must re-encode to exactly the bytes it was parsed from.
        assertArrayEquals(issued, Certificate.getInstance(issued).getEncode());
    }

    @Test
    void responseSignedByCaCertificateVerifiesWithIt() throws Exception {
        KeyPair ca = sm2KeyPair();
        KeyPair applicant = sm2KeyPair();
        Certificate caCert = rootCert(ca);
        // The applicant key is used for both keys here, unlike in the enrolment test.
        CertRequest request = new EnrollmentCertReqData().build(applicant.getPublic(), applicant.getPublic(), "its",
                "obu-1", SubjectType.ENROLLMENT_CREDENTIAL);
        SecuredMessage inner = new EnrollmentCertRequestBuilder().build(applicant.getPrivate(), request);

        // The CA's private key wraps the inner request together with its certificate. The response
        // is re-parsed from its encoding before it is verified.
        SecuredMessage response = SecuredMessage.getInstance(new EnrollmentCertRespBuilder().build(ca.getPrivate(), inner, caCert).getEncode());

        assertTrue(OERUtils.verifySecuredMessageSignatureByCert(caCert, response));
        // A root certificate built from the applicant's key has the wrong public key, so
        // verification must fail.
        assertFalse(OERUtils.verifySecuredMessageSignatureByCert(rootCert(applicant), response));
    }
}

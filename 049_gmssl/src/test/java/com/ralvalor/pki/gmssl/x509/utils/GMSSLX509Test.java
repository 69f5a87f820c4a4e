/*
 * Builds and checks X.509 material with the project's utilities: certificates with extensions and
 * P7B paths, CRLs, PKCS#10 requests, CMP EncryptedValue and PKCS#7 signed data. Each artifact is
 * made first with Bouncy Castle keys, and several are then made with device-held keys. The device
 * tests switch the shared crypto instance through GMSSLPkiCryptoInit and sign with SdfPrivateKey
 * by key index. They then switch back to Bouncy Castle to show the output also verifies in
 * software. The @AfterEach hook reselects Bouncy Castle, so a failing device test cannot leave its
 * selection in place for the next test.
 */
package com.ralvalor.pki.gmssl.x509.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.pki.gmssl.core.utils.GMSSLCertPathUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLP7Utils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLECKeyUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;
import com.ralvalor.pki.gmssl.crypto.utils.SancHsmFixture;
import com.ralvalor.pki.gmssl.crypto.utils.TestCerts;
import com.ralvalor.pki.gmssl.x509.utils.bean.CRLEntry;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.CollectionStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Certificates, CRLs, P10 requests, CMP EncryptedValue and PKCS#7 in software and on the device
 * stand-ins.
 */
class GMSSLX509Test {

    private static final String SM2 = "SM3withSM2";
    private static final String ROOT_DN = "CN=test root,O=example,C=CN";
    /**
     * Validity runs from one minute before class load to one day after, so a certificate issued
     * during the test is already valid when checked.
     */
    private static final Date NOT_BEFORE = new Date(System.currentTimeMillis() - 60000L);
    private static final Date NOT_AFTER = new Date(System.currentTimeMillis() + 86400000L);

    @AfterEach
    void backToBC() {
        // Runs after every test, including failed ones, to restore the software instance.
        GMSSLPkiCryptoInit.getBCInstance();
    }

    /**
     * Issues an SM3withSM2 end-entity certificate (serial 1001, subject CN=user) under ROOT_DN
     * with four extensions; issuerKey may be a software key or an SdfPrivateKey, since any
     * PrivateKey is accepted.
     */
    private static X509Certificate userCert(X509Certificate root, java.security.PrivateKey issuerKey, PublicKey subjectKey) throws Exception {
        List<Extension> extensions = Arrays.asList(
                GMSSLExtensionUtils.genSignatureCertKeyUsageExtension(),
                GMSSLExtensionUtils.genAuthorityKeyIdentifierExtension(root),
                GMSSLExtensionUtils.genSubjectKeyIdentifierExtension(subjectKey),
                GMSSLExtensionUtils.genCRLDistributionPointsExtension("ldap://ldap.example/cn=crl1"));
        return GMSSLCertUtils.generateCert(ROOT_DN, "CN=user,O=example,C=CN", BigInteger.valueOf(1001), NOT_BEFORE, NOT_AFTER,
                issuerKey, subjectKey, SM2, extensions, false);
    }

    @Test
    void certificateWithExtensionsAndPathByBC() throws Exception {
        KeyPair rootKeyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        X509Certificate root = TestCerts.selfSigned(rootKeyPair);
        X509Certificate user = userCert(root, rootKeyPair.getPrivate(), GMSSLSM2KeyUtils.generateSM2KeyPairByBC().getPublic());

        // Verification succeeds only with the root key; an unrelated SM2 key must fail.
        assertTrue(GMSSLCertUtils.verifyCert(rootKeyPair.getPublic(), user));
        assertFalse(GMSSLCertUtils.verifyCert(GMSSLSM2KeyUtils.generateSM2KeyPairByBC().getPublic(), user));
        // Four matches the four extensions userCert adds.
        assertEquals(4, GMSSLExtensionUtils.getCertificateExtensions(user).size());
        // getKeyUsage returns the nine RFC 5280 flags in order; only digitalSignature and
        // nonRepudiation are set by the signature-certificate key usage.
        assertArrayEquals(new boolean[]{true, true, false, false, false, false, false, false, false}, user.getKeyUsage());
        // The RFC-style form is expected to lowercase the CN and O parts while the country value
        // stays "CN".
        assertEquals("cn=test root,o=example,c=CN", GMSSLX500NameUtils.getRFCStyleIssuerDN(user));

        // The chain is encoded to a P7B and parsed back; order is not promised, hence the set
        // comparison.
        List<X509Certificate> path = GMSSLCertPathUtils.readCertificatesFromP7b(
                new ByteArrayInputStream(GMSSLCertPathUtils.generateP7b(Arrays.asList(user, root))));
        assertEquals(new HashSet<>(Arrays.asList(user, root)), new HashSet<>(path));
        // The path check holds from user to root and fails with the roles swapped, because the
        // root was not signed by the user's key.
        assertTrue(GMSSLX509Utils.verifyCert(user, Collections.singletonList(root)));
        assertFalse(GMSSLX509Utils.verifyCert(root, Collections.singletonList(user)));
    }

    @Test
    void certificateSignedOnMiniPcieCard() throws Exception {
        // Selects the mini PCIe card, then writes a software-generated SM2 pair to slot 1 under
        // PIN 111111 and reads its public key back.
        GMSSLPkiCryptoInit.getMiniPcieInstance();
        GMSSLECKeyUtils.writeKeyPairToHardWare(1, "111111", GMSSLSM2KeyUtils.generateSM2KeyPairByBC(), false);
        PublicKey cardKey = GMSSLECKeyUtils.getPublicKeyFromHardware(1, GMSSLECKeyUtils.SM2p256, false);
        // Self-signed root with issuer and subject both ROOT_DN, signed inside the card through
        // SdfPrivateKey at slot 1.
        X509Certificate root = GMSSLCertUtils.generateCert(ROOT_DN, ROOT_DN, BigInteger.ONE, NOT_BEFORE, NOT_AFTER,
                new SdfPrivateKey(1, "111111"), cardKey, SM2,
                Collections.singletonList(GMSSLExtensionUtils.genRootCertKeyUsageExtension()), true);
        assertTrue(GMSSLCertUtils.verifyCert(cardKey, root));
        assertTrue(GMSSLCertUtils.writeCertToHardWare(1, "111111", root, false));
        // The certificate stored in slot 1 must read back equal to the one written.
        assertEquals(root, GMSSLCertUtils.readCertFromHardWare(1, false));

        // After switching to Bouncy Castle, the card-made signature must still verify in software.
        GMSSLPkiCryptoInit.getBCInstance();
        assertTrue(GMSSLCertUtils.verifyCert(cardKey, root));
    }

    @Test
    void crlByBCAndOnSancHsm() throws Exception {
        KeyPair rootKeyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        X509Certificate root = TestCerts.selfSigned(rootKeyPair);
        // Serials are hex strings: "1a" is 26 and "3e9" is 1001, which is why serial 1001 is found
        // below.
        List<CRLEntry> revoked = Arrays.asList(new CRLEntry("1a", new Date(), CRLReason.keyCompromise),
                new CRLEntry("3e9", new Date(), CRLReason.superseded));
        // CRL number 10, this update now, next update NOT_AFTER, signed by the software root key.
        X509CRL crl = GMSSLCRLUtils.generateCRL(root, rootKeyPair.getPrivate(), SM2, BigInteger.TEN, new Date(), NOT_AFTER,
                null, revoked, false, 256);
        assertTrue(GMSSLCRLUtils.verifyCRL(rootKeyPair.getPublic(), crl));
        assertEquals(2, crl.getRevokedCertificates().size());
        assertNotNull(crl.getRevokedCertificate(BigInteger.valueOf(1001)));
        assertFalse(GMSSLCRLUtils.verifyCRL(GMSSLSM2KeyUtils.generateSM2KeyPairByBC().getPublic(), crl));

        // Connects the HSM fixture; index 9 holds the key that signs the second CRL, and its
        // public part is read for verification.
        SancHsmFixture.connect();
        PublicKey hsmKey = GMSSLECKeyUtils.getPublicKeyFromHardware(9, GMSSLECKeyUtils.SM2p256, false);
        // The CRL still names root as issuer, but its signature comes from index 9, so hsmKey is
        // the key it is checked against.
        X509CRL hsmCrl = GMSSLCRLUtils.generateCRL(root, new SdfPrivateKey(9), SM2, BigInteger.ONE, new Date(), NOT_AFTER,
                null, revoked, false, 256);
        assertTrue(GMSSLCRLUtils.verifyCRL(hsmKey, hsmCrl));
        GMSSLPkiCryptoInit.getBCInstance();
        // Verification must also pass after returning to Bouncy Castle.
        assertTrue(GMSSLCRLUtils.verifyCRL(hsmKey, hsmCrl));
    }

    @Test
    void crlIssuerKeepsIssuerSubjectEncoding() throws Exception {
        KeyPair rootKeyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        // Both attributes use PrintableString; the CRL issuer must be byte-identical to this
        // subject, not just equal as a name.
        X500Name name = new X500Name(new RDN[]{new RDN(BCStyle.C, new DERPrintableString("CN")),
                new RDN(BCStyle.CN, new DERPrintableString("printable root"))});
        X509Certificate root = GMSSLCertUtils.generateCertByBC(name, name, BigInteger.ONE, NOT_BEFORE, NOT_AFTER,
                rootKeyPair.getPrivate(), rootKeyPair.getPublic(), SM2, null);
        // Passes no revoked entries, since only the issuer encoding is under test.
        X509CRL crl = GMSSLCRLUtils.generateCRL(root, rootKeyPair.getPrivate(), SM2, BigInteger.ONE, new Date(), NOT_AFTER,
                null, null, false, 256);
        assertArrayEquals(root.getSubjectX500Principal().getEncoded(), crl.getIssuerX500Principal().getEncoded());
    }

    @Test
    void p10ByBCAndOnPcieCard() throws Exception {
        KeyPair keyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        PKCS10CertificationRequest p10 = GMSSLP10Utils.generateP10("CN=p10,O=example,C=CN", keyPair.getPublic(), keyPair.getPrivate(), SM2, false);
        assertTrue(GMSSLP10Utils.verifyP10(p10));
        byte[] encoded = GMSSLP10Utils.encodeP10(p10);
        // The decoded request must equal the original.
        assertEquals(p10, GMSSLP10Utils.decodeP10VerifyByBC(encoded));
        // The tail of a PKCS#10 encoding is its signature BIT STRING, so flipping one bit there
        // must make verified decoding throw.
        encoded[encoded.length - 5] ^= 0x01;
        assertThrows(Exception.class, () -> GMSSLP10Utils.decodeP10VerifyByBC(encoded));

        GMSSLPkiCryptoInit.getPcieInstance();
        // PCIe card index 11: its sign public key is read, and the matching private key is used by
        // index with its pin.
        PublicKey cardKey = GMSSLSM2KeyUtils.getSignPublicKeyByPcie(11);
        PKCS10CertificationRequest cardP10 = GMSSLP10Utils.generateP10("CN=p10 card,O=example,C=CN", cardKey,
                new SdfPrivateKey(11, "pin-of-11"), SM2, false);
        assertTrue(GMSSLP10Utils.verifyP10(cardP10));
        GMSSLPkiCryptoInit.getBCInstance();
        assertTrue(GMSSLP10Utils.verifyP10(cardP10));
    }

    @Test
    void cmpEncryptedValueByBC() throws Exception {
        KeyPair keyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        X509Certificate cert = TestCerts.selfSigned(keyPair);
        // The value is encrypted for the certificate's own public key, so only the matching
        // private key recovers an equal certificate; an unrelated key must throw.
        byte[] encryptedValue = GMSSLCMPUtils.generateEncryptedValueByBC(cert).getEncoded();
        assertEquals(cert, GMSSLCMPUtils.decodeEncryptedValueByBC(keyPair.getPrivate(), encryptedValue));
        assertThrows(Exception.class, () -> GMSSLCMPUtils.decodeEncryptedValueByBC(GMSSLSM2KeyUtils.generateSM2KeyPairByBC().getPrivate(), encryptedValue));
    }

    @Test
    void pkcs7SignedDataByBC() throws Exception {
        KeyPair keyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        X509Certificate cert = TestCerts.selfSigned(keyPair);
        // The signed-data encoding carries the content, so decodeAndVerifySignData can return it
        // together with the first signer's result and the CMS object.
        byte[] p7 = GMSSLP7Utils.encodeSignData(cert, SM2, keyPair.getPrivate(), "contents".getBytes());
        GMSSLP7Utils.PKCS7SignedData signedData = GMSSLP7Utils.decodeAndVerifySignData(p7);
        assertArrayEquals("contents".getBytes(), signedData.content);
        assertEquals(GMSSLP7Utils.VerifyEnum.SIGN_VERIFY_SUCCESS, signedData.verifyResult0.verifyEnum);
        // a signer whose certificate is not in the store fails verification
        assertEquals(GMSSLP7Utils.VerifyEnum.SIGN_VERIFY_FAILED, GMSSLP7Utils.verifySignData(
                new CollectionStore<>(Collections.emptyList()), signedData.cmsSignedData.getSignerInfos()).get(0).verifyEnum);
    }
}

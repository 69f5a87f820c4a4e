/*
 * Runs an integration test in which the service is started with files this class generates on the
 * fly. Before the Spring context starts, the static property source launches slapd and creates a
 * root CA and the service's signing key. It writes them to a temporary directory and points the
 * ldap.server.* properties at it. Each test then publishes certificates, CRLs, cross certificates
 * or root rollover certificates through LDAPCASDK over HTTP. It reads them back with relying-party
 * searches driven by URLs embedded in certificate extensions, or searches a built URL directly.
 * ORG is a fresh branch per run, so earlier runs' entries do not interfere.
 */
package com.ralvalor.pki.ldap;

import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2SignUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLCRLUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLCertUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLExtensionUtils;
import com.ralvalor.pki.ldap.sdk.ca.LDAPCASDK;
import com.ralvalor.pki.ldap.sdk.ca.LDAPResponse;
import com.ralvalor.pki.ldap.sdk.ca.LDAPUrlUtils;
import com.ralvalor.pki.ldap.sdk.user.LDAPUserTemplate;
import com.ralvalor.pki.ldap.utils.LDAPUserUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.util.encoders.Base64;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import sun.security.provider.certpath.X509CertificatePair;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the LDAP publication service on a random port against the slapd of .ci/slapd, publishes with
 * the CA-side SDK (075) and reads back as a relying party (072) through the URLs LDAPUrlUtils builds.
 * The service is configured with one CA (the test root) and its own signing key issued by that root.
 */
@SpringBootTest(classes = LDAPApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class LDAPPublishTest {

    /**
     * Every certificate and CRL in this class is signed with SM3withSM2.
     */
    private static final String ALG = "SM3withSM2";
    /** a fresh branch of the shared directory for each run */
    private static final String ORG = "O=t" + Long.toHexString(System.currentTimeMillis()) + ",C=CN";
    /**
     * Every DN in the tests ends with ORG, so all entries stay in this run's branch.
     */
    private static final String ROOT_DN = "CN=Test Root," + ORG;

    /**
     * These fields are static because they are set in the static property-source method, which
     * runs before any test instance exists.
     */
    private static KeyPair rootKey;
    private static X509Certificate rootCert;
    private static X509Certificate ldapCert;

    /**
     * This is the random port the server listens on; all service URLs are built from it.
     */
    @LocalServerPort
    private int port;
    /**
     * These are the same openldap.* keys that OpenLDAPConfiguration binds, so the URLs built here
     * point at the directory the service writes to.
     */
    @Value("${openldap.host}")
    private String ldapHost;
    @Value("${openldap.port}")
    private int ldapPort;
    @Value("${openldap.containerName}")
    private String container;

    @DynamicPropertySource
    static void serviceFiles(DynamicPropertyRegistry registry) throws Exception {
        // The script path is relative to the working directory. The child process shares this
        // process's output, so slapd setup logs appear with the test output.
        Process slapd = new ProcessBuilder("bash", "../.ci/slapd").inheritIO().start();
        // A non-zero exit from the script fails the run here, before the Spring context starts.
        assertEquals(0, slapd.waitFor());

        Path dir = Files.createTempDirectory("ldap074");
        rootKey = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        // The root is self-signed with serial 1 and carries the CA extensions from caCert.
        rootCert = caCert(ROOT_DN, rootKey, ROOT_DN, rootKey, 1);
        KeyPair ldapKey = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        // The service certificate is issued by the root with serial 2, is valid for 86400000 ms
        // (one day), and has no extensions.
        ldapCert = GMSSLCertUtils.generateCertByBC(ROOT_DN, "CN=LDAP Server," + ORG, BigInteger.valueOf(2), new Date(),
                new Date(System.currentTimeMillis() + 86400000L), rootKey.getPrivate(), ldapKey.getPublic(), ALG, null);

        // The property points at the parent ca directory, and the root chain sits in its root
        // subdirectory.
        File caDir = dir.resolve("ca/root").toFile();
        caDir.mkdirs();
        CMSSignedDataGenerator p7b = new CMSSignedDataGenerator();
        p7b.addCertificates(new JcaCertStore(Collections.singletonList(rootCert)));
        // The CMS SignedData has no signers and empty content; it only carries the root
        // certificate as a p7b chain.
        Files.write(new File(caDir, "chain.p7b").toPath(), p7b.generate(new CMSProcessableByteArray(new byte[0])).getEncoded());

        File keyDir = dir.resolve("sign-key").toFile();
        keyDir.mkdirs();
        // A BKS keystore from the BC provider is used; loading with nulls creates an empty store.
        KeyStore keyStore = KeyStore.getInstance("BKS", "BC");
        keyStore.load(null, null);
        // The chain is stored leaf first, then root, under alias sign with the same password used
        // to store the file.
        keyStore.setKeyEntry("sign", ldapKey.getPrivate(), "password".toCharArray(), new X509Certificate[]{ldapCert, rootCert});
        try (OutputStream out = new FileOutputStream(new File(keyDir, "ldap.keystore"))) {
            keyStore.store(out, "password".toCharArray());
        }

        // The lambdas are evaluated when Spring resolves the properties, after the directory has
        // been filled above.
        registry.add("ldap.server.caCert", () -> dir.resolve("ca").toString());
        registry.add("ldap.server.signCert", () -> dir.resolve("sign-cert").toString());
        registry.add("ldap.server.signKey", keyDir::toString);
    }

    @Test
    void sendCertificatePublishesUserCertificateFoundThroughItsSubjectUrl() throws Exception {
        String subject = "CN=User One," + ORG;
        // The user's subject URL is built from the configured host, port and container. The
        // certificate carries it in a subject information access extension together with an OCSP
        // URL.
        String url = LDAPUrlUtils.genUserCertSubjectLdapUri(ldapHost, ldapPort, subject, container);
        // Each user certificate in this class uses a different serial, from 100 to 104.
        X509Certificate user = cert(subject, 100, GMSSLExtensionUtils.genSubjectInfoAccessExtension(url, "http://127.0.0.1/ocsp"));

        LDAPResponse response = sdk(rootCert, rootKey).sendCertificate(user);

        // The response reason is used as the assertion message, so a failure shows why the service
        // refused.
        assertTrue(response.isFlag(), response.getReason());
        // The search is given only the certificate and must find exactly the one certificate just
        // published.
        assertEquals(Collections.singletonList(user), LDAPUserTemplate.searchUserSubCertByCert(user));
    }

    @Test
    void sendCrlPublishesCrlArlAndDeltaOnTheirEntries() throws Exception {
        // All three URLs use index 0, the same index passed to sendCRL below.
        String crlUrl = LDAPUrlUtils.genCertCrlLdapUri(ldapHost, ldapPort, ROOT_DN, 0, container);
        String drlUrl = LDAPUrlUtils.genCertCrlDrlLdapUri(ldapHost, ldapPort, ROOT_DN, 0, container);
        String arlUrl = LDAPUrlUtils.genCertArlLdapUri(ldapHost, ldapPort, ROOT_DN, 0, container);
        // The full CRL, ARL and delta use CRL numbers 5, 6 and 7.
        X509CRL crl = crl(5);
        X509CRL arl = crl(6, GMSSLExtensionUtils.genARLExtension(arlUrl));
        // The delta names 5 as its base, which is the number of the full CRL published first.
        X509CRL drl = crl(7, GMSSLExtensionUtils.genDRLExtension(5));
        LDAPCASDK sdk = sdk(rootCert, rootKey);

        // The order matters: the base CRL goes out before the delta that refers to it. The check
        // below shows that a delta with an unpublished base is refused.
        for (X509CRL list : Arrays.asList(crl, arl, drl)) {
            LDAPResponse response = sdk.sendCRL(0, list);
            assertTrue(response.isFlag(), response.getReason());
        }
        // a delta whose base CRL was never published is refused
        assertFalse(sdk.sendCRL(0, crl(8, GMSSLExtensionUtils.genDRLExtension(99))).isFlag());

        // The user certificate carries CRL distribution point and freshest-CRL URLs, which the
        // relying-party searches below start from.
        X509Certificate user = cert("CN=User Two," + ORG, 101,
                GMSSLExtensionUtils.genCRLDistributionPointsExtension(crlUrl), GMSSLExtensionUtils.genFreshestCRL(drlUrl));
        assertEquals(crl, LDAPUserTemplate.searchCrlByUserCert(user));
        assertEquals(drl, LDAPUserTemplate.searchDrlByCert(user));
        // The ARL is looked up directly by its URL, not through a certificate.
        assertEquals(arl, LDAPUserUtils.searchARL(arlUrl));
    }

    @Test
    void crossCertificatesIssuedToAndByThisCaMakeOnePair() throws Exception {
        String otherDn = "CN=Other Root," + ORG;
        KeyPair otherKey = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        // The forward certificate is issued by the other root to this root. The reverse
        // certificate is issued by this root to the other root.
        X509Certificate forward = caCert(otherDn, otherKey, ROOT_DN, rootKey, 20);
        X509Certificate reverse = caCert(ROOT_DN, rootKey, otherDn, otherKey, 21);
        LDAPCASDK sdk = sdk(rootCert, rootKey);

        LDAPResponse response = sdk.sendCrossCertificateIssueToThisCA(forward);
        assertTrue(response.isFlag(), response.getReason());
        // The reverse certificate is sent together with this CA's own certificate.
        response = sdk.sendCrossCertificateIssueByThisCA(reverse, rootCert);
        assertTrue(response.isFlag(), response.getReason());

        // The user certificate's authority information access URL points at this CA's LDAP entry,
        // which the search follows.
        X509Certificate user = cert("CN=User Three," + ORG, 102, GMSSLExtensionUtils.genAuthorityInfoAccessExtension(
                LDAPUrlUtils.genCertAuthorityLdapUri(ldapHost, ldapPort, ROOT_DN, container)));
        // The result map is keyed by attribute, and the CrossCertificatePair value is cast to a
        // list of pairs without a check.
        List<X509CertificatePair> pairs = (List<X509CertificatePair>) LDAPUserTemplate.searchIssueCertByCert(user).get("CrossCertificatePair");
        // At least one stored pair must hold the forward and reverse certificates in their
        // matching slots.
        assertTrue(pairs.stream().anyMatch(p -> forward.equals(p.getForward()) && reverse.equals(p.getReverse())));
    }

    @Test
    void crossCertificateGoesOnAnEntryFirstMadeForAUser() throws Exception {
        String subCaDn = "CN=Sub CA," + ORG;
        // The user DN lies below subCaDn, and the user is published before any certificate whose
        // subject is subCaDn.
        String subject = "CN=User Five," + subCaDn;
        X509Certificate user = cert(subject, 104, GMSSLExtensionUtils.genSubjectInfoAccessExtension(
                LDAPUrlUtils.genUserCertSubjectLdapUri(ldapHost, ldapPort, subject, container), "http://127.0.0.1/ocsp"));
        LDAPCASDK sdk = sdk(rootCert, rootKey);
        assertTrue(sdk.sendCertificate(user).isFlag());

        KeyPair otherKey = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        // The other root signs a fresh, discarded key for subCaDn with serial 50. The test only
        // requires the service to accept this certificate after the user's entry exists.
        X509Certificate forward = caCert("CN=Other Root," + ORG, otherKey, subCaDn, GMSSLSM2KeyUtils.generateSM2KeyPairByBC(), 50);
        LDAPResponse response = sdk.sendCrossCertificateIssueToThisCA(forward);
        assertTrue(response.isFlag(), response.getReason());
    }

    @Test
    void updateRootCertificatePublishesTheThreeRootCertificates() throws Exception {
        KeyPair newKey = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        // All three certificates name ROOT_DN as both issuer and subject. Old signs new, new signs
        // old, and new signs itself, with serials 30 to 32.
        X509Certificate oldWithNew = caCert(ROOT_DN, rootKey, ROOT_DN, newKey, 30);
        X509Certificate newWithOld = caCert(ROOT_DN, newKey, ROOT_DN, rootKey, 31);
        X509Certificate newWithNew = caCert(ROOT_DN, newKey, ROOT_DN, newKey, 32);

        // The request itself is still signed with the current root key and certificate.
        LDAPResponse response = sdk(rootCert, rootKey).updateRootCACertificateToLDAP(oldWithNew, newWithOld, newWithNew);

        assertTrue(response.isFlag(), response.getReason());
        List<X509Certificate> published = LDAPUserUtils.searchCert(
                LDAPUrlUtils.genCACertSubjectLdapUri(ldapHost, ldapPort, ROOT_DN, container), true);
        // containsAll lets the entry hold other certificates, such as the original root, next to
        // the three rollover certificates.
        assertTrue(published.containsAll(Arrays.asList(oldWithNew, newWithOld, newWithNew)));
    }

    @Test
    void linkTestPassesOnlyForTheCaSignatureOverLdap() throws Exception {
        // The link test endpoint is the SDK's base path with /test appended.
        String url = "http://127.0.0.1:" + port + "/api/v1/ldapserver/pkixissue/test";
        LDAPCASDK sdk = sdk(rootCert, rootKey);

        // Only the signature over LDAP passes. A valid root signature over any other text gets the
        // plain bad request reason.
        assertTrue(sdk.run(sign("LDAP"), url).isFlag());
        LDAPResponse wrong = sdk.run(sign("OTHER"), url);
        assertFalse(wrong.isFlag());
        assertEquals("bad request", wrong.getReason());
    }

    @Test
    void requestsNotSignedByTheConfiguredCaAreRefused() throws Exception {
        X509Certificate user = cert("CN=User Four," + ORG, 103, GMSSLExtensionUtils.genSubjectInfoAccessExtension(
                LDAPUrlUtils.genUserCertSubjectLdapUri(ldapHost, ldapPort, "CN=User Four," + ORG, container), "http://127.0.0.1/ocsp"));
        KeyPair otherKey = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        // The service was never configured with this self-signed root, which uses serial 40.
        X509Certificate unknownCa = caCert("CN=Unknown Root," + ORG, otherKey, "CN=Unknown Root," + ORG, otherKey, 40);

        // a CA the service is not configured for: no signer, the service answers 500
        LDAPResponse unknown = sdk(unknownCa, otherKey).sendCertificate(user);
        assertFalse(unknown.isFlag());
        // The reason must be exactly this text, so this check depends on the service's status
        // reason phrase.
        assertEquals("Internal Server Error", unknown.getReason());

        // the configured CA's certificate with another key: the signed Error response
        LDAPResponse forged = sdk(rootCert, otherKey).sendCertificate(user);
        assertFalse(forged.isFlag());
        assertEquals("response status code is error, please resend", forged.getReason());

        // Neither attempt published User Four, so the search for its certificate throws.
        assertThrows(Exception.class, () -> LDAPUserTemplate.searchUserSubCertByCert(user));
    }

    private LDAPCASDK sdk(X509Certificate caCert, KeyPair caKey) {
        // The CA certificate goes in a one-element list with the matching key pair. The service's
        // own certificate is passed as a one-element list, and the null arguments stay unset for
        // every test.
        return new LDAPCASDK(Collections.singletonList(caCert), caKey, "http://127.0.0.1:" + port + "/api/v1/ldapserver/pkixissue",
                null, Collections.singletonList(ldapCert), null);
    }

    private static String sign(String data) throws Exception {
        // The root key signs the Base64 text of data, not its raw bytes.
        return GMSSLSM2SignUtils.signByBC(rootKey.getPrivate(), Base64.toBase64String(data.getBytes()));
    }

    private static X509Certificate caCert(String issuer, KeyPair issuerKey, String subject, KeyPair subjectKey, long serial) throws Exception {
        return GMSSLCertUtils.generateCertByBC(issuer, subject, BigInteger.valueOf(serial), new Date(),
                new Date(System.currentTimeMillis() + 86400000L), issuerKey.getPrivate(), subjectKey.getPublic(), ALG,
                Arrays.asList(GMSSLExtensionUtils.genBasicConstraintsExtension(null), GMSSLExtensionUtils.genRootCertKeyUsageExtension()));
    }

    private static X509Certificate cert(String subject, long serial, Extension... extensions) throws Exception {
        // Each user certificate is issued by the root to a fresh key that is then discarded, and
        // is valid for one day.
        return GMSSLCertUtils.generateCertByBC(ROOT_DN, subject, BigInteger.valueOf(serial), new Date(),
                new Date(System.currentTimeMillis() + 86400000L), rootKey.getPrivate(),
                GMSSLSM2KeyUtils.generateSM2KeyPairByBC().getPublic(), ALG, Arrays.asList(extensions));
    }

    private static X509CRL crl(long number, Extension... extensions) throws Exception {
        // Every CRL is signed by the root with the given number, has a next update one day ahead,
        // and has no revoked entries passed.
        return GMSSLCRLUtils.generateCRLByBC(rootCert, rootKey.getPrivate(), ALG, BigInteger.valueOf(number), new Date(),
                new Date(System.currentTimeMillis() + 86400000L), Arrays.asList(extensions), null);
    }
}

/*
 * Each test builds a message with the builders, encodes it and re-parses it from bytes, so the
 * assertions check what a receiving service would read. One self-signed SM2 CA is created once in
 * @BeforeAll and shared by all tests. Its key signs both requests and responses.
 */
package com.ralvalor.pki.issue;

import com.ralvalor.pki.asn1.issue.CertStatus;
import com.ralvalor.pki.asn1.issue.TBSIssueRequest;
import com.ralvalor.pki.asn1.issue.TBSIssueResponse;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLCRLUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLCertUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLExtensionUtils;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x509.CRLReason;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Requests and responses of the PkixIssue protocol survive their DER encoding with what the
 * receiving service reads from them, and a response matches only the request it answers.
 */
class PkixIssueTest {

    private static final String ALG = "SM3withSM2";
    private static final String CA_DN = "CN=Issue Test CA,O=PKI,C=CN";

    /**
     * Static and shared across tests; the tests only read these fields.
     */
    private static KeyPair caKey;
    private static X509Certificate caCert;
    private static List<X509Certificate> chain;

    @BeforeAll
    static void ca() throws Exception {
        caKey = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        // A self-signed CA valid from now until one day later, with a basic-constraints extension.
        caCert = GMSSLCertUtils.generateCertByBC(CA_DN, CA_DN, BigInteger.ONE, new Date(), tomorrow(),
                caKey.getPrivate(), caKey.getPublic(), ALG, Collections.singletonList(GMSSLExtensionUtils.genBasicConstraintsExtension(null)));
        chain = Collections.singletonList(caCert);
    }

    @Test
    void crlRequestCarriesProvinceSegmentAndTheDeltaList() throws Exception {
        // A CRL with number 7 and the extension built by genDRLExtension(5), signed by the CA.
        X509CRL delta = GMSSLCRLUtils.generateCRLByBC(caCert, caKey.getPrivate(), ALG, BigInteger.valueOf(7), new Date(),
                tomorrow(), Collections.singletonList(GMSSLExtensionUtils.genDRLExtension(5)), null);

        // build(3, 2, delta) is encoded and parsed again. Getting 3 and 2 back as province and
        // segment checks the argument order end to end.
        PkixIssueReq received = new PkixIssueReq(new PkixIssueReqBuilder(caKey, chain).build(3, 2, delta).getEncoded());

        PkixIssueCRL crl = received.getCRLList().get(0);
        assertEquals(3, crl.getStateOrProvinceNum());
        assertEquals(2, crl.getCrlSegment());
        // X509CRL equality compares encodings, so this proves the CRL bytes survived unchanged.
        assertEquals(delta, crl.getCrl());
        assertTrue(received.verifySignatureByBC(chain));
    }

    @Test
    void certStatusRequestCarriesSerialStatusAndReason() throws Exception {
        X509Certificate user = GMSSLCertUtils.generateCertByBC(CA_DN, "CN=User,O=PKI,C=CN", BigInteger.valueOf(9), new Date(),
                tomorrow(), caKey.getPrivate(), GMSSLSM2KeyUtils.generateSM2KeyPairByBC().getPublic(), ALG, null);

        // KEY_COMPROMISE should come back as status 1 with reason keyCompromise (1); serial 9 is
        // the user certificate's serial.
        PkixIssueReq received = new PkixIssueReq(new PkixIssueReqBuilder(caKey, chain)
                .build(TBSIssueCRLReason.KEY_COMPROMISE, user, caCert).getEncoded());

        CertStatus status = received.getCertStatusList().get(0);
        assertEquals(BigInteger.valueOf(9), status.getCertID().getSerialNumber().getValue());
        assertEquals(1, status.getStatus().getValue().intValue());
        assertEquals(CRLReason.keyCompromise, status.getReason().getValue().intValue());
    }

    @Test
    void responseMatchesOnlyItsOwnRequest() throws Exception {
        PkixIssueReqBuilder builder = new PkixIssueReqBuilder(caKey, chain);
        PkixIssueReq answered = builder.build(caCert);
        // A second request from the same builder that is never answered; its own nonce must not
        // match the response.
        TBSIssueRequest other = (TBSIssueRequest) builder.build(caCert).getPkixIssue().getTBSIssue();

        PkixIssueResp resp = new PkixIssueResp(new PkixIssueRespBuilder(caKey, chain)
                .build(answered, TBSIssueResponseStatus.Error, caCert).getEncoded());

        TBSIssueResponse tbs = (TBSIssueResponse) resp.getPkixIssue().getTBSIssue();
        assertEquals(TBSIssueResponseStatus.Error, resp.getStatus());
        assertTrue(PkixIssueResp.verifyTranNonce((TBSIssueRequest) answered.getPkixIssue().getTBSIssue(), tbs));
        assertFalse(PkixIssueResp.verifyTranNonce(other, tbs));
        // The response was just created, so its age is near zero and well inside the 60-second
        // window.
        assertTrue(PkixIssueResp.verifyTime(tbs, 60));
        // isOcsp false selects the ldapCerts argument (the chain). The null ocspCerts is never
        // read, and bySoft true means the null device type is unused.
        assertTrue(PkixIssueResp.verifySign(resp, chain, false, null, chain, true, null));

        KeyPair otherKey = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        X509Certificate otherCa = GMSSLCertUtils.generateCertByBC(CA_DN, CA_DN, BigInteger.TEN, new Date(), tomorrow(),
                otherKey.getPrivate(), otherKey.getPublic(), ALG, null);
        // The other CA has the same DN but a different key, so a matching DN alone must not make
        // the signature verify.
        assertFalse(PkixIssueResp.verifySign(resp, Arrays.asList(otherCa), false, null, chain, true, null));
    }

    private static Date tomorrow() {
        return new Date(System.currentTimeMillis() + 86400000L);
    }
}

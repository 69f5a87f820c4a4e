/*
 * Tests CRL, ARL and DRL publishing for a CRL template linked to a user CA. Each test initialises
 * the CA, passes the licence, builds a user CA with an RA and links a template before it calls the
 * publishing services. The CRL test revokes one of two issued certificates and checks the stored
 * CRL. The ARL and DRL tests work on the scheduler state in the static CrlConstants maps, keyed by
 * type prefix plus template id.
 */
package com.ralvalor.pki.ca;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.pki.ca.certcrl.service.CrlService;
import com.ralvalor.pki.ca.certmanager.service.racert.OpenApiCMPService;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.RACertResponseVO;
import com.ralvalor.pki.ca.core.CrlConstants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * CRL模板发布CRL：用户CA签发、含已撤销的证书，不含正常的证书
 */
class CrlPublishTest extends CaServicesTestBase {

    @Autowired
    OpenApiCMPService cmpService;
    @Autowired
    CrlService crlService;

    @Test
    void publishesCrlWithRevokedEntry() throws Exception {
        initCa(2, false);
        passLicence();
        Object[] setup = userCaWithRa(2, 1);
        Long crlTempId = crlTemplate((Long) setup[2], (Long) setup[3]);
        X509Certificate revoked = issue(setup, "CN=grace," + setup[4], "201");
        X509Certificate valid = issue(setup, "CN=heidi," + setup[4], "202");
        // Only grace's certificate is revoked, so heidi's serial must stay off the list; serials
        // go in as lower-case hex.
        ok(cmpService.doRevokeUserCert(revoked.getSerialNumber().toString(16), 2, true, 1, "", false));

        crlService.publishCrl(crlTempId, new Date());

        // Linking may already have published, so several crl rows can share this template id;
        // ordering by crl_data id descending reads the CRL just published.
        byte[] data = jdbc().queryForObject("SELECT d.data FROM crl_data d JOIN crl c ON d.crl_id = c.id"
                + " WHERE c.crl_temp_id = ? ORDER BY d.id DESC LIMIT 1", byte[].class, crlTempId);
        X509CRL crl = (X509CRL) CertificateFactory.getInstance("X.509", "BC").generateCRL(new ByteArrayInputStream(data));
        X509Certificate userCaCert = CertUtil.getCertFromStr(jdbc().queryForObject("SELECT cert FROM ca_cert WHERE ca_id = ?",
                String.class, setup[2]));
        // verify throws unless the user CA's key signed the CRL, so the test fails before any
        // entry is checked.
        crl.verify(userCaCert.getPublicKey());
        assertEquals(userCaCert.getSubjectX500Principal(), crl.getIssuerX500Principal());
        assertNotNull(crl.getRevokedCertificate(revoked.getSerialNumber()));
        assertNull(crl.getRevokedCertificate(valid.getSerialNumber()));
    }

    @Test
    void publishesArlAfterFailedRun() throws Exception {
        initCa(2, false);
        passLicence();
        Object[] setup = userCaWithRa(2, 1);
        Long crlTempId = crlTemplate((Long) setup[2], (Long) setup[3]);
        // Linking started the template's first publishing run; let it end and stop the next ones.
        for (int i = 0; i < 100 && !CrlConstants.CRL_THREAD_NEXT_UPDATE_TIME.containsKey("arl" + crlTempId); i++) {
            // Each pass waits 100 ms, so the loop gives the first run about 10 s and then
            // continues either way.
            Thread.sleep(100);
        }
        // Cancelling the crl task and removing the arl entry leaves the state a failed run would;
        // the row count taken next isolates the call below.
        CrlConstants.CRL_THREAD_COLLECTION.get("crl" + crlTempId).cancel(true);
        CrlConstants.CRL_THREAD_NEXT_UPDATE_TIME.remove("arl" + crlTempId);
        int arls = jdbc().queryForObject("SELECT COUNT(*) FROM arl", Integer.class);

        // A failed run left no next update time, which comes back as this update time.
        crlService.publishArl(crlTempId, null);

        assertEquals(arls + 1, jdbc().queryForObject("SELECT COUNT(*) FROM arl", Integer.class));
        assertNotNull(CrlConstants.CRL_THREAD_NEXT_UPDATE_TIME.get("arl" + crlTempId));
    }

    @Test
    void schedulesFirstDrlOnePeriodAhead() throws Exception {
        initCa(2, false);
        passLicence();
        Object[] setup = userCaWithRa(2, 1);
        Long crlTempId = crlTemplate((Long) setup[2], (Long) setup[3]);
        // 30 days, in minutes
        jdbc().update("UPDATE crl_template SET drl_period = 43200 WHERE id = ?", crlTempId);
        // now is read before scheduling, so the next run must be at least 43200 × 60 × 1000 =
        // 2,592,000,000 ms later; 43200L keeps this above-Integer.MAX_VALUE product in long.
        long now = System.currentTimeMillis();

        crlTemplateService.doDrlPublish(crlTempId);
        CrlConstants.CRL_THREAD_COLLECTION.get("drl" + crlTempId).cancel(true);

        assertTrue(CrlConstants.CRL_THREAD_NEXT_UPDATE_TIME.get("drl" + crlTempId).getTime() >= now + 43200L * 60 * 1000);
    }

    /**
     * Issues under template setup[0] and RA setup[1], confirms with the same reqId and returns the
     * signing certificate; hence distinct ids 201 and 202.
     */
    private X509Certificate issue(Object[] setup, String dn, String reqId) throws Exception {
        RACertResponseVO response = (RACertResponseVO) ok(cmpService.issueUserCert(keyPair(2).getPublic(), new X500Name(dn),
                (String) setup[0], "[]", validity(1), (Long) setup[1], reqId)).getInfo();
        ok(cmpService.doAckCertIssueStatus(reqId));
        return CertUtil.getCertFromStr(response.getSignCert());
    }
}

/*
 * Drives the user-certificate CMP operations an RA calls: issue and confirm, the DN check, freeze
 * and unfreeze, revoke, update, and error confirmation. Each test starts from a fresh user CA and
 * RA built in the @BeforeEach method. It checks the returned certificates and the cert and
 * revoked_cert rows, keyed by lower-case hex serial. Revoke reasons follow the codes listed on the
 * certificate entities: 6 frozen, 1 key compromise, 4 replaced, 0 unspecified.
 */
package com.ralvalor.pki.ca;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralvalor.pki.ca.certmanager.service.racert.OpenApiCMPService;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.RACertResponseVO;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.enums.CertStatusEnum;

import java.security.KeyPair;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Map;

import org.bouncycastle.asn1.x500.X500Name;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 用户证书的CMP业务（RA经CMP报文调用）：签发并确认、冻结与解冻、撤销、更新、异常确认
 */
class OpenApiCmpServiceTest extends CaServicesTestBase {

    @Autowired
    OpenApiCMPService cmpService;

    private String templateCode;
    private Long raId;
    private String raBaseDn;
    private X509Certificate userCaCert;

    /**
     * Runs before every test, so each gets its own setup; setup[2] is the CA id whose certificate
     * verifies the issued certificates.
     */
    @BeforeEach
    void userCaAndRa() throws Exception {
        initCa(2, false);
        passLicence();
        Object[] setup = userCaWithRa(2, 1);
        templateCode = (String) setup[0];
        raId = (Long) setup[1];
        raBaseDn = (String) setup[4];
        userCaCert = CertUtil.getCertFromStr(jdbc().queryForObject("SELECT cert FROM ca_cert WHERE ca_id = ?",
                String.class, setup[2]));
    }

    @Test
    void issuesAndConfirmsUserCert() throws Exception {
        KeyPair user = keyPair(2);
        X509Certificate cert = issueAndConfirm(user.getPublic(), "CN=alice," + raBaseDn, "101");

        cert.verify(userCaCert.getPublicKey());
        assertEquals(user.getPublic(), cert.getPublicKey());
        assertEquals(Constants.ISSUE_CERT_OK_ACK, row(cert).get("confirmation_status"));
        // The request is done: a second confirmation finds nothing.
        assertFalse(cmpService.doAckCertIssueStatus("101").isSuccess());
    }

    @Test
    void refusesDnOutsideRaBaseDn() throws Exception {
        // This DN ignores raBaseDn entirely, which is what the RA DN check rejects.
        Result result = cmpService.issueUserCert(keyPair(2).getPublic(), new X500Name("CN=bob,O=Other,C=CN"), templateCode,
                "[]", validity(365), raId, "102");
        assertEquals(ErrorEnum.USER_DN_NOT_SAME_RA_BASEDN, result.getError());
    }

    @Test
    void freezesAndUnfreezesUserCert() throws Exception {
        X509Certificate cert = issueAndConfirm(keyPair(2).getPublic(), "CN=carol," + raBaseDn, "103");
        String sn = sn(cert);

        ok(cmpService.doFreezeUserCert(sn, "挂失"));
        assertEquals(CertStatusEnum.FROZEN.getValue(), row(cert).get("status"));
        // Freezing sets status FROZEN and writes a revoked_cert row with reason 6; a second freeze
        // is refused rather than repeated.
        assertEquals(6, revokedReason(sn));
        assertEquals(ErrorEnum.CERT_ISSUE_STATUE_FREEZE, cmpService.doFreezeUserCert(sn, "挂失").getError());

        ok(cmpService.doUnFreezeUserCert(sn, "解挂"));
        assertEquals(CertStatusEnum.NORMAL.getValue(), row(cert).get("status"));
        // Unfreezing deletes that revoked_cert row, so revokedReason returns null instead of a
        // code.
        assertNull(revokedReason(sn));
    }

    @Test
    void revokesUserCert() throws Exception {
        X509Certificate cert = issueAndConfirm(keyPair(2).getPublic(), "CN=dave," + raBaseDn, "104");
        String sn = sn(cert);

        ok(cmpService.doRevokeUserCert(sn, 2, true, 1, "密钥泄露", false));
        // Revocation removes the cert row and keeps the serial only in revoked_cert with reason 1;
        // the repeat then fails as already revoked.
        assertEquals(0, jdbc().queryForObject("SELECT COUNT(*) FROM cert WHERE sn = ?", Integer.class, sn));
        assertEquals(1, revokedReason(sn));
        assertEquals(ErrorEnum.CERT_ISSUE_STATUE_REVOKED, cmpService.doRevokeUserCert(sn, 2, true, 1, "", false).getError());
    }

    @Test
    void updatesUserCert() throws Exception {
        X509Certificate old = issueAndConfirm(keyPair(2).getPublic(), "CN=erin," + raBaseDn, "105");
        KeyPair newKey = keyPair(2);

        // The update takes the old serial, a new key and the same DN under its own request id,
        // 106, which is the one confirmed.
        Result updated = ok(cmpService.userCertUpdate(sn(old), validity(365), newKey.getPublic(), new X500Name("CN=erin," + raBaseDn),
                raId, "106"));
        X509Certificate cert = CertUtil.getCertFromStr(((RACertResponseVO) updated.getInfo()).getSignCert());
        ok(cmpService.doAckCertIssueStatus("106"));

        cert.verify(userCaCert.getPublicKey());
        assertEquals(newKey.getPublic(), cert.getPublicKey());
        assertNotEquals(old.getSerialNumber(), cert.getSerialNumber());
        assertEquals(old.getSubjectX500Principal(), cert.getSubjectX500Principal());
        assertEquals(CertStatusEnum.NORMAL.getValue(), row(cert).get("status"));
        // The replaced certificate is revoked as superseded once the new one is confirmed.
        assertEquals(4, revokedReason(sn(old)));
    }

    @Test
    void errorConfirmationRevokesNewCert() throws Exception {
        Result issued = ok(cmpService.issueUserCert(keyPair(2).getPublic(), new X500Name("CN=frank," + raBaseDn), templateCode,
                "[]", validity(365), raId, "107"));
        String sn = sn(CertUtil.getCertFromStr(((RACertResponseVO) issued.getInfo()).getSignCert()));

        ok(cmpService.doErrorAckCertIssueStatus("107", null));
        // The certificate was never confirmed; the error acknowledgement moves it to revoked_cert
        // with reason 0 and removes its cert row.
        assertEquals(0, revokedReason(sn));
        assertEquals(0, jdbc().queryForObject("SELECT COUNT(*) FROM cert WHERE sn = ?", Integer.class, sn));
    }

    /**
     * Issues under the test's template and RA, checks that the row is still unconfirmed before the
     * ack, then confirms with the same reqId.
     */
    private X509Certificate issueAndConfirm(PublicKey publicKey, String dn, String reqId) throws Exception {
        Result issued = ok(cmpService.issueUserCert(publicKey, new X500Name(dn), templateCode, "[]", validity(365), raId, reqId));
        X509Certificate cert = CertUtil.getCertFromStr(((RACertResponseVO) issued.getInfo()).getSignCert());
        assertEquals(Constants.ISSUE_CERT_NO_ACK, row(cert).get("confirmation_status"));
        ok(cmpService.doAckCertIssueStatus(reqId));
        return cert;
    }

    private Map<String, Object> row(X509Certificate cert) {
        // queryForMap throws when no row matches, so it is used only for certificates still in
        // cert.
        return jdbc().queryForMap("SELECT status, confirmation_status FROM cert WHERE sn = ?", sn(cert));
    }

    private Integer revokedReason(String sn) {
        // The extractor maps no row to null, so tests can tell a missing revoked entry from reason
        // 0.
        return jdbc().query("SELECT revoke_reason FROM revoked_cert WHERE sn = ?", rs -> rs.next() ? rs.getInt(1) : null, sn);
    }

    private static String sn(X509Certificate cert) {
        // Lower-case hex without leading zeros, as BigInteger.toString(16) gives, which is the
        // form sn is queried with.
        return cert.getSerialNumber().toString(16);
    }
}

/*
 * Drives user certificate applications through the application, review and issuance services, and
 * checks the apply_status and cert_status columns after each step. issued() is the shared setup:
 * it inserts a base user with SQL, files an issue application under a manual-review template,
 * approves it and issues a key-store certificate, keeping the signing certificate's serial in a
 * Cert. Later tests file revoke, freeze, unfreeze, update and recovery applications against that
 * serial and approve them with checkUserCertApply, whose applyType argument matches the kind of
 * application. The last test builds a KM-style SM2 envelope by hand and checks that
 * convertToEncPriKey opens it with the signing key.
 */
package com.ralvalor.pki.ra.service.manager.certapply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.ca.bean.SignedAndEnvelopedData;
import com.ralvalor.ca.vo.UserCertInfo;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2EncryptUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.manager.dto.FreezeApplyDTO;
import com.ralvalor.pki.ra.manager.dto.IssueApplyDTO;
import com.ralvalor.pki.ra.manager.dto.RecoveryApplyDTO;
import com.ralvalor.pki.ra.manager.dto.RevokeApplyDTO;
import com.ralvalor.pki.ra.manager.dto.UpdateApplyDTO;
import com.ralvalor.pki.ra.service.manager.support.RaTestBase;
import com.ralvalor.pki.ra.service.manager.support.TestCa;

import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.interfaces.ECPrivateKey;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Base64;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.support.GeneratedKeyHolder;

/**
 * 用户证书：申请、审核、签发与确认，及其后的撤销、冻结/解冻、更新、恢复（CA为测试内的 TestCa，不走 CMP 往返）
 */
class UserCertLifecycleTest extends RaTestBase {

    @Autowired
    IssueApplyService issueApplyService;

    @Autowired
    CertApplyService certApplyService;

    @Autowired
    RevokeApplyService revokeApplyService;

    @Autowired
    FreezeApplyService freezeApplyService;

    @Autowired
    UpdateApplyService updateApplyService;

    @Autowired
    RecoveryApplyService recoveryApplyService;

    /** 已签发的证书 */
    static class Cert {
        /**
         * Serial of the signing certificate, as stored in user_cert.cert_sn.
         */
        String sn;
        String tempNo;
        /**
         * Id of the base_user row inserted by personUser.
         */
        long userId;
        String dn;
    }

    /**
     * Inserts a person-type base_user with status 0 directly and returns the key generated by the
     * database; user_no and license_number come from separate unique() calls.
     */
    private long personUser() {
        GeneratedKeyHolder key = new GeneratedKeyHolder();
        jdbc.update(c -> {
            PreparedStatement ps = c.prepareStatement("INSERT INTO base_user (user_no, user_type, user_name, "
                    + "license_type, license_number, status, gmt_create, system_flag) VALUES (?, 1, '张三', 1, ?, 0, NOW(), 'RA')",
                    Statement.RETURN_GENERATED_KEYS);
            ps.setString(1, unique("U"));
            ps.setString(2, unique("L"));
            return ps;
        }, key);
        return key.getKey().longValue();
    }

    private static void ok(Result result) {
        assertTrue(result.isSuccess(), () -> String.valueOf(result.getErrorBean()));
    }

    /** 审核通过（人工审核模板）后以P12签发并确认，返回申请的状态 */
    private int checkAndIssue(String applyNo, int applyType) {
        // Key-store type 1 and the trailing false/null arguments are fixed here; callers expect
        // status 5 once approval and issuance succeed.
        ok(certApplyService.checkUserCertApply(applyNo, null, applyType, true, "通过", false));
        ok(certApplyService.issueUserCertByKeyStore(1, applyNo, applyType, false, null));
        return applyStatus(applyNo);
    }

    private int applyStatus(String applyNo) {
        return jdbc.queryForObject("SELECT apply_status FROM cert_apply WHERE apply_no = ?", Integer.class, applyNo);
    }

    private IssueApplyDTO issueApply(long userId, String tempNo, String dn) {
        IssueApplyDTO apply = new IssueApplyDTO();
        apply.setUserId(userId);
        apply.setTempNo(tempNo);
        apply.setCertDn(dn);
        // Fixed at RSA 2048 and 365 days; the failed-edit test relies on 365 as the stored
        // validity.
        apply.setSignAlg("SHA256withRSA");
        apply.setPrivateKeyLength(2048);
        apply.setCertValidity(365);
        apply.setApplyReason("测试");
        return apply;
    }

    private RevokeApplyDTO revokeApply(Cert cert) {
        RevokeApplyDTO revoke = new RevokeApplyDTO();
        revoke.setUserId(cert.userId);
        revoke.setSignSn(cert.sn);
        revoke.setTempNo(cert.tempNo);
        revoke.setCertDn(cert.dn);
        revoke.setRevokeReason(1);
        revoke.setApplyReason("密钥泄露");
        return revoke;
    }

    private Cert issued(int certPatterm) {
        Cert cert = new Cert();
        // Per the test comments, template type 1 is reviewed automatically; type 2, used here,
        // needs the explicit review in checkAndIssue. certPatterm 2 gives the two-certificate case
        // checked in issueUserCertificate.
        cert.tempNo = template(2, certPatterm);
        cert.userId = personUser();
        cert.dn = "CN=" + unique("user") + ",O=Test,C=CN";
        Result result = issueApplyService.insertUserCertIssueApply(null, issueApply(cert.userId, cert.tempNo, cert.dn), false, false);
        ok(result);
        String applyNo = (String) result.getInfo();
        // Status is 1 right after submission and 5 after approval and key-store issuance.
        assertEquals(1, applyStatus(applyNo));
        assertEquals(5, checkAndIssue(applyNo, 1));
        // queryForObject needs exactly one match, so only the signing certificate has cert_type 1
        // or 2; in the dual case the other certificate row has a different type.
        cert.sn = jdbc.queryForObject("SELECT c.cert_sn FROM user_cert c JOIN cert_apply a ON a.id = c.apply_id "
                + "WHERE a.apply_no = ? AND c.cert_type IN (1, 2)", String.class, applyNo);
        return cert;
    }

    private int certStatus(String sn) {
        return jdbc.queryForObject("SELECT cert_status FROM user_cert WHERE cert_sn = ?", Integer.class, sn);
    }

    @Test
    void issueUserCertificate() {
        Cert cert = issued(2);
        assertEquals(1, certStatus(cert.sn));
        List<Map<String, Object>> pair = jdbc.queryForList("SELECT cert_type, sign_cert_sn FROM user_cert WHERE user_id = ? "
                + "ORDER BY cert_type", cert.userId);
        // A dual issue gives two rows; ordered by cert_type, the row with the higher type carries
        // the signing serial in sign_cert_sn.
        assertEquals(2, pair.size());
        assertEquals(cert.sn, pair.get(1).get("sign_cert_sn"));
    }

    /** An edit of a rejected issue application that names a missing template changes nothing. */
    @Test
    void failedEditOfAnIssueApplyKeepsTheApply() {
        IssueApplyDTO apply = issueApply(personUser(), template(2, 1), "CN=" + unique("user") + ",O=Test,C=CN");
        String applyNo = (String) issueApplyService.insertUserCertIssueApply(null, apply, false, false).getInfo();
        // The application is rejected with false so it can be edited; the edit names a template
        // number that doesn't exist and sets a new validity of 100.
        ok(certApplyService.checkUserCertApply(applyNo, null, 1, false, "不通过", false));
        apply.setTempNo(unique("NONE"));
        apply.setCertValidity(100);
        assertFalse(issueApplyService.updateUserCertIssueApply(null, applyNo, apply, false, false).isSuccess());
        // A validity still at 365 shows the failed edit wrote nothing, not even the field
        // unrelated to the missing template.
        assertEquals(365, (int) jdbc.queryForObject("SELECT i.cert_validity FROM apply_issue i JOIN cert_apply a "
                + "ON a.id = i.apply_id WHERE a.apply_no = ?", Integer.class, applyNo));
    }

    @Test
    void revokeUserCertificate() {
        Cert cert = issued(1);
        RevokeApplyDTO revoke = revokeApply(cert);
        Result result = revokeApplyService.insertUserCertRevokeApply(null, revoke, false, false);
        ok(result);
        // Revoke applications use applyType 3; approval alone completes the revoke, with no
        // issuance step.
        ok(certApplyService.checkUserCertApply((String) result.getInfo(), null, 3, true, "通过", false));
        assertEquals(7, applyStatus((String) result.getInfo()));
        assertEquals(3, certStatus(cert.sn));
        // The test CA records the revocation reason under the lowercase serial, here reason 1 from
        // revokeApply.
        assertEquals(Integer.valueOf(1), testCa.revoked.get(cert.sn.toLowerCase()));
    }

    /** A rejected revoke application, edited and resubmitted under an auto-review template, revokes the certificate. */
    @Test
    void editedRevokeApplyUnderAutoTemplateRevokesTheCertificate() {
        Cert cert = issued(1);
        RevokeApplyDTO revoke = revokeApply(cert);
        String applyNo = (String) revokeApplyService.insertUserCertRevokeApply(null, revoke, false, false).getInfo();
        ok(certApplyService.checkUserCertApply(applyNo, null, 3, false, "不通过", false));
        // Switching to an auto-review template makes the update itself complete the revoke, so no
        // second check call follows.
        revoke.setTempNo(template(1, 1));
        ok(revokeApplyService.updateUserCertRevokeApply(null, applyNo, revoke, false));
        assertEquals(7, applyStatus(applyNo));
        assertEquals(3, certStatus(cert.sn));
    }

    /**
     * applyType 5 freezes and 6 unfreezes; the application is approved at once, and its number is
     * returned for status checks.
     */
    private String freeze(Cert cert, int applyType) {
        FreezeApplyDTO freeze = new FreezeApplyDTO();
        freeze.setUserId(cert.userId);
        freeze.setSignSn(cert.sn);
        freeze.setTempNo(cert.tempNo);
        freeze.setApplyType(applyType);
        freeze.setApplyReason(5 == applyType ? "冻结" : "解冻");
        Result result = freezeApplyService.insertUserCertFreezeApply(null, freeze, false, false);
        ok(result);
        ok(certApplyService.checkUserCertApply((String) result.getInfo(), null, applyType, true, "通过", false));
        return (String) result.getInfo();
    }

    @Test
    void freezeAndUnfreezeUserCertificate() {
        Cert cert = issued(1);
        // A freeze ends with apply status 9 and cert status 4; unfreezing gives 11 and puts the
        // certificate back to status 1.
        assertEquals(9, applyStatus(freeze(cert, 5)));
        assertEquals(4, certStatus(cert.sn));
        assertEquals(11, applyStatus(freeze(cert, 6)));
        assertEquals(1, certStatus(cert.sn));
    }

    @Test
    void updateUserCertificate() {
        Cert cert = issued(1);
        UpdateApplyDTO update = new UpdateApplyDTO();
        update.setSignSn(cert.sn);
        update.setUpdateKey(true);
        update.setApplyReason("到期更新");
        Result result = updateApplyService.insertUserCertUpdateApply(null, update, false, false);
        ok(result);
        // Update uses applyType 2 and goes through the same manual review and key-store issuance.
        assertEquals(5, checkAndIssue((String) result.getInfo(), 2));
        // The old certificate ends in status 3, as after a revoke, and the user keeps exactly one
        // certificate in status 1.
        assertEquals(3, certStatus(cert.sn));
        assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM user_cert WHERE user_id = ? AND cert_status = 1",
                Integer.class, cert.userId));
    }

    @Test
    void recoverUserEncryptionKey() {
        Cert cert = issued(2);
        RecoveryApplyDTO recovery = new RecoveryApplyDTO();
        recovery.setUserId(cert.userId);
        recovery.setSignSn(cert.sn);
        recovery.setTempNo(cert.tempNo);
        recovery.setApplyReason("密钥丢失");
        Result result = recoveryApplyService.insertUserCertRecoveryApply(null, recovery, false);
        ok(result);
        // Recovery uses applyType 4; success sets is_recovery to 1 on the original signing
        // certificate's row.
        assertEquals(5, checkAndIssue((String) result.getInfo(), 4));
        assertEquals(1, (int) jdbc.queryForObject("SELECT is_recovery FROM user_cert WHERE cert_sn = ?", Integer.class, cert.sn));
    }

    /** An entity's online recovery (the normal CMP krr, format 4) gets the certificates, not the console's files. */
    @Test
    void onlineRecoveryAnswersWithTheCertificates() {
        Cert cert = issued(2);
        RecoveryApplyDTO recovery = new RecoveryApplyDTO();
        recovery.setUserId(cert.userId);
        recovery.setSignSn(cert.sn);
        recovery.setTempNo(cert.tempNo);
        recovery.setApplyReason("密钥丢失");
        Result apply = recoveryApplyService.insertUserCertRecoveryApply(null, recovery, false);
        ok(certApplyService.checkUserCertApply((String) apply.getInfo(), null, 4, true, "通过", false));
        // Issues the recovery for the approved application, passing a fresh RSA public key in
        // encoded form; the result must be a UserCertInfo that carries an encryption certificate.
        Result result = certApplyService.issueUserCert(null, null, 4, 4, (String) apply.getInfo(), "RA", null,
                TestCa.rsa().getPublic().getEncoded(), 2, true, false, null, null);
        ok(result);
        assertTrue(((UserCertInfo) result.getInfo()).getEncCert() != null);
    }

    /**
     * An SM2 encryption key as the KM returns it through the CA: the 32-byte private value, SM4-ECB without padding,
     * the session key SM2-encrypted to the user's signing key.
     */
    @Test
    void sm2EncryptionKeyOfTheKmIsOpenedFromItsEnvelope() throws Exception {
        KeyPair sign = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        KeyPair enc = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
        byte[] sessionKey = new byte[16];
        new SecureRandom().nextBytes(sessionKey);
        // SM4 comes from the BouncyCastle provider without padding; the private value is 32 bytes,
        // exactly two 16-byte blocks, so no padding is needed.
        Cipher sm4 = Cipher.getInstance("SM4/ECB/NoPadding", "BC");
        sm4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "SM4"));
        // asUnsignedByteArray left-pads S to 32 bytes, so a value with leading zero bytes still
        // fills both blocks.
        byte[] privateValue = BigIntegers.asUnsignedByteArray(32, ((ECPrivateKey) enc.getPrivate()).getS());
        // The recipient carries the session key SM2-encrypted to the signing public key, so only
        // the signing private key passed below can recover it.
        KeyTransRecipientInfo recipient = new KeyTransRecipientInfo(new RecipientIdentifier(new DEROctetString(new byte[20])),
                new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.156.10197.1.301.3")),
                new DEROctetString(GMSSLSM2EncryptUtils.encryptAsn1Data(sign.getPublic(), sessionKey)));
        // Apart from the version, the recipient set and the SM4-ECB encrypted content, the
        // remaining parts are empty sets or null.
        SignedAndEnvelopedData envelope = new SignedAndEnvelopedData(new ASN1Integer(1), new DERSet(new RecipientInfo(recipient)),
                new DERSet(), new EncryptedContentInfo(PKCSObjectIdentifiers.data, new AlgorithmIdentifier(GMObjectIdentifiers.sms4_ecb),
                new DEROctetString(sm4.doFinal(privateValue))), null, null, new DERSet());
        ECPrivateKey opened = (ECPrivateKey) certApplyService.convertToEncPriKey(sign, Base64.toBase64String(envelope.getEncoded()), "SM2");
        // Equal S values show that the opened key is the encryption key, not the signing key.
        assertEquals(((ECPrivateKey) enc.getPrivate()).getS(), opened.getS());
    }
}

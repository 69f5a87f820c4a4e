/*
 * Checks the audit-log path end to end against the database: an operator's signed log entry is
 * saved, archived and its signatures verified, and an auditor action is logged. The test issues a
 * certificate from the shared test CA, registers it in admin_cert and puts its DN and serial on
 * the current operator, because the saved entry's operator_sn and the archive filter both come
 * from that identity. Before saving, the entry's content is signed as PKCS#7 with that operator
 * key, so the later verification has both the operator signature and the server signature to
 * check.
 */
package com.ralvalor.pki.ra.service.manager.auditlog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.pki.auditlog.service.ArchiveLogService;
import com.ralvalor.pki.auditlog.service.AuditorOperateLogService;
import com.ralvalor.pki.auditlog.service.bean.ra.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.core.bean.CoreResult;
import com.ralvalor.pki.ra.service.manager.login.bean.CurrentAdminInfo;
import com.ralvalor.pki.ra.service.manager.support.RaTestBase;
import com.ralvalor.pki.ra.service.manager.support.TestCa;
import com.ralvalor.pki.security.util.OperatorUtil;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Map;

import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.encoders.Base64;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 审计日志：业务操作员签名的操作日志写入（带RA服务器签名），归档后验证操作员签名与服务器签名；审计员的操作也留有记录
 */
class AuditLogArchiveTest extends RaTestBase {

    @Autowired
    AuditLogService auditLogService;

    @Autowired
    ArchiveLogService archiveLogService;

    @Autowired
    AuditorOperateLogService auditorOperateLogService;

    /** 操作员对操作内容的 PKCS#7 签名（内容在内，签名直接覆盖内容） */
    private static String sign(KeyPair keys, X509Certificate cert, String content) throws Exception {
        // Direct signature means no signed attributes, so the RSA signature is computed over the
        // SHA-256 digest of the content bytes themselves; the signer certificate is embedded so a
        // verifier needs nothing else.
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .setDirectSignature(true).build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()), cert));
        generator.addCertificate(new JcaX509CertificateHolder(cert));
        // The true flag encapsulates the UTF-8 content in the SignedData, and the DER encoding is
        // returned as Base64 text.
        return Base64.toBase64String(generator.generate(
                new CMSProcessableByteArray(content.getBytes(StandardCharsets.UTF_8)), true).getEncoded());
    }

    @Test
    void auditLogWrittenArchivedAndVerified() throws Exception {
        KeyPair keys = TestCa.rsa();
        String dn = "CN=" + unique("auditop") + ",O=Test,C=CN";
        X509Certificate cert = testCa.issueCert(dn, keys.getPublic(), 365);
        // The serial as lowercase hex is the form stored in admin_cert and later matched against
        // audit_log.operator_sn.
        String sn = cert.getSerialNumber().toString(16).toLowerCase();
        jdbc.update("INSERT INTO admin_cert (pair_cert_index, ca_cert_id, cert_dn, cert_type, cert_sn, admin_type, cert_status, "
                + "cert_info, gmt_create) VALUES (1, 1, ?, 2, ?, 3, 1, ?, NOW())", dn, sn, TestCa.b64(cert));
        CurrentAdminInfo admin = OperatorUtil.getOperator().getCurrUser();
        admin.setCertDn(dn);
        admin.setCertSn(sn);

        String content = "新增个人用户【成功】";
        CoreResult saved = auditLogService.save(AuditLogOperatorTypeEnum.USER_MANAGER.type, content, 1, sign(keys, cert, content));
        assertEquals(CoreResult.SUCCESS, saved.getCode(), () -> String.valueOf(saved.getErrorBean()));
        assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM audit_log WHERE operator_sn = ? AND server_sign IS NOT NULL",
                Integer.class, sn));

        // Only the DN filter is given, so just this operator's single entry is archived and
        // archiveNum must be 1.
        CoreResult archived = auditLogService.doArchiveOperateLog(dn, null, null, null, null);
        assertEquals(CoreResult.SUCCESS, archived.getCode());
        assertEquals(1, ((Map<?, ?>) archived.getInfo()).get("archiveNum"));
        // Archiving moves the row rather than copying it: it leaves audit_log and appears in
        // archive_log under the same operator_sn.
        assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM audit_log WHERE operator_sn = ?", Integer.class, sn));
        int archiveId = jdbc.queryForObject("SELECT id FROM archive_log WHERE operator_sn = ?", Integer.class, sn);
        CoreResult verified = archiveLogService.verifyArchiveLog(archiveId);
        assertEquals(CoreResult.SUCCESS, verified.getCode(), () -> String.valueOf(verified.getErrorBean()));

        assertTrue(auditorOperateLogService.saveAuditorOperateLog(2, "归档审计日志，归档条数：1", 1));
        assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM auditor_operate_log WHERE audit_type = 2", Integer.class));
    }
}

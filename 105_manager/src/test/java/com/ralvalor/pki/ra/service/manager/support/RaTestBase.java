/*
 * Shared base for the manager service tests. Before each test it binds a new Shiro subject to the
 * thread and sets an operator with id 1 and roles 1, 3, 4 and 5. It also loads the test CA
 * certificate and the RA signing key into CommonVariable, and seeds ca_cert and ra_cert once per
 * fresh database. Subclasses use jdbc for setup and checks, unique() for names and numbers, and
 * template() to insert templates. template() refreshes certTempCache and registers two-certificate
 * templates with testCa, so TestCa can only add encryption certificates for templates created
 * through it.
 */
package com.ralvalor.pki.ra.service.manager.support;

import com.ralvalor.pki.ra.cache.CertTempCache;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.service.manager.login.bean.CurrentAdminInfo;
import com.ralvalor.pki.security.bean.Operator;
import com.ralvalor.pki.security.util.OperatorUtil;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * 105 服务测试的基类：共用 {@link RaTestConfig} 上下文，登录一名业务操作员（Shiro 会话中的 operator），
 * 库中备有CA证书、RA服务器证书（CA证书也作为信任链，RA服务器签名私钥为软件私钥）。
 */
@SpringJUnitConfig(RaTestConfig.class)
public abstract class RaTestBase {

    /**
     * A single static counter shared by all subclasses, so unique() values differ even within the
     * same millisecond.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();

    @Autowired
    protected JdbcTemplate jdbc;

    @Autowired
    protected TestCa testCa;

    @Autowired
    protected CertTempCache certTempCache;

    @BeforeAll
    static void securityManager() {
        // Runs once per test class; a security manager must be installed before loginAndSeed can
        // build a Subject from it.
        SecurityUtils.setSecurityManager(new DefaultSecurityManager());
    }

    @BeforeEach
    void loginAndSeed() {
        // A new subject is bound to the current thread for every test, so OperatorUtil has a Shiro
        // context on the thread that runs the test.
        Subject subject = new Subject.Builder(SecurityUtils.getSecurityManager()).buildSubject();
        ThreadContext.bind(subject);
        CurrentAdminInfo admin = new CurrentAdminInfo();
        admin.setId(1L);
        admin.setCertDn("CN=operator,O=Test,C=CN");
        admin.setCertSn("0a");
        admin.setRoleList(Arrays.asList(1, 3, 4, 5));
        OperatorUtil.setOperator(new Operator("operator", new HashMap<>(), admin));
        // These are static values, reset before every test from the same TestCa bean of the shared
        // context.
        CommonVariable.setCaServiceCert(testCa.caCert);
        CommonVariable.setTrustCaCerts(Collections.singletonList(testCa.caCert));
        CommonVariable.setRaSignPriKey(testCa.raKeys.getPrivate().getEncoded());
        // The database is recreated when the context starts, so only the first test to run finds
        // ca_cert empty and inserts the two rows; later tests skip this block.
        if (0 == jdbc.queryForObject("SELECT COUNT(*) FROM ca_cert", Integer.class)) {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            // Serials are stored as lower-case hex from toString(16), the same form TestCa uses
            // for its map keys.
            jdbc.update("INSERT INTO ca_cert (cert_dn, cert_sn, public_key_alg, private_key_length, sign_alg, cert_info, "
                    + "effective_time, failure_time, gmt_create) VALUES (?, ?, 'RSA', 2048, 'SHA256withRSA', ?, ?, ?, ?)",
                    TestCa.CA_DN, testCa.caCert.getSerialNumber().toString(16), TestCa.b64(testCa.caCert),
                    new Timestamp(testCa.caCert.getNotBefore().getTime()), new Timestamp(testCa.caCert.getNotAfter().getTime()), now);
            jdbc.update("INSERT INTO ra_cert (pair_cert_index, ca_cert_id, cert_dn, cert_sn, cert_type, sign_alg, "
                    + "private_key_length, cert_info, public_key_alg, gmt_create) VALUES (1, 1, ?, ?, 2, 'SHA256withRSA', 2048, ?, 'RSA', ?)",
                    TestCa.RA_DN, testCa.raCert.getSerialNumber().toString(16), TestCa.b64(testCa.raCert), now);
        }
    }

    /** 测试内唯一的编号 */
    protected static String unique(String prefix) {
        // The remainder keeps at most the last eight digits of the clock; for example prefix "op",
        // a clock ending in 12345678 and counter 7 give "op123456787".
        return prefix + System.currentTimeMillis() % 100000000 + SEQ.incrementAndGet();
    }

    /**
     * 新建一个启用、已绑定的 RSA 2048 模板，返回模板编号
     *
     * @param checkStrategy 1 自动审核，2 人工审核
     * @param certPatterm   1 单证，2 双证
     */
    protected String template(int checkStrategy, int certPatterm) {
        // The template name becomes "模板" followed by this number, which is the name StatisticsTest
        // looks up.
        String tempNo = unique("T");
        // temp_paras starts as an empty JSON array; tests that need parameters update the row
        // afterwards and refresh the cache themselves.
        jdbc.update("INSERT INTO cert_template (ca_id, temp_no, temp_name, temp_type, temp_paras, check_strategy, public_key_alg, "
                + "private_key_length, sign_alg, max_validity, temp_status, temp_bound, user_ca, is_newest_temp, cert_patterm, gmt_create) "
                + "VALUES (1, ?, ?, 1, '[]', ?, 'RSA', 2048, 'SHA256withRSA', 3650, 2, 1, 'ca-a', 1, ?, NOW())",
                tempNo, "模板" + tempNo, checkStrategy, certPatterm);
        // Only two-certificate templates are recorded, which makes TestCa add an encryption
        // certificate and an enveloped encryption key when issuing from them.
        if (2 == certPatterm) {
            testCa.doubleCertTemplates.add(tempNo);
        }
        // 模板平时只经同步写入，同步后刷新缓存；这里直接写库，也须刷新
        certTempCache.updateCertTempNewStatus();
        return tempNo;
    }
}

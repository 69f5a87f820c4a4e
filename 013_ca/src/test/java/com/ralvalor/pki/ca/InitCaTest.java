/*
 * Checks system initialisation for both key algorithm codes, 2 giving an EC root and 1 an RSA
 * root. The root must be self-signed and a CA, and the server signing certificate must chain to
 * it. Exactly one admin certificate row must exist, and init must report done. An OCSP signing
 * request with no CA id must be refused.
 */
package com.ralvalor.pki.ca;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.pki.ca.certmanager.service.subsystem.SubSystemService;
import com.ralvalor.pki.ca.certmanager.service.subsystem.bean.OcspSignCertVO;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.manager.core.configfile.ConfigFileService;

import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 系统初始化：自签根CA、CA服务器证书、超级管理员证书，直至初始化完成
 */
class InitCaTest extends CaServicesTestBase {

    @Autowired
    ConfigFileService configFileService;
    @Autowired
    SubSystemService subSystemService;

    @ParameterizedTest
    @ValueSource(ints = {2, 1})
    void initialisesRootCa(int keyAlg) throws Exception {
        initCa(keyAlg, true);

        CaInfoVO caInfo = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        X509Certificate root = caInfo.getCaCert();
        root.verify(root.getPublicKey());
        assertEquals(keyAlg == 2 ? "EC" : "RSA", root.getPublicKey().getAlgorithm());
        // getBasicConstraints returns -1 for a non-CA certificate, so any value >= 0 means the
        // root carries the CA flag.
        assertTrue(root.getBasicConstraints() >= 0);
        X509Certificate serverSign = caInfo.getCaSoftServerPwdBean().getSignCert();
        serverSign.verify(root.getPublicKey());
        assertEquals(1, jdbc().queryForObject("SELECT COUNT(*) FROM manage_cert WHERE sn = ?", Integer.class, adminSn));
        assertTrue(configFileService.verifySystemInitIsOK());
        // A second root is refused once one is issued.
        assertFalse(initService.reportInitStep(3).isSuccess());
    }

    @Test
    void refusesOcspSignCertWithoutCaId() {
        // An empty OcspSignCertVO has no CA id, which is enough to get
        // MISSING_REQUIRED_PARAMETERS.
        assertEquals(ErrorEnum.MISSING_REQUIRED_PARAMETERS, subSystemService.doIssueOcspSignCert(new OcspSignCertVO()).getError());
    }
}

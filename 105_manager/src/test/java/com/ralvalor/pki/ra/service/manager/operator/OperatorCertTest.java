/*
 * Issues an operator soft certificate through OperatorCertService, confirms it with values taken
 * from the issue response, and then checks the tables directly. The certificate pair must end up
 * as two admin_cert rows with status 1. The two requested roles must appear as two admin_role rows
 * for the admin that owns the signing certificate.
 */
package com.ralvalor.pki.ra.service.manager.operator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.manager.dto.AdminCertDTO;
import com.ralvalor.pki.ra.service.manager.support.RaTestBase;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 业务操作员软证书：RA生成密钥对，CA签发签名证书与加密证书（加密证书以数字信封返回），确认后为正常
 */
class OperatorCertTest extends RaTestBase {

    @Autowired
    OperatorCertService operatorCertService;

    @Test
    void issueOperatorSoftCertificate() {
        AdminCertDTO admin = new AdminCertDTO();
        admin.setKeyAlg(1);
        admin.setPrivateKeyLength(2048);
        admin.setSignAlg("SHA256withRSA");
        admin.setCertValidity(365);
        admin.setManagerTempNo("operator-temp");
        // A unique CN keeps this DN distinct from certificates issued by other tests in the same
        // database.
        admin.setCertDn("CN=" + unique("op") + ",O=Test,C=CN");
        // Two role ids, which the last assertion expects to find as exactly two admin_role rows.
        admin.setRoles(Arrays.asList(3, 4));
        Result result = operatorCertService.issueOperatorSoftCert(admin);
        assertTrue(result.isSuccess(), () -> String.valueOf(result.getErrorBean()));
        // The info object carries the transaction id, both serial numbers and the encrypted
        // certificate that the confirmation step needs.
        ManagerSoftCertVO cert = (ManagerSoftCertVO) result.getInfo();

        // Confirmation reuses the transaction id and both serials from the issue result, so it
        // must follow a successful issue.
        Result confirm = operatorCertService.genCertConfirm(cert.getTransId(), cert.getSignSn(), cert.getEncSn(),
                cert.getEncCert(), true);
        assertTrue(confirm.isSuccess(), () -> String.valueOf(confirm.getErrorBean()));
        // Both rows share the signing certificate's pair_cert_index, so a count of 2 with status 1
        // means the signing and encryption certificates are both stored with that status.
        assertEquals(2, (int) jdbc.queryForObject("SELECT COUNT(*) FROM admin_cert WHERE pair_cert_index = "
                + "(SELECT pair_cert_index FROM admin_cert WHERE cert_sn = ?) AND cert_status = 1", Integer.class, cert.getSignSn()));
        // The admin id is found through the signing certificate's serial; 2 matches the two roles
        // set above.
        assertEquals(2, (int) jdbc.queryForObject("SELECT COUNT(*) FROM admin_role WHERE admin_id = "
                + "(SELECT id FROM admin_cert WHERE cert_sn = ?)", Integer.class, cert.getSignSn()));
    }
}

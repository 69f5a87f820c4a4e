/*
 * Registers a third-party system, authorizes one template for it, issues its certificate through
 * the key-store path and confirms the issue, then checks the stored rows with SQL. The id read
 * back by customer_sys_number links the service calls, and the transId and certSn returned by
 * issuance are what the confirmation needs.
 */
package com.ralvalor.pki.ra.service.manager.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.service.manager.customer.bean.CustomerCertIssueApplyVO;
import com.ralvalor.pki.ra.service.manager.customer.bean.CustomerSysVO;
import com.ralvalor.pki.ra.service.manager.customer.bean.CustomerTemplateSaveVO;
import com.ralvalor.pki.ra.service.manager.support.RaTestBase;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 接入实体（第三方系统）：登记、授权模板、签发其双证书并确认
 */
class CustomerSysTest extends RaTestBase {

    @Autowired
    CustomerSysService customerSysService;

    private static void ok(Result result) {
        assertTrue(result.isSuccess(), () -> String.valueOf(result.getErrorBean()));
    }

    @Test
    void createCustomerSystemAndIssueItsCertificate() {
        String sysNumber = unique("SYS");
        CustomerSysVO sys = new CustomerSysVO();
        sys.setCustomerSysNumber(sysNumber);
        sys.setCustomerSysName("业务系统" + sysNumber);
        sys.setCustomerSysIp("10.0.0.8");
        sys.setCustomerSysContact("13800138000");
        sys.setMaxCertCount(10);
        ok(customerSysService.registerCustomerInfo(sys));
        // A second registration with the same number must be refused; the ternary turns the result
        // into 1 for success and 0 for refusal.
        assertEquals(0, customerSysService.registerCustomerInfo(sys).isSuccess() ? 1 : 0);
        long sysId = jdbc.queryForObject("SELECT id FROM customer_sys WHERE customer_sys_number = ?", Long.class, sysNumber);

        String tempNo = template(1, 2);
        CustomerTemplateSaveVO templates = new CustomerTemplateSaveVO();
        templates.setCustomsysId(sysId);
        // The single template number is passed as the authorized list, and the issue request below
        // names that same template.
        templates.setTempAuthNos(tempNo);
        ok(customerSysService.saveCustomerTemplates(templates));

        CustomerCertIssueApplyVO apply = new CustomerCertIssueApplyVO();
        apply.setCustomerSysId(sysId);
        apply.setCustomerSysNumber(sysNumber);
        apply.setCertDn("CN=" + sysNumber + ",O=Test,C=CN");
        apply.setCertValidity(365);
        apply.setSignAlg("SHA256withRSA");
        apply.setPrivateKeyLength(2048);
        apply.setTempNo(tempNo);
        Result issue = customerSysService.issCustomerCertByKeyStore(apply);
        ok(issue);
        @SuppressWarnings("unchecked")
        Map<String, String> info = (Map<String, String>) issue.getInfo();
        // Confirmation uses the transId and certSn from the issue result; afterwards that
        // certificate has status 1 and the system has two certificate rows.
        ok(customerSysService.genCertConfirm(info.get("transId"), info.get("certSn"), 2));
        assertEquals(1, (int) jdbc.queryForObject("SELECT cert_status FROM customer_sys_cert WHERE cert_sn = ?",
                Integer.class, info.get("certSn")));
        assertEquals(2, (int) jdbc.queryForObject("SELECT COUNT(*) FROM customer_sys_cert WHERE customer_sys_id = ?",
                Integer.class, sysId));
    }
}

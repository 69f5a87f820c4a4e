/*
 * Checks that user certificate issue is refused when the licence cannot be read and when the
 * licensed count is used up, and that neither refusal leaves a cert row.
 */
package com.ralvalor.pki.ca;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralvalor.pki.ca.certmanager.service.racert.OpenApiCMPService;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.securitymanager.service.vo.LicenseVO;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.bouncycastle.asn1.x500.X500Name;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;

/**
 * 许可检查：许可读取脚本（替身，拒绝一切许可）在位时不签发用户证书；许可数量用尽时同样拒绝
 */
class LicenceCheckTest extends CaServicesTestBase {

    @Autowired
    OpenApiCMPService cmpService;

    @Test
    void refusedLicenceStopsIssue() throws Exception {
        initCa(2, false);
        passLicence();
        Object[] setup = userCaWithRa(2, 1);

        // The reader as the CA server puts it under config.path; the cached licence is gone (as after a restart).
        Path reader = CONFIG.resolve("license/readlicense.sh");
        // REPLACE_EXISTING lets a rerun overwrite the copy left by an earlier run.
        Files.createDirectories(reader.getParent());
        try (InputStream in = new ClassPathResource("license/readlicense.sh").getInputStream()) {
            Files.copy(in, reader, StandardCopyOption.REPLACE_EXISTING);
        }
        Constants.LICENSE = null;
        assertEquals(ErrorEnum.LICENSE_ANALYSIS_ERROR, issue(setup, "CN=judy,").getError());

        // passLicence restores a licence; setting its current count to 1000 then makes the next
        // issue exceed the permitted quantity.
        passLicence();
        ((LicenseVO) Constants.LICENSE).getCurrentCertCount().set(1000);
        assertEquals(ErrorEnum.LICENSE_MORE_THAN_PERMITTED_QUANTITY, issue(setup, "CN=kim,").getError());
        // Both refused calls used request id 401 and CN prefixes judy and kim; zero matching rows
        // shows neither refusal stored a certificate.
        assertEquals(0, jdbc().queryForObject("SELECT COUNT(*) FROM cert WHERE subject LIKE 'CN=judy%' OR subject LIKE 'CN=kim%'",
                Integer.class));
    }

    private Result issue(Object[] setup, String cn) throws Exception {
        return cmpService.issueUserCert(keyPair(2).getPublic(), new X500Name(cn + setup[4]), (String) setup[0], "[]",
                validity(1), (Long) setup[1], "401");
    }
}

/*
 * Declares the CA initialisation service. It covers issuing the root, CA server and administrator
 * certificates, generating encryption keys, saving the root DN, and recording and reading the
 * current init step. It also lists HSMs, recovers or resets the system and uploads a license file.
 */
package com.ralvalor.pki.ca.securitymanager.service.init;

import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.securitymanager.service.vo.CaManagerCertVO;
import com.ralvalor.pki.ca.securitymanager.service.vo.CertIssueInfoVO;

import org.springframework.web.multipart.MultipartFile;

public interface InitService {

    Result getInitAlgInfo(Integer type, int initStep);

    Result doIssueSelfRootCert(CertIssueInfoVO certIssueInfoVO);

    Result doIssueCaServerCert(CertIssueInfoVO certIssueInfoVO);

    Result genLocalEncryptKey();

    Result genEncryptKey(Integer keyInde);

    Result doIssueCaAdminCert(CaManagerCertVO caManagerCertVO, boolean isInitFinish);

    Result queryAdminIsUnique(Integer type);

    Result queryAdminIssueCounts();

    Result saveBasicConfig(String rootDn);

    Result reportInitStep(Integer step);

    Result getInitStep();

    Result getHsmList();

    Result doRecoverSystem();

    Result resetSystem();

    /**
     * This is the only operation that returns a CaInfoVO directly. Every other method wraps its
     * outcome in a Result.
     */
    public CaInfoVO getCaInfo(Integer id);

    Result uploadLicenseFile(MultipartFile file);

}

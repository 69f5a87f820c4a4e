/*
 * Declares subsystem certificate operations: listing subsystems, issuing a subsystem certificate,
 * fetching issue-algorithm info for a certificate type, and returning LDAP server certificates.
 * List and issue return a plain Object.
 */
package com.ralvalor.pki.ca.certmanager.service.subsystem;

import com.ralvalor.pki.ca.certmanager.service.subsystem.bean.SubSystemCertVO;
import com.ralvalor.pki.ca.certmanager.service.subsystem.bean.SubSystemVO;
import com.ralvalor.pki.ca.securitymanager.service.vo.InitAlgInfoVO;

import java.security.cert.X509Certificate;
import java.util.List;

public interface SubSystemService {

    /**
     * 子系统列表查询
     * @param subSystemVO 子系统查询条件
     * @return 子系统列表
     */
    Object getSubSystemList(SubSystemVO subSystemVO);

    /**
     * 发放子系统证书
     * @param subSystemCertVO 子系统发证请求信息
     * @return 发证结果
     */
    Object doIssueSubSystemCert(SubSystemCertVO subSystemCertVO);

    /**
     * Takes the certificate type as a boxed Integer and returns the algorithm info as an
     * InitAlgInfoVO.
     */
    InitAlgInfoVO getCertIssueAlgInfo(Integer certType);

    /**
     * Returns standard java.security.cert.X509Certificate objects, with no filter argument.
     */
    List<X509Certificate> getAllLdapServerCerts();
}

/*
 * Declares the operations for CA management certificates and for the CA server's own certificates:
 * paged listing, issuing and updating through IssueCaCertReqVO, updating the server certificate
 * through IssueRaCertVO, and reading the current server certificates. Most calls return a Result.
 * The exceptions are the paged server list, which returns a bare Object, and the certificate and
 * key lookups, which return CaSoftServerPwdBean; the key lookup takes a path.
 */
package com.ralvalor.pki.ca.certmanager.service.camanagecert;

import com.ralvalor.pki.ca.certmanager.service.camanagecert.bean.CaManageCertQueryVO;
import com.ralvalor.pki.ca.certmanager.service.camanagecert.bean.IssueCaCertReqVO;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.IssueRaCertVO;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.configBasic.bean.CaSoftServerPwdBean;

public interface ICaManageCertService {
    /**
     * 分页获取ca管理证书列表
     */
    Result getCaManageCertList(CaManageCertQueryVO ca);

    /**
     * 生成ca管理证书
     */
    Result doIssueCaManagerCert(IssueCaCertReqVO issueCaCertReqVO);

    /**
     * 更新ca管理证书
     */
    Result doUpdateCaManagerCert(IssueCaCertReqVO issueCaCertReqVO);

    /**
     * 获取ca服务器当前证书
     */
    Result getCurrentCaServer();

    /**
     * 获取证书服务器证书列表
     */
    Object getCaServerCertList(Integer pageNumber, Integer pageSize);

    /**
     * 为ca服务器更新证书
     */
    Result doUpdateCaServerCert(IssueRaCertVO issueRaCertVO);

    /**
     * Encryption-certificate counterpart of getCurrentCaServer, likewise returning a Result.
     */
    Result getCurrentCaServerEncCert();

    /**
     * 重要步骤获取ca服务器当前证书
     */
    CaSoftServerPwdBean getCaCurrServerCert();

    /**
     * 重要步骤获取ca服务器当前证书的私钥
     */
    CaSoftServerPwdBean getCaCurrServerKey(String path);
}

package com.ralvalor.pki.ca.certmanager.service.subsystem;

import com.ralvalor.pki.ca.certmanager.service.subsystem.bean.OcspSignCertVO;
import com.ralvalor.pki.ca.certmanager.service.subsystem.bean.SubSystemCertVO;
import com.ralvalor.pki.ca.certmanager.service.subsystem.bean.SubSystemVO;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.securitymanager.service.vo.InitAlgInfoVO;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * 颁发子系统证书\ldap服务器证书\ocsp服务器证书 的service接口
 */
public interface SubSystemService {

    /**
     * 获取子系统列表
     * @param subSystemVO
     * @return
     */
    Object getSubSystemList(SubSystemVO subSystemVO);


    /**
     * 颁发子系统证书
     * @param subSystemCertVO
     * @return
     */
    Object doIssueSubSystemCert(SubSystemCertVO subSystemCertVO);

    /**
     * 颁发ocsp服务器证书
     * @param ocspSignCertVO
     * @return
     */
    public Result doIssueOcspSignCert(OcspSignCertVO ocspSignCertVO);

    /**
     * 根据密钥算法类型获取签发证书信息
     * @param tempType
     * @return
     */
    InitAlgInfoVO getCertIssueAlgInfo(Integer tempType);

    /**
     * 获取颁发证书模板信息
     * @param caId
     * @param certType
     * @return
     */
    Result getCertIssueTempInfoByCaId(Long caId, Integer certType);

    /**
     * 获取全部ldap服务器（证书）的公钥证书
     * @return
     */
    List<X509Certificate> getAllLdapServerCerts();
}

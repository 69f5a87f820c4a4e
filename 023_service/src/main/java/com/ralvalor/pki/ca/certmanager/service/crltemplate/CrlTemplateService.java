/*
 * Declares the CRL template operations: saving and updating a template from a
 * CrlTemplateExtensionVO, disabling it by status or deleting it, paged queries, and per-template
 * status and bound-certificate counts. It also covers the revocation-list work tied to a template.
 * getLdapOcspUrl derives distribution-point and OCSP addresses from a serial number, subject DN
 * and CA data. getCrl and getDrl build the full and delta list addresses, and doCrlPublish and
 * doDrlPublish push the latest list to LDAP. getCrl and getDrl may throw InvalidNameException, the
 * javax.naming error for a malformed name such as a DN.
 */
package com.ralvalor.pki.ca.certmanager.service.crltemplate;

import com.ralvalor.pki.ca.certmanager.service.crltemplate.bean.CrlTemplateExtensionVO;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.bean.CrlTemplateQueryVO;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.ldap.service.vo.LdapOcspUrlVO;
import com.ralvalor.pki.ca.securitymanager.service.vo.CaInfoVO;

import java.math.BigInteger;

import javax.naming.InvalidNameException;

/**
 * 【CRL 模板业务】
 *
 */
public interface CrlTemplateService {

    /**
     * 【保存CRL模板，成功后记日志】
     */
    Result saveCrlTemplate(CrlTemplateExtensionVO crlTemplateVO);

    /**
     * 【修改CRL模板，成功后记日志】
     * @return {@link Result}
     */
    Result updateCrlTemplate(CrlTemplateExtensionVO crlTemplateVO);

    /**
     * 【逻辑删除CRL模板，成功后记日志】
     * @return {@link Result}
     */
    Result updateCrlTemplateStatus(Long crlTemplateId);

    /**
     * 【删除CRL模板】
     * @return {@link Result}
     */
    Result deleteCrlTemplate(Long crlTemplateId);

    /**
     * 【分页查询crl模板(包括查询全部和查询只有id与name供选择的两个功能)】
     * @return {@link PageInfo}
     */
    PageInfo queryCrlTemplates(CrlTemplateQueryVO queryVO);

    /**
     * 【根据模板的id获取模板完整信息】
     * @return {@link Result}
     */
    Result getCrlTemplateById(Long id);

    /**
     * 【修改模板,将模板的证书数量+1】
     * @return {@link Result}
     */
    Result increamCertCount(Long templateId);

    /**
     * 【根据模板的id，获取模板状态】
     * @return 模板状态
     */
    Integer getCrlTemplateStatus(Long templateId);

    /**
     * Reads the bound-certificate counter that increamCertCount raises by one; it has the same
     * meaning as certCount on CrlTemplateVO.
     */
    Integer getCrlTemplateCertCount(Long templateId);

    /**
     * 【根据证书序列号,主题，模板id查询crl发布点与ocsp验证地址】
     */
    LdapOcspUrlVO getLdapOcspUrl(BigInteger sn, String subjectDn, CaInfoVO caInfo, boolean isVerify, Long templateId, Long caId) throws Exception;

    /**
     * 【获取crl】
     */
    String getCrl(CaInfoVO caInfo, Long templateId, int revocationReasonCode, boolean isCUrl, int certificateStatus) throws InvalidNameException;

    /**
     * 【获取Drl】
     */
    String getDrl(CaInfoVO caInfo, Long templateId, int revocationReasonCode, boolean isCUrl, int certificateStatus) throws InvalidNameException;

    /**
     * 【发布Drl表中最新的Drl到Ldap作为CRL】
     */
    void doDrlPublish(Long crlTemplateId);

    /**
     * 【发布汇总表中最新的CRL到Ldap】
     */
    void doCrlPublish(Long crlTemplateId);

    /**
     * 【验证输入查询参数】
     */
    Boolean verifyQueryType(Integer query);
}

/*
 * Declares the service contract for CRL templates, the policies that govern how a CA issues full
 * and delta CRLs. It covers creating, updating, deleting, querying and toggling templates, and
 * tracking how many certificates are bound to each. It also resolves directory and OCSP URLs for a
 * certificate, returns full or delta CRL text for a segment, and triggers publication. Write
 * operations return Result and the paged query returns PageInfo, while lookup-style methods return
 * bare values.
 */
package com.ralvalor.pki.ca.certmanager.service.crltemplate;

import com.ralvalor.pki.ca.certmanager.service.crltemplate.bean.CrlTemplateExtensionVO;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.bean.CrlTemplateQueryVO;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.core.vo.IssueCaBaseInfo;
import com.ralvalor.pki.ca.ldap.service.vo.LdapOcspUrlVO;

import java.math.BigInteger;

import javax.naming.InvalidNameException;

/**
 * getCrl and getDrl share the same parameter list and both declare InvalidNameException.
 * getDirAndOcspUrl declares a plain Exception, so callers of these three must handle checked
 * failures.
 */
public interface CrlTemplateService {

	/**
	 * 添加差量策略（以及其扩展项）
	 */
	public Result saveCrlTemplate(CrlTemplateExtensionVO crlTemplateExtensionVO);

	/**
	 * 修改差量策略（以及其扩展项）
	 */
	public Result updateCrlTemplate(CrlTemplateExtensionVO crlTemplateExtensionVO);

	/**
	 * 根据id改变差量策略状态
	 */
	public Result updateCrlTemplateStatus(Long crlTemplateId);

	/**
	 * 根据id删除差量策略
	 */
	public Result deleteCrlTemplate(Long crlTemplateId);

	/**
	 * 查询差量策略
	 */
	public PageInfo queryCrlTemplates(CrlTemplateQueryVO queryVO);

	/**
	 * 根据id查询crl配置
	 */
	public Result getCrlTemplateById(Long crlTemplateId);

	/**
	 * 证书与差量策略的绑定;
	 * 更新差量策略时使用;
	 */
	public Result increaseCertCount(Long crlTemplateId);

	/**
	 * 从缓存获取差量策略绑定的证书数量
	 */
	public Integer getCertCountByCache(Long crlTemplateId);

	/**
	 * 获取差量策略状态
	 * @param crlTemplateId
	 */
	public Integer getCrlTemplateStatus(Long crlTemplateId);

	/**
	 * 在删除时判断此crl配置是否被引用
	 */
	public Integer getCrlTemplateCertCount(Long crlTemplateId);

	/**
	 * 根据queryType，ldap，ocsp结合规则对证书进行url设置
	 */
	public LdapOcspUrlVO getDirAndOcspUrl(BigInteger sn, String subject, CaInfoVO adminCaInfo, IssueCaBaseInfo issueCaBaseInfo, int certType, Long templateId, Long crlTempId, Boolean isOpenCrl) throws Exception;

	/**
	 * 获取crl列表
	 * @param issueDn
	 * @param crlTempId
	 */
	public String getCrl(CaInfoVO adminCaInfo, String issueDn, Long crlTempId, int segmentNo, int certType, int dirQueryType) throws InvalidNameException;

	/**
	 * 获取差量crl列表
	 * @param issueDn
	 * @param crlTempId
	 */
	public String getDrl(CaInfoVO adminCaInfo, String issueDn, Long crlTempId, int segmentNo, int certType, int dirQueryType) throws InvalidNameException;

	/**
	 * 差量发布
	 * @param crlTemplateId
	 */
	void doDrlPublish(Long crlTemplateId);

	/**
	 * Crl发布
	 * @param crlTemplateId
	 */
	void doCrlPublish(Long crlTemplateId);

	/**
	 * 判断是否存在
	 * @param queryType  1 ldap 2 http
	 */
	Boolean verifyQueryType(Integer queryType);
}

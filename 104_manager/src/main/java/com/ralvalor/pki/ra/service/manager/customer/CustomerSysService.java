package com.ralvalor.pki.ra.service.manager.customer;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.service.manager.customer.bean.CustomerBusinessCertApplyVO;
import com.ralvalor.pki.ra.service.manager.customer.bean.CustomerCertIssueApplyVO;
import com.ralvalor.pki.ra.service.manager.customer.bean.CustomerSysVO;
import com.ralvalor.pki.ra.service.manager.customer.bean.CustomerTemplateSaveVO;

/**
 * All methods return Result rather than throwing for business outcomes. Customer system ids are
 * Integer in getCustomerInfo and updateCustomerInfo but Long in getCustomerTemplateById and
 * getCustomerTemplateSelectList, matching CustomerSysVO.id and CustomerTemplateSaveVO.customsysId
 * respectively. Paged lists take beginIndex and pageSize as int in getCustomerInfoList and
 * getCustomerCertInfoList but as Integer in getCustomerTemplateById, so only the latter can
 * receive null.
 */
public interface CustomerSysService {

    /**
     * 获取客户应用系统证书
     *
     * @param customerSysNo 客户应用系统编号
     * @return Result
     */
    Result getCustomerCertInfo(String customerSysNo);

    /**
     * 注册客户应用系统信息
     *
     * @param customerSysVO 客户应用系统信息
     * @return Result
     */
    Result registerCustomerInfo(CustomerSysVO customerSysVO);

    /**
     * 获取客户应用系统信息详情
     *
     * @param id 客户应用系统id
     * @return Result
     */
    Result getCustomerInfo(Integer id);

    /**
     * 修改客户应用系统信息
     *
     * @param id         客户应用系统id
     * @param customerVO 客户应用系统信息
     * @return Result
     */
    Result updateCustomerInfo(Integer id, CustomerSysVO customerVO);

    /**
     * 获取客户应用系统列表信息
     *
     * @param sysStatus  客户应用系统状态
     * @param queryInfo  查询关键字
     * @param beginIndex 起始标签
     * @param pageSize   每页数量
     * @return Result
     */
    Result getCustomerInfoList(String sysStatus, String queryInfo, int beginIndex, int pageSize);

    /**
     * 获取客户应用系统证书列表信息
     *
     * @param userType       密钥存储介质
     * @param certType       证书类型:0-单证书,1-双证书
     * @param certStatus     证书状态:0-正常,1-注销,2-过期
     * @param certPatternStr 证书模式
     * @param beginIndex     起始标签
     * @param pageSize       每页个数
     * @return Result
     */
    Result getCustomerCertInfoList(String userType, String certType, String certStatus, String certPatternStr, int beginIndex, int pageSize);

    /**
     * 通过模板编号获取模板相关参数
     *
     * @param id          客户系统id
     * @param typeAndName 模板查询条件
     * @param token       token
     * @param beginIndex  起始标签
     * @param pageSize    每页数量
     * @return Result
     */
    Result getCustomerTemplateById(Long id, String typeAndName, Long token, Integer beginIndex, Integer pageSize);

    /**
     * 保存用户未选中的模板
     *
     * @param customerTemplateSaveVO 模板信息
     * @return Result
     */
    Result saveCustomerTemplates(CustomerTemplateSaveVO customerTemplateSaveVO);

    /**
     * 请求客户应用系统证书
     *
     * @param applyVO 证书请求信息
     * @return Result
     */
    Result issCustomerCertByKeyStore(CustomerCertIssueApplyVO applyVO);

    /**
     * 获取注册时最大证书申请数量
     *
     * @param inSysScope 用户系统类型
     * @return Result
     */
    Result getCertMaxValidity(String inSysScope);

    /**
     * 通过系统编号获取
     *
     * @param customerSysNumber 系统编号
     * @return Result
     */
    Result getSysCertBySysNumber(String customerSysNumber, String applyForm);

    /**
     * 客户应用系统告知RA系统是否生成证书
     *
     * @param confirm 是否确认
     * @param device  key
     * @param alg     算法
     * @return Result
     */
    Result genCertConfirm(String confirm, String device, int alg);


    /**
     * 发证失败后导出错误日志
     *
     * @param customerSysNo 客户应用系统编号
     * @param customerAlg   客户应用密钥算法
     * @param customerCN    客户应用单位名称
     * @return Result
     */
    Result genErrorMsgContent(String customerSysNo, int customerAlg, String customerCN);

    /**
     * RA系统提供给客户应用系统接口，请求撤销客户应用系统证书
     *
     * @param customerSysCert 客户应用系统证书序列号
     * @param reason          撤销原因
     * @param refAlg          客户应用密钥算法
     * @param customerSysNo   客户应用系统编号
     * @return Result
     */
    Result revokeCustomerCert(String customerSysCert, String reason, int refAlg, String customerSysNo);

    /**
     * 获取当前用户模板信息
     *
     * @param customsysId 用户应用系统id
     * @return Result
     */
    Result getCustomerTemplateSelectList(Long customsysId);

    /**
     * 验证签名证书和客户应用系统DN是否匹配
     *
     * @param certDn   签名证书
     * @param customer 客户系统
     * @return Result
     */
    Result verifyClientCertDn(String certDn, String customer);

    /**
     * 验证客户应用系统名是否存在
     *
     * @param isEdit             添加/编辑
     * @param id                 客户应用系统id
     * @param customerSystemName 客户应用系统名称
     * @return Result
     */
    Result verifyCustomerSysName(Boolean isEdit, Integer id, String customerSystemName);

    /**
     * 验证客户应用系统编号是否存在
     *
     * @param customerSysNumber 客户应用系统编号
     * @return Result
     */
    Result verifyCustomerSysNumber(String customerSysNumber);


    /**
     * 获取客户系统详情
     *
     * @param customerSysNo 系统编号
     * @return Result
     */
    Result getCustomerSysInfo(String customerSysNo);

    /**
     * 客户系统模板权限认证
     *
     * @param tempNo       模板编号
     * @param customSysNum 客户系统编号
     * @return Result
     */
    Result permissionAuthentication(String tempNo, String customSysNum);

    /**
     * Issues a business certificate from a CustomerBusinessCertApplyVO. Unlike
     * CustomerCertIssueApplyVO used by issCustomerCertByKeyStore, that bean has no tempId, so the
     * template is identified only by tempNo, and it adds certFormat for the returned certificate
     * format. getCertMaxValidity takes a single scope String, while CustomerSysVO.inSysScope is a
     * List of scope codes.
     */
    Result issCustomerBusinessCertByKeyStore(CustomerBusinessCertApplyVO businessCertApplyVO);

    /**
     * 获取用户证书CA
     *
     * @param customerSysNumber 用户系统编号
     */
    Result getClientUserCa(String customerSysNumber);

}

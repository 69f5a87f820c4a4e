package com.ralvalor.pki.ca.certmanager.service.template;

import com.ralvalor.pki.ca.certmanager.service.template.bean.TemplateCodeInfoVO;
import com.ralvalor.pki.ca.certmanager.service.template.bean.TemplateInfoVO;
import com.ralvalor.pki.ca.certmanager.service.template.bean.TemplateQueryVO;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.common.Result;

import java.util.List;
import java.util.Map;

/**
 * @description 模板信息Service
 */
public interface TemplateService {

    /**
     * 多条件分页查询模板信息
     * @param queryVO
     * @return
     */
    PageInfo queryTemplates(TemplateQueryVO queryVO);

    /**
     * 根据模板类型查询内置模板
     * @param keyAlg
     * @param tempType
     * @return
     */
    TemplateInfoVO getInnerTemplateByType(Integer keyAlg, int tempType);

    /**
     * 根据模板编码查询内置模板
     * @param code
     * @return
     */
    TemplateInfoVO getInnerTemplateByCode(String code);

    /**
     * 根据模板编码查询模板对象
     * @param templateCodes
     * @return
     */
    Map<String, TemplateInfoVO> getTemplatesByCodes(String... templateCodes);

    /**
     * 根据模板类型查询模板
     * @param type
     * @param caId
     * @return
     */
    List<Map<String, String>> getTemplatesByType(int type, Long caId);

    /**
     * 根据模板编码获取模板详情
     * @param code
     * @return
     */
    Result getTemplateByCode(String code);


    /**
     * 发证时根据模板编码查询模板，不限定模板类型
     *
     * @param code
     * @return
     */
    Result getIssueTemplateDetail(String code);

    /**
     * 保存模板信息
     * @param template
     * @return
     */
    Result saveTemplate(TemplateInfoVO template);

    /**
     * 编辑模板信息
     * @param template
     * @return
     */
    Result updateTemplate(TemplateInfoVO template);

    /**
     * 编辑证书模板状态
     * @param code 模板编码
     * @param status 模板状态，1：待启用；2：启用；3：停用
     * @return
     */
    Result updateTemplateStatus(String code, int status);

    /**
     * 删除模板信息
     * @param code
     * @return
     */
    Result deleteTemplate(String code);

    /**
     * 生成证书模板编码
     *
     * @return
     */
    TemplateCodeInfoVO generateTemplateCode();

    /**
     * 编辑证书模板关联的CRL模板
     *
     * @param templateId
     * @param crlTempId
     * @return
     */
    Result linkCrlTemplate(long templateId, long crlTempId);

    /**
     * 根据模板ID获取证书模板
     *
     * @param templateId
     * @return
     */
    Result getTemplateById(Long templateId);
}

package com.ralvalor.pki.ca.certmanager.service.template;

import com.ralvalor.pki.ca.certmanager.service.template.bean.TemplateCodeInfoVO;
import com.ralvalor.pki.ca.certmanager.service.template.bean.TemplateInfoVO;
import com.ralvalor.pki.ca.certmanager.service.template.bean.TemplateQueryVO;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.common.Result;

import java.util.List;
import java.util.Map;

/**
 * Some lookups return a view object directly and others wrap the data in a Result.
 * getTemplatesByCodes takes varargs, so it can be called with no codes. linkCrlTemplate takes the
 * certificate template id first and the CRL template id second, which is the reverse of the field
 * order in LinkCrlTempReq.
 */
public interface TemplateService {
    /**
     * 根据条件分页查询模板列表
     *
     * @param templateQueryVO 条件
     * @return
     */
    PageInfo queryTemplates(TemplateQueryVO templateQueryVO);

    /**
     * 签发模板--仅内置的
     *
     * @param type 类型
     * @return 模板信息
     */
    TemplateInfoVO getInnerTemplateByType(int type);

    /**
     * 简档模板 --仅内置的
     *
     * @param innerTemplateCode 简档编码
     * @return 根据编码查询模板
     */
    TemplateInfoVO getInnerTemplateByCode(String innerTemplateCode);

    /**
     * 批量获取 模板
     *
     * @param codes 模板编码
     * @return
     */
    Map<String, TemplateInfoVO> getTemplatesByCodes(String... codes);

    /**
     * 根据模板类型查询模板
     *
     * @param type 模板类型
     * @return
     */
    List<Map<String, String>> getTemplatesByType(int type);

    /**
     * 根据模板编码查询模板
     *
     * @param code 模板
     * @return
     */
    Result getTemplateByCode(String code);

    /**
     * 保存模板
     *
     * @param templateInfoVO 模板信息
     * @return
     */
    Result saveTemplate(TemplateInfoVO templateInfoVO);

    /**
     * 更新模板
     *
     * @param templateInfoVO 模板信息
     * @return
     */
    Result updateTemplate(TemplateInfoVO templateInfoVO);

    /**
     * 更新模板状态
     *
     * @param code   模板编码
     * @param status 模板状态
     * @return
     */
    Result updateTemplateStatus(String code, int status);

    /**
     * 删除模板
     *
     * @param code 模板编码
     * @return
     */
    Result deleteTemplate(String code);

    /**
     * 生成模板编码
     *
     * @return
     */
    TemplateCodeInfoVO generateTemplateCode();

    /**
     * 模板和吊销列表模板关联
     * @param certTempId
     * @param crl
     * @return
     */
    Result linkCrlTemplate( long certTempId, long crl);
}

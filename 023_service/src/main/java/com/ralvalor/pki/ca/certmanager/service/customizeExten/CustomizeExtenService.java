package com.ralvalor.pki.ca.certmanager.service.customizeExten;

import com.ralvalor.pki.ca.certmanager.service.customizeExten.bean.CustomizeExtenQueryVO;
import com.ralvalor.pki.ca.certmanager.service.customizeExten.bean.CustomizeExtenVO;
import com.ralvalor.pki.ca.certmanager.service.customizeExten.bean.TemplateCustomizeExtensionVO;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.common.Result;

import java.util.List;

/**
 * Operations on customize extensions, their status and their links to templates and certificates.
 * Ids are long everywhere except updateCustomizeExtenInfo, which takes an int, so callers holding
 * a long id must narrow it there. Results come back wrapped in Result or PageInfo rather than as
 * raw entities.
 */
public interface CustomizeExtenService {

    /**
     * 查询自定义扩展项列表
     *
     * @param customizeExtenQueryVO
     * @return
     */
    PageInfo getCustomizeExtenList(CustomizeExtenQueryVO customizeExtenQueryVO);

    /**
     * 查询自定义扩展项详情
     *
     * @param id
     * @return Result
     */
    Result getCustomizeExtenInfo(long id);

    /**
     * 新建自定义扩展项
     *
     * @param customizeExtenVO
     * @return Result
     */
    Result saveCustomizeExtenInfo(CustomizeExtenVO customizeExtenVO);

    /**更新自定义扩展项
     * @param id
     * @param customizeExtenVO
     * @return
     */
    Result updateCustomizeExtenInfo(int id, CustomizeExtenVO customizeExtenVO);

    /**
     * 更新自定义扩展项状态日志
     *
     * @param id
     * @param status
     * @return
     */
    Result updateCustomizeExtenStatusLog(long id, int status);

    /**
     * 更新自定扩展项状态
     *
     * @param id
     * @param status
     * @return
     */
    Result updateCustomizeExtenStatus(long id, int status);

    /**
     * 删除自定扩展项
     *
     * @param id
     * @return
     */
    Result deleteCustomizeExtenInfo(long id);

    /**
     * 查询自定扩展项状态
     *
     * @param id
     * @return
     */
    Result getCustomizeExtenStatusByExtenId(long id);

   /**
    * description:查询所有自定义扩展项
    * */
    Result queryCustomizeExten();

    /**
     * 保存模板定制扩展项
     * @return
     */
    Result saveTempAndCustomizeExten(long templateId, List<TemplateCustomizeExtensionVO> customizeExtens);

    /**
     * @Description: 查询证书定制扩展项
     * @return
     */
    Result getCertCustomizeExtenInfo(long id);

    /**
     * @Description: 删除证书定制扩展项
     * @return
     */
    Result deleteCertCustomizeExtenInfo(long id);
}

package com.ralvalor.pki.ra.service.manager.template;

import com.ralvalor.pki.ra.core.common.Result;

/**
 * Every method returns a Result instead of a typed value, so callers must read the payload and the
 * outcome from it.
 */
public interface CertTempService {
    /**
     * 证书模板列表查询
     * @param tempName  模板名称
     * @param checkStrategy 校验策略（1：DN+公钥，2：公钥，3：无策略）
     * @param tempStatus    模板状态（1：可用，2：禁用，0：全部）
     * @param pageSize  查询结果显示的条数
     * @param pageNo    查询结果显示的第几页
     * @return 结果
     */
    Result listCertTemplate(String tempName, int checkStrategy, int tempStatus, int pageSize, String pageNo);


    Result synCertTemplateList(int caNo, int systemType);

    /**
     * checkStrategy takes the same codes as listCertTemplate: 1 DN plus public key, 2 public key,
     * 3 no strategy.
     */
    Result updateCertTempCheckStrategy(String tempNo, int checkStrategy);

    Result listCertTemplateDropDownList(String device, String client);

    Result getCertApplyMaxValidity(String baseDn, int caNo, String tempNo, boolean isAutomaticUpdate);
}

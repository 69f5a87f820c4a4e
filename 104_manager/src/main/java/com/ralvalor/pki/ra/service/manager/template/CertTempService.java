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
     * @param tempStatus
     * @param pageNo
     * @param pageSize  查询结果显示的条数
     * @param userCA
     * @return 结果
     */
    Result listCertTemplate(String tempName, int tempStatus, int pageNo, int pageSize, String userCA);


    Result synCertTemplateList(int pageNo, int pageSize);

    /**
     * checkStrategy takes the same codes as listCertTemplate: 1 DN plus public key, 2 public key,
     * 3 no strategy.
     */
    Result updateCertTempCheckStrategy(String tempNo, int checkStrategy);

    Result listCertTemplateDropDownList(String userCA, String customerSysNumber);

    Result getCertApplyMaxValidity(String tempNo, int updateKey, String signSn, boolean isOnline);
}

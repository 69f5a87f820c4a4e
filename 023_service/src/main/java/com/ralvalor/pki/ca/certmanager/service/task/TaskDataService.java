package com.ralvalor.pki.ca.certmanager.service.task;

import com.ralvalor.pki.ca.core.common.Result;

import java.util.Date;

public interface TaskDataService {
    /**
     * 保存证书发布信息
     * @param certId 证书ID
     * @param orgId 机构ID
     * @param type 发布类型(增、删)
     * @return Result
     */
    Result savePublishCert(Long certId, Long orgId , Integer type);

    /**
     * Every argument is boxed, so reason and revokeDate may be passed as null.
     */
    Result saveSyncStatusCert(Long certId, Long orgId, Integer type, Integer status, Integer reason, Date revokeDate);

    Result saveCertConfirmStatus(Long certId, Long orgId);

    /**
     * The bounds are raw Long timestamps. The int result is a count.
     */
    int deleteNoConfirmCertSync(Long startTime, Long endTime);
}

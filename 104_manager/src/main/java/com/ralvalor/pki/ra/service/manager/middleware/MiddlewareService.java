package com.ralvalor.pki.ra.service.manager.middleware;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.service.manager.middleware.bean.MiddlewareConfirmVO;
import com.ralvalor.pki.ra.service.manager.middleware.bean.MiddlewareIssueCertVO;
import com.ralvalor.pki.ra.service.manager.middleware.bean.MiddlewareUpdateCertVO;

/**
 * Certificate issue, confirm and update for the middle platform. In every call the organization id
 * is passed as a String, separately from the request object.
 */
public interface MiddlewareService {
    /**
     * 中台申请证书
     *
     * @param miVo
     * @param orgId 中台机构id
     * @return
     */
    Result certIssue(MiddlewareIssueCertVO miVo , String orgId);


    /**
     * 中台证书申请确认
     *
     * @param mIfVo
     * @param orgId 中台机构id
     * @return
     */
    Result certConfirm(MiddlewareConfirmVO mIfVo, String orgId);

    /***
     * 中台证书更新
     * @param miVo
     * @param orgId 中台机构id
     * @return
     */
    Result certUpdate(MiddlewareUpdateCertVO miVo, String orgId);

}

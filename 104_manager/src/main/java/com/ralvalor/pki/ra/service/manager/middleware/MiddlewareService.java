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
     * @param middlewareIssueCertVO
     * @param headerSignSn
     * @return
     */
    Result certIssue(MiddlewareIssueCertVO middlewareIssueCertVO , String headerSignSn);


    /**
     * 中台证书申请确认
     *
     * @param middlewareConfirmVO
     * @param headerSignSn
     * @return
     */
    Result certConfirm(MiddlewareConfirmVO middlewareConfirmVO, String headerSignSn);

    /***
     * 中台证书更新
     * @param middlewareUpdateCertVO
     * @param headerSignSn
     * @return
     */
    Result certUpdate(MiddlewareUpdateCertVO middlewareUpdateCertVO, String headerSignSn);

}

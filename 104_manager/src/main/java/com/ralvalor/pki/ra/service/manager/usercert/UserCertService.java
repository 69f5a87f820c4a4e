package com.ralvalor.pki.ra.service.manager.usercert;

import com.ralvalor.pki.ra.core.common.Result;

public interface UserCertService {
    /**
     * 根据用户证书流水号获取该用户双证信息
     *
     * @param businessOrderId
     * @param signCertTempNo
     * @param certStatus  1:待签发，2：已注销（废止），0：不按证书状态筛选
     * @param isSignCert  是否按签名证书筛选 true:是签名证书  false:筛选加密证书  null：两种证书都需要
     * @param isHistory   0为当前证书，1为历史证书
     * @return  用户证书流水号为businessOrderId的用户双证信息
     */
    Result listUserCert(String businessOrderId, String signCertTempNo, int certStatus, int pageSize, int pageNo, int isHistory, Boolean isSignCert,Boolean isCurrent);

    /**
     * 查询用户证书
     */
    Result listUserCertNew(String userName, String certDn, String userServiceSn, int certStatus, int pageSize, int pageNo, Boolean isSignCert, Boolean isCurrent, String signCertBeginTime, String signCertEndTime, String signTempNo);

    /**
     * 获取证书状态
     *  @param businessNo 用户某次签发业务流水号
     */
    Result getUserCertStatus(String businessNo);

    /**
     * Takes the same per-issuance business number as getUserCertStatus, so both refer to the same
     * issuance.
     */
    Result exportUserDoubleCerts(String businessNo);

    Result getUserCertBaseInfo(String userPublicKey);

    /**
     * The codes described for listUserCert apply (1 pending issue, 2 revoked). In listUserCert, 0
     * is a filter value rather than a status.
     */
    Result updateUserCertStatus(int certStatus, String raSeverSn);
}

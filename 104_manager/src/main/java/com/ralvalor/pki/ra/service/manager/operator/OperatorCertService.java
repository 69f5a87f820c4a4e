/*
 * Declares the operations on operator certificates, from list and detail lookups through import,
 * issuing, update, revocation, status change and confirmation. Every method reports its outcome as
 * a Result, and only getRaOperatorCertTemp declares a checked exception (IOException).
 */
package com.ralvalor.pki.ra.service.manager.operator;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.manager.dto.AdminCertDTO;

import java.io.IOException;

public interface OperatorCertService {
    /**
     * 系统表查询录入方式
     */
    Result queryOperatorCertList(String userName, int startPage, int pageSize);
    /**
     * 操作员信息详情
     */
    Result getOperatorCertDetail(String certSn,int certType);

    /**
     * 获取证书详情
     */
    Result getOperatorCertInfo(String certSn);

    Result getOperatorCertBase64Info(String certSn);

    /**
     * 获取操作员证书申请模板
     */
    Result getRaOperatorCertTemp() throws IOException;

    /**
     *
     * @param certType   证书类型
     * @param publicKeyAlg  密钥类型
     */
    Result getOperatorCertMaxValidity(int certType, String publicKeyAlg);

    /**
     * 导入证书信息保存
     */
    Result insertOperatorCert(AdminCertDTO adminCertDTO);

    Result issueOperatorSoftCert(AdminCertDTO adminCertDTO);

    /**
     * Takes only the transID, a name that matches the transId field carried by ManagerSoftCertVO
     * and ManagerCertVO.
     */
    Result downloadOperatorSoftCert(String transID);

    Result updateOperatorCert(AdminCertDTO adminCertDTO);

    Result updateOperatorSoftCert(AdminCertDTO adminCertDTO);

    /**
     * Takes the sign and enc serial numbers together, plus an integer reason code and the user
     * PIN.
     */
    Result revokeOperatorCert(String signSn,String encSn,int revokeReason,String userPin);

    Result updateOperatorCertStatus(int operationType,String userDn);

    /**
     * The string parameter names mirror the fields of ManagerSoftCertVO and ManagerCertVO; isSoft
     * is passed separately rather than worked out from the other arguments.
     */
    Result genCertConfirm(String signSnStr, String encSnStr, String signCertStr, String encEncCertStr, boolean isSoft);

    Result verifyOperatorCertApplyDn(String dn);

    Result genErrorMsgContent(String logicTransNo, int errorType, String message);
}

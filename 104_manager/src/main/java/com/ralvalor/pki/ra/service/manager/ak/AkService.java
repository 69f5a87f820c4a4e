package com.ralvalor.pki.ra.service.manager.ak;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.service.manager.ak.xml.request.CertApplyReq;
import com.ralvalor.pki.ra.service.manager.ak.xml.request.CertDownReq;
import com.ralvalor.pki.ra.service.manager.ak.xml.request.CertRevokeReq;
import com.ralvalor.pki.ra.service.manager.ak.xml.request.CertUpdateReq;
import com.ralvalor.pki.ra.service.manager.ak.xml.request.KeyRestoreReq;
import com.ralvalor.pki.ra.service.manager.ak.xml.request.UserRegisterReq;

/**
 * ak接口service
 */
public interface AkService {

    /**
     * ak用户注册
     *
     * @param userRegisterReq 用户注册请求数据
     * @return 返回状态码和描述字段
     */
    Result userRegister(UserRegisterReq userRegisterReq);

    /**
     * ak证书申请
     *
     * @param certApplyReq 证书申请请求数据
     * @return 返回状态码和描述字段以及证书编号和授权码
     */
    Result certApply(CertApplyReq certApplyReq);

    /**
     * ak证书下载
     *
     * @param certDownReq 证书下载请求数据
     * @return 返回状态码和描述字段以及签名证书、加密证书、加密私钥数字信封
     */
    Result certDown(CertDownReq certDownReq);

    /**
     * ak证书更新
     *
     * @param certUpdateReq 证书更新请求数据
     * @return 返回状态码和描述字段以及证书编号和授权码
     */
    Result certUpdate(CertUpdateReq certUpdateReq);

    /**
     * ak证书吊销
     *
     * @param certRevokeReq 证书吊销请求数据
     * @return 返回状态码和描述字段
     */
    Result certRevoke(CertRevokeReq certRevokeReq);

    /**
     * ak密钥恢复
     *
     * @param keyRestoreReq 密钥恢复请求数据
     * @return 返回状态码和描述字段以及签名证书、加密证书、加密私钥数字信封
     */
    Result keyRestore(KeyRestoreReq keyRestoreReq);
}

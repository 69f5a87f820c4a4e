package com.ralvalor.pki.api.openapi;

import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.vo.user.IssueUserCertVo;
import com.ralvalor.pki.vo.user.RevokeCertVo;

/**
 * 提供给第三方系统的 终端用户 证书的增删改查服务
 * 第三方使用的用户为仅仅只是身份，不具有逻辑上的权限，比如签发双证书，使用双证书，
 * 但不具备后台登录的权限
 */
public interface OpenApiCertService {

    /**
     * 通过 申请表单 申请用户证书并下载结果文件
     *
     * @param vo
     * @return Result
     * @throws Exception
     */
    Result createUserCert(IssueUserCertVo vo) throws Exception;

    /**
     * 通过 吊销表单 吊销指定用户证书
     *
     * @param vo
     * @return Result
     * @throws Exception
     */
    Result deleteUserCert(RevokeCertVo vo) throws Exception;

    /**
     * 通过 查询表单 查询用户证书的相关信息
     *
     * @param vo
     * @return Result
     * @throws Exception
     */
    Result queryUserCert(RevokeCertVo vo) throws Exception;

    /**
     * 获取所有的 baseDN
     *
     * @return
     */
    Object getCaBaseDn();
}

package com.ralvalor.pki.api.user;

import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.vo.user.IssueCertVO;
import com.ralvalor.pki.vo.user.UserInfoVo;

/**
 * Creating a user and issuing its certificate are separate calls. Only issueUserCert declares a
 * checked exception.
 */
public interface UserService {

    /**
     * 创建终端用户
     *
     * @param userInfoVo
     * @return Result
     */
    Result createUser(UserInfoVo userInfoVo);

    /**
     * 签发用户证书
     *
     * @param issueCertVo
     * @return Result
     */
    Result issueUserCert(IssueCertVO issueCertVo) throws Exception;
}

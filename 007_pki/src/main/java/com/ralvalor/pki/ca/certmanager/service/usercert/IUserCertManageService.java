/*
 * Interface for service calls that query user certificates from a UserCertQueryVO and return the
 * matches in a Result.
 */
package com.ralvalor.pki.ca.certmanager.service.usercert;

import com.ralvalor.pki.ca.certmanager.service.usercert.bean.UserCertQueryVO;
import com.ralvalor.pki.ca.core.common.Result;

public interface IUserCertManageService {

    Result getUserCertList(UserCertQueryVO userCertQueryVO);

    //后台通过条件(用户编号/用户CN/用户SN/证书序列号)查询用户证书接口
    Result getUserCertListByParas(UserCertQueryVO userCertQueryVO);

}

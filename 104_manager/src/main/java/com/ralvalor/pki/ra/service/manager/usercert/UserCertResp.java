package com.ralvalor.pki.ra.service.manager.usercert;

import com.ralvalor.pki.ra.service.manager.PageResp;

/**
 * 用户证书分页查询结果
 */
public class UserCertResp extends PageResp {
}

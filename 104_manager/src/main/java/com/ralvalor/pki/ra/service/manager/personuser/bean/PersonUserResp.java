package com.ralvalor.pki.ra.service.manager.personuser.bean;

import com.ralvalor.pki.ra.service.manager.PageResp;

/**
 * 个人用户分页查询结果
 */
public class PersonUserResp extends PageResp {
}

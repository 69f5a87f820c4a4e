package com.ralvalor.pki.ra.service.manager.baseuser.bean;

import com.ralvalor.pki.ra.service.manager.organuser.bean.SaveOrganUserVO;

/**
 * 机构用户
 */
public class OrganUser extends SaveOrganUserVO {
}

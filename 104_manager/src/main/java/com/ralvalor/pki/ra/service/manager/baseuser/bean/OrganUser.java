package com.ralvalor.pki.ra.service.manager.baseuser.bean;
/**
 * 机构用户
 */
public class OrganUser {
}

package com.ralvalor.pki.ca.securitymanager.service.superadmin;

/**
 * 超级管理员接口
 */
public interface SuperAdminService {

}

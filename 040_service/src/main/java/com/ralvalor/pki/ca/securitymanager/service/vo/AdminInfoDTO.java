/*
 * Describes the logged-in admin: signing certificate ID, DN, serial, login IP, certificate data,
 * and role name and type. AuditorOperateLogServiceImpl reads it from Operator.getCurrUser and
 * copies dn as the audit subject and ip as the client address into each log row.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

import java.io.Serializable;

/**
 * 登录管理员信息
 */
public class AdminInfoDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Same kind of ID as AdminRoleDO.manageCertId, which is how an admin is tied to a role.
     */
    private Long signCertId; // 签名证书ID
    private String dn; // 证书主题
    private String sn; // 证书序列号
    /**
     * Copied into every auditor log row as the client IP.
     */
    private String ip; // 登录IP
    private String signCertData; // 签名证书

    /**
     * 角色名称
     */
    private String roleName;

    /**
     * 角色类型
     */
    private Integer roleType;

    public Long getSignCertId() {
        return signCertId;
    }

    public void setSignCertId(Long signCertId) {
        this.signCertId = signCertId;
    }

    public String getDn() {
        return dn;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getSignCertData() {
        return signCertData;
    }

    public void setSignCertData(String signCertData) {
        this.signCertData = signCertData;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public Integer getRoleType() {
        return roleType;
    }

    public void setRoleType(Integer roleType) {
        this.roleType = roleType;
    }
}

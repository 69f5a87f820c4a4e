/*
 * Holds administrator fields submitted for creating, editing, changing a password or role
 * separation. name and password carry @NotBlank and are checked only where bean validation is
 * applied; the other fields are optional at that level.
 */
package com.ralvalor.pki.vo.admin;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 管理员信息：新增、修改、改密及三员分立时提交
 */
public class AdminEditVO {

    /** 管理员ID */
    private Long adminId;

    /** 管理员名称 */
    @NotBlank
    private String name;

    /** 登录口令 */
    @NotBlank
    private String password;

    /** 新口令 */
    private String newPassword;

    /** 角色ID */
    private Long roleId;

    /** 管理员卡号 */
    private String cardNo;

    public Long getAdminId() {
        return adminId;
    }

    public void setAdminId(Long adminId) {
        this.adminId = adminId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Read alongside password when a password change is submitted; no constraint requires it here.
     */
    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
}

/*
 * Carries one administrator's details together with that administrator's certificate request and
 * requested lifetime, so one submitted form can both register the administrator and ask for a
 * certificate; it holds data only and checks nothing.
 */
package com.ralvalor.pki.vo.init;

/**
 * 管理员信息及其证书申请：名称、卡号、角色、证书申请书、有效期（年）
 */
public class SystemAdminVO {

    /** 管理员名称 */
    private String name;

    /** 管理员卡号 */
    private String cardNo;

    /** 角色ID */
    private Long roleId;

    /** 证书申请书 */
    private String p10;

    /** 有效期（年） */
    private Integer validity;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public String getP10() {
        return p10;
    }

    /**
     * The request is kept as the text received, with no parsing or format check here; null means
     * no request was supplied.
     */
    public void setP10(String p10) {
        this.p10 = p10;
    }

    public Integer getValidity() {
        return validity;
    }

    public void setValidity(Integer validity) {
        this.validity = validity;
    }

    @Override
    public String toString() {
        // Every field is printed, including the full request text and card number, so logging this
        // object writes all of them out.
        return "SystemAdminVO{" +
                "name=" + name + ", " +
                "cardNo=" + cardNo + ", " +
                "roleId=" + roleId + ", " +
                "p10=" + p10 + ", " +
                "validity=" + validity +
                '}';
    }
}

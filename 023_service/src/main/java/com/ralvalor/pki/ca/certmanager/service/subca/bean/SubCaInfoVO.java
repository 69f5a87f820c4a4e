/*
 * Holds the registration details of one subordinate CA organization: id, names, contact person,
 * phone, email and registration time. It is a plain bean without validation.
 */
package com.ralvalor.pki.ca.certmanager.service.subca.bean;

import java.io.Serializable;

/**
 * 下级CA机构信息
 */
public class SubCaInfoVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id; // 主键
    private String name; // 下级CA名称
    private String orgName; // 机构名称
    private String contacts; // 联系人
    /**
     * Stored as plain text; no phone format is checked.
     */
    private String mobile; // 联系电话
    /**
     * Not validated as an email address here.
     */
    private String email; // 邮箱
    /**
     * Kept as a String, so its format depends on where the bean is filled.
     */
    private String registerTime; // 注册时间

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }
}

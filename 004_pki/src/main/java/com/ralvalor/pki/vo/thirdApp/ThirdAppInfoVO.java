/*
 * Holds a third-party application's record: ID, name, IP address and contact details, with getters
 * and setters only. Nothing here checks any value.
 */
package com.ralvalor.pki.vo.thirdApp;

/**
 * 第三方应用信息
 */
public class ThirdAppInfoVO {

    /** 应用ID */
    private Long id;

    /** 应用名称 */
    private String name;

    /** 应用IP */
    private String ip;

    /** 联系人 */
    private String contactName;

    /** 联系电话 */
    private String contactPhone;

    /** 联系邮箱 */
    private String contactEmail;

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

    public String getIp() {
        return ip;
    }

    /**
     * The IP is a plain string with no format check, so any text given is kept.
     */
    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    /**
     * The email is stored as given, with no format check.
     */
    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    @Override
    public String toString() {
        // Prints every field, IP and contact details included, so logging this object exposes
        // them.
        return "ThirdAppInfoVO{" +
                "id=" + id + ", " +
                "name=" + name + ", " +
                "ip=" + ip + ", " +
                "contactName=" + contactName + ", " +
                "contactPhone=" + contactPhone + ", " +
                "contactEmail=" + contactEmail +
                '}';
    }
}

/*
 * Holds a subordinate CA customer's record: ID, CA name, contact person, phone, email and a note,
 * with getters and setters only. No value is validated here.
 */
package com.ralvalor.pki.vo.subca;

/**
 * 下级CA客户信息
 */
public class SubCaVO {

    /** 下级CA ID */
    private Long id;

    /** 下级CA名称 */
    private String caName;

    /** 联系人 */
    private String contactName;

    /** 联系电话 */
    private String contactPhone;

    /** 联系邮箱 */
    private String contactEmail;

    /** 备注 */
    private String note;

    public Long getId() {
        return id;
    }

    /**
     * The ID is a Long wrapper, so it can be null, for example on an object built from a form.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getCaName() {
        return caName;
    }

    public void setCaName(String caName) {
        this.caName = caName;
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

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String toString() {
        // Prints all fields, contact phone and email included, so logging this object exposes
        // them.
        return "SubCaVO{" +
                "id=" + id + ", " +
                "caName=" + caName + ", " +
                "contactName=" + contactName + ", " +
                "contactPhone=" + contactPhone + ", " +
                "contactEmail=" + contactEmail + ", " +
                "note=" + note +
                '}';
    }
}
